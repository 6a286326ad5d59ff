// Stand-in for Confluence's JSON: a JSON object, built with org.json.
package com.atlassian.confluence.json.parser;

public class JSONObject {

	private final org.json.JSONObject json = new org.json.JSONObject();

	/** A null value removes the key; a number that is not finite is refused. */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, value);
			return this;
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
