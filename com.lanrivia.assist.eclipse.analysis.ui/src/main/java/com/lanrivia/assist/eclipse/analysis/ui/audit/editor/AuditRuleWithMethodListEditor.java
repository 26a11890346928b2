package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Basic editor for an audit rule that contains a list of method signatures.
 * 
 */
public abstract class AuditRuleWithMethodListEditor extends BasicAuditRuleEditor
{

/**
 * This is false until fillEditor reads it from the rule. SignatureValidator consults it to decide
 * whether a signature without parentheses is accepted.
 */
private boolean requiresParameters;
private Label primaryLabel;
List methodList;
private Button addButton;
Button editButton;
Button removeButton;

/**
 * Create the controls for the method list.  The parent should have a grid layout.
 */
public void createMethodListEditor(Composite parent, int columnCount, String labelText)
{
	primaryLabel = new Label(parent, SWT.NONE);
	primaryLabel.setText(labelText);
	GridData data = new GridData();
	data.horizontalSpan = columnCount;
	primaryLabel.setLayoutData(data);

	Composite panel = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	panel.setLayout(layout);
	data = new GridData(GridData.FILL_BOTH);
	data.horizontalSpan = columnCount;
	panel.setLayoutData(data);

	methodList = new List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	data = new GridData(GridData.FILL_BOTH);
	data.widthHint = 100;
	data.heightHint = 100;
	data.horizontalIndent = 16;
	methodList.setLayoutData(data);
	// Edit needs exactly one selected entry because editMethod works on a single index; Remove
	// accepts any number.
	methodList.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			int count = methodList.getSelectionCount();
			editButton.setEnabled(count == 1);
			removeButton.setEnabled(count > 0);
		}
	});

	Composite buttons = new Composite(panel, SWT.NONE);
	layout = new GridLayout();
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	buttons.setLayout(layout);
	data = new GridData(GridData.VERTICAL_ALIGN_FILL);
	buttons.setLayoutData(data);

	addButton = new Button(buttons, SWT.PUSH);
	addButton.setText("Add...");
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	addButton.setLayoutData(data);
	addButton.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			addMethod();
		}
	});

	editButton = new Button(buttons, SWT.PUSH);
	editButton.setText("Edit...");
	editButton.setEnabled(false);
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	editButton.setLayoutData(data);
	editButton.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			editMethod();
		}
	});

	removeButton = new Button(buttons, SWT.PUSH);
	removeButton.setText("Remove");
	removeButton.setEnabled(false);
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	removeButton.setLayoutData(data);
	removeButton.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			int[] selectedIndices = methodList.getSelectionIndices();

			// Entries are removed from the highest index down so the remaining indices stay valid.
			// Nothing is selected afterwards, so both buttons are disabled.
			for (int i = selectedIndices.length - 1; i >= 0; i--)
			{
				methodList.remove(selectedIndices[i]);
			}
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	});

	Label filler = new Label(buttons, SWT.NONE);
	data = new GridData(GridData.FILL_VERTICAL);
	filler.setLayoutData(data);
}

/**
 * Fills the editor with the contents of the rule.
 */
public void fillEditor(AuditRule auditRule)
{
	super.fillEditor(auditRule);

	if (auditRule instanceof AuditRuleWithMethodList)
	{
		AuditRuleWithMethodList rule = (AuditRuleWithMethodList)auditRule;
		requiresParameters = rule.getRequiresParameters();
		MethodDescriptor[] methods = rule.getMethods();

		// Entries are appended without clearing the list first; restoreDefaults is the method that
		// replaces the contents.
		for (int i = 0; i < methods.length; i++)
		{
			methodList.add(methods[i].getEncoding());
		}
	}
}

/**
 * Updates the content of the rule based on the editor's settings.
 */
public void applyChanges(AuditRule auditRule)
{
	super.applyChanges(auditRule);

	if (auditRule instanceof AuditRuleWithMethodList)
	{
		AuditRuleWithMethodList rule = (AuditRuleWithMethodList)auditRule;
		String[] items = methodList.getItems();
		int count = items.length;
		MethodDescriptor[] methods = new MethodDescriptor[count];

		for (int i = 0; i < count; i++)
		{
			// Each entry is turned back into a MethodDescriptor from its text, which is either an
			// encoding from the rule or a string the validator accepted.
			methods[i] = new MethodDescriptor(items[i]);
		}
		rule.setMethods(methods);
	}
}

/**
 * Updates the editor so that it shows the rule's parameters with their default values.
 */
public void restoreDefaults(AuditRule auditRule)
{
	super.restoreDefaults(auditRule);

	if (auditRule instanceof AuditRuleWithMethodList)
	{
		AuditRuleWithMethodList rule = (AuditRuleWithMethodList)auditRule;
		MethodDescriptor[] methods = rule.getDefaultMethods();

		// The old entries are cleared before the defaults are loaded, and nothing is selected
		// afterwards.
		methodList.removeAll();
		for (int i = 0; i < methods.length; i++)
		{
			methodList.add(methods[i].getEncoding());
		}
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
	}
}

/**
 * Open the input dialog and add the method entered by the user.
 */
protected void addMethod()
{
	// This snapshot is taken before the dialog opens. It is used both for the validator's
	// duplicate check and for choosing the insertion index.
	String[] methods = methodList.getItems();
	InputDialog dialog = new InputDialog(
								methodList.getShell(),
								"Add Method",
								"Enter the signature of the method to be added:",
								"",
								new SignatureValidator(methods));
	if (dialog.open() == Window.OK)
	{
		String newMethod = dialog.getValue();
		int insertionIndex = findInsertionIndex(methods, newMethod);
		// An index of -1 means the text is already listed, so nothing is added.
		if (insertionIndex >= 0)
		{
			methodList.add(newMethod, insertionIndex);
			// The new entry becomes the only selection, so Edit and Remove are enabled to match.
			methodList.select(insertionIndex);
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
		}
	}
}

/**
 * Open the input dialog and edit the method signature selected by the user.
 */
protected void editMethod()
{
	String[] methods = methodList.getItems();
	// This expects exactly one selected entry, which is guaranteed by Edit being enabled only
	// then. With no selection the index is -1 and the array access below throws.
	int selectionIndex = methodList.getSelectionIndex();
	InputDialog dialog = new InputDialog(
								methodList.getShell(),
								"Edit Method",
								"Edit the signature of the method:",
								methods[selectionIndex],
								new SignatureValidator(methods));
	if (dialog.open() == Window.OK)
	{
		String newMethod = dialog.getValue();
		// The old entry is removed first and the items are re-read, so the insertion index is
		// computed against the list without it.
		methodList.remove(selectionIndex);
		methods = methodList.getItems();
		int insertionIndex = findInsertionIndex(methods, newMethod);
		if (insertionIndex >= 0)
		{
			methodList.add(newMethod, insertionIndex);
			methodList.select(insertionIndex);
			removeButton.setEnabled(true);
		}
		else
		{
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}
}

/**
 * Returns the index at which the given element can be inserted into the array so that the
 * elements will remain sorted.  If the element is found in the array then return -1; that
 * indicates that the element does not need to be inserted.
 */
private int findInsertionIndex(String[] array, String element)
{
	// This is a linear scan that expects a sorted array. For ["a.B.x", "a.B.z"], "a.B.y" gives 1,
	// "a.B.x" gives -1, and an empty array gives 0.
	int listSize = array.length;

	for (int i = 0; i < listSize; i++)
	{
		int order = array[i].compareTo(element);
		if (order == 0)
		{
			return -1;
		}
		else if (order > 0)
		{
			return i;
		}
	}
	return listSize;
}

/**
 * An input validator that ensures that the content of the input field defines a
 * new method.  For the purpose of this validator, a new method is defined as a
 * method whose signature cannot be found in a list of existing method
 * signatures.
 */
public class SignatureValidator implements IInputValidator
{
/**
 * This holds the list as it was when the dialog opened; later list changes are not seen.
 */
private String[] existingMethods;

public SignatureValidator(String[] existingMethods)
{
	this.existingMethods = existingMethods;
}

/**
 * Returns null for acceptable text and otherwise an error message. Accepted shapes are
 * "Type.method(p1,p2)", and "Type.method" when parameters are not required. A blank anywhere is
 * rejected.
 */
public String isValid(String newText)
{
	// Check for trivial problems
	if (newText.length() == 0)
		return "Method signature cannot be empty";
	else if (newText.indexOf(' ') != -1)
		return "Method signature cannot have the ' ' character";

	// Check for general structure problems
	int leftParenIndex = newText.indexOf('(');
	int periodIndex;
	// Only a period before the '(' counts, so dots inside parameter types do not count as the
	// type/method separator.
	if (leftParenIndex < 0)
		periodIndex = newText.lastIndexOf('.');
	else
		periodIndex = newText.lastIndexOf('.', leftParenIndex - 1);
	// A value of -1 means there is no period, and 0 means a leading period; either way there is no
	// type name. For example, "m(int)" and ".m()" both fail here.
	if (periodIndex <= 0)
		return "Missing type name";
	else if (periodIndex == leftParenIndex - 1)
		return "Missing method name";
	else if (leftParenIndex < 0)
	{
		// A signature without parentheses returns at this point, before the duplicate check below.
		if (!requiresParameters)
			return null;
		else
			return "Missing parameters";
	}

	// Check for parameter problems
	int rightParenIndex = newText.indexOf(')');
	// Only the first ')' is examined, and it must be the last character, so "a.B.m(int)x" is
	// rejected.
	if (rightParenIndex < 0)
		return "Missing closing parenthesis";
	else if (rightParenIndex < leftParenIndex)
		return "Misplaced parentheses";
	else if (rightParenIndex != newText.length() - 1)
		return "Invalid text after right parenthesis";
	int commaIndex = newText.indexOf(',');
	if (commaIndex >= 0 && commaIndex < leftParenIndex)
		return "Misplaced comma";
	// Starting from the '(' position makes a comma right after it count as empty, as in
	// "a.B.m(,int)", and likewise two adjacent commas, as in "a.B.m(int,,long)". "a.B.m()"
	// contains no commas and passes.
	int lastCommaIndex = leftParenIndex;
	while (commaIndex >= 0)
	{
		if (commaIndex == lastCommaIndex + 1)
			return "Empty parameter";
		lastCommaIndex = commaIndex;
		commaIndex = newText.indexOf(',', commaIndex + 1);
	}
	if (lastCommaIndex > leftParenIndex && rightParenIndex == lastCommaIndex + 1)
		return "Empty parameter";
	
	// Check for duplicates
	for (int i = 0; i < existingMethods.length; i++)
	{
		// The duplicate check is an exact, case-sensitive string comparison.
		if (existingMethods[i].equals(newText))
			return "The method is already in the list";
	}
	
	return null;
}
}

}
