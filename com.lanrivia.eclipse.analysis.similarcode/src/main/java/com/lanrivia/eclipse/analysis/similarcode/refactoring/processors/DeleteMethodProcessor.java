/*
 * Removes one method declaration from a compilation unit and returns the edit from apply. The
 * binding is resolved once in the constructor, and process finds the declaration in unit by
 * binding key through MethodFinder, so the given declaration may come from another AST; if nothing
 * matches, null is returned.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.text.edits.TextEdit;

/**
 * Deletes a method from the unit.
 * 
 */
public class DeleteMethodProcessor extends AstProcessor {

	private IMethodBinding method;

	public DeleteMethodProcessor(ICompilationUnit iunit, CompilationUnit unit,
			MethodDeclaration method) {
		super(iunit, unit);
		this.method = method.resolveBinding();
	}

	/**
	 * Delete entire method
	 */
	public TextEdit process() {
		MethodFinder finder = new MethodFinder(method);
		unit.accept(finder);
		MethodDeclaration method = finder.getMethod();

		if (method == null) {
			System.out.println("Method " + method + " not found in unit " + iunit.getElementName());
			return null;
		}
		
		AstParser.modify(unit);
		method.delete();
		return apply(unit);
	}

}
