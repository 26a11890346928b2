package com.lanrivia.assist.eclipse.analysis.ui.audit.wizard;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditUIUtils;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleEditor;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleEvent;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleListener;
import com.lanrivia.common.ui.util.StyledTextHolder;

import org.eclipse.jdt.internal.ui.util.SelectionUtil;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Wizard page for allowing a user to customize a new audit rule set
 */
public class EditRuleSetWizardPage extends AnalysisWizardPage {

	private AuditRuleSet auditRuleSet;

	private ScrolledComposite detailsPanel;
	private Group parametersGroup;
	private Composite parametersComposite;
	private Composite editorPanel;
	private Group descriptionGroup;
	private Composite descriptionComposite;
	private CheckboxTreeViewer treeViewer;
	private TextViewer descriptionTextViewer;
	private AuditRule currentRule;
	private AuditRuleEditor ruleEditor;

	/**
	 * Constructor
	 * 
	 * @param auditRuleSet
	 *            the rule set
	 */
	public EditRuleSetWizardPage(AuditRuleSet auditRuleSet) {
		super("editRuleSetWizardPage", "Customize Audit Rule Set", null);

		this.auditRuleSet = auditRuleSet;
		setDescription("Review and edit the created audit rule set.");
		// No input is required, so the page can finish at once.
		setPageComplete(true);
	}

	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		// main panel
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL) {
			// Fixed preferred size regardless of hints, which sets the page's initial size in the
			// dialog.
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return new Point(850, 350);
			}
		};

		treeViewer = new CheckboxTreeViewer(sashForm, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.SINGLE);

		AnalysisItemSetLabelProvider labelProvider = new AnalysisItemSetLabelProvider();
		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		treeViewer.setContentProvider(new AnalysisItemSetTreeContentProvider());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDetails();
			}
		});
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleCheckStateChanged(event.getElement(), event.getChecked());
			}
		});

		// details panel (scrollable)
		detailsPanel = new ScrolledComposite(sashForm, SWT.V_SCROLL);
		detailsPanel.setExpandVertical(true);
		detailsPanel.setExpandHorizontal(true);
		// Scroll step of 12 pixels per arrow click.
		detailsPanel.getVerticalBar().setIncrement(12);
		detailsPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		detailsPanel.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}

			public void controlResized(ControlEvent event) {
				updateScrolledComposite(false);
			}
		});

		Composite detailsPanel2 = new Composite(detailsPanel, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.marginRight = 2;
		detailsPanel2.setLayout(layout);
		detailsPanel2.setLayoutData(new GridData(GridData.FILL_BOTH));
		detailsPanel.setContent(detailsPanel2);

		parametersComposite = new Composite(detailsPanel2, SWT.NONE);
		parametersComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 5;
		parametersComposite.setLayout(layout);

		// parameters & editor panel - inner composite is hidden when editing groups
		parametersGroup = new Group(parametersComposite, SWT.NONE);
		parametersGroup.setText("Settings");
		parametersGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parametersGroup.setLayout(new GridLayout());

		// description panel
		descriptionComposite = new Composite(detailsPanel2, SWT.NONE);
		descriptionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		descriptionComposite.setLayout(layout);

		descriptionGroup = new Group(descriptionComposite, SWT.NONE);
		descriptionGroup.setText("Description");
		descriptionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		descriptionGroup.setLayout(new GridLayout());

		descriptionTextViewer = new TextViewer(descriptionGroup, SWT.MULTI | SWT.READ_ONLY
				| SWT.WRAP);
		descriptionTextViewer.getTextWidget().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Matches the group background so the read-only text does not look like an input field.
		descriptionTextViewer.getTextWidget().setBackground(descriptionGroup.getBackground());

		// Both panels start hidden until a tree element is selected.
		setVisible(parametersComposite, false);
		setVisible(descriptionComposite, false);

		// The tree gets 47% of the width and the details panel 53%.
		sashForm.setWeights(new int[] { 47, 53 });
		setControl(sashForm);
	}

	/**
	 * Selects the specified rule in the tree viewer
	 * 
	 * @param rule
	 *            the rule
	 */
	public void selectRule(AuditRule rule) {
		// Reveals the rule and fires the selection listener, which rebuilds the details panel.
		treeViewer.setSelection(new StructuredSelection(rule), true);
	}

	/**
	 * Saves any changes in the editor panel back to our current audit rule.
	 */
	protected void saveChangesToCurrentEditor() {
		if (currentRule != null && ruleEditor != null) {
			ruleEditor.applyChanges(currentRule);
		}
	}

	/** {@inheritDoc} */
	protected void activatePage() {
		// The input must be set before items can be checked in the viewer.
		treeViewer.setInput(auditRuleSet);

		// initially check enabled items
		AnalysisItem[] analysisItems = auditRuleSet.getAnalysisItems();
		for (int i = 0; i < analysisItems.length; i++) {
			if (analysisItems[i].isEnabled()) {
				treeViewer.setChecked(analysisItems[i], true);
			}
		}
		// Group checked and gray states are derived from their items after the items themselves
		// are checked.
		updateGroupsFrom(auditRuleSet.getTopLevelAnalysisItemGroups());
	}

	/** {@inheritDoc} */
	protected void deactivatePage() {
		// save settings from details panel editors
		saveChangesToCurrentEditor();
	}

	/**
	 * Updates the details panel
	 */
	private void updateDetails() {
		// determine new selection
		Object selection = SelectionUtil.getSingleElement(treeViewer.getSelection());

		// Redraw is suspended while the old editor is disposed and the new one is built, and
		// turned back on at the end of this method, so every path must reach that line.
		detailsPanel.setRedraw(false);

		// save settings from details panel editors
		saveChangesToCurrentEditor();

		// remove previous rule parameter editor
		if (editorPanel != null) {
			editorPanel.dispose();
			editorPanel = null;
		}

		currentRule = null;
		ruleEditor = null;

		// update details panel
		if (selection instanceof AnalysisItemGroup) {
			AnalysisItemGroup group = (AnalysisItemGroup) selection;
			StyledTextHolder holder = new StyledTextHolder(group.getDescription());
			descriptionTextViewer.setDocument(new Document(holder.getText()));
			descriptionTextViewer.changeTextPresentation(holder.getPresentation(), true);
			setVisible(parametersComposite, false);
			setVisible(descriptionComposite, true);
		} else if (selection instanceof AuditRule) {
			currentRule = (AuditRule) selection;

			StyledTextHolder holder = new StyledTextHolder(currentRule.getDescription());
			descriptionTextViewer.setDocument(new Document(holder.getText()));
			descriptionTextViewer.changeTextPresentation(holder.getPresentation(), true);

			setVisible(parametersComposite, true);
			setVisible(descriptionComposite, true);

			editorPanel = new Composite(parametersGroup, SWT.NONE);
			editorPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			ruleEditor = AuditUIUtils.createEditor(currentRule, editorPanel);

			// The editor may install its own layout; its margins are removed only when it is a
			// GridLayout.
			if (editorPanel.getLayout() instanceof GridLayout) {
				GridLayout layout = (GridLayout) editorPanel.getLayout();
				layout.marginWidth = 0;
				layout.marginHeight = 0;
			}

			if (ruleEditor != null) {
				// add listener for rule changes
				ruleEditor.addAuditRuleListener(new AuditRuleListener() {
					// Reads the fields when the event fires, not the values current when the
					// listener was added.
					public void ruleChanged(AuditRuleEvent event) {
						// apply setting changes to current rule
						if (currentRule != null) {
							ruleEditor.applyChanges(currentRule);
						}

						// update name / icon of main rule tree (can change when enabling/disabling
						// nested rules)
						treeViewer.update(currentRule, null);
					}
				});

				editorPanel.pack();
				editorPanel.layout();
				parametersGroup.layout();
				parametersComposite.layout();
			}
		} else {
			setVisible(parametersComposite, false);
			setVisible(descriptionComposite, false);
			// Nothing or an unknown element is selected: both panels are hidden and the old
			// description is cleared.
			descriptionTextViewer.setDocument(new Document(""));
		}
		updateScrolledComposite(true);

		detailsPanel.setRedraw(true);
	}

	/**
	 * Handles check state changes for rules and groups in the tree viewer
	 * 
	 * @param element
	 *            checked element
	 * @param checked
	 *            true = checked, false = unchecked
	 */
	private void handleCheckStateChanged(Object element, boolean checked) {
		// set children enabled
		if (element instanceof AnalysisItemGroup) {
			AnalysisItemGroup group = (AnalysisItemGroup) element;

			// set all child nodes checked/unchecked.
			AnalysisItem[] children = group.getAllAnalysisItems();
			for (int i = 0; i < children.length; i++) {
				children[i].setEnabled(checked);
				treeViewer.setChecked(children[i], checked);
			}

			// update gray state of all groups under and above this one
			updateGroupsFrom(group);
			updateGroupsAbove(group.getParent());
		} else if (element instanceof AuditRule) {
			AuditRule rule = (AuditRule) element;
			rule.setEnabled(checked);

			// update gray state of all groups above this rule
			updateGroupsAbove(rule.getAnalysisItemGroups());
		}
	}

	/**
	 * Updates the gray-checked state of all groups beginning at the specified groups
	 * 
	 * @param groups
	 *            the groups
	 */
	private void updateGroupsFrom(AnalysisItemGroup[] groups) {
		for (int i = 0; i < groups.length; i++) {
			updateGroupsFrom(groups[i]);
		}
	}

	/**
	 * Updates the gray-checked state of all children for the specified group
	 * 
	 * @param group
	 *            the group
	 */
	private void updateGroupsFrom(AnalysisItemGroup group) {
		// examine subgroups
		AnalysisItemGroup[] subGroups = group.getAnalysisItemGroups();
		// Subgroups are updated before this group, bottom-up.
		updateGroupsFrom(subGroups);

		updateGroup(group);
	}

	/**
	 * Updates the gray-checked state of the specified array of groups and above
	 * 
	 * @param groups
	 *            the beginning groups
	 */
	private void updateGroupsAbove(AnalysisItemGroup[] groups) {
		for (int i = 0; i < groups.length; i++) {
			updateGroupsAbove(groups[i]);
		}
	}

	/**
	 * Updates the gray-checked state of the specified group and all groups above it
	 * 
	 * @param group
	 *            the beginning group
	 */
	private void updateGroupsAbove(AnalysisItemGroup group) {
		if (group == null) {
			return;
		}
		// examine parent
		updateGroupsAbove(group.getParent());
		updateGroup(group);
	}

	/**
	 * Updates the gray-checked state of the provided group
	 * 
	 * @param group
	 *            the group
	 */
	private void updateGroup(AnalysisItemGroup group) {
		// determine shading
		AnalysisItem[] rules = group.getAllAnalysisItems();

		int count = 0;
		for (int i = 0; i < rules.length; i++) {
			// The loop stops at the first disabled item after an enabled one, so count equals
			// rules.length only when every item is enabled and stays 0 only when none is. Example:
			// [off, on, on] gives 2 of 3 and [on, off, on] gives 1 of 3, both shown gray-checked.
			if (rules[i].isEnabled()) {
				count++;
			} else if (count > 0) {
				// break when a transition occurs
				break;
			}
		}

		if (count == 0) {
			treeViewer.setChecked(group, false);
			treeViewer.setGrayed(group, false);
		} else if (count == rules.length) {
			treeViewer.setChecked(group, true);
			treeViewer.setGrayed(group, false);
		} else {
			// Mixed state: checked and grayed together.
			treeViewer.setGrayChecked(group, true);
		}
	}

	/**
	 * Updates the scrolled composite and layout of the content of the composite.
	 * 
	 * @param scrollToTop
	 *            <code>true</code> to reset the scroll position to the top of the widget.
	 */
	private void updateScrolledComposite(boolean scrollToTop) {
		// do layout & update min size
		detailsPanel.layout();
		int maxWidth = detailsPanel.getSize().x;
		// The scrollbar width is subtracted so content wraps inside the visible area. Example: a
		// 400 px panel with a 17 px bar lays content out at 383 px.
		maxWidth -= detailsPanel.getVerticalBar().getSize().x;
		// -1 leaves the height free (SWT.DEFAULT); the resulting height becomes the scrollable
		// extent.
		Point size = detailsPanel.getContent().computeSize(maxWidth, -1);
		detailsPanel.setMinSize(size);
		((Composite) detailsPanel.getContent()).layout();

		if (scrollToTop) {
			// Used on selection change so a new rule's details start at the top; resizes keep the
			// position.
			detailsPanel.getVerticalBar().setSelection(0);
		}
	}

	/**
	 * Sets the visibility of a control using <code>setVisible</code> while properly setting the
	 * corresponding GridData's height to 0 to reduce its dimensions. This allows it to not take up
	 * "empty" space in the Layout.
	 * 
	 * @param control
	 *            the control whose visibility should be changed
	 * @param visible
	 *            <code>true</code> to make the provided control visible.
	 */
	private void setVisible(Control control, boolean visible) {
		// only continue if visibility change
		if (control.getVisible() == visible) {
			// Nothing is done when the visibility already matches.
			return;
		}
		control.setVisible(visible);

		// The layout data must be a GridData. Height 0 collapses the hidden control so it takes no
		// space; -1 (SWT.DEFAULT) restores its natural height.
		if (visible) {
			((GridData) control.getLayoutData()).heightHint = -1;
		} else {
			((GridData) control.getLayoutData()).heightHint = 0;
		}
	}
}
