/*
 * A small closed set of bean scopes, each identified by its toString text; parse maps a scope name
 * from the config file to one of these instances.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

public abstract class BeanScope
{
  public static final BeanScope REQUEST_SCOPE = new BeanScope()
  {
    public String toString()
    {
      return "request";
    }
  };

  public static final BeanScope OTHER_SCOPE = new BeanScope()
  {
    public String toString()
    {
      return "unknown";
    }
  };

  private static BeanScope [] scopes =
  {
    REQUEST_SCOPE
  };

  /**
   * Compares the name against the toString of each listed scope. Only REQUEST_SCOPE is listed, so
   * "request" yields it and anything else, null included, yields OTHER_SCOPE.
   */
  public static BeanScope parse(final String name)
  {
    for (int i=0;i<scopes.length;i++)
    {
      if (scopes[i].toString().equals(name))
        return scopes[i];
    }
    return OTHER_SCOPE;
  }

  public abstract String toString();
}
