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
     * The flag is set only when "_error" is read. If the key is missing or json is null, mError
     * keeps its current value.
     */
    @Override
    public void parse(JSONObject json) {
        try {
            this.mError = !json.getString("_error").isEmpty();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }


    public boolean hasError() {
        return mError;
    }

}
