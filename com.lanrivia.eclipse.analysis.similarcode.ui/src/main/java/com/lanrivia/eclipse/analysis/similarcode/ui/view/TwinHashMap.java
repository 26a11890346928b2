package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap that needs *two* keys to map to a value. In a sense, it's a
 * Map indexed by a type with two components.
 */
public class TwinHashMap {
	/**
	 * Maps key1 to an inner map from key2 to value. Inner maps are created on the first put for
	 * key1 and are never removed.
	 */
	private Map outer;
	
	
	public TwinHashMap() {
		outer = new HashMap();
	}
	
	/**
	 * Returns null both when either key is absent and when null was stored.
	 */
	public Object get(Object key1, Object key2) {
		Map inner = (Map) outer.get(key1);
		if(inner == null) return null;
		return inner.get(key2);
	}
	
	public void put(Object key1, Object key2, Object value) {
		Map inner = (Map) outer.get(key1);
		if(inner == null) {
			inner = new HashMap();
			outer.put(key1, inner);
		}
		
		inner.put(key2, value);
	}
	
}
