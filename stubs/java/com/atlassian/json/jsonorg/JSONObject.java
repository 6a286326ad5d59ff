// Stand-in for Atlassian's org.json wrapper: a JSON object (org.json's, with no checked exceptions).
package com.atlassian.json.jsonorg;

public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(String source) {
		super(source);
	}

	/** Returns this object, as this type, so that puts chain. */
	@Override
	public JSONObject put(String key, Object value) {
		super.put(key, value);
		return this;
	}
}
