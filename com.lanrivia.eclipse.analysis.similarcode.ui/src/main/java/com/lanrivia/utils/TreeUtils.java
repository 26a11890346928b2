package com.lanrivia.utils;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeUtils {

	/**
	 * Only whole rows below the header count. A 200px area with a 20px header and 18px items gives
	 * 180 / 18 = 10 rows.
	 */
	public static int getItemsPerVerticalPage(Tree tree)
	{
		int treeHeight = tree.getClientArea().height - (tree.getHeaderVisible() ? tree.getHeaderHeight() : 0);
		int treeItemHeight = tree.getItemHeight();
		int treeRowsPerPage = treeHeight / treeItemHeight;
		return treeRowsPerPage;
	}

	public static void autoExpandTree(TreeViewer treeViewer) {
		// Initialize auto-expansion control parameters based on the number of visible rows available
		int visibleRows = getItemsPerVerticalPage(treeViewer.getTree());
		// With 10 visible rows: minimum 5, optimal 10, maximum 10.
		int minRows = visibleRows * 1 / 2;
		int optimalRows = visibleRows * 1;
		int maxRows = visibleRows * 1;
		
		// Auto-expand the tree as much as possible while keeping the visible rows between minRows and maxRows
		determineOptimalExpansionLevel(treeViewer, minRows, optimalRows, maxRows);
	}
	
	/**
	 * Determine the optimal expansion level for the specified tree so that the total visible nodes requires 
	 * at least the specified optimal number of rows. But if a level exceeds the specified maximum number of rows
	 * then step back one level, unless that level would not reach the minimum number of rows.
	 * 
	 * @param treeViewer   The tree viewer whose expansion level is to be determined.
	 * @param minimumRows  The minimum number of (visible) rows to be achieved.
	 * @param optimalRows  The desired number of (visible) rows to be achieved.
	 * @param maximumRows  The maximum number of (visible) rows to be displayed (regardless of the minimum).
	 * @return             The optimal expansion level.
	 */
	public static int determineOptimalExpansionLevel(TreeViewer treeViewer, int minimumRows, int optimalRows, int maximumRows) {
		final Tree tree = treeViewer.getTree();
		// Redraw stays off so intermediate expansions are not painted. The finally block restores
		// it even on an exception.
		tree.setRedraw(false);
		try {
			// -1 means no level has reached minimumRows yet.
			int minLevel = -1;

			// Collapse the tree completely
			treeViewer.collapseAll();

			// Now find the first level that achieves the mimimum rows
			int startLevel = 0;
			// Depth is capped at 10. If no level reaches optimalRows, 10 is returned with the tree
			// expanded to level 9.
			for (int level = startLevel; level < 10; level++) {
				treeViewer.expandToLevel(level);
				int rows = countVisibleItems(tree.getItems());
				if (minLevel<0 && rows>=minimumRows) minLevel = level;
				if (rows > maximumRows) {
					// Step back only if an earlier level already met the minimum. With minimum 5
					// and maximum 10, level 1 giving 4 rows and level 2 giving 14 keeps level 2.
					// Level 1 giving 6 rows returns 1.
					if (level>minLevel) {
						level--;
						// Collapse first because expandToLevel only expands and would leave the
						// deeper level open.
						treeViewer.collapseAll();
						treeViewer.expandToLevel(level);
					}
					return level;
				}
				if (rows >= optimalRows) {
					return level;
				}
			}
			return 10;
			
		} finally {
			tree.setRedraw(true);
		}
	}

	/**
	 * Count the number of visible rows for the specified tree items and their expanded descendants.
	 * 
	 * @param treeItems  The tree items whose visible rows are to be counted.
	 * @return           The number of visible tree items.
	 */
	public static int countVisibleItems(TreeItem[] treeItems) {
		// A collapsed item counts as one row whatever its subtree holds.
		int items = treeItems.length;
		for (int i = 0; i < treeItems.length; i++) {
			if (treeItems[i].getExpanded()) items += countVisibleItems(treeItems[i].getItems());
		}
		return items;
	}

	/**
	 * Find the maximum expansion level for the specified tree items.
	 * Note: if all tree items are collapsed this method returns 1.
	 *
	 * @param treeItems The tree items whose highest expansion level is to be determined.
	 * @return          The highest expansion level of the tree items. 
	 */
	public static int getMaximumExpansionLevel(TreeItem[] treeItems) {
		int level = 1;
		for (int i = 0; i < treeItems.length; i++) {
			if (treeItems[i].getExpanded()) {
				level = Math.max(level, 1 + getMaximumExpansionLevel(treeItems[i].getItems()));
			}
		}
		return level;
	}

	/**
	 * Returns 1 if any top-level item is collapsed but has children. Returns Integer.MAX_VALUE for
	 * an empty or all-leaf array.
	 */
	public static int getMinimumExpansionLevel(TreeItem[] treeItems) {
		int level = Integer.MAX_VALUE;
		for (int i = 0; i < treeItems.length; i++) {
			if (treeItems[i].getExpanded()) {
				level = Math.min(level, 1 + getMinimumExpansionLevel(treeItems[i].getItems()));
			} else if (treeItems[i].getItemCount() > 0) {
				return 1;
			}
		}
		return level;
	}

	/**
	 * Moves to the next leaf in display order, descending into the first child when there is one.
	 * After the last top-level item it wraps to the first. Returns null if an item is missing from
	 * its parent's list.
	 */
	public static TreeItem getItemAfter(TreeItem treeItem) {
		TreeItem[] siblings = treeItem.getItems();
		if (siblings.length >0) {
			return firstLeafAfter(siblings[0]);
		} else { 
			TreeItem currentItem = treeItem;
			TreeItem parent = currentItem.getParentItem();
			while(parent != null) {
				siblings = parent.getItems();
				int position = findIndex(siblings, currentItem);
				if (position < 0) {
					// Item not found among its siblings
					return null;
				} else if (position +1 < siblings.length){
					return firstLeafAfter(siblings[position + 1]);
				}
				currentItem = parent;
				parent = currentItem.getParentItem();
			}
			// A top-level item; its parent is the Tree itself.
			Tree root = currentItem.getParent();
			siblings = root.getItems();
			int position = findIndex(siblings, currentItem);
			if (position < 0) {
				// Item not found among its siblings
				return null;
			} else if (position + 1 >= siblings.length){
				return firstLeafAfter(siblings[0]);
			} else {
				return firstLeafAfter(siblings[position + 1]);
			}
		}
	}

	public static TreeItem firstLeafAfter(TreeItem treeItem) {
		TreeItem result = treeItem;
		TreeItem[] children = result.getItems();
		while(children.length > 0) {
			result = children[0];
			children = result.getItems();
		}
		return result;
	}

	/**
	 * Mirror of getItemBefore's counterpart: finds the last leaf of the preceding sibling. From
	 * the first top-level item it wraps to the last.
	 */
	public static TreeItem getItemBefore(TreeItem treeItem) {
		TreeItem currentItem = treeItem;
		TreeItem parent = currentItem.getParentItem();
		while(parent != null) {
			TreeItem[] siblings = parent.getItems();
			int position = findIndex(siblings, currentItem);
			if (position < 0) {
				// Item not found among its siblings
				return null;
			} else if (position != 0){
				return lastLeafBefore(siblings[position - 1]);
			}
			currentItem = parent;
			parent = currentItem.getParentItem();
		}
		Tree root = currentItem.getParent();
		TreeItem[] siblings = root.getItems();
		int position = findIndex(siblings, currentItem);
		if (position < 0) {
			// Item not found among its siblings
			return null;
		} else if (position == 0){
			return lastLeafBefore(siblings[siblings.length - 1]);
		} else {
			return lastLeafBefore(siblings[position - 1]);
		}
	}
	
	public static TreeItem lastLeafBefore(TreeItem treeItem) {
		TreeItem result = treeItem;
		TreeItem[] children = result.getItems();
		while(children.length > 0) {
			result = children[children.length - 1];
			children = result.getItems();
		}
		return result;
	}
	
	/**
	 * Matches by equals and returns 0, not -1, when elem is absent.
	 */
	public static int findIndex(String[] list, String elem) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(elem)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Matches by identity and returns -1 when elem is absent.
	 */
	public static int findIndex(TreeItem[] list, TreeItem elem) {
		for (int i = 0; i < list.length; i++) {
			if (list[i]==elem) {
				return i;
			}
		}
		return -1;
	}
	
}
