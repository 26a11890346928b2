package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricsPreferences;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.ColorEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * MetricSetGeneralPanel
 */
public class MetricSetGeneralPanel extends Composite {

	/** UI Components */	
	protected Button limitResultCount;
	protected Text maximumResultCount;
	protected Button includeSubpackages;
	protected Button automaticRefresh;
	protected ColorEditor violatedColorEditor;
	
	/**
	 * Create a metric set general panel with the given parent widget and style.
	 */
	public MetricSetGeneralPanel(Composite parent, int style) {
		super(parent, style);
		// createContents runs inside the constructor, so any subclass override runs before that
		// subclass's own field initializers.
		createContents();
	}
	
	/** Create all the UI Components and populate them with the current values. */
	protected void createContents() {
		// Build panel
		GridData data = new GridData(GridData.FILL_BOTH);
		// This fixes the preferred height at 200 pixels; FILL_BOTH still lets the panel grow into
		// extra space.
		data.heightHint = 200;
		setLayoutData(data);
		setLayout(new GridLayout());
		
		// Get metric manager and current values
		MetricManager manager = MetricManager.getInstance();
		// This is read up front but applied only when the refresh checkbox is built further down.
		boolean automaticRefreshEnabled = manager.getAutomaticRefresh();
		
		// Result count section
		Label label = new Label(this, SWT.NONE);
		label.setText("Result Sets");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		createResultCountPanel();
		
		// Scope section
		Label spacer = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);
		label = new Label(this, SWT.NONE);
		label.setText("Scope");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		includeSubpackages = new Button(this, SWT.CHECK);
		includeSubpackages.setText("&Include subpackages of selected packages");
		data = new GridData();
		// The 16-pixel indent places each control under its section heading; the other sections
		// use the same value.
		data.horizontalIndent = 16;
		includeSubpackages.setLayoutData(data);
		includeSubpackages.setSelection(manager.getIncludeSubpackages());
		
		// Refresh section
		spacer = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);
		label = new Label(this, SWT.NONE);
		label.setText("Refresh");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		automaticRefresh = new Button(this, SWT.CHECK);
		automaticRefresh.setText("&Automatically refresh metrics when selecting a set");
		data = new GridData();
		data.horizontalIndent = 16;
		automaticRefresh.setLayoutData(data);
		automaticRefresh.setSelection(automaticRefreshEnabled);

		// Colors section
		spacer = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);
		label = new Label(this, SWT.NONE);
		label.setText("Colors");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		createColorPanel();

		// Last section to fill extra space
		label = new Label(this, SWT.NONE);
		// This empty label takes all leftover space, so the sections above stay packed at the top.
		data = new GridData(GridData.FILL_BOTH);
		label.setLayoutData(data);		
	}
       
	/**
	 * Create the result count panel and all interior UI Components 
	 */	
	protected void createResultCountPanel() {
		
		// Get maximum count enabled state and current count
		int resultCount = MetricManager.getInstance().getMaximumResultCount();
		
		// Set up panel
		Composite panel = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// There are two columns, so the checkbox and the count field sit side by side on one row.
		layout.numColumns = 2;
		panel.setLayout(layout);
		GridData data = new GridData();
		data.horizontalIndent = 16;
		panel.setLayoutData(data);
		
		// Limit count checkbox
		limitResultCount = new Button(panel, SWT.CHECK);
		limitResultCount.setText("&Limit the number of result sets to be <= ");
		limitResultCount.setLayoutData(new GridData());
		// The stored count carries the on/off state in its sign. A positive value means the limit
		// is on; zero or negative means it is off. For example, -6 shows as unchecked with "6" in
		// a disabled field.
		limitResultCount.setSelection(resultCount > 0);
		limitResultCount.setEnabled(true);
		
		// Add listener for checkbox
		limitResultCount.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// This keeps the count field editable only while the limit checkbox is checked.
				maximumResultCount.setEnabled(limitResultCount.getSelection());
			}
		});
			
		// Maximum result count text field
		maximumResultCount = new Text(panel, SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 30;
		maximumResultCount.setLayoutData(data);
		// The field shows the magnitude only, so a disabled limit still shows its last count.
		maximumResultCount.setText(Integer.toString(Math.abs(resultCount)));
		maximumResultCount.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
		// This matches the checkbox state set above.
		maximumResultCount.setEnabled(resultCount > 0);
	}
	
	/**
	 * Builds the indented colour row: a label and the button of the violated-bounds colour editor.
	 */
	protected void createColorPanel() {
		// Set up panel
		Composite panel = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		panel.setLayout(layout);
		GridData data = new GridData();
		data.horizontalIndent = 16;
		panel.setLayoutData(data);
		
		// Violated bounds color
		Label label = new Label(panel, SWT.NONE);
		label.setText("Violated bounds:");
		violatedColorEditor = new ColorEditor(panel);
		Button button = violatedColorEditor.getButton();
		data = new GridData(GridData.FILL_HORIZONTAL);
		// The cell fills horizontally, but BEGINNING keeps the button at its natural width on the
		// left.
		data.horizontalAlignment = GridData.BEGINNING;
		button.setLayoutData(data);
		violatedColorEditor.setColorValue(MetricsPreferences.getInstance().getViolatedBoundsColor().getRGB());
	}
	
	/** Reset all the UI controls to their default values. */
	public void resetToDefault() {
		limitResultCount.setSelection(true);
		limitResultCount.setEnabled(true);
		// This changes only the controls; nothing reaches the MetricManager until saveChanges
		// runs.
		maximumResultCount.setText("6");
		maximumResultCount.setEnabled(true);
		automaticRefresh.setSelection(false);
		violatedColorEditor.setColorValue(new RGB(255, 0, 0));
		includeSubpackages.setSelection(false);
	}	
	
	/**
	 * Save any changes to the preference store by getting the current state of the 
	 * UI controls and writing it to the MetricManager.
	 */
	public void saveChanges() {
		MetricManager manager = MetricManager.getInstance();
		
		// Maximum result count
		int resultCount = 0;
		// Empty or non-numeric text leaves the count at 0, which reads back as "no limit".
		try {resultCount = Integer.parseInt(maximumResultCount.getText());}
		catch (NumberFormatException exception) {};
		// This encodes the unchecked state as a negative count, so the number survives. For
		// example, text "10" with the box unchecked is stored as -10 and shows as "10", unchecked,
		// next time. A count of 0 stays 0 either way.
		if (!limitResultCount.getSelection()) resultCount = -resultCount;
		manager.setMaximumResultCount(resultCount);

		// Automatic refresh
		manager.setAutomaticRefresh(automaticRefresh.getSelection());
		
		// Include subpackages
		manager.setIncludeSubpackages(includeSubpackages.getSelection());
		
		// Violated bounds color
		RGB color = violatedColorEditor.getColorValue();
		// With no colour value, the stored colour is left unchanged.
		if (color != null) {
			MetricsPreferences.getInstance().setViolatedBoundsColor(color);
		}
	}	
}
