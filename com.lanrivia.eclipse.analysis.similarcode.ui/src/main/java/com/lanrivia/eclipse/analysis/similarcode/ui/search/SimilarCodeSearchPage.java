/*
 * Builds the dialog controls of the similar-code search page and keeps the inherited params in
 * step with the stored preferences. createControl loads params from SearchPagePreferences, then
 * creates three search-mode radio buttons and two option checkboxes. Each of these takes its
 * initial state from params. Every click writes the new value into params and saves all of params
 * back through setPreferences, so the next opening of the page starts from the last choice.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.search;

import com.lanrivia.eclipse.analysis.similarcode.parameters.SearchMode;
import com.lanrivia.eclipse.analysis.similarcode.parameters.Strictness;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The search page.
 */
@SuppressWarnings("restriction")
public class SimilarCodeSearchPage extends BasicSimilarCodeSearchPage
{
	public void createControl(Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		setControl(composite);
		
		// Must run before the buttons are made, since each button's initial selection is read from
		// params.
		SearchPagePreferences.applyTo(params);
		
		final Label searchForLabel = new Label(composite, SWT.NONE);
		searchForLabel.setText("Search for code that:");
		createRadioButtons(composite);
		
		final Label additionalOptionsLabel = new Label(composite, SWT.NONE);
		additionalOptionsLabel.setText("Additional options:");
		createOptionCheckBoxes(composite);
	}
	
	private void createRadioButtons(Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		final GridData indent = new GridData();
		// Indents the group 7 dialog units so it sits under its heading label.
		indent.horizontalIndent = convertHorizontalDLUsToPixels(7);
		composite.setLayoutData(indent);
		
		addSearchModeButton(composite, "can possibly be refactored",    SearchMode.FOR_REFACTORING);
		addSearchModeButton(composite, "contains possible renaming errors",  SearchMode.FOR_RENAMING_ERRORS);
		addSearchModeButton(composite, "just looks similar", SearchMode.FOR_SIMILAR_SNIPPETS);
	}
	
	private void createOptionCheckBoxes(Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		final GridData indent = new GridData();
		indent.horizontalIndent = convertHorizontalDLUsToPixels(7);
		composite.setLayoutData(indent);
		
		// Longer search
		final Button longerCheckbox = new Button(composite, SWT.CHECK);
		longerCheckbox.setSelection(params.isLongerSearch());
		longerCheckbox.setText("Find more matches by taking much more time");
		longerCheckbox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Saved at once, so the choice persists even if the dialog is then cancelled.
				params.setLongerSearch(longerCheckbox.getSelection());
				setPreferences();
			}
		});
		
		// Strictness
		final Button strictCheckbox = new Button(composite, SWT.CHECK);
		// The box maps checked to STRICT and unchecked to LOOSE.
		strictCheckbox.setSelection(params.getStrictness() == Strictness.STRICT);
		strictCheckbox.setText("Find exact matches only");
		strictCheckbox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				params.setStrictness(strictCheckbox.getSelection() ? Strictness.STRICT : Strictness.LOOSE);
				setPreferences();
			}
		});
	}
	
	/**
	 * Adds radio button with specified caption. Updates our search mode and
	 * stores the preferences if clicked.
	 */
	private void addSearchModeButton(Composite composite, String caption, final SearchMode mode)
	{
		final Button button = new Button(composite, SWT.RADIO);
		button.setSelection(params.getSearchMode() == mode);
		button.setText(caption);
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Radio groups also fire a selection event on the button being deselected;
				// returning here stops that button from overwriting the new mode.
				if (!button.getSelection())
				{
					return;
				}
				params.setSearchMode(mode);
				setPreferences();
			}
		});
	}
	
	/** Stores the current parameters as preferences. */
	protected void setPreferences()
	{
		// Saves every field of params, not only the one just changed.
		SearchPagePreferences.copyFrom(params);
	}
}
