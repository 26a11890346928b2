package com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSetSelectionPanel;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.workingset.IWorkingSetSelectionListener;
import com.lanrivia.assist.eclipse.workingset.ResourceSelectionPanel;
import com.lanrivia.assist.eclipse.workingset.WorkingSetPanel;
import com.lanrivia.assist.eclipse.workingset.WorkingSetSelectionEvent;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;

/**
 * The AuditOperationPanel class implements a composite user interface for
 * specifying the non-task specific aspects of auditing, namely the audit rule
 * set to be used, the resources to be audited (typically a working set) and the
 * result file (if any), the result file format and the grouping by which the
 * results will be organized.
 */
public class AuditOperationPanel extends Composite
{
// =========================================================================
// Instance Data
// =========================================================================
	protected AuditResultOrganizer[]        organizers = AuditResultOrganizer.getOrganizers();
	/**
	 * Exactly one of _workingSetPanel and _resourcePanel is created, chosen by showWorkingSets;
	 * the other stays null, and every selection accessor below branches on whether
	 * _workingSetPanel is null.
	 */
	private WorkingSetPanel                 _workingSetPanel;
	private ResourceSelectionPanel          _resourcePanel;
	private AuditRuleSetSelectionPanel      _auditRuleSetSelectionPanel;
	private Button                          _saveResultsCheckbox;
	private Text                            _resultFileField;
	private Combo                           _resultFormatField;
	private Combo                           _resultGroupingField;
	private AuditResultWriterDescriptor[]   _writerDescriptors;
	/**
	 * Only one listener is held. Until it is set, updatePageComplete returns at once, so changes
	 * made before setAuditOperationPanelListener are never reported.
	 */
	private AuditOperationPanelListener     _listener;
	

	/**
	 * Creates a new AuditOperationPanel with the specified parent. Creates the
	 * user interface for configuring all of the audit operation information
	 * except the scheduling.
	 * <p>
	 * 
	 * @param parent 
	 *            the parent composite to this one.
	 * @param style 
	 *            the style of this one
	 * @param heightHint 
	 *            the hint for the height of the working set or resource panel
	 * @param showWorkingSets 
	 *            true if working sets should be displayed, otherwise just the
	 *                                   resources are.
	 */
	public AuditOperationPanel(Composite parent, int style, int heightHint, boolean showWorkingSets)
	{
		super(parent, style);

		// use simple layout, no tabs
		Composite mainPanel = this;
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		mainPanel.setLayout(mainLayout);
		
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		mainPanel.setLayoutData(data);

		// audit rule set selection panel
		AnalysisItemSetList list = new AnalysisItemSetList(AuditManager.getInstance());
		_auditRuleSetSelectionPanel = new AuditRuleSetSelectionPanel(mainPanel, SWT.NONE, list, true);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_auditRuleSetSelectionPanel.setLayoutData(data);
		_auditRuleSetSelectionPanel.updateAuditRuleSets();
		
		// working set panel
		if (showWorkingSets)
		{
			Label label = new Label(mainPanel, SWT.NONE);
			label.setText("Select resources or a working set to be audited:");
			data = new GridData();
			label.setLayoutData(data);
			
			_workingSetPanel = new WorkingSetPanel(mainPanel, SWT.NONE);
			data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
			data.heightHint = heightHint;
			_workingSetPanel.setLayoutData(data);
			_workingSetPanel.addWorkingSetSelectionListener(new IWorkingSetSelectionListener()
			{
				public void selectionChanged(WorkingSetSelectionEvent event)
				{
					// Every working set selection change revalidates the page so the error message
					// follows the selection.
					updatePageComplete();
				}
			});
		}
		else // just resources
		{
			_resourcePanel = new ResourceSelectionPanel(mainPanel, SWT.NONE);
			data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
			data.heightHint = heightHint;
			_resourcePanel.setLayoutData(data);
			_resourcePanel.addWorkingSetSelectionListener(new IWorkingSetSelectionListener()
			{
				public void selectionChanged(WorkingSetSelectionEvent event)
				{
					// Same revalidation as the working set branch, so both modes report an empty
					// selection the same way.
					updatePageComplete();
				}
			});
		}
			
		// result file panel
		createResultPanel(mainPanel);
	}
	
	/**
	 * Creates the panel in which you can select the results file and format.
	 * <p>
	 * @param parent the parent composite
	 */
	private void createResultPanel(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		// The five columns fill each row: the checkbox spans all 5; the file field spans 4 plus
		// the Browse button; the format label, format combo, grouping label and grouping combo
		// (span 2) make 5.
		mainLayout.numColumns = 5;
		mainPanel.setLayout(mainLayout);
		
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		mainPanel.setLayoutData(data);

		// save results file check box (clears the file when turned off, puts
		// one in there when turned on if the file is not already set, guessing
		// the extension from the current writer)
        _saveResultsCheckbox = new Button(mainPanel, SWT.CHECK);
        _saveResultsCheckbox.setText("Save audit results to a file");
		data = new GridData();
		data.horizontalSpan = mainLayout.numColumns;
		_saveResultsCheckbox.setLayoutData(data);
		_saveResultsCheckbox.addSelectionListener(new SelectionListener()
		{
           public void widgetSelected(SelectionEvent e) 
            {
				// Turning the box on with an empty field fills in a default name built from the
				// selected writer. With a writer whose extension is xml this gives
				// AuditViolations.xml.
				if (_saveResultsCheckbox.getSelection() == true)
				{
					String text = _resultFileField.getText();
					if (text == null || text.length() == 0)
					{
						_resultFileField.setText("AuditViolations." + getWriterDescriptor().getFileExtension());
					}
				}
				else // checkbox turned off
				{
					String text = _resultFileField.getText();
					if (text != null && text.length() > 0)
					{
						// Setting the text fires the modify listener, which keeps the checkbox in
						// step and revalidates as well.
						_resultFileField.setText("");
					}
				} 
				updatePageComplete();
            }
            public void widgetDefaultSelected(SelectionEvent e) 
            {
            	widgetSelected(e);
            }
        });
		
		// result file field, it automatically selects the save results check box
		// if it has text in it
		_resultFileField = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 20;
		data.horizontalSpan = mainLayout.numColumns - 1;
		_resultFileField.setLayoutData(data);
		_resultFileField.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e) 
            {
            	String text = _resultFileField.getText();
            	// Whitespace-only text counts as no file, matching getResultFile, which trims
            	// before testing. The checkbox follows the field, not the other way round.
            	boolean save = text != null && text.trim().length() > 0;
				// SWT does not send a selection event for setSelection, so this does not re-enter
				// the checkbox listener and clear the field.
				if (_saveResultsCheckbox.getSelection() != save)
				{
					_saveResultsCheckbox.setSelection(save);
				}
				updatePageComplete();
            }
        });
		
		// browse container button
		Button browseButton = new Button(mainPanel, SWT.PUSH);
		browseButton.setText("Browse...");
		data = new GridData();
		browseButton.setLayoutData(data);
		browseButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) 
            {
            	String text = _resultFileField.getText();
				IPath path = CodeProUI.openPathBrowser(getShell(), text, false, null, null);
				// A null path means the browse dialog was cancelled; the field is left as it was.
				if (path == null)
				{
					return;
				}
				_resultFileField.setText(path.toOSString());
				_saveResultsCheckbox.setSelection(true);
				updatePageComplete();
            }
            public void widgetDefaultSelected(SelectionEvent e) 
            {
            	widgetSelected(e);
            }
        });
				
		// result format label
		Label label = new Label(mainPanel, SWT.NONE);
		label.setText("File format:");
		data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		
		// result format combo box, when this changes we switch the file
		// extension in the file field to match this new writer extension
		_resultFormatField = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData();
		_resultFormatField.setLayoutData(data);
		_writerDescriptors = AuditManager.getInstance().getAuditResultWriterDescriptors();
		for (int i = 0; i < _writerDescriptors.length; i++)
		{
			_resultFormatField.add(_writerDescriptors[i].getName());
		}
		// Assumes at least one writer descriptor exists; getWriterDescriptor falls back to element
		// 0 and would fail on an empty array.
		_resultFormatField.select(0);
		_resultFormatField.addSelectionListener(new SelectionListener()
		{
            public void widgetSelected(SelectionEvent e) 
            {
            	// when the result format is changed, we modify the extension of the
            	// result file name, if there is one
            	String text = _resultFileField.getText();
            	// An empty file name is left empty. A non-empty one gets its extension replaced,
            	// and setText then revalidates through the modify listener.
            	if (text != null && text.length() > 0)
            	{
            		// Only the text after the last dot is replaced, e.g. with extension html:
            		// "results.xml" becomes "results.html", "a.b.xml" becomes "a.b.html", and
            		// "results" becomes "results.html".
            		int index = text.lastIndexOf('.');
            		if (index > Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\')))
            		{
						text = text.substring(0, index + 1);
            		}
            		else
            		{
            			text += '.';
            		}
            		text += getWriterDescriptor().getFileExtension();
            		_resultFileField.setText(text);
            	}
            }
            public void widgetDefaultSelected(SelectionEvent e) 
            {
            	widgetSelected(e);
            }
        });
		
		// organizer label
		label = new Label(mainPanel, SWT.NONE);
		label.setText("Group by:");
		data = new GridData();
		label.setLayoutData(data);
		
		// organizer combo box
		_resultGroupingField = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData();
		// Spans two columns so this row fills all five.
		data.horizontalSpan = 2;
		_resultGroupingField.setLayoutData(data);
		for (int i = 0; i < organizers.length; i++)
		{
			_resultGroupingField.add(organizers[i].getName());
		}
		// Assumes at least one organizer; getOrganizer falls back to element 0.
		_resultGroupingField.select(0);
	}

	/**
	 * Updates the page complete state.
	 */
	private void updatePageComplete()
	{
		if (_listener == null) return;
		
		IWorkingSet workingSet = getWorkingSet();
		// A null working set, null elements or zero elements all block completion with the same
		// message.
		if (workingSet == null || workingSet.getElements() == null || workingSet.getElements().length == 0)
		{
			_listener.setErrorMessage("Please select resources to be audited");
			_listener.setPageComplete(false);
			return;
		}

		// With the box checked but only whitespace in the field, getResultFile returns null and
		// the page is incomplete.
		if (_saveResultsCheckbox.getSelection())
		{
			File resultFile = getResultFile();
			if (resultFile == null)
			{
				_listener.setErrorMessage("Invalid result file");
				_listener.setPageComplete(false);
				return;
			}
		}
		
		// looks fine!
		_listener.setErrorMessage(null);
		_listener.setPageComplete(true);
	}

	/**
	 * Sets the audit operation panel listener. Do this before calling other
	 * operations to be get notified of changes to the audit. This only allows
	 * one listener.
	 * <p>
	 * @param listener 
	 *            the new listener for this panel.
	 */
	public void setAuditOperationPanelListener(AuditOperationPanelListener listener)
	{
		_listener = listener;
	}

	/**
	 * Returns the name of the selected audit rule set, or null if no audit
	 * rule set is selected.
	 * <p>
	 * @return the selected audit rule set name, or null
	 */
	public String getAuditRuleSetName()
	{
		AuditRuleSet auditRuleSet = _auditRuleSetSelectionPanel.getSelectedAuditRuleSet();
		if (auditRuleSet == null)
		{
			return null;
		}
		return auditRuleSet.getName();
	}
	
	/**
	 * Set the selected audit rule set given its name, null is ok.
	 * <p>
	 * @param name 
	 *            the name of the rule set to be selected
	 */
	public void setSelectedAuditRuleSet(String name)
	{
		_auditRuleSetSelectionPanel.setSelectedAuditRuleSet(name);
	}

	/**
	 * Gets the selected workingSet or null if none is set.
	 * <p>
	 * @return the workingSet or selected resources
	 */
	public IWorkingSet getWorkingSet()
	{
		if (_workingSetPanel != null)
		{
			return _workingSetPanel.getSelection();
		}
		else
		{
			return _resourcePanel.getSelection();
		}
	}
	
	/**
	 * Sets the working set that should display as selected. Pass null to have
	 * no working set selected (display blank).
	 * <p>
	 * @param workingSet 
	 *            the working set to be selected
	 */
	public void setWorkingSet(IWorkingSet workingSet)
	{
		if (_workingSetPanel != null)
		{
			_workingSetPanel.setSelection(workingSet);
		}
		else
		{
			_resourcePanel.setSelection(workingSet);
		}
		// The panels send no selection event for a programmatic change.
		updatePageComplete();
	}

	/**
	 * Sets the resources to be selected.
	 * <p>
	 * @param resources 
	 *            the resources to selected
	 */
	public void setResources(IResource[] resources)
	{
		if (_workingSetPanel != null)
		{
			_workingSetPanel.setResources(resources);
		}
		else
		{
			_resourcePanel.setSelectedResources(resources);
		}
		updatePageComplete();
	}
	
	/**
	 * Sets the selected resources (for resource based working sets).
	 * <p>
	 * @param resources 
	 *            array of resources to audit
	 */
	public void selectResources(IResource[] resources)
	{
		if (_workingSetPanel != null)
		{
			_workingSetPanel.selectResources(resources);
		}
		else
		{
			_resourcePanel.setSelectedResources(resources);
		}
		updatePageComplete();
	}
	
	/**
	 * Gets the result file to write to. Null means don't write result.
	 * <p>
	 * @return the result file to write results to, or null if no
	 *         results file is desired
	 */
	public File getResultFile()
	{
		if (!_saveResultsCheckbox.getSelection())
		{
			return null;
		}
		String path = _resultFileField.getText();
		// Returns the trimmed path, so surrounding spaces never reach the file name; blank text
		// means no file even when the box is checked.
		if (path == null)
		{
			return null;
		}
		path = path.trim();
		if (path.length() == 0)
		{
			return null;
		}
		return new File(path);
	}
	
	/**
	 * Sets the result file. A null result file means that no file should be
	 * generated.
	 * <p>
	 * @param file 
	 *            the the new result file for this panel.
	 */
	public void setResultFile(File file)
	{
		// Setting the text also fires the modify listener, which syncs the checkbox and
		// revalidates if a listener is set.
		if (file != null)
		{
			_saveResultsCheckbox.setSelection(true);
			_resultFileField.setText(file.getPath());
		}
		else
		{
			_saveResultsCheckbox.setSelection(false);
			_resultFileField.setText("");
		}
	}
	
	/**
	 * Gets the selected audit result writer descriptor.
	 * <p>
	 * @return the currently selected audit result writer descriptor
	 */
	public AuditResultWriterDescriptor getWriterDescriptor()
	{
		// Matches by display name. If nothing matches, for example when no item is selected, the
		// first descriptor is returned, so this never returns null for a non-empty array.
		String name = _resultFormatField.getText();
		for (int i = 0; i < _writerDescriptors.length; i++)
		{
			AuditResultWriterDescriptor descriptor = _writerDescriptors[i];
			if (descriptor.getName().equals(name))
			{
				return descriptor;
			}
		}
		return _writerDescriptors[0];
	}

	/**
	 * Sets the audit result writer descriptor to be used when generating the
	 * results.
	 * <p>
	 * @param descriptor 
	 *            the descriptor of the result writer to create
	 */
	public void setWriterDescriptor(AuditResultWriterDescriptor descriptor)
	{
		for (int i = 0; i < _writerDescriptors.length; i++)
		{
			// Compares by identity, so the descriptor must be the same instance AuditManager
			// returned; any other object selects the first format.
			if (_writerDescriptors[i] == descriptor)
			{
				_resultFormatField.select(i);
				return;
			}
		}
		_resultFormatField.select(0);
	}
	
	/**
	 * Gets the result grouping selected for this task.
	 * <p>
	 * @return the currently selected result organizer
	 */
	public AuditResultOrganizer getOrganizer()
	{
		// getSelectionIndex returns -1 when nothing is selected; clamping to 0 yields the first
		// organizer instead of an index error.
		return organizers[Math.max(0, _resultGroupingField.getSelectionIndex())];
	}

	/**
	 * Sets the grouping to be used when organizing the results.
	 * <p>
	 * @param organizer 
	 *            the new organizer for this panel.
	 */
	public void setOrganizer(AuditResultOrganizer organizer)
	{
		for (int i = 0; i < organizers.length; i++)
		{
			// Identity comparison: an organizer not taken from getOrganizers falls back to the
			// first entry.
			if (organizers[i] == organizer)
			{
				_resultGroupingField.select(i);
				return;
			}
		}
		_resultGroupingField.select(0);
	}
}
