/*
 * Read-only view of a set of named string values: list the names, test whether a name is defined,
 * and read its value.
 */
package com.lanrivia.assist.eclipse.ant.data;

import java.util.Set;

public interface ExportSetContext
{
//------------------------------------------------------------------------------
//
//  Interface methods
//
//------------------------------------------------------------------------------
   
   public Set getNames();
   
   public boolean isDefined(String name);

   public String getValue(String name);
}
