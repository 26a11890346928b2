/*
 * Builds a preference page with three groups: a JUnit version radio pair, a radio pair choosing
 * between the two test generators, and a checkbox for each visible framework extension. Each
 * widget takes its initial state from TestGenerationPreferences or from the extension itself when
 * it is created. performOk writes the version order, the generator choice and each extension's
 * enabled flag. performDefaults only resets the widgets. The extensions and isEnabled arrays are
 * parallel, so index i in one always refers to the same extension as index i in the other.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for configuring JUnit settings.
 *
 */
public class JUnitPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * Shared preferences instance, read while the groups are built and written in performOk.
   */
  private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();
  private Button generateJUnit3;
  private Button generateJUnit4;
  private Button useDataFlowTestGeneratorButton;
  private Button useHeuristicTestGeneratorButton;
  /**
   * Filtered and name-sorted extensions; isEnabled[i] is the checkbox for extensions[i], and both
   * arrays are filled together in createExtensionsGroup.
   */
  private JavaTestFrameworkExtension[] extensions;
  private Button[] isEnabled;

  public JUnitPreferencePage() {
    super();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  public Control createContents(Composite parent) {
    Composite contents = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);
    contents.setLayoutData(new GridData(GridData.FILL_BOTH));

    createVersionGroup(contents);
    createTestGenerationStyleGroup(contents);
    createExtensionsGroup(contents);

    HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_preference_page_context");

    return contents;
  }

  private void createVersionGroup(Composite contents) {
    Group group = new Group(contents, SWT.NULL);
    // TODO:@@ Internationalize
    group.setText("JUnit Version");

    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setLayout(new GridLayout());

    // TODO:@@ Internationalize
    Label label = new Label(group, SWT.WRAP);
    label.setText("When generating tests for a project that does not already have JUnit on the classpath, use:");
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.widthHint = 100;
    label.setLayoutData(data);

    // Only the first entry decides the initial radio. If it is neither "junit3" nor "junit4", no
    // radio is selected, and performOk then falls back to JUnit 3 first.
    String frameworkOrder[] = preferences.getFrameworkOrder();

    generateJUnit3 = new Button(group, SWT.RADIO);
    // TODO:@@ Internationalize
    generateJUnit3.setText("JUnit 3");
    generateJUnit3.setSelection(frameworkOrder[0].equals("junit3"));
    data = new GridData();
    data.horizontalIndent = 16;
    generateJUnit3.setLayoutData(data);

    generateJUnit4 = new Button(group, SWT.RADIO);
    // TODO:@@ Internationalize
    generateJUnit4.setText("JUnit 4");
    generateJUnit4.setSelection(frameworkOrder[0].equals("junit4"));
    data = new GridData();
    data.horizontalIndent = 16;
    generateJUnit4.setLayoutData(data);
  }

  private void createTestGenerationStyleGroup(Composite contents) {
    Group group = new Group(contents, SWT.NULL);
    group.setText("Test Generator");

    group.setLayout(new GridLayout());
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    useDataFlowTestGeneratorButton = new Button(group, SWT.RADIO);
    useDataFlowTestGeneratorButton.setText("Use flow path based test generator");
    useDataFlowTestGeneratorButton.setToolTipText("The flow path based test generator creates one test method for each flow\n"
        + "path through each method under test. This generally results in fewer test\n" + "methods of higher quality.");
    // The two generator radios are set from the same flag with opposite values, so exactly one
    // starts selected.
    useDataFlowTestGeneratorButton.setSelection(preferences.getUseDataflowTestCodeGenerator());
    GridData data = new GridData();
    data.horizontalIndent = 16;
    useDataFlowTestGeneratorButton.setLayoutData(data);

    useHeuristicTestGeneratorButton = new Button(group, SWT.RADIO);
    useHeuristicTestGeneratorButton.setText("Use original, heuristic based test generator");
    useHeuristicTestGeneratorButton.setSelection(!preferences.getUseDataflowTestCodeGenerator());
    data = new GridData();
    data.horizontalIndent = 16;
    useHeuristicTestGeneratorButton.setLayoutData(data);
  }

  private void createExtensionsGroup(Composite contents) {

    Group group = new Group(contents, SWT.NULL);
    group.setText("JUnit Extensions");

    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setLayout(new GridLayout());

    Label label = new Label(group, SWT.WRAP);
    label.setText("Allow the use of the following JUnit extensions:");
    label.setLayoutData(new GridData());

    extensions = JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtensions();
    // Extensions are filtered and sorted before the checkboxes are built, so the checkbox order
    // matches the array order used by performOk and performDefaults.
    extensions = filterExtensions(extensions);
    Arrays.sort(extensions, JavaTestFrameworkExtension.SORT_BY_NAME);
    isEnabled = new Button[extensions.length];
    for (int i = 0; i < extensions.length; i++) {
      isEnabled[i] = new Button(group, SWT.CHECK);
      isEnabled[i].setText(extensions[i].getName());
      isEnabled[i].setSelection(extensions[i].isEnabled());
      GridData data = new GridData();
      data.horizontalIndent = 16;
      isEnabled[i].setLayoutData(data);
    }
  }

  /**
   * Keeps only the extensions whose showInPreferencePage() is true, in their original order; an
   * empty input gives an empty array.
   */
  private JavaTestFrameworkExtension[] filterExtensions(JavaTestFrameworkExtension[] testExtensions) {
    ArrayList list = new ArrayList();
    for (int i = 0; i < testExtensions.length; i++) {
      if (testExtensions[i].showInPreferencePage()) {
        list.add(testExtensions[i]);
      }
    }

    return (JavaTestFrameworkExtension[]) list.toArray(new JavaTestFrameworkExtension[0]);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.IPreferencePage#performOk()
   */
  public boolean performOk() {
    String frameworkOrder[];
    // The chosen version is placed first and the other second. For example, with JUnit 4 selected
    // the order is {"junit4", "junit3"}.
    if (generateJUnit3.getSelection()) {
      frameworkOrder = new String[] { "junit3", "junit4" };
    } else if (generateJUnit4.getSelection()) {
      frameworkOrder = new String[] { "junit4", "junit3" };
    } else {
      // If nothing is selected, fall back to junit3 first
      frameworkOrder = new String[] { "junit3", "junit4" };
    }

    preferences.setFrameworkOrder(frameworkOrder);

    for (int i = 0; i < extensions.length; i++) {
      // Index i pairs each checkbox with the extension it was created for, so the enabled flag is
      // applied to the right extension.
      extensions[i].setEnabled(isEnabled[i].getSelection());
    }

    // Only the flow-path radio is read; the heuristic choice is simply its complement.
    preferences.setUseDataflowTestCodeGenerator(useDataFlowTestGeneratorButton.getSelection());

    return true;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.IPreferencePage#performDefaults()
   */
  protected void performDefaults() {
    // Resets the widgets to JUnit 4, all extensions on and the flow-path generator; none of this
    // is stored unless OK follows.
    super.performDefaults();

    // Reset version to JUnit 4
    generateJUnit3.setSelection(false);
    generateJUnit4.setSelection(true);

    // Reset extensions to enabled
    for (int i = 0; i < extensions.length; i++) {
      isEnabled[i].setSelection(true);
    }

    // Reset Test Generator to the flow path based generator
    useDataFlowTestGeneratorButton.setSelection(true);
    useHeuristicTestGeneratorButton.setSelection(false);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench) {
  }
}
