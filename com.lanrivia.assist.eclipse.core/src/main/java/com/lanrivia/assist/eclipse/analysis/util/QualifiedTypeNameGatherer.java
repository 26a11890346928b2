/*
 * Walks only type-level structure: blocks are skipped, so types declared inside method bodies are
 * never examined.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Gathers the type, enum and annotation type declarations that match the input
 * qualified name.
 */
class QualifiedTypeNameGatherer extends ListGatherer {
	
	private final String typeName;
	
	QualifiedTypeNameGatherer(String typeName) {
		this.typeName = typeName;
	}
	
	public boolean visit(AnnotationTypeDeclaration node) {
		return processType(node);
	}
	
	public boolean visit(EnumDeclaration node) {
		return processType(node);
	}
	
	public boolean visit(TypeDeclaration node) {
		return processType(node);
	}
	
	public boolean visit(Block node) {
		return false;
	}
	
	
	
	private boolean processType(AbstractTypeDeclaration node) {
		String name = ASTNodeUtilities.getFullyQualifiedName(node);
		// A match is collected and not descended into. A type that does not match returns true, so
		// its member types are checked in turn.
		if(name.toString().equals(typeName)) {
			addResult(node);
			return false;
		}
		return true;
	}
}
