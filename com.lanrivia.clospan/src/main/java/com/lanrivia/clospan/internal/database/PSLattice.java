package com.lanrivia.clospan.internal.database;

/**
 * Prefix search lattice: the tree of frequent patterns under an empty root.
 */
public class PSLattice {
	private LatticeNode root = new LatticeNode(null);

	public LatticeNode getRoot() {
		return root;
	}
}
