package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.pattern.CodeProPattern;

import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.Bundle;

/**
 * Abstract wizard with some helper methods to obtain wizard selection information.
 */
abstract public class PatternWizard extends Wizard implements INewWizard
{
  //================================================================================
  // Instance Variables
  //================================================================================

  // The wizard's Workbench reference
  protected IWorkbench workbench;

  // The weakly-typed selection that the wizard was invoked with
  protected IStructuredSelection selection;

    /**
     * Resolved once when the class loads, so the plug-in returned by CodeProPattern.getDefault()
     * must already be active by then; every wizard instance shares this one URL.
     */
    protected static final URL ICON_URL = createIconURL();		 

  //================================================================================
  // Constructors
  //================================================================================

  /**
   * Constructor for PatternWizard.
   */
  public PatternWizard()
    {
      // Every page without its own image shows this banner icon.
      setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(ICON_URL));
      setWindowTitle("Pattern");
    }

  //================================================================================
  // Public Methods
  //================================================================================

  /**
   * Returns the Workbench that was passed to {@link #init(IWorkbench,IStructuredSelection) init}.
   * If the wizard has not yet been initialized, <code>null</code> is returned.
   *
   * @return The Workbench that was passed to the wizard init method, or
   *         <code>null</code>.
   */
  public IWorkbench getWorkbench()
    {
      return workbench;
    }

  /**
   * Returns the IStructuredSelection that was passed into the 
   * <code>init()</code> method by the workbench.
   */
  public IStructuredSelection getSelection()
    {
      return selection;
    }

  /**
   * Return the Java project for this wizard. This is the one with the
   * currently selected element, or the first Java project in the workspace
   * if the selection does not contain an element in a project.
   */
  public IJavaProject getProject()
    {
      // With no selection there is nothing to search, so the first Java project in the workspace
      // is used.
      if (selection == null)
        return getDefaultProject();

      // The first element that is a Java element or resource decides the result; elements of other
      // kinds are skipped.
      for (Iterator i= selection.iterator(); i.hasNext();)
        {
          Object elem= i.next();
          if (elem instanceof IJavaElement)
            {
              // Climbs the parent chain until it reaches the project. If no project lies above the
              // element, the loop ends at null and the next selected element is tried.
              while (elem != null)
                {
                  if (elem instanceof IJavaProject)
                    return (IJavaProject)elem;
                  else
                    elem= ((IJavaElement)elem).getParent();
                }
            }
          else if (elem instanceof IResource)
            {
              // A resource ends the search even when no Java project matches it, so the workspace
              // default is not tried in that case.
              return getProject((IResource)elem);
            }
        }
      
      return getDefaultProject();
    }

  /**
    * Return the package fragment root for this wizard. This is the one with the
    * currently selected element; otherwise the first writable root of the
    * project (or its first root), or null if there is none.
    */
  public IPackageFragmentRoot getPackageFragmentRoot()
    {
      if (selection != null)
      {
        for (Iterator i= selection.iterator(); i.hasNext();)
          {
            Object elem= i.next();
            if (elem instanceof IJavaElement)
              {
                while (elem != null)
                  {
                    if (elem instanceof IPackageFragmentRoot)
                      return (IPackageFragmentRoot)elem;
                    else
                      elem= ((IJavaElement)elem).getParent();
                  }
              }
            else if (elem instanceof IResource)
              {
                return getPackageFragmentRoot((IResource)elem);
              }
          }
      }

      // No selected element led to a root, so fall back to the roots of the current project.
      IJavaProject project= getProject();
      if (project == null)
        return null;

      try
        {
          IPackageFragmentRoot[] roots= project.getPackageFragmentRoots();
          // Prefer the first writable root, such as a source folder, over read-only ones such as
          // archives. Only if every root is read-only is the first one returned.
          for (int i= 0; i < roots.length; i++)
            {
              if (!roots[i].isReadOnly())
                return roots[i];
            }
          if (roots.length > 0)
            return roots[0];
          else
            return null;
        }
      catch (JavaModelException e)
        {
          return null;
        }
    }

  /**
    * Return the package fragment for this wizard. This is the one with the
    * currently selected element; otherwise an existing package of the default
    * package fragment root or project, or null if there is none.
    */
  public IPackageFragment getPackageFragment()
    {
      // Unlike getProject, a missing selection gives null here, with no fallback.
      if (selection == null)
        return null;

      for (Iterator i= selection.iterator(); i.hasNext();)
        {
          Object elem= i.next();
          if (elem instanceof IJavaElement)
            {
              while (elem != null)
                {
                  if (elem instanceof IPackageFragment)
                    return (IPackageFragment)elem;
                  else
                    elem= ((IJavaElement)elem).getParent();
                }
            }
          else if (elem instanceof IResource)
            {
              // Derives the package name from the resource path relative to its root. For example,
              // root /p/src and file /p/src/com/foo/A.java give com/foo/A.java, then com/foo, then
              // "com.foo". A selected folder loses its own last segment too, so it yields its
              // parent package.
              IPackageFragmentRoot root= getPackageFragmentRoot((IResource)elem);
              if (root != null)
                {
                  IPath elemPath= ((IResource)elem).getFullPath();
                  try
                    {
                      IResource resource= root.getCorrespondingResource();
                      if (resource != null)
                        {
                          IPath rootPath = resource.getFullPath();
                          elemPath= elemPath.removeFirstSegments(rootPath.segmentCount());
                          elemPath= elemPath.removeLastSegments(1);
                          String pack= elemPath.toString();
                          pack= pack.replace('/', '.');
                          // JDT creates this handle without checking it, so the fragment may not
                          // exist on disk.
                          return root.getPackageFragment(pack);
                        }
                    }
                  catch (JavaModelException e)
                    {
                      //	do nothing
                    }
                }
            }
        }

      // Reached only when no selected element resolved to a package.
      IPackageFragmentRoot root= getPackageFragmentRoot();
      if (root == null)
        {
          IJavaProject project= getProject();
          if (project == null)
            return null;
          try
            {
              IPackageFragment[] packages= project.getPackageFragments();
              for (int i= 0; i < packages.length; i++)
                {
                  // With no root, take the first existing package whose root is writable.
                  if (packages[i].exists() && !packages[i].getParent().isReadOnly())
                    return packages[i];
                }
            }
          catch (JavaModelException e)
            {
              //	do nothing
            }
        }
      else
        {
          IJavaProject project= (IJavaProject)root.getParent();
          if (project == null)
            return null;
          try
            {
              IPackageFragment[] packages= project.getPackageFragments();
              for (int i= 0; i < packages.length; i++)
                {
                  // With a root, take the first existing package that lies directly in that root.
                  if (packages[i].exists() && packages[i].getParent().equals(root))
                    return packages[i];
                }
            }
          catch (JavaModelException e)
            {
              //	do nothing
            }
        }
      return null;
    }

  /**
    * Return the type for this wizard. This is the one with the
    * currently selected element or null if the selection does not
    * contain an element in a type
    */
  public IType getType()
    {
      if (selection == null)
        return null;

      for (Iterator i= selection.iterator(); i.hasNext();)
        {
          Object elem= i.next();
          if (elem instanceof IJavaElement)
            {
              while (elem != null)
                {
                  // Stops at the nearest enclosing type, or at the compilation unit, so a selected
                  // member resolves to the type that holds it.
                  if (elem instanceof IType || elem instanceof ICompilationUnit)
                    break;
                  else
                    elem= ((IJavaElement)elem).getParent();
                }
              if (elem instanceof IType)
                return (IType)elem;
              else if (elem instanceof ICompilationUnit)
                {
                  ICompilationUnit unit= (ICompilationUnit)elem;
                  // The primary type is named after the file without its extension, for example
                  // "Foo.java" gives "Foo". The handle is returned even if the file declares no
                  // such type.
                  String className= unit.getElementName();
                  int dotIndex= className.lastIndexOf('.');
                  if (dotIndex >= 0)
                    className= className.substring(0, dotIndex);
                  return unit.getType(className);
                }
            }
          else if (elem instanceof IResource)
            {
              // A resource ends the search, even when it yields no type.
              return getType((IResource)elem);
            }
        }

      return null;
    }

  /**
   * Implementation of <code>{@link INewWizard init(IWorkbench,IStructuredSelection)}</code>.
   * This implementation simply stores away the workbench and the selection.
   */
  public void init(IWorkbench workbench, IStructuredSelection currentSelection)
    {
      this.workbench = workbench;
      this.selection = currentSelection; 
    }

  /**
   * Default behavior does nothing and returns <code>false</code>.
   */
  public boolean performFinish()
    {
      // Returning false keeps the wizard open; subclasses override this to do their work.
      return false;
    }

  //================================================================================
  // Protected Methods
  //================================================================================

  protected IJavaProject getDefaultProject()
    {
      IJavaModel model= JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
  		
      try
        {
          // "First" follows the order in which the Java model lists its projects.
          IJavaProject[] javaProjects= model.getJavaProjects();
          if (javaProjects.length == 0)
            return null;
  				
          return javaProjects[0];
        }
      catch (JavaModelException e)
        {
          return null;
        }
    }

  protected IJavaProject getProject(IResource resource)
    {
      // The IProject that owns the resource; it is matched against each Java project's underlying
      // resource.
      IProject project= resource.getProject();
  		
      IJavaModel model= JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
  		
      try
        {
          IJavaProject[] javaProjects= model.getJavaProjects();
          for (int i= 0; i < javaProjects.length; i++)
            {
              IJavaProject javaProject= javaProjects[i];
              IResource correspondingResource= javaProject.getCorrespondingResource();
              // Any JavaModelException ends the search, and null is returned.
              if (correspondingResource.equals(project))
                return javaProject;
            }
        }
      catch (JavaModelException e)
        {
          //	do nothing
        }
      return null;
    }

  protected IPackageFragmentRoot getPackageFragmentRoot(IResource resource)
    {
      IJavaProject project= getProject(resource);
      if (project == null)
        return null;

      try
        {
          IPackageFragmentRoot[] packageFragmentRoots= project.getPackageFragmentRoots();
          for (int i= 0; i < packageFragmentRoots.length; i++)
            {
              IPackageFragmentRoot packageFragmentRoot= packageFragmentRoots[i];
              IResource correspondingResource= packageFragmentRoot.getCorrespondingResource();
              // Walks from the resource up through its ancestors. A root with no workspace
              // resource, such as an external archive, never matches. When roots are nested, the
              // one listed first wins.
              for (IResource current= resource; current != null; current= current.getParent())
                {
                  if (current.equals(correspondingResource))
                    return packageFragmentRoot;
                }
            }
        }
      catch (JavaModelException e)
        {
          //	do nothing
        }
      return null;
    }

  /**
    * Return the type defined by the compilation unit or class file of the given
    * resource, or null if there is none.
    */
  protected IType getType(IResource resource)
    {
      IJavaProject project= getProject(resource);
      if (project == null)
        return null;

      try
        {
          // Only a compilation unit or a class file yields a type; any other element gives null.
          IPackageFragmentRoot root= getPackageFragmentRoot(resource);
          IResource rootResource= (root == null) ? null : root.getCorrespondingResource();
          if (rootResource == null)
            return null;
          IJavaElement element= project.findElement(
            resource.getFullPath().removeFirstSegments(rootResource.getFullPath().segmentCount()));
          if (element instanceof ICompilationUnit)
            {
              ICompilationUnit unit= (ICompilationUnit)element;
              String className= unit.getElementName();
              int i= className.lastIndexOf('.');
              if (i >= 0)
                className= className.substring(0, i);
              return unit.getType(className);
            }
          else if (element instanceof IClassFile)
            {
              IClassFile file= (IClassFile)element;
              return file.getType();
            }
        }
      catch (JavaModelException e)
        {
          //	do nothing
        }
      return null;
    }

  protected static URL createIconURL()
    {
      Bundle bundle = CodeProPattern.getDefault().getBundle();
      // The path is relative to the bundle root. OSGi returns null when the entry is absent.
      return bundle.getEntry("icons/wizban/new_pattern.gif");
    }		 
}
