package com.lanrivia.assist.eclipse.analysis.ui.audit.dialog.comparison;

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

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * An audit rule set presentation that highlights the rules differing from those of a
 * compared audit rule set.
 */
public class AuditRuleSetViewer extends Composite implements AuditRuleListener {

  private AuditRuleSet viewedAuditRuleSet;
  private AuditRuleSet comparedAuditRuleSet;
  private Tree ruleTree;
  private Font differenceFont;
  private Color differenceColor;
  /**
   * Maps each shown AuditRule to the list of groups it was added under; rebuilt by fillTree.
   */
  HashMap groupMap;
  /**
   * Maps each AuditRule and AnalysisItemGroup to its tree items. A rule in several groups has
   * several items, which must all carry the same check state.
   */
  HashMap treeItemMap;
  /**
   * Maps a rule set to the names of its expanded groups; kept across calls to setAuditRuleSet.
   */
  private HashMap expansionMap = new HashMap();
  private Composite editorPanel;
  private CardLayout editorLayout;
  /**
   * Maps a lookup key to its editor, or to null when the rule has none. Entries are created lazily
   * and never removed.
   */
  private HashMap editorMap = new HashMap();
  /**
   * Maps a selected rule to its editor, for the current rule set only.
   */
  private HashMap visitedEditorMap = new HashMap();
  private TextViewer descriptionField;
  private Button autoFix;
  private Text notesField;
  private Label idField;

  private static final String NO_SELECTION_LABEL = "no selection";
  private static final String NO_EDITOR_LABEL = "no editor";

  private static final boolean SHOW_COUNTS = false;

  /**
   * Constructs a new audit rule set viewer.
   *
   * @param parent The parent composite of this control.
   * @param style The style bits for this control.
   */
  public AuditRuleSetViewer(Composite parent, int style) {
    super(parent, style);

    // Layout the panel.
    Composite mainPanel = this;
    GridData data = new GridData(GridData.FILL_BOTH);
    mainPanel.setLayoutData(data);
    GridLayout mainLayout = new GridLayout();
    mainLayout.marginHeight = 0;
    mainLayout.marginWidth = 0;
    mainPanel.setLayout(mainLayout);

    // Create the sash to manage the top and bottom portion of the panel.
    SashForm sashForm = new SashForm(mainPanel, SWT.VERTICAL);
    data = new GridData(GridData.FILL_BOTH);
    // The tree and tabs together ask for two thirds of the screen height, truncated; a 1080-pixel
    // display gives 712.
    data.heightHint = (int) (getDisplay().getBounds().height * 0.66);
    sashForm.setLayoutData(data);

    // Create the top tree.
    ruleTree = new Tree(sashForm, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.CHECK);
    ruleTree.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent event) {
        // SWT reports a check box toggle with detail CHECK; any other selection just changes the
        // rule shown below.
        if (event.detail == SWT.CHECK) {
          TreeItem changedItem = (TreeItem) event.item;
          boolean checked = changedItem.getChecked();
          if (getAuditRuleSet().isModifiable()) {
            Object data = changedItem.getData();
            if (data instanceof AuditRule) {
              // Synchronize all tree nodes for this audit rule.
              ArrayList items = (ArrayList) treeItemMap.get(data);
              if (items != null) {
                for (int i = 0;i < items.size();i++) {
                  TreeItem item = (TreeItem) items.get(i);
                  if (item != changedItem) {
                    // Update all tree items for this audit rule, not just the item being
                    // changed, since an audit rule can belong to more than one group.
                    item.setChecked(checked);
                  }
                }
              }
              // Every rule in treeItemMap was also entered in groupMap during the fill, so this
              // list exists for any rule that has a tree item.
              ArrayList parents = (ArrayList) groupMap.get(data);
              for (int i = 0;i < parents.size();i++) {
                AnalysisItemGroup parent = (AnalysisItemGroup) parents.get(i);
                updateAnalysisItemGroup(parent);
              }
            }
            else {
              // This is a group selection.
              AnalysisItemGroup group = (AnalysisItemGroup) data;
              // Every descendant gets the same state below, so the group can no longer be partly
              // checked.
              changedItem.setGrayed(false);
              HashSet parentsToUpdate = new HashSet();
              // Queues the group itself, every nested subgroup and every group holding an affected
              // rule, since a rule can sit in several groups whose check state must then be
              // recomputed. The set keeps a group from being queued twice.
              setChildrenChecked(group, checked, parentsToUpdate);
              Iterator iterator = parentsToUpdate.iterator();
              while (iterator.hasNext()) {
                AnalysisItemGroup parent = (AnalysisItemGroup) iterator.next();
                if (parent != null) {
                  updateAnalysisItemGroup(parent);
                }
              }
            }
          }
          else {
            Display.getCurrent().beep();
            // SWT has already flipped the check box when this event arrives. A locked rule set is
            // restored by setting the opposite of the reported state, and the beep is the only
            // feedback.
            changedItem.setChecked(!checked);
          }
        }
        else {
          // Display the associated audit rule editor.
          updateEditorAndDescription();
        }
      }

      protected void setChildrenChecked(AnalysisItemGroup group, boolean checked,
                                        HashSet parentsToUpdate) {
        parentsToUpdate.add(group);
        AnalysisItem[] rules = group.getAnalysisItems();
        for (int i = 0;i < rules.length;i++) {
          ArrayList items = (ArrayList) treeItemMap.get(rules[i]);
          if (items != null) {
            for (int j = 0;j < items.size();j++) {
              TreeItem item = (TreeItem) items.get(j);
              item.setChecked(checked);
            }
          }
          // All groups holding this rule are queued, not only the one that was clicked.
          AnalysisItemGroup[] groups = rules[i].getAnalysisItemGroups();
          for (int j = 0;j < groups.length;j++) {
            parentsToUpdate.add(groups[j]);
          }
        }

        AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
        for (int i = 0;i < subgroups.length;i++) {
          ArrayList items = (ArrayList) treeItemMap.get(subgroups[i]);
          if (items != null) {
            for (int j = 0;j < items.size();j++) {
              TreeItem item = (TreeItem) items.get(j);
              item.setChecked(checked);
            }
          }
          // The recursion reaches nested rules and subgroups too, so the whole subtree takes the
          // clicked state.
          setChildrenChecked(subgroups[i], checked, parentsToUpdate);
        }
      }
    });

    // Acquire the Font to be used for differences and modify the font.
    FontData[] fontData = ruleTree.getFont().getFontData();
    for (int i = 0, count = fontData.length; i < count; i++) {
      fontData[i].setStyle(fontData[i].getStyle() | SWT.BOLD);
    }
    // A bold copy of the tree font marks differing rules and groups. This viewer creates the font,
    // so it frees it when disposed, also when only its parent is disposed, which does not call
    // dispose() on this viewer.
    differenceFont = new Font(ruleTree.getDisplay(), fontData);
    addDisposeListener(new DisposeListener() {

      public void widgetDisposed(DisposeEvent event) {
        if (differenceFont != null) {
          differenceFont.dispose();
          differenceFont = null;
        }
      }
    });

    TabFolder innerFolder = new TabFolder(sashForm, SWT.NONE);
    innerFolder.setLayout(new TabFolderLayout());
    TabItem item = new TabItem(innerFolder, SWT.NONE);
    item.setText("Parameters");
    item.setControl(createParametersPanel(innerFolder));
    item = new TabItem(innerFolder, SWT.NONE);
    item.setText("Description");
    item.setControl(createDescriptionPanel(innerFolder));
    item = new TabItem(innerFolder, SWT.NONE);
    item.setText("Auto Fix");
    item.setControl(createAutoFixPanel(innerFolder));
    item = new TabItem(innerFolder, SWT.NONE);
    item.setText("Notes");
    item.setControl(createNotesPanel(innerFolder));

    // Equal weights split the sash height evenly between the tree and the tabs.
    sashForm.setWeights(new int[] {1, 1});
  }

  /**
   * Selects the first tree item of the specified audit rule.
   */
  public void select(AuditRule auditRule) {
    ArrayList items = (ArrayList) treeItemMap.get(auditRule);
    // For a rule shown in several groups the first item is selected. A rule with no tree item
    // leaves the selection alone.
    if ((items != null) && (items.size() > 0)) {
      TreeItem item = (TreeItem) items.get(0);
      ruleTree.setFocus();
      ruleTree.setSelection(new TreeItem[] {item});
      updateEditorAndDescription();
    }
  }

  private Control createParametersPanel(TabFolder folder) {
    // The editor panel.
    editorPanel = new Composite(folder, SWT.NONE);
    GridData data = new GridData(GridData.FILL_BOTH);
    editorPanel.setLayoutData(data);
    editorLayout = new CardLayout(editorPanel);
    editorPanel.setLayout(editorLayout);
    // Disabled, so the editors shown here can be viewed but not edited.
    editorPanel.setEnabled(false);
    
    // Add a label for when no audit rule is to be selected.
    Label label = new Label(editorPanel, SWT.NONE);
    label.setText("Select an audit rule to edit its configuration parameters.");
    // The layout data doubles as the CardLayout key passed to editorLayout.show().
    label.setLayoutData(NO_SELECTION_LABEL);

    // Add a label for when no editor is available.
    label = new Label(editorPanel, SWT.NONE);
    label.setText("There are no configuration parameters for the selected audit rule.");
    label.setLayoutData(NO_EDITOR_LABEL);

    return editorPanel;
  }

  private Control createDescriptionPanel(TabFolder folder) {
    Composite mainPanel = new Composite(folder, SWT.NONE);
    mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
    mainPanel.setLayout(new GridLayout());
    
    idField = new Label(mainPanel, SWT.NONE);
    idField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    descriptionField = new TextViewer(mainPanel, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    descriptionField.setDocument(new Document("Select an audit rule to see its description."));
    descriptionField.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));
    return mainPanel;
  }

  private Control createAutoFixPanel(TabFolder folder) {
    Composite mainPanel = new Composite(folder, SWT.NONE);
    mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
    mainPanel.setLayout(new GridLayout());
    // The check box only mirrors the selected rule and cannot be changed here.
    mainPanel.setEnabled(false);
    autoFix = new Button(mainPanel, SWT.CHECK);
    autoFix.setText("Automatically resolve violations for this rule");
    return mainPanel;
  }

  private Control createNotesPanel(TabFolder folder) {
    Composite mainPanel = new Composite(folder, SWT.NONE);
    mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
    mainPanel.setLayout(new GridLayout());
    notesField = new Text(mainPanel, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    notesField.setText("Select an audit rule to see its note.");
    notesField.setLayoutData(new GridData(GridData.FILL_BOTH));
    return mainPanel;
  }

  /**
   * Fill the tree with the audit rule groups of the viewed audit rule set.
   */
  protected void fillTree() {
    try {
      // Redraw is suspended while the tree is rebuilt, and the finally block turns it back on even
      // if filling fails.
      ruleTree.setRedraw(false);
      ruleTree.removeAll();
      
      AnalysisItemGroup[] auditRuleGroups = viewedAuditRuleSet.getTopLevelAnalysisItemGroups();
      // Starts as every rule of the set. Each visited group removes its rules, and whatever is
      // left is shown in a synthetic "Ungrouped" group.
      ArrayList ungroupedRules = toList(viewedAuditRuleSet.getAnalysisItems());
      // Both maps are rebuilt on every fill, so items of an earlier fill are no longer reachable
      // from them.
      groupMap = new HashMap();
      treeItemMap = new HashMap();

      // Traversal is name sorted at every level, which decides which item of a shared rule comes
      // first in treeItemMap. select() and the group updates use that first item.
      Arrays.sort(auditRuleGroups, AnalysisItemGroup.SORT_BY_NAME);
      for (int i = 0;i < auditRuleGroups.length;i++) {
        // Ignore groups without visible children.
        if (auditRuleGroups[i].hasVisibleChildren()) {
          addGroupToTree(auditRuleGroups[i], ungroupedRules);
        }
      }

      // Do we have any ungrouped rules?
      if (!ungroupedRules.isEmpty()) {
        // A group built for display only, holding the rules that no visited group claimed.
        AnalysisItemGroup ungrouped = new AnalysisItemGroup(
            new AnalysisItemGroupDescriptor("com.lanrivia.assist.eclipse.auditGroup.ungrouped",
                                            "Ungrouped",
                                            null, null));
        for (int i = 0;i < ungroupedRules.size();i++) {
          ungrouped.addAnalysisItem((AuditRule) ungroupedRules.get(i));
        }
        // The loop over the list has finished, so the removals made by addGroupToTree do not
        // disturb it.
        addGroupToTree(ungrouped, ungroupedRules);
      }
    }
    finally {
      ruleTree.setRedraw(true);
    }
  }

  /**
   * Recursively loads <code>TreeItem</code> instances based on the content of the
   * specified <code>AnalysisItemGroup</code>.
   * 
   * @param ruleGroup The analysis rule group.
   * @param ungroupedRules The list of ungrouped audit rules.
   */
  protected void addGroupToTree(AnalysisItemGroup ruleGroup,
                                ArrayList ungroupedRules) {
    // Create the audit rule group tree item.
    TreeItem group = new TreeItem(ruleTree, SWT.NONE);

    // Create all of the audit rule leaves.
    // Here's described the algorithm: a group should be checked only if all its subgroups 
    // and rules are checked. It should be grayed if some of the subgroups or rules are not
    // checked. And it should be unchecked if all subgroups and rules are unchecked. Also,
    // additional flags are maintained to allow font highlighting for the entire hierarchy.
    // That's why the following data members are needed.
    boolean allChecked = true;
    boolean noneChecked = true;
    boolean hasNewItems = false;
    // Starting from SEVERITY_INFO, the lowest marker severity, gives a group without visible rules
    // the info image.
    int maxSeverity = IMarker.SEVERITY_INFO;
    // Add the rules for the group.
    AnalysisItem[] auditRules = ruleGroup.getAnalysisItems();
    Arrays.sort(auditRules, AnalysisItem.SORT_BY_NAME);
    for (int i = 0;i < auditRules.length;i++) {
      AuditRule auditRule = (AuditRule) auditRules[i];
      if (auditRule.isVisible()) {
        boolean checked = auditRule.isEnabled();
        boolean differentRule = isDifferent(auditRule);
        TreeItem item = new TreeItem(group, SWT.NONE);
        item.setText(auditRule.getName());
        item.setImage(CodeProAnalysisUIPlugin.getRuleImage(auditRule.getSeverity(), 
                                                           auditRule.getCanBeAutoResolved(),
                                                           auditRule.getAutoResolutionEnabled()));
        item.setData(auditRule);
        item.setChecked(checked);
        if (differentRule) {
          highlightAsModified(item);
        }
        ArrayList items = (ArrayList) treeItemMap.get(auditRule);
        if (items == null) {
          items = new ArrayList();
          treeItemMap.put(auditRule, items);
        }
        items.add(item);
        ArrayList parents = (ArrayList) groupMap.get(auditRule);
        if (parents == null) {
          parents = new ArrayList();
          groupMap.put(auditRule, parents);
        }
        parents.add(ruleGroup);
        allChecked &= checked;
        noneChecked &= !checked;
        hasNewItems |= differentRule;
        maxSeverity = Math.max(maxSeverity, auditRule.getSeverity());
      }
      // The rule leaves the ungrouped list even when it is invisible, so a hidden rule of a
      // visited group never appears under "Ungrouped". Rules that belong only to groups skipped
      // for lacking visible children stay in the list.
      ungroupedRules.remove(auditRule);
    }

    // Now process all subgroups.
    AnalysisItemGroup[] subgroups = ruleGroup.getAnalysisItemGroups();
    Arrays.sort(subgroups, AnalysisItemGroup.SORT_BY_NAME);
    for (int i = 0;i < subgroups.length;i++) {
      AnalysisItemGroup subgroup = subgroups[i];
      if (subgroup.hasVisibleChildren()) {
        ItemState childState = addGroupToTreeItem(group, subgroup, ungroupedRules);
        // A child's flags already cover its whole subtree, so a grayed child clears both
        // allChecked and noneChecked here.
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
    // This is the tri-state rule: checked unless no child is checked, and grayed unless all or
    // none are. For example, two of three rules enabled gives allChecked false and noneChecked
    // false, so the group is checked and grayed. A group with no visible children keeps both flags
    // true and ends up unchecked and not grayed.
    group.setGrayed(!(allChecked | noneChecked));
    if (hasNewItems) {
      highlightAsModified(group);
    }

    // Update the expanded state of the tree item.
    ArrayList  expandedGroupNames = (ArrayList) expansionMap.get(viewedAuditRuleSet);
    if (expandedGroupNames != null) {
      // Expansion is restored by group name, so groups with the same name share it. On the first
      // load of a rule set there is no entry, and items keep SWT's default collapsed state.
      group.setExpanded(expandedGroupNames.contains(ruleGroup.getName()));
    }
  }

  /**
   * Returns the text string containing the count information. The text consists of the
   * number of audit rules followed by the number of possible violations.
   * 
   * @param ruleGroup The analysis rule group.
   * @return The text string containing the count information.
   */
  private String getCountText(AnalysisItemGroup ruleGroup) {
    int[] counts = new int[2];
    countRulesAndViolations(ruleGroup, counts);
    return new StringBuffer(" (").append(counts[0]).append(", ").append(counts[1]).append(")").toString();
  }

  /**
   * Recursively count the number of rules and possible violations below the analysis rule
   * group.
   * 
   * @param ruleGroup The analysis rule group.
   * @param counts The <code>int</code> array that holds the counts.
   */
  private void countRulesAndViolations(AnalysisItemGroup ruleGroup, int[] counts) {
    AnalysisItem[] auditRules = ruleGroup.getAnalysisItems();
    for (int i = 0;i < auditRules.length;i++) {
      counts[0]++;
      counts[1] += ((AuditRuleDescriptor) auditRules[i].getDescriptor()).getViolationCount();
    }

    // Now process all subgroups.
    AnalysisItemGroup[] subgroups = ruleGroup.getAnalysisItemGroups();
    for (int i = 0;i < subgroups.length;i++) {
      countRulesAndViolations(subgroups[i], counts);
    }
  }

  /**
   * Recursively loads <code>TreeItem</code> instances based on the content of the
   * specified <code>AnalysisItemGroup</code>. This is the recursive "helper" for 
   * {@link #addGroupToTree(AnalysisItemGroup ruleGroup, ArrayList ungroupedRules)}.
   * 
   * @param parentItem The parent tree item.
   * @param ruleGroup The analysis rule group.
   * @param ungroupedRules The list of ungrouped audit rules.
   */
  protected ItemState addGroupToTreeItem(TreeItem parentItem,
                                         AnalysisItemGroup ruleGroup,
                                         ArrayList ungroupedRules) {
    // Create the audit rule group tree item.
    TreeItem group = new TreeItem(parentItem, SWT.NONE);

    // Create all of the audit rule leaves.
    // Here's described the algorithm: a group should be checked only if all its subgroups 
    // and rules are checked. It should be grayed if some of the subgroups or rules are not
    // checked. And it should be unchecked if all subgroups and rules are unchecked. Also,
    // additional flags are maintained to allow font highlighting for the entire hierarchy.
    // That's why the following data members are needed.
    boolean allChecked = true;
    boolean noneChecked = true;
    boolean hasNewItems = false;
    int maxSeverity = IMarker.SEVERITY_INFO;
    // Add the rules for the group.
    AnalysisItem[] auditRules = ruleGroup.getAnalysisItems();
    // From here on the body matches addGroupToTree. Keep the two in step when changing the check,
    // highlight or severity logic.
    Arrays.sort(auditRules, AnalysisItem.SORT_BY_NAME);
    for (int i = 0;i < auditRules.length;i++) {
      AuditRule auditRule = (AuditRule) auditRules[i];
      if (auditRule.isVisible()) {
        boolean checked = auditRule.isEnabled();
        boolean differentRule = isDifferent(auditRule);
        TreeItem item = new TreeItem(group, SWT.NONE);
        item.setText(auditRule.getName());
        item.setImage(CodeProAnalysisUIPlugin.getRuleImage(auditRule.getSeverity(), 
                                                           auditRule.getCanBeAutoResolved(),
                                                           auditRule.getAutoResolutionEnabled()));
        item.setData(auditRule);
        item.setChecked(checked);
        if (differentRule) {
          highlightAsModified(item);
        }
        ArrayList items = (ArrayList) treeItemMap.get(auditRule);
        if (items == null) {
          items = new ArrayList();
          treeItemMap.put(auditRule, items);
        }
        items.add(item);
        ArrayList parents = (ArrayList) groupMap.get(auditRule);
        if (parents == null) {
          parents = new ArrayList();
          groupMap.put(auditRule, parents);
        }
        parents.add(ruleGroup);
        allChecked &= checked;
        noneChecked &= !checked;
        hasNewItems |= differentRule;
        maxSeverity = Math.max(maxSeverity, auditRule.getSeverity());
      }
      ungroupedRules.remove(auditRule);
    }

    // Now process all subgroups.
    AnalysisItemGroup[] subgroups = ruleGroup.getAnalysisItemGroups();
    Arrays.sort(subgroups, AnalysisItemGroup.SORT_BY_NAME);
    for (int i = 0;i < subgroups.length;i++) {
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
    if (hasNewItems) {
      highlightAsModified(group);
    }

    // Update the expanded state of the tree item.
    ArrayList  expandedGroupNames = (ArrayList) expansionMap.get(viewedAuditRuleSet);
    if (expandedGroupNames != null) {
      group.setExpanded(expandedGroupNames.contains(ruleGroup.getName()));
    }

    // The caller folds this state into its own flags, so a parent's tri-state, font and image
    // reflect the whole subtree.
    return new ItemState(allChecked, noneChecked, hasNewItems, maxSeverity);
  }

  /**
   * Fields are set to null after disposal, so a second call releases nothing twice.
   */
  public void dispose() {
    // The bold font is freed by the dispose listener, which every disposal runs.
    if (differenceColor != null) {
      differenceColor.dispose();
      differenceColor = null;
    }
    super.dispose();
  }

  /**
   * Returns the currently displayed audit rule set.
   */
  public AuditRuleSet getAuditRuleSet() {
    return viewedAuditRuleSet;
  }

  /**
   * Sets the audit rule set to display, and updates the viewer.
   * 
   * @param viewedAuditRuleSet The audit rule set to display.
   * @param comparedAuditRuleSet The audit rule set to compare against.
   */
  public void setAuditRuleSet(AuditRuleSet viewedAuditRuleSet, AuditRuleSet comparedAuditRuleSet) {
    // Capture the tree expansion state so that we can restore it for subsequent loads.
    captureExpansionState();
    this.viewedAuditRuleSet = viewedAuditRuleSet;
    this.comparedAuditRuleSet = comparedAuditRuleSet;
    // Nothing is selected after the refill, so the parameters tab goes back to its placeholder
    // card.
    editorLayout.show(NO_SELECTION_LABEL);
    // visitedEditorMap is keyed by rules of the previous set, so it is cleared. editorMap, keyed
    // by class and short name, is kept across sets.
    visitedEditorMap.clear();
    fillTree();
  }

  /**
   * Returns the selected audit rule group, or <code>null</code> if none selected.
   * 
   * @return The selected audit rule group, or <code>null</code> if none selected.
   */
  public AnalysisItemGroup getSelectedAuditRuleGroup() {
    // The tree is single selection, so the first element is the whole selection.
    TreeItem[] selection = ruleTree.getSelection();
    if (selection.length > 0) {
      Object selectedData = selection[0].getData();
      if (selectedData instanceof AnalysisItemGroup) {
        return (AnalysisItemGroup) selectedData;
      }
    }
    return null;
  }

  /**
   * Returns the selected audit rule, or <code>null</code> if none selected.
   * 
   * @return The selected audit rule, or <code>null</code> if none selected.
   */
  public AuditRule getSelectedAuditRule() {
    TreeItem[] selection = ruleTree.getSelection();
    if (selection.length > 0) {
      Object selectedData = selection[0].getData();
      if (selectedData instanceof AuditRule) {
        return (AuditRule) selectedData;
      }
    }
    return null;
  }

  /**
   * Gets the key for a given audit rule.
   * 
   * @param auditRule The audit rule.
   * @return the corresponding key, never <code>null</code>.
   */
  private String getLookupKey(AuditRule auditRule) {
    // Editors are shared by rule class and short name. For example, class "p.MyRule" with short
    // name "x" gives "p.MyRule|x", and the same string is the card key of the editor composite.
    return new StringBuffer(auditRule.getClass().getName()).append('|').append(auditRule.getShortName()).toString();
  }
  /**
   * Selects all audit rules.
   */
  public void selectAllAuditRules() {
    // Only the tree items change here; each item is ungrayed and set to the same state.
    if (getAuditRuleSet().isModifiable()) {
      Iterator itemLists = treeItemMap.values().iterator();
      while (itemLists.hasNext()) {
        ArrayList itemList = (ArrayList) itemLists.next();
        for (int i = 0;i < itemList.size();i++) {
          TreeItem item = (TreeItem) itemList.get(i);
          item.setGrayed(false);
          item.setChecked(true);
        }
      }
      ruleTree.redraw();
    }
    else {
      showLockedWarning();
    }
  }

  /**
   * Deselects all audit rules.
   */
  public void unselectAllAuditRules() {
    if (getAuditRuleSet().isModifiable()) {
      Iterator itemLists = treeItemMap.values().iterator();
      while (itemLists.hasNext()) {
        ArrayList itemList = (ArrayList) itemLists.next();
        for (int i = 0;i < itemList.size();i++) {
          TreeItem item = (TreeItem) itemList.get(i);
          item.setGrayed(false);
          item.setChecked(false);
        }
      }
      ruleTree.redraw();
      }
    else {
      showLockedWarning();
    }
  }

  private void showLockedWarning() {
    CodeProUI.showWarning("Locked audit rules sets may not be changed.", "Locked Audit Rule Set");
  }

  /**
   * Captures the current state of the tree in the expansion map so that it can be
   * restored when the rule set is reloaded.
   */
  protected void captureExpansionState() {
    // There is nothing to capture before the first rule set is shown, and this also keeps the
    // still-null treeItemMap from being read.
    if (viewedAuditRuleSet != null) {
      ArrayList  expandedGroupNames = new ArrayList();
      Iterator keys = treeItemMap.keySet().iterator();
      while (keys.hasNext()) {
        Object key = keys.next();
        if (key instanceof AnalysisItemGroup) {
          ArrayList items = (ArrayList) treeItemMap.get(key);
          if ((items != null) && (items.size() > 0)) {
            TreeItem item = (TreeItem) items.get(0);
            if (item.getExpanded()) {
              expandedGroupNames.add(((AnalysisItemGroup) key).getName());
            }
          }
        }
      }
      // Stored per rule set, so switching back to a set restores its own expanded groups.
      expansionMap.put(viewedAuditRuleSet, expandedGroupNames);
    }
  }

  /**
   * Selects the audit rule editor to display for the specified audit rule.
   */
  final void updateEditorAndDescription() {
    AuditRule selectedRule = getSelectedAuditRule();
    if (selectedRule == null) {
      editorLayout.show(NO_SELECTION_LABEL);
      AnalysisItemGroup selectedGroup = getSelectedAuditRuleGroup();
      if (selectedGroup == null) {
        idField.setText("Select an audit rule to see its id.");
        descriptionField.setDocument(new Document("Select an audit rule to see its description."));
      }
      else {
        idField.setText(selectedGroup.getName());
        StyledTextHolder textHolder = new StyledTextHolder(selectedGroup.getDescription());
        descriptionField.setDocument(new Document(textHolder.getText()));
        descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
      }
      autoFix.setSelection(false);
      notesField.setText("Select an audit rule to see its note.");
    }
    else {
      String selectedRuleLookupKey = getLookupKey(selectedRule);
      AuditRuleEditor editor = (AuditRuleEditor) visitedEditorMap.get(selectedRule);
      if (editor == null) {
        editor = (AuditRuleEditor) editorMap.get(selectedRuleLookupKey);
        // A null entry that is present in editorMap means the factory was already asked and
        // returned null. So createEditor runs at most once per lookup key, and later visits go
        // straight to the "no editor" card.
        if ((editor == null) && (!editorMap.containsKey(selectedRuleLookupKey))) {
          Composite editorComposite = new Composite(editorPanel, SWT.NONE);
          // This layout data is the card key that editorLayout.show() selects by.
          editorComposite.setLayoutData(selectedRuleLookupKey);
          editor = AuditUIUtils.createEditor(selectedRule, editorComposite);
          editorMap.put(selectedRuleLookupKey, editor);
          if (editor != null) {
            // Lays out the new composite before it is shown as a card.
            editorPanel.layout();
            // Edits made in the editor come back through ruleChanged() to refresh the tree images.
            editor.addAuditRuleListener(this);
          }
        }
        if (editor != null) {
          editorLayout.show(selectedRuleLookupKey);
          // Only rules with an editor are remembered here. Rules without one go through editorMap
          // each time and land on the "no editor" card.
          visitedEditorMap.put(selectedRule, editor);
        }
        else {
          editorLayout.show(NO_EDITOR_LABEL);
        }
      }
      else {
        editorLayout.show(selectedRuleLookupKey);
      }
      idField.setText(selectedRule.getPreferenceIdentifier());
      StyledTextHolder textHolder = new StyledTextHolder(selectedRule.getDescription());
      descriptionField.setDocument(new Document(textHolder.getText()));
      descriptionField.changeTextPresentation(textHolder.getPresentation(), true);
      // Rules that cannot be auto resolved always show the box cleared, whatever their stored
      // setting.
      if (selectedRule.getCanBeAutoResolved()) {
        autoFix.setSelection(selectedRule.getAutoResolutionEnabled());
      }
      else {
        autoFix.setSelection(false);
      }
      notesField.setText(selectedRule.getNotes());
    }
  }

  /**
   * Rule images take the severity currently shown in each created BasicAuditRuleEditor, so rules
   * whose editor was never opened keep their image. Group images are then rebuilt from default
   * severities.
   */
  public void ruleChanged(AuditRuleEvent event) {
    Iterator entries = treeItemMap.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry) entries.next();
      if (entry.getKey() instanceof AuditRule) {
        AuditRule auditRule = (AuditRule) entry.getKey();
        AuditRuleEditor editor = (AuditRuleEditor) editorMap.get(getLookupKey(auditRule));
        if (editor instanceof BasicAuditRuleEditor) {
          int severity = ((BasicAuditRuleEditor) editor).getSeverity();
          ArrayList items = (ArrayList) entry.getValue();
          for (int i = 0;i < items.size();i++) {
            TreeItem item = (TreeItem) items.get(i);
            item.setImage(CodeProAnalysisUIPlugin.getRuleImage(severity,
                                                               auditRule.getCanBeAutoResolved(),
                                                               auditRule.getAutoResolutionEnabled()));
          }
        }
      }
    }
    entries = treeItemMap.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry) entries.next();
      if (entry.getKey() instanceof AnalysisItemGroup) {
        updateAnalysisItemGroupDefaultImage((AnalysisItemGroup) entry.getKey());
      }
    }
    ruleTree.redraw();
  }

  /**
   * Updates the TreeItem of the specified AnalysisItemGroup and, recursively, those of its
   * parent groups.
   * 
   * @param group the specified AnalysisItemGroup.
   */
  final void updateAnalysisItemGroup(AnalysisItemGroup group) {
    AnalysisItem[] rules = group.getAnalysisItems();
    AnalysisItemGroup[] subgroups = group.getAnalysisItemGroups();
    boolean allChecked = true;
    boolean noneChecked = true;
    boolean hasDifferentItems = false;
    for (int i = 0;i < rules.length;i++) {
      ArrayList items = (ArrayList) treeItemMap.get(rules[i]);
      if ((items != null) && (items.size() > 0)) {
        // Only the first tree item of each rule is read. This relies on the check handler keeping
        // all items of a rule in the same state.
        TreeItem item = (TreeItem) items.get(0);
        boolean checked = item.getChecked();
        allChecked &= checked;
        noneChecked &= !checked;
        hasDifferentItems |= isDifferent((AuditRule) rules[i]);
      }
    }
    for (int i = 0;i < subgroups.length;i++) {
      ArrayList items = (ArrayList) treeItemMap.get(subgroups[i]);
      if ((items != null) && (items.size() > 0)) {
        TreeItem item = (TreeItem) items.get(0);
        boolean checked = item.getChecked();
        boolean grayed = item.getGrayed();
        // A grayed subgroup counts as neither fully checked nor fully unchecked, so it forces this
        // group to gray.
        allChecked &= checked & !grayed;
        noneChecked &= !checked & !grayed;
        hasDifferentItems |= isHighlightedAsModified(item);
      }
    }
    ArrayList items = (ArrayList) treeItemMap.get(group);
    if ((items != null) && (items.size() > 0)) {
      TreeItem item = (TreeItem) items.get(0);
      item.setChecked(!noneChecked);
      item.setGrayed(!(allChecked | noneChecked));
      // The highlight is only ever added here; an item already in bold stays bold.
      if (hasDifferentItems) {
        highlightAsModified(item);
      }
    }
    // Recomputes each ancestor in turn, bottom up, since every level reads the state just set on
    // the level below.
    AnalysisItemGroup parentGroup = group.getParent();
    if (parentGroup != null) {
      updateAnalysisItemGroup(parentGroup);
    }
  }

  /**
   * Updates the image of the TreeItem for the specified AnalysisItemGroup from the highest
   * default severity of its rules.
   * 
   * @param group the specified AnalysisItemGroup.
   */
  private void updateAnalysisItemGroupDefaultImage(AnalysisItemGroup group) {
    // Only the group's direct rules count, using their default severity; subgroups and edited
    // severities are not considered.
    int maxSeverity = IMarker.SEVERITY_INFO;
    AnalysisItem[] rules = group.getAnalysisItems();
    for (int i = 0;i < rules.length;i++) {
      maxSeverity = Math.max(maxSeverity, ((AuditRule) rules[i]).getDefaultSeverity());
    }
    ArrayList items = (ArrayList) treeItemMap.get(group);
    if ((items != null) && (items.size() > 0)) {
      TreeItem item = (TreeItem) items.get(0);
      item.setImage(CodeProAnalysisUIPlugin.getSeverityImage(maxSeverity));
    }
  }

  private boolean isDifferent(AuditRule auditRule) {
    String preferenceId = auditRule.getPreferenceIdentifier();
    // Expects the compared set to hold a rule with the same preference identifier, since the
    // result is used without a null check.
    AuditRule comparedRule = (AuditRule) comparedAuditRuleSet.getAnalysisItem(preferenceId);
    // Audit rule enablement.
    if (auditRule.isEnabled() != comparedRule.isEnabled()) {
      return true;
    }
    // Audit rule parameters.
    Preferences viewedStore = viewedAuditRuleSet.getPreferenceStore();
    Preferences comparedStore = comparedAuditRuleSet.getPreferenceStore();
    // Parameters are the preferences named "<preferenceId>.<name>". For an identifier "a.b" the
    // prefix is "a.b.", which matches "a.b.max" but neither "a.bc" nor the bare "a.b.".
    String preferencePrefix = new StringBuffer(preferenceId).append('.').toString();
    int prefixLength = preferencePrefix.length();
    String[] viewedNames = viewedStore.propertyNames();
    for (int i = 0;i < viewedNames.length;i++) {
      String preferenceName = viewedNames[i];
      if ((preferenceName.length() > prefixLength) && 
          preferenceName.startsWith(preferencePrefix) && 
          !viewedStore.getString(preferenceName).equals(comparedStore.getString(preferenceName))) {
        return true;
      }
    }
    // This second pass catches parameters stored only in the compared store, which the first pass
    // cannot see.
    String[] comparedNames = comparedStore.propertyNames();
    for (int i = 0;i < comparedNames.length;i++) {
      String preferenceName = comparedNames[i];
      if ((preferenceName.length() > prefixLength) && 
          preferenceName.startsWith(preferencePrefix) && 
          !viewedStore.getString(preferenceName).equals(comparedStore.getString(preferenceName))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Highlights the specified tree item as having modifications.
   * 
   * @param item the tree item to highlight.
   */
  private void highlightAsModified(TreeItem item) {
    item.setFont(differenceFont);
  }

  /**
   * Checks that the specified tree item is highlighted as having modifications.
   * 
   * @param item the tree item to check.
   * @return whether the item is highlighted.
   */
  private boolean isHighlightedAsModified(TreeItem item) {
    // An identity comparison is enough because every highlighted item shares the single
    // differenceFont instance.
    if (item.getFont() == differenceFont) {
      return true;
    }
    return false;
  }

  /**
   * A separate mutable list, so removals do not touch the array it was built from.
   */
  private ArrayList toList(Object[] elements) {
    ArrayList list = new ArrayList(elements.length);
    for (int i = 0;i < elements.length;i++) {
      list.add(elements[i]);
    }
    return list;
  }

  /**
   * Check, highlight and severity summary of one group subtree, passed up so the parent can set
   * its own tri-state, font and image.
   */
  public static class ItemState {

    private boolean allChecked;
    private boolean noneChecked;
    private boolean hasNewItems;
    private int maxSeverity;

    /**
     * Construct a new item state.
     * 
     * @param allChecked Whether all children are checked.
     * @param noneChecked Whether all children are unchecked.
     * @param hasNewItems Whether there are different items.
     * @param maxSeverity The maximum severity of all the severities.
     */
    public ItemState(boolean allChecked, boolean noneChecked, boolean hasNewItems,
                     int maxSeverity) {
      this.allChecked = allChecked;
      this.noneChecked = noneChecked;
      this.hasNewItems = hasNewItems;
      this.maxSeverity = maxSeverity;
    }

    /**
     * Returns whether all children are checked.
     * 
     * @return Whether all children are checked.
     */
    public boolean getAllChecked() {
      return allChecked;
    }

    /**
     * Returns whether all children are unchecked.
     * 
     * @return Whether all children are unchecked.
     */
    public boolean getNoneChecked() {
      return noneChecked;
    }

    /**
     * Returns whether there are different items.
     * 
     * @return Whether there are different items.
     */
    public boolean getHasNewItems() {
      return hasNewItems;
    }

    /**
     * Returns the maximum severity of all the severities.
     * 
     * @return The maximum severity of all the severities.
     */
    public int getMaxSeverity() {
      return maxSeverity;
    }

  }

}
