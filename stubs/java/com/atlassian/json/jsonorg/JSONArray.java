// Stand-in for Atlassian's org.json wrapper: a JSON array (org.json's, with no checked exceptions).
package com.atlassian.json.jsonorg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSONArray extends org.json.JSONArray {

	public JSONArray() {
		super();
	}

	public JSONArray(String source) {
		super(source);
	}

	@Override
	public JSONArray put(Object value) {
		super.put(value);
		return this;
	}

	/** The array's values, in order. */
	public Iterator iterator() {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < length(); i++) {
			values.add(get(i));
		}
		return values.iterator();
	}
}
