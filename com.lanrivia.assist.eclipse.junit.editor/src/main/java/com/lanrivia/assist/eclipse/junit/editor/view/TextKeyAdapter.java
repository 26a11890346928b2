package com.lanrivia.assist.eclipse.junit.editor.view;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * This is the KeyAdapter that listens on the Text editor itself.
 *
 */
class TextKeyAdapter extends KeyAdapter
{
	final TestsEditGrid testsEditGrid;
	
	TextKeyAdapter(TestsEditGrid testsEditGrid){
		this.testsEditGrid = testsEditGrid;
	}
	
	public void keyPressed(KeyEvent keyEvent)
    {
		// The grid's current text and selectedCell are read at the moment each key is pressed.
		testsEditGrid.keyPressedOnCellAction(keyEvent, testsEditGrid.text, testsEditGrid.selectedCell);
    }

	

}
