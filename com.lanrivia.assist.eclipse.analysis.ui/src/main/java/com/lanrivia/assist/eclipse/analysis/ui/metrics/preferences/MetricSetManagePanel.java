/*
 * Shows a list of metric sets in a one-column table, with a column of buttons to create, copy,
 * delete, set as default, import, export, hide and show sets. Most buttons pass the current table
 * selection to the list or to AnalysisItemSetPrompter and change nothing on screen themselves. The
 * table is redrawn when the list notifies this panel, which listens from the end of the
 * constructor until dispose. updateButtons works out every button's enabled state from the
 * selection, and it runs after each selection change, refresh and list event. saveChanges and
 * resetToDefault do nothing because every action changes the list at once.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListListener;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSetImporter;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AnalysisItemSetLabelProvider;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AnalysisItemSetListContentProvider;
import com.lanrivia.assist.eclipse.analysis.ui.general.dialog.AnalysisItemSetPrompter;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * MetricSetManagePanel
 */
public class MetricSetManagePanel extends Composite
	implements AnalysisItemSetListListener {
	
	/**
	 * The list that is shown and edited; it is never null and is the viewer's input for the
	 * panel's whole life.
	 */
	private AnalysisItemSetList metricSets;

	private TableViewer metricsSetTableViewer;
	private Button newButton;
	private Button deleteButton;
	private Button setToDefaultButton;
	private Button importButton;
	private Button exportButton;
	private Button hideButton;
	private Button showButton;
		
	/**
	 * Create a metric set manage panel with the given parent widget, style, and metric
	 * {@link AnalysisItemSetList list}.
	 */
	public MetricSetManagePanel(Composite parent, int style, AnalysisItemSetList list) {
		super(parent, style);
		
		// Checked before anything else, because the viewer input and the listener registration
		// below both use it.
		JLibUtils.checkParameter("list", list != null);
		metricSets = list;
		
		// Set up main panel
		Composite mainPanel = this;
		GridData data = new GridData(GridData.FILL_BOTH);
		mainPanel.setLayoutData(data);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainPanel.setLayout(mainLayout);

		// The table is built before the buttons, and both must exist before updateMetricSets runs,
		// because updateButtons reads the viewer and every button field.
		createTableViewer(mainPanel);
		createButtonPanel(mainPanel);
		
		// Last section to fill extra space
		Label label = new Label(mainPanel, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);
		
		// Registration comes after every widget exists, because each listener callback ends in
		// updateButtons, which uses all the button fields.
		metricSets.addAnalysisItemSetListListener(this);
		// Fills the table and sets the first button states, with nothing selected.
		updateMetricSets();
	}
	
	/**
	 * Redraws the rows only; button states are left as they are.
	 */
	public void activated() {
		metricsSetTableViewer.refresh();
	}
	
	private void createTableViewer(Composite mainPanel) {
		// Create table layout and columns
		Table metricsSetTable = new Table(mainPanel, SWT.BORDER | SWT.MULTI);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 96;
		metricsSetTable.setLayoutData(data);
		
		// A click and a default selection (double-click or Enter) both just recompute which
		// buttons are enabled.
		metricsSetTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				updateButtons();
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
		
		TableLayout tableLayout = new TableLayout();
		// One column with weight 100, a minimum of 250 pixels, and resizable, so it takes the
		// whole table width.
		tableLayout.addColumnData(new ColumnWeightData(100, 250, true));
		metricsSetTable.setLayout(tableLayout);
		TableColumn column = new TableColumn(metricsSetTable, SWT.LEFT);
		column.setResizable(true);
		column.setWidth(250);

		// Create List viewer with label provider and input
		metricsSetTableViewer = new TableViewer(metricsSetTable);
		AnalysisItemSetLabelProvider labelProvider = new AnalysisItemSetLabelProvider(
			metricsSetTableViewer, "metric");
		metricsSetTableViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		// The content provider makes rows from the list; the selection helpers below cast each
		// selected element to AnalysisItemSet.
		metricsSetTableViewer.setContentProvider(new AnalysisItemSetListContentProvider());
		metricsSetTableViewer.setInput(metricSets);
	}
	
	private void createButtonPanel(Composite mainPanel) {
		Composite buttonPanel = new Composite(mainPanel, SWT.NONE);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonPanel.setLayoutData(data);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonPanel.setLayout(buttonLayout);

		createNewButton(buttonPanel);
		createCopyButton(buttonPanel);
		createDeleteButton(buttonPanel);
		// Empty labels leave gaps between the groups of buttons in the one-column grid.
		new Label(buttonPanel, SWT.NONE);
		createSetToDefaultButton(buttonPanel);
		new Label(buttonPanel, SWT.NONE);
		createImportButton(buttonPanel);
		createExportButton(buttonPanel);
		new Label(buttonPanel, SWT.NONE);
		createHideButton(buttonPanel);
		createShowButton(buttonPanel);
	}

	private void createNewButton(Composite buttonPanel) {
		newButton = new Button(buttonPanel, SWT.NONE);
		newButton.setText("New...");
		newButton.setToolTipText("Create a new Metric Set with default settings");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		newButton.setLayoutData(data);
		newButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				AnalysisItemSetPrompter.promptAndAddNewAnalysisItemSet(getShell(),
					"New Metric Set", "Name for new Metric Set:", "Metric Set", 
					metricSets, MetricManager.getInstance());
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}

	private void createCopyButton(Composite buttonPanel) {
		newButton = new Button(buttonPanel, SWT.NONE);
		newButton.setText("Copy...");
		newButton.setToolTipText("Copy the currently selected Metric Set values into a new Metric Set");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		newButton.setLayoutData(data);
		newButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				// With several sets selected, only the first is copied; a set named "Core" gives
				// the prompt "Name for copy of 'Core':".
				AnalysisItemSet setToCopy = getSelectedAnalysisItemSet();
				// Nothing to copy without a selected set
				if (setToCopy == null) return;
				AnalysisItemSetPrompter.promptAndAddCopyOfAnalysisItemSet(getShell(),
					"Copy Metric Set", new StringBuffer().append("Name for copy of '").append(
					setToCopy.getName()).append("':").toString(), "Metric Set", 
					metricSets, setToCopy);
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}
	
	private void createDeleteButton(Composite buttonPanel) {
		deleteButton = new Button(buttonPanel, SWT.NONE);
		deleteButton.setText("Delete");
		deleteButton.setToolTipText("Delete the currently selected Metric Set");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		deleteButton.setLayoutData(data);
		deleteButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				// Passes every selected set; updateButtons disables Delete when the selection
				// would remove every set or holds an unmodifiable one.
				AnalysisItemSetPrompter.promptAndRemoveAnalysisItemSets(
					getShell(), metricSets, getSelectedAnalysisItemSets());
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}
	
	private void createSetToDefaultButton(Composite buttonPanel) {
		setToDefaultButton = new Button(buttonPanel, SWT.NONE);
		setToDefaultButton.setText("Set Default");
		setToDefaultButton.setToolTipText("Set the currently selected Metric Set as the default");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		setToDefaultButton.setLayoutData(data);
		setToDefaultButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				// Enabled only when exactly one set is selected and it is not already the default.
				metricSets.setDefaultAnalysisItemSet(getSelectedAnalysisItemSet());
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}
	
	private void createImportButton(Composite buttonPanel) {
		importButton = new Button(buttonPanel, SWT.NONE);
		importButton.setText("Import");
		importButton.setToolTipText("Import one or more Metric Sets");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		importButton.setLayoutData(data);
		importButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				AnalysisItemSetPrompter.promptAndImportAnalysisItemSets(
					getShell(), "Import Metric Sets", 
					"com.lanrivia.assist.eclipse.import_metric_sets_dialog_context",
					MetricSetImporter.getInstance(), metricSets);
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}	
	
	private void createExportButton(Composite buttonPanel) {
		exportButton = new Button(buttonPanel, SWT.NONE);
		exportButton.setText("Export");
		exportButton.setToolTipText("Export the currently selected Metric Sets");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		exportButton.setLayoutData(data);
		exportButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				// With nothing selected, every row is selected first, so the export offers all
				// sets; getModifiableIn then drops unmodifiable ones, so 3 sets with one locked
				// export 2.
				if (metricsSetTableViewer.getSelection().isEmpty()) {
					metricsSetTableViewer.getTable().selectAll();
				}
				AnalysisItemSetPrompter.promptAndExportAnalysisItemSets(
					getShell(), "Export Metric Sets", 
					"com.lanrivia.assist.eclipse.export_metric_sets_dialog_context",
					MetricSetImporter.getInstance(), metricSets, 
					getModifiableIn(getSelectedAnalysisItemSets()));
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}	
	
	private void createHideButton(Composite buttonPanel) {
		hideButton = new Button(buttonPanel, SWT.NONE);
		hideButton.setText("Hide");
		hideButton.setToolTipText("Don't show the selected Metric Sets in any list but this one");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		hideButton.setLayoutData(data);
		hideButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				// updateButtons keeps Hide disabled while the default set is selected, so the
				// default is never deactivated here.
				metricSets.deactivateAnalysisItemSets(getSelectedAnalysisItemSets());
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}
	
	private void createShowButton(Composite buttonPanel) {
		showButton = new Button(buttonPanel, SWT.NONE);
		showButton.setText("Show");
		showButton.setToolTipText("Show the selected Metric Sets in every list");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		showButton.setLayoutData(data);
		showButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) { WIDGET_SELECTED: {
				metricSets.activateAnalysisItemSets(getSelectedAnalysisItemSets());
			}}
			public void widgetDefaultSelected(SelectionEvent event) { WIDGET_DEFAULT_SELECTED: {
				widgetSelected(event);
			}}
		});
	}
	
	public void dispose() {
		// The listener is removed before the widgets are disposed, so later list events no longer
		// reach this panel's controls.
		metricSets.removeAnalysisItemSetListListener(this);
		super.dispose();
	}

	/** Forces all metric sets to be selected */
	public void selectAllMetrics() {
		// Selecting rows in code sends no SWT selection event, so the buttons are updated
		// explicitly.
		metricsSetTableViewer.getTable().selectAll();
		updateButtons();
	}

	/** Forces all metric sets to be unselected */
	public void unselectAllMetrics() {
		// An empty selection clears the rows; the button update follows for the same reason as in
		// selectAllMetrics.
		metricsSetTableViewer.setSelection(new StructuredSelection());
		updateButtons();
	}
	
	/** Update metric sets and UI control enabled/disabled state. */
	public void updateMetricSets() {
		refreshListViewer();
	}
	
	/** Does nothing for this panel. */
	public void saveChanges() {}

	private void refreshListViewer() {
		metricsSetTableViewer.refresh();
		updateButtons();
	}
	
	/** Does nothing for this panel. */
	public void resetToDefault() {}
	
	private void updateButtons() { UPDATE_BUTTONS: {
		// Delete needs a selection that leaves at least one set: with 4 sets, selecting 1 to 3
		// enables it and selecting all 4 disables it. Set Default needs exactly one selected set
		// that is not, by identity, the current default.
		int selectionCount = metricsSetTableViewer.getTable().getSelectionCount();
		AnalysisItemSet selectedSets[] = getSelectedAnalysisItemSets();
		AnalysisItemSet defaultSet = metricSets.getDefaultAnalysisItemSet();
		
		// Delete button
		deleteButton.setEnabled(selectionCount > 0 &&
			selectionCount < metricSets.getAllAnalysisItemSets().length);
		
		// Set Default button
		setToDefaultButton.setEnabled(selectionCount == 1 && 
			getSelectedAnalysisItemSet() != defaultSet);
		
		// Hide and Show button
		boolean defaultNotSelected = true;
		// The loop below sorts the selection: one active and one hidden set selected enable both
		// Hide and Show, unless the default is among them, which disables Hide.
		boolean anyHidden = false;
		boolean anyShown = false;
		boolean lockedSelected = false;
		
		for (int i = 0; i < selectedSets.length; i++) {
			if (selectedSets[i].isActive())	anyShown = true;
			else anyHidden = true;
			
			if (selectedSets[i] == defaultSet) defaultNotSelected = false;
			if (!selectedSets[i].isModifiable()) lockedSelected = true;
		}
		
		hideButton.setEnabled(selectionCount > 0 &&	defaultNotSelected && anyShown);
		showButton.setEnabled(selectionCount > 0 &&	anyHidden);
		
		// Any unmodifiable set in the selection disables Delete, even if the count check above
		// allowed it.
		if (lockedSelected) deleteButton.setEnabled(false);
	}}
	
	/**
	 * Returns the first set in selection order, or null when nothing is selected.
	 */
	private AnalysisItemSet getSelectedAnalysisItemSet() { GET_SELECTED_METRIC_SET: {
			AnalysisItemSet[] sets = getSelectedAnalysisItemSets();
			if (sets.length > 0) return sets[0];
			return null;
	}}
	
	private AnalysisItemSet[] getSelectedAnalysisItemSets() { GET_SELECTED_METRIC_SETS: {
		ISelection selection = metricsSetTableViewer.getSelection();
		// Any other selection type gives an empty array, so callers can loop over the result
		// without a null check.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)selection;
			return (AnalysisItemSet[])sel.toList().toArray(new AnalysisItemSet[0]);
		}
		return new AnalysisItemSet[0];
	}}
	
	/**
	 * The parameter hides the field of the same name; the sets it keeps stay in their original
	 * order.
	 */
	private AnalysisItemSet[] getModifiableIn(AnalysisItemSet[] metricSets) { GET_MODIFIABLE_IN: {
		ArrayList modifiables = new ArrayList();
		
		for (int i = 0; i < metricSets.length; i++) {
			if (metricSets[i].isModifiable()) modifiables.add(metricSets[i]);
		}
		return (AnalysisItemSet[])modifiables.toArray(new AnalysisItemSet[modifiables.size()]);
	}}
	
	// AnalysisItemSetListListener method implementations
	 
	public void analysisItemSetsAdded(AnalysisItemSetListEvent event) { ANALYSIS_ITEM_SETS_ADDED: {
		// The new sets become the selection, so after New or Copy the created set is highlighted;
		// the call to setSelection sends no widget event, so the buttons are updated here.
		updateMetricSets();
		metricsSetTableViewer.setSelection(new StructuredSelection(event.getAnalysisItemSets()));
		updateButtons();
	}}
	
	public void analysisItemSetsRemoved(AnalysisItemSetListEvent event) { ANALYSIS_ITEM_SETS_REMOVED: {
		updateMetricSets();
		// The removed rows no longer exist, so the selection is cleared, and this disables every
		// button that needs a selection.
		metricsSetTableViewer.setSelection(new StructuredSelection());
		updateButtons();
	}}	
	
	public void defaultAnalysisItemSetChanged(AnalysisItemSetListEvent event) { DEFAULT_ANALYSIS_ITEM_SET_CHANGED: {
		// A new default changes how rows are drawn and which buttons are enabled, so both are
		// refreshed.
		refreshListViewer();
	}}
	
	public void dynamicAnalysisItemSetChanged(AnalysisItemSetListEvent event) { DYNAMIC_ANALYSIS_ITEM_SET_CHANGED: {
		refreshListViewer();
	}}	
	
	public void analysisItemSetsChanged(AnalysisItemSetListEvent event) { ANALYSIS_ITEM_SETS_CHANGED: {
		refreshListViewer();
	}}
}
