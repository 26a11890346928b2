package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemGroupDescriptor;
import com.lanrivia.assist.eclipse.analysis.ui.CodeProAnalysisUIPlugin;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditUIUtils;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleEditor;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleEvent;
import com.lanrivia.assist.eclipse.analysis.ui.audit.event.AuditRuleListener;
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

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Provides the ability to enable and disable the audit rules of an audit
 * rule set. When a rule is selected in the tree, its parameters, description,
 * automatic resolution state and notes are shown in the tabs below the tree.
 */
public class AuditRuleSetRulesPanel extends Composite implements AuditRuleListener {
    private AuditPreferencePage page;
    private AuditRuleSet auditRuleSet;
	Tree ruleTree;
    private boolean showModifiedItems;
    private long earliestModificationDate;
	private Font modifiedFont;
	private Color modifiedColor;
	/**
	 * Maps each visible rule to the list of groups that show it. Rebuilt by fillTree.
	 */
	HashMap groupMap;
	/**
	 * Maps each shown rule or group to all of its TreeItems. The first item is read as the state
	 * of all of them.
	 */
	HashMap treeItemMap;
    /**
     * Maps a rule set to the names of its expanded groups, kept across rule set switches.
     */
    private HashMap expansionMap = new HashMap();
	private Composite editorPanel;
	private CardLayout editorLayout;
	/**
	 * Maps a lookup key to its editor, or to null when the rule has none.
	 */
	private HashMap editorMap = new HashMap();
	/**
	 * Maps a rule to the editor shown for it since the last setAuditRuleSet. Only these editors
	 * are applied by saveChanges.
	 */
	private HashMap visitedEditorMap = new HashMap();
	private TextViewer descriptionField;
	Button autoFix;
    private Color autoFixDisabledColor;
    private Label autoFixDisabledLabel;
	/**
	 * Holds the pending auto-fix state per rule until saveChanges writes it and clears the map.
	 */
	private HashMap autoFixMap = new HashMap();
	private Text notesField;
	/**
	 * Holds the pending notes per rule until saveChanges writes them and clears the map.
	 */
	private HashMap notesMap = new HashMap();
	private Label idField;
    private Preferences.IPropertyChangeListener preferenceListener;

	private static final String NO_SELECTION_LABEL = "no selection";
	private static final String NO_EDITOR_LABEL = "no editor";
	
	private static final boolean SHOW_COUNTS = false;
	
	private static final String DISABLED_RULE_SET_MESAGE 
		= "Automatic resolution is currently disabled for this audit rule set.";
	private static final String DISABLED_GLOBALLY_MESAGE 
		= "Automatic resolution is currently disabled globally.";
	private static final String DISABLED_RULE_SET_AND_GLOBALLY_MESAGE 
		= "Automatic resolution is currently disabled for both this rule and audit rule set.";
		
	/**
	 * Creates a new audit rule set rules panel.
	 */
	public AuditRuleSetRulesPanel(AuditPreferencePage page, Composite parent, int style) {
	    super(parent, style);
	    this.page = page;
	    
	    // set up modified item support
	    AuditManager manager = AuditManager.getInstance();
	    // Read once here and refreshed by the preference listener.
	    showModifiedItems = manager.getShowModifiedItems();
	    earliestModificationDate = manager.getModificationTime();
	    
		// main panel
		Composite mainPanel = this;
	    GridData data = new GridData(GridData.FILL_BOTH);
	    mainPanel.setLayoutData(data);
	    GridLayout mainLayout = new GridLayout();
	    mainLayout.marginHeight = 0;
	    mainLayout.marginWidth  = 0;
	    mainPanel.setLayout(mainLayout);

	    // select audit rules label
	    Composite selectAuditRulePanel = new Composite(mainPanel, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
	    selectAuditRulePanel.setLayoutData(data);
		GridLayout selectAuditRuleLayout = new GridLayout();
		selectAuditRuleLayout.numColumns = 2;
	    selectAuditRuleLayout.marginHeight = 0;
	    selectAuditRuleLayout.marginWidth  = 0;
		selectAuditRulePanel.setLayout(selectAuditRuleLayout);

	    Label label = new Label(selectAuditRulePanel, SWT.NONE);
	    label.setText("Select the audit rules that should be run:");
		data = new GridData(GridData.FILL_HORIZONTAL);
	    label.setLayoutData(data);
		
		// find rule button
    	Button findRuleButton = new Button(selectAuditRulePanel, SWT.NONE);
	    findRuleButton.setText("&Find Rule...");
	    data = new GridData(GridData.HORIZONTAL_ALIGN_END);
	    findRuleButton.setLayoutData(data);
    	findRuleButton.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
    			// get a list of the audit rules in the tree
    			Set ruleSet = new HashSet();
    			// Only rules with a tree item are offered, which means the visible rules of this
    			// set.
    			Iterator iterator = treeItemMap.keySet().iterator();
    			while (iterator.hasNext()) {
    				Object element = iterator.next();
    				if (element instanceof AuditRule)
    					ruleSet.add(element);
    			}
    			// display the rule selection dialog
    			AuditRuleSelectionDialog dialog = new AuditRuleSelectionDialog(
    				ruleTree.getShell(), 
    				(AuditRule[]) ruleSet.toArray(new AuditRule[ruleSet.size()])
    			);
    			// handle selection by showing the rule in the tree
    			dialog.open();
    			Object[] rules = dialog.getResult();
    			if (rules != null && rules.length > 0) {
    				// For a rule that appears in several groups, its first tree item is selected.
    				ArrayList items = (ArrayList) treeItemMap.get(rules[0]);
    				if (items != null && items.size() > 0) {
    					TreeItem item = (TreeItem) items.get(0);
    					ruleTree.setFocus();
    					ruleTree.setSelection(new TreeItem[] {item});
    					// Setting the selection programmatically sends no selection event, so the
    					// tabs are refreshed explicitly.
    					updateEditorAndDescription();
    				}
    			}
    		}
    	});
	    
	    SashForm sashForm = new SashForm(mainPanel, SWT.VERTICAL);
	    data = new GridData(GridData.FILL_BOTH);
	    data.heightHint = 440;
	    sashForm.setLayoutData(data);
	    
        // rule tree
	    ruleTree = new Tree(sashForm, SWT.CHECK | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
	    ruleTree.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent event) {
				// SWT.CHECK in detail means the check box was toggled. Any other selection event
				// is a plain selection change and refreshes the tabs.
				if (event.detail == SWT.CHECK) {
	    			TreeItem changedItem = (TreeItem) event.item;
					boolean checked = changedItem.getChecked(); 
                    // SWT has already flipped the check box when this event arrives. For a locked
                    // rule set the toggle is undone and a beep is given.
                    if (getAuditRuleSet().isModifiable()) {
		    			Object data = changedItem.getData();
		    			if (data instanceof AuditRule) {
		    				// update all items with the same selection state
		    				ArrayList items = (ArrayList) treeItemMap.get(data);
		    				if (items != null) {
			    				for (int i = 0; i < items.size(); i++) { 
			    					TreeItem item = (TreeItem) items.get(i);
			    					// The changed item already holds the new state; the copies of
			    					// the same rule in other groups are brought into line.
			    					if (item != changedItem)
			    						item.setChecked(checked);
			    				}
		    				}
		    				// update the checked, grayed properties of the groups containing the rules
			    			ArrayList parents = (ArrayList) groupMap.get(data);
			    			// groupMap has an entry for every rule that has a tree item, so
			    			// parents is non-null here.
			    			for (int i = 0; i < parents.size(); i++) {
			    				AnalysisItemGroup parent = (AnalysisItemGroup) parents.get(i);
			    				updateAnalysisItemGroup(parent);
			    			}
		    			} else {
		    				// Every item holds either an AuditRule or an AnalysisItemGroup, so
		    				// anything that is not a rule is a group.
		    				AnalysisItemGroup group = (AnalysisItemGroup) data;
		    				// set checked flag of group with same selection state
		    				changedItem.setGrayed(false);
		    				// update the checked flag of the subgroups and rules
		    				HashSet parentsToUpdate = new HashSet();
		    				// Children are set first and the collected groups are updated
		    				// afterwards, because updateAnalysisItemGroup reads the children's
		    				// check states.
		    				setChildrenChecked(group, checked, parentsToUpdate);
		    				// update the checked, grayed properties of the group's ancestors
		    				Iterator iterator = parentsToUpdate.iterator();
		    				while (iterator.hasNext()) {
		    					AnalysisItemGroup parent = (AnalysisItemGroup) iterator.next();
		    					if (parent != null) 
		    						updateAnalysisItemGroup(parent);
		    				}
		    			}
                    } else {
                        Display.getCurrent().beep();
                        changedItem.setChecked(!checked);
                    }
	    		} else {
			    	updateEditorAndDescription();
	    		}
	    	}
    		
    		/**
    		 * Sets the checked attribute of the group's children.
    		 * Also recursively sets the checked flag of the group's subgroups.
    		 * Gathers the group, its subgroups and the groups of its rules
    		 * into a set for further processing.
    		 */
    		protected void setChildrenChecked(AnalysisItemGroup group, boolean checked, HashSet parentsToUpdate) {
    			// The set drops duplicates, so a group reached through several rules is updated
    			// once.
    			parentsToUpdate.add(group);
    			AnalysisItem[] rules = group.getAnalysisItems();
    			for (int i = 0; i < rules.length; i++) {
    				ArrayList items = (ArrayList) treeItemMap.get(rules[i]);
    				if (items != null) {
	    				for (int j = 0; j < items.size(); j++) {
		    				TreeItem item = (TreeItem) items.get(j);
		    				item.setChecked(checked);
	    				}
    				}
    				// A rule can also belong to groups outside this subtree. Those groups are
    				// collected too, so their mixed state is recomputed.
    				AnalysisItemGroup[] groups = rules[i].getAnalysisItemGroups();
    				for (int j = 0; j < groups.length; j++) 
    					parentsToUpdate.add(groups[j]);
    			}
    			AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
    			for (int i = 0; i < subgroups.length; i++) {
    				ArrayList items = (ArrayList) treeItemMap.get(subgroups[i]);
    				if (items != null) {
	    				for (int j = 0; j < items.size(); j++) {
		    				TreeItem item = (TreeItem) items.get(j);
		    				item.setChecked(checked);
	    				}
    				}
    				setChildrenChecked(subgroups[i], checked, parentsToUpdate);
    			}
    		}
		});
	    
	    // setup font used to show modified rules and groups
    	FontData[] fontData = ruleTree.getFont().getFontData();
    	int count = fontData.length;
    	for (int i = 0; i < count; i++) 
    		fontData[i].setStyle(fontData[i].getStyle() | SWT.BOLD);
	    modifiedFont = new Font(ruleTree.getDisplay(), fontData);
	    
	    // tab folder below the rule tree
	    
		CTabFolder innerFolder = new CTabFolder(sashForm, SWT.BORDER);
		innerFolder.setLayout(new TabFolderLayout());
		
	    // editor tab
	    CTabItem item = new CTabItem(innerFolder, SWT.NONE);
	    item.setText("Parameters");
	    item.setControl(createParametersPanel(innerFolder));
		
	    // description tab
	    item = new CTabItem(innerFolder, SWT.NONE);
	    item.setText("Description");
	    item.setControl(createDescriptionPanel(innerFolder));
		
	    // auto fix tab
	    item = new CTabItem(innerFolder, SWT.NONE);
	    item.setText("Auto Fix");
	    item.setControl(createAutoFixPanel(innerFolder));
		
	    // notes tab
	    item = new CTabItem(innerFolder, SWT.NONE);
	    item.setText("Notes");
	    item.setControl(createNotesPanel(innerFolder));
		
	    // show parameters panel
	    innerFolder.setSelection(0);
	    
	    // Splits the space equally between the tree and the tabs.
	    sashForm.setWeights(new int[] {1, 1});
	    
	    // set up listener to detect modification time preference changes
	    preferenceListener = new Preferences.IPropertyChangeListener() {
            public void propertyChange(Preferences.PropertyChangeEvent event) {
                // Only the two preferences that decide modified-item highlighting trigger a
                // refresh.
                if (   event.getProperty().equals("com.lanrivia.assist.eclipse.analysis.audit.showModifiedItems")
                    || event.getProperty().equals("com.lanrivia.assist.eclipse.analysis.audit.modificationTime"))
                    updateModificationStates();    
            }    
	    };
	    // Removed again in dispose.
	    CodeProAnalysisPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(preferenceListener);
	}
	
	/**
	 * Creates a rule parameter editor panel.
	 */
	private Control createParametersPanel(CTabFolder folder) {
		editorPanel = new Composite(folder, SWT.NONE);
	    GridData data = new GridData(GridData.FILL_BOTH);
	    editorPanel.setLayoutData(data);
	    
	    editorLayout = new CardLayout(editorPanel);
	    editorPanel.setLayout(editorLayout);
	    
		Label label = new Label(editorPanel, SWT.NONE);
		label.setText("Select an audit rule to edit its configuration parameters.");
		// CardLayout identifies each card by its layout data, so this string is the key later
		// passed to editorLayout.show.
		label.setLayoutData(NO_SELECTION_LABEL);

		label = new Label(editorPanel, SWT.NONE);
		label.setText("There are no configuration parameters for the selected audit rule.");
		label.setLayoutData(NO_EDITOR_LABEL);
		
		return editorPanel;
	}

	/**
	 * Creates a description panel.
	 */
	private Control createDescriptionPanel(CTabFolder folder) {
		Composite mainPanel = new Composite(folder, SWT.NONE);
	    mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainPanel.setLayout(new GridLayout());

		idField = new Label(mainPanel, SWT.NONE);
		idField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		descriptionField = new TextViewer(mainPanel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		descriptionField.setDocument(new Document("Select an audit rule to see its description."));
		descriptionField.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));

		return mainPanel;
	}

	/**
	 * Creates an automatic fixing panel.
	 */
	private Control createAutoFixPanel(CTabFolder folder) {
		Composite mainPanel = new Composite(folder, SWT.NONE);
	    mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainPanel.setLayout(new GridLayout());

		autoFix = new Button(mainPanel, SWT.CHECK);
		autoFix.setText("Automatically resolve violations for this rule");
		autoFix.setEnabled(false);
		autoFix.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The check box is enabled only while a rule that can be auto-resolved is
				// selected, so the rule is non-null here. The value waits in autoFixMap until
				// saveChanges.
				setAutoFix(getSelectedAuditRule(), autoFix.getSelection());
			}
		});
	
	    Label spacer = new Label(mainPanel, SWT.NONE);
	    spacer.setLayoutData(new GridData(GridData.GRAB_VERTICAL));
		
		autoFixDisabledLabel = new Label(mainPanel, SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// getLineHeight returns the font height plus half of it. For a 9-point font that is 9 + 4
		// = 13, so the hint reserves 26 for the two-line message.
		data.heightHint = getLineHeight(autoFixDisabledLabel) * 2; // two lines
		autoFixDisabledLabel.setLayoutData(data);

    	// Created once and disposed in dispose.
    	if (autoFixDisabledColor == null)
    		autoFixDisabledColor = new Color(mainPanel.getDisplay(), 255, 0, 0);
		autoFixDisabledLabel.setForeground(autoFixDisabledColor);
		// Initial text only. updateDisabledMessage replaces it on activation and on each
		// selection.
		autoFixDisabledLabel.setText(DISABLED_RULE_SET_AND_GLOBALLY_MESAGE);
		
		return mainPanel;
	}

	/**
	 * Creates a notes panel.
	 */
	private Control createNotesPanel(CTabFolder folder) {
		Composite mainPanel = new Composite(folder, SWT.NONE);
	    mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainPanel.setLayout(new GridLayout());
		
		notesField = new Text(mainPanel, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		notesField.setText("Select an audit rule to see its notes.");
		notesField.setLayoutData(new GridData(GridData.FILL_BOTH));
		notesField.setEditable(false);
		// setText in updateEditorAndDescription also fires this listener. By then the new rule is
		// selected and the text is its own notes, so storing it changes nothing. With no rule
		// selected, the placeholder text is not stored.
		notesField.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent event) {
				AuditRule rule = getSelectedAuditRule();
				if (rule != null)
				    setNotes(rule, notesField.getText());
		    }
		});
        
		return mainPanel;
	}

	/**
	 * Fills the tree.
	 */
	protected void fillTree() {
		try {
			// Redraw is off while the items are rebuilt. The finally block turns it back on even
			// if building fails.
			ruleTree.setRedraw(false);
		    ruleTree.removeAll();

		    // populate the tree with audit rule groups
		    AnalysisItemGroup[] auditRuleGroups = auditRuleSet.getTopLevelAnalysisItemGroups();
		    // rules that are not found in any group remain in this list
		    ArrayList ungroupedRules = toList(auditRuleSet.getAnalysisItems());
		    // Both maps are rebuilt from scratch, since removeAll disposed the TreeItems they
		    // held.
		    groupMap = new HashMap();
		    treeItemMap = new HashMap();
		    // cycle through groups and add them and their rules
		    Arrays.sort(auditRuleGroups, AnalysisItemGroup.SORT_BY_NAME);
		    for (int i = 0; i < auditRuleGroups.length; i++) {
		    	if (auditRuleGroups[i].hasVisibleChildren())
		    		addGroupToTree(auditRuleGroups[i], ungroupedRules);
		    }
		    
		    // build a group for those ungrouped rules
		    if (!ungroupedRules.isEmpty()) {
				AnalysisItemGroup ungrouped = new AnalysisItemGroup(new AnalysisItemGroupDescriptor(
					"com.lanrivia.assist.eclipse.auditGroup.ungrouped", "Ungrouped", null, null
				));
				for (int i = 0; i < ungroupedRules.size(); i++) {
					AuditRule rule = (AuditRule) ungroupedRules.get(i); 
					ungrouped.addAnalysisItem(rule);
				}
		    	// Passing ungroupedRules here is harmless: addGroupToTree removes from that list
		    	// while iterating the group's own array.
		    	addGroupToTree(ungrouped, ungroupedRules);
		    }
		} finally {
			ruleTree.setRedraw(true);
		}
	}

	/**
	 * Adds a group to the tree
	 */
	protected void addGroupToTree(AnalysisItemGroup ruleGroup, ArrayList ungroupedRules) {
		TreeItem group = new TreeItem(ruleTree, SWT.NONE);
		
		// track checked and grayed status for the group
		boolean allChecked = true;
		boolean noneChecked = true;
		boolean hasNewItems = false;
		// 0 is the start value. The group image comes from the highest severity among its visible
		// rules and visible subgroups.
		int maxSeverity = 0;
		
		// add all the rules in the group to the tree
		AnalysisItem[] auditRules = ruleGroup.getAnalysisItems();
		// sort the rules so they get put into the tree in alphabetical order
		Arrays.sort(auditRules, AnalysisItem.SORT_BY_NAME);
	    for (int i = 0; i < auditRules.length; i++) {
	    	AuditRule auditRule = (AuditRule) auditRules[i];
	    	if (auditRule.isVisible()) {
	    		boolean checked = auditRule.isEnabled();
	    		boolean newRule = showModifiedItems && auditRule.modifiedAfter(earliestModificationDate);
	    		TreeItem item = new TreeItem(group, SWT.NONE);
	    		item.setText(auditRule.getName());
	    		item.setImage(CodeProAnalysisUIPlugin.getRuleImage(
	    			auditRule.getSeverity(), auditRule.getCanBeAutoResolved(), auditRule.getAutoResolutionEnabled()
	    		));
	    		item.setData(auditRule);
	    		item.setChecked(checked);
	        	if (newRule)
	        		highlightAsModified(item);
	        		
	    		// link the tree item to the rule
	    		ArrayList items = (ArrayList) treeItemMap.get(auditRule);
	    		if (items == null) {
	    			items = new ArrayList();
	    			treeItemMap.put(auditRule, items);
	    		}
	    		items.add(item);
	    		
	    		// link the group to the audit rule (in case the rule appears in more than one location)
	    		ArrayList parents = (ArrayList) groupMap.get(auditRule);
	    		if (parents == null) {
	    			parents = new ArrayList();
	    			groupMap.put(auditRule, parents);
	    		}
	    		parents.add(ruleGroup);
	    		
	    		allChecked &= checked;
	    		noneChecked &= !checked;
	    		hasNewItems |= newRule;
	    		maxSeverity = Math.max(maxSeverity, auditRule.getSeverity());
	    	}
	    	// Every rule visited here, visible or not, leaves ungroupedRules. Rules of top-level
	    	// groups that were skipped for having no visible children stay in the list and end up
	    	// in the Ungrouped group.
	    	ungroupedRules.remove(auditRule);	// track ungrouped rules
	    }

		// add subgroups to the group
		AnalysisItemGroup[] subgroups = ruleGroup.getAnalysisItemGroups();
		Arrays.sort(subgroups, AnalysisItemGroup.SORT_BY_NAME);
	    for (int i = 0; i < subgroups.length; i++) {
	    	AnalysisItemGroup subgroup = subgroups[i];
	    	if (subgroup.hasVisibleChildren()) {
			    // Subgroup states are folded in so this group's check, gray, highlight and image
			    // cover the whole subtree.
			    ItemState childState = addGroupToTreeItem(group, subgroup, ungroupedRules);
			    allChecked &= childState.getAllChecked();
			    noneChecked &= childState.getNoneChecked();
			    hasNewItems |= childState.getHasNewItems();
			    maxSeverity = Math.max(maxSeverity, childState.getMaxSeverity());
	    	}
	    }
	    
		group.setText(ruleGroup.getName());
		group.setData(ruleGroup);
		ArrayList items = (ArrayList) treeItemMap.get(ruleGroup);
		if (items == null) {
			items = new ArrayList();
			treeItemMap.put(ruleGroup, items);
		}
		items.add(group);
		group.setImage(CodeProAnalysisUIPlugin.getSeverityImage(maxSeverity));
		group.setChecked(!noneChecked);
		group.setGrayed(!(allChecked | noneChecked));
		if (hasNewItems) 
			highlightAsModified(group);
		// Expansion is restored by name only if this rule set was shown before. Otherwise the item
		// keeps its default collapsed state.
		ArrayList expandedGroupNames = (ArrayList) expansionMap.get(auditRuleSet);
		if (expandedGroupNames != null)
			group.setExpanded(expandedGroupNames.contains(ruleGroup.getName()));
	}

	/**
	 * Gets the count string for the specified rule group
	 */
	private String getCountText(AnalysisItemGroup ruleGroup) {
		// [numRules, numViolations]
		int[] counts = new int[2];
		countRulesAndViolations(ruleGroup, counts);
		// counts[0] is rules and counts[1] is violations, including rules that are not visible.
		// Example: a group with rules of 3 and 0 violations, plus a subgroup rule with 2, gives "
		// (3, 5)".
		return new StringBuffer(" (").append(counts[0]).append(", ").append(counts[1]).append(")").toString();
	}
	
	/**
	 * Counts the rules and their violations in the rule group and its subgroups.
	 */
	private void countRulesAndViolations(AnalysisItemGroup ruleGroup, int[] counts) {
		AnalysisItem[] auditRules = ruleGroup.getAnalysisItems();
	    for (int i = 0; i < auditRules.length; i++) {
	    	counts[0]++;
	    	AuditRuleDescriptor descriptor = (AuditRuleDescriptor) auditRules[i].getDescriptor();
	    	counts[1] += descriptor.getViolationCount();
	    }
	    
		AnalysisItemGroup[] subgroups = ruleGroup.getAnalysisItemGroups();
	    for (int i = 0; i < subgroups.length; i++) 
	    	countRulesAndViolations(subgroups[i], counts);
	}
	
	/**
	 * Adds the children of a rule group to the tree item and its subgroups.
	 */
	protected ItemState addGroupToTreeItem(
		TreeItem parentItem, AnalysisItemGroup ruleGroup, ArrayList ungroupedRules
	) {
		// Same as addGroupToTree, but the group hangs under parentItem. Its state is returned so
		// the caller can fold it into its own.
		TreeItem group = new TreeItem(parentItem, SWT.NONE);
		
		// track checked and grayed status for the group
		boolean allChecked = true;
		boolean noneChecked = true;
		boolean hasNewItems = false;
		int maxSeverity = 0;
		
		// add all the rules in the group to the tree
		AnalysisItem[] auditRules = ruleGroup.getAnalysisItems();
		// sort the rules so they get put into the tree in alphabetical order
		Arrays.sort(auditRules, AnalysisItem.SORT_BY_NAME);
	    for (int i = 0; i < auditRules.length; i++) {
	    	AuditRule auditRule = (AuditRule) auditRules[i];
	    	if (auditRule.isVisible()) {
	    		boolean checked = auditRule.isEnabled();
	    		boolean newRule = showModifiedItems && auditRule.modifiedAfter(earliestModificationDate); 
	    		TreeItem item = new TreeItem(group, SWT.NONE);
	    		item.setText(auditRule.getName());
	    		item.setImage(CodeProAnalysisUIPlugin.getRuleImage(
	    			auditRule.getSeverity(), auditRule.getCanBeAutoResolved(), auditRule.getAutoResolutionEnabled()
	    		));
	    		item.setData(auditRule);
	    		item.setChecked(checked);
	        	if (newRule)
	        		highlightAsModified(item);
	        		
	    		// link the tree item to the rule
	    		ArrayList items = (ArrayList) treeItemMap.get(auditRule);
	    		if (items == null) {
	    			items = new ArrayList();
	    			treeItemMap.put(auditRule, items);
	    		}
	    		items.add(item);
	    		
	    		// link the group to the audit rule (in case the rule appears in more than one location)
	    		ArrayList parents = (ArrayList) groupMap.get(auditRule);
	    		if (parents == null) {
	    			parents = new ArrayList();
	    			groupMap.put(auditRule, parents);
	    		}
	    		parents.add(ruleGroup);

	    		allChecked &= checked;
	    		noneChecked &= !checked;
	    		hasNewItems |= newRule;
	    		maxSeverity = Math.max(maxSeverity, auditRule.getSeverity());
	    	}
	    	ungroupedRules.remove(auditRule);	// track ungrouped rules
	    }
	    
		// add subgroups to the group
		AnalysisItemGroup[] subgroups = ruleGroup.getAnalysisItemGroups();
		Arrays.sort(subgroups, AnalysisItemGroup.SORT_BY_NAME);
	    for (int i = 0; i < subgroups.length; i++) {
	    	AnalysisItemGroup subgroup = subgroups[i];
	    	if (subgroup.hasVisibleChildren()) {
		    	ItemState childState = addGroupToTreeItem(group, subgroup, ungroupedRules);
			    allChecked &= childState.getAllChecked();
			    noneChecked &= childState.getNoneChecked();
			    hasNewItems |= childState.getHasNewItems();
			    maxSeverity = Math.max(maxSeverity, childState.getMaxSeverity());
	    	}
	    }

		group.setText(ruleGroup.getName());
		group.setData(ruleGroup);
		ArrayList items = (ArrayList) treeItemMap.get(ruleGroup);
		if (items == null) {
			items = new ArrayList();
			treeItemMap.put(ruleGroup, items);
		}
		items.add(group);
		group.setImage(CodeProAnalysisUIPlugin.getSeverityImage(maxSeverity));
		group.setChecked(!noneChecked);
		group.setGrayed(!(allChecked | noneChecked));
		if (hasNewItems) 
			highlightAsModified(group);
		ArrayList expandedGroupNames = (ArrayList) expansionMap.get(auditRuleSet);
		if (expandedGroupNames != null)
			group.setExpanded(expandedGroupNames.contains(ruleGroup.getName()));
	    
		return new ItemState(allChecked, noneChecked, hasNewItems, maxSeverity);
	}
	
	public void dispose() {
		// Releases the color and font made by this panel and detaches the preference listener, so
		// it stops refreshing the tree.
		if (autoFixDisabledColor != null) {
			autoFixDisabledColor.dispose();
			autoFixDisabledColor = null;
		}
		if (modifiedFont != null) {
			modifiedFont.dispose();
			modifiedFont = null;
		}
		if (modifiedColor != null) {
			modifiedColor.dispose();
			modifiedColor = null;
		}
        if (preferenceListener != null) {
            CodeProAnalysisPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(preferenceListener);
            preferenceListener = null;
        }
	    
		super.dispose();
	}
	
	/**
	 * Gets the associated audit rule set.
	 */
	public AuditRuleSet getAuditRuleSet() {
		return auditRuleSet;
	}

	/**
	 * Sets the audit rule set used by this panel.
	 */
	public void setAuditRuleSet(AuditRuleSet newRuleSet) {
		// Must run before auditRuleSet and treeItemMap are replaced, because it reads the
		// expansion of the old set's tree items.
		captureExpansionState();
		auditRuleSet = newRuleSet;
		editorLayout.show(NO_SELECTION_LABEL);
	    visitedEditorMap.clear();
		fillTree();
		AnalysisItem[] analysisItems = newRuleSet.getAnalysisItems();
		// Editors are cached by lookup key across rule sets, so each existing editor is reloaded
		// from this set's rule with the same key.
		for (int i = 0; i < analysisItems.length; i++) {
			if (analysisItems[i] instanceof AuditRule) {
				AuditRule auditRule = (AuditRule) analysisItems[i];
				AuditRuleEditor editor = (AuditRuleEditor) editorMap.get(
					getLookupKey(auditRule)
				);
				if (editor != null)
				    editor.fillEditor(auditRule);
			}
		}
	    updateDisabledMessage();
	}

	/**
	 * Gets the audit rule group at the selected position in the rule tree.
	 */
	public AnalysisItemGroup getSelectedAuditRuleGroup() {
		TreeItem[] selection = ruleTree.getSelection();
		if (selection.length > 0) {
			Object selectedData = selection[0].getData();
			if (selectedData instanceof AnalysisItemGroup)
				return (AnalysisItemGroup) selectedData;
		}
		return null;
	}
	
	/**
	 * Gets the audit rule at the selected position in the rule tree.
	 */
	public AuditRule getSelectedAuditRule() {
		TreeItem[] selection = ruleTree.getSelection();
		if (selection.length > 0) {
			Object selectedData = selection[0].getData();
			if (selectedData instanceof AuditRule)
				return (AuditRule) selectedData;
		}
		return null;
	}
	
	/**
	 * Called when the panel has been activated in the audit dialog.
	 */
	public void activated() {
	    updateDisabledMessage();
	}
	
	/**
	 * Gets an audit rule's editor lookup key.
	 */
	private String getLookupKey(AuditRule auditRule) {
		// The key is the class name, a '|' and the short name. Editors are shared by every rule
		// with the same key, even across rule sets.
		return new StringBuffer(
			auditRule.getClass().getName()
		).append('|').append(auditRule.getShortName()).toString();
	}
	
	/**
	 * Gets the automatic fix state from a specific rule.
	 */
	protected boolean getAutoFix(AuditRule rule) {
		// The rule's current value is cached on first read, so saveChanges later writes back every
		// rule that was shown, changed or not.
		Boolean flag = (Boolean) autoFixMap.get(rule);
		if (flag == null) {
			flag = rule.getAutoResolutionEnabled() ? Boolean.TRUE : Boolean.FALSE;
			autoFixMap.put(rule, flag);
		}
		return flag.booleanValue();
	}
	
	/**
	 * Sets the automatic fix state for a specific rule.
	 */
	protected void setAutoFix(AuditRule rule, boolean flag) {
		autoFixMap.put(rule, flag ? Boolean.TRUE : Boolean.FALSE);
		// Fires ruleChanged so the rule icons show the pending auto-fix state before it is saved.
		ruleChanged(new AuditRuleEvent());
	}
	
	/**
	 * Gets the notes for a specific rule.
	 */
	protected String getNotes(AuditRule rule) {
		// Cached on first read. A null note is cached as null, so the rule is asked again next
		// time.
		String note = (String) notesMap.get(rule);
		if (note == null) {
			note = rule.getNotes();
			notesMap.put(rule, note);
		}
		return note;
	}
	
	/**
	 * Sets the notes for a specific rule.
	 */
	protected void setNotes(AuditRule rule, String note) {
		notesMap.put(rule, note);
	}
	
	/**
	 * Is automatic violation resolution enabled for the specified audit rule set.
	 */
	private boolean isAutoResolutionEnabledForRuleSet(AuditRuleSet ruleSet) {
	    // Prefers the unsaved state shown in the rule sets panel and falls back to the stored
	    // value when that panel is not available.
	    AuditRuleSetRuleSetsPanel managePanel = page.getAuditRuleSetRuleSetsPanel();
	    if (managePanel == null)
	        return auditRuleSet.getAutoResolutionEnabled();
		return managePanel.isAutoResolutionEnabled(auditRuleSet);
	}
	
	/**
	 * Is automatic violation resolution enabled globally.
	 */
	private boolean isAutoResolutionEnabledGlobally() {
	    // Prefers the unsaved state shown in the general panel and falls back to the stored global
	    // value.
	    AuditRuleSetGeneralPanel generalPanel = page.getAuditRuleSetGeneralPanel();
		if (generalPanel == null)
		    return AuditManager.getInstance().getAutoResolutionEnabled();
		return generalPanel.isAutoResolutionEnabled();
	}
	
	/**
	 * Selects all audit rules.
	 */
	public void selectAllAuditRules() {
		if (!getAuditRuleSet().isModifiable()) {
			showLockedWarning();
		} else {
			// Every item, groups included, is ungrayed and checked. Rules only become enabled when
			// saveChanges reads the check boxes.
			Iterator itemLists = treeItemMap.values().iterator();
			while (itemLists.hasNext()) {
				ArrayList itemList = (ArrayList) itemLists.next();
				for (int i = 0; i < itemList.size(); i++) {
					TreeItem item = (TreeItem) itemList.get(i);
					item.setGrayed(false);
					item.setChecked(true);
				}
			}
			ruleTree.redraw();
		}
	}
	
	/**
	 * Unselects all audit rules.
	 */
	public void unselectAllAuditRules() {
		if (!getAuditRuleSet().isModifiable()) {
			showLockedWarning();
		} else {
			Iterator itemLists = treeItemMap.values().iterator();
			while (itemLists.hasNext()) {
				ArrayList itemList = (ArrayList) itemLists.next();
				for (int i = 0; i < itemList.size(); i++) {
					TreeItem item = (TreeItem) itemList.get(i);
					item.setGrayed(false);
					item.setChecked(false);
				}
			}
			ruleTree.redraw();
		}
	}
	
	/**
	 * Saves any changes made to the audit rules set.
	 */
	public void saveChanges() {
		// save the parameters to each rule whose editor was visited
		Iterator entries = visitedEditorMap.entrySet().iterator();
		// Only editors shown since the last setAuditRuleSet are applied. Unvisited rules keep
		// their stored parameters.
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			AuditRule auditRule = (AuditRule) entry.getKey();
            AuditRuleEditor editor = (AuditRuleEditor) entry.getValue();
            if (editor != null)
                editor.applyChanges(auditRule);
		}
		
		// handle automatic resolution preference changes
		entries = autoFixMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			AuditRule auditRule = (AuditRule) entry.getKey();
			boolean flag = ((Boolean) entry.getValue()).booleanValue();
			// Applied before the enable loop below, because that loop rebuilds each rule image
			// from getAutoResolutionEnabled and would otherwise show the previous auto-fix state.
			auditRule.setAutoResolutionEnabled(flag);
		}
		// ...and clear out the auto fix map
		autoFixMap.clear();

		// handle rule enable preference changes
		entries = treeItemMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			if (entry.getKey() instanceof AuditRule) {
				AuditRule auditRule = (AuditRule) entry.getKey();
				ArrayList items = (ArrayList) entry.getValue();
				// The first item stands for all copies of the rule, which the check listener keeps
				// in step.
				TreeItem item = (TreeItem) items.get(0);
				auditRule.setEnabled(item.getChecked());
				item.setImage(CodeProAnalysisUIPlugin.getRuleImage(
					auditRule.getSeverity(), auditRule.getCanBeAutoResolved(), auditRule.getAutoResolutionEnabled()
				));
	            // update the image of the group containing the rule
	            ArrayList groups = (ArrayList) groupMap.get(auditRule);
	            // updateAnalysisItemGroupImage uses only the group's direct rules and their
	            // current severities.
	            for (int i = 0; i < groups.size(); i++) 
	                updateAnalysisItemGroupImage((AnalysisItemGroup) groups.get(i));
			}
		}

		// handle notes preference changes
		entries = notesMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			AuditRule auditRule = (AuditRule) entry.getKey();
			String note = (String) entry.getValue();
			auditRule.setNotes(note);
		}
		// ...and clear out the notes map
		notesMap.clear();
	}
	
	/**
	 * Resets all audit rules to their default states.
	 */
	public void resetToDefault() {
		if (!getAuditRuleSet().isModifiable()) {
			showLockedWarning();
		} else {
		    AuditRule selectedAuditRule = getSelectedAuditRule();

		    // Rebuilt below with only the rules whose stored auto-fix state differs from the
		    // default, so saveChanges changes just those.
		    autoFixMap.clear();
			
		    // reset the audit rules' selection states
			Iterator entries = treeItemMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				if (entry.getKey() instanceof AuditRule) {
					AuditRule auditRule = (AuditRule) entry.getKey();
					ArrayList items = (ArrayList) entry.getValue();
					for (int i = 0; i < items.size(); i++)
						((TreeItem) items.get(i)).setChecked(auditRule.isEnabledByDefault());
				    AuditRuleDescriptor descriptor = (AuditRuleDescriptor) auditRule.getDescriptor();
					boolean enabled = descriptor.getEnableAutoResolutionByDefault();
					if (auditRule.getAutoResolutionEnabled() != enabled)
						autoFixMap.put(auditRule, enabled ? Boolean.TRUE : Boolean.FALSE);
					// The image shows the default severity and default auto-fix state ahead of
					// saving.
					for (int i = 0; i < items.size(); i++)
						((TreeItem) items.get(i)).setImage(CodeProAnalysisUIPlugin.getRuleImage(
							auditRule.getDefaultSeverity(), auditRule.getCanBeAutoResolved(), enabled
						));
			    	// reset the rule's parameters
					AuditRuleEditor editor = (AuditRuleEditor) editorMap.get(
						getLookupKey(auditRule)
					);
			    	if (editor != null)
					    editor.restoreDefaults(auditRule);
					// reset the selected rule's automatic resolution state
					if (auditRule == selectedAuditRule) 
				    	autoFix.setSelection(enabled);
				}
			}
			
		    // reset the rule group's default images and check states
			entries = treeItemMap.entrySet().iterator();
			// Groups are refreshed only after all rules are reset, because updateAnalysisItemGroup
			// reads the rules' check boxes. Map order does not matter, since each call also walks
			// up to the root.
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
			    if (entry.getKey() instanceof AnalysisItemGroup) {
			    	updateAnalysisItemGroup((AnalysisItemGroup) entry.getKey());
			    	updateAnalysisItemGroupDefaultImage((AnalysisItemGroup) entry.getKey());
			    }
			}
			ruleTree.redraw();
		}
	}
	
	/**
	 * Shows a warning about locked audit rules sets.
	 */
	private void showLockedWarning() {
		CodeProUI.showWarning(
			"Locked audit rules sets may not be changed.",
			"Locked Audit Rule Set"
	   );
	}

    /**
     * Captures the current group expansion state for the current rule set.
     */
    protected void captureExpansionState() {
        // Null on the first call, before any rule set has been shown. Group names rather than
        // groups are stored, so the state survives fillTree creating new items. It applies to
        // every group of the same name.
        if (auditRuleSet != null) {
            ArrayList expandedGroupNames = new ArrayList();
            Iterator keys = treeItemMap.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (key instanceof AnalysisItemGroup) {
                    ArrayList items = (ArrayList) treeItemMap.get(key);
                    if (items != null && items.size() > 0) {
                        TreeItem item = (TreeItem) items.get(0);
                        if (item.getExpanded())
                            expandedGroupNames.add(((AnalysisItemGroup) key).getName());
                    }
                }
            }
            expansionMap.put(auditRuleSet, expandedGroupNames);
        }
    }

    /**
	 * Updates the editor and description panel for the selected rule. 
	 */
	final void updateEditorAndDescription() {
		AuditRule selectedRule = getSelectedAuditRule();
		if (selectedRule == null) {
			editorLayout.show(NO_SELECTION_LABEL);
			
			AnalysisItemGroup selectedGroup = getSelectedAuditRuleGroup();
			if (selectedGroup == null) {
			    idField.setText("Select an audit rule to see its id.");
		        descriptionField.setDocument(
		            new Document("Select an audit rule to see its description.")
		        );
			} else {
			    idField.setText(selectedGroup.getName());
			    StyledTextHolder textHolder = new StyledTextHolder(selectedGroup.getDescription());
		        descriptionField.setDocument(
		            new Document(textHolder.getText())
		        );
		        descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
			}
	
			autoFix.setSelection(false);
			autoFix.setEnabled(false);
			notesField.setText("Select an audit rule to see its notes.");
			notesField.setEditable(false);
			editorPanel.setEnabled(true);
	        updateDisabledMessage();
			return;
		}
		
		String selectedRuleLookupKey = getLookupKey(selectedRule);
		// visitedEditorMap is keyed by rule, editorMap by lookup key. A rule whose editor was
		// already shown since the last setAuditRuleSet goes straight to its card.
		AuditRuleEditor editor = (AuditRuleEditor) visitedEditorMap.get(selectedRule);
		if (editor == null) {
			editor = (AuditRuleEditor) editorMap.get(selectedRuleLookupKey);
			// A null value stored under the key records that the rule has no editor. The
			// containsKey check stops a new composite from being built on every selection of such
			// a rule.
			if ((editor == null) && !editorMap.containsKey(selectedRuleLookupKey)) {
				// create an editor for the selected rule
				Composite editorComposite = new Composite(editorPanel, SWT.NONE);
				// CardLayout finds each card by its layout data, so this string must equal the key
				// passed to editorLayout.show.
				editorComposite.setLayoutData(selectedRuleLookupKey);
				editor = AuditUIUtils.createEditor(selectedRule, editorComposite);
				editorMap.put(selectedRuleLookupKey, editor);
				if (editor != null) {
					editorPanel.layout();
					editor.addAuditRuleListener(this);
				}
			}
			
			if (editor != null) {
				editorLayout.show(selectedRuleLookupKey);
				visitedEditorMap.put(selectedRule, editor);
			} else {
				editorLayout.show(NO_EDITOR_LABEL);
			}
		} else {
			// restore the selected rule's editor panel
			editorLayout.show(selectedRuleLookupKey);
		}
	    
	    // The parameters panel follows whether the rule's own set can be modified. setEnabled is
	    // called only on a change.
	    boolean isModifiable = selectedRule.getAnalysisItemSet().isModifiable();
	    if (editorPanel.isEnabled() != isModifiable)
	        editorPanel.setEnabled(isModifiable);
	        
	    idField.setText(selectedRule.getPreferenceIdentifier());

	    StyledTextHolder textHolder = new StyledTextHolder(selectedRule.getDescription());
        descriptionField.setDocument(new Document(textHolder.getText()));
        descriptionField.changeTextPresentation(textHolder.getPresentation(), true);

		if (selectedRule.getCanBeAutoResolved()) {
			autoFix.setSelection(getAutoFix(selectedRule));
			autoFix.setEnabled(true);
		} else {
			autoFix.setSelection(false);
			autoFix.setEnabled(false);
		}
		
		notesField.setText(getNotes(selectedRule));
		// Notes stay read-only for rules of a locked set.
		notesField.setEditable(isModifiable);
        
        updateDisabledMessage();
	}
	
	/**
	 * Updates the disabled message shown below the auto fix check box.
	 * The message depends on whether automatic resolution is enabled for
	 * the audit rule set and globally.
	 */
	private void updateDisabledMessage() {
		AuditRule selectedRule = getSelectedAuditRule();
		// No message is shown with no rule selected, or for a rule that cannot be auto-resolved,
		// since the check box is disabled then.
		if ((selectedRule == null) || !selectedRule.getCanBeAutoResolved()) {
			autoFixDisabledLabel.setText("");
		} else {
			boolean disabledSet  = !isAutoResolutionEnabledForRuleSet(auditRuleSet);
			boolean disabledGlob = !isAutoResolutionEnabledGlobally();
			if (disabledSet) 
				if (disabledGlob)
					autoFixDisabledLabel.setText(DISABLED_RULE_SET_AND_GLOBALLY_MESAGE);
				else
					autoFixDisabledLabel.setText(DISABLED_RULE_SET_MESAGE);
			else  if (disabledGlob)
				autoFixDisabledLabel.setText(DISABLED_GLOBALLY_MESAGE);
			else
				autoFixDisabledLabel.setText("");
		}
	}

	/**
	 * Updates the rule and group images in the tree when a rule editor
	 * reports a change.
	 * 
	 * @param event an object that describes the event.
	 */
	public void ruleChanged(AuditRuleEvent event) {
		// Rule icons are rebuilt from unsaved values: severity from a BasicAuditRuleEditor, and
		// the auto-fix state from autoFixMap, falling back to the rule's stored state.
		Iterator entries = treeItemMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			if (entry.getKey() instanceof AuditRule) {
				AuditRule auditRule = (AuditRule) entry.getKey();
				AuditRuleEditor editor = (AuditRuleEditor) editorMap.get(
					getLookupKey(auditRule)
				);
				// Rules without a BasicAuditRuleEditor keep their current icons.
				if (editor instanceof BasicAuditRuleEditor) {
					int severity = ((BasicAuditRuleEditor) editor).getSeverity();
					ArrayList items = (ArrayList) entry.getValue();
					Boolean enabled = (Boolean) autoFixMap.get(auditRule);
		            for (int i = 0; i < items.size(); i++) {
		            	TreeItem item = (TreeItem) items.get(i);
		    			item.setImage(CodeProAnalysisUIPlugin.getRuleImage(
		    				severity, 
		    				auditRule.getCanBeAutoResolved(), 
		    				enabled == null? auditRule.getAutoResolutionEnabled(): enabled.booleanValue()
		    			));
		            }
				}
			}
		}
		entries = treeItemMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
		    if (entry.getKey() instanceof AnalysisItemGroup) 
		    	updateAnalysisItemGroupDefaultImage((AnalysisItemGroup) entry.getKey());
		}
		ruleTree.redraw();
	}

	/**
	 * Updates the AnalysisItemGroup in question and updates its parents, recursively.
	 * Assumes the children's check states are correctly set.
	 */
	final void updateAnalysisItemGroup(AnalysisItemGroup group) {
		AnalysisItem[] rules = group.getAnalysisItems();
		AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
		
		boolean allChecked = true;
		boolean noneChecked = true;
		boolean hasNewItems = false;
	    // compute the check state from the group's rules
	    for (int i = 0; i < rules.length; i++) {
	    	// read the rule's check state from its first TreeItem
			ArrayList items = (ArrayList) treeItemMap.get(rules[i]);
			// Only the first TreeItem is read. The check listener keeps every copy of a rule in
			// step, so any one stands for all. Rules with no tree item (not visible) do not affect
			// the result.
			if (items != null && items.size() > 0) {
				TreeItem item = (TreeItem) items.get(0);
				boolean checked = item.getChecked(); 
    			allChecked &= checked;
    			noneChecked &= !checked;
				hasNewItems |= showModifiedItems && rules[i].modifiedAfter(earliestModificationDate);
			}
	    }
	    for (int i = 0; i < subgroups.length; i++) {
	    	// read the subgroup's check state from its first TreeItem
			ArrayList items = (ArrayList) treeItemMap.get(subgroups[i]);
			if (items != null && items.size() > 0) {
				TreeItem item = (TreeItem) items.get(0);
				boolean checked = item.getChecked(); 
				boolean grayed = item.getGrayed(); 
    			// A grayed subgroup counts as neither fully checked nor fully unchecked, so one
    			// mixed subgroup makes this group mixed too.
    			allChecked &= checked & !grayed;
    			noneChecked &= !checked & !grayed;
    			hasNewItems |= isHighlightedAsModified(item);
			}
	    }
		
		// set this group's check state
		ArrayList items = (ArrayList) treeItemMap.get(group);
		if (items != null && items.size() > 0) {
			TreeItem item = (TreeItem) items.get(0);
			// Checked whenever at least one child is checked, grayed only when the children
			// disagree. Example: three rules with one checked leaves allChecked and noneChecked
			// both false, so the item is checked and grayed. With no readable child both flags
			// stay true, so the item is unchecked and not grayed.
			item.setChecked(!noneChecked);
			item.setGrayed(!(allChecked | noneChecked));
			// The highlight is only added here, never removed; removal is left to
			// updateModificationStates.
			if (hasNewItems)
				highlightAsModified(item);
		}
		
		// retrieve this group's parent group, if one exists, and update this recursively
		AnalysisItemGroup parentGroup = group.getParent();
	    if (parentGroup != null) 
	    	updateAnalysisItemGroup(parentGroup);
	}

	/**
	 * Updates the AnalysisItemGroup image for the specified group.
	 * Uses the severities of the group's rules only (not its subgroups).
	 */
	private void updateAnalysisItemGroupImage(AnalysisItemGroup group) {
		int maxSeverity = 0;
		AnalysisItem[] rules = group.getAnalysisItems();
	    for (int i = 0; i < rules.length; i++) 
	    	maxSeverity = Math.max(maxSeverity, ((AuditRule) rules[i]).getSeverity());
		// get the group's first TreeItem
		ArrayList items = (ArrayList) treeItemMap.get(group);
		if (items != null && items.size() > 0) {
			TreeItem item = (TreeItem) items.get(0);
	        item.setImage(CodeProAnalysisUIPlugin.getSeverityImage(maxSeverity));
		}
	}
	
	/**
	 * Updates the AnalysisItemGroup image for the specified group from the
	 * default severities of the group's rules only (not its subgroups).
	 */
	private void updateAnalysisItemGroupDefaultImage(AnalysisItemGroup group) {
		int maxSeverity = 0;
		AnalysisItem[] rules = group.getAnalysisItems();
	    for (int i = 0; i < rules.length; i++) 
	    	maxSeverity = Math.max(maxSeverity, ((AuditRule) rules[i]).getDefaultSeverity());
		// get the group's first TreeItem
		ArrayList items = (ArrayList) treeItemMap.get(group);
		if (items != null && items.size() > 0) {
			TreeItem item = (TreeItem) items.get(0);
	        item.setImage(CodeProAnalysisUIPlugin.getSeverityImage(maxSeverity));
		}
	}
	
	/**
     * Updates the tree to account for modification time preference changes.
     */
    private void updateModificationStates() {
        // the listener may still fire after the tree has been disposed
        if (ruleTree.isDisposed())
            return;
            
        AuditManager manager = AuditManager.getInstance();
        showModifiedItems = manager.getShowModifiedItems();
        earliestModificationDate = manager.getModificationTime();
        
		try {
            ruleTree.setRedraw(false);
            
    		AnalysisItemGroup[] auditRuleGroups = auditRuleSet.getTopLevelAnalysisItemGroups();
    		for (int i = 0; i < auditRuleGroups.length; i++) 
    		    updateModificationStates(auditRuleGroups[i]);
		} finally {
			ruleTree.setRedraw(true);
		}
    }

    /**
     * Updates the modification highlighting of the AnalysisItemGroup in question
     * and of its rules and subgroups, recursively.
     * 
     * @return true if this group or one of its subgroups has rules that were 
     *      recently updated.
     */
	private boolean updateModificationStates(AnalysisItemGroup group) {
	    boolean hasNewItems = false;
	    
		AnalysisItem[] rules = group.getAnalysisItems();
		AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
		
		// check the rules and update their display state
	    for (int i = 0; i < rules.length; i++) {
	        // Every rule of the group counts here, including rules that have no tree item.
	        boolean isNew = showModifiedItems && rules[i].modifiedAfter(earliestModificationDate);
	        
			ArrayList items = (ArrayList) treeItemMap.get(rules[i]);
			if (items != null) {
		        for (int j = 0; j < items.size(); j++) {
		        	TreeItem item = (TreeItem) items.get(j);
					if (item != null) {
				        if (isNew)
				            highlightAsModified(item);
				        else 
				            highlightAsNotModified(item);
					}
		        }
			}
			hasNewItems |= isNew;
	    }
	    
		// check the subgroups and update their display states
	    for (int i = 0; i < subgroups.length; i++) {
	        // The subgroup's result decides its own highlight and feeds into this group's.
	        boolean isNew = updateModificationStates(subgroups[i]);
	        
			ArrayList items = (ArrayList) treeItemMap.get(subgroups[i]);
			if (items != null) {
		        for (int j = 0; j < items.size(); j++) {
		        	TreeItem item = (TreeItem) items.get(j);
					if (item != null) {
				        if (isNew)
				            highlightAsModified(item);
				        else 
				            highlightAsNotModified(item);
					}
		        }
			}
	        hasNewItems |= isNew;
	    }
		
		// update this group's display state
		ArrayList items = (ArrayList) treeItemMap.get(group);
		if (items != null) {
	        for (int j = 0; j < items.size(); j++) {
	        	TreeItem item = (TreeItem) items.get(j);
				if (item != null) {
			        if (hasNewItems)
			            highlightAsModified(item);
			        else 
			            highlightAsNotModified(item);
				}
	        }
	        return hasNewItems;
		}
		
		return hasNewItems;
	}

	/**
	 * Highlights the TreeItem as having modified children.
	 */
	private void highlightAsModified(TreeItem item) {
		item.setFont(modifiedFont);
	}
	
	/**
	 * Removes the TreeItem's highlight.
	 */
	private void highlightAsNotModified(TreeItem item) {
		item.setFont(null);
	}
	
	/**
	 * Indicates whether the TreeItem is highlighted as having modified children.
	 */
	private boolean isHighlightedAsModified(TreeItem item) {
		// An identity comparison is enough because highlightAsModified always assigns this one
		// Font instance.
		if (item.getFont() == modifiedFont)
			return true;
		return false;
	}
	
	/**
	 * Converts an array to a list.
	 */
	private ArrayList toList(Object[] elements) {
		ArrayList list = new ArrayList(elements.length);
		for (int i = 0; i < elements.length; i++) 
			list.add(elements[i]);
		return list;
	}
	
	/**
	 * Gets the line height.
	 */
	private int getLineHeight(Label label) {
	    int maxHeight = 0;
	    FontData[] fontData = label.getFont().getFontData();
	    for (int i = 0; i < fontData.length; i++)
	        maxHeight = Math.max(maxHeight, fontData[i].getHeight());
		// Font height times 1.5, rounded down. For example 10 gives 15 and 9 gives 13.
		return maxHeight + (maxHeight / 2);
	}
	
	/**
	 * Container for keeping track of groups' checked and grayed states.
	 * Tracks all checked items, no checked items, or a mixture thereof.
	 * Also tracks items that need to be highlighted as modified. 
	 */
	public static class ItemState {
	    /**
	     * Both allChecked and noneChecked are true only when no rule was read anywhere in the
	     * subtree.
	     */
	    private boolean allChecked;
	    private boolean noneChecked;
	    private boolean hasNewItems;
	    private int maxSeverity;
	    
	    /**
	     * Constructs a state description of an item based on its children.
         * Tracks all checked items, no checked items, or a mixture thereof.
         * Also tracks items that need to be highlighted as modified. 
	     */
	    public ItemState(boolean allChecked, boolean noneChecked, boolean hasNewItems, int maxSeverity) {
	        this.allChecked = allChecked;
	        this.noneChecked = noneChecked;
	        this.hasNewItems = hasNewItems;
	        this.maxSeverity = maxSeverity;
	    }

	    /**
         * Returns true if all children are checked.
         */
		public boolean getAllChecked() {
			return allChecked;
		}
	    
	    /**
         * Returns true if no children are checked.
         */
		public boolean getNoneChecked() {
			return noneChecked;
		}
		
		/**
		 * Returns true if the item has new children.
		 */
		public boolean getHasNewItems() {
			return hasNewItems;
		}
		
		/**
		 * Returns the maximum severity of the item's children.
		 */
		public int getMaxSeverity() {
			return maxSeverity;
		}
	}	
}
