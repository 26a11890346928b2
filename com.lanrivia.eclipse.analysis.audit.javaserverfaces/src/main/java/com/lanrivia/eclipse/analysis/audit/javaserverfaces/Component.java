/*
 * Immutable record of one component declared in faces-config.xml: its component type, implementing
 * class, component family and default renderer type, each kept exactly as read.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

public class Component
{
  private final String componentType;
  /**
   * The component type and the class name can each be absent; JavaServerFacesAssistant indexes a
   * component under each of them only when it is non-null.
   */
  private final String className;
  private final String componentFamily;
  private final String rendererType;

  public Component(
    final String componentType,
    final String className,
    final String componentFamily,
    final String rendererType)
  {
    super();
    this.componentType = componentType;
    this.className = className;
    this.componentFamily = componentFamily;
    this.rendererType = rendererType;
  }

  public String getComponentType()
  {
    return componentType;
  }

  public String getClassName()
  {
    return className;
  }

  public String getComponentFamily()
  {
    return componentFamily;
  }

  public String getRendererType()
  {
    return rendererType;
  }
}
