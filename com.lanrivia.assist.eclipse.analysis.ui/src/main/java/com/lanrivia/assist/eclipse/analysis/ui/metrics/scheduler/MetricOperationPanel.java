package com.lanrivia.assist.eclipse.analysis.ui.metrics.scheduler;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences.MetricSetSelectionPanel;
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
 * An embeddable panel for performing metric analysis.
 * Can also be used in metric wizards -- determines
 * the completion state of the wizard page (i.e., whether 
 * the next and finish buttons should enabled) based on whether 
 * there is enough data has been entered.
 */
public class MetricOperationPanel extends Composite {
	
	/** Panel for selecting the metric set to run for this task */
	protected MetricSetSelectionPanel metricSetSelectionPanel;

	/** Selection widget for the working set to analyze */
	private WorkingSetPanel _workingSetPanel;
	
	/** Selection widget for the resources to analyze  - alternative to a working set */
	private ResourceSelectionPanel _resourcePanel;

	/** Checkbox for whether to save analysis results to file */
	private Button _saveResultsCheckbox;
	
	/** Name of the file to store the analysis results */
	private Text _resultFileField;

	/** Choice of formats in which to write the result file */
	private Combo _resultFormatField;

	/** All writers supporting metric results to file */
	private MetricResultWriterDescriptor[] _writerDescriptors;
	
	/** Listens to completion of the metric operation and reaction with the page 'completion' state */
	private MetricOperationPanelListener _listener;

	/**
	 * Constructs a metric operation panel.
	 * 
	 * @param parent the parent composite
	 * @param style the style of the composite
	 * @param heightHint the hint for the height of the resource/working set selection widget
	 * @param showWorkingSets <code>true</code> to show the working set selection widget, <code>false</code> for a resource selection widget
	 */
	public MetricOperationPanel(Composite parent, int style, int heightHint, boolean showWorkingSets)
	{
		super(parent, style);

		// configure layout
		Composite mainPanel = this;
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		mainPanel.setLayout(mainLayout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		mainPanel.setLayoutData(data);

		// make metric set selection panel
		AnalysisItemSetList list = new AnalysisItemSetList(MetricManager.getInstance());
		metricSetSelectionPanel = new MetricSetSelectionPanel(mainPanel, SWT.NONE, list, true);
		data = new GridData(GridData.FILL_HORIZONTAL);
		metricSetSelectionPanel.setLayoutData(data);
		metricSetSelectionPanel.updateMetricSets();

		//make resource/working set selection panel
		if (showWorkingSets) {
			Label label = new Label(mainPanel, SWT.NONE);
			label.setText("Select resources or a working set for the metrics calculation:"); 
			data = new GridData();
			label.setLayoutData(data);

			// Only one of _workingSetPanel and _resourcePanel is created, and the other stays
			// null. Every accessor below tests _workingSetPanel != null to decide which one to
			// use.
			_workingSetPanel = new WorkingSetPanel(mainPanel, SWT.NONE);
			data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
			data.heightHint = heightHint;
			_workingSetPanel.setLayoutData(data);
			// Each change of the selection re-evaluates whether the page is complete.
			_workingSetPanel.addWorkingSetSelectionListener(new IWorkingSetSelectionListener() {
				public void selectionChanged(WorkingSetSelectionEvent event) {
					updatePageComplete();
				}
			});
		} else {
			_resourcePanel = new ResourceSelectionPanel(mainPanel, SWT.NONE);
			data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
			data.heightHint = heightHint;
			_resourcePanel.setLayoutData(data);
			_resourcePanel.addWorkingSetSelectionListener(new IWorkingSetSelectionListener() {
				public void selectionChanged(WorkingSetSelectionEvent event) {
					updatePageComplete();
				}
			});
		}

		// create result panel
		createResultPanel(mainPanel);		
	}
	
	/**
	 * Creates a panel for specifying the output file for the metric results
	 * 
	 * @param parent the parent composite
	 */
	private void createResultPanel(Composite parent) {
		// layout panel
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		// Three columns. The checkbox spans all three; the file field spans two with the browse
		// button in the third; the format label takes one and the combo spans two.
		mainLayout.numColumns = 3;
		mainPanel.setLayout(mainLayout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		mainPanel.setLayoutData(data);

		// make saved results checkbox 
		_saveResultsCheckbox = new Button(mainPanel, SWT.CHECK);
		_saveResultsCheckbox.setText("Save metric results to a file");
		data = new GridData();
		data.horizontalSpan = mainLayout.numColumns;
		_saveResultsCheckbox.setLayoutData(data);
		// This listener reads _resultFileField and the format combo, which are assigned further
		// down. That works because it only runs on user events after construction.
		_saveResultsCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (_saveResultsCheckbox.getSelection()) {
					// automatically set default text for the result file
					String text = _resultFileField.getText();
					// A default name is filled in only when the field is empty, so a path the user
					// typed is never overwritten.
					if (text == null || text.length() == 0)
						_resultFileField.setText("MetricResults." + getWriterDescriptor().getFileExtension());
				}
				else {
					// clear the text when it's turned off
					String text = _resultFileField.getText();
					// Clearing the text fires the modify listener below, which leaves the checkbox
					// unchecked because the text is now blank.
					if (text != null && text.length() > 0)
						_resultFileField.setText("");  //$NON-NLS-1$
				}
				updatePageComplete();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// make result filename field
		_resultFileField = new Text(mainPanel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 20;
		data.horizontalSpan = mainLayout.numColumns - 1;
		_resultFileField.setLayoutData(data);
		// The checkbox and the text are kept in step both ways: non-blank text checks the box, and
		// blank text unchecks it. Setting the selection from code raises no SWT selection event,
		// so the two listeners do not call each other in a loop.
		_resultFileField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// synchronize the checkbox with the contents of the result file
				String text = _resultFileField.getText();
				// Whitespace-only text counts as empty, the same test getResultFile applies after
				// trimming.
				boolean save = (text != null && text.trim().length() > 0);
				if (_saveResultsCheckbox.getSelection() != save)
					_saveResultsCheckbox.setSelection(save);

				updatePageComplete();
			}
		});

		// make result file browse button
		Button browseButton = new Button(mainPanel, SWT.PUSH);
		browseButton.setText("Browse..."); 
		data = new GridData();
		browseButton.setLayoutData(data);
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// prompt for result file
				String text = _resultFileField.getText();				
				IPath resultFile = CodeProUI.openPathBrowser(getShell(),
						text, // initial path
						false, // select write-able output file 
						null, // filters: no restrictions on list of resources
						null); // workspace: use default workspace
				// A null path means the browser was cancelled, and the field is left unchanged.
				if (resultFile == null) // canceled
					return;

				_resultFileField.setText(resultFile.toOSString());
				_saveResultsCheckbox.setSelection(true);
				updatePageComplete();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// make result format selection combo
		Label label = new Label(mainPanel, SWT.NONE);
		label.setText("File format:"); 
		data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		_resultFormatField = new Combo(mainPanel, SWT.READ_ONLY | SWT.DROP_DOWN);
		data = new GridData();
		data.horizontalSpan = 2;
		_resultFormatField.setLayoutData(data);
		// getWriterDescriptor falls back to index 0, so at least one writer descriptor is expected
		// here.
		_writerDescriptors = MetricManager.getInstance().getMetricResultWriterDescriptors();
		for (int i = 0; i < _writerDescriptors.length; i++) {
			_resultFormatField.add(_writerDescriptors[i].getName());
		}
		_resultFormatField.select(0);
		_resultFormatField.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String text = _resultFileField.getText();
				// The format is only applied to a name already entered. Everything after the last
				// '.' is replaced by the new writer's extension, and a name with no '.' gets a '.' and
				// the extension appended.
				if (text != null && text.length() > 0) {
					int index = text.lastIndexOf('.');
					if (index > Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\')))
						text = text.substring(0, index + 1); // include the '.'
					else
						text += '.';
					text += getWriterDescriptor().getFileExtension();
					_resultFileField.setText(text);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * The metric operation panel has changed state: see if the
	 * data is complete enough to allow the next (and finish) buttons to be enabled.
	 */
	protected void updatePageComplete()
	{
		// With no listener attached there is nowhere to report the state, so any events before
		// setMetricOperationPanelListener are ignored.
		if (_listener == null)
			return;

		IWorkingSet workingSet = getWorkingSet();
		// A null working set, null elements or zero elements all count as nothing selected.
		if (workingSet == null || workingSet.getElements() == null || workingSet.getElements().length == 0) {
			_listener.setErrorMessage("Please select resources to be analyzed"); 
			_listener.setPageComplete(false);
			return;
		}

		// A checked box with blank text makes getResultFile return null, which is reported as an
		// invalid file.
		if (_saveResultsCheckbox.getSelection()) {
			File resultFile = getResultFile();
			if (resultFile == null) {
				_listener.setErrorMessage("Invalid result file"); 
				_listener.setPageComplete(false);
				return;
			}
		}

		// A null message clears any earlier error once every check passes.
		_listener.setErrorMessage(null);
		_listener.setPageComplete(true);
	}

	/**
	 * Adds a listener to this panel so it can display its page complete state.
	 * 
	 * @param listener the listener to add
	 */
	public void setMetricOperationPanelListener(MetricOperationPanelListener listener)
	{
		_listener = listener;
	}

	/** 
	 * @return name of selected metric set (<code>null</code> for default). 
	 */
	public String getMetricSetName()
	{
		MetricSet metricSet = metricSetSelectionPanel.getSelectedMetricSet();
		if (metricSet == null)
			return null;
		return metricSet.getName();
	}

	/** 
	 * Sets name of selected metric set (<code>null</code> for default). 
	 * 
	 * @param name the name of the metric set to select
	 */
	public void setSelectedMetricSet(String name)
	{
		metricSetSelectionPanel.setSelectedMetricSet(name); 
	}

	/**
	 * @return the working set of resources to compute metrics on, or <code>null</code>
	 */
	public IWorkingSet getWorkingSet()
	{
		if (_workingSetPanel != null)
			return _workingSetPanel.getSelection();
		else
			return _resourcePanel.getSelection();
	}

	// Set working set of resources from which to compute metrics
	public void setWorkingSet(IWorkingSet workingSet)
	{
		if (_workingSetPanel != null)
			_workingSetPanel.setSelection(workingSet);
		else
			_resourcePanel.setSelection(workingSet);
		// The panels send no selection event for a programmatic change.
		updatePageComplete();
	}

	// Set the resources displayed in the working set panel
	public void setResources(IResource[] resources) {
		// The working set panel is given resources to display, while the resource panel takes them
		// as its selection.
		if (_workingSetPanel != null)
			_workingSetPanel.setResources(resources);
		else
			_resourcePanel.setSelectedResources(resources);			
		updatePageComplete();
	}

	/**
	 * Set the selected resources
	 *
	 * @param resources The resources to set as selected or an empty array.
	 */
	public void selectResources(IResource[] resources ) {
		if (_workingSetPanel != null)
			_workingSetPanel.selectResources(resources);
		else
			_resourcePanel.setSelectedResources(resources);
		updatePageComplete();
	}

	/** 
	 * @return the result file for analysis results, or <code>null</code> if not saving results.
	 */
	public File getResultFile()
	{
		// if checkbox isn't selected, that means no file will be saved
		if (!_saveResultsCheckbox.getSelection())
			return null;
	
		String path = _resultFileField.getText();
		if (path == null)
			return null;
		// Surrounding whitespace is dropped, so "  out.csv " yields the file out.csv.
		path = path.trim();
		if (path.length() == 0)
			return null;
	
		return new File(path);
	}

	/**
	 * Sets the result file for analysis results.
	 * 
	 * @param file the file to save the analysis results to
	 */
	public void setResultFile(File file)
	{
		// setText also fires the modify listener, which sets the checkbox again from the resulting
		// text.
		if (file != null) {
			// if setting a file name, then assume we also want to report to the file
			_saveResultsCheckbox.setSelection(true);
			_resultFileField.setText(file.getPath());
		}
		else {
			_saveResultsCheckbox.setSelection(false);
			_resultFileField.setText(""); //$NON-NLS-1$
		}
	}

	/** 
	 * @return descriptor of metric result writer to use (e.g., CSV or XML).
	 */
	public MetricResultWriterDescriptor getWriterDescriptor()
	{
		// The writer is matched by its display name in the combo. If no name matches, the first
		// writer is used.
		String name = _resultFormatField.getText();
		for (int i = 0; i < _writerDescriptors.length; i++) {
			MetricResultWriterDescriptor desc = _writerDescriptors[i];
			if (desc.getName().equals(name))
				return desc;
		}
		return _writerDescriptors[0];
	}

	/** 
	 * Selects the specified metric result writer.
	 * 
	 * @param descriptor the descriptor for the metric result writer to select (non-null)
	 */
	public void setWriterDescriptor(MetricResultWriterDescriptor descriptor)
	{
		for (int i = 0; i < _writerDescriptors.length; i++) {
			// Descriptors are compared by identity, so an equal but distinct object falls back to
			// the first writer.
			if (_writerDescriptors[i] == descriptor) {
				_resultFormatField.select(i);
				return;
			}
		}
		_resultFormatField.select(0);
	}
}
