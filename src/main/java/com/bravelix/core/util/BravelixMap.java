/*
 * A HashMap with null-safe comparison helpers and lists of its keys and values in sorted order.
 * getKeysSortedByValues combines sortedValues and invert, so the values must be mutually
 * Comparable.
 */
package com.bravelix.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BravelixMap<K, V> extends HashMap<K, V> {
	// Removing through the values iterator deletes the whole entry when its value is null or
	// blank.
	public static void removeBlanks(Map<String, String> aMap) {
		Iterator<String> it = aMap.values().iterator();
		while (it.hasNext()) {
			String value = it.next();
			if (!BravelixString.isSet(value))
				it.remove();
		}
	}

	public BravelixMap() {
		super();
	}

	public BravelixMap(Map<K, V> aMap) {
		// A null map gives an empty BravelixMap instead of a NullPointerException.
		super((aMap == null) ? new HashMap<K, V>() : aMap);
	}

	public static boolean equals(Map map1, Map map2) {
		return (map1 == null) ? (map2 == null) : map1.equals(map2);
	}

	// Only the listed keys are compared, and a key that is absent or null in both maps counts as
	// equal. For example, {a=1,b=2} and {a=1,b=3} are equal on [a].
	public static boolean equalsKeySubset(Map map1, Map map2, List keyList) {
		if (map1 == null && map2 == null)
			return true;
		else if (map1 == null || map2 == null)
			return false;
		boolean equal = true;
		for (Object key : keyList) {
			Object value1 = map1.get(key);
			Object value2 = map2.get(key);
			if (value1 == null && value2 == null)
				continue;
			if (value1 == null || value2 == null) {
				equal = false;
				continue;
			}
			equal = equal && value1.equals(value2);
		}
		return equal;
	}

	/** Return a list of the keys sorted by the values. */
	public List<K> getKeysSortedByValues() {
		// Works on a copy so this map is left unchanged; each pass rebuilds the inverse of the
		// keys still remaining.
		BravelixMap<K, V> rest = new BravelixMap<K, V>(this);
		List<K> keysSortedByValues = new ArrayList<K>();
		for (V value : sortedValues()) {
			// A value shared by several keys gives each of them in turn.
			K key = rest.invert().get(value);
			keysSortedByValues.add(key);
			rest.remove(key);
		}
		return keysSortedByValues;
	}

	// When several keys share a value, only the first key met in HashMap iteration order is kept.
	public Map<V, K> invert() {
		Map<V, K> inverse = new HashMap<V, K>();
		for (K key : keySet()) {
			if (!inverse.containsKey(get(key)))
				inverse.put(get(key), key);
		}
		return inverse;
	}

	public List<K> sortedKeys() {
		List keys = new ArrayList<K>();
		keys.addAll(this.keySet());
		Collections.sort(keys);
		return keys;
	}

	public List<V> sortedValues() {
		List contents = new ArrayList<V>();
		contents.addAll(this.values());
		Collections.sort(contents);
		return contents;
	}
}
