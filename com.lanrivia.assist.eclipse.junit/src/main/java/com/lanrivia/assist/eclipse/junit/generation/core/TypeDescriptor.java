package com.lanrivia.assist.eclipse.junit.generation.core;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
* Descriptor for a type declaration of an ICompilationUnit or a CompilationUnit.
* It contains both the IType and the AbstractTypeDeclaration.
 */
public class TypeDescriptor {

	/** The type refered to by this type descriptor. */
	private IType type;

	/**
	 * The type declaration of <code>type</code>.
	 */
	private AbstractTypeDeclaration typeDeclaration;
	
	/**
	 * Neither argument is checked. The accessors below dereference type and typeDeclaration
	 * directly.
	 */
	public TypeDescriptor(IType type, AbstractTypeDeclaration typeDeclaration) {
		this.type = type;
		this.typeDeclaration = typeDeclaration;
	}

	public IJavaProject getJavaProject() {
		return type.getJavaProject();
	}
	
	public ICompilationUnit getCompilationUnit() {
		return type.getCompilationUnit();
	}
	
	public IType getType() {
		return type;
	}
	
	public AbstractTypeDeclaration getTypeDeclaration() {
		return typeDeclaration;
	}

	public ITypeBinding getTypeBinding() {
		// Returns null when the AST was parsed without binding resolution.
		return typeDeclaration.resolveBinding();
	}

}
