/*
 * Creates ASTEditor instances for a compilation unit, optionally handing over an already parsed
 * AST as well; DEFAULT is one shared factory instance.
 */
package com.lanrivia.eclipse.ast.editor.core;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class ASTEditorFactory {
	public static final ASTEditorFactory DEFAULT = new ASTEditorFactory();
	
	public ASTEditorFactory() {
	}
	
	public ASTEditor createEditorFor(ICompilationUnit compilationUnit) {
		return new ASTEditor(compilationUnit);
	}
	
	public ASTEditor createEditorFor(ICompilationUnit compilationUnit, CompilationUnit compilationUnitAst) {
		return new ASTEditor(compilationUnit, compilationUnitAst);
	}
}
