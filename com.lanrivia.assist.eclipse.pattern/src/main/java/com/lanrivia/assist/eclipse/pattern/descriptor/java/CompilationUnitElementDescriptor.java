package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * A part of a compilation unit. CompilationUnitDescriptor.realizeIn calls realizeIn on each
 * element in the order added, after the unit exists and "user" is bound.
 */
public interface CompilationUnitElementDescriptor

{
/**
 * Add the receiver's imports to the given list.
 * 
 * @param list an ArrayList of ImportDescriptors
 * @param context a RealizationContext
 * @exception RealizationException Thrown if anything goes wrong.
 */
public void addImportsTo(ArrayList list, RealizationContext context) throws RealizationException;
/**
 * Realize me in the given compilation unit.
 * 
 * @param unit an ICompilationUnit
 * @param context a RealizationContext
 * @exception RealizationException  Thrown if anything goes wrong.
 */
public void realizeIn(ICompilationUnit unit, RealizationContext context) throws RealizationException;
}
