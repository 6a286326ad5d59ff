// Stand-in for Confluence's JSON: a failed JSON operation.
package com.atlassian.confluence.json.parser;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
