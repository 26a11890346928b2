/*
 * Lays out the assertions of several existing test methods as a grid with one row per method. A
 * column is a slot that holds the n-th assertion sharing a given designator. Columns with the same
 * designator are collected into a ColumnGroup. The constructor builds the grid and the groups
 * once. Deleting a column shrinks every row and renumbers the columns after it, which keeps the
 * Column indexes valid. Static comparators order groups and columns by size or by the source
 * position of their assertions.
 */
package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jdt.core.JavaModelException;

public class AssertionMatrix {
	/**
	 * View of one column in the enclosing matrix. It holds only an index and reads the matrix's
	 * cells live.
	 */
	public class Column {
		
		/**
		 * The index shifts down by one whenever a column to its left is deleted.
		 */
		private int columnIndex;
		private AssertionTemplate template;
		
		private Column(int columnIndex) {
			this.columnIndex = columnIndex;
		}
		
		public AssertionMatrix getMatrix() {
			return AssertionMatrix.this;
		}

		/**
		 * Counts the rows whose cell in this column is not null, which is how many test methods
		 * have this assertion.
		 */
		public int getSize() {
			int result = 0;
			int count = assertionMatrix.length;
			for (int i = 0; i < count; i++) {
				if (assertionMatrix[i][columnIndex] != null) {
					result++;
				}
			}
			return result;
		}
		
		/**
		 * Returns null when that test method has no assertion in this slot.
		 */
		public ExistingUnitTestAssertion getAssertion(int rowIndex) {
			return assertionMatrix[rowIndex][columnIndex];
		}
		
		public ExistingUnitTestAssertion getFirstAssertion() {
			for (int rowIndex = 0; rowIndex < assertionMatrix.length; rowIndex++) {
				ExistingUnitTestAssertion assertion = assertionMatrix[rowIndex][columnIndex];
				if (assertion != null) {
					return assertion;
				}
			}
			return null;
		}
		
		/**
		 * The template is built once and cached. It is taken from the first present assertion, or
		 * set to "{0}" when the column is empty.
		 */
		public AssertionTemplate getTemplate() {
			ExistingUnitTestAssertion sampleAssertion = getFirstAssertion();
			if (template == null) {
				if (sampleAssertion == null) {
					template = new AssertionTemplate("{0}");	// $codepro.audit.disable duplicateStringLiterals
				} else {
					template = new AssertionTemplate(sampleAssertion.getTemplateSource());
				}
			}
			return template;
		}
		
		/**
		 * Rows are walked in order, and an exception from deleteAssertion stops the rest.
		 */
		private void deleteAssertions() throws JavaModelException {
			int totalRows = getMatrix().getRowCount();
			for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
				ExistingUnitTestAssertion assertion = getAssertion(rowIndex);
				if (assertion != null) {
					assertion.deleteAssertion();		// re-throw existing exceptions
				}
			}
		}
    }
	
	/**
	 * The columns that share one designator, such as the first and the second occurrence of the
	 * same kind of assertion.
	 */
	public class ColumnGroup {
		private Column[] columns;
		
		private ColumnGroup(Column[] columns) {
			this.columns = columns;
		}
		
		public AssertionMatrix getMatrix() {
			return AssertionMatrix.this;
		}

		/**
		 * Sums the sizes of the columns, while getMaximumColumnSize takes the largest; for column
		 * sizes 3 and 1 these return 4 and 3.
		 */
		public int getSize() {
			int result = 0;
			int count = columns.length;
			for (int i = 0; i < count; i++) {
				result += columns[i].getSize();
			}
			return result;
		}
		
		public int getMaximumColumnSize() {
			int result = 0;
			int count = columns.length;
			for (int i = 0; i < count; i++) {
				result = Math.max(result, columns[i].getSize());
			}
			return result;
		}
		
		/**
		 * Sorting is applied to a copy, so the group's own column order never changes.
		 */
		public Column[] getColumns(Comparator columnSorter) {
			int count = columns.length; 
			Column[] columnCopy = new Column[count];
			System.arraycopy(columns, 0, columnCopy, 0, count);
			if (columnSorter != null) {
				Arrays.sort(columnCopy, columnSorter);
			}
			return columnCopy;
		}
		
		public boolean containsColumn(Column column) { 
			int i = indexOfColumn(column);
			return i >= 0 ? true : false;
		}
		
		/**
		 * The column is removed from this group first and its assertions are deleted afterwards.
		 * The matrix still holds the column at its old index at that point.
		 */
		private void deleteColumn(Column column) throws JavaModelException {
			int columnIndex = indexOfColumn(column);
			if (columnIndex >= 0) {
				int newSize = columns.length - 1;
				Column[] newColumns = new Column[newSize];
				System.arraycopy(columns, 0, newColumns, 0, columnIndex);
				System.arraycopy(columns, columnIndex + 1, newColumns, columnIndex, newSize - columnIndex);
				columns = newColumns;
				column.deleteAssertions();
			}
		}
		
		private int indexOfColumn(Column column) {
			int count = columns.length;
			for (int i = 0; i < count; i++) {
				if (columns[i] == column) {
					return i;
				}
			}
			return -1;
		}
	}
	
	/**
	 * Orders groups so the one with the largest column comes first.
	 */
	public static final Comparator SORT_GROUPS_BY_SIZE = new Comparator() {
		public int compare(Object o1, Object o2) {
			ColumnGroup g1 = ((ColumnGroup) o1);
			ColumnGroup g2 = ((ColumnGroup) o2);
			return g2.getMaximumColumnSize() - g1.getMaximumColumnSize();
		}
	};
	
	/**
	 * Compares the earliest column of each group. A group with no columns sorts before one that
	 * has columns.
	 */
	public static final Comparator SORT_GROUPS_BY_SOURCE_POSITION = new Comparator() {
		public int compare(Object o1, Object o2) {
			ColumnGroup g1 = (ColumnGroup) o1;
			ColumnGroup g2 = (ColumnGroup) o2;
			Column[] c1 = g1.getColumns(SORT_COLUMNS_BY_SOURCE_POSITION);
			Column[] c2 = g2.getColumns(SORT_COLUMNS_BY_SOURCE_POSITION);
			if (c1.length != 0 && c2.length != 0) {
				return SORT_COLUMNS_BY_SOURCE_POSITION.compare(c1[0], c2[0]);
			} else if (c1.length != 0) {
				return 1;
			} else if (c2.length != 0) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	public static final Comparator SORT_GROUPS_BY_SIZE_THEN_SOURCE_POSITION = new Comparator() {
		public int compare(Object o1, Object o2) {
			int value = SORT_GROUPS_BY_SIZE.compare(o1, o2);
			if (value != 0) {
				return value;
			}
			return SORT_GROUPS_BY_SOURCE_POSITION.compare(o1, o2);
		}
	};
	
	public static final Comparator SORT_COLUMNS_BY_SIZE = new Comparator() {
		public int compare(Object o1, Object o2) {
			Column c1 = (Column) o1;
			Column c2 = (Column) o2;
			return c2.getSize() - c1.getSize();
		}
	};

	/**
	 * Uses the first row where both columns have an assertion with an AST node, so the two nodes
	 * are compared within the same test method.
	 */
	public static final Comparator SORT_COLUMNS_BY_SOURCE_POSITION = new Comparator() {
		public int compare(Object o1, Object o2) {
			// look through each row and find the first assertion node found in both columns
			Column c1 = (Column) o1;
			Column c2 = (Column) o2;
			
			int rowCount = c1.getMatrix().getRowCount();
			for (int i = 0; i < rowCount; i++) {
				ExistingUnitTestAssertion a1 = c1.getAssertion(i);
				ExistingUnitTestAssertion a2 = c2.getAssertion(i);
				if (a1 != null && a2 != null && a1.getASTNode() != null && a2.getASTNode() != null) {
					return ASTNodeUtilities.SORT_BY_POSITION.compare(a1.getASTNode(), a2.getASTNode());
				}
			}
			// When no row has both columns filled, the first assertion of each column is compared
			// instead.
			return ASTNodeUtilities.SORT_BY_POSITION.compare(c1.getFirstAssertion().getASTNode(), c2.getFirstAssertion().getASTNode());
		}
	};
	
	public static final Comparator SORT_COLUMNS_BY_SIZE_THEN_SOURCE_POSITION = new Comparator() {
		public int compare(Object o1, Object o2) {
			int result = SORT_COLUMNS_BY_SIZE.compare(o1, o2);
			if (result != 0) {
				return result;
			}
			return SORT_COLUMNS_BY_SOURCE_POSITION.compare(o1, o2);
		}
	};

	private ExistingUnitTest[] testMethods;
	/**
	 * The array is indexed [test method][column]. Every row has the same length, and an empty slot
	 * is null.
	 */
	private ExistingUnitTestAssertion[][] assertionMatrix;
	/**
	 * The order comes from HashMap iteration; callers get a defined order only by passing a
	 * comparator to getColumnGroups.
	 */
	private ColumnGroup[] columnGroups;
	
	public AssertionMatrix(ExistingUnitTest[] testMethods) {
		this.testMethods = testMethods;
		initializeAssertionMatrix();
	}

	public int getRowCount() {
		return assertionMatrix.length;
	}
	
	/**
	 * All rows have equal length, so row 0 gives the count. With no rows the count is 0.
	 */
	public int getColumnCount() {
		if (assertionMatrix.length == 0) {
			return 0;
		} else {
			return assertionMatrix[0].length;
		}
	}
	
	public int getRowSize(int rowIndex) {
		ExistingUnitTestAssertion[] row = assertionMatrix[rowIndex];
		int result = 0;
		int columnCount = row.length;
		for (int i = 0; i < columnCount; i++) {
			if (row[i] != null) {
				++result;
			}
		}
		return result;
	}

	public ColumnGroup[] getColumnGroups(Comparator groupSorter) {
		int count = columnGroups.length; 
		ColumnGroup[] columnGroupCopy = new ColumnGroup[count];
		System.arraycopy(columnGroups, 0, columnGroupCopy, 0, count);
		if (groupSorter != null) {
			Arrays.sort(columnGroupCopy, groupSorter);
		}
		return columnGroupCopy;
	}
	
	/**
	 * The group removes the column and deletes its assertions while the cells are still at
	 * deletedIndex. Only after that is each row shrunk and every later column's index decremented,
	 * which keeps getAssertion pointing at the right cells.
	 */
	public void deleteColumn(Column column) throws JavaModelException {
		int count = columnGroups.length;
		for (int i = 0; i < count; i++) {
			if (columnGroups[i].containsColumn(column)) {
				int rowCount = assertionMatrix.length;
				int deletedIndex = column.columnIndex;
				// remove the column from the group
				columnGroups[i].deleteColumn(column);
				for (int j = 0; j < rowCount; j++) {
					assertionMatrix[j] = deleteColumn(assertionMatrix[j], deletedIndex);
				}
				for (int g = 0; g < count; g++) {
					Column[] groupColumns = columnGroups[g].columns;
					for (int k = 0; k < groupColumns.length; k++) {
						if (groupColumns[k].columnIndex > deletedIndex) {
							groupColumns[k].columnIndex--;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Example: method A has designators x, x and method B has x. The first x in A creates column
	 * 0. The second x finds column 0 already filled in A's row, so a search from index 1 creates
	 * column 1. B's x goes into column 0, which gives rows [a1, a2] and [b1, null].
	 */
	private void initializeAssertionMatrix() {
		// iterate all methods and find assertions with the same designator
	
		int testMethodCount = testMethods.length;
		int columnCount = 0;
		ArrayList columnDesignators = new ArrayList();
		HashMap columnGroupMap = new HashMap();
		ArrayList[] testMethodLists = new ArrayList[testMethodCount];
		for (int i = 0; i < testMethodCount; i++) {
			testMethodLists[i] = new ArrayList();
			ExistingUnitTestAssertion[] methodAssertions = testMethods[i].getAssertions();
			int assertionCount = methodAssertions.length;
			for (int j = 0; j < assertionCount; j++) {
				String designator = methodAssertions[j].getDesignator();
				int assertionIndex = findColumn(columnDesignators, designator, 0, columnGroupMap);
				ensureColumn(testMethodLists[i], assertionIndex);
				// While this method's row already holds an assertion in the found column, the
				// search moves on to the next column with the same designator and creates one when
				// none is left.
				while (testMethodLists[i].get(assertionIndex) != null) {
					assertionIndex = findColumn(columnDesignators, designator, assertionIndex + 1, columnGroupMap);
					ensureColumn(testMethodLists[i], assertionIndex);
				}
				testMethodLists[i].set(assertionIndex, methodAssertions[j]);
			}
			columnCount = Math.max(columnCount, testMethodLists[i].size());
		}
		// build the assertion matrix
		assertionMatrix = new ExistingUnitTestAssertion[testMethodCount][];
		for (int i = 0; i < testMethodCount; i++) {
			// The array passed in has columnCount slots, so shorter rows come out padded with null
			// to the common width.
			assertionMatrix[i] = (ExistingUnitTestAssertion[]) testMethodLists[i].toArray(new ExistingUnitTestAssertion[columnCount]);
		}
		// build the column groups
		int groupCount = columnGroupMap.size();
		columnGroups = new ColumnGroup[groupCount];
		Iterator groups = columnGroupMap.values().iterator();
		for (int i = 0; i < groupCount; i++) {
			ArrayList group = (ArrayList) groups.next();
			columnGroups[i] = new ColumnGroup((Column []) group.toArray(new Column[group.size()]));
		}
	}
	
	/**
	 * Searches from startIndex for a column with this designator. When none is found it appends a
	 * new designator entry and adds a new Column with that index to the designator's group. The
	 * returned index is either the match or the new column.
	 */
	private int findColumn(ArrayList columnDesignators, String designator, int startIndex, HashMap columnGroupMap) {
		int max = columnDesignators.size();
		int i = startIndex;
		for (; i < max; i++) {
			if (designator.equals(columnDesignators.get(i))) {
				break;
			}
		}
		if (i == max) {
			columnDesignators.add(designator);
			ArrayList group = (ArrayList) columnGroupMap.get(designator);
			if (group == null) {
				group = new ArrayList();
				columnGroupMap.put(designator, group);
			}
			group.add(new Column(i));
		}
		return i;
	}
	
	/**
	 * Pads the list with nulls until columnIndex is a valid index. With size 2 and index 3 it adds
	 * two nulls; with an index below the size it adds nothing.
	 */
	private void ensureColumn(ArrayList list, int columnIndex) {
		for (int i = columnIndex - list.size(); i >= 0; i--) {
			list.add(null);
		}
	}
	
	/**
	 * Returns a new row that is one shorter and leaves out the cell at columnIndex.
	 */
	private ExistingUnitTestAssertion[] deleteColumn(ExistingUnitTestAssertion[] row, int columnIndex) {
		int newSize = row.length - 1;
		ExistingUnitTestAssertion[] newRow = new ExistingUnitTestAssertion[newSize];
		System.arraycopy(row, 0, newRow, 0, columnIndex);
		System.arraycopy(row, columnIndex + 1, newRow, columnIndex, newSize - columnIndex);
		return newRow;
	}
}
