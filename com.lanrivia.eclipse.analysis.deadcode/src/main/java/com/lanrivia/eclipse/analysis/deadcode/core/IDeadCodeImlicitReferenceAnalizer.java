/*
 * Contract for plug-in analyzers that report types, methods and fields as used without an index
 * reference; ImplicitAnalizerRegistry asks them through the isReferenced overloads.
 */
package com.lanrivia.eclipse.analysis.deadcode.core;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

public interface IDeadCodeImlicitReferenceAnalizer {
	public boolean isReferenced(IType type);
	public boolean isInstantiated(IType type);
	public boolean isReferenced(IMethod method);
	public boolean isReferenced(IField field);
}
