/*
 * Shows the HTML and XML metrics-report options as checkboxes and keeps them in step with the
 * plugin's preference store. The constructor builds the widgets at once, and each checkbox starts
 * from the boolean stored under its preference key. resetToDefault changes only the checkboxes.
 * Nothing reaches the store until saveChanges writes every checkbox back under the same key it was
 * read from, so a key renamed in one place must be renamed in the other.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents the panel for the HTML and XML report settings.
 */
public class HTMLReportPanel extends Composite
{
	/**
	 * The first four buttons belong to the HTML group; the three ending in XML belong to the XML
	 * group.
	 */
	protected Button includeSubScopes;
	protected Button includeTypeLevel;
	protected Button includeDetails;
	protected Button includeSummary;
	protected Button includeSubScopesXML;
	protected Button includeTypeLevelXML;
	protected Button includeDetailsXML;

/**
 * Construct a new report settings panel.
 *
 * @param  parent  The parent composite.
 * @param  style   The style attributes for the panel.
 */
public HTMLReportPanel(Composite parent, int style)
{
	super(parent, style);

	createContents();
}

/**
 * Initialize the contents of the panel.
 */
protected void createContents()
{
	Preferences prefs = CodeProAnalysisPlugin.getDefault().getPluginPreferences();

	// This grid data takes effect only if the parent uses a GridLayout. The 200-pixel height is a
	// preferred height, not a limit.
	GridData data = new GridData(GridData.FILL_BOTH);
	data.heightHint = 200;
	setLayoutData(data);
	GridLayout mainLayout = new GridLayout();
	setLayout(mainLayout);

	Group group = new Group(this, SWT.SHADOW_ETCHED_IN);
	group.setText("HTML Report");
	// The group fills the width but stays at the top of its cell instead of stretching down.
	group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
	group.setLayout(new GridLayout());
	
	this.includeSubScopes = new Button(group, SWT.CHECK);
	// The & marks the mnemonic letter. The seven checkboxes use u, t, d, s, b, y and e, so no two
	// clash within the panel.
	this.includeSubScopes.setText("Include metrics for s&ub-scopes");
	data = new GridData();
	// The same 16-pixel indent is repeated on every checkbox in both groups.
	data.horizontalIndent = 16;
	this.includeSubScopes.setLayoutData(data);
	// A key with no stored value reads as its registered default, or false if none is registered.
	this.includeSubScopes.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeSubScopes"));

	this.includeTypeLevel = new Button(group, SWT.CHECK);
	this.includeTypeLevel.setText("Include metrics for &types");
	data = new GridData();
	data.horizontalIndent = 16;
	this.includeTypeLevel.setLayoutData(data);
	this.includeTypeLevel.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeTypeLevelMetrics"));

	this.includeDetails = new Button(group, SWT.CHECK);
	this.includeDetails.setText("Include &details");
	data = new GridData();
	data.horizontalIndent = 16;
	this.includeDetails.setLayoutData(data);
	this.includeDetails.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeDetails"));

	this.includeSummary = new Button(group, SWT.CHECK);
	this.includeSummary.setText("Include violation &summary");
	data = new GridData();
	data.horizontalIndent = 16;
	this.includeSummary.setLayoutData(data);
	this.includeSummary.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeViolationSummary"));

	group = new Group(this, SWT.SHADOW_ETCHED_IN);
	group.setText("XML Report");
	group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
	group.setLayout(new GridLayout());

	this.includeSubScopesXML = new Button(group, SWT.CHECK);
	this.includeSubScopesXML.setText("Include metrics for su&b-scopes");
	data = new GridData();
	data.horizontalIndent = 16;
	this.includeSubScopesXML.setLayoutData(data);
	this.includeSubScopesXML.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeSubScopes"));

	this.includeTypeLevelXML = new Button(group, SWT.CHECK);
	this.includeTypeLevelXML.setText("Include metrics for t&ypes");
	data = new GridData();
	data.horizontalIndent = 16;
	this.includeTypeLevelXML.setLayoutData(data);
	this.includeTypeLevelXML.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeTypeLevelMetrics"));

	this.includeDetailsXML = new Button(group, SWT.CHECK);
	this.includeDetailsXML.setText("Include d&etails");
	data = new GridData();
	data.horizontalIndent = 16;
	this.includeDetailsXML.setLayoutData(data);
	this.includeDetailsXML.setSelection(prefs.getBoolean("com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeDetails"));

	// The spacer takes the leftover space below the two groups, so they stay packed at the top.
	Label spacer = new Label(this, SWT.NONE);
	data = new GridData(GridData.FILL_BOTH);
	data.horizontalSpan = 2;
	spacer.setLayoutData(data);
}

/**
 * Set the panel to the default settings.
 */
public void resetToDefault()
{
	// The defaults differ between the formats: details are off for HTML but on for XML, and only
	// HTML has a summary option.
	this.includeSubScopes.setSelection(true);
	this.includeTypeLevel.setSelection(false);
	this.includeDetails.setSelection(false);
	this.includeSummary.setSelection(true);
	this.includeSubScopesXML.setSelection(true);
	this.includeTypeLevelXML.setSelection(false);
	this.includeDetailsXML.setSelection(true);
}

/**
 * Save changes made to the settings.
 */
public void saveChanges()
{
	// Each checkbox is written to the key it was loaded from in createContents. Values are only
	// set in the store here and nothing is flushed.
	Preferences prefs = CodeProAnalysisPlugin.getDefault().getPluginPreferences();

	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeSubScopes", this.includeSubScopes.getSelection());
	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeTypeLevelMetrics", this.includeTypeLevel.getSelection());
	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeDetails", this.includeDetails.getSelection());
	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeViolationSummary", this.includeSummary.getSelection());
	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeSubScopes", this.includeSubScopesXML.getSelection());
	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeTypeLevelMetrics", this.includeTypeLevelXML.getSelection());
	prefs.setValue("com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeDetails", this.includeDetailsXML.getSelection());
}

}
