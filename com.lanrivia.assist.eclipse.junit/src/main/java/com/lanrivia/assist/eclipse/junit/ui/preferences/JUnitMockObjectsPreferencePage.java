/*
 * Builds a preference page with a master "use mock objects" checkbox, an interfaces checkbox and
 * an editable list of mock patterns, all backed by the shared TestGenerationPreferences. Add, edit
 * and remove change only the in-memory patternsList and then refresh the viewer, which reads that
 * list through ListContentProvider. Nothing is stored until performOk joins the list with ";" and
 * writes it together with both checkboxes. createContents must build every widget before
 * initialize or updateControlEnablement runs, because both read and set those widgets directly.
 * initialize loads either the stored values or the defaults.
 */
package com.lanrivia.assist.eclipse.junit.ui.preferences;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.ui.util.SelectionUtils;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Preference page for configuring JUnit mock object settings.
 */
public class JUnitMockObjectsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * Fetched once in the constructor; it is read in initialize and written only in performOk.
   */
  private TestGenerationPreferences preferences;
  private Button enabledMockingButton;
  private ListViewer patternsListViewer;
  private Button mockInterfacesButton;
  private Button addPatternButton;
  private Button addClassButton;
  private Button editButton;
  private Button removeButton;
  /**
   * Working copy of the patterns and the viewer's input, so a change shows only after refresh()
   * and is saved only by performOk.
   */
  private List /* <String> */patternsList = new ArrayList();

  public JUnitMockObjectsPreferencePage() {
    super();
    setDescription("The test generator can create mock objects in place of actual objects during test generation.");
    preferences = TestGenerationPreferences.getDefault();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  protected Control createContents(Composite parent) {
    Composite contents = new Composite(parent, SWT.NULL);
    contents.setFont(parent.getFont());
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    contents.setLayout(layout);

    enabledMockingButton = new Button(contents, SWT.CHECK);
    // TODO:@@ Internationalize
    enabledMockingButton.setText("Use mock objects in generated tests");
    // Toggling the master checkbox re-runs the enablement rules so the list and its buttons follow
    // it at once.
    enabledMockingButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        updateControlEnablement();
      }
    });

    Label separator = new Label(contents, SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    createEasyMockInterfaceGroup(contents);
    createEasyMockPatternsGroup(contents);

    Dialog.applyDialogFont(contents);

    // Must follow the group creation above, since initialize sets the checkboxes, the list and the
    // enablement of widgets created there.
    initialize(false);

    HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.junit_mock_objects_preference_page_context");

    return contents;
  }

  private void createEasyMockInterfaceGroup(Composite parent) {
    Group group = new Group(parent, SWT.NULL);
    group.setText("Interfaces");

    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setLayout(new GridLayout());

    mockInterfacesButton = new Button(group, SWT.CHECK);
    mockInterfacesButton.setText("Always create mock objects for interfaces");
    mockInterfacesButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
  }

  private void createEasyMockPatternsGroup(Composite parent) {
    Group group = new Group(parent, SWT.NULL);
    group.setText("Classes and Interfaces to Mock");

    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setLayout(new GridLayout(2, false));

    patternsListViewer = new ListViewer(group);
    patternsListViewer.setLabelProvider(new LabelProvider());
    patternsListViewer.setContentProvider(new ListContentProvider());
    // The comparator sorts only what is displayed; patternsList keeps insertion order, and that
    // order is what performOk saves.
    patternsListViewer.setComparator(new ViewerComparator());
    patternsListViewer.setInput(patternsList);
    // Edit and Remove depend on there being a selection, so enablement is recomputed on every
    // selection change.
    patternsListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        updateControlEnablement();
      }
    });
    patternsListViewer.addDoubleClickListener(new IDoubleClickListener() {

      public void doubleClick(DoubleClickEvent event) {
        performEdit();
      }
    });
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.widthHint = 200;
    gridData.heightHint = 125;
    gridData.grabExcessHorizontalSpace = true;
    patternsListViewer.getList().setLayoutData(gridData);

    Composite buttonPanel = new Composite(group, SWT.NULL);
    buttonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    buttonPanel.setLayout(layout);

    addPatternButton = new Button(buttonPanel, SWT.PUSH);
    // TODO:@@ Internationalize
    addPatternButton.setText("Add Pattern...");
    addPatternButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    addPatternButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        performAddPattern();
      }
    });

    addClassButton = new Button(buttonPanel, SWT.PUSH);
    addClassButton.setText("Add Type...");
    addClassButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    addClassButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        performAddClass();
      }
    });

    editButton = new Button(buttonPanel, SWT.PUSH);
    editButton.setText("Edit...");
    editButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    editButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        performEdit();
      }
    });

    removeButton = new Button(buttonPanel, SWT.PUSH);
    removeButton.setText("Remove");
    removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
    removeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        performRemove();
      }
    });
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.IPreferencePage#performDefaults()
   */
  protected void performDefaults() {
    super.performDefaults();
    // Only the widgets and patternsList are reset to defaults (mocking off, interfaces off,
    // default pattern string); the stored preferences change only if the user then presses OK.
    initialize(true);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.IPreferencePage#performOk()
   */
  public boolean performOk() {
    // All three values are written on every OK, whether or not they changed.
    preferences.setMockObjectsEnabled(enabledMockingButton.getSelection());
    preferences.setMockObjectsPattern(packOrderList(patternsList));
    preferences.setMockObjectsMockInterfaces(mockInterfacesButton.getSelection());
    return true;
  }

  /**
   * With useDefaults true the checkboxes become false and the patterns come from
   * getMockObjectsPatternDefaults; otherwise all three come from the stored preferences.
   */
  private void initialize(boolean useDefaults) {

    // Get values
    boolean mocksEnabled = useDefaults ? false : preferences.getMockObjectEnabled();
    String patterns = useDefaults ? preferences.getMockObjectsPatternDefaults() : preferences.getMockObjectsPattern();
    boolean mockInterfaces = useDefaults ? false : preferences.getMockObjectsMockInterfaces();

    // Set controls
    enabledMockingButton.setSelection(mocksEnabled);
    // Clearing first keeps a reload, such as Restore Defaults after editing, from appending to the
    // old entries.
    patternsList.clear();
    patternsList.addAll(Arrays.asList(unpackOrderList(patterns)));
    patternsListViewer.refresh();
    mockInterfacesButton.setSelection(mockInterfaces);
    updateControlEnablement();
  }

  /**
   * Everything depends on the master checkbox; Edit and Remove also need a selection. For example,
   * with mocking on and nothing selected, only Add Pattern, Add Type, the list and the interfaces
   * checkbox are enabled.
   */
  final void updateControlEnablement() {
    boolean mockingEnabled = enabledMockingButton.getSelection();
    boolean hasSelection = !patternsListViewer.getSelection().isEmpty();

    patternsListViewer.getList().setEnabled(mockingEnabled);
    addPatternButton.setEnabled(mockingEnabled);
    addClassButton.setEnabled(mockingEnabled);
    editButton.setEnabled(mockingEnabled && hasSelection);
    removeButton.setEnabled(mockingEnabled && hasSelection);
    mockInterfacesButton.setEnabled(mockingEnabled);
  }

  final void performAddPattern() {
    InputDialog dialog = new InputDialog(getShell(), "Add Mock Object Pattern", //$NON-NLS-1$
        "Enter a pattern describing objects to mock.\n(e.g. java.sql.Connection*)", "", new PatternValidator()); //$NON-NLS-1$

    dialog.open();
    // getValue() is null when the dialog is cancelled. The validator has already rejected
    // duplicates and spaces in the trimmed text, so the trimmed value is what gets stored.
    if (dialog.getValue() != null) {
      patternsList.add(dialog.getValue().trim());
      patternsListViewer.refresh();
    }
  }

  final void performAddClass() {
    String pattern = chooseJavaType();
    // This path has no validator, so duplicates are checked here; a null result means an error, a
    // cancel or no selection.
    if (pattern != null && !patternsList.contains(pattern)) {
      patternsList.add(pattern);
      patternsListViewer.refresh();
    }
  }

  final void performEdit() {
    // Works only on a single selection, and a double-click also lands here.
    String selection = (String) SelectionUtils.getSingleSelection(patternsListViewer.getSelection());
    if (selection == null) {
      return;
    }
    // The validator is given the original value so that confirming it unchanged is not reported as
    // a duplicate.
    InputDialog dialog = new InputDialog(getShell(), "Edit Mock Object Pattern", //$NON-NLS-1$
        "Enter a pattern describing objects to mock.\n(e.g. java.sql.Connection*)", selection, new PatternValidator( //$NON-NLS-1$
            selection));

    dialog.open();
    if (dialog.getValue() != null) {
      // Removing and then adding moves the edited entry to the end of the stored order, although
      // the sorted display hides this.
      patternsList.remove(selection);
      patternsList.add(dialog.getValue().trim());
      patternsListViewer.refresh();
    }
  }

  final void performRemove() {
    // Every selected entry is removed, so a multi-selection is handled in one step.
    Object[] sel = ((IStructuredSelection) patternsListViewer.getSelection()).toArray();
    patternsList.removeAll(Arrays.asList(sel));
    patternsListViewer.refresh();
  }

  /**
   * Opens the workspace type chooser and returns the fully qualified name of the first chosen
   * type, or null after an error, a cancel or an empty result.
   */
  private String chooseJavaType() {
    Shell shell = getShell();
    SelectionDialog dialog = null;

    try {
      // search style flags for the type selection dialog
      int options = 512;
      IRunnableContext runnableContext = PlatformUI.getWorkbench().getProgressService();
      dialog = JavaUI.createTypeDialog(shell, runnableContext, SearchEngine.createWorkspaceScope(), options, false);
    } catch (JavaModelException exception) {
      // The error is logged and also shown to the user, and null tells performAddClass to add
      // nothing.
      Logger.log(exception);
      MessageDialog.openError(getShell(), "Error Choosing Class", //$NON-NLS-1$
          new StringBuffer("Error while choosing class: ").append(exception).toString()); //$NON-NLS-1$  //$NON-NLS-2$
      return null;
    }
    dialog.setTitle("Add Class"); //$NON-NLS-1$
    dialog.setMessage("Add class to filter"); //$NON-NLS-1$

    if (dialog.open() == Window.CANCEL) {
      return null;
    }

    Object[] types = dialog.getResult();
    if (types != null && types.length > 0) {
      IType type = (IType) types[0];
      // The '.' separator makes nested types appear as Outer.Inner, matching the dotted pattern
      // style, rather than Outer$Inner.
      return type.getFullyQualifiedName('.');
    }

    return null;
  }

  /**
   * Splits the stored pattern string on ";", the same separator packOrderList uses, so a saved
   * list reloads into the same entries.
   */
  private static String[] unpackOrderList(String packedList) {
    return StringUtilities.splitString(packedList, ";", false); //$NON-NLS-1$
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench) {
  }

  /**
   * Joins the list entries in their current order using ";" so unpackOrderList can split them
   * again.
   */
  private static String packOrderList(List orderList) {
    String[] strings = new String[orderList.size()];
    orderList.toArray(strings);
    return StringUtilities.mergeStrings(strings, ";"); //$NON-NLS-1$
  }

  /**
   * Checks the dialog text that performAddPattern and performEdit use; returning null means the
   * text is accepted, and any other string is shown as the error.
   */
  private class PatternValidator implements IInputValidator {

    private String originalValue;

    public PatternValidator() {
    }

    public PatternValidator(String originalValue) {
      this.originalValue = originalValue;
    }

    public String isValid(String text) {
      text = text.trim();
      // Because && binds tighter than ||, text passes this test if it equals the value being
      // edited or is not already in the list. For example, adding "java.sql.*" when it is already
      // present returns the duplicate message.
      if (originalValue != null && originalValue.equals(text)
          || !patternsList.contains(text)) {
        // Even a non-duplicate is rejected if it contains a space after trimming.
        if (text.indexOf(' ') != -1) {
          return "Spaces are not allowed"; //$NON-NLS-1$
        }
        return null;
      }
      return "Duplicate pattern already exists"; //$NON-NLS-1$
    }
  }

  private static class ListContentProvider implements IStructuredContentProvider {
    /**
     * Accepts an array or a Collection such as patternsList; any other input shows an empty list.
     */
    public Object[] getElements(Object inputElement) {
      if (inputElement instanceof Object[]) {
        return (Object[]) inputElement;
      } else if (inputElement instanceof Collection) {
        return ((Collection) inputElement).toArray();
      }
      return new Object[0];
    }

    public void dispose() {
      // ignore
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      // ignore
    }
  }

}
