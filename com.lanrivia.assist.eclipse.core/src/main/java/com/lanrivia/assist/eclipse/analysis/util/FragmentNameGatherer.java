package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Gather the variable declaration fragments that have the same name.
 */
class FragmentNameGatherer extends ListGatherer {
	
	private final String name;
	
	FragmentNameGatherer(String name) {
		this.name = name;
	}

	/**
	 * Unlike the named declaration gatherers, this keeps descending, so fragments in initializers
	 * and nested types are found too. Parameters are not gathered.
	 */
	public boolean visit(VariableDeclarationFragment node) {
		if(node.getName().getIdentifier().equals(name)) {
			addResult(node);
		}
		return true;
	}
}
