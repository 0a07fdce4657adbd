package ru.briravik.network.results;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInfoAbout implements Result {
    private static final String TAG = ResultInfoAbout.class.getCanonicalName();

    private String mText;

    public ResultInfoAbout() {
        mText = "";
    }

    /**
     * Reads "text". If the key is missing or json is null, the text stays "".
     */
    @Override
    public void parse(JSONObject json) {
        try {
            this.mText = json.getString("text");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public String getText() {
        return mText;
    }
}
