/*
 * Builds a workbench preference page whose four tabs share one AnalysisItemSetList working copy
 * loaded from MetricManager. The metrics tab pairs a selection panel with a content panel, and the
 * other tabs hold set management, general and report panels. Edits stay in the panels and the
 * working copy until performOk saves each panel and writes the list back to MetricManager. The
 * page listens to the selection panel so that switching sets first saves pending content edits
 * into the old set. Select All, Deselect All and Restore Defaults act on the showing tab, found
 * through getSelectedPage.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This is the preference page that appears under Window->Preferences. It is the root for all other
 * metric related configuration options.
 */

public class MetricsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage,
		MetricSetSelectionListener {
	/**
	 * Working copy shared by the selection and manage panels so both see the same sets; nothing
	 * reaches MetricManager until performOk.
	 */
	protected AnalysisItemSetList metricSets = new AnalysisItemSetList(MetricManager.getInstance());

	protected CTabFolder folder;

	/**
	 * metricsPage, managePage and generalPage are kept only to compare with getSelectedPage, which
	 * returns the showing tab's control.
	 */
	protected Control metricsPage;

	protected Control managePage;

	protected Control generalPage;

	protected MetricSetSelectionPanel metricSetSelectionPanel;

	protected MetricSetContentPanel metricSetContentPanel;

	protected MetricSetManagePanel metricSetManagePanel;

	protected MetricSetGeneralPanel metricSetGeneralPanel;

	protected HTMLReportPanel htmlWriterPanel;

	public Control createContents(Composite parent) {
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		mainPanel.setLayout(layout);
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		folder = new CTabFolder(mainPanel, SWT.BORDER);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		CTabItem item;
		Control itemPage;

		item = new CTabItem(folder, SWT.NULL);
		item.setText("Metrics");
		// Tab order makes the metrics tab index 0, which setSelection(0) below shows first.
		itemPage = metricsPage = createMetricsPage(folder);
		item.setControl(itemPage);

		item = new CTabItem(folder, SWT.NULL);
		item.setText("Metric Sets");
		itemPage = managePage = createManagePage(folder);
		item.setControl(itemPage);

		item = new CTabItem(folder, SWT.NULL);
		item.setText("General");
		itemPage = generalPage = createGeneralPage(folder);
		item.setControl(itemPage);

		item = new CTabItem(folder, SWT.NULL);
		item.setText("Reports");
		itemPage = createHTMLReportPage(folder);
		item.setControl(itemPage);

		folder.setSelection(0);

		HelpUtilities.setHelp(folder, "com.lanrivia.assist.eclipse.metrics_preference_page_context");

		folder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Each tab switch flushes content edits into the working copy first, so the manage
				// tab sees them when activated.
				metricSetContentPanel.saveChanges();
				// Refresh the availability of metrics if the metrics set page is activated.

				if (getSelectedPage() == managePage)
					metricSetManagePanel.activated();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		return folder;
	}

	/**
	 * The combo lists the working copy, but the initial selection and content come from
	 * MetricManager's default set object. setSelectedMetricSet keeps updateMetricSets' choice if
	 * that object is not found in the working copy.
	 */
	public Control createMetricsPage(CTabFolder parent) {

		MetricSet defaultMetricSet = (MetricSet) MetricManager.getInstance()
				.getDefaultAnalysisItemSet();

		Composite metricsPanel = new Composite(parent, SWT.NULL);
		GridData data = new GridData(GridData.FILL_BOTH);
		metricsPanel.setLayoutData(data);

		GridLayout layout = new GridLayout();
		metricsPanel.setLayout(layout);

		// Panel for selecting the metric set

		metricSetSelectionPanel = new MetricSetSelectionPanel(metricsPanel, SWT.NONE, metricSets,
				false);
		// Events fired here reach no one: the page registers as listener only after the content
		// panel exists, because metricSetSelected uses that panel.
		metricSetSelectionPanel.updateMetricSets();
		metricSetSelectionPanel.setSelectedMetricSet(defaultMetricSet);

		// The metric set content

		metricSetContentPanel = new MetricSetContentPanel(metricsPanel, SWT.NONE);
		metricSetContentPanel.setMetricSet(defaultMetricSet);

		// Attach listener

		metricSetSelectionPanel.addMetricSetSelectionListener(this);

		return metricsPanel;
	}

	public Control createManagePage(CTabFolder parent) {
		metricSetManagePanel = new MetricSetManagePanel(parent, SWT.NONE, metricSets);
		GridData data = new GridData(GridData.FILL_BOTH);
		metricSetManagePanel.setLayoutData(data);
		return metricSetManagePanel;
	}

	public Control createGeneralPage(CTabFolder parent) {
		metricSetGeneralPanel = new MetricSetGeneralPanel(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		metricSetGeneralPanel.setLayoutData(data);
		return metricSetGeneralPanel;
	}

	public Control createHTMLReportPage(CTabFolder parent) {
		htmlWriterPanel = new HTMLReportPanel(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		htmlWriterPanel.setLayoutData(data);
		return htmlWriterPanel;
	}

	/**
	 * Adds the <b>Select All</b> and <b>Deselect All</b> buttons to the parent composite
	 */
	protected void contributeButtons(Composite parent) {
		// Dialog units become pixels. Each button gets at least the standard width, wider if its
		// label needs it.
		int buttonHeight = convertVerticalDLUsToPixels(IDialogConstants.BUTTON_HEIGHT);
		int buttonWidth = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);

		// Two buttons are added here, and the parent's grid gains two columns at the end of the
		// method so both fit in its row.
		Button selectAll = new Button(parent, SWT.PUSH);
		selectAll.setText("Select All");
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = buttonHeight;
		data.widthHint = Math.max(buttonWidth, selectAll.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		selectAll.setLayoutData(data);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (getSelectedPage() == metricsPage)
					metricSetContentPanel.selectAllMetrics();
				if (metricSetManagePanel != null && getSelectedPage() == managePage)
					metricSetManagePanel.selectAllMetrics();
			}
		});

		Button deselectAll = new Button(parent, SWT.PUSH);
		deselectAll.setText("Deselect All");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = buttonHeight;
		data.widthHint = Math.max(buttonWidth, deselectAll.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		deselectAll.setLayoutData(data);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (getSelectedPage() == metricsPage)
					metricSetContentPanel.unselectAllMetrics();
				if (metricSetManagePanel != null && getSelectedPage() == managePage)
					metricSetManagePanel.unselectAllMetrics();

			}
		});

		((GridLayout) parent.getLayout()).numColumns += 2;
	}

	/**
	 * Disposing metricSetSelectionPanel also unsubscribes it from metricSets (see its dispose).
	 * Afterwards each tab item is detached from its control.
	 */
	public void dispose() {
		super.dispose();
		metricSetSelectionPanel.removeMetricSetSelectionListener(this);
		metricSetSelectionPanel.dispose();
		if (metricSetManagePanel != null)
			metricSetManagePanel.dispose();
		metricSetGeneralPanel.dispose();
		htmlWriterPanel.dispose();

		// Clean out the folder items.

		CTabItem[] items = folder.getItems();
		for (int i = 0; i < items.length; i++)
			items[i].setControl(null);
	}

	/**
	 * Content and manage panels flush into the working copy before saveToAnalysisManager writes
	 * it, so edits from both tabs are included. The general and report panels save afterwards.
	 * Returns true so the dialog closes.
	 */
	public boolean performOk() {
		CodeProUI.showWaitCursor();
		metricSetContentPanel.saveChanges();
		if (metricSetManagePanel != null) {
			metricSetManagePanel.saveChanges();
		}
		metricSets.saveToAnalysisManager(MetricManager.getInstance());
		if (metricSetGeneralPanel != null) {
			metricSetGeneralPanel.saveChanges();
		}
		htmlWriterPanel.saveChanges();
		CodeProUI.showDefaultCursor();
		return true;
	}

	/**
	 * Resets only the showing tab's panel, except the report panel, which is reset on every call.
	 */
	protected void performDefaults() {
		if (getSelectedPage() == metricsPage)
			metricSetContentPanel.resetToDefault();
		if (metricSetManagePanel != null && getSelectedPage() == managePage)
			metricSetManagePanel.resetToDefault();
		if (metricSetGeneralPanel != null && getSelectedPage() == generalPage)
			metricSetGeneralPanel.resetToDefault();
		htmlWriterPanel.resetToDefault();
		super.performDefaults();
	}

	/**
	 * Null when no tab is selected, so every comparison with the page fields is then false.
	 */
	protected Control getSelectedPage() {
		int index = folder.getSelectionIndex();
		if (index == -1)
			return null;
		CTabItem item = folder.getItem(index);
		return item.getControl();
	}

	public void init(IWorkbench workbench) {}

	/**
	 * Saving first writes pending edits into the set shown until now. The "<default>" null never
	 * appears here, since this panel was built with includeExplicitDefault false.
	 */
	public void metricSetSelected(MetricSetSelectionEvent event) {

		// Save the changes on the current set.

		metricSetContentPanel.saveChanges();

		// Set the new set.

		metricSetContentPanel.setMetricSet(metricSetSelectionPanel.getSelectedMetricSet());
	}
}
