package com.lanrivia.assist.eclipse.junit.editor.view;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.assertionCells.AbstractEditableAssertionCell;
import com.lanrivia.assist.eclipse.junit.editor.controller.TestsEditorController;
import com.lanrivia.assist.eclipse.junit.editor.core.IASTNodeSelectionChangeAction;
import com.lanrivia.assist.eclipse.junit.editor.core.StringUtilities;
import com.lanrivia.assist.eclipse.junit.editor.util.GridUtilities;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertionManager;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRow;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRowManager;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitExecutionListener;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResultCollection;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestInput;
import com.lanrivia.assist.eclipse.junit.model.existing.TargetedUnitTestGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.nebula.widgets.grid.GridEditor;
import org.eclipse.swt.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * TestsEditGrid allows the user to perform editing on the test cell values.
 * It adds a Text editor, key listener, and some behavior to the base class.
 */
public class TestsEditGrid extends TestsDisplayGrid implements JUnitExecutionListener
{
	protected GridEditor editor = null;
	private final IASTNodeSelectionChangeAction astNodeSelectionChangeAction;
	private final JUnitRunResultCollection junitRunResultCollection;
	/**
	 * Keeps the modified source in an in-memory buffer.
	 */
	protected final TestsEditorController testsEditorController;
	private final CodeProTestsEditorTab editorTab;
	private boolean removeJustOccurred = false;

	Text text; // The text editor that shows over the selected cell.
	Point selectedCell; // The selected cell.
	private boolean justMadeChange = false;
	private boolean settingUpTextEditor = false;

	/**
	 * TextFocusListener tracks the focus of the text editor.
     * This FocusListener listens for <code>focusOut</code> and then
     * finishes any edits to the cell.
	 */
    private final FocusListener textFocusListener = new FocusListener()
    {
    	String textOnFocus;

        public void focusGained(FocusEvent e)
        {
        	Text text = (Text) e.getSource();
        	textOnFocus = text.getText();
        	removeJustOccurred = false;
        }

        public void focusLost(FocusEvent e)
        {
        	Text text = (Text) e.getSource();
            // An unchanged value neither edits the cell nor triggers a reparse. This relies on
            // focusGained having run first and on selectedCell still being set.
            if (!textOnFocus.equals(text.getText()))
            {
                boolean buffered = editCell(selectedCell.x, selectedCell.y, text.getText());
                // A reparse happens only when editCell reports that the change reached the buffer
                // or the blank-row memory.
                if (buffered) testsEditorController.reParse(true);
            }
        }

    };

    /**
     * This is the key adapter that the Text editor itself listens with.
     */
    private final KeyAdapter textKeyAdapter = new TextKeyAdapter(this);

    /**
     * This is the ModifyListener that listens for changes to the text editor.
     * It resizes the text editor accordingly, to the size of the text in the editor.
     */
    private final ModifyListener textModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e)
        {
            Text text = (Text)e.getSource();
            //Add an extra blank closing quote if the user just typed an opening quote.
            if(text.getText().equals("\"") && text.getSelection().x == 1 && text.getSelection().y == 1){
            	text.setText("\"\"");
                text.setSelection(1, 1);
            }

            Point computedSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            // The editor grows to fit its text but never shrinks below its current size.
            text.setSize(Math.max(computedSize.x, text.getSize().x), Math.max(computedSize.y, text.getSize().y));
        }
    };

    /**
     * Getter for the current Text editor.
     *
     * @return  The current Text cell editor.
     */
    public Text getGridEditorText() { return text; }

    public TestsEditGrid(Composite parent, BlankRowManager blankRowManager, BlankAssertionManager blankAssertionManager, IASTNodeSelectionChangeAction astNodeSelectionChangeAction, JUnitRunResultCollection junitRunResultCollection, TestsEditorController testsEditorController, CodeProTestsEditorTab editorTab)
    {
        super(parent, blankRowManager, blankAssertionManager);
        this.astNodeSelectionChangeAction = astNodeSelectionChangeAction;
        this.junitRunResultCollection = junitRunResultCollection;
        this.testsEditorController = testsEditorController;
        this.editorTab = editorTab;

        // The editor fills the cell, but is never smaller than 15 by 10.
        editor = new GridEditor(grid);
        editor.horizontalAlignment = SWT.LEFT;
        editor.verticalAlignment = SWT.CENTER;
        editor.grabHorizontal = true;
        editor.grabVertical = true;
        editor.minimumWidth = 15;
        editor.minimumHeight = 10;

        grid.addSelectionListener(new GridSelectionAdapter(this));
        // In an editable editor, a resize rebuilds the editor over the selected cell and also
        // resyncs the Java editor selection. Otherwise the editor is hidden without a dialog.
        grid.addListener(SWT.Resize, new Listener()
		{
			public void handleEvent(Event e)
			{
				if (testsEditorController.isEditable()) createCellEditorOnSelectedCell(true);
				else hideEditor();
			}
		});

        // Create the Text cell editor
        text = new Text(grid, SWT.MULTI | SWT.LEFT_TO_RIGHT);
        text.addFocusListener(textFocusListener);
        text.addKeyListener(textKeyAdapter);
        text.addModifyListener(textModifyListener);
        // The text editor stays hidden until a single cell is selected.
        text.setVisible(false);
    }

    /**
     * Overridden so that an exception can be thrown without the workbench closing.
     */
	public synchronized void drawWithCurrentTestGroup()
	{
		CodeProTestsEditorPlugin.debug("[TestsEditGrid.drawWithCurrentTestGroup]");
		// Drawing holds the run result collection's lock, so other code synchronized on it cannot
		// change it mid-draw.
		synchronized(junitRunResultCollection) {
			try {
				super.drawWithCurrentTestGroup(junitRunResultCollection);
			} catch (Exception e) {
				CodeProTestsEditorPlugin.log(e);
				// On failure the group is cleared and drawing is retried once. An exception from
				// the retry propagates.
				super.testGroup = null;
				super.drawWithCurrentTestGroup(junitRunResultCollection);
			}
		}
	}

    public void dispose()
    {
        super.dispose();
        // The cell editor control is disposed after the grid itself.
        Control oldEditor = editor.getEditor();
		if (oldEditor != null) oldEditor.dispose();
    }

    final void createCellEditorOnSelectedCell(boolean updateSourceSelection)
    {
    	// A read-only editor hides the text editor and shows the notice instead of editing.
    	if (!testsEditorController.isEditable()){
        	hideEditor();
        	TestsEditorController.notEditableMessageDialog.open();
        	return;
        }

    	Point[] selectedCells = grid.getCellSelection();

    	// With nothing selected, selectedCell is cleared but the editor is left as it is. With
    	// several cells selected, it is also hidden.
    	if(selectedCells.length<1){
			selectedCell = null;

    		return;
    	}
    	else if(selectedCells.length>1){
			selectedCell = null;
    		hideEditor();
    		return;
    	}
    	else{
        	// Only if exactly 1 cell is selected...
    		selectedCell = selectedCells[0];
        }

		// Calculate which test is selected
		int selectedTestIndex = selectedCell.y;
		ExistingUnitTest selectedUnitTest;
		// Rows past the existing tests are blank rows and have no ExistingUnitTest, so this stays
		// null.
		if(selectedTestIndex>=0 && selectedTestIndex<testGroup.getUnitTests().length){
			selectedUnitTest = testGroup.getUnitTests()[selectedTestIndex];
		}
		else{
			selectedUnitTest = null;
		}

        // Create a Text cell editor on this cell:
        final GridItem item = grid.getItems()[selectedCell.y];
        editor.setItem(item);
        editor.setColumn(selectedCell.x);

        final String source = item.getText(selectedCell.x);

        settingUpTextEditor = true;

        // Set the text editor's text to the contents of the cell:
        text.setText(source);
        // For the method-name column, only the suffix from the last underscore is selected, or the
        // caret goes to the end if there is none; e.g. "testFoo_bar" selects 7..11, which is
        // "_bar".
        if (selectedCell.x == 0)
        {
			String methodName = source;
            int lastIndexOf_ = methodName.lastIndexOf('_');
            if (lastIndexOf_ == -1) text.setSelection(methodName.length());
            else text.setSelection(lastIndexOf_, methodName.length());
        }
        else text.selectAll();	// Select all the text

		// The editor stays hidden while it is moved and sized over the new cell, then is revealed
		// after focus is set, so it never shows at the previous cell's position.
		text.setVisible(false);	// Make the text editor invisible for now
		GridUtilities.showCell(grid, selectedCell.x, selectedCell.y);
		editor.setEditor(text, item, selectedCell.x);
        if (!source.equals(""))
		{
			// Set the text editor's size to the height and width of the cell text:
			Point computedSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			text.setSize(Math.max(computedSize.x, text.getSize().x), Math.max(computedSize.y, text.getSize().y));
		}
		// Focus is set only after the text holds the cell contents, because focusGained records
		// that text as the baseline that focusLost compares against.
		text.setFocus();
		text.setVisible(true);	// Reveal the text editor

		settingUpTextEditor = false;

		// The Java editor selection is updated last, after the text editor is in place.
		if(updateSourceSelection){
	    	selectInJavaEditor(selectedUnitTest);
		}

    }

    /**
     * Selects the method (corresponding to the parameter
     * <code>selectedUnitTest</code>) in the Java source editor.
     *
     * @param selectedUnitTest the test method to be selected in the Java source editor
     */
    private void selectInJavaEditor(ExistingUnitTest selectedUnitTest){

    	if(selectedUnitTest!=null){

    		//Determine whether there is a fixture:
    		int indexOffsetToParameters;
    		// Parameter columns follow the method-name column and, when present, the fixture
    		// column. E.g. with a fixture, grid column 3 is parameter 1.
    		if (hasFixtureColumn())
			{
				indexOffsetToParameters = 2;
			}
			else
			{
				indexOffsetToParameters = 1;
			}

    		//Select in the Java source editor the corresponding column part of
    		//the selected test method:
			int columnType = getColumnType(selectedCell.x);
			// Column type 0 is the method name, 1 the fixture, 2 the parameters and 3 the
			// assertion cells.
			if (columnType == 0){
		    	astNodeSelectionChangeAction.setSelection(selectedUnitTest.getASTNode());
			}
			else if (columnType == 1){
		    	//If there is no fixture, select the MethodName instead:
		    	if(selectedUnitTest.getTestFixture() != null && selectedUnitTest.getTestFixture().getExecutableExpression() != null){
		    		astNodeSelectionChangeAction.setSelection(selectedUnitTest.getTestFixture().getExpression());
		    	}
		    	else{
		    		astNodeSelectionChangeAction.setSelection(selectedUnitTest.getASTNode());
		    	}
			}
			else if (columnType == 2){
		    	//If the parameter is not yet defined, select the entire test method instead:
		    	if( (selectedUnitTest.getParameters()==null) ||
		    		(selectedUnitTest.getParameters()[selectedCell.x - indexOffsetToParameters]==null) ||
		    		(selectedUnitTest.getParameters()[selectedCell.x - indexOffsetToParameters].getASTNode()==null)
		    	){
		    		astNodeSelectionChangeAction.setSelection(selectedUnitTest.getASTNode());
		    	}
		    	else{
		    		astNodeSelectionChangeAction.setSelection(selectedUnitTest.getParameters()[selectedCell.x - indexOffsetToParameters].getASTNode());
		    	}
			}
			else if (columnType == 3 && editableAssertionMatrix!=null){
				//If there is no source yet for this cell, select the entire
				//test method instead:
				int selectedOffsetColumnIndex = selectedCell.x - getIndexOffsetToAssertionColumns();
				AbstractEditableAssertionCell assertionCell = (editableAssertionMatrix[selectedOffsetColumnIndex][selectedCell.y]);
				if( (assertionCell==null) ||
					(assertionCell.getAssertion()==null) ||
					(assertionCell.getAssertion().getASTNode()==null)
				){
					astNodeSelectionChangeAction.setSelection(selectedUnitTest.getASTNode());
				}
				else{
					astNodeSelectionChangeAction.setSelection(assertionCell.getAssertion().getASTNode());
				}
			}
			else if (columnType == 4){
				//Select the entire test method:
		    	astNodeSelectionChangeAction.setSelection(selectedUnitTest.getASTNode());
			}
			else if (columnType == -1){				
				CodeProTestsEditorPlugin.log(new IllegalStateException("Tried to select the Java source corresponding to the selected cell, but the selected cell was read as an unknown column type."));
			}
			else {
				CodeProTestsEditorPlugin.log(new IllegalStateException());	
			}
    	}
    	else{
    		//If no test method is selected, select the most recent method in the
    		//Java source code:
    		if(testGroup.getUnitTests().length>=1){
				// With no existing test selected, the last existing test is selected in the Java
				// editor. Nothing happens if the group has no tests.
				ExistingUnitTest selectedUnitTest2 = testGroup.getUnitTests()[testGroup.getUnitTests().length - 1];
		    	astNodeSelectionChangeAction.setSelection(selectedUnitTest2.getASTNode());
    		}
    	}
    }

    /**
     * Calls the appropriate edit method for the parameters given.
     * Operates on the currently built reparse buffer.
     */
    private boolean editCell(int x, int y, String cellStr)
    {
        // Treat input consisting only of white space as empty:
        if(StringUtilities.onlyWhiteSpace(cellStr)) cellStr = "";

        justMadeChange = true;

        // Rows 0 to tests-1 edit the source buffer, and the following blank rows edit memory.
        // Anything else is logged and returns false.
        if (y < 0) CodeProTestsEditorPlugin.log(new IllegalStateException("Invalid cell index selected: " + y + "."));
        else if(y < testGroup.getUnitTests().length)
		{
        	boolean buffered = editCellInBuffer(x, y, cellStr);
                return buffered;
		}
        else if ( (testGroup.getUnitTests().length <= y) && (y < testGroup.getUnitTests().length + blankRowManager.getRowGroup(testsEditorController.getSelectedTestGroup().toString()).getSize()) )
        {
            // In-memory edits always report true, so the caller reparses.
            editCellInMemory(x, y, cellStr);
            return true;
        }
        else CodeProTestsEditorPlugin.log(new IllegalStateException("Invalid cell index selected: " + y + "."));
        return false;
    }

    /** Operates on the current reparse buffer. */
    private synchronized boolean editCellInBuffer(int x, int y, String cellStr)
    {
    	CodeProTestsEditorPlugin.debug("[TestsEditGrid.editCellInBuffer] " + x + ", " + y + " : " + cellStr);
    	if (y < 0 || testGroup.getUnitTests().length < y)
    		throw new IllegalStateException("editCellInBuffer called with illegal y index: " + y);
        ExistingUnitTest test = testGroup.getUnitTests()[y];
        ExistingUnitTestInput[] testParameters = test.getParameters();
        int blankAssertionCount = blankAssertionManager.getSize();
        boolean changePushedToBuffer = true;
        int columnType = getColumnType(x);
        if (columnType == 0)
        {
            if (cellStr.length() == 0)
            {
            	// Deleting an existing test requires confirmation. Cancelling leaves the source
            	// untouched and nothing is queued.
            	boolean deleteOK = MessageDialog.openQuestion(CodeProUI.getShell(), "Confirm Delete Test: " + test.getTestMethodName(), "Delete the JUnit test " + test.getTestMethodName() + "?");
            	if (deleteOK){
	                try
	                {
	                	//Remove this test from the map containing JUnit run results:
	                	junitRunResultCollection.remove(grid.getItem(y).getText());
	                    test.deleteTest();
	                    test.getGroup().removeTest(test);
	                    hideEditor();
	                    removeJustOccurred = true;
	                    editorTab.drawGrid(true);
	                    // A completed delete returns here and skips the queueing at the end of the
	                    // method.
	                    return true;
	                }
	                catch(JavaModelException jme)
	                {
	                    CodeProTestsEditorPlugin.log(jme);
	                    changePushedToBuffer = false;
	                }
            	}
            	else changePushedToBuffer = false;
            }
            else
            {
                try
                {
                    test.renameTest(cellStr);
                    changePushedToBuffer = true;
                }
                catch(JavaModelException jme)
                {
                    CodeProTestsEditorPlugin.log(jme);
                    changePushedToBuffer = false;
                }
            }
        }
        else if (columnType == 1)
        {
            // An empty fixture changes nothing and is not queued.
            if (cellStr.length() == 0)
            {
            	//An empty fixture is not pushed to the buffer:
				changePushedToBuffer = false;
            }
            else
            {
                //Set the fixture manually:
                try
                {
                	test.setTestFixture(cellStr);
                }
                catch (JavaModelException e)
                {
                    CodeProTestsEditorPlugin.log(e);
                    changePushedToBuffer = false;
                }
            }
        }
        else if (columnType == 2)
        {
            try
            {
            	// An empty cellStr leaves the argument unchanged:
                if (cellStr.length() != 0)
                {
                	testParameters[x - getIndexOffsetToParametersColumns()].changeArgumentValue(cellStr);
                }
                else changePushedToBuffer = false;
            }
            catch (JavaModelException jme)
            {
                CodeProTestsEditorPlugin.log(jme);
                changePushedToBuffer = false;
            }
            catch (Exception e)
            {
                CodeProTestsEditorPlugin.log(e);
                changePushedToBuffer = false;
            }
        }
        else if (columnType == 3)
        {
        	int selectedOffsetColumnIndex = x - getIndexOffsetToAssertionColumns();
            try
            {
            	AbstractEditableAssertionCell editCell = editableAssertionMatrix[selectedOffsetColumnIndex][y];
            	// setSource reports whether the assertion change reached the buffer.
            	changePushedToBuffer = editCell.setSource(cellStr);
            }
            catch(JavaModelException jme)
            {
            	CodeProTestsEditorPlugin.log(jme);
            	changePushedToBuffer = false;
            }
        }
        else if (columnType == 4)
        {
        	int selectedOffsetColumnIndex = x - getIndexOffsetToAssertionColumns();
        	int indexOfBlankAssertionsToRemove = -1;
			// The cell must match a pending blank assertion template. If none matches, the edit is
			// not applied and the mismatch is logged.
			if(editableAssertionMatrix[selectedOffsetColumnIndex][y].isFromBlankColumn()){
				// This row was just editted and has now become a proper
				// assertion.  Need to remove it from list to be added to
				// test file.
	            for(int i=0; i<blankAssertionCount; i++){

	            	AssertionTemplate element = getBlankAssertions()[i].getAssertionTemplate();
	            	if(element.equals(editableAssertionMatrix[selectedOffsetColumnIndex][y].getAssertionTemplate())){
		            	indexOfBlankAssertionsToRemove = i;
		            	break;
	            	}
	            }
			}
			if(indexOfBlankAssertionsToRemove!=-1){
	            try
	            {
	            	changePushedToBuffer = editableAssertionMatrix[selectedOffsetColumnIndex][y].setSource(cellStr);
	            }
	            catch(JavaModelException jme)
	            {
	                CodeProTestsEditorPlugin.log(jme);
	                changePushedToBuffer = false;
	            }
	            if (changePushedToBuffer) {
	            	//Remove this row in the BlankAssertionManager since it has now
	            	//become an ExistingAssertion:
	            	blankAssertionManager.removeAssertionGroup(((TargetedUnitTestGroup)testGroup).toString());
	            }
			}
			else{
				CodeProTestsEditorPlugin.log(new IllegalStateException("New assertion data structure out of sync with editor.  Close and reopen editor."));
			}
        }
        else if (columnType == -1){				
			CodeProTestsEditorPlugin.log(new IllegalStateException("Tried to select the Java source corresponding to the selected cell, but the selected cell was read as an unknown column type."));
		}
		else {
			CodeProTestsEditorPlugin.log(new IllegalStateException("This branch should never be reached."));
		}

        if(changePushedToBuffer) {
        	// Run results are keyed by the method name shown in the row.
        	junitRunResultCollection.remove(grid.getItem(y).getText()); //Obviate old run results from the test being changed.
	        // After a rename the method is queued under the new name taken from the cell. Other
	        // columns use the name shown in the row.
	        if(x == 0) testsEditorController.queueMethod(cellStr, 0, test.shouldBeIgnored());
	        else testsEditorController.queueMethod(grid.getItem(y).getText(), 0, test.shouldBeIgnored());
        }
        CodeProTestsEditorPlugin.debug("[TestsEditGrid.editCellInBuffer] returning " + changePushedToBuffer);
        return changePushedToBuffer;
    }

    /** Operates on memory. */
    private void editCellInMemory(int x, int y, String cellStr)
    {
        // Blank rows follow the existing tests; e.g. with 3 tests, grid row 4 is blank row 1.
        int methodIndex = y - testGroup.getUnitTests().length;
        BlankRow blankRow = getBlankRows()[methodIndex];
        int testParametersLength = testGroup.getParameterNames().length;
        if (x == 0)
        {
            if (cellStr.equals("")) {
            	boolean deleteOK = MessageDialog.openQuestion(CodeProUI.getShell(), "Confirm Delete Test: " + blankRow.getMethodName(), "Delete the JUnit test " + blankRow.getMethodName() + "?");
            	if (deleteOK) blankRowManager.removeRow(testGroup.toString(), methodIndex);
            }
            else blankRow.setMethodName(cellStr);
        }
        else if ((x == 1) && (hasFixtureColumn())) blankRow.setFixture(cellStr);
        else if (x < getIndexOffsetToAssertionColumns()) blankRow.setParameter(x-getIndexOffsetToParametersColumns(), cellStr);
        else
        {
            MessageDialog.openInformation(CodeProTestsEditorPlugin.getShell(), "Input parameters first.", "Before the test can be updated with assertions it must first have parameters.");
        }

        // Once every parameter is filled, plus the fixture when that column exists, the blank row
        // becomes a real test and leaves the blank rows.
        if( (blankRow.getNonNullNumberOfParameters() == testParametersLength) && ((hasFixtureColumn() && blankRow.hasFixture()) || !hasFixtureColumn()) )
        {
            TargetedUnitTestGroup targetedGroup = (TargetedUnitTestGroup)testGroup;
            try
            {
            	String newMethodName = blankRow.getMethodName();
                targetedGroup.createNewTest(newMethodName, blankRow.getFixture(), blankRow.getParameters());
                blankRowManager.removeRow(testGroup.toString(), methodIndex);
            }
            catch (JavaModelException e) { CodeProTestsEditorPlugin.log(e); }
        }
    }

    public void deleteActionCalled()
    {
    	if (!testsEditorController.isEditable()){
        	TestsEditorController.notEditableMessageDialog.open();
        	return;
        }

    	Point[] selectedCells = grid.getCellSelection();

        //Store all selected cell information in an easy to access data structure for the purpose of determining what to delete.
        int cellWidthCount = grid.getColumnCount();
        // The array is indexed [column][row] to match the grid's Point(x, y) selection.
        boolean[][] isCellSelected = new boolean[cellWidthCount][grid.getItemCount()];
        int i, j;

        for(i=0; i<isCellSelected.length; i++){
        	for(j=0; j<isCellSelected[i].length; j++){
        		isCellSelected[i][j] = false;
        	}
        }

        for(i=0; i<selectedCells.length; i++){
        	isCellSelected[selectedCells[i].x][selectedCells[i].y] = true;
        }

        //Determine which exisiting tests contain selected cells that need to be deleted (i.e., if all member cells are selected) and assemble a list of those tests:
        List exisitingTestsToDelete = new ArrayList();//Holds ExistingUnitTest objects
        List blankTestsToDelete = new ArrayList(3);	//Holds Integer objects.
        // The extra conditions guard against a grid with no columns or no rows.
        for(i=0; isCellSelected.length>0 && isCellSelected[0].length>0 && i<isCellSelected[0].length; i++){
        	boolean isRowSelected = true;
        	for(j=0; j<isCellSelected.length; j++){
        		if (!isCellSelected[j][i]) {
					isRowSelected = false;
					break;
				}
        	}
        	// A row counts only when every one of its cells is selected. Partial rows are ignored.
        	if(isRowSelected){
        		if (i < testGroup.getUnitTests().length) {
					exisitingTestsToDelete.add(testGroup.getUnitTests()[i]);
				}
				else {
					blankTestsToDelete.add(new Integer(i - testGroup.getUnitTests().length));
				}
        	}
        }

        // Fully selected rows take priority. When any are found, column deletion is skipped
        // entirely, even if the user cancels.
        if (exisitingTestsToDelete.size() + blankTestsToDelete.size() != 0){
			boolean deleteOK;
			if ((exisitingTestsToDelete.size() + blankTestsToDelete.size())==1) {
				String methodToDeleteName;
				if(exisitingTestsToDelete.size() == 1) methodToDeleteName = ((ExistingUnitTest)exisitingTestsToDelete.get(0)).getTestMethodName();
				else if(blankTestsToDelete.size() == 1) methodToDeleteName = blankRowManager.getRowGroup(testsEditorController.getSelectedTestGroup().toString()).get(((Integer)blankTestsToDelete.get(0)).intValue()).getMethodName();
				else {
					methodToDeleteName = "<unknown method name>";
					CodeProTestsEditorPlugin.log(new IllegalStateException());
				}
				deleteOK = MessageDialog.openQuestion(CodeProUI.getShell(), "Confirm Delete Test: " + methodToDeleteName, "Delete the JUnit test " + methodToDeleteName + "?");
			} else
				deleteOK = MessageDialog.openQuestion(CodeProUI.getShell(), "Confirm Delete Test: " + (exisitingTestsToDelete.size() + blankTestsToDelete.size()) + " tests", "Delete these " + (exisitingTestsToDelete.size() + blankTestsToDelete.size()) + " tests?");
			if (deleteOK) {
				if(exisitingTestsToDelete.size()>0) {
					//All tests in exisitingTestsToDelete belong to the same test group.
					ExistingUnitTestGroup testGroup = ((ExistingUnitTest)exisitingTestsToDelete.get(0)).getGroup();
					try {
						testGroup.removeAndDeleteTests(exisitingTestsToDelete);
					} catch (JavaModelException e) {
						CodeProTestsEditorPlugin.log(e);
					}
					//Queue up the deletion for remote deletion.
					for(i = 0; i<exisitingTestsToDelete.size(); i++){
						ExistingUnitTest test = ((ExistingUnitTest)exisitingTestsToDelete.get(i));
	                	String testName = test.getTestMethodName();

	                	//Remove this test from the map containing JUnit run results:
	                	junitRunResultCollection.remove(testName);
	        	        testsEditorController.queueMethod(testName, 0, true);
					}
				}
				//Delete each test corresponding to i in deleteIndexSet that is not part of the existing test group and
				//is therefore part of the blank test group (i.e., indices beyond the number of existing test methods):
				for(i = blankTestsToDelete.size()-1; i>=0; i--){
					blankRowManager.removeRow(testsEditorController.getSelectedTestGroup().toString(), (Integer)blankTestsToDelete.get(i));
				}
            	hideEditor();
                // This makes the next keyboard move clamp to the last row instead of wrapping.
                removeJustOccurred = true;
                grid.deselectAllCells();
				testsEditorController.reParse(false);
				return;
			}
			return;
		}

		//Determine if any columns need to be deleted
		List indexesSelected = new ArrayList();
		for(i=0; i<isCellSelected.length; i++){
			boolean isColSelected = true;
        	for(j=0; j<isCellSelected[i].length; j++){
        		if (!isCellSelected[i][j]) {
					isColSelected = false;
					break;
				}
        	}
			// Only columns with every row selected are considered. Of those, only assertion
			// columns lead to a deletion.
			if(isColSelected){
				indexesSelected.add(new Integer(i));
			}
		}

		int columnIndexToRemove;
		List assertionsToRemoveList = new ArrayList();
		for(i=0; i<indexesSelected.size(); i++){
			columnIndexToRemove = ((Integer)indexesSelected.get(i)).intValue();
			int selectedOffsetColumnIndex = columnIndexToRemove - getIndexOffsetToAssertionColumns();
			//If the current column is an assertion column...
			if(selectedOffsetColumnIndex >= 0){

				//For every assertion cell in the current column...
				for(j=0; j<editableAssertionMatrix[selectedOffsetColumnIndex].length; j++){
					AbstractEditableAssertionCell cell = (editableAssertionMatrix[selectedOffsetColumnIndex][j]);
					//Add the current cell's assertion to the list of assertions to remove from the Java source editor.
		            assertionsToRemoveList.add(cell);
				}
			}
		}

    	deleteAssertionSet(assertionsToRemoveList);
    	grid.deselectAllCells();
		// The reparse happens even when no assertion column was selected.
		testsEditorController.reParse(false);
    }

	public java.util.List getSelectedExisitingRows()
	{
		Point[] selectedCells = grid.getCellSelection();

        //Store all selected cell information in an easy to access data structure.
        int cellWidthCount = grid.getColumnCount();
        boolean[][] isCellSelected = new boolean[cellWidthCount][grid.getItemCount()];
        int i, j;

        for(i=0; i<isCellSelected.length; i++){
        	for(j=0; j<isCellSelected[i].length; j++){
        		isCellSelected[i][j] = false;
        	}
        }

        for(i=0; i<selectedCells.length; i++){
        	isCellSelected[selectedCells[i].x][selectedCells[i].y] = true;
        }

        //Determine which exisiting tests have all member cells selected and assemble a list of those tests:
        List exisitingTestsToDelete = new ArrayList();//Holds ExistingUnitTest objects
        for(i=0; isCellSelected.length>0 && isCellSelected[0].length>0 && i<isCellSelected[0].length; i++){
        	boolean isRowSelected = true;
        	for(j=0; j<isCellSelected.length; j++){
        		if (!isCellSelected[j][i]) {
					isRowSelected = false;
					break;
				}
        	}
        	// Only existing tests are returned, in row order. Fully selected blank rows are
        	// excluded.
        	if(isRowSelected){
        		if (i<testGroup.getUnitTests().length) exisitingTestsToDelete.add(testGroup.getUnitTests()[i]);
        	}
        }

        return exisitingTestsToDelete;
	}

    /**
     * Deletes a set of assertions list (i.e., a column of assertions outright).
     * @param assertionsToRemoveList
     */
    private void deleteAssertionSet(List assertionsToRemoveList){

    	//Sort the assertions by the SourcePosition of their ASTNodes in the Java AST.
    	Collections.sort(assertionsToRemoveList, AbstractEditableAssertionCell.SORT_BY_ASSERTION_SOURCE_POSITION);

    	//Delete using the assertions' setSource() methods, in order from last to first:
    	for(int i=assertionsToRemoveList.size()-1; i>=0; i--){
    		AbstractEditableAssertionCell element = (AbstractEditableAssertionCell)assertionsToRemoveList.get(i);

    		try {
    			element.setSource("");
			} catch (JavaModelException e) {
				CodeProTestsEditorPlugin.log(e);
			}

    	}
    }

    /**
     * Will hide the current text editor if there is one.
     */
    public void hideEditor(){
        // The editor is only hidden, never disposed, so it can be shown again. A disposed control
        // is skipped.
        if(editor != null && editor.getEditor() != null && ! editor.getEditor().isDisposed() ) {
            editor.getEditor().setVisible(false);
        }
    }

    public void deleteSelectedCell(){
        selectedCell = null;
    }

    /**
     * When in the middle of editing e.g., parameter cells, following the creation of a new test,
     * restore the editor and focus.
     */
    public void restoreEditor(){
    	CodeProTestsEditorPlugin.debug("[TestsEditGrid.restoreEditor]");
    	if(selectedCell != null){
    		//Keep the selected cell within the grid's bounds:
    		if( selectedCell.x >= grid.getColumnCount() ){
    			selectedCell.x = grid.getColumnCount()-1;
    		}
    		if( selectedCell.y >= grid.getItemCount() ){
    			selectedCell.y = grid.getItemCount()-1;
    		}//the last row
    		// An index of -1 means the grid has no columns or no rows, so there is nothing to
    		// restore.
    		if(selectedCell.x == -1 || selectedCell.y == -1){
    			return;
    		}
    		final GridItem item = grid.getItems()[selectedCell.y];
    		editor.setItem(item);
    		editor.setColumn(selectedCell.x);
    		if(editor.getEditor() != null) {
    			editor.getEditor().setVisible(true);
    			editor.getEditor().setFocus();
    		}
    	}
    	else CodeProTestsEditorPlugin.debug("[TestsEditGrid.restoreEditor] selectedCell was null!");
    }

	/**
     * Deselects all cells of the grid.
     */
	public void clearSelection() {
		if(grid != null){
			grid.deselectAllCells();
			grid.redraw();
		}
	}

	/**
     * Selects all cells of the grid.
     */
	public void selectAllCells() {
		if(grid != null){
			grid.selectAllCells();
			grid.redraw();
		}
	}

	/**
	 * If there are tests, selects the first cell in the first row.
	 */
	public void selectFirstTest()
	{
		int gridItemCount = grid.getItemCount();
		if (gridItemCount > 0) selectTest(0);
	}

	/**
	 * If there are tests, selects the first cell in the last row.
	 */
	public void selectLastTest()
	{
		int gridItemIndex = grid.getItemCount() - 1;
		if (gridItemIndex == -1) return;
		selectTest(gridItemIndex);
	}

	private void selectTest(int gridItemIndex)
	{
		grid.deselectAllCells();
		// The grid takes focus before the cell is selected and the editor is placed over it.
		grid.forceFocus();
		grid.selectCell(new Point(0, gridItemIndex));
		createCellEditorOnSelectedCell(true);
		GridUtilities.showCell(grid, 0, gridItemIndex);
	}

	public void selectMethodName(String methodName, boolean createCellEditor, boolean updateSourceSelection)
	{
		CodeProTestsEditorPlugin.debug("[TestsEditGrid.selectMethodName] " + methodName);
		// An edit made in this grid sets justMadeChange, so the next selection request is
		// swallowed once and the edited cell is not reselected.
		if (justMadeChange){
			justMadeChange = false;
			return;
		}

    	//Hide the previously selected cell's cell editor (if visible) before selecting a new cell
		hideEditor();

		if(methodName==null) return;

		// An empty grid has no cell to select.
		if(grid==null || (grid.getItems().length==0) || (grid.getColumnCount()==0)) return;

		// Select the Java source code method:
	    GridItem[] gridItems = grid.getItems();
		for(int i=0; i<gridItems.length; i++){
			// Rows are matched on their first-column text, and the first match wins. With no
			// match, the previous selection remains and any editor is built on that.
			if(methodName.equals(gridItems[i].getText())){
				grid.deselectAllCells();
				grid.selectCell(new Point(0, i));
				GridUtilities.showCell(grid, 0, i);
				grid.setFocusCell(0, i);
				break;
			}
		}

		if(createCellEditor){
		    createCellEditorOnSelectedCell(updateSourceSelection);
		}
	}

	public void showCell(int x, int y)
	{
		GridUtilities.showCell(grid, x, y);
	}

	public ExistingUnitTest getUnitTestBeingEdited(){
		if ((text!=null) && text.isVisible() && (selectedCell!=null)){
			ExistingUnitTest[] tests = testGroup.getUnitTests();
			int testIndex = selectedCell.y;
			// This returns null when the editor is hidden or when the row being edited is a blank
			// row.
			if(testIndex>=0 && testIndex<tests.length){
				return testGroup.getUnitTests()[selectedCell.y];
			}
		}
		return null;
	}

	final void keyPressedOnCellAction(KeyEvent event, Text text, Point selectedCell){
		if(selectedCell==null) return;

		boolean changeCellSelection = false;
        int nextCellX = selectedCell.x;
        int nextCellY = selectedCell.y;
        int keyCode = event.keyCode;
        int stateMask = event.stateMask;

		// Esc hides the editor but does not return, so a key combination handled below still runs.
		if (keyCode == SWT.ESC){
			hideEditor();
		}

		// The state mask must match exactly, so Shift+Tab or Ctrl+Tab falls through. doit=false
		// keeps the tab or newline out of the multi-line text.
		if (stateMask == 0 && keyCode == SWT.TAB){
			event.doit = false;
			nextCellX++;
			changeCellSelection = true;
		}
		else if (stateMask == SWT.CONTROL && keyCode == SWT.CR){
			event.doit = false;
			nextCellY++;
			changeCellSelection = true;
		}
		else if (stateMask == SWT.SHIFT + SWT.CONTROL && keyCode == SWT.CR){
			event.doit = false;
			nextCellY--;
			changeCellSelection = true;
		}

		if(changeCellSelection){
			grid.deselectAllCells();
			hideEditor();
			// After a deletion, moving down past the end lands on the last row instead of wrapping
			// to row 0; e.g. with 5 rows, row index 5 becomes 4.
			if (removeJustOccurred && nextCellY >= grid.getItemCount()) nextCellY = grid.getItemCount() - 1;
			if (nextCellX >= grid.getColumnCount()) nextCellX = 0;
			else if (nextCellX < 0) nextCellX = 0;
			// Past the last row wraps to row 0, and above row 0 wraps to the last row. Tab past
			// the last column returns to column 0 of the same row.
			if (nextCellY >= grid.getItemCount()) nextCellY = 0;
			else if (nextCellY < 0) nextCellY = grid.getItemCount() - 1;

			if(grid.getItemCount()>0 && grid.getColumnCount()>0){
				hideEditor();
				GridUtilities.showCell(grid, nextCellX, nextCellY);
				grid.setFocusCell(nextCellX, nextCellY);
				grid.selectCell(new Point(nextCellX, nextCellY));
                createCellEditorOnSelectedCell(true);
			}
		}
	}

}
