package com.lanrivia.assist.eclipse.analysis.ui.audit.properties;

import com.lanrivia.assist.eclipse.analysis.audit.util.AuditFile;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.filter.PatternBasedAnalysisResourceFilter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PropertyPage;

/** 
 * The property page that lists the analyses of a project and the filters
 * for the files to include in an audit and to exclude from it.
 */
public class AuditProjectProperties extends PropertyPage
{
	/**
	 * Both values are loaded on first use and kept for the life of the page.
	 */
	private AuditFile auditFile;
	private AnalysisSpecification[] analyses;

	List specificationList;
	List inclusionList;
	
	private Button addInclusionButton;
	
	Button removeInclusionButton;
	
	List exclusionList;
	
	private Button addExclusionButton;
	
	Button removeExclusionButton;

	/** 
	 * Convenience method to get the project.
	 * @return the project.
	 */
	public IProject getProject () 
	{
	   // getAdapter returns null when the element does not adapt to IProject.
	   return (IProject)getElement().getAdapter(IProject.class);
	}
	
	/**
	 * Gets the <code>AuditFile</code> for the current project.
	 * @return the <code>AuditFile</code> for the current project.
	 */
	public AuditFile getAuditFile ()
	{
		if (auditFile == null)
			auditFile = new AuditFile(getProject());

		return auditFile;
	}

	/**
	 * Gets the <code>AnalysisSpecification</code> instances for the current project.
	 * @return the <code>AnalysisSpecification</code> array for the current project.
	 */
	public AnalysisSpecification[] getAnalyses ()
	{
		if (analyses == null)
		{
			analyses = getAuditFile().getAnalyses();
			// The array is sorted in place by name. The list items are built from this same array,
			// so a list index is also an index into it.
			Arrays.sort(analyses, AnalysisSpecification.SORT_BY_NAME);
		}

		return analyses;
	}

	/**
	 * Gets the names of all analyses.
	 * @return the names of all analyses.
	 */
	public String[] getAnalysesNames ()
	{
		AnalysisSpecification[] specifications = getAnalyses();
		int count = specifications.length;
		String[] names = new String[count];

		for (int i = 0; i < count; i++)
			names[i] = specifications[i].getName();

		return names;
	}

	/**
	 * Gets the <code>AnalysisSpecification</code> that is currently selected, if any.
	 * If there is no current selection, returns <code>null</code>.
	 * @return the selected specification.
	 */
	public AnalysisSpecification getSelectedAnalysis ()
	{
		int index = specificationList.getSelectionIndex();

		if (index < 0)
			return null;

		// This lookup is valid only while the list and the cached array keep the same order and
		// length.
		return getAnalyses()[index];
	}


	/**
	 * A single column holds the analyses list, the inclusion label, list and buttons, then the
	 * exclusion label, list and buttons.
	 */
	protected Control createContents (Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
        layout.marginHeight = 0;
		mainPanel.setLayout(layout);
		mainPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		// Where the name of a specification is presented
		specificationList = new List(mainPanel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		specificationList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		specificationList.setItems(getAnalysesNames());
		specificationList.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected (SelectionEvent event)
			{
				// Selecting an analysis enables both filter lists and their add buttons.
				boolean hasSelection = specificationList.getSelectionCount() > 0;
				inclusionList.setEnabled(hasSelection);
				addInclusionButton.setEnabled(hasSelection);
				exclusionList.setEnabled(hasSelection);
				addExclusionButton.setEnabled(hasSelection);
				showFilters();
			}
			
			public void widgetDefaultSelected (SelectionEvent event)
			{
				widgetSelected(event);
			}
		});

		// Where the include  filters are specified
		Label label = new Label(mainPanel, SWT.NONE);
		label.setText("Audit files matching:");
		label.setLayoutData(new GridData());

		// Where the inclusion filters are presented
		inclusionList = new List(mainPanel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		inclusionList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		// The inclusion list stays disabled until an analysis is selected.
		inclusionList.setEnabled(false);
		inclusionList.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected (SelectionEvent event)
			{
				removeInclusionButton.setEnabled(inclusionList.getSelectionCount() > 0);
			}
			
			public void widgetDefaultSelected (SelectionEvent event)
			{
				widgetSelected(event);
			}
		});
		
		Composite buttonGroup = new Composite(mainPanel, SWT.NONE);
		buttonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		buttonGroup.setLayout(layout);

		addInclusionButton = new Button(buttonGroup, SWT.PUSH);
		addInclusionButton.setText("Add...");
		addInclusionButton.setEnabled(false);
		addInclusionButton.setLayoutData(new GridData());
		addInclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event)
			{
				addFilter(inclusionList, "Add Inclusion Filter", "Enter the inclusion filter to be added:");
				storeFilters();
			}
		});
		
		removeInclusionButton = new Button(buttonGroup, SWT.PUSH);
		removeInclusionButton.setText("Remove");
		// Each remove button stays disabled until a filter in its list is selected.
		removeInclusionButton.setEnabled(false);
		removeInclusionButton.setLayoutData(new GridData());
		removeInclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event)
			{
				removeFilter(inclusionList);
				storeFilters();
			}
		});

		// Where the exclusion  filters are specified
		label = new Label(mainPanel, SWT.NONE);
		label.setText("But excluding files matching:");
		label.setLayoutData(new GridData());

		// Where the exclusion filters are presented
		exclusionList = new List(mainPanel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		exclusionList.setEnabled(false);
		exclusionList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		exclusionList.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected (SelectionEvent event)
			{
				removeExclusionButton.setEnabled(exclusionList.getSelectionCount() > 0);
			}
			
			public void widgetDefaultSelected (SelectionEvent event)
			{
				widgetSelected(event);
			}
		});
		
		buttonGroup = new Composite(mainPanel, SWT.NONE);
		buttonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		buttonGroup.setLayout(layout);

		addExclusionButton = new Button(buttonGroup, SWT.PUSH);
		addExclusionButton.setText("Add...");
		addExclusionButton.setEnabled(false);
		addExclusionButton.setLayoutData(new GridData());
		addExclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event)
			{
				addFilter(exclusionList, "Add Exclusion Filter", "Enter the exclusion filter to be added:");
				storeFilters();
			}
		});
		
		removeExclusionButton = new Button(buttonGroup, SWT.PUSH);
		removeExclusionButton.setText("Remove");
		removeExclusionButton.setEnabled(false);
		removeExclusionButton.setLayoutData(new GridData());
		removeExclusionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent event)
			{
				removeFilter(exclusionList);
				storeFilters();
			}
		});
		
		return mainPanel;
	}

	final void addFilter (List filterList, String title, String message)
	{
        Shell shell = filterList.getShell();

        InputDialog dialog = new InputDialog(
           shell, title, message, "", new IInputValidator()
            {
                public String isValid (String newText)
                {
                    // Empty or blank text disables the OK button. Returning null accepts any other text.
                    if (newText.trim().length() == 0)
                        return "The filter cannot be empty.";

                    return null;
                }
            });

        // Cancelling leaves the list unchanged.
        if (dialog.open() == Window.CANCEL)
            return;

        // Insert the filter so that the list stays sorted
        String filter = dialog.getValue().trim();
        // The filter is inserted before the first item that compares greater, which keeps
        // ascending String.compareTo order. For items "a" and "c", "b" goes to index 1. Duplicates
        // are allowed and land after their equals.
        String[] filters = filterList.getItems();

        for (int i = 0; i < filters.length; i++)
        {
            if (filters[i].compareTo(filter) > 0)
            {
                filterList.add(filter, i);
                return;
            }
        }

        // When no item is greater, the filter is appended at the end.
        filterList.add(filter);
	}
	
	final void removeFilter (List filterList)
	{
		int[] indices = filterList.getSelectionIndices();

		// Indices are removed from last to first, so earlier removals do not shift later ones. For
		// selections 1 and 3, index 3 goes first.
		for (int i = indices.length - 1; i >= 0; i--)
			filterList.remove(indices[i]);
	}

	/**
	 * Shows the patterns of the selected analysis, relative to the project as the .audit file
	 * holds them.
	 */
	final void showFilters ()
	{
		PatternBasedAnalysisResourceFilter filter = getSelectedFilter();
		inclusionList.setItems(filter == null ? new String[0] : toProject(filter.getInclusionPatterns(), false));
		exclusionList.setItems(filter == null ? new String[0] : toProject(filter.getExclusionPatterns(), false));
	}

	/**
	 * Puts the patterns of both lists into the selected analysis, made absolute as the .audit
	 * file loads them.
	 */
	final void storeFilters ()
	{
		PatternBasedAnalysisResourceFilter filter = getSelectedFilter();
		if (filter != null)
		{
			filter.setInclusionPatterns(toProject(inclusionList.getItems(), true));
			filter.setExclusionPatterns(toProject(exclusionList.getItems(), true));
		}
	}

	private PatternBasedAnalysisResourceFilter getSelectedFilter ()
	{
		AnalysisSpecification analysis = getSelectedAnalysis();
		if (analysis == null || !(analysis.getAnalysisResourceFilter() instanceof PatternBasedAnalysisResourceFilter))
			return null;
		return (PatternBasedAnalysisResourceFilter)analysis.getAnalysisResourceFilter();
	}

	private String[] toProject (String[] patterns, boolean absolute)
	{
		String[] result = new String[patterns.length];
		for (int i = 0; i < patterns.length; i++)
			result[i] = absolute ? getAuditFile().toAbsolutePattern(patterns[i]) : getAuditFile().toRelativePattern(patterns[i]);
		return result;
	}

	/**
	 * Writes the analyses back to the project's .audit file. A project without one has no
	 * analyses to write.
	 */
	public boolean performOk ()
	{
		try
		{
			if (getAnalyses().length > 0)
				getAuditFile().save();
		}
		catch (CoreException exception)
		{
			Logger.log(exception);
			return false;
		}
		return true;
	}
}
