/*
 * Packages list that behaves exactly like Packages, resolving and naming package fragments by
 * handle. It differs only in writing the tag name SealedPackages.
 */
package com.lanrivia.assist.eclipse.ant.data;

import java.util.Collection;

import org.eclipse.jdt.core.IPackageFragment;

public class SealedPackages
   extends Packages
{
//------------------------------------------------------------------------------
//
//  Constructors
//
//------------------------------------------------------------------------------

   public SealedPackages() {}
   
   /**
    * Passes the known fragments and unknown names straight to Packages.
    */
   public SealedPackages(IPackageFragment[] classes, Collection unknown)
      { super(classes, unknown); }
   
//------------------------------------------------------------------------------
//
//  Overriden methods
//
//------------------------------------------------------------------------------

   public String getTagName() { return("SealedPackages"); }
}
