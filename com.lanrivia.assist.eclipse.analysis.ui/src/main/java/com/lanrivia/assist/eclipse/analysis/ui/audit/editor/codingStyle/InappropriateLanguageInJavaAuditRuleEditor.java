package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.InappropriateLanguageInJavaAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.InputDialog;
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
 * AuditRuleEditor for the InappropriateLanguageInJavaAuditRule rule. The editor
 * allows the user to edit the severity of the rule, specify whether comments and identifiers
 * should be checked for inappropriate language, specify a list of inappropriate words, and
 * switch to using a list of words stored internally in the tool.
*
 */
public class InappropriateLanguageInJavaAuditRuleEditor extends BasicAuditRuleEditor
{
	//Fields
	private ArrayList words = new ArrayList();		//Keeps sorted collection

	//Widgets
	private Button checkComments;
	private Button checkIdentifiers;
	List wordList;
	private Button addWordButton;
	Button removeWordButton;
	private Button useInternalPatterns;

	/**
	 * Constructor for InappropriateLanguageInJavaAuditRuleEditor.
	 */
	public InappropriateLanguageInJavaAuditRuleEditor()
	{
		super();
	}

	/**
	 * @see AuditRuleEditor#createEditor(Composite)
	 */
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		//Create the severity editor widgets
		createMultiColumnSeverityEditor(parent, 2);

		//Create the additional editor elements
		checkComments = new Button(parent, SWT.CHECK);
		checkComments.setText("Check comments");
		GridData data = new GridData();
		data.horizontalSpan = 2;
		checkComments.setLayoutData(data);

		checkIdentifiers = new Button(parent, SWT.CHECK);
		checkIdentifiers.setText("Check identifiers");
		data = new GridData();
		data.horizontalSpan = 2;
		checkIdentifiers.setLayoutData(data);

		Label label = new Label(parent, SWT.NONE);
		label.setText("Disallow words matching the following patterns:");
		data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		wordList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalIndent = 16;
		data.widthHint = 100;	//Get it to reasonable initial width and height
		data.heightHint = 100;
		wordList.setLayoutData(data);
		wordList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//Toggle whether the remove button is enabled or not
				int count = wordList.getSelectionCount();
				// Enabled only while at least one item is selected. The list is SWT.MULTI, so
				// several patterns can be removed at once.
				removeWordButton.setEnabled(count > 0);
			}
		});

		Composite buttons = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);
		data = new GridData(GridData.VERTICAL_ALIGN_FILL);
		buttons.setLayoutData(data);

		addWordButton = new Button(buttons, SWT.PUSH);
		addWordButton.setText("Add Pattern...");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addWordButton.setLayoutData(data);
		addWordButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addWord();
			}
		});

		removeWordButton = new Button(buttons, SWT.PUSH);
		removeWordButton.setText("Remove Pattern");
		removeWordButton.setEnabled(false);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeWordButton.setLayoutData(data);
		removeWordButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeWords();
			}
		});

		useInternalPatterns = new Button(parent, SWT.CHECK);
		useInternalPatterns.setText("Use internal list of patterns (not shown)");
		data = new GridData();
		data.horizontalSpan = 2;
		useInternalPatterns.setLayoutData(data);

		//Create a filler label so that removeWordButton won't be vertically centered
		Label filler = new Label(buttons, SWT.NONE);
		data = new GridData(GridData.FILL_VERTICAL);
		filler.setLayoutData(data);
	}


	/**
	 * @see AuditRuleEditor#fillEditor(AuditRule)
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);

		if (auditRule instanceof InappropriateLanguageInJavaAuditRule)
		{
			InappropriateLanguageInJavaAuditRule rule = (InappropriateLanguageInJavaAuditRule) auditRule;

			checkComments.setSelection(rule.getCheckComments());
			checkIdentifiers.setSelection(rule.getCheckIdentifiers());

			//Get the words, sort them, and add them to lists
			String[] inappropriateWords = rule.getPatternList();
			// Sorting before loading keeps words and wordList in the same alphabetical order,
			// which the insertion scan in addWord depends on.
			Arrays.sort(inappropriateWords);
			words.clear();
			wordList.removeAll();
			for (int i = 0; i < inappropriateWords.length; i++)
			{
				words.add(inappropriateWords[i]);		//Appended in the already sorted order
				wordList.add(inappropriateWords[i]);
			}

			useInternalPatterns.setSelection(rule.getUseInternalPatterns());
		}

		// The list was either rebuilt (which drops any selection) or left as it was, so the button
		// starts disabled. This also runs when the rule is of another type.
		removeWordButton.setEnabled(false);
	}


	/**
	 * @see AuditRuleEditor#applyChanges(AuditRule)
	 */
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);

		if (auditRule instanceof InappropriateLanguageInJavaAuditRule)
		{
			InappropriateLanguageInJavaAuditRule rule = (InappropriateLanguageInJavaAuditRule) auditRule;
			rule.setCheckComments(checkComments.getSelection());
			rule.setCheckIdentifiers(checkIdentifiers.getSelection());
			// The rule gets an array of the sorted patterns. words, not wordList, is what gets
			// saved.
			rule.setPatternList((String[]) words.toArray(new String[words.size()]));
			rule.setUseInternalPatterns(useInternalPatterns.getSelection());
		}
	}


	/**
	 * @see AuditRuleEditor#restoreDefaults(AuditRule)
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		checkComments.setSelection(true);
		checkIdentifiers.setSelection(true);

		words.clear();
		wordList.removeAll();
		// Defaults are no custom patterns, with the internal list switched on.
		useInternalPatterns.setSelection(true);

		removeWordButton.setEnabled(false);
	}


	/**
	 * Add a new word to the word list.
	 */
	final void addWord()
	{
		//Prompt for a new word
		InputDialog dialog = new InputDialog(wordList.getShell(),
				"Add Pattern", "Enter the pattern that is to be added:", null, null);
		dialog.open();
		String result = dialog.getValue();

		// getValue is null when the dialog is cancelled, and nothing is added then.
		if (result != null)
		{
			//Add in alphabetical order
			String[] items = wordList.getItems();
			// Finds the first item that sorts after the new word, using String.compareTo, the same
			// case-sensitive order Arrays.sort uses. For example, adding "baz" to ["bar", "foo"]
			// goes in at index 1.
			for (int i = 0; i < items.length; i++)
			{
				//Compare the new word to the one at the current index
				int order = result.compareTo(items[i]);
				if (order == 0)
					return;	//Duplicate word.  Do nothing.
				if (order < 0)
				{
					// The same index goes into both collections so they stay in parallel.
					words.add(i, result);		//Intentionally take advantage of sorted order
					wordList.add(result, i);
					return;
				}
			}

			//The word goes at the end of the list.
			words.add(result);
			wordList.add(result);
		}
	}


	/**
	 * Remove any selected words from the word list
	 */
	final void removeWords()
	{
		//Find all of the selected items
		int[] selectedIndices = wordList.getSelectionIndices();
		// Each removal shifts later items down, so indices are handled from last to first.
		for (int i = selectedIndices.length - 1; i >= 0; i--)
		{
			// words is cleared by value, read before the item leaves the widget, because that
			// removal changes the indices.
			words.remove(wordList.getItem(selectedIndices[i]));
			wordList.remove(selectedIndices[i]);
		}

		//All selected items are now removed
		removeWordButton.setEnabled(false);
	}
}
