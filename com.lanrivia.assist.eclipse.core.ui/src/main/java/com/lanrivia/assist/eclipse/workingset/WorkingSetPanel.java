package com.lanrivia.assist.eclipse.workingset;

import com.lanrivia.assist.eclipse.core.ui.layout.TabFolderLayout;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkingSet;

/**
 * A UserInterface composite widget designed for selecting the working set of
 * resources utilized for some purpose. Plug-ins building large, complex dialogs
 * can use this GUI component to provide a standard look and feel for working
 * set selection.
 * 
 * A user can choose an Eclipse working set (see WorkingSetUtils.java) or select a group of resources.
 * The panel notifies listeners of changes to the selected working set.
 * 
 * <p>
 * To obtain the selected working set from the panel, or change the panel's
 * selection, use <code>getSelection()</code> and <code>setSelection()</code> respectively.
 * </p>
 * <p>
 * To change the description in the "Resources" tab, use
 * <code>setResourceCountDescription()</code>.
 * </p>
 * <p>
 * To manually change the selection of resources in the "Resources" tab,
 * use either <code>setResources()</code> or <code>selectResources()</code>. The <code>setResources()</code>
 * method will select the "Resources" tab, whereas <code>selectResources()</code> will
 * not.
 * </p>
 */
public class WorkingSetPanel extends AbstractWorkingSetPanel {
  /**
   * These indexes must match the order in which the constructor adds the tabs: Resources first,
   * then Working Set. If you reorder the tab creation, swap these values too.
   */
  private static final int RESOURCE_SELECTION_PANEL_INDEX = 0;
  private static final int WORKING_SET_SELECTION_PANEL_INDEX = 1;

  // Internal container
  private final TabFolder _folder;

  // Panels of the folder
  private final WorkingSetSelectionPanel _workingSetSelectionPanel;
  private final ResourceSelectionPanel _resourceSelectionPanel;

  // Support listeners
  private final IWorkingSetSelectionListener _forwardingListener = new IWorkingSetSelectionListener() {
    // A change in either inner panel is reported as a change of this panel, whether or not that
    // tab is the one showing.
    public void selectionChanged(WorkingSetSelectionEvent event) {
      fireSelectionChanged();
    }
  };

  public WorkingSetPanel(Composite parent, int style) {

    // Container panel
    super(parent, style);
    GridLayout layout = new GridLayout();
    // Zero margins keep the folder flush with the parent's edges.
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    setLayout(layout);

    // Container folder will contain inner panels
    _folder = new TabFolder(this, SWT.NONE);
    GridData data = new GridData(GridData.FILL_BOTH);
    _folder.setLayoutData(data);
    TabFolderLayout tabLayout = new TabFolderLayout();
    _folder.setLayout(tabLayout);

    // Create the ResourceSelectionPanel
    Composite tabPanel = new Composite(_folder, SWT.NONE);
    _resourceSelectionPanel = new ResourceSelectionPanel(tabPanel, SWT.NONE);
    // This tab is created first, so it gets index 0 (RESOURCE_SELECTION_PANEL_INDEX).
    addPanelToFolder(tabPanel, _resourceSelectionPanel, "Resources");

    // Create the WorkingSetSelectionPanel
    tabPanel = new Composite(_folder, SWT.NONE);
    _workingSetSelectionPanel = new WorkingSetSelectionPanel(tabPanel, SWT.NONE);
    addPanelToFolder(tabPanel, _workingSetSelectionPanel, "Working Set");
  }

  private void addPanelToFolder(Composite tabPanel, AbstractWorkingSetPanel panel,
      String labelText)
  {
    // Format the container
    GridLayout layout = new GridLayout();
    tabPanel.setLayout(layout);
    
    // Format the panel
    GridData data = new GridData(GridData.FILL_BOTH);
    panel.setLayoutData(data);
    // Every inner panel gets the same forwarding listener, so listeners on this panel hear from
    // both tabs.
    panel.addWorkingSetSelectionListener(_forwardingListener);
    
    // Create the tab and add the panel
    TabItem item = new TabItem(_folder, SWT.NONE);
    item.setText(labelText);
    // The wrapper is the tab's control, not the panel itself. A TabItem's control must be a direct
    // child of the folder, and the panel's parent is tabPanel.
    item.setControl(tabPanel);
  }

  /**
   * Sets the sub text that is displayed with the resource count
   * when using the "Resources" tab for selection.
   * 
   * @param countDescription the description to include after the resource count.
   */
  public void setResourceCountDescription(String countDescription) {
    _resourceSelectionPanel.setResourceCountDescription(countDescription);
  }

  /**
   * Answers the selected working set for the panel.
   */
  public IWorkingSet getSelection() {

    // Which tab of the folder is selected?
    switch (_folder.getSelectionIndex()) {
      case RESOURCE_SELECTION_PANEL_INDEX:
        return _resourceSelectionPanel.getSelection();

      case WORKING_SET_SELECTION_PANEL_INDEX:
        return _workingSetSelectionPanel.getSelection();
    }

    // The selection index is -1 when no tab is selected, so the panel answers null.
    return null;
  }

  /**
   * Changes the selected working set to the value provided.
   */
  public void setSelection(IWorkingSet workingSet) {
    // A null argument does not clear anything; the current tab and selections stay as they are.
    if (workingSet == null) return;
    
    // Switch folder to proper selection and set panel
    if (!WorkingSetUtils.isEclipseWorkingSet(workingSet)) {
      _folder.setSelection(RESOURCE_SELECTION_PANEL_INDEX);
      _resourceSelectionPanel.setSelection(workingSet);
    } else {
      _folder.setSelection(WORKING_SET_SELECTION_PANEL_INDEX);
      _workingSetSelectionPanel.setSelection(workingSet);
    }
  }

  /**
   * Changes the selected working set to contain the resources provided.
   */
  public void setResources(IResource[] resources) {
    _folder.setSelection(RESOURCE_SELECTION_PANEL_INDEX);
    // The tab is switched first, so getSelection reads the Resources panel afterwards.
    selectResources(resources);
  }

  /**
   * Changes the selected working set to contain the resources provided,
   * although this method will *not* change the selected tab on the panel.
   */
  public void selectResources(IResource[] resources) {
    _resourceSelectionPanel.setSelectedResources(resources);
  }

  /**
   * Limits the files that are included in the list for the Working Set.
   */
  public void setResourceFilter(IResourceFilter filter) {
    _resourceSelectionPanel.setResourceFilter(filter);
  }
}
