/*
 * Pairs a similar-code sequence with its compilation unit and the AST nodes it covers; detectors
 * read all three through the getters.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;

public class Context {
	SCSequence sequence;
	ICompilationUnit compilationUnit;
	ASTNode[] nodes;
	
	public Context( SCSequence sequence, ICompilationUnit compilationUnit, ASTNode[] nodes) {
		super();
		this.sequence = sequence;
		this.compilationUnit = compilationUnit;
		this.nodes = nodes;
	}
	
	public SCSequence getSequence() {
		return sequence;
	}
	
	public ICompilationUnit getCompilationUnit() {
		return compilationUnit;
	}
	
	public ASTNode[] getNodes() {
		return nodes;
	}
	
	/**
	 * Returns null for an empty selection instead of throwing on index 0.
	 */
	public ASTNode getFirstNode() {
		return nodes.length==0?null:nodes[0];
	}
	
	/**
	 * Two contexts are equal when their compilation units share an element name and their
	 * sequences share start and length; the nodes are not compared.
	 */
	public boolean equals( Object obj ) {
		Context context = (Context)obj;
		if( compilationUnit.getElementName().equals(context.compilationUnit.getElementName())) {
			if( sequence.getStartPosition()==context.sequence.getStartPosition() 
				&& sequence.getLength()==context.sequence.getLength())
				return true;
		}
		return false;
	}
}
