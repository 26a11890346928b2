package com.lanrivia.assist.eclipse.workingset;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

/**
 * A UserInterface composite widget for selecting one of the existing Eclipse
 * working sets by name, or creating a new one through the Eclipse working set dialog.
 * 
 * <p>The panel notifies listeners of changes to the selected working set.
 */
public class WorkingSetSelectionPanel extends AbstractWorkingSetPanel {

  /**
   * Only names are held here. getSelection looks up the IWorkingSet by name on each call.
   */
  private List _workingSetNameField;

  public WorkingSetSelectionPanel(Composite parent, int style) {
    super(parent, style);

    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    // Row one holds the label and the button; the list spans both columns below them.
    layout.numColumns = 2;
    setLayout(layout);

    Label label = new Label(this, SWT.NONE);
    label.setText("Select an existing working set:");
    GridData data = new GridData();
    data.horizontalSpan = 1;
    label.setLayoutData(data);

    Button browseButton = new Button(this, SWT.NONE);
    browseButton.setText("New/Browse...");
    data = new GridData();
    data.horizontalSpan = 1;
    data.horizontalAlignment = GridData.END;
    browseButton.setLayoutData(data);

    browseButton.addSelectionListener(new SelectionAdapter() {
      
      public void widgetSelected(SelectionEvent e) {
        // The current selection is passed so the dialog opens with it preselected.
        IWorkingSet ws = WorkingSetUtils
            .openEclipseWorkingSetDialog(getShell(), WorkingSetSelectionPanel.this.getSelection());
        // The list is refreshed before selecting, because the dialog may have added or removed
        // sets. A name that is not among the list items cannot be selected.
        updateWorkingSets();
        if (ws != null) {
          setSelection(ws);
          // setSelection does not notify listeners, so the change is announced here.
          fireSelectionChanged();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    // Without SWT.MULTI the list allows one selection, which is why only names[0] is read.
    _workingSetNameField = new List(this, SWT.BORDER);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 2;
    _workingSetNameField.setLayoutData(data);
    _workingSetNameField.addSelectionListener(new SelectionAdapter() {
      
      public void widgetSelected(SelectionEvent e) {
        fireSelectionChanged();
      }
    });
    
    updateWorkingSets();
  }

  /**
   * Answers the selected working set for the panel.
   */
  public IWorkingSet getSelection() {
    // This is null when nothing is selected, or when the selected name no longer matches a working
    // set in the manager.
    return WorkingSetUtils.getEclipseWorkingSet(getSelectedWorkingSetName());
  }

  /**
   * Answers the name of the selected working set, or <i>null</i> if unselected.
   */
  public String getSelectedWorkingSetName() {
    String[] names = _workingSetNameField.getSelection();
    if (names != null && names.length != 0) {
      return names[0];
    }
    return null;
  }

  /**
   * Changes the selected working set to the value provided.
   * @param ws the working set whose name is selected in the panel, or <i>null</i> to clear the selection.
   */
  public void setSelection(IWorkingSet ws) {
    setSelectedWorkingSetName(ws != null ? ws.getName() : null);
  }

  /**
   * Changes the selected working set to the one with the given name.
   * @param name the name of the working set to select. 
   * If the name is <i>null</i> or empty, the selection is cleared.
   */
  public void setSelectedWorkingSetName(String name) {
    // The list's current selection is cleared before matching items are selected, so an unknown
    // name leaves nothing selected.
    _workingSetNameField.setSelection(
        (name == null || name.length() <= 0) ? new String[0] : new String[] { name });
  }
  
  /**
   * Refills the list with the names of the Eclipse working sets, sorted by name.
   */
  final void updateWorkingSets() {
    IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
    IWorkingSet[] workingSets = manager.getWorkingSets();
    // This gives the list the SORT_BY_NAME order, with unnamed sets after all named ones.
    Arrays.sort(workingSets, WorkingSetUtils.SORT_BY_NAME);
    
    String[] names = new String[workingSets.length];
    for (int i = 0; i < workingSets.length; i++) {
      names[i] = workingSets[i].getName();
    }    
    // setItems replaces every item, so any earlier selection is gone; the browse handler reselects
    // afterwards.
    _workingSetNameField.setItems(names);
  }
}
