/*
 * Preference page for whether generated tests check class invariants, preconditions and
 * postconditions, each a single checkbox in its own group. createContents builds the three groups
 * in order, each helper seeding its checkbox from the TestGenerationPreferences default. performOk
 * writes the three states back and performDefaults resets only the checkboxes. The helpers must
 * have run before performOk or performDefaults, since those read the button fields the helpers
 * assign.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JUnitDBCPreferencePage 
  extends    PreferencePage
  implements IWorkbenchPreferencePage
{
  // Fields.

  private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();

  /**
   * Assigned by the group helpers and null until createContents has run.
   */
  private Button testInvariants;
  private Button testPreconditions;
  private Button testPostconditions;

  /**
   * Constructor.
   */
  public JUnitDBCPreferencePage()
  {
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench)
  {
    // Do Nothing
  }

  /**
   * Create the actual page.
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  public Control createContents(Composite parent)
  {
    // Create the composite.
    Composite contents = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);

    // Add the group widgets.
    createInvariantsGroup(contents);
    // Call order sets the top-to-bottom order of the groups in the single-column layout.
    createPreconditionsGroup(contents);
    createPostconditionsGroup(contents);

    // Set the help.
    HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_design_by_contract_preference_page_context");

    return contents;
  }

  /**
   * Create the Invariant group.
   */
  public void createInvariantsGroup(Composite parent)
  {     
    // The group stretches across the page while its checkbox, with plain GridData, keeps its
    // natural width.
    Group group = new Group(parent, SWT.NULL);
    group.setText("Invariants");
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Each group gets its own default one-column GridLayout, so its checkbox sits alone on its
    // row.
    GridLayout layout = new GridLayout();
    group.setLayout(layout);

    testInvariants = new Button(group, SWT.CHECK);
    testInvariants.setText("Test class &invariants in each test method");
    testInvariants.setSelection(preferences.getTestInvariants());
    testInvariants.setLayoutData(new GridData());
  }

  /**
   * Create the Preconditions group.
   */
  public void createPreconditionsGroup(Composite parent)
  {     
    Group group = new Group(parent, SWT.NULL);
    group.setText("Preconditions");
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    GridLayout layout = new GridLayout();
    group.setLayout(layout);

    testPreconditions = new Button(group, SWT.CHECK);
    // The & puts the mnemonic on the r, so the two p-words get different keys: r here and o for
    // postconditions.
    testPreconditions.setText("Test p&reconditions in each test method");
    testPreconditions.setSelection(preferences.getTestPreconditions());
    testPreconditions.setLayoutData(new GridData());
  }

  /**
   * Create the Postconditions group.
   */
  public void createPostconditionsGroup(Composite parent)
  {     
    Group group = new Group(parent, SWT.NULL);
    group.setText("Postconditions");
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    GridLayout layout = new GridLayout();
    group.setLayout(layout);

    testPostconditions = new Button(group, SWT.CHECK);
    testPostconditions.setText("Test p&ostconditions in each test method");
    testPostconditions.setSelection(preferences.getTestPostconditions());
    testPostconditions.setLayoutData(new GridData());
  }

  /**
   * Handle the properties that have changed when OK is pushed.
   * @see org.eclipse.jface.preference.IPreferencePage#performOk()
   */
  public boolean performOk()
  {
    // Each flag is saved on its own with no dependency between them, so any combination, all off
    // included, is stored.
    preferences.setTestInvariants(testInvariants.getSelection());
    preferences.setTestPreconditions(testPreconditions.getSelection());
    preferences.setTestPostconditions(testPostconditions.getSelection());

    return true;
  }

  /**
   * Handle the preferences being reset.
   * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
   */
  protected void performDefaults()
  {
    // The framework reset runs first, then the checkboxes; setSelection fires no listener and the
    // stored preferences change only when performOk next runs.
    super.performDefaults();

    testInvariants.setSelection(true);
    testPreconditions.setSelection(false);
    testPostconditions.setSelection(true);
  }
}
