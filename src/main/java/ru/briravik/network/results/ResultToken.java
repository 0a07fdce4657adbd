package ru.briravik.network.results;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultToken implements Result {
    private static final String TAG = ResultToken.class.getCanonicalName();

    private String mToken;

    public ResultToken() {
        mToken = "";
    }

    /**
     * Reads "token". If the key is missing or json is null, the token stays as it was ("" at first).
     */
    @Override
    public void parse(JSONObject json) {
        try {
            this.mToken = json.getString("token");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public String getToken() {
        return mToken;
    }
}
