package com.lanrivia.assist.eclipse.junit.editor.dialog;

import com.lanrivia.assist.eclipse.junit.editor.core.StringUtilities;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for building an assertion template from the assertion type chosen in the combo
 * and the message, expected and actual values entered by the user.
 * 
 * The last item in the combo is "fail(", which shows a panel with only a message.
 */
public class CreateAssertionTemplateDialog extends Dialog {

	private AssertionTemplateWrapper assertionTemplateWrapper;


	private Combo assertionCombo;
	
	private Text messageText1;
	private Text messageText2;
	private Text messageText3;
	private Text expectedText1;
	private Text expectedText2;
	private Text actualText1;
	
	private Label quote1;
	private Label quote2;
	private Label quote3;
	private Label quote4;
	private Label quote5;
	private Label quote6;
	private Label commaLabel1;	
	private Label commaLabel2;
	private Label commaLabel3;
	private Label closedParenthesisLabel;
	
	private StackLayout stackLayout = new StackLayout();
	private Composite stackedPanel;
	private Composite signature1Panel;
	private Composite signature2Panel;
	private Composite signature3Panel;
	private int stackIndex; 

	private ModifyListener messageModifyListener = new ModifyListener() {
		/**
		 * When the text consists of a single double quote with the cursor after it,
		 * replaces it with two quotes and places the cursor between them.
		 */
		public void modifyText(ModifyEvent e) {
			Text text = (Text)e.getSource();
			// Fires only when the whole text is a single quote with the caret after it, so a quote
			// typed into existing text is left alone. The setText below fires this listener again,
			// but the text is then two characters, so it does not loop.
			if (text.getText().equals("\"") && text.getSelection().x == 1 && text.getSelection().y == 1) {
				text.setText("\"\"");
				text.setSelection(1, 1);	
			}
		}
	};
	
	private ModifyListener updateResultModifyListener = new ModifyListener() {
		/**
		 * Update the assertion template based on user input in the dialog, typed, pasted or
		 * dropped.
		 */
		public void modifyText(ModifyEvent e) {
			updateResult();
		}
	};

	private static final String USER_GRID_EDITABLE_TEXT = "grid_editable";
	/**
	 * The order matters: comboSelectionChange matches by index, and index 0 is the initial
	 * selection, which pairs with signature1Panel.
	 */
	private static final String[] ASSERTION_TYPES = 
		new String[] {"assertEquals(",		//Equality item  
					  "assertTrue(",	
					  "assertFalse(",	 
					  "assertNull(", 
					  "assertNotNull(",
					  "assertSame(",
					  "assertNotSame(", 
					  "fail("
					  }; 
	
	/**
	 * Instantiates a create assertion template dialog.
	 * @param parent - the parent shell
	 * @param assertionTemplateWrapper - receives the created assertion template
	 */
	public CreateAssertionTemplateDialog(Shell parent, AssertionTemplateWrapper assertionTemplateWrapper) {
		super(parent);
		this.assertionTemplateWrapper = assertionTemplateWrapper;
	}

	/**
	 * Creates the dialog's composite widgets.
	 * @param parent - the dialog's parent
	 */
	protected Control createDialogArea(Composite parent)  {
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		parent.setLayoutData(new GridData());
		mainComposite.setLayout(new FillLayout());
		
		//Combo panel
		Composite comboPanel = new Composite(mainComposite, SWT.NONE);
		comboPanel.setLayout(new GridLayout(1, true));

		//Main Combo
		assertionCombo = new Combo(comboPanel, SWT.READ_ONLY | SWT.BORDER);
		assertionCombo.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (int i = 0; i < ASSERTION_TYPES.length; i++) {
			assertionCombo.add(ASSERTION_TYPES[i]);	
		}
		assertionCombo.select(0);
		// Shows all eight items without scrolling.
		assertionCombo.setVisibleItemCount(assertionCombo.getItemCount());
		assertionCombo.addSelectionListener(new SelectionListener() {
			/**
			 * Upon user selection in the main combo, the appropriate signature panel 
			 * should appear via the stackLayout.
			 */
			public void widgetSelected(SelectionEvent e) {
				comboSelectionChange();
				// comboSelectionChange must run first so updateResult reads the new stackIndex and
				// panel.
				updateResult();
			}
			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		//Stacked signature panel
		stackedPanel = new Composite(mainComposite, SWT.NONE);
		stackedPanel.setLayout(stackLayout);
	
		//Message: expected: actual
		//signature1Panel
		signature1Panel = new Composite(stackedPanel, SWT.NONE);
		signature1Panel.setLayout(new GridLayout(8, false));
		quote1 = new Label(signature1Panel, SWT.LEFT );
		quote1.setLayoutData(new GridData());
		quote1.setText("\"");
		messageText1 = new Text(signature1Panel, SWT.LEFT | SWT.BORDER)	;
		messageText1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Only this message field auto-pairs a typed double quote.
		messageText1.addModifyListener(messageModifyListener);
		messageText1.addModifyListener(updateResultModifyListener);
		messageText1.addTraverseListener(new TraverseListener() {
			/**
			 * Captures the tab key and shift tab key so that focus moves on to the actual
			 * text or back to the main combo. 
			 */
			public void keyTraversed(TraverseEvent e) {
				// Tab skips the read-only expected field and goes straight to the actual value.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					actualText1.setFocus();
					e.doit = false;
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					assertionCombo.setFocus();		
					e.doit = false;
				}	
			}
		});		
		quote2 = new Label(signature1Panel, SWT.LEFT );
		quote2.setLayoutData(new GridData());
		quote2.setText("\"");
		commaLabel1 = new Label(signature1Panel, SWT.LEFT);
		commaLabel1.setLayoutData(new GridData());
		commaLabel1.setText(", ");
		expectedText1 = new Text(signature1Panel, SWT.LEFT)	;
		expectedText1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// This field is read-only and only labels the expected position; the template writes {0}
		// there instead.
		expectedText1.setText(USER_GRID_EDITABLE_TEXT);
		expectedText1.setEditable(false);
		commaLabel2 = new Label(signature1Panel, SWT.LEFT);
		commaLabel2.setLayoutData(new GridData());
		commaLabel2.setText(", ");
		actualText1 = new Text(signature1Panel, SWT.LEFT | SWT.BORDER)	;
		actualText1.addModifyListener(updateResultModifyListener);
		actualText1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		actualText1.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					//The OK button gets focus when it is enabled. Otherwise, the cancel button does.
					if (getButton(IDialogConstants.OK_ID).isEnabled()) {
						getButton(IDialogConstants.OK_ID).setFocus();	
					} else {
						getButton(IDialogConstants.CANCEL_ID).setFocus();
					}
					e.doit = false;
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					messageText1.setFocus();		
					e.doit = false;
				}	
			}
		});		
		closedParenthesisLabel = new Label(signature1Panel, SWT.LEFT );
		closedParenthesisLabel.setLayoutData(new GridData());
		closedParenthesisLabel.setText(")");		
		
		//Message: Condition
		//signature2Panel
		signature2Panel = new Composite(stackedPanel, SWT.NONE);
		signature2Panel.setLayout(new GridLayout(6, false));		
		quote3 = new Label(signature2Panel, SWT.LEFT );
		quote3.setLayoutData(new GridData());
		quote3.setText("\"");
		messageText2 = new Text(signature2Panel, SWT.LEFT | SWT.BORDER)	;
		messageText2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		messageText2.addModifyListener(updateResultModifyListener);
		messageText2.setEditable(true);
		messageText2.setEnabled(true);
		quote4 = new Label(signature2Panel, SWT.LEFT );
		quote4.setLayoutData(new GridData());
		quote4.setText("\"");	
		commaLabel3 = new Label(signature2Panel, SWT.LEFT);
		commaLabel3.setLayoutData(new GridData());
		commaLabel3.setText(", ");
		expectedText2 = new Text(signature2Panel, SWT.LEFT | SWT.BORDER)	;
		expectedText2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		expectedText2.addModifyListener(updateResultModifyListener);
		expectedText2.setEditable(true);
		expectedText2.setEnabled(true);
		closedParenthesisLabel = new Label(signature2Panel, SWT.LEFT );
		closedParenthesisLabel.setLayoutData(new GridData());
		closedParenthesisLabel.setText(")");

		//Message
		//signature3Panel
		signature3Panel = new Composite(stackedPanel, SWT.NONE);
		signature3Panel.setLayout(new GridLayout(4, false));		
		quote5 = new Label(signature3Panel, SWT.LEFT );
		quote5.setLayoutData(new GridData());
		quote5.setText("\"");	
		messageText3 = new Text(signature3Panel, SWT.LEFT | SWT.BORDER)	;
		messageText3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		messageText3.addModifyListener(updateResultModifyListener);
		messageText3.setEditable(true);
		messageText3.setEnabled(true);
		quote6 = new Label(signature3Panel, SWT.LEFT );
		quote6.setLayoutData(new GridData());
		quote6.setText("\"");
		closedParenthesisLabel = new Label(signature3Panel, SWT.LEFT );
		closedParenthesisLabel.setLayoutData(new GridData());
		closedParenthesisLabel.setText(")");		

		//Start with the first signature panel, matching the initial combo selection.
		stackIndex = 1;
		stackedPanel.layout();	
		stackLayout.topControl = signature1Panel;

		return mainComposite;	
	}
	
	/**
	 * Sets the dialog title on the shell.
	 * 
	 * @param shell the shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Create an Assertion-Column Dialog");
	}	

	/**
	 * Creates the standard buttons bar and disables the OK button 
	 * 
	 * @param parent the parent composite
	 */	
	protected Control createButtonBar(Composite parent) {
		Control control =  super.createButtonBar(parent);
		// The OK button exists only after super.createButtonBar, so it cannot be disabled in
		// createDialogArea. It starts disabled because no required value has been entered yet.
		enableOKButton(false);
		return control;
	}

	/**
	 * Change the assertion signature depending on the item in the assertionCombo selected.
	 */
	private void comboSelectionChange() {
		String selectedText = assertionCombo.getText();
		if (selectedText.equals(ASSERTION_TYPES[0])) {
			stackLayout.topControl = signature1Panel;
			stackIndex = 1;
		} else if (selectedText.equals(ASSERTION_TYPES[1])) {
			stackLayout.topControl = signature2Panel;
			stackIndex = 2;
		} else if (selectedText.equals(ASSERTION_TYPES[2])) {
			stackLayout.topControl = signature2Panel;
			stackIndex = 2;
		} else if (selectedText.equals(ASSERTION_TYPES[3])) {
			stackLayout.topControl = signature2Panel;
			stackIndex = 2;
		} else if (selectedText.equals(ASSERTION_TYPES[4])) {
			stackLayout.topControl = signature2Panel;
			stackIndex = 2;
		} else if (selectedText.equals(ASSERTION_TYPES[5])) {
			stackLayout.topControl = signature1Panel;
			stackIndex = 1;		
		} else if (selectedText.equals(ASSERTION_TYPES[6])) {
			stackLayout.topControl = signature1Panel;
			stackIndex = 1;
		} else if (selectedText.equals(ASSERTION_TYPES[7])) {
			stackLayout.topControl = signature3Panel;
			stackIndex = 3;
		} else {
			// Cannot be reached while the read-only combo holds only ASSERTION_TYPES; this keeps
			// the array and this chain from drifting apart unnoticed.
			throw new IllegalStateException();	
		}	
		stackedPanel.layout();
	}

	/**
	 * Enables or disables the OK button in the dialog.  Effectively this button
	 * is only enabled if user input from the text areas of the dialog have met the 
	 * conditions for it to be enabled.
	 * @param enable - enable this OK button if true, disable it otherwise
	 */
	private void enableOKButton(boolean enable) {
		getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}

	/**
	 * Sets this assertionWrapper template to the proper String
	 */
	private void updateResult() {
		String assertionTemplateStr = assertionCombo.getText();
		switch(stackIndex) {
			case 1:
				//OK stays disabled until an actual value has been entered
				if (actualText1.getText().equals("")) {
					enableOKButton(false);
				} else {
					enableOKButton(true);
					String message;
					if (messageText1.getText().equals("")) {
						// null here means the message argument is left out entirely.
						message = null;
					} else if(!StringUtilities.hasEnclosingQuotations(messageText1.getText())) {
						message = 
							StringUtilities.insertEnlosingQuotations(
													messageText1.getText());
					} else {
						message = messageText1.getText();
					}
					if (message != null) {
						assertionTemplateStr += message + ", ";	
					}	
					// The expected argument is always the literal {0} placeholder, never dialog
					// text. Example: assertEquals( with message "hi" (already quoted) and actual x
					// gives assertEquals("hi", {0}, x);
					assertionTemplateStr += "{0}, " +	actualText1.getText() + ");";
					
					//Now set this assertionWrapper to proper value
					assertionTemplateWrapper.setTemplate(assertionTemplateStr);
				}
				break;
			case 2:
				// The second field is required. With an empty message the result is just the type
				// and argument, e.g. assertTrue(flag);
				if (expectedText2.getText().equals("")) {
					enableOKButton(false);
				} else {
					enableOKButton(true);
					if (messageText2.getText().equals("")) {
						assertionTemplateStr += expectedText2.getText() + ");";
					} else {
						assertionTemplateStr += processMessageInput(messageText2.getText()) + ", " + 
												expectedText2.getText() + ");";
					}
					assertionTemplateWrapper.setTemplate(assertionTemplateStr);
				}	
				break;
			case 3:
				// fail( needs no argument, so OK is always enabled; an empty message gives fail();
				enableOKButton(true);
				assertionTemplateStr += processMessageInput(messageText3.getText()) + 
										");";
				assertionTemplateWrapper.setTemplate(assertionTemplateStr);
				break;
			default:
				// stackIndex is only ever set to 1, 2 or 3.
				throw new IllegalStateException();	
		}
	}

	/**
	 *	Inserts enclosing quotations if they have not been inserted by the user
	 *	to fix a possible compilation error in the resulting assertion statement
	 * @param input - text to be checked for enclosing quotations
	 * @return - the input with enclosing quotations, or an empty string if the
	 * input is null or empty.
	 */
	private String processMessageInput(String input) {
		// Null or empty becomes "". Case 2 checks for an empty message before calling, so no stray
		// comma is produced there.
		if (input == null || input.equals("")) {
			return "";
		} else if (StringUtilities.hasEnclosingQuotations(input)) {
			return input;
		} else {
			return StringUtilities.insertEnlosingQuotations(input);
		}
	}		
}
