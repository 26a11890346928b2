package com.lanrivia.assist.eclipse.workingset;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IWorkingSetSelectionDialog;

/**
 * Utilities for managing working sets.
 */
public class WorkingSetUtils {
  /**
   * These tags are shared by toXML and fromXML. Changing them stops previously written XML from
   * being read back.
   */
  static final String WORKING_SET_TAG = "WorkingSet";
  static final String RESOURCES_TAG =
      "Resources";

  /** Used for sorting IWorkingSets. */
  public static final Comparator SORT_BY_NAME = new Comparator() {
    // Named sets are ordered by String.compareTo, which is case-sensitive ("B" sorts before "a").
    // A null or empty name sorts after every real name.
    public int compare(Object obj1, Object obj2) {
      String name1 = ((IWorkingSet) obj1).getName();
      String name2 = ((IWorkingSet) obj2).getName();
      if (name1 == null || name1.length() <= 0) {
        if (name2 == null || name2.length() <= 0) {
          return obj1.hashCode() - obj2.hashCode();
        } else {
          return 1;
        }
      }
      if (name2 == null || name2.length() <= 0) {
        return -1;
      }
      return name1.compareTo(name2);
    }
  };

  // no instances
  private WorkingSetUtils() {
  }
  
  private static final IResource[] NO_RESOURCES = new IResource[0];

  /**
   * Answers the working set associated with the given name, or <i>null</i> if the name does not correspond to any working set.
   */
  public static IWorkingSet getEclipseWorkingSet(String name) {
    // Null and empty names both answer null without asking the manager.
    if (name == null || name.length() == 0) {
      return null;
    }
    IWorkingSetManager man = PlatformUI.getWorkbench().getWorkingSetManager();
    return man.getWorkingSet(name);
  }
  
  /**
   * Answers true if workingSet is an Eclipse working set, or answers false if workingSet is immutable.
   * @return true if ws is an eclipse working set; false if ws is <i>null</i> or an immutable working set.
   */
  public static boolean isEclipseWorkingSet(IWorkingSet workingSet) {
    // Anything that is not an ImmutableWorkingSet counts as an Eclipse working set, including
    // implementations from other plug-ins.
    return !(workingSet == null || workingSet instanceof ImmutableWorkingSet);
  }


  /**
   * Answers the working set associated with the workingSetName or answers 
   * an immutable working set.
   */
  public static IWorkingSet getWorkingSetOrProxy(String workingSetName) {
    // This never answers null. A missing name, even null or empty, yields an immutable proxy
    // carrying that name.
    IWorkingSet set = getEclipseWorkingSet(workingSetName);
    if (set == null) {
      return new ImmutableWorkingSet(workingSetName);
    }
    return set;
  }
  
  /**
   * Creates an immutable working set for the given elements.
   * @param elements the elements to be assigned into the unnamed working set.
   * @return an IWorkingSet object.
   */
  public static IWorkingSet createUnnamedWorkingSet(IAdaptable[] elements) {
    return new ImmutableWorkingSet(elements);
  }

  /**
   * Shows the CodePro working set dialog.
   * @param shell the parent shell for the dialog.
   * @return user submitted working set, or <i>null</i> if dialog cancelled.
   */
  public static IWorkingSet openWorkingSetDialog(Shell shell, IWorkingSet workingSet) {
    // A null shell falls back to the CodePro shell, so callers without a shell can still open the
    // dialog.
    WorkingSetDialog dialog = new WorkingSetDialog(shell != null ? shell : CodeProUI.getShell());
    if (workingSet != null) {
      dialog.setSelection(workingSet);
    }
    if (dialog.open() != Window.OK) {
      return null;
    }
    return dialog.getSelection();
  }

  /**
   * Shows the Eclipse dialog for choosing/viewing working sets.
   * @param shell the parent shell for the dialog.
   * @return user submitted working set, or <i>null</i> if dialog cancelled.
   */
  public static IWorkingSet openEclipseWorkingSetDialog(Shell shell, IWorkingSet workingSet) {
    IWorkingSetManager man = PlatformUI.getWorkbench().getWorkingSetManager();
    // false makes the Eclipse dialog single-select.
    IWorkingSetSelectionDialog dialog = man.createWorkingSetSelectionDialog(shell != null ? shell : CodeProUI.getShell(), false);
    if (workingSet != null) {
      dialog.setSelection(new IWorkingSet[] { workingSet });
    }
    if (dialog.open() != Window.OK) {
      return null;
    }
    IWorkingSet[] sets = dialog.getSelection();
    // Pressing OK with nothing chosen is treated the same as cancelling.
    if (sets == null || sets.length == 0) {
      return null;
    }
    return sets[0];
  }

  /**
   * Answers the resources contained in the working set, or an empty
   * array if workingSet is <i>null</i>.
   * @param workingSet the working set of interest.
   * @return the resources of interest. This array will contain no <i>null</i> entries.
   */
  public static IResource[] resourcesIn(IWorkingSet workingSet) {
    if (workingSet == null) {
      // The shared zero-length array avoids an allocation for each null call.
      return NO_RESOURCES;
    }
    return resourcesIn(workingSet.getElements());
  }

  /**
   * Answers the resources contained in the elements array, or an empty
   * array if elements is <i>null</i>.
   * @param elements the elements of interest.
   * @return the resources of interest. This array will contain no <i>null</i> entries.
   */
  public static IResource[] resourcesIn(Object[] elements) {
    Collection result = new ArrayList();
    if (elements != null) {
      Object elem;
      for (int i = 0; i < elements.length; i++) {
        // First check if IJavaElement has a resource, then check resource.
        elem = elements[i];
        // A Java element is replaced by its underlying resource. A null result fails the IResource
        // check below, so it is skipped rather than added. On JavaModelException, elem stays the
        // Java element and is added only if it is also an IResource.
        if (elem instanceof IJavaElement) {
          try {

            // Get the underlying resource of the Java element.
            elem = ((IJavaElement) elem).getUnderlyingResource();
          } catch (JavaModelException e) {}
        }
        // Check if element is a resource
        if (elem instanceof IResource) {
          result.add(elem);
        }
      }
    }
    // The typed array argument makes the result an IResource[] rather than Object[].
    return (IResource[]) result.toArray(new IResource[result.size()]);
  }

  private static final IJavaElement[] NO_ELEMENTS = new IJavaElement[0];

  /**
   * Answers the Java elements contained in the working set, or an empty
   * array if workingSet is <i>null</i>. Resources are converted to Java elements where possible.
   * @param workingSet the working set of interest.
   * @return the Java elements of interest. This array will contain no <i>null</i> entries.
   */
  public static IJavaElement[] javaElementsIn(IWorkingSet workingSet) {
    if (workingSet == null) {
      return NO_ELEMENTS;
    }
    return javaElementsIn(workingSet.getElements());
  }
  /**
   * Answers the Java Elements contained in the elements array. Resources are converted to Java elements where possible.
   * @param elements the elements of interest.
   * @return the Java elements of interest. This array will contain no <i>null</i> entries.
   */
  private static IJavaElement[] javaElementsIn(Object[] elements) {
    Collection result = new ArrayList();
    if (elements != null) {
      Object elem;
      for (int i = 0; i < elements.length; i++) {
        // Convert resources to Java elements
        elem = elements[i];
        if (elem instanceof IResource) {
          // JavaCore.create answers null for resources that are not Java elements. Null fails the
          // instanceof check, so those resources are dropped.
          elem = JavaCore.create((IResource) elem);
        }
        // Check if element is a Java element
        if (elem instanceof IJavaElement) {
          result.add(elem);
        }
      }
    }
    return (IJavaElement[]) result.toArray(new IJavaElement[result.size()]);
  }

  /**
   * Reads a workingSet from XML. The format of the workingSet in XML is:
   * "&lt;WorkingSet name='name'&gt;...&lt;/WorkingSet&gt;"
   * @param parent the parent element of the node containing the WorkingSet element, 
   * which itself can be empty or loaded with file paths.
   * @return the named working set (or a proxy for it), an immutable working set read from the element
   * if it has no name, or <i>null</i> if no working set element is found.
   */
  public static IWorkingSet fromXML(XMLElement parent) {
    if (parent == null) {
      return null;
    }
    // The lookup order is: a WorkingSet child, then parent itself if it is a WorkingSet element,
    // then a Resources child.
    XMLElement element = parent.getChildNamed(WORKING_SET_TAG);
    if (element == null && parent.getTagName().equals(WORKING_SET_TAG)) {
      // The element passed in may itself be the working set element.
      element = parent;
    } 
    if (element == null) {
      element = parent.getChildNamed(RESOURCES_TAG);
    }
    if (element == null) {
      return null;
    }
    // A name takes priority. Any listed paths are ignored, and the set is looked up by name, or
    // proxied if absent.
    String wsName = element.getValue("name");
    if (wsName != null && wsName.length() > 0) {
      return getWorkingSetOrProxy(wsName);
    }
    return ImmutableWorkingSet.fromXML(element);
  }

  /**
   * Translates a workingSet into an element that can be serialized as XML.
   * Answers <i>null</i> if workingSet is <i>null</i>.
   * @param workingSet the working set to be used for XML.
   * @return the XML representation of the working set.
   * @see fromXML()
   */
  public static XMLElement toXML(IWorkingSet workingSet) {
    if (workingSet == null) {
      return null;
    }
    // Immutable sets write their own contents. Eclipse sets write only the name, so their contents
    // come from the manager when read back.
    if (workingSet instanceof ImmutableWorkingSet) {
      return ((ImmutableWorkingSet) workingSet).toXML();
    }
    XMLElement element = new XMLElement(WORKING_SET_TAG);
    element.setValue("name", workingSet.getName());
    return element;
  }
}
