/*
 * Boxes each int key to an Integer around a plain HashMap, so get returns null for absent keys and
 * put returns the replaced value.
 */
package com.lanrivia.clospan.internal.database;

import java.util.Collection;
import java.util.HashMap;

/**
 * Map keyed by int values.
 */
public class IntHashMap {
	private HashMap map = new HashMap();

	public Object get(int key) {
		return map.get(Integer.valueOf(key));
	}

	@SuppressWarnings("unchecked")
	public Object put(int key, Object value) {
		return map.put(Integer.valueOf(key), value);
	}

	public Collection values() {
		return map.values();
	}
}
