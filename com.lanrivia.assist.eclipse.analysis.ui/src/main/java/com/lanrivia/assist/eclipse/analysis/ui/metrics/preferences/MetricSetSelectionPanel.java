/*
 * Shows a "Metric Set:" label beside a read-only combo filled from an AnalysisItemSetList. When
 * the explicit default is enabled, a "<default>" entry sits at index 0, so each list index maps to
 * combo index plus one. The constructor subscribes the panel to the list and dispose unsubscribes
 * it, and list events rebuild or relabel the combo items. User selections and most rebuilds notify
 * MetricSetSelectionListeners through fireMetricSetSelected. The constructor leaves the combo
 * empty, so callers fill it with updateMetricSets.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListEvent;
import com.lanrivia.assist.eclipse.analysis.engine.event.AnalysisItemSetListListener;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Panel with a combo for choosing a metric set.
 */

public class MetricSetSelectionPanel extends Composite implements AnalysisItemSetListListener {
	/** Name of default metric set (only used if <code>includeExplicitDefault == true</code>). */
	private static final String DEFAULT_METRIC_SET_NAME = "<default>";

	/**
	 * Source of the combo's names, listened to from construction until dispose.
	 */
	private final AnalysisItemSetList metricSets;

	/**
	 * When true, index 0 is "<default>", getSelectedMetricSet returns null for it, and every index
	 * taken from the list is shifted by one before use on the combo.
	 */
	protected final boolean includeExplicitDefault;

	/**
	 * Holds MetricSetSelectionListener objects in insertion order, which is also the order in
	 * which they are notified.
	 */
	protected ArrayList listeners = new ArrayList();

	protected Combo metricSetCombo;

	/** Construct the panel. */
	public MetricSetSelectionPanel(Composite parent, int style, AnalysisItemSetList list,
			boolean includeExplicitDefault) {
		super(parent, style);
		JLibUtils.checkParameter("list", list != null);
		metricSets = list;
		this.includeExplicitDefault = includeExplicitDefault;

		Composite mainPanel = this;
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		mainPanel.setLayoutData(data);

		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		mainPanel.setLayout(mainLayout);

		Label label = new Label(mainPanel, SWT.NONE);
		label.setText("Metric Set:");
		data = new GridData();
		label.setLayoutData(data);

		// READ_ONLY keeps getText equal to one of the added names, which the by-name lookups in
		// this class rely on.
		metricSetCombo = new Combo(mainPanel, SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 140;
		metricSetCombo.setLayoutData(data);

		metricSetCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
				fireMetricSetSelected();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Undone in dispose, so the list stops calling into this panel once its combo is gone.
		metricSets.addAnalysisItemSetListListener(this);
	}

	/**
	 * Rebuilds the items and keeps the selection by name. Example with the default entry: items
	 * "<default>", "A", "B" with "B" selected; if "B" is now at list index 0, combo index 0+1=1 is
	 * selected. A name that is gone falls back to the list's default set, shifted the same way. It
	 * fires a selection event even when nothing changed.
	 */
	public void updateMetricSets() {

		// Save the selected metric set for use later.

		String selectedName = metricSetCombo.getText();
		// Taken before removeAll clears the selection; index -1 (empty combo) also counts, so a
		// first fill starts on "<default>".
		boolean isExplicitDefaultSelected = includeExplicitDefault
				&& metricSetCombo.getSelectionIndex() < 1;

		String[] names = metricSets.getAnalysisItemSetNames();
		metricSetCombo.removeAll();

		if (includeExplicitDefault)
			metricSetCombo.add(DEFAULT_METRIC_SET_NAME);

		for (int i = 0; i < names.length; i++)
			metricSetCombo.add(names[i]);

		if (isExplicitDefaultSelected)
			metricSetCombo.select(0);
		else {

			// Restore the previously selected item.

			int selectedIndex = metricSets.indexOfAnalysisItemSetNamed(selectedName);
			if (selectedIndex > -1)
				metricSetCombo.select(includeExplicitDefault ? selectedIndex + 1 : selectedIndex);
			else
				// Select the default metric set if all else fails.

				metricSetCombo.select(includeExplicitDefault ? metricSets.indexOfDefaultAnalysisItemSet() + 1
						: metricSets.indexOfDefaultAnalysisItemSet());
		}

		updateButtons();
		fireMetricSetSelected();
	}

	public void dispose() {
		metricSets.removeAnalysisItemSetListListener(this);
		super.dispose();
	}

	/**
	 * Apart from the "<default>" case, the set is looked up by the combo's text, not by its index.
	 */
	public MetricSet getSelectedMetricSet() {
		if (includeExplicitDefault && metricSetCombo.getSelectionIndex() == 0) {
			return null;
		} else {
			return (MetricSet) metricSets.getAnalysisItemSetNamed(metricSetCombo.getText());
		}
	}

	/**
	 * A set not found in the list leaves the selection unchanged. Unlike a user selection, no
	 * listener event is fired here.
	 */
	public void setSelectedMetricSet(MetricSet metricSet) {
		if (includeExplicitDefault && metricSet == null) {
			metricSetCombo.select(0);

			// Index 0 is for explicit default.

		} else {

			// If it is reserved name or not valid one, just fail.

			int index = metricSets.indexOfAnalysisItemSet(metricSet);
			if (index != -1) {
				if (includeExplicitDefault)
					index++;
				metricSetCombo.select(index);
			}
		}
	}

	/**
	 * A null name does nothing unless the "<default>" entry exists.
	 */
	public void setSelectedMetricSet(String name) {
		if (includeExplicitDefault && name == null) {
			metricSetCombo.select(0);

			// Index 0 is for explicit default.

		} else if (name != null) {

			// Select it by name

			int index = metricSets.indexOfAnalysisItemSetNamed(name);
			if (index != -1) {
				if (includeExplicitDefault)
					index++;
				metricSetCombo.select(index);
			}
		}
	}

	public void addMetricSetSelectionListener(MetricSetSelectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMetricSetSelectionListener(MetricSetSelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * One event object is created, only if there is a listener, and shared by all listeners.
	 */
	private void fireMetricSetSelected() {
		MetricSetSelectionEvent event = null;
		int listenerCount = listeners.size();
		for (int i = 0; i < listenerCount; i++) {
			if (event == null) {
				event = new MetricSetSelectionEvent(this);
			}
			((MetricSetSelectionListener) listeners.get(i)).metricSetSelected(event);
		}
	}

	private void updateButtons() {
	}

	public void analysisItemSetsAdded(AnalysisItemSetListEvent event) {
		updateMetricSets();
		// updateMetricSets has already fired once; the first added set is then selected and a
		// second event fired.
		int index = metricSets.indexOfAnalysisItemSet(event.getAnalysisItemSets()[0]);
		if (index != -1) {
			if (includeExplicitDefault)
				index++;
			metricSetCombo.select(index);
		}
		updateButtons();
		fireMetricSetSelected();
	}

	/**
	 * If the previous name survives, updateMetricSets has already restored it and fired. Otherwise
	 * index 0 ("<default>" or the first set) is selected and a further event is fired.
	 */
	public void analysisItemSetsRemoved(AnalysisItemSetListEvent event) {

		// Save the selected metric set for use later.

		String selectedName = metricSetCombo.getText();

		updateMetricSets();

		// Restore the previously selected item.

		int selectedIndex = metricSets.indexOfAnalysisItemSetNamed(selectedName);
		if (selectedIndex != -1)
			metricSetCombo.select(includeExplicitDefault ? selectedIndex + 1 : selectedIndex);
		else {
			metricSetCombo.select(0);
			updateButtons();
			fireMetricSetSelected();
		}
	}

	public void analysisItemSetsChanged(AnalysisItemSetListEvent event) {
		updateMetricSets();
	}

	public void dynamicAnalysisItemSetChanged(AnalysisItemSetListEvent event) {

	// Do nothing.

	}

	/**
	 * Relabels only the old and new default sets' items with addMarksToName instead of rebuilding
	 * the combo. The prior selection is reapplied if it pointed at either replaced item. No
	 * selection event is fired.
	 */
	public void defaultAnalysisItemSetChanged(AnalysisItemSetListEvent event) {

		// Save the selected metric set for use later.

		int selectedIndex = metricSetCombo.getSelectionIndex();

		// Shifted so it can be compared with selectedIndex, which is a combo index.
		int oldIndex = metricSets.indexOfAnalysisItemSet(event.getOldAnalysisItemSet());
		if (oldIndex >= 0) {
			if (includeExplicitDefault)
				oldIndex++;

			String name = metricSets.addMarksToName(event.getOldAnalysisItemSet());

			metricSetCombo.setItem(oldIndex, name);
		}

		int newIndex = metricSets.indexOfAnalysisItemSet(event.getNewAnalysisItemSet());
		if (newIndex >= 0) {
			if (includeExplicitDefault)
				newIndex++;

			String name = metricSets.addMarksToName(event.getNewAnalysisItemSet());

			metricSetCombo.setItem(newIndex, name);
		}

		if (selectedIndex == oldIndex || selectedIndex == newIndex) {
			metricSetCombo.select(selectedIndex);
		}

		updateButtons();
	}
}
