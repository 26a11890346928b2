package com.lanrivia.assist.eclipse.core.ui.util;

import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;

import org.eclipse.jdt.core.IJavaElement;

/**
 * Java model helpers for UI selections.
 */
public class JDTUtilities
{
  /**
   * Returns the Java elements of the objects: Java elements as they are, and resources or adaptable
   * objects that have one; other objects are left out.
   */
  public static IJavaElement[] getJavaElements(Object[] objects)
  {
    return AbstractJDTVisitor.getJavaElements(objects);
  }
}
