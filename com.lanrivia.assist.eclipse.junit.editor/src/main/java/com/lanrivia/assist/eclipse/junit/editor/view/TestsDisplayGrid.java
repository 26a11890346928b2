/*
 * Shows a group of existing unit tests as an editable Nebula grid and recolors its rows as JUnit
 * results arrive. Each test is a row, with columns for the test name, an optional fixture value,
 * the parameter values and then the assertion cells. setTestGroup must come before
 * drawWithCurrentTestGroup, which clears and rebuilds every column, row and cell, and fills
 * editableAssertionMatrix as it goes. Run results reach setRowColorAndTooltip either in bulk
 * during a redraw or one at a time through junitExecutionRun on the UI thread. Both paths index
 * rows by position and cells by the column offsets computed from the test group.
 */
package com.lanrivia.assist.eclipse.junit.editor.view;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.assertionCells.AbstractEditableAssertionCell;
import com.lanrivia.assist.eclipse.junit.editor.assertionCells.EditableExpectedAssertionCell;
import com.lanrivia.assist.eclipse.junit.editor.assertionCells.NewAssertionTypeAssertionCell;
import com.lanrivia.assist.eclipse.junit.editor.assertionCells.NullEditableAssertionCell;
import com.lanrivia.assist.eclipse.junit.editor.core.CodeProTestsEditorMessages;
import com.lanrivia.assist.eclipse.junit.editor.preferences.TestsEditorPreferences;
import com.lanrivia.assist.eclipse.junit.editor.util.GridUtilities;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertion;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertionManager;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRow;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRowManager;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitExecutionEvent;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitExecutionListener;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResult;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResultCollection;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionMatrix;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestInput;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;

import java.util.Comparator;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.nebula.widgets.grid.Grid;
import org.eclipse.swt.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.swt.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TestsDisplayGrid extends Composite implements JUnitExecutionListener
{
	protected ExistingUnitTestGroup testGroup;
	protected Grid grid;
	
	protected GridColumn nameColumn = null;
	protected GridColumnGroup inputGridColumnGroup = null;
	/**
	 * Sized one longer than the parameter names so that, when a fixture is present, slot 0 is the
	 * fixture and parameter i sits at slot i; without a fixture the last slot stays null.
	 */
	protected GridColumn [] inputColumns = null;
	/**
	 * One item per test, in the order of testGroup.getUnitTests(), so item index m matches test m
	 * and row m of editableAssertionMatrix.
	 */
	protected GridItem [] gridItems = null;
	protected GridColumn [] assertionGridColumns = null;
	protected GridColumn [] blankAssertionGridColumns = null;
	protected GridItem [] blankGridItems = null;
	protected GridColumnGroup assertionGridColumnGroup = null;
	/**
	 * Indexed [assertion column][test row]: the matrix's own columns come first, group by group,
	 * then one column per blank assertion; null whenever the grid has been cleared.
	 */
	protected AbstractEditableAssertionCell [][] editableAssertionMatrix;
	protected final BlankAssertionManager blankAssertionManager;
	protected final BlankRowManager blankRowManager;
	public final String NAME_GRID_COLUMN_TEXT = 
		CodeProTestsEditorMessages.getString("CodeProTestEditor.testNamesColumnTitle"); //$NON-NLS-1$
	public final String INPUT_GRID_COLUMN_GROUP_TEXT = 
		CodeProTestsEditorMessages.getString("CodeProTestEditor.inputColumnTitle"); //$NON-NLS-1$
	public final String ASSERTION_GRID_COLUMN_GROUP_TEXT = 
		CodeProTestsEditorMessages.getString("CodeProTestEditor.assertionsColumnTitle"); //$NON-NLS-1$
		
	// defaults for the comparators of assertion column groups and individual assertion columns.
	public static final Comparator DEFAULT_ASSERTION_GROUP_COMPARATOR = AssertionMatrix.SORT_GROUPS_BY_SOURCE_POSITION;
	public static final Comparator DEFAULT_ASSERTION_COLUMN_COMPARATOR = AssertionMatrix.SORT_COLUMNS_BY_SOURCE_POSITION;
	
	private CompilationUnit compilationUnit = null;
	
	// These turn out to be GridColumn/GridColumnGroup API calls
	public static final boolean COLLAPSABLE_COLUMN_GROUPS = false; // from Grid API
	public static final boolean RESIZABLE_COLUMNS = true;
	public static final boolean MOVEABLE_COLUMNS = false;
	
	/**
	 * Read when a row has no run result, to choose between a plain white row and grey "save
	 * required" cells.
	 */
	private TestsEditorPreferences preferences = TestsEditorPreferences.getDefault();
	
	public TestsDisplayGrid(Composite parent, BlankRowManager blankRowManager, BlankAssertionManager blankAssertionManager) 
	{ 
		super(parent, SWT.NONE);
		
		this.blankRowManager = blankRowManager;
		this.blankAssertionManager = blankAssertionManager;
		
		// The field initializers run before this body, so an empty title from the message bundle
		// stops construction here.
		if (NAME_GRID_COLUMN_TEXT.length() == 0 ||
			INPUT_GRID_COLUMN_GROUP_TEXT.length() == 0 ||
			ASSERTION_GRID_COLUMN_GROUP_TEXT.length() == 0) 
		{
			throw new IllegalStateException();
		}
		setLayout(new FillLayout());
        // The fill layout makes the grid fill this composite; cell selection lets single assertion
        // cells be picked rather than whole rows.
        grid = new Grid(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        grid.setLinesVisible(true);
        grid.setRowHeaderVisible(true);
        grid.setHeaderVisible(true);
        grid.setCellSelectionEnabled(true);
	}
	
    /**
     * Caches the compilation unit of the test case's AST node; the failed-run branch of
     * setRowColorAndTooltip reads source line numbers from it.
     */
    public void setTestGroup(ExistingUnitTestGroup testGroup)
    {
    	this.testGroup = testGroup;
    	if (testGroup != null && testGroup.getTestCase() != null) 
    	{
    		compilationUnit = ASTNodeUtilities.getCompilationUnit(testGroup.getTestCase().getASTNode());
    	}
    	else 
    	{
    		compilationUnit = null;
    	}
    }
     
    public ExistingUnitTestGroup getTestGroup()
    {
    	return testGroup;
    }
    
    public CompilationUnit getCompilationUnit()
    {
    	return compilationUnit;
    }
    
	/**
	 * False with no group, so a null group counts as having no fixture column.
	 */
	public boolean hasFixtureColumn()
	{
		if (testGroup == null) 
		{
			return false;
		}

		return testGroup.hasTestFixtures();
	}
    
    /**
     * This is for parameter columns, not assertion columns.  It skips the column of fixture values.
     */
    public int getIndexOffsetToParametersColumns()
    {
    	// -1 flags that no group is set; otherwise 2 skips the name and fixture columns and 1
    	// skips only the name column.
    	if (testGroup == null)
    	{
    		return -1;
    	}    	
    	if (hasFixtureColumn())
    	{
    		return 2;
    	}
    	// else
    	return 1;    	
    }
    
    /**
     * Adds the parameter count to the parameter offset; for example a fixture plus three
     * parameters gives 2 + 3 = 5, the grid index of the first assertion column.
     */
    public int getIndexOffsetToAssertionColumns()
    {    	
    	if (testGroup == null)
    	{
    		return -1;
    	}    	
    	final String [] parameterNames = testGroup.getParameterNames();
    	if (parameterNames == null)
    	{
    		return getIndexOffsetToParametersColumns();
    	}
    	else
    	{
    		return getIndexOffsetToParametersColumns() + parameterNames.length;
    	}
    }
        
    // Check with the BlankRowManager to see if there are any blank rows for this test
    protected BlankRow [] getBlankRows()
    {
    	// Requires a non-null testGroup, since the lookup key is its toString value.
    	return blankRowManager.getRows(testGroup.toString()); // TODO FIXME: This seems wrong.  Use Test Group name for now.    	
    }
    
    // Check with the BlankAssertionManager to see if there are any blank assertions for this test
    protected BlankAssertion [] getBlankAssertions()
    {    	
    	// Same key as getBlankRows, so blank rows and blank assertions for one group stay paired.
    	return blankAssertionManager.getAssertions(testGroup.toString()); // TODO FIXME: This seems wrong.  Use Test Group name for now.
    }
    
    /**
     * Clearing first disposes every row, column and group before the grid itself goes, so no
     * reference to them survives.
     */
    public void dispose()
    {
    	// check other internal resources for disposal as necessary
    	clear(); // dispose of anything in the tree (Contract: nothing can point to rows, columns, or items in the grid)
    	grid.dispose();
    	super.dispose();
    }

	public void junitExecutionRun(final JUnitExecutionEvent junitExecutionEvent) 
	{
		CodeProTestsEditorPlugin.debug("[TestsDisplayGrid.junitExecutionRun]"); //$NON-NLS-1$
		// May be called off the UI thread, so only cheap checks are done here and the widget work
		// is posted to the display.
		if (junitExecutionEvent == null) 
		{ // someone messed up the contract
			return;
		}
		if (grid.isDisposed())
		{
			return;
		}
		// The grid can be disposed between posting and running, hence the second isDisposed check
		// inside.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				if (grid.isDisposed()) 
				{
					return;
				}
				try 
				{
					// A method name with no matching row yields -1, which setRowColorAndTooltip
					// ignores; any exception from the update is dropped so the redraw below still
					// runs.
					setRowColorAndTooltip(
						getGridItemIndex(junitExecutionEvent.getJUnitRunResult().getMethodName()),
						junitExecutionEvent.getJUnitRunResult());
				}
				catch (Exception e) // should not get here
				{
				}
				if (grid != null && !grid.isDisposed()) 
				{
					grid.redraw();
				}
			}
		};
		Display.getDefault().asyncExec(runnable);
	}    

	/**
	 * Without a group the grid is just emptied; otherwise the rebuild runs with redraw off on both
	 * the grid and this composite, so the partly built grid is never painted.
	 */
	public synchronized void drawWithCurrentTestGroup(JUnitRunResultCollection junitRunResultCollection)
	{
		if (testGroup == null)
		{
			clear();
			return;
		}
		grid.setRedraw(false);
		setRedraw(false);

		clear();
		CodeProTestsEditorPlugin.debug("[TestsDisplayGrid.drawWithCurrentTestGroup] drawing the grid (this is the longer method)"); //$NON-NLS-1$
		
		// Column 0 is always the test name; getColumnType and getGridItemIndex both rely on that.
		nameColumn = new GridColumn(grid, SWT.NONE);
		nameColumn.setText(NAME_GRID_COLUMN_TEXT);
		nameColumn.setSummary(true);
		final String [] parameterNames = testGroup.getParameterNames();
		// Creates the fixture and parameter columns at indices 1 onward before any row text is
		// written to them.
		createParametersColumnGroup(parameterNames); // this also creates the Fixture column, if appropriate
		final ExistingUnitTest [] tests = testGroup.getUnitTests();
		gridItems = new GridItem [tests.length];	
		fillInNonAssertionRows(tests);
		
		final AssertionMatrix assertionMatrix = testGroup.createAssertionMatrix();
		final AssertionMatrix.ColumnGroup [] columnGroups = assertionMatrix.getColumnGroups(DEFAULT_ASSERTION_GROUP_COMPARATOR);
		// The assertion columns start right after the name, fixture and parameter columns, and
		// this index is where createAndFillAssertionsColumnGroup begins writing cell text.
		final int gridIndex = getIndexOffsetToAssertionColumns();
		
		createAndFillAssertionsColumnGroup(assertionMatrix.getRowCount(), gridIndex, columnGroups, tests);				
		if (junitRunResultCollection != null)
		{
			// Row i is colored from the result looked up by test i's method name; a missing result
			// gives null, which takes the no-run branch.
			for (int i = 0; i < tests.length; i++)
			{
				final JUnitRunResult runResult = junitRunResultCollection.getRunResult(tests[i].getTestMethodName());
				setRowColorAndTooltip(i, runResult);
			}
		}
		// Runs last so that column packing measures the text already written into every cell.
		setGlobalColumnProperties();
		
		setRedraw(true);
		grid.setRedraw(true);
	}
	
	private void createParametersColumnGroup(String [] parameterNames)
	{
		// With no parameter names neither the input group nor inputColumns is created.
		if (parameterNames == null)
		{
			return;
		}
		inputGridColumnGroup = new GridColumnGroup(grid, SWT.NONE);	
		inputGridColumnGroup.setText(INPUT_GRID_COLUMN_GROUP_TEXT);
		inputColumns = new GridColumn[parameterNames.length + 1]; // one extra for the fixture column (keep column indices aligned!)		
		// The fixture column leads the input group so grid indices match
		// getIndexOffsetToParametersColumns.
		if (hasFixtureColumn())
		{						
			inputColumns[0] = new GridColumn(inputGridColumnGroup, SWT.LEAD); // LEFT = LEAD
			inputColumns[0].setText("fixture"); //$NON-NLS-1$
			for (int i = 1; i < parameterNames.length + 1; i++)
			{
				inputColumns[i] = new GridColumn(inputGridColumnGroup, SWT.LEAD); // LEFT = LEAD
				inputColumns[i].setText(parameterNames[i - 1]);
				inputColumns[i].setSummary(false);
			}
		}
		else
		{
			for (int i = 0; i < parameterNames.length; i++)
			{
				inputColumns[i] = new GridColumn(inputGridColumnGroup, SWT.LEAD); // LEFT = LEAD
				inputColumns[i].setText(parameterNames[i]);
				inputColumns[i].setSummary(false);
			}
		}
	}
	
	private void fillInNonAssertionRows(ExistingUnitTest [] tests)
	{
		// Fixture present: name in column 0, fixture value or empty text in column 1, parameter j
		// in column j + 2.
		if (hasFixtureColumn())
		{
			for (int i = 0; i < tests.length; i++)
			{
				gridItems[i] = new GridItem (grid, SWT.NONE); // unchecked
				gridItems[i].setText(0, tests[i].getTestMethodName());
				if (tests[i] != null && tests[i].getTestFixture() != null && tests[i].getTestFixture().getValue() != null) 
				{
					gridItems[i].setText(1, tests[i].getTestFixture().getValue());
				}
				else
				{
					gridItems[i].setText(1, "");					
				}
				final ExistingUnitTestInput [] testInputs = tests[i].getParameters();
				for (int j = 0; j < testInputs.length; j++)
				{
					gridItems[i].setText(j + 2, testInputs[j].getArgumentValue()); // fill in parameters values for this row
				}
			}
		}
		else
		{
			// No fixture: parameter j goes in column j + 1.
			for (int i = 0; i < tests.length; i++)
			{
				gridItems[i] = new GridItem (grid, SWT.NONE); // unchecked
				gridItems[i].setText(0, tests[i].getTestMethodName());
				final ExistingUnitTestInput [] testInputs = tests[i].getParameters();
				for (int j = 0; j < testInputs.length; j++)
				{
					gridItems[i].setText(j + 1, testInputs[j].getArgumentValue()); // fill in parameters values for this row
				}
			}
		}						
	}

	/**
	 * Codes returned by getColumnType to classify a grid column index.
	 */
	protected final int TEST_NAME_COLUMN_TYPE = 0;
	protected final int FIXTURE_COLUMN_TYPE = 1;
	protected final int PARAMETER_COLUMN_TYPE = 2;
	protected final int ASSERTION_COLUMN_TYPE = 3;
	protected final int BLANK_ASSERTION_COLUMN_TYPE = 4;
	protected final int UNKNOWN_COLUMN_TYPE = -1;

	/**
	 * Walks the column ranges left to right. Example with a fixture, 2 parameters, 5 assertion
	 * columns of which 1 is blank: 0 name, 1 fixture, 2 to 3 parameters, 4 to 7 assertions, 8
	 * blank assertion, 9 and up unknown. Without the fixture every boundary moves left by one.
	 */
	protected int getColumnType(int columnIndex) 
	{
		// Reads the parameter names and the blank count each time, so it needs a current testGroup
		// with non-null parameter names.
		final int parameterCount = testGroup.getParameterNames().length;
		int totalColumnCount;
		if (editableAssertionMatrix != null) 
		{
			totalColumnCount = editableAssertionMatrix.length;
		} 
		else totalColumnCount = 0;		
		int blankAssertionGroupSize = blankAssertionManager.getSize();
		if (columnIndex == 0) 
		{
			return TEST_NAME_COLUMN_TYPE;
		} 
		else if (hasFixtureColumn()) 
		{
			if (columnIndex == 1) 
			{
				return FIXTURE_COLUMN_TYPE;
			} 
			else if (columnIndex < parameterCount + 2) 
			{
				return PARAMETER_COLUMN_TYPE;
			} 
			else if (columnIndex <= parameterCount + 1 + totalColumnCount - blankAssertionGroupSize) 
			{
				return ASSERTION_COLUMN_TYPE;
			} 
			else if (columnIndex <= parameterCount + 1 + totalColumnCount) 
			{
				return BLANK_ASSERTION_COLUMN_TYPE;
			} 
			else 
			{
				return UNKNOWN_COLUMN_TYPE;
			}
		} 
		else 
		{
			if (columnIndex < parameterCount + 1) 
			{
				return PARAMETER_COLUMN_TYPE;
			} 
			else if (columnIndex <= parameterCount + totalColumnCount - blankAssertionGroupSize) 
			{
				return ASSERTION_COLUMN_TYPE;
			} 
			else if (columnIndex <= parameterCount + totalColumnCount) 
			{
				return BLANK_ASSERTION_COLUMN_TYPE;
			} 
			else 
			{
				return UNKNOWN_COLUMN_TYPE;
			}
		}
	}
	
	/**
	 * Populate the  assertions columns.  Some of these columns will contain
	 * expected values columns.  Other columns will contain blank assertions.
	 */
	private void createAndFillAssertionsColumnGroup(
		int rowCount, int gridColumnIndex, 
		AssertionMatrix.ColumnGroup [] columnGroups, ExistingUnitTest [] tests)
	{
		// Bad arguments are logged and the method returns early, leaving the assertion columns and
		// blank rows unbuilt rather than throwing.
		if (rowCount < 0)
		{
			CodeProTestsEditorPlugin.log(new IllegalArgumentException(
				"Row count can't be less than zero in TestsDisplayGrid.createAndFillAssertionsColumnGroup.")); //$NON-NLS-1$
			return;
		}
		
		if (columnGroups == null)
		{
			CodeProTestsEditorPlugin.log(new IllegalArgumentException(
				"Column Groups can't be null in TestsDisplayGrid.createAndFillAssertionsColumnGroup.")); //$NON-NLS-1$
			return;
		}
		
		if (gridColumnIndex < 0)
		{
			CodeProTestsEditorPlugin.log(new IllegalArgumentException(
				"Grid Column Index can't be less than zero in TestsDisplayGrid.createAndFillAssertionsColumnGroup.")); //$NON-NLS-1$
			return;
		}		
		
		final BlankAssertion [] blankAssertions = getBlankAssertions();
		final int blankAssertionCount = blankAssertions.length;		

		assertionGridColumnGroup = new GridColumnGroup(grid, SWT.NONE);
		assertionGridColumnGroup.setText(ASSERTION_GRID_COLUMN_GROUP_TEXT);
		// A first pass counts the columns of every group plus the blank assertions, so the cell
		// matrix can be sized before any column is made.
		int totalColumnCount = 0;
		for (int j = 0; j < columnGroups.length; j++)
		{
			final AssertionMatrix.Column [] columns = columnGroups[j].getColumns(DEFAULT_ASSERTION_COLUMN_COMPARATOR);
			totalColumnCount += columns.length;
		}
		totalColumnCount += blankAssertionCount;
		
		editableAssertionMatrix = new AbstractEditableAssertionCell[totalColumnCount][rowCount];

		int offsetToColumnGroup = 0;
		for (int j = 0; j < columnGroups.length; j++)
		{
			final AssertionMatrix.Column [] columns = columnGroups[j].getColumns(DEFAULT_ASSERTION_COLUMN_COMPARATOR);
			// A column group with no columns is treated as impossible and aborts the rebuild.
			if (columns.length == 0) throw new IllegalStateException();
			// Reassigned for every group, so after the loop this field holds only the last group's
			// columns.
			this.assertionGridColumns = new GridColumn[columns.length];
			for (int k = 0; k < columns.length; k++, gridColumnIndex++)
			{
				this.assertionGridColumns[k] = new GridColumn(assertionGridColumnGroup, SWT.NONE);
				final String colName = generateColumnName(columns[k].getFirstAssertion());

				this.assertionGridColumns[k].setText(colName);
				// Only the very first assertion column is marked as a summary column.
				if (j == 0 && k == 0) 
				{
					this.assertionGridColumns[k].setSummary(true);
				} 
				else
				{
					this.assertionGridColumns[k].setSummary(false);
				}
				// rowCount comes from the assertion matrix and indexes tests and gridItems too, so
				// it must not exceed the number of tests.
				for (int m = 0; m < rowCount; m++)
				{
					// A test with no assertion in this column gets a placeholder cell tied to the
					// test and column, so its empty cell can still be edited.
					if (columns[k].getAssertion(m) == null)
					{
						// fill the cell with information about the test/assertion location, coming in from the matrix
						// it will know about the test, so you don't need any more information in the constructor.
						this.editableAssertionMatrix[offsetToColumnGroup + k][m] = 
							new NullEditableAssertionCell(tests[m], columns[k]);
						gridItems[m].setText(gridColumnIndex, 
						this.editableAssertionMatrix[offsetToColumnGroup + k][m].getSource());
					}
					else
					{
						// fill the cell with information about the test/assertion location, coming in from the matrix
						// it will not know about the test, you will need the signature here.
						this.editableAssertionMatrix[offsetToColumnGroup + k][m] = 
							new EditableExpectedAssertionCell(columns[k].getAssertion(m));
						gridItems[m].setText(gridColumnIndex, 
						this.editableAssertionMatrix[offsetToColumnGroup + k][m].getSource());	
					}					
				}
			}			
			// Moves the matrix column offset past this group, while gridColumnIndex has already
			// advanced once per column inside the loop.
			offsetToColumnGroup += columns.length;
		}
		// Blank assertion columns follow all existing ones, matching the blank range in
		// getColumnType; every row gets a new-assertion cell built from the template.
		blankAssertionGridColumns = new GridColumn[blankAssertionCount];
		for (int i = 0; i < blankAssertionCount; i++)
		{
			final AssertionTemplate assertionTemplate = blankAssertions[i].getAssertionTemplate();
			blankAssertionGridColumns[i] = new GridColumn(assertionGridColumnGroup, SWT.NONE);				
			blankAssertionGridColumns[i].setText(generateColumnName(assertionTemplate));
			for (int m = 0; m < rowCount; m++)
			{
				// fill the cell with information about the test/assertion location
				// it will not know about the test, you will need the signature here.
				this.editableAssertionMatrix[offsetToColumnGroup + i][m] = 
					new NewAssertionTypeAssertionCell(tests[m], assertionTemplate);
				gridItems[m].setText(gridColumnIndex, this.editableAssertionMatrix[offsetToColumnGroup + i][m].getSource());				
			}
			gridColumnIndex++;
		}

		// Blank rows are added after the test rows, so they never shift the indices of the rows
		// that hold real tests.
		final BlankRow [] blankRows = getBlankRows();
		blankGridItems = new GridItem[blankRows.length];
		for (int i = 0; i < blankRows.length; i++)
		{
			blankGridItems[i] = new GridItem (grid, SWT.NONE); // unchecked
			blankGridItems[i].setText(0, blankRows[i].getMethodName());
			if (blankRows[i].hasFixture())
			{
				// Without a fixture, column 1 is left for the first parameter written below.
				blankGridItems[i].setText(1, blankRows[i].getFixture());				
			}
			final String [] parameters = blankRows[i].getParameters();
			for (int j = 0; j < parameters.length; j++)
			{
				if (parameters[j] != null)
				{
					// Null parameters leave their cells empty; the offset puts parameter j under
					// the same column as in the test rows.
					blankGridItems[i].setText(j + getIndexOffsetToParametersColumns(), parameters[j]);
				}
			}
		}
	}

	/**
	 * background for the grid item, tool tip on the first cell
	 */
	private void setRowColorAndTooltip(int gridItemIndex, JUnitRunResult runResult)
	{
		// -1 means the method name matched no row, so nothing is colored.
		if (gridItemIndex < 0) 
		{
			return;
		}	
		// Earlier tooltips for the row are removed first so a new result never shows stale text.
		grid.clearOverridingToolTips(gridItemIndex); // toss the old
		if (runResult == null) // no runs indicated by the result collection
		{
			// With the execution toggle off, a row without a result is simply white.
			if (!preferences.getExecutionToggle()) // no toggle for execution
			{
				grid.clearOverridingToolTips(gridItemIndex);
				GridUtilities.setRowColor(grid, gridItemIndex, CodeProTestsEditorPlugin.WHITE);
				return;
			}
			// toggle for execution
			for (int i = 0; editableAssertionMatrix != null && i < editableAssertionMatrix.length; i++)
			{
				grid.getItem(gridItemIndex).setBackground(
					this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i, CodeProTestsEditorPlugin.GREY);
				GridUtilities.setToolTip(
					grid, gridItemIndex, this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i,
						"save required for execution of this test"); //$NON-NLS-1$
			}
			GridUtilities.setToolTip(grid, gridItemIndex, 0,
				"save required for execution of this test"); //$NON-NLS-1$
			grid.getItem(gridItemIndex).setBackground(0, CodeProTestsEditorPlugin.GREY);
			return;
		}
		else if (runResult.isSuccessfulRun()) 
		{
			GridUtilities.setRowColor(grid, gridItemIndex, CodeProTestsEditorPlugin.WHITE);
			return;
		}
		else if (runResult.isFailedRun()) 
		{	
			// Builds the failure text from the exception class, its message when present, then the
			// file name and either the line number or an unknown-line note.
			String exceptionMessage = "";
			ExecutionResponse response = runResult.getExecutionResponse();
			if (response != null)
			{
				ExecutionResult result = response.getResult();
				if (result != null)
				{
					exceptionMessage = exceptionMessage + result.getExceptionClassName() + ": "; //$NON-NLS-1$
					if (result.getExceptionMessage() != null) 
					{
						exceptionMessage = exceptionMessage + result.getExceptionMessage() + 
						" "; //$NON-NLS-1$
					}
					// add incrementally to the message so that you know if
					// the compile failed, or you know the file name and line number
					// of the problem, or if the execution failed.
					if (runResult.getLineNumber() != -1)
					{
						exceptionMessage = exceptionMessage + ((char)40) + runResult.getCompilationUnitFileName() + ":" + 
							runResult.getLineNumber() + ((char)41); //$NON-NLS-1$
					}
					else 
					{
						exceptionMessage = exceptionMessage + ((char)40) + runResult.getCompilationUnitFileName() + ":" + 
						" unknown line number" + ((char)41); //$NON-NLS-1$
					}
				}
			}
			// With no failing line known, the name cell turns red with the failure text and every
			// assertion cell turns yellow.
			if (runResult.getLineNumber() == -1)
			{
				for (int i = 0; editableAssertionMatrix != null && i < editableAssertionMatrix.length; i++)
				{
					grid.getItem(gridItemIndex).setBackground(
						this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i, 
						CodeProTestsEditorPlugin.YELLOW);					
				}				
				grid.getItem(gridItemIndex).setBackground(0, CodeProTestsEditorPlugin.RED);
				
				GridUtilities.setToolTip(grid, gridItemIndex, 0, 
					grid.getItem(gridItemIndex).getText(0) + ", " + exceptionMessage);
				return;
			}
			// A known failing line resets the row to white before coloring the name cell red and
			// grading each assertion cell below.
			GridUtilities.setRowColor(grid, gridItemIndex, CodeProTestsEditorPlugin.WHITE);
			grid.getItem(gridItemIndex).setBackground(0, CodeProTestsEditorPlugin.RED);
			
			GridUtilities.setToolTip(grid, gridItemIndex, 0, 
				grid.getItem(gridItemIndex).getText(0) + ", " + exceptionMessage);
			
			for (int i = 0; editableAssertionMatrix != null && i < editableAssertionMatrix.length; i++)
			{
				final AbstractEditableAssertionCell assertionCell = editableAssertionMatrix[i][gridItemIndex];
				// A null cell ends the loop, leaving the remaining columns of this row as they
				// are.
				if (assertionCell == null) return;
				final ExistingUnitTestAssertion assertion = assertionCell.getAssertion();
								
				// Cells with no assertion keep the white set above.
				if (assertion == null)
				{
					continue;
				}
				MethodInvocation methodInvocation = assertion.getAssertionMethodInvocation();
				CompilationUnit unit = ASTNodeUtilities.getCompilationUnit(methodInvocation);
				
				
				// -1 stands for a line that could not be found and leaves the cell white.
				int assertionLocation = -1;
				if (unit != null)
				{
					assertionLocation = compilationUnit.getLineNumber(methodInvocation.getStartPosition());
				}
				boolean writeTooltip;
				String toolTipMessage;
				toolTipMessage = "";
				writeTooltip = false;
				Color color = null;
				String cellText = grid.getItem(gridItemIndex).getText(
					this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i);

				if (assertionLocation <= -1)
				{
					color = CodeProTestsEditorPlugin.WHITE;
				}
				else if (assertionLocation < runResult.getLineNumber())
				{
					color = CodeProTestsEditorPlugin.WHITE;
				}
				else if (assertionLocation == runResult.getLineNumber())
				{
					color = CodeProTestsEditorPlugin.RED;
					toolTipMessage = cellText + ' ' + exceptionMessage;
					writeTooltip = true;
				}
				else if (assertionLocation > runResult.getLineNumber())
				{
					color = CodeProTestsEditorPlugin.YELLOW;
					toolTipMessage = cellText + " (unreachable)";
					writeTooltip = true;
				}
				else
				{
					throw new IllegalStateException();
				}
				grid.getItem(gridItemIndex).setBackground(
					this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i, color);
				if (writeTooltip)
				{
					GridUtilities.setToolTip(
						grid, gridItemIndex, this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i, toolTipMessage);
				}
			}
			return;
		}
		else if (runResult.isTimeoutError()) 
		{
			GridUtilities.setRowColor(grid, gridItemIndex, CodeProTestsEditorPlugin.WHITE);
			grid.getItem(gridItemIndex).setBackground(0, CodeProTestsEditorPlugin.YELLOW);
			GridUtilities.setToolTip(grid, gridItemIndex, 0, "time out error"); //$NON-NLS-1$
			GridUtilities.setToolTip(grid, gridItemIndex, 0, "time out error"); //$NON-NLS-1$
			for (int i = 0; editableAssertionMatrix != null && i < editableAssertionMatrix.length; i++)
			{
				grid.getItem(gridItemIndex).setBackground(this.getIndexOffsetToParametersColumns() + 
					testGroup.getParameterNames().length + i, CodeProTestsEditorPlugin.YELLOW);
				GridUtilities.setToolTip(
					grid, gridItemIndex, this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i, "time out error");
			}
			return;
		}
		else if (runResult.isInternalError()) 
		{
			GridUtilities.setRowColor(grid, gridItemIndex, CodeProTestsEditorPlugin.WHITE);
			grid.getItem(gridItemIndex).setBackground(0, CodeProTestsEditorPlugin.RED);
			GridUtilities.setToolTip(grid, gridItemIndex, 0, "internal execution error");
			for (int i = 0; editableAssertionMatrix != null && i < editableAssertionMatrix.length; i++)
			{
				grid.getItem(gridItemIndex).setBackground(this.getIndexOffsetToParametersColumns() + 
					testGroup.getParameterNames().length + i, CodeProTestsEditorPlugin.RED);
				GridUtilities.setToolTip(
					grid, gridItemIndex, this.getIndexOffsetToParametersColumns() + testGroup.getParameterNames().length + i, "internal execution error");
			}
			return;
		}
		else 
		{
			GridUtilities.setRowColor(grid, gridItemIndex, CodeProTestsEditorPlugin.WHITE);
			return;
		}
	}

	/**
	 * Linear search on column 0 text; the first row whose name equals the method name wins, and
	 * blank rows are searched too.
	 */
	private int getGridItemIndex(String methodName)
	{
		final GridItem [] gridItems = grid.getItems();
		for (int i = 0; i < gridItems.length; i++)
		{
			if (gridItems[i].getText(0).equals(methodName))
			{				
				return i;
			}
		}
		return -1;
	}
	
	// this is an editor alternative to removeAll
	private void clear()
	{
		// GridColumn
		if (nameColumn != null && !nameColumn.isDisposed())
		{
			nameColumn.dispose();
			nameColumn = null;
		}		
		if (inputGridColumnGroup != null && !inputGridColumnGroup.isDisposed())
		{
			inputGridColumnGroup.dispose();
			inputGridColumnGroup = null;
		}
		if (inputColumns != null && inputColumns.length > 0)
		{
			for (int i = 0; i < inputColumns.length; i++)
			{
				if (inputColumns[i] != null && !inputColumns[i].isDisposed())
				{
					inputColumns[i].dispose();
				}			
			}			
		}
		// GridItem
		if (gridItems != null && gridItems.length > 0)
		{
			for (int i = 0; i < gridItems.length; i++)
			{
				if (gridItems[i] != null && !gridItems[i].isDisposed())
				{
					gridItems[i].dispose();
				}			
			}			
		}
		
		// GridColumn
		if (assertionGridColumns != null && assertionGridColumns.length > 0)
		{
			for (int i = 0; i < assertionGridColumns.length; i++)
			{
				if (assertionGridColumns[i] != null && !assertionGridColumns[i].isDisposed())
				{
					assertionGridColumns[i].dispose();
				}			
			}			
		}
		
		if (blankAssertionGridColumns != null && blankAssertionGridColumns.length > 0)
		{
			for (int i = 0; i < blankAssertionGridColumns.length; i++)
			{
				if (blankAssertionGridColumns[i] != null && !blankAssertionGridColumns[i].isDisposed())
				{
					blankAssertionGridColumns[i].dispose();
				}			
			}			
		}
		
		// GridColumnGroup
		if (assertionGridColumnGroup != null && !assertionGridColumnGroup.isDisposed())
		{
			assertionGridColumnGroup.dispose();
			assertionGridColumnGroup = null;
		}
		
		// GridItem
		if (blankGridItems != null && blankGridItems.length > 0)
		{
			for (int i = 0; i < blankGridItems.length; i++)
			{
				if (blankGridItems[i] != null && !blankGridItems[i].isDisposed())
				{
					blankGridItems[i].dispose();
				}			
			}			
		}		
		// removeAll then drops any items not tracked in the arrays above.
		if (grid != null && !grid.isDisposed())
		{
			grid.removeAll();
		}
		// Nulling the matrix makes the assertion loops in setRowColorAndTooltip skip their cells
		// until the next rebuild.
		editableAssertionMatrix = null;
		grid.clearAllOverriddingToolTips();
		return;
	}
	
	private void setGlobalColumnProperties()
	{
		// Every column gets the fixed resize and move flags and is packed to fit its contents.
		final GridColumn [] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			columns[i].setResizeable(RESIZABLE_COLUMNS);
			columns[i].setMoveable(MOVEABLE_COLUMNS);
			columns[i].pack(); // size to fit
		}
		
		final GridColumnGroup [] groups = grid.getColumnGroups();
		for (int i = 0; i < groups.length; i++)
		{
			// Groups are found by their title text, so the input and assertion titles must stay
			// distinct.
			if (groups[i].getText().equals(this.INPUT_GRID_COLUMN_GROUP_TEXT))
			{
				GridUtilities.packGridColumnGroup(groups[i], 64);
			}
			else if (groups[i].getText().equals(this.ASSERTION_GRID_COLUMN_GROUP_TEXT))
			{
				GridUtilities.packGridColumnGroup(groups[i], 62);
			}			
		}
	}
	
	/**
	 * The generateColumnName method may need to use your unit tests assertion type,
	 * your actual sub-expression, or your expected child expression depending
	 * on the type of the assertion.
	 * @return Calculate and return the appropriate column name.
	 */
	private String generateColumnName(ExistingUnitTestAssertion assertion)
	{
		// assertEquals and assertSame use the actual expression text as the column name, and
		// assertNotSame prefixes it with "! ". assertTrue and assertFalse become "boolean", and
		// every other method falls through to the name-only overload.
		final String methodName = assertion.getMethodName();

		// TODO: construct a simple type assertion template from these
		if (methodName.equals("assertEquals")) //$NON-NLS-1$
		{
			return assertion.getActual();
		}
		else if (methodName.equals("assertSame")) //$NON-NLS-1$
		{
			return assertion.getActual();
		}
		else if (methodName.equals("assertNotSame")) //$NON-NLS-1$
		{
			return "! " + assertion.getActual(); //$NON-NLS-1$
		}
		else if (methodName.equals("assertTrue")) //$NON-NLS-1$
		{
			return "boolean"; //$NON-NLS-1$
		}
		else if (methodName.equals("assertFalse")) //$NON-NLS-1$
		{
			return "boolean"; //$NON-NLS-1$
		}
		else
		{
			return generateColumnName(methodName);
		}
	}
	
	/**
	 * Uses the part of the template's text before the first open parenthesis
	 * as the column name, or the whole text if there is none.
	 */
	private String generateColumnName(AssertionTemplate assertionTemplate)
	{
		String strTemplate = assertionTemplate.toString();
		// Example: "assertEquals(a, b)" yields "assertEquals". A parenthesis at index 0 fails the
		// > 0 test, so the whole text is returned.
		int firstIndexOfOpenParenthesis = strTemplate.indexOf((char)40); // open parenthesis
		if (firstIndexOfOpenParenthesis > 0)
		{
			String methodName = strTemplate.substring(0, firstIndexOfOpenParenthesis);
			return methodName;
		}
		else
		{
			return strTemplate;
		}
		
	}
		
	/**
	 * Derives a column name from the assertion method name alone.
	 * @return Calculate and return the appropriate column name.
	 */
	private String generateColumnName(String methodName)
	{
		// Known assertion methods map to short fixed labels; for example assertNotNull becomes "!
		// null".
		if (methodName.equals("assertTrue")) //$NON-NLS-1$
		{
			return "boolean"; //$NON-NLS-1$
		}
		else if (methodName.equals("assertFalse")) //$NON-NLS-1$
		{
			return "boolean"; //$NON-NLS-1$
		}
		else if (methodName.equals("assertNotNull")) //$NON-NLS-1$
		{
			return "! null"; //$NON-NLS-1$
		}		
		else if (methodName.equals("assertNull")) //$NON-NLS-1$
		{
			return "null"; //$NON-NLS-1$
		}
		else if (methodName.equals("assertEquals")) //$NON-NLS-1$
		{
			return "equals"; //$NON-NLS-1$
		}
		else if (methodName.equals("assertSame")) //$NON-NLS-1$
		{
			return "same"; //$NON-NLS-1$
		}
		else if (methodName.equals("assertNotSame")) //$NON-NLS-1$
		{
			return "not same"; //$NON-NLS-1$
		}
		else if (methodName.equals("fail")) //$NON-NLS-1$
		{
			return "fail"; //$NON-NLS-1$
		}
		else
		{
			// Any other name loses its first six characters, so "assertThat" becomes "That"; a
			// name shorter than six characters makes substring throw.
			return methodName.substring(6); // strip off "assert" prefix
		}
	}
}
