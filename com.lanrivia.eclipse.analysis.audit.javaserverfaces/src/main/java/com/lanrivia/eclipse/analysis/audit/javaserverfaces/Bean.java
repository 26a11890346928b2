/*
 * Immutable record of one managed bean read from faces-config.xml: its declared name, the class
 * that implements it, and its scope.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

public class Bean
{
  private final String name;
  /**
   * The class name is the key that JavaServerFacesAssistant uses to index beans.
   */
  private final String fullClassName;
  private final BeanScope scope;

  public Bean(final String name, final String fullClassName, final BeanScope scope)
  {
    super();
    this.name = name;
    this.fullClassName = fullClassName;
    this.scope = scope;
  }

  public String getFullClassName()
  {
    return fullClassName;
  }

  public String getName()
  {
    return name;
  }

  public BeanScope getScope()
  {
    return scope;
  }
}
