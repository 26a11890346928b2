/*
 * Describes one refactoring kind by its type code and collects the alternative variants offered
 * for it.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

import java.util.ArrayList;
import java.util.List;

public class Possibility {
	public static final int IdenticalStaticMethodsMerging = 1;
	public static final int ExtractStaticMethod = 2;	
	public static final int CommonSuperclassMethodExtraction = 3;
	
	List variants = new ArrayList();
	/**
	 * Indexed by type: entry 0 has no constant, and constants 1 to 3 map in order, e.g.
	 * ExtractStaticMethod (2) gives "Extract static method"; a type outside 0–3 throws on lookup.
	 */
	public static String[] names = {
		"No refactoring",
		"Merge identical static methods",
		"Extract static method",
		"Move method to super class",		
	};
	
	int type;
	public Possibility( int type ) {
		this.type = type;
	}
	
	public String toString() {
		return names[type];
	}
	
	public void addVariant(Variant variant) {
		variants.add(variant);
	}
	
	public List getVariants() {
		return variants;
	}

	public String getName() {
		return names[type];
	}

	public String getDescription() {
		return null;
	}	
}
