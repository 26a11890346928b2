/*
 * Walks the JDT Java model depth-first, from the model through projects, roots, packages, class
 * files and compilation units down to types and their members. beAcceptedBy dispatches on the
 * element's kind to the matching internalBeAcceptedBy, which calls visit, descends into the
 * children only if visit returned true, and then calls endVisit. Every default visit returns true
 * and every endVisit does nothing, so a subclass overrides only the hooks it needs. Two flags, set
 * before a walk, decide whether archive roots are entered and whether a package walk continues
 * into its subpackages. A set of visited packages, kept until flushVisitedPackages, stops any
 * package from being walked twice. Static helpers turn resources and adaptables into Java elements
 * for beAcceptedByAll.
 */
package com.lanrivia.assist.eclipse.core.model.jdt;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Base implementation of the <code>JDTVisitor</code> interface.
 */
public class AbstractJDTVisitor implements JDTVisitor
{
  /**
   * Whether to visit the elements contained in archive files. 
   */
  private boolean visitArchives = false; 
  
  /**
   * Whether visits to packages should include subpackages.
   */
  private boolean includeSubpackages = false;

  /**
   * Warehouse of the packages visited so far.
   */
  private HashSet visitedPackages = new HashSet();

  /**
   * Reflexive variable to cache a reference to the <code>IJavaElement</code> class.
   */
  static Class javaElementClass;
  
  /**
   * Reflexive variable to cache a reference to the <code>IResource</code> class.
   */
  static Class resourceClass;

/**
 * Returns whether the visitor explores elements in archives.
 */
public boolean willVisitArchives() 
{
  return visitArchives;
}

/**
 * Indicates that elements in archives should be explored.
 */
public void visitArchives() 
{
  // Checked only when a project lists its roots; a root passed straight to beAcceptedBy is entered
  // whether or not it is an archive.
  visitArchives = true;
}

/**
 * Indicates that elements in archives should not be explored.
 */
public void doNotVisitArchives() 
{
  visitArchives = false;
}

/**
 * Returns whether visits to packages include subpackages.
 *
 * @return true if and only if visits to packages include subpackages
 */
public boolean willIncludeSubpackages() 
{
  return includeSubpackages;
}

/**
 * Indicates that visits to packages should include subpackages.
 */
public void includeSubpackages() 
{
  // Subpackages are found by name prefix within the same root and are walked after the parent's
  // endVisit.
  includeSubpackages = true;
}

/**
 * Indicates that visits to packages should not include subpackages.
 */
public void doNotIncludeSubpackages() 
{
  includeSubpackages = false;
}

/**
 * Erases the memory of the <code>IPackageFragment</code> objects that have been visited. 
 * By default all instances of the same package fragment are visited only once as long as 
 * <code>flushVisitedPackages</code> is not called.
 */
public void flushVisitedPackages() 
{
  // Replaces the set so that a later walk can revisit packages; a visitor reused without a flush
  // skips every package it has already seen.
  visitedPackages = new HashSet();
}

public void beAcceptedBy(IJavaElement element) 
{
  // The kinds are tested in turn and the first match wins; null and any other element kind fall
  // through and are ignored.
  if (element instanceof IJavaModel) {
    internalBeAcceptedBy((IJavaModel) element);
  }
  else if (element instanceof IJavaProject) {
    internalBeAcceptedBy((IJavaProject) element);
  }
  else if (element instanceof IPackageFragmentRoot) {
    internalBeAcceptedBy((IPackageFragmentRoot) element); 
  }
  else if (element instanceof IPackageFragment) {
    internalBeAcceptedBy((IPackageFragment) element);
  }
  else if (element instanceof IClassFile) {
    internalBeAcceptedBy((IClassFile) element);
  }
  else if (element instanceof ICompilationUnit) {
    internalBeAcceptedBy((ICompilationUnit) element);
  }
  else if (element instanceof IPackageDeclaration) {
    internalBeAcceptedBy((IPackageDeclaration) element); 
  }
  else if (element instanceof IImportContainer) {
    internalBeAcceptedBy((IImportContainer) element); 
  }
  else if (element instanceof IImportDeclaration) {
    internalBeAcceptedBy((IImportDeclaration) element); 
  }
  else if (element instanceof IType) {
    internalBeAcceptedBy((IType) element);
  }
  else if (element instanceof IField) {
    internalBeAcceptedBy((IField) element);
  }
  else if (element instanceof IInitializer) {
    internalBeAcceptedBy((IInitializer) element);
  }
  else if (element instanceof IMethod) {
    internalBeAcceptedBy((IMethod) element);
  }
  // ignore unknown types
}

public void beAcceptedByAll(Object[] objects) 
{
  // Objects that cannot become existing Java elements are dropped; the rest are walked in input
  // order.
  IJavaElement[] elements = getJavaElements(objects);
  for (int i = 0; i < elements.length; i++) {
    beAcceptedBy(elements[i]);
  }
}
 
public boolean visit(IJavaModel node) 
{
  // Returning false from an override prunes that element's children, but its endVisit is still
  // called.
  return true;
}

public boolean visit(IJavaProject node) 
{
  return true;
}

public boolean visit(IPackageFragmentRoot node) 
{
  return true; 
}

public boolean visit(IPackageFragment node) 
{
  return true; 
}

public boolean visit(IClassFile node) 
{
  return true;
}

public boolean visit(ICompilationUnit node)
{
  return true;
}

public boolean visit(IPackageDeclaration node) 
{
  return true; 
}

public boolean visit(IImportContainer node) 
{
  return true; 
}

public boolean visit(IImportDeclaration node) 
{
  return true; 
}

public boolean visit(IType node) 
{
  return true;
}

public boolean visit(IField node) 
{
  return true;
}

public boolean visit(IInitializer node) 
{
  return true; 
}

public boolean visit(IMethod node) 
{
  return true;
}

/**
 * Runs after the children are handled, even when visit returned false, so each visit call is
 * paired with one endVisit call.
 */
public void endVisit(IJavaModel node) 
{ 
}

public void endVisit(IJavaProject node) 
{
}

public void endVisit(IPackageFragmentRoot node) 
{
}

public void endVisit(IPackageFragment node) 
{
}

public void endVisit(IClassFile node) 
{
}

public void endVisit(ICompilationUnit node) 
{
}

public void endVisit(IPackageDeclaration node) 
{
}

public void endVisit(IImportContainer node) 
{
}

public void endVisit(IImportDeclaration node) 
{
}

public void endVisit(IType node) 
{
}

public void endVisit(IField node) 
{
}

public void endVisit(IInitializer node) 
{
}

public void endVisit(IMethod node) 
{
}

protected void internalBeAcceptedBy(IJavaModel element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    // If listing the children throws JavaModelException, the children are skipped without notice
    // and endVisit still runs; the same holds for the container methods below.
    try {
      IJavaProject[] projects = element.getJavaProjects();
      for (int i = 0; i < projects.length; i++) {
    	internalBeAcceptedBy(projects[i]);     	  
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IJavaProject element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IPackageFragmentRoot[] roots = element.getPackageFragmentRoots();
      for (int i = 0; i < roots.length; i++) {
        // An archive root such as a jar is entered only after visitArchives was called; a
        // non-archive root is always entered.
        if (visitArchives || !roots[i].isArchive()) {
          internalBeAcceptedBy(roots[i]);     	  
        }
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IPackageFragmentRoot element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      // Children go back through beAcceptedBy, so each one is dispatched by its own kind.
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

/**
 * Visit children and subpackages (the ones included in "getSubpackages") if 
 * the package has not been visited since the last "flushVisitedPackages".
 */
protected void internalBeAcceptedBy(IPackageFragment element)
{
  // skip package fragments that were already visited
  if (visitedPackages.contains(element)) return;
  // The fragment is recorded before visit is called, so a later subpackage walk or a repeated
  // entry returns at once, even if visit returned false.
  visitedPackages.add(element);
  // Process element
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
    	  beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
  // Subpackages are walked after this package's endVisit, so they are not nested inside its
  // visit/endVisit pair. For a root listing a, a.b and a.b.c, visiting a also walks a.b and a.b.c,
  // and the root's own loop then skips both.
  if (includeSubpackages) {
    // Yields every descendant, not only the direct children, in no fixed order because it comes
    // from a HashSet.
    Iterator subpackages = getSubpackages(element).iterator();
    while (subpackages.hasNext()) {
      IPackageFragment subpackage = (IPackageFragment) subpackages.next(); 
      internalBeAcceptedBy(subpackage);
    }
  }
}

protected void internalBeAcceptedBy(IClassFile element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(ICompilationUnit element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IImportContainer element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IType element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IPackageDeclaration element)
{
  // Declarations are leaves: the result of visit is ignored and endVisit always follows.
  visit(element);
  endVisit(element);
}

protected void internalBeAcceptedBy(IImportDeclaration element)
{
  visit(element);
  endVisit(element);
}

protected void internalBeAcceptedBy(IField element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IInitializer element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

protected void internalBeAcceptedBy(IMethod element)
{
  boolean visitChildren = visit(element);
  if (visitChildren) {
    try {
      IJavaElement[] children = element.getChildren();
      for (int i = 0; i < children.length; i++) {
        beAcceptedBy(children[i]);
      }
    }
    catch (JavaModelException e) {
    }
  }
  endVisit(element);
}

/**
 * Returns a collection of <code>IPackageFragment</code> objects in the same package 
 * fragment root whose names start with the name of the given fragment followed by a dot.
 */
protected Collection getSubpackages(IPackageFragment fragment)
{
  HashSet packages = new HashSet();
  // The trailing dot stops a sibling such as ab from matching a; the default package yields the
  // prefix ".", which no named package starts with.
  String subpackagePrefix = new StringBuffer().append(fragment.getElementName()).append(".").toString(); 
  // Only the fragment's own root is searched, so same-named packages in other roots are left out.
  IPackageFragmentRoot root = (IPackageFragmentRoot) fragment.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
  if (root != null) {
    try {
      IJavaElement[] children = root.getChildren();
      for (int i = 0; i < children.length; i++) {
        if (children[i] instanceof IPackageFragment) {
          IPackageFragment child = (IPackageFragment)children[i];
          if (child.getElementName().startsWith(subpackagePrefix)) {
            packages.add(child);
          }
        }
      }
    }
    catch (JavaModelException exception) {
      // The failure is logged and the empty set is returned.
      Logger.log(new StringBuffer().append("Could not access subpackages of ").append(fragment.getElementName()).toString(), exception);
    }
  }
  return packages;
}

/**
 * Answers an <code>IJavaElement</code> from Object that is one of <code>IJavaElement</code>, 
 * <code>IAdaptable</code> (of <code>IJavaElement</code>, of <code>IResource</code>, 
 * or <code>IResource</code>. It answers it or a new one created using <code>IResource</code>.
 * Answers <code>null</code> if it cannot make the answer.
 */
public static IJavaElement getJavaElement(Object object)
{
  if (object instanceof IJavaElement) {
    return (IJavaElement) object;
  }
  // A resource that fails to convert returns null here and is not retried as an adaptable, because
  // this branch and the next one exclude each other.
  if (object instanceof IResource) {
    IJavaElement element = JavaCore.create((IResource)object);
    if (element != null && element.exists())
      return element;
  }
  else if (object instanceof IAdaptable) {
	// The class is looked up by name once and cached in a static field that addJavaElement shares.
	Class elementClass = javaElementClass;
    if (elementClass == null) {
      try {
        elementClass = Class.forName("org.eclipse.jdt.core.IJavaElement");
      }
      catch (ClassNotFoundException e) {
        // Rethrown as an unchecked error, so callers need not handle it.
        throw new NoClassDefFoundError(e.getMessage());
      }
      javaElementClass = elementClass;
    }
    // Adapting directly to a Java element is tried first; only if that yields null is the object
    // adapted to a resource and converted.
    IJavaElement element = (IJavaElement) ((IAdaptable)object).getAdapter(elementClass);
    if (element != null) {
      return element;
    }
    Class resourceCls = resourceClass;
    if (resourceCls == null) {
      try {
        resourceCls = Class.forName("org.eclipse.core.resources.IResource");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      resourceClass = resourceCls;
    }
    IResource resource = (IResource) ((IAdaptable)object).getAdapter(resourceCls);
    if (resource != null) {
      element = JavaCore.create(resource);
      if (element != null && element.exists()) {
        return element;
      }
    }
  }
  // Null covers null input, other object kinds, and conversions that fail or produce elements that
  // do not exist.
  return null;
}

/**
 * Answers the <code>IJavaElement</code>s in Object[], converting resources if 
 * necessary.
 */
public static IJavaElement[] getJavaElements(Object[] objects)
{
  ArrayList elements = new ArrayList();
  addJavaElements(elements, objects);
  return (IJavaElement[]) elements.toArray(new IJavaElement[elements.size()]);
}

/**
 * Adds adaptable resources, as well as Java elements, to the set to accept. 
 */
private static void addJavaElements(ArrayList elements, Object[] objects)
{
  for (int i = 0; i < objects.length; i++) {
    addJavaElement(elements, objects[i]);
  }
}

/**
 * Adds the java element from Object to the collection ('elements')
 * when one can be created, ignores, it otherwise.
 */
private static void addJavaElement(ArrayList elements, Object object)
{
  // Applies the same checks in the same order as getJavaElement, but adds the result to the list
  // and adds nothing where getJavaElement would return null.
  if (object instanceof IJavaElement) {
    // A Java element is added as it is, without the exists check that converted elements must
    // pass.
    elements.add(object);
  }
  else if (object instanceof IResource) {
    IJavaElement element = JavaCore.create((IResource)object);
    if (element != null && element.exists()) {
      elements.add(element);
    }
  }
  else if (object instanceof IAdaptable) {
    Class elementClass = javaElementClass;
    if (elementClass == null) {
      try {
        elementClass = Class.forName("org.eclipse.jdt.core.IJavaElement");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      javaElementClass = elementClass;
    }
    IJavaElement element = (IJavaElement) ((IAdaptable)object).getAdapter(elementClass);
    if (element != null) {
      elements.add(element);
    }
    else {
      Class resourceCls = resourceClass;
      if (resourceCls == null) {
        try {
          resourceCls = Class.forName("org.eclipse.core.resources.IResource");
        }
        catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        resourceClass = resourceCls;
      }
      IResource resource = (IResource) ((IAdaptable)object).getAdapter(resourceCls);
      if (resource != null) {
        element = JavaCore.create(resource);
        if (element != null && element.exists()) {
          elements.add(element);
        }
      }
    }
  }
}
}
