package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.text.edits.TextEdit;

/**
 * One change to a compilation unit, made on its tree.
 */
public abstract class AstProcessor {

	protected ICompilationUnit iunit;
	protected CompilationUnit unit;

	public AstProcessor(ICompilationUnit iunit, CompilationUnit unit) {
		this.iunit = iunit;
		this.unit = unit;
	}

	/**
	 * Makes the change on the tree and returns its edit, or null when nothing was changed.
	 */
	public abstract TextEdit process();

	/**
	 * The edit of all modifications recorded on the tree so far.
	 */
	public TextEdit apply(CompilationUnit unit) {
		return AstParser.apply(unit);
	}
}
