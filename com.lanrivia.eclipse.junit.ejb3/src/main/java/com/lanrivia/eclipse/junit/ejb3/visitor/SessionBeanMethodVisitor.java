/*
 * Adds to a caller-supplied list the qualified names of Entity-annotated types that names in the
 * walked code resolve to, skipping names already present. Field declarations are skipped whole,
 * names are checked without descending into them, and every other node returns true.
 */
package com.lanrivia.eclipse.junit.ejb3.visitor;

import com.lanrivia.assist.eclipse.analysis.util.GenericVisitor;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

public class SessionBeanMethodVisitor extends GenericVisitor {
	
	private List usedBeans;
	
	/**
	 * The list is kept by reference, so the caller sees each added name.
	 */
	public SessionBeanMethodVisitor(List usedBeans){
		super();
		this.usedBeans = usedBeans;

	}
	protected boolean visitNode(ASTNode node) {
		if (node instanceof FieldDeclaration) {
			return false;
		}
		if (node instanceof SimpleName) {
			// A variable name such as order resolves to its declared type, here Order. An
			// unresolved name yields null, which isEntity treats as not an entity.
			ITypeBinding binding = ((SimpleName) node).resolveTypeBinding();
			if (isEntity(binding)) {
				String name = binding.getQualifiedName();
				if(!usedBeans.contains(name))
					usedBeans.add(name);
			}
			return false;
		} else if (node instanceof QualifiedName) {
			ITypeBinding binding = ((QualifiedName) node).resolveTypeBinding();
			if (isEntity(binding)) {
				String name = binding.getQualifiedName();
				if(!usedBeans.contains(name))
					usedBeans.add(name);
			}
			return false;
		}
		return true;
		
	}
	
	private boolean isEntity(ITypeBinding binding) {
		if (binding == null)
			return false;
		IAnnotationBinding[] annotations = binding.getAnnotations();
		for (int i = 0; i < annotations.length; i++) {
			if (annotations[i].getName().equals("Entity"))
				return true;
		}
		return false;
	}

}
