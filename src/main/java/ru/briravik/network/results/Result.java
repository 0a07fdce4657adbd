/*
 * Contract for response holders that fill themselves from a JSON object.
 */
package ru.briravik.network.results;

import org.json.JSONObject;

public interface Result {
	public void parse(JSONObject json);
}
