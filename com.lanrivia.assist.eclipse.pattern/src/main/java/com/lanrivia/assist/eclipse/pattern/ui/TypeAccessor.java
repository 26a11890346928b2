/*
 * Defines a one-method contract for supplying a Java model IType.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.jdt.core.IType;

public interface TypeAccessor {
	public IType getValue();
}
