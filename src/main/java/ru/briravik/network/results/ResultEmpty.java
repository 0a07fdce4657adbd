/*
 * Result whose parse ignores its input, so it holds no data.
 */
package ru.briravik.network.results;

import org.json.JSONObject;

public class ResultEmpty implements Result {


    @Override
    public void parse(JSONObject json) {
    }
}
