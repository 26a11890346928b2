/*
 * Contract for elements of a generated type: each can add supertype names to a list and write
 * itself into a JDT IType.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.util.ArrayList;

import org.eclipse.jdt.core.IType;

public interface TypeElementDescriptor {
	
	public void addImplementedTypesTo(ArrayList superTypeNames, RealizationContext context) throws RealizationException;
	
	public void realizeIn(IType type, RealizationContext context) throws RealizationException;
}
