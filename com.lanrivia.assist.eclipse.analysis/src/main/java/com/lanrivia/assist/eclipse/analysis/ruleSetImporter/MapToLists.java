/*
 * Keeps, for each key, a list of every value added under it; values are never replaced or removed
 * as duplicates.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Class that defines a map to lists. Rather
 * than requiring multiple assignments, creates
 * a map to a list of objects for each key. When adding, makes a list if
 * none exists for the key.
 */

public class MapToLists {
	
	/**
	 * A TreeMap, so keys must be mutually comparable, and entrySet, keySet and toString run in key
	 * order.
	 */
	private Map keysToLists;
	
	public MapToLists(){
		super();
		keysToLists = new TreeMap();
	}
	
	/**
	 * A null collection adds one null element, so the key then exists with the list [null].
	 */
	public void addAll(Comparable key, Collection values){
		if(values!=null){
		Iterator it = values.iterator();
		while(it.hasNext()){
			add(key, it.next());
		}
		}
		else add(key,null);
	}
	
	/**
	 * Counts keys, not values.
	 */
	public int size(){
		return keysToLists.size();
	}
	
	public void addAll(MapToLists map){
		if(map != null){
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry currentEntry = (Map.Entry)it.next();
				this.addAll((Comparable) currentEntry.getKey(),(List)currentEntry.getValue());
			}
		}
	}
	
	/**
	 * Each map value becomes a single element, even when it is itself a collection.
	 */
	public void addAll(Map map){
		if(map != null){
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry currentEntry = (Map.Entry)it.next();
				this.add((Comparable) currentEntry.getKey(),currentEntry.getValue());
			}
		}
	}
	
	/**
	 * Duplicates are kept: adding ("a", 1) twice gives a -> [1, 1].
	 */
	public void add(Comparable key, Object value){
		if(keysToLists.containsKey(key)){
			((List)keysToLists.get(key)).add(value);
		}
		else{
			List listToAdd = new ArrayList(1);
			listToAdd.add(value);
			keysToLists.put(key,listToAdd);
		}
	}
	
	/**
	 * Returns the live list, or null when the key is absent.
	 */
	public List get(Comparable key){
		return (List) keysToLists.get(key);
	}
	
	/**
	 * True even for a key whose list is [null], because the list itself is not null.
	 */
	public boolean containsKey(Comparable key){
		if((List)keysToLists.get(key)!=null)
			return true;
		return false;
	}
	
	public Set entrySet(){
		return keysToLists.entrySet();
	}
	
	public Set keySet(){
		return keysToLists.keySet();
	}
	
	/**
	 * One line per key, written as key, colon, tab and the list's toString.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		Iterator it = keysToLists.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry thisEntry = (Map.Entry) it.next();
			sb.append(thisEntry.getKey().toString());
			sb.append(":\t");
			sb.append(thisEntry.getValue().toString());
			sb.append('\n');
		}
		return sb.toString();
	}
}
