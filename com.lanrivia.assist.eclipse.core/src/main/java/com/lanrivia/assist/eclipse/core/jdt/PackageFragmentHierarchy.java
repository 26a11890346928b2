/*
 * Builds a parent/child model of a project's package fragments from their dotted names, once, when
 * the object is constructed. A fragment's parent is the fragment named by its own name minus the
 * last dot segment, and a name without dots has the default package (empty name) as its parent.
 * Both maps are filled only by initializeMaps and are never refreshed, so later changes to the
 * project are not reflected. A fragment whose parent name matches no fragment of the project has
 * no entry in either map, so it acts as a root.
 */
package com.lanrivia.assist.eclipse.core.jdt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Model of the package fragments in a project.
 */
public class PackageFragmentHierarchy
{
   /**
    * Maps a fragment to its parent fragment; the default package and fragments with an unresolved
    * parent name have no entry.
    */
   private HashMap parentMap;
   /**
    * Maps a parent fragment to a List of its direct children, kept in the order
    * getPackageFragments returned them.
    */
   private HashMap childMap;

   public PackageFragmentHierarchy(IJavaProject project) throws JavaModelException
   {
      initializeMaps(project);
   }

   public IPackageFragment getParent(IPackageFragment child)
   {
      return (IPackageFragment)parentMap.get(child);
   }

   /**
    * Follows parent links upward and inserts each one at index 0, so the result runs from the
    * outermost ancestor down to the direct parent; for a.b.c with every fragment present this
    * gives the default package, then a, then a.b.
    */
   public IPackageFragment[] getAncestors(IPackageFragment child)
   {
      ArrayList ancestors = new ArrayList();
      IPackageFragment parent = (IPackageFragment)parentMap.get(child);
      while (parent != null) {
         ancestors.add(0, parent);
         parent = (IPackageFragment)parentMap.get(parent);
      }
      return (IPackageFragment[])ancestors.toArray(new IPackageFragment[ancestors.size()]);
   }

   public IPackageFragment[] getChildren(IPackageFragment parent)
   {
      // Returns a fresh array of direct children, or the shared empty array when the parent has
      // none.
      List children = (List)childMap.get(parent);
      if (children == null) {
         return EMPTY_CHILDREN;
                                           }
      return (IPackageFragment[])children.toArray(new IPackageFragment[children.size()]);
   }

   private static final IPackageFragment[] EMPTY_CHILDREN = new IPackageFragment[0];

   private void initializeMaps(IJavaProject project) throws JavaModelException
   {
      parentMap = new HashMap();
      childMap = new HashMap();
      // Index used to resolve parent names; when several fragments share a name, as across source
      // roots, the later one in the array replaces the earlier.
      HashMap nameMap = new HashMap();
      IPackageFragment[] fragments = project.getPackageFragments();
      for (int i = 0; i < fragments.length; i++) {
         nameMap.put(fragments[i].getElementName(), fragments[i]);
      }
      for (int i = 0; i < fragments.length; i++) {
         IPackageFragment fragment = fragments[i];
         String parentName = getParentName(fragment);
         if (parentName == null) {
            // this is the "null" package, skip it
            continue;
         }
         IPackageFragment parent = (IPackageFragment)nameMap.get(parentName);
         if (parent != null) {
            parentMap.put(fragment, parent);
            List childList = (List)childMap.get(parent);
            if (childList == null) {
               childList = new ArrayList();
               childMap.put(parent, childList);
                                                        }
            childList.add(fragment);
                                       }
                              }
   }

   private String getParentName(IPackageFragment packageFragment)
   {
      String fragmentName = packageFragment.getElementName();
      if (fragmentName.length() == 0) {
         // this is the "null" package, it has no parent
         return null;
      }
      // For a.b.c the last dot is at index 3, so the parent name is substring(0, 3), which is a.b.
      int index = fragmentName.lastIndexOf('.');
      if (index < 0) {
         // the parent is the "null" package
         return "";
      }
      return fragmentName.substring(0, index);
   }
}
