package ru.briravik.network.results;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFeedback  implements Result {
    private static final String TAG = ResultFeedback.class.getCanonicalName();

    private boolean mError;


    public ResultFeedback() {
        mError = false;
    }

    /**
     * The flag follows "_error" when it is read. If the key is missing, mError keeps its current
     * value. A null json is a request that failed, and sets it.
     */
    @Override
    public void parse(JSONObject json) {
        try {
            this.mError = !json.getString("_error").isEmpty();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
            this.mError = true;
        }
    }


    public boolean hasError() {
        return mError;
    }

}
