package com.lanrivia.eclipse.analysis.indexer.utils;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Does not descend into nested, local or anonymous types: the indexer hands their members to the
 * contributors on their own.
 */
public class NoInnerTypesVisitor extends ASTVisitor
{
	public boolean visit(TypeDeclaration node)
	{
		return false;
	}

	public boolean visit(AnonymousClassDeclaration node)
	{
		return false;
	}

	public boolean visit(EnumDeclaration node)
	{
		return false;
	}

	public boolean visit(AnnotationTypeDeclaration node)
	{
		return false;
	}

	public boolean visit(RecordDeclaration node)
	{
		return false;
	}
}
