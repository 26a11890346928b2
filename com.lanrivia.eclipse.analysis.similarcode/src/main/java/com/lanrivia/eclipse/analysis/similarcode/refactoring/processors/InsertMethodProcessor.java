/*
 * Adds a copy of a method declaration to the top-level type in a compilation unit whose binding
 * key equals the given type binding's key, and returns the edit from apply. The tree is marked
 * with AstParser.modify before the change; if no top-level type matches, nothing is changed and
 * null is returned.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.text.edits.TextEdit;

public class InsertMethodProcessor extends AstProcessor {

	private MethodDeclaration methodDeclaration;
	private final ITypeBinding typeBinding;

	public InsertMethodProcessor(ICompilationUnit iunit, CompilationUnit unit,
			ITypeBinding typeBinding, MethodDeclaration methodDeclaration) {
		super(iunit, unit);
		this.typeBinding = typeBinding;
		this.methodDeclaration = methodDeclaration;
	}

	/**
	 * Insert method
	 */
	public TextEdit process() {
		TypeDeclaration type = (TypeDeclaration) findType();
		if (type == null) {
			System.out.println("Type " + typeBinding.getName() + " not found in " 
					+ iunit.getElementName());
			return null;
		}
		AST ast = unit.getAST();

		AstParser.modify(unit);

		// copySubtree makes a node owned by this unit's AST, because a node from a different AST
		// cannot be added to it; the method goes after all existing body declarations.
		type.bodyDeclarations().add(ASTNode.copySubtree(ast, methodDeclaration));
	
		return apply(unit);
	}
	
	AbstractTypeDeclaration findType() {
		String key = typeBinding.getKey();
		for (int i = 0; i < unit.types().size(); i++) {
			AbstractTypeDeclaration typeDeclaration = (AbstractTypeDeclaration) unit.types().get(i);
			ITypeBinding binding = typeDeclaration.resolveBinding();
			String k = binding.getKey();
			if (k.equals(key)) {
				return typeDeclaration;
			}
		}
		
		return null;
	}

}
