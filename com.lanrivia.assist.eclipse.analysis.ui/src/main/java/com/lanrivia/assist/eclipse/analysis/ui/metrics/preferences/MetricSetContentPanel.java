/*
 * Builds a preference panel for one metric set: a checkable tree of its groups and metrics, above
 * a tab folder with a card panel of parameter editors and a read-only description viewer.
 * setMetricSet saves the old set's expansion state, resets the editor cards and calls fillTree,
 * which rebuilds the tree together with treeItemMap and groupMap. Every later method reads these
 * two maps, so setMetricSet must run before the other calls. Check toggles spread down to children
 * and up through updateAnalysisItemGroup's three-state rule. Selecting an item calls
 * updateEditorAndDescription, which creates editors lazily, and saveChanges later writes editor
 * values and checkbox states back into the metrics.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.preferences;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroupDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.MetricEvent;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.MetricListener;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricUIUtils;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.layout.TabFolderLayout;
import com.lanrivia.common.ui.util.StyledTextHolder;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.CardLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Panel that shows the metrics of a metric set, their parameter editors and their descriptions.
 */
public class MetricSetContentPanel extends Composite implements MetricListener {

	/** Identifies the set of metrics being shown. */
	protected MetricSet metricSet;

	/** Tree of selectable metrics. */
	protected Tree metricTree;

	/** Maps metrics and subgroups to their parent metric groups. */
	protected HashMap groupMap;

	/** Maps metric-objects into metric tree-items. */
	protected HashMap treeItemMap;

	/** Maps metric-set objects into array lists of metric group names to expand. */
	protected HashMap expansionMap = new HashMap();

	/** Panel that holds the metric parameter editors. */
	protected Composite editorPanel;

	/** Controls which metric editor panel is shown. */
	protected CardLayout editorLayout;

	/** Maps analysis-item class names to their corresponding metric editor. */
	protected HashMap editorMap = new HashMap();

	/** Maps analysis-items to their corresponding metric editor (if one is needed). */
	protected HashMap visitedEditorMap = new HashMap();

	/** Presents descriptions for selected metrics. */
	protected TextViewer descriptionField;

	/** Shows the preference-id of selected metrics. */
	protected Label idField;

	/** Shown in editor panel if no selection has been made. */
	protected static final String NO_SELECTION_LABEL = "no selection";

	/** Shown in editor panel if selected metric has no editor. */
	protected static final String NO_EDITOR_LABEL = "no editor";

//-------------------------------------------------------------------------------------------------

	/**
	 * Creates a new metric set content panel.
	 * @param parent the parent composite.
	 * @param style the style bits.
	 */
	public MetricSetContentPanel(Composite parent, int style) {
		super(parent, style);

		// The panel fills its parent with zero margins: a row with a label and a find button, then
		// a vertical sash that splits the tree from the tab folder.
		Composite mainPanel = this;
		GridData data = new GridData(GridData.FILL_BOTH);
		mainPanel.setLayoutData(data);
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		mainPanel.setLayout(mainLayout);

		Composite selectMetricPanel = new Composite(mainPanel, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		selectMetricPanel.setLayoutData(data);
		GridLayout selectMetricLayout = new GridLayout();
		selectMetricLayout.numColumns = 2;
		selectMetricLayout.marginHeight = 0;
		selectMetricLayout.marginWidth = 0;
		selectMetricPanel.setLayout(selectMetricLayout);

		Label label = new Label(selectMetricPanel, SWT.NONE);
		label.setText("Select the metrics that should be computed:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);

		Button findMetricButton = new Button(selectMetricPanel, SWT.NONE);
		findMetricButton.setText("&Find Metric...");
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		findMetricButton.setLayoutData(data);
		findMetricButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// treeItemMap holds both groups and metrics, so only AnalysisItem keys are kept.
				// The dialog therefore offers only metrics that have a tree item, which excludes
				// invisible ones. This local set shadows the metricSet field.
				Set metricSet = new HashSet();
				Iterator iterator = treeItemMap.keySet().iterator();
				while (iterator.hasNext()) {
					Object element = iterator.next();
					if (element instanceof AnalysisItem) {
						metricSet.add(element);
					}
				}
				MetricSelectionDialog dialog =
					new MetricSelectionDialog(
						metricTree.getShell(),
						(AnalysisItem[]) metricSet.toArray(new AnalysisItem[metricSet.size()]));
				dialog.open();
				Object[] metrics = dialog.getResult();
				// Only the first chosen metric is used. A chosen metric with no tree item is
				// ignored.
				if (metrics != null) {
					if (metrics.length > 0) {
						AnalysisItem metric = (AnalysisItem) metrics[0];
						TreeItem item = (TreeItem) treeItemMap.get(metric);
						if (item != null) {
							// Setting the selection from code fires no SWT selection event, so the
							// editor and description must be refreshed by hand.
							metricTree.setFocus();
							metricTree.setSelection(new TreeItem[] {
								item
							});
							updateEditorAndDescription();
						}
					}
				}
			}
		});

		SashForm sashForm = new SashForm(mainPanel, SWT.VERTICAL);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 440;
		sashForm.setLayoutData(data);

		// SWT.SINGLE keeps the selection to at most one item, which getSelectedMetric and
		// getSelectedMetricGroup rely on when they read only selection[0]. SWT.CHECK adds the
		// checkboxes that hold each metric's enabled state until saveChanges.
		metricTree = new Tree(sashForm, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		metricTree.setLayoutData(data);
		metricTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A checkbox toggle arrives with detail SWT.CHECK. Any other selection only
				// changes which metric is shown below.
				if (event.detail == SWT.CHECK) {
					TreeItem changedItem = (TreeItem) event.item;
					// SWT has already flipped the box when this event arrives, so for a locked set
					// the box is flipped back and a beep is given.
					if (!getMetricSet().isModifiable()) {
						Display.getCurrent().beep();
						changedItem.setChecked(!changedItem.getChecked());
					} else {
						Object data = changedItem.getData();
						// A metric toggle only changes its parent's state, so the parent is found
						// through groupMap and recomputed, and the update then climbs through all
						// ancestors.
						if (data instanceof AnalysisItem) {
							AnalysisItemGroup parent = (AnalysisItemGroup) groupMap.get(data);
							updateAnalysisItemGroup(parent);
						} else {
							// Clicking a group sets it to a definite state: grayed is cleared,
							// every descendant gets the same check, and then the ancestors are
							// recomputed because their mixed state may have changed.
							AnalysisItemGroup group = (AnalysisItemGroup) data;
							boolean checked = changedItem.getChecked();
							changedItem.setGrayed(false);
							setChildrenChecked(group, checked);
							AnalysisItemGroup parent = group.getParent();
							if (parent != null) {
								updateAnalysisItemGroup(parent);
							}
						}
					}
				} else {
					updateEditorAndDescription();
				}
			}

			// Walks the group's metrics and subgroups depth first. Members without a tree item are
			// skipped, meaning invisible metrics and subgroups without visible children. Subgroups
			// also lose their grayed flag because they are now uniform.
			protected void setChildrenChecked(AnalysisItemGroup group, boolean checked) {
				AnalysisItem[] metrics = group.getAnalysisItems();
				for (int i = 0; i < metrics.length; i++) {
					TreeItem item = (TreeItem) treeItemMap.get(metrics[i]);
					if (item != null) {
						item.setChecked(checked);
					}
				}
				AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
				for (int i = 0; i < subgroups.length; i++) {
					TreeItem item = (TreeItem) treeItemMap.get(subgroups[i]);
					if (item != null) {
						item.setGrayed(false);
						item.setChecked(checked);
						setChildrenChecked(subgroups[i], checked);
					}
				}
			}
		});

		// Two tabs share the lower half of the sash. Parameters is selected first, and weights of
		// 1 and 1 give the tree and the folder equal heights.
		CTabFolder innerFolder = new CTabFolder(sashForm, SWT.BORDER);
		innerFolder.setLayout(new TabFolderLayout());
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		innerFolder.setLayoutData(data);

		CTabItem item = new CTabItem(innerFolder, SWT.NONE);
		item.setText("Parameters");
		item.setControl(createParametersPanel(innerFolder));

		item = new CTabItem(innerFolder, SWT.NONE);
		item.setText("Description");
		item.setControl(createDescriptionPanel(innerFolder));

		innerFolder.setSelection(0);

		sashForm.setWeights(new int[] {
			1,
			1
		});
	}

//-------------------------------------------------------------------------------------------------

	/**
	 * Creates the main panel, which will eventually hold the metric parameter editors.
	 * @param folder parent widget.
	 * @return a new editor panel.
	 */
	private Control createParametersPanel(CTabFolder folder) {

		// editorPanel uses CardLayout, and each child's layout data is the String key that
		// editorLayout.show matches. The two fixed cards use the label constants as keys. Editor
		// composites added later are keyed by metric class name.
		editorPanel = new Composite(folder, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		editorPanel.setLayoutData(data);
		editorLayout = new CardLayout(editorPanel);
		editorPanel.setLayout(editorLayout);

		Label label = new Label(editorPanel, SWT.NONE);
		label.setText("Select a metric to edit its configuration parameters.");
		label.setLayoutData(NO_SELECTION_LABEL);

		label = new Label(editorPanel, SWT.NONE);
		label.setText("There are no configuration parameters for the selected metric.");
		label.setLayoutData(NO_EDITOR_LABEL);

		return editorPanel;
	}

	/**
	 * Builds an id label above a wrapping, read-only text viewer. updateEditorAndDescription later
	 * replaces both their contents.
	 */
	private Control createDescriptionPanel(CTabFolder folder) {

		Composite mainPanel = new Composite(folder, SWT.NONE);
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainPanel.setLayout(new GridLayout());

		idField = new Label(mainPanel, SWT.NONE);
		idField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		descriptionField = new TextViewer(mainPanel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		descriptionField.setDocument(new Document("Select a metric to see its description."));
		descriptionField.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));
		return mainPanel;
	}

	/**
	 * Redraw is turned off while the tree is rebuilt to avoid flicker, and the finally block turns
	 * it back on even if building throws. Both maps are created anew, so no entries from an
	 * earlier set remain.
	 */
	protected void fillTree() {
		try {
			metricTree.setRedraw(false);
			metricTree.removeAll();
			AnalysisItemGroup[] metricGroups = metricSet.getTopLevelAnalysisItemGroups();
			// Starts with every metric of the set. Each metric reached while adding groups is
			// removed, so whatever is left belongs to no shown group.
			ArrayList ungroupedMetrics = toList(metricSet.getAnalysisItems());
			groupMap = new HashMap();
			treeItemMap = new HashMap();
			// Top-level groups, metrics and subgroups are all sorted by name. Groups with no
			// visible children get no tree item.
			Arrays.sort(metricGroups, AnalysisItemGroup.SORT_BY_NAME);
			for (int i = 0; i < metricGroups.length; ++i) {
				if (metricGroups[i].hasVisibleChildren()) {
					addGroupToTree(metricGroups[i], ungroupedMetrics);
				}
			}
			if (!ungroupedMetrics.isEmpty()) {
				// The leftover metrics go into a new Ungrouped group appended as the last
				// top-level item. addGroupToTree walks this group's own array rather than the list
				// it removes from, so emptying the list does no harm.
				AnalysisItemGroup ungrouped = new AnalysisItemGroup(new AnalysisItemGroupDescriptor(
					"com.lanrivia.assist.eclipse.metricGroup.ungrouped",
					"Ungrouped",
					null,
					null));
				for (int i = 0; i < ungroupedMetrics.size(); ++i) {
					ungrouped.addAnalysisItem((AnalysisItem) ungroupedMetrics.get(i));
				}
				addGroupToTree(ungrouped, ungroupedMetrics);
			}
		} finally {
			metricTree.setRedraw(true);
		}
	}

	/**
	 * Creates a top-level item, then folds each visible metric and each shown subgroup into
	 * allChecked and noneChecked. For example, metrics with enabled states true and false give
	 * false and false, so the group is checked and grayed. A group whose children are all
	 * unchecked ends with noneChecked true, so it is unchecked and not grayed.
	 */
	protected void addGroupToTree(AnalysisItemGroup metricGroup, ArrayList ungroupedMetrics) {
		TreeItem group = new TreeItem(metricTree, SWT.NONE);
		boolean allChecked = true;
		boolean noneChecked = true;
		AnalysisItem[] metrics = metricGroup.getAnalysisItems();
		Arrays.sort(metrics, AnalysisItem.SORT_BY_NAME);
		for (int i = 0; i < metrics.length; ++i) {
			AnalysisItem metric = metrics[i];
			if (metric.isVisible()) {
				boolean checked = metric.isEnabled();
				TreeItem item = new TreeItem(group, SWT.NONE);
				item.setText(metric.getName());
				item.setData(metric);
				item.setChecked(checked);
				treeItemMap.put(metric, item);
				groupMap.put(metric, metricGroup);
				allChecked &= checked;
				noneChecked &= !checked;
			}
			// Removal also covers invisible metrics, so a hidden grouped metric never reappears
			// under Ungrouped.
			ungroupedMetrics.remove(metric);
		}
		AnalysisItemGroup[] subgroups = metricGroup.getAnalysisItemGroups();
		Arrays.sort(subgroups, AnalysisItemGroup.SORT_BY_NAME);
		for (int i = 0; i < subgroups.length; ++i) {
			AnalysisItemGroup subgroup = subgroups[i];
			if (subgroup.hasVisibleChildren()) {
				groupMap.put(subgroup, metricGroup);
				ItemState childState = addGroupToTreeItem(group, subgroup, ungroupedMetrics);
				allChecked &= childState.getAllChecked();
				noneChecked &= childState.getNoneChecked();
			}
		}
		// Expansion is applied last, once the item has children, because SWT cannot expand an item
		// without children. It is matched by group name, so the Ungrouped group, which is a new
		// object on every fill, still keeps its state. With no saved list for this set, groups
		// keep SWT's default collapsed state.
		group.setText(metricGroup.getName());
		group.setData(metricGroup);
		treeItemMap.put(metricGroup, group);
		group.setChecked(!noneChecked);
		group.setGrayed(!(allChecked | noneChecked));

		ArrayList expandedGroupNames = (ArrayList) expansionMap.get(metricSet);
		if (expandedGroupNames != null) {
			group.setExpanded(expandedGroupNames.contains(metricGroup.getName()));
		}
	}

	/**
	 * Works like addGroupToTree, but nests the item under parentItem and returns the computed
	 * flags so the caller can fold them in. A mixed subgroup returns false and false, which in
	 * turn makes each ancestor mixed.
	 */
	protected ItemState addGroupToTreeItem(TreeItem parentItem, AnalysisItemGroup metricGroup, ArrayList ungroupedMetrics) {
		TreeItem group = new TreeItem(parentItem, SWT.NONE);
		boolean allChecked = true;
		boolean noneChecked = true;
		AnalysisItem[] metrics = metricGroup.getAnalysisItems();
		Arrays.sort(metrics, AnalysisItem.SORT_BY_NAME);
		for (int i = 0; i < metrics.length; ++i) {
			AnalysisItem metric = metrics[i];
			if (metric.isVisible()) {
				boolean checked = metric.isEnabled();
				TreeItem item = new TreeItem(group, SWT.NONE);
				item.setText(metric.getName());
				item.setData(metric);
				item.setChecked(checked);
				treeItemMap.put(metric, item);
				groupMap.put(metric, metricGroup);
				allChecked &= checked;
				noneChecked &= !checked;
			}
			ungroupedMetrics.remove(metric);
		}
		AnalysisItemGroup[] subgroups = metricGroup.getAnalysisItemGroups();
		Arrays.sort(subgroups, AnalysisItemGroup.SORT_BY_NAME);
		for (int i = 0; i < subgroups.length; ++i) {
			AnalysisItemGroup subgroup = subgroups[i];
			if (subgroup.hasVisibleChildren()) {
				groupMap.put(subgroup, metricGroup);
				ItemState childState = addGroupToTreeItem(group, subgroup, ungroupedMetrics);
				allChecked &= childState.getAllChecked();
				noneChecked &= childState.getNoneChecked();
			}
		}
		group.setText(metricGroup.getName());
		group.setData(metricGroup);
		treeItemMap.put(metricGroup, group);
		group.setChecked(!noneChecked);
		group.setGrayed(!(allChecked | noneChecked));

		ArrayList expandedGroupNames = (ArrayList) expansionMap.get(metricSet);
		if (expandedGroupNames != null) {
			group.setExpanded(expandedGroupNames.contains(metricGroup.getName()));
		}

		return new ItemState(allChecked, noneChecked);
	}

//-------------------------------------------------------------------------------------------------

	/**
	 * Returns the current metric set.
	 * @return the current metric set or null if not known.
	 */
	public MetricSet getMetricSet() {
		return metricSet;
	}

	/**
	 * Sets the metric set being shown by this panel.
	 * @param set the metric set.
	 */
	public void setMetricSet(MetricSet set) {
		// Expansion must be captured before metricSet is replaced, because it is stored under the
		// old set and read from the old tree. fillTree removes all items, which clears the
		// selection, so the no-selection card is shown. visitedEditorMap is cleared so saveChanges
		// applies only editors used with the new set. editorMap keeps one editor per class for
		// reuse.
		captureExpansionState();
		metricSet = set;
		editorLayout.show(NO_SELECTION_LABEL);
		visitedEditorMap.clear();
		fillTree();
	}

//-------------------------------------------------------------------------------------------------

	/**
	 * Returns the currently selected metric group.
	 * @return an analysis item group.
	 */
	public AnalysisItemGroup getSelectedMetricGroup() {
		// Returns null when nothing is selected or when the selection is a metric.
		TreeItem[] selection = metricTree.getSelection();
		if (selection.length > 0) {
			Object selectedData = selection[0].getData();
			if (selectedData instanceof AnalysisItemGroup) {
				return (AnalysisItemGroup) selectedData;
			}
		}
		return null;
	}

	/**
	 * Returns the currently selected metric.
	 * @return an analysis item.
	 */
	public AnalysisItem getSelectedMetric() {
		// Returns null when nothing is selected or when the selection is a group.
		TreeItem[] selection = metricTree.getSelection();
		if (selection.length > 0) {
			Object selectedData = selection[0].getData();
			if (selectedData instanceof AnalysisItem) {
				return (AnalysisItem) selectedData;
			}
		}
		return null;
	}

	/**
	 * Marks all metrics as being enabled.
	 */
	public void selectAllMetrics() {
		// Changes only the checkboxes, including group items, and clears any grayed state. Metrics
		// themselves are not enabled until saveChanges.
		if (getMetricSet().isModifiable()) {
			Iterator items = treeItemMap.values().iterator();
			while (items.hasNext()) {
				TreeItem item = (TreeItem) items.next();
				item.setGrayed(false);
				item.setChecked(true);
			}
			metricTree.redraw();
		} else {
			showLockedWarning();
		}
	}

	/**
	 * Marks all metrics as being disabled.
	 */
	public void unselectAllMetrics() {
		// Like selectAllMetrics, but clears every box. The metrics stay unchanged until
		// saveChanges.
		if (getMetricSet().isModifiable()) {
			Iterator items = treeItemMap.values().iterator();
			while (items.hasNext()) {
				TreeItem item = (TreeItem) items.next();
				item.setGrayed(false);
				item.setChecked(false);
			}
			metricTree.redraw();
		} else {
			showLockedWarning();
		}
	}

	/**
	 * Saves the changes to the metric set.
	 */
	public void saveChanges() {
		// First each editor used in this session applies its values to the metric it was used
		// with. Then every metric with a tree item takes its enabled state from its checkbox.
		// Invisible metrics and group keys are left untouched.
		for (Iterator entries = visitedEditorMap.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			AnalysisItem metric = (AnalysisItem) entry.getKey();
			MetricEditor editor = (MetricEditor) entry.getValue();
			if (editor != null) {
				editor.applyChanges(metric);
			}
		}
		for (Iterator entries = treeItemMap.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			if (entry.getKey() instanceof AnalysisItem) {
				AnalysisItem metric = (AnalysisItem) entry.getKey();
				TreeItem item = (TreeItem) entry.getValue();
				metric.setEnabled(item.getChecked());
			}
		}
	}

	/**
	 * Restores metric editors and tree control to their default state.
	 */
	public void resetToDefault() {
		// Resets each metric's checkbox to its default enabled state and, where an editor for its
		// class already exists, restores that editor's defaults. Metrics whose class has never
		// been shown have no editor to reset.
		if (getMetricSet().isModifiable()) {
			for (Iterator entries = treeItemMap.entrySet().iterator(); entries.hasNext();) {
				Map.Entry entry = (Map.Entry) entries.next();
				if (entry.getKey() instanceof AnalysisItem) {
					AnalysisItem metric = (AnalysisItem) entry.getKey();
					TreeItem item = (TreeItem) entry.getValue();
					item.setChecked(metric.isEnabledByDefault());
					MetricEditor editor = (MetricEditor) editorMap.get(metric.getClass().getName());
					if (editor != null) {
						editor.restoreDefaults(metric);
					}
				}
			}
			// Group states depend on all their children, so they are recomputed only after every
			// metric box has been reset. Each call also climbs to the root, which repeats work but
			// gives the same result.
			for (Iterator entries = treeItemMap.entrySet().iterator(); entries.hasNext();) {
				Map.Entry entry = (Map.Entry) entries.next();
				if (entry.getKey() instanceof AnalysisItemGroup) {
					updateAnalysisItemGroup((AnalysisItemGroup) entry.getKey());
				}
			}
			metricTree.redraw();
		} else {
			showLockedWarning();
		}
	}

	private void showLockedWarning() {
		CodeProUI.showWarning("Locked metric sets may not be changed.", "Locked Metric Set");
	}

//-------------------------------------------------------------------------------------------------

	protected void captureExpansionState() {
		// On the first call no set is held, so nothing is stored. Group names are stored instead
		// of objects so the state still matches after the tree, and the Ungrouped group, is
		// rebuilt.
		if (metricSet != null) {
			ArrayList expandedGroupNames = new ArrayList();
			for (Iterator keys = treeItemMap.keySet().iterator(); keys.hasNext();) {
				Object key = keys.next();
				if (key instanceof AnalysisItemGroup) {
					TreeItem item = (TreeItem) treeItemMap.get(key);
					if (item.getExpanded()) {
						expandedGroupNames.add(((AnalysisItemGroup) key).getName());
					}
				}
			}
			expansionMap.put(metricSet, expandedGroupNames);
		}
	}

	/**
	 * With a group or nothing selected, the no-selection card and the group's name and styled
	 * description, or a prompt, are shown. With a metric selected, its editor card, preference id
	 * and description are shown.
	 */
	protected void updateEditorAndDescription() {
		AnalysisItem selectedMetric = getSelectedMetric();
		if (selectedMetric == null) {
			editorLayout.show(NO_SELECTION_LABEL);
			AnalysisItemGroup selectedGroup = getSelectedMetricGroup();
			if (selectedGroup == null) {
				idField.setText("Select a metric to see its parameters.");
				descriptionField.setDocument(new Document("Select a metric to see its description."));
			} else {
				idField.setText(selectedGroup.getName());
				StyledTextHolder textHolder = new StyledTextHolder(selectedGroup.getDescription());
				descriptionField.setDocument(new Document(textHolder.getText()));
				descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
			}
			editorPanel.setEnabled(true);
		} else {
			String selectedMetricClassName = selectedMetric.getClass().getName();
			// Lookup order: the editor already used for this metric, then the editor cached for
			// its class, then a new one. A null stored in editorMap records that a class has no
			// editor, so creation is not tried again and the no-editor card is shown.
			MetricEditor editor = (MetricEditor) visitedEditorMap.get(selectedMetric);
			if (editor == null) {
				editor = (MetricEditor) editorMap.get(selectedMetricClassName);
				// a null editor may already be cached for metric classes without parameters
				if (editor == null && !editorMap.containsKey(selectedMetricClassName)) {
					Composite editorComposite = new Composite(editorPanel, SWT.NONE);
					// The composite's layout data is the class name, which makes it the card that
					// editorLayout.show selects. The panel is laid out again so the new card gets
					// a size, and the panel listens for changes from the editor.
					editorComposite.setLayoutData(selectedMetricClassName);
					editor = MetricUIUtils.createEditor(selectedMetric, editorComposite);
					editorMap.put(selectedMetricClassName, editor);
					if (editor != null) {
						editorPanel.layout();
						editor.addMetricListener(this);
					}
				}
				if (editor != null) {
					editorLayout.show(selectedMetricClassName);
					// The editor is shared by all metrics of one class. Recording it here under
					// this metric is what makes saveChanges apply it to this metric.
					visitedEditorMap.put(selectedMetric, editor);
				} else {
					editorLayout.show(NO_EDITOR_LABEL);
				}
			} else {
				editorLayout.show(selectedMetricClassName);
			}
			// A locked set disables the whole editor panel. The enabled state is changed only when
			// it differs from the wanted one.
			boolean isModifiable = selectedMetric.getAnalysisItemSet().isModifiable();
			if (editorPanel.isEnabled() != isModifiable) {
				editorPanel.setEnabled(isModifiable);
			}
			idField.setText(selectedMetric.getDescriptor().getPreferenceIdentifier());
			StyledTextHolder textHolder = new StyledTextHolder(selectedMetric.getDescription());
			descriptionField.setDocument(new Document(textHolder.getText()));
			descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
		}
	}

//-------------------------------------------------------------------------------------------------

	/**
	 * The metric being processed by this listener has changed.
	 * @param event object containing information about the metric that changed.
	 */
	public void metricChanged(MetricEvent event) {
		// Repaints the tree after an editor reports a change to a metric.
		metricTree.redraw();
	}

	/**
	 * Updates enabled and grayed state of group.
	 * @param group analysis-item group.
	 */
	final void updateAnalysisItemGroup(AnalysisItemGroup group) {
		// Three-state rule: a group is checked unless all its shown children are unchecked, and it
		// is grayed when they differ. A grayed subgroup counts as neither fully checked nor fully
		// unchecked. For example, a checked metric plus a grayed subgroup gives false and false,
		// so the group is checked and grayed. Recursion climbs through getParent up to the top
		// group.
		AnalysisItem[] metrics = group.getAnalysisItems();
		AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
		boolean allChecked = true;
		boolean noneChecked = true;
		for (int i = 0; i < metrics.length; ++i) {
			TreeItem item = (TreeItem) treeItemMap.get(metrics[i]);
			// invisible metrics have no tree item
			if (item == null) {
				continue;
			}
			boolean checked = item.getChecked();
			allChecked &= checked;
			noneChecked &= !checked;
		}
		for (int i = 0; i < subgroups.length; ++i) {
			TreeItem item = (TreeItem) treeItemMap.get(subgroups[i]);
			// subgroups without visible children have no tree item
			if (item == null) {
				continue;
			}
			boolean checked = item.getChecked();
			boolean grayed = item.getGrayed();
			allChecked &= (checked & !grayed);
			noneChecked &= (!checked & !grayed);
		}
		TreeItem item = (TreeItem) treeItemMap.get(group);
		item.setChecked(!noneChecked);
		item.setGrayed(!(allChecked | noneChecked));
		AnalysisItemGroup parentGroup = group.getParent();
		if (parentGroup != null) {
			updateAnalysisItemGroup(parentGroup);
		}
	}

	/**
	 * Converts an array into an array list.
	 * @param elements the elements to copy.
	 * @return an array list filled with the elements of the array.
	 */
	protected ArrayList toList(Object[] elements) {
		// Copies into a growable ArrayList, because fillTree and the add methods remove entries
		// from it, which a fixed-size list view would reject.
		ArrayList list = new ArrayList(elements.length);
		for (int i = 0; i < elements.length; ++i) {
			list.add(elements[i]);
		}
		return list;
	}

//-------------------------------------------------------------------------------------------------

	/**
	 * Describes the enabled/grayed state of an analysis-item group.
	 */
	public static class ItemState {

		/**
		 * Set true only when every shown child is checked and none is grayed.
		 */
		protected boolean allChecked;

		/**
		 * Set true only when every shown child is unchecked and none is grayed. If both flags are
		 * true, the group has no shown children.
		 */
		protected boolean noneChecked;

		/**
		 * Creates a new item state object.
		 * @param allChecked whether all items are checked.
		 * @param noneChecked whether no item is checked.
		 */
		public ItemState(boolean allChecked, boolean noneChecked) {
			this.allChecked = allChecked;
			this.noneChecked = noneChecked;
		}

		/**
		 * Returns true if all metric items are checked.
		 * @return a boolean.
		 */
		public boolean getAllChecked() {
			return allChecked;
		}

		/**
		 * Returns true if all metric items are unchecked.
		 * @return a boolean.
		 */
		public boolean getNoneChecked() {
			return noneChecked;
		}
	}

}
