/*
 * Item list of JDT package fragments named by handle identifier. findItem turns a handle string
 * into an IPackageFragment through JavaCore.create, and getItemName turns it back, so names
 * round-trip. getKnownPackages returns the known items as a typed array, and the tag name is
 * Packages.
 */
package com.lanrivia.assist.eclipse.ant.data;

import com.lanrivia.assist.eclipse.core.ant.data.ItemList;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

public class Packages
   extends ItemList
{
//------------------------------------------------------------------------------
//
//  Constructors
//
//------------------------------------------------------------------------------

   public Packages() {}
   
   /**
    * The array is wrapped with Arrays.asList and passed to ItemList along with the unknown names.
    */
   public Packages(IPackageFragment[] classes, Collection unknown)
      { super(Arrays.asList(classes), unknown); }
   
//------------------------------------------------------------------------------
//
//  Interface methods
//
//------------------------------------------------------------------------------
   
   public IPackageFragment[] getKnownPackages()
   {
      // The cast holds when every known item is an IPackageFragment, as isValidItem requires.
      return((IPackageFragment[])getKnown().toArray(
         new IPackageFragment[getKnown().size()]));
   }
   
//------------------------------------------------------------------------------
//
//  Protected methods
//
//------------------------------------------------------------------------------
   
   protected Object findItem(String name)
   {
      IJavaElement elem = JavaCore.create(name);
      // Handles that resolve to another element kind, or to nothing, give null.
      if (elem instanceof IPackageFragment)
         return(elem);
      else
         return(null);
   }
   
   protected String getItemName(Object item)
   {
      return(((IPackageFragment)item).getHandleIdentifier());
   }
   
   protected boolean isValidItem(Object item)
      { return(item instanceof IPackageFragment); }
   
//------------------------------------------------------------------------------
//
//  Overriden methods
//
//------------------------------------------------------------------------------

   public String getTagName() { return("Packages"); }
}
