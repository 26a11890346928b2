/*
 * Immutable record of one renderer declared in faces-config.xml: the component family it renders,
 * its implementing class, and its renderer type.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

public class Renderer
{
  private final String componentFamily;
  private final String className;
  /**
   * The type name is the key of the assistant's renderer index, where a later renderer of the same
   * type replaces an earlier one.
   */
  private final String typeName;

  public Renderer(final String componentFamily, final String className, final String typeName)
  {
    super();
    this.componentFamily = componentFamily;
    this.className = className;
    this.typeName = typeName;
  }

  public String getComponentFamily()
  {
    return componentFamily;
  }

  public String getClassName()
  {
    return className;
  }

  public String getTypeName()
  {
    return typeName;
  }
}
