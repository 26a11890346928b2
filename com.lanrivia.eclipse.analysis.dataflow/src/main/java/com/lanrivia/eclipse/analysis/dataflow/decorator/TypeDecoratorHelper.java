package com.lanrivia.eclipse.analysis.dataflow.decorator;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;

/**
 * Extension hook that runs before a named type's members are decorated. Anonymous classes never
 * reach it.
 */
public abstract class TypeDecoratorHelper {

	/**
	 * Called before the fields, methods, etc. of a type are decorated.
	 * Default implementation does nothing.
	 * 
	 * @param typeDecorator the object decorating the type. Do not modify this
	 *		object, except for temporarily (you must restore it before returning 
	 *		from this method)
	 * @param typeDeclaration the type declaration for the type being decorated.
	 */
	public void preDecorate(TypeDecorator typeDecorator, AbstractTypeDeclaration typeDeclaration) {
		
	}
}
