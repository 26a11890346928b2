/*
 * Preference page with one checkbox that turns automatic test-case updating on save on or off
 * through the updater returned by AutoTestCaseUpdater.getInstance(). createContents sets the
 * checkbox from the updater state and the workspace auto-build flag. A selection listener undoes
 * any attempt to check it while auto-build is off, and performOk copies the final state into the
 * updater.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.ui.generation.AutoTestCaseUpdater;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JUnitAutoUpdatePreferencePage 
  extends    PreferencePage
  implements IWorkbenchPreferencePage
{
  // Fields
  Button autoUpdateOnSave;
  
  public void init(IWorkbench workbench)
  { 
  }
    
  public Control createContents(Composite parent)
  {
    Composite contents = new Composite(parent, SWT.NULL);

    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);

    autoUpdateOnSave = new Button(contents, SWT.CHECK);
    autoUpdateOnSave.setText("Automatically &update test cases on save");
    // Checked only when the updater is enabled and the workspace builds automatically, so an
    // enabled updater with auto-build off starts unchecked, and pressing OK untouched disables it.
    autoUpdateOnSave.setSelection(AutoTestCaseUpdater.getInstance().isEnabled() && 
                                  ResourcesPlugin.getWorkspace().isAutoBuilding()
                                  );
    autoUpdateOnSave.setLayoutData(new GridData());
    // Auto-update depends on "Build Automatically"; refuse to enable it otherwise.
    autoUpdateOnSave.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // Only a change to checked is tested, so unchecking is always allowed; the workspace flag
        // is read at click time.
        if(autoUpdateOnSave.getSelection() &&
           !ResourcesPlugin.getWorkspace().isAutoBuilding()
           )
        {
          MessageDialog.openError(getShell(),
                                  "Inconsistent Settings",
                                  "The \"Automatically update test cases on save\" option cannot " + 
                                  "be enabled unless the \"Build Automatically\" option is enabled first."
                                  );
          autoUpdateOnSave.setSelection(false);
        }        
      }
    });

    HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_auto_update_preference_page_context");

    return contents;
  }           

  public boolean performOk()
  {
    // The updater changes only here, when the page is accepted.
    AutoTestCaseUpdater.getInstance().setEnabled(autoUpdateOnSave.getSelection());

    return true;
  }

  protected void performDefaults()
  {
    super.performDefaults();

    // setSelection fires no selection event, so this reset skips the auto-build check.
    autoUpdateOnSave.setSelection(false);
  }
}
