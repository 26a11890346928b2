/*
 * Turns each selection change in the grid into a call that rebuilds the text cell editor over the
 * newly selected cell.
 */
package com.lanrivia.assist.eclipse.junit.editor.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GridSelectionAdapter extends SelectionAdapter{
	final TestsEditGrid testsEditGrid;
	
	GridSelectionAdapter(TestsEditGrid testsEditGrid){
		this.testsEditGrid = testsEditGrid;
	}
	
	public void widgetSelected(SelectionEvent e)
    {
		// Passing true also moves the Java source editor selection to the part of the test that
		// matches the selected cell.
		testsEditGrid.createCellEditorOnSelectedCell(true);
    }
}
