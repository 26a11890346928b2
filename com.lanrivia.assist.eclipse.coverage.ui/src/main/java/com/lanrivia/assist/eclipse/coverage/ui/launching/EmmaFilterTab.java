/*
 * Edits the launch configuration's EMMA filter attribute as two SWT lists, one of inclusion
 * patterns and one of exclusion patterns. initializeFrom splits the stored comma-separated string
 * and sorts each entry into a list by its leading '-' or '+' sign. performApply joins the lists
 * back into one string, with inclusions first and exclusions after. The Add and Remove buttons
 * change the lists through addFilter and removeFilter and then call
 * updateLaunchConfigurationDialog. createControl must run before initializeFrom or performApply,
 * because both read the list fields it creates.
 */
package com.lanrivia.assist.eclipse.coverage.ui.launching;

import com.lanrivia.assist.eclipse.coverage.launching.EmmaLaunchConfigurationConstants;
import com.lanrivia.assist.eclipse.coverage.ui.CodeProCoverageUIPlugin;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A tab for editing class inclusion/exclusion filters used by EMMA during code
 * coverage runs.
 */
public class EmmaFilterTab extends AbstractLaunchConfigurationTab implements EmmaLaunchConfigurationConstants
{
	/**
	 * Holds inclusion patterns with their sign stripped; performApply adds a '+' back to each one.
	 */
	List inclusionList;
	private Button addInclusionButton;
	/**
	 * Enabled only while the inclusion list has a selection, so Remove never runs with nothing
	 * selected.
	 */
	Button removeInclusionButton;
	List exclusionList;
	private Button addExclusionButton;
	Button removeExclusionButton;
	
	/*
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName()
	{
		return "Filters";
	}
	
	/*
	 * @see ILaunchConfigurationTab#getImage()
	 */
	public Image getImage()
	{
		return CodeProCoverageUIPlugin.getFilterTabImage();
	}
	
	/*
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		contents.setLayout(layout);
		
		Label label = new Label(contents, SWT.NONE);
		label.setText("Produce coverage information for classes matching:");
		label.setLayoutData(new GridData());
		inclusionList = new List(contents, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		inclusionList.setLayoutData(new GridData(GridData.FILL_BOTH));
		inclusionList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// The button state follows the selection count, so it is kept in step on every
				// selection change.
				removeInclusionButton.setEnabled(inclusionList.getSelectionCount() > 0);
			}
			
			public void widgetDefaultSelected(SelectionEvent event)
			{
				// A double-click goes through the same enable logic as a single selection.
				widgetSelected(event);
			}
		});
		Composite buttonGroup = new Composite(contents, SWT.NONE);
		buttonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		buttonGroup.setLayout(layout);
		addInclusionButton = new Button(buttonGroup, SWT.PUSH);
		addInclusionButton.setText("Add...");
		addInclusionButton.setLayoutData(new GridData());
		addInclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				addFilter(inclusionList, "Add Inclusion Filter", "Enter the inclusion filter to be added:");
				// Refreshes the dialog after the list changes so it sees the tab's new state.
				updateLaunchConfigurationDialog();
			}
		});
		removeInclusionButton = new Button(buttonGroup, SWT.PUSH);
		removeInclusionButton.setText("Remove");
		// Starts disabled because a newly created list has no selection.
		removeInclusionButton.setEnabled(false);
		removeInclusionButton.setLayoutData(new GridData());
		removeInclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				removeFilter(inclusionList);
				updateLaunchConfigurationDialog();
			}
		});
		
		label = new Label(contents, SWT.NONE);
		label.setText("But excluding classes matching:");
		label.setLayoutData(new GridData());
		exclusionList = new List(contents, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		exclusionList.setLayoutData(new GridData(GridData.FILL_BOTH));
		exclusionList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				removeExclusionButton.setEnabled(exclusionList.getSelectionCount() > 0);
			}
			
			public void widgetDefaultSelected(SelectionEvent event)
			{
				widgetSelected(event);
			}
		});
		buttonGroup = new Composite(contents, SWT.NONE);
		buttonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		buttonGroup.setLayout(layout);
		addExclusionButton = new Button(buttonGroup, SWT.PUSH);
		addExclusionButton.setText("Add...");
		addExclusionButton.setLayoutData(new GridData());
		addExclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				addFilter(exclusionList, "Add Exclusion Filter", "Enter the exclusion filter to be added:");
				updateLaunchConfigurationDialog();
			}
		});
		removeExclusionButton = new Button(buttonGroup, SWT.PUSH);
		removeExclusionButton.setText("Remove");
		removeExclusionButton.setEnabled(false);
		removeExclusionButton.setLayoutData(new GridData());
		removeExclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				removeFilter(exclusionList);
				updateLaunchConfigurationDialog();
			}
		});
		
		setControl(contents);
	}
	
	/**
	 * Opens an input dialog that rejects blank or whitespace-only text, then inserts the trimmed
	 * value before the first item that compares greater. This keeps an already sorted list sorted:
	 * with items "a.*" and "c.*", the input "b.*" lands at index 1. Duplicates are not rejected;
	 * an equal item compares as 0, so the new copy goes after it.
	 */
	final void addFilter(final List filterList, String title, String message)
	{
		Shell shell = filterList.getShell();
		
		InputDialog dialog = new InputDialog(shell, title, message, "", 
				new IInputValidator()
				{
					public String isValid(String newText)
					{
						if (newText.trim().length() == 0) {
							return "The filter cannot be empty.";
						}
						return null;
					}
				});
		// Cancel leaves the list untouched.
		if (dialog.open() == InputDialog.CANCEL) return;
		
		String filter = dialog.getValue().trim();
		
		// insert it alphabetically
		String[] filters = filterList.getItems();
		for (int i = 0; i < filters.length; ++i)
		{
			// String.compareTo is case-sensitive, so uppercase patterns sort before lowercase
			// ones.
			if (filters[i].compareTo(filter) > 0)
			{
				filterList.add(filter, i);
				return;
			}
		}
		filterList.add(filter);
	}
	
	final void removeFilter(final List filterList)
	{
		int[] indices = filterList.getSelectionIndices();
		
		// Removes from the highest index downward so each removal does not shift the indices still
		// waiting to be removed. SWT.SINGLE allows at most one selection, but the loop handles any
		// count.
		for (int i = indices.length - 1; i >= 0; --i)
		{
			filterList.remove(indices[i]);
		}
	}
	
	/*
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		// Every default entry is an exclusion. The same literal is the fallback in initializeFrom,
		// so a configuration without the attribute shows these defaults, and the two strings must
		// stay identical.
		configuration.setAttribute(ATTR_EMMA_FILTER,
			"-*.*Factory,-*.*Test*,-com.ibm.*,-com.sun.*,-java.*,-junit.*,-sun.*");
	}
	
	/*
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		// Clears both lists first so that re-initializing from another configuration replaces
		// their entries instead of appending to them.
		inclusionList.removeAll();
		exclusionList.removeAll();
		
		String filters = null;
		try
		{
			filters = configuration.getAttribute(ATTR_EMMA_FILTER,
				"-*.*Factory,-*.*Test*,-com.ibm.*,-com.sun.*,-java.*,-junit.*,-sun.*");
		} catch (CoreException e)
		{
			// If the attribute cannot be read, both lists stay empty.
			return;
		}
		
		// An empty stored string means no filters, so both lists stay empty.
		if (filters.length() <= 0) return;
		
		String[] filterList = StringUtilities.splitString(filters, ",", false);
		for (int i = 0; i < filterList.length; ++i)
		{
			String filter = filterList[i];
			// Entries with '-' go to the exclusion list and entries with '+' to the inclusion
			// list, each with its sign removed. An entry with no sign counts as an inclusion. For
			// example, "-java.*" becomes exclusion "java.*", and "com.x.*" becomes inclusion
			// "com.x.*".
			if (filter.charAt(0) == '-')
			{
				exclusionList.add(filter.substring(1));
			} else if (filter.charAt(0) == '+')
			{
				inclusionList.add(filter.substring(1));
			} else
			{
				inclusionList.add(filter);
			}
		}
	}
	
	/*
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// Every inclusion is written with an explicit '+', so unsigned entries read by
		// initializeFrom come back signed. For example, inclusion "com.a.*" and exclusion "java.*"
		// produce "+com.a.*,-java.*". Two empty lists produce an empty string, which
		// initializeFrom reads as no filters.
		StringBuffer buffer = new StringBuffer();
		String filterList[] = inclusionList.getItems();
		for (int i = 0; i < filterList.length; ++i)
		{
			// The buffer length marks whether any entry has been written yet, so commas go only
			// between entries and the exclusion loop needs no separate first-entry check.
			if (buffer.length() > 0) buffer.append(',');
			buffer.append('+');
			buffer.append(filterList[i]);
		}
		
		filterList = exclusionList.getItems();
		for (int i = 0; i < filterList.length; ++i)
		{
			if (buffer.length() > 0) buffer.append(',');
			buffer.append('-');
			buffer.append(filterList[i]);
		}
		
		configuration.setAttribute(ATTR_EMMA_FILTER, buffer.toString());
	}
}
