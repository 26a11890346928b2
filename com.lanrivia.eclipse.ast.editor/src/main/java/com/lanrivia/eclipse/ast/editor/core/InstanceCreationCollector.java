/*
 * Walks an AST and appends to the caller's list each instance creation whose written type name
 * equals the given type declaration's simple name.
 */
package com.lanrivia.eclipse.ast.editor.core;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

class InstanceCreationCollector extends ASTVisitor {
	final ASTEditor editor;
	private final TypeDeclaration type;
	private final ArrayList invocations;

	InstanceCreationCollector(ASTEditor editor, TypeDeclaration type, ArrayList invocations) {
		this.editor = editor;
		this.type = type;
		this.invocations = invocations;
	}

	public boolean visit(ClassInstanceCreation node) {
		if(node.getName().toString().equals(this.type.getName().getIdentifier())) 
			this.invocations.add(node);
		
		// Returning true keeps descending, so creations nested in arguments are also found.
		return true;
	}
}
