/*
 * Stand-in for the table sorter of the SWT Designer runtime, which no registry serves. Written from
 * its one caller: a click on a column sorts the table by that column's comparator, a second click on
 * the same column reverses the order.
 */
package com.swtdesigner.table;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

public class TableViewerSorter extends ViewerSorter
{
	private final TableViewer viewer;
	private final Comparator[] comparators;
	private int column;
	private boolean ascending = true;

	/**
	 * The comparators compare the table's elements, one for each column, in column order.
	 */
	public TableViewerSorter(TableViewer viewer, TableColumn[] columns, Comparator[] comparators)
	{
		this.viewer = viewer;
		this.comparators = comparators;
		for (int i = 0; i < columns.length; i++)
		{
			final int index = i;
			final TableColumn tableColumn = columns[i];
			tableColumn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					sortBy(index, tableColumn);
				}
			});
		}
	}

	private void sortBy(int index, TableColumn tableColumn)
	{
		ascending = index == column ? !ascending : true;
		column = index;
		viewer.getTable().setSortColumn(tableColumn);
		viewer.getTable().setSortDirection(ascending ? SWT.UP : SWT.DOWN);
		viewer.refresh();
	}

	public int compare(Viewer viewer, Object e1, Object e2)
	{
		int result = comparators[column].compare(e1, e2);
		return ascending ? result : -result;
	}
}
