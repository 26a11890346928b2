/*
 * Drives a JFace tree over an AnalysisItemSet. getElements supplies the top-level groups as roots,
 * sorted by name. getChildren returns a group's subgroups followed by its items, each sorted by
 * name, and gives every other element no children. getParent walks back up through a group's
 * parent or an item's owning group, and hasChildren reuses getChildren. No viewer state is kept,
 * so dispose and inputChanged do nothing.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;

import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A tree content provider for the analysis item set into the user interface.
 */
public class AnalysisItemSetTreeContentProvider implements ITreeContentProvider {
  /** Constant used to return an empty set of children. */
  private static Object[] EMPTY_CHILDREN = new Object[ 0 ];

  /** {@inheritDoc} */
  public Object[] getElements( Object inputElement ) {
    // The input must be an AnalysisItemSet; any other input throws ClassCastException.
    AnalysisItemSet analysisItemSet = (AnalysisItemSet)inputElement;

    AnalysisItemGroup[] groups = analysisItemSet.getTopLevelAnalysisItemGroups();
    Arrays.sort( groups, AnalysisItemGroup.SORT_BY_NAME );

    return groups;
  }

  /** {@inheritDoc} */
  public void dispose() {
  }

  /** {@inheritDoc} */
  public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) {
  }

  /** {@inheritDoc} */
  public Object getParent( Object element ) {
    if( element instanceof AnalysisItemGroup ) {
      AnalysisItemGroup group = (AnalysisItemGroup)element;
      return group.getParent();
    }
    else if( element instanceof AnalysisItem ) {
      AnalysisItem item = (AnalysisItem)element;
      return item.getAnalysisItemGroup();
    }

    // Any element that is neither a group nor an item reports no parent.
    return null;
  }

  /** {@inheritDoc} */
  public boolean hasChildren( Object element ) {
    // Builds and sorts the full child list on every call, so it costs as much as getChildren.
    if( getChildren( element ).length > 0 ) {
        return true;
    }

    return false;
  }

  /** {@inheritDoc} */
  public Object[] getChildren( Object element ) {
    if( element instanceof AnalysisItemGroup ) {
      AnalysisItemGroup group = (AnalysisItemGroup)element;

      AnalysisItemGroup[] groups = group.getAnalysisItemGroups();
      AnalysisItem[] items = group.getAnalysisItems();

      Arrays.sort( groups, AnalysisItemGroup.SORT_BY_NAME );
      Arrays.sort( items, AnalysisItem.SORT_BY_NAME );

      // When one side is empty, the other sorted array is returned directly without copying.
      // Otherwise groups come first: 2 groups and 3 items give a 5-slot array with groups at 0–1
      // and items at 2–4.
      if( groups.length == 0 ) {
        return items;
      }
      else if( items.length == 0 ) {
        return groups;
      }
      else {
        Object[] result = new Object[ groups.length + items.length ];
        System.arraycopy( groups, 0, result, 0, groups.length );
        System.arraycopy( items, 0, result, groups.length, items.length );

        return result;
      }
    }
    else if( element instanceof AnalysisItem ) {
      // Analysis items are always leaves of the tree.
      return EMPTY_CHILDREN;
    }

    return EMPTY_CHILDREN;
  }
}
