/*
 * Keeps parsed ASTs for a fixed number of compilation units or class files, keyed by handle
 * identifier, and evicts the least recently used. usageOrder lists identifiers from most recent at
 * index 0 to least recent at the end, and astMap holds the ASTs for exactly those identifiers.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashMap;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class ASTCache {

	private String[] usageOrder;
	private HashMap /* <String, CompilationUnit> */ astMap;
	
	/**
	 * cacheSize must be at least 1, since adding an AST reads the last slot of usageOrder.
	 */
	public ASTCache(int cacheSize) {
		usageOrder = new String[cacheSize];
		astMap = new HashMap(cacheSize);
	}
	
	/**
	 * Returns the cached AST for the given source, parsing and caching it if needed.
	 *
	 * @param astSource Either {@link ICompilationUnit} or {@link IClassFile}
	 */			
	public CompilationUnit get(ITypeRoot astSource) {
		if(astSource == null) {
			return null;
		}
		
		String identifier = astSource.getHandleIdentifier();
		CompilationUnit ast = (CompilationUnit)astMap.get(identifier);
		if(ast == null) {
			ast = createASTStructure(astSource);
			if(ast == null) {
				// A failed parse is not cached, so the same source is parsed again on its next
				// request.
				return null;
			}
			addToCache(identifier, ast);
		}
		else {
			recordUse(identifier);
		}
		return ast;
	}
	
	
	public void flush() {
		for(int i = 0; i < usageOrder.length; i++) {
			usageOrder[i] = null;
		}
		astMap.clear();
	}

	private CompilationUnit createASTStructure(ITypeRoot astSource) {
		if(astSource instanceof ICompilationUnit) {
			return ASTParsingUtilities.parse((ICompilationUnit)astSource);
		}
		else if(astSource instanceof IClassFile){
			return ASTParsingUtilities.parse((IClassFile)astSource);
		}
		throw new IllegalArgumentException("The type object passed to this method must either be an ICompilationUnit or an IClassFile.");
	}
	
	
	private void addToCache(String identifier, CompilationUnit ast) {
		int lastIndex = usageOrder.length - 1;
		// A filled last slot means the cache is full, so its AST is removed from the map before
		// the shift overwrites that slot. With size 3 and order [A,B,C], adding D gives [D,A,B]
		// and evicts C.
		if(usageOrder[lastIndex] != null) {
			astMap.remove(usageOrder[lastIndex]);
		}
		insert(identifier, lastIndex);
		astMap.put(identifier, ast);
	}
	
	private void recordUse(String identifier) {
		insert(identifier, indexOf(identifier));
	}

	private void insert(String identifier, int index) {
		if(index >= 0) {
			for(int i = index; i > 0; i--) {
				usageOrder[i] = usageOrder[i-1];
			}
			usageOrder[0] = identifier;
		}
	}

	private int indexOf(String identifier) {
		for(int i = 0; i < usageOrder.length; i++) {
			if(usageOrder[i].equals(identifier)) {
				return i;
			}
		}
		return -1;
	}
}
