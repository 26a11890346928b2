/*
 * Supplies tree and combo content where only a compilation-unit model object has children: the
 * targeted test groups from all its test cases. A group is kept when it has no target method or
 * its target method is not private. Any other element has no children, and getElements delegates
 * to getChildren, so the viewer input is expected to be the compilation unit. getParent maps a
 * group back to its unit. No state is held beyond a shared empty array.
 */
package com.lanrivia.assist.eclipse.junit.editor.combo;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.TargetedUnitTestGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TestsComboContentProvider implements ITreeContentProvider
{
  /**
   * Shared zero-length result handed out for every element that is not a compilation unit.
   */
  private static final Object[] EMPTY = new Object[0];

  public TestsComboContentProvider() {}
  
  public Object[] getChildren( Object parentElement)
  {
    if (parentElement instanceof ExistingUnitTestCompilationUnit) {
      ExistingUnitTestCompilationUnit compilationUnit = (ExistingUnitTestCompilationUnit) parentElement;
      ExistingUnitTestCase[] testCases = compilationUnit.getTestCases();
      List results = new ArrayList();
      for (int i = 0; i < testCases.length; i++) {
        ExistingUnitTestGroup[] groups = testCases[i].getGroups();
        for (int j = 0; j < groups.length; j++) {
          if (groups[j] instanceof TargetedUnitTestGroup) {
            TargetedUnitTestGroup group = (TargetedUnitTestGroup) groups[j];
            try {
              // A group with no target method is kept; a private target is skipped.
              if (group.getTargetMethod() == null) {
                results.add(group);
              } else if (!Flags.isPrivate(group.getTargetMethod().getFlags())) {
                results.add(group);
              }
            } catch (JavaModelException jme) {
              CodeProTestsEditorPlugin.log(jme);
            }
          }
        }
      }
      return results.toArray();
    }
    return EMPTY;
  }

  public Object getParent( Object element)
  {
    if (element instanceof ExistingUnitTestGroup) {
      ExistingUnitTestGroup group = (ExistingUnitTestGroup) element;
      return group.getExistingUnitTestCompilationUnit();
    } else {
      return null;
    }
  }

  public boolean hasChildren( Object element)
  {
    // Rebuilds the whole child list on each call just to test its length.
    if (getChildren(element).length == 0)
      return false;
    else
      return true;
  }

  public Object[] getElements( Object inputElement)
  {
    return getChildren(inputElement);
  }

  public void dispose()
  {
    ;
  }

  public void inputChanged( Viewer viewer, Object oldInput, Object newInput)
  {
    ;
  }
}
