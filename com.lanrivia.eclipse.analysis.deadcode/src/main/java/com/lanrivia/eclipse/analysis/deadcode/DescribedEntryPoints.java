/*
 * Maps entry-point objects to the reason each was marked with. Marking an object again replaces
 * its reason, and getPoints returns the map's live key view rather than a copy.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DescribedEntryPoints {
	HashMap points = new HashMap();

	public boolean isEntryPoint(Object obj) {
		return points.containsKey(obj);
	}

	public void markAsEntry(Object obj, String reason) {
		points.put(obj, reason);
	}
	
	public String getReason(Object entryPoint) {
	    return (String) points.get(entryPoint);
	}

	/**
	 * Every element gets the same description, replacing any reason it already had.
	 */
	public void markSetAsEntryPoints(Set referencedElements, String description) {
		for (Iterator iterator = referencedElements.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			points.put(object, description);
		}
	}
	
	public Collection getPoints() {
	    return points.keySet();
	}
}
