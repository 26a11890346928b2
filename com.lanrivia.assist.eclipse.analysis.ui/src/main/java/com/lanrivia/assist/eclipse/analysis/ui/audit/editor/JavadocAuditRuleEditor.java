package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.JavadocAuditRule;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputPrompter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The editor for the Javadoc audit rule type.
 * 
 */
public class JavadocAuditRuleEditor extends BasicAuditRuleEditor
{
  protected Button requiredForPublic;
  protected Button requiredForProtected;
  protected Button requiredForPackage;
  protected Button requiredForPrivate;
  protected List knownTagsList;
  protected Button removeButton;

  /**
   * Creates the editor for this audit rule.
   * 
   * @param parent the parent composite to use to create widgets
   */
  public void createEditor(Composite parent)
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    parent.setLayout(layout);

    createOneColumnSeverityEditor(parent);
    createVisibilitySelector(parent, new GridData(GridData.FILL_HORIZONTAL));
    createKnownTagsEditor(parent, new GridData(GridData.FILL_BOTH));
  }

  /**
   * Updates the editor with the value from the given audit rule.
   * 
   * @param auditRule the rule to extract the value from
   */
  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);
    fillVisibilitySelector(auditRule);
    fillKnownTagsEditor(auditRule);
  }

  /**
   * Creates the widgets used to edit the visibility checkboxes.
   * 
   * @param parent the parent composite to use to create widgets
   * @param layoutData the layout data for the composite
   */
  protected void createVisibilitySelector(Composite parent, Object layoutData)
  {
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    group.setText("Checked Visibilities");
    group.setLayoutData(layoutData);
    GridLayout layout = new GridLayout();
    // Four columns put the four visibility checkboxes in one row, in the order public, package,
    // protected, private. This differs from the order of the fields.
    layout.numColumns = 4;
    group.setLayout(layout);

    requiredForPublic = new Button(group, SWT.CHECK);
    requiredForPublic.setText("public");
    requiredForPublic.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    requiredForPackage = new Button(group, SWT.CHECK);
    requiredForPackage.setText("package");
    requiredForPackage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    requiredForProtected = new Button(group, SWT.CHECK);
    requiredForProtected.setText("protected");
    requiredForProtected.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    requiredForPrivate = new Button(group, SWT.CHECK);
    requiredForPrivate.setText("private");
    requiredForPrivate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  /**
   * Updates the visibility edit widgets with the value from the given audit rule.
   * 
   * @param auditRule the rule to extract the value from
   */
  protected void fillVisibilitySelector(AuditRule auditRule)
  {
    if (auditRule instanceof JavadocAuditRule)
    {
      JavadocAuditRule rule = (JavadocAuditRule)auditRule;
      requiredForPublic.setSelection(rule.getAppliesToPublic());
      requiredForProtected.setSelection(rule.getAppliesToProtected());
      requiredForPackage.setSelection(rule.getAppliesToPackage());
      requiredForPrivate.setSelection(rule.getAppliesToPrivate());
    }
  }

  /**
   * Creates the widgets used to edit the list of valid Javadoc tags.
   * 
   * @param parent the parent composite to use to create widgets
   * @param layoutData the layout data for the composite
   */
  protected void createKnownTagsEditor(Composite parent, Object layoutData)
  {
    // Two columns: the list on the left spans three rows, and Add, Remove and a filler stack on
    // the right. Zero margins mean this composite adds no padding of its own inside the parent.
    Composite editor = new Composite(parent, SWT.SHADOW_ETCHED_IN);
    editor.setLayoutData(layoutData);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 2;
    editor.setLayout(layout);

    Label label = new Label(editor, SWT.NONE);
    label.setText("Valid Javadoc tags:");
    GridData data = new GridData();
    data.horizontalSpan = 2;
    label.setLayoutData(data);

    knownTagsList = new List(editor, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
    data = new GridData(GridData.FILL_BOTH);
    // The list spans the rows of Add, Remove and the filler label.
    data.verticalSpan = 3;
    data.heightHint = 100;
    data.widthHint = 100;
    data.horizontalIndent = 16;
    knownTagsList.setLayoutData(data);
    knownTagsList.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // Remove is enabled only while at least one tag is selected.
        removeButton.setEnabled(knownTagsList.getSelectionCount() > 0);
      }
    });

    Button addButton = new Button(editor, SWT.PUSH);
    addButton.setText("Add...");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addButton.setLayoutData(data);
    addButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        addButtonSelected();
      }
    });

    removeButton = new Button(editor, SWT.PUSH);
    removeButton.setText("Remove");
    // Remove starts disabled because the list starts with no selection.
    removeButton.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeButton.setLayoutData(data);
    removeButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        int[] indexes = knownTagsList.getSelectionIndices();
        // Removal runs from the last index to the first. With the indices in ascending order, each
        // removal leaves the earlier selected items at their positions.
        for (int i = indexes.length - 1; i >= 0; i--)
          knownTagsList.remove(indexes[i]);
      }
    });

    // The filler takes the spare vertical space, so Add and Remove stay at the top beside the
    // list.
    Label filler = new Label(editor, SWT.NONE);
    data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
    filler.setLayoutData(data);
  }

  protected void fillKnownTagsEditor(AuditRule auditRule)
  {
    // The list is cleared first, so a rule of another type leaves it empty.
    knownTagsList.removeAll();
    if (! (auditRule instanceof JavadocAuditRule))
      return;
    JavadocAuditRule rule = (JavadocAuditRule)auditRule;

    // Get all the tags
    String[] knownTags = rule.getKnownTags();
    // The array returned by the rule is sorted in place, case-insensitively, before it is shown.
    Arrays.sort(knownTags, String.CASE_INSENSITIVE_ORDER);
    for (int i = 0; i < knownTags.length; i++)
      knownTagsList.add(knownTags[i]);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#applyChanges(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
   */
  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);
    if (auditRule instanceof JavadocAuditRule)
    {
      JavadocAuditRule rule = (JavadocAuditRule)auditRule;
      rule.setAppliesToPublic(requiredForPublic.getSelection());
      rule.setAppliesToProtected(requiredForProtected.getSelection());
      rule.setAppliesToPackage(requiredForPackage.getSelection());
      rule.setAppliesToPrivate(requiredForPrivate.getSelection());
      rule.setKnownTags(knownTagsList.getItems());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor#restoreDefaults(com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule)
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
    requiredForPublic.setSelection(true);
    requiredForProtected.setSelection(true);
    requiredForPackage.setSelection(true);
    requiredForPrivate.setSelection(true);

    // The visibility checkboxes are reset for any rule type. For other rule types, the tag list is
    // left as it is.
    if (! (auditRule instanceof JavadocAuditRule))
      return;
    JavadocAuditRule rule = (JavadocAuditRule)auditRule;

    // Split the comma-separated default tags into an array so we can sort them.
    String[] knownTags =
      StringUtilities.splitString(rule.getDefaultKnownTags(), ",", true);
    Arrays.sort(knownTags, String.CASE_INSENSITIVE_ORDER);

    // Set the list to be this array
    knownTagsList.removeAll();
    for (int i = 0; i < knownTags.length; i++)
      knownTagsList.add(knownTags[i]);
  }

  /**
   * Prompts for a comma-separated list of tags, rejects any value already in the list, and inserts
   * the accepted values among the existing ones.
   */
  protected void addButtonSelected()
  {
    InputPrompter prompter =
      new InputPrompter(knownTagsList.getShell(),
                        "Enter a value",
                        "Enter a comma-separated list of the values to be added to the list",
                        null,
                        "")
      {
        // The text field where users enter the values
        protected Text textField;

        // Override this method so that the entered values are validated
        // before the dialog is closed. If validation fails, a warning is
        // shown and the dialog stays open.
        protected void buttonPressed(int buttonId)
        {
          // Validation runs only for OK, and only if a text field was found. When it fails,
          // super.buttonPressed is not called, so the dialog stays open with the entered text.
          if (buttonId == IDialogConstants.OK_ID && textField != null)
          {
            // Validate the input.
            String text = textField.getText();
            String result = validateText(text);

            // If the result is non-null, show the error message.
            if (result == null)
              super.buttonPressed(buttonId);
            else
            {
              MessageDialog dialog =
                new MessageDialog(getShell(),
                                  "Warning",
                                  null,
                                  result,
                                  MessageDialog.WARNING,
                                  new String[] { "OK" },
                                  0);

              dialog.open();
            }
          }
          else
          {
            // We're not doing the validation.
            super.buttonPressed(buttonId);
          }
        }

        // Override this method so we can save the textField, if it exists
        protected Control createDialogArea(Composite parent)
        {
          Control dialogArea = super.createDialogArea(parent);
          // The search runs after the base class has built the dialog area, because the field is
          // one of its descendants.
          textField = findTextField(parent);
          return dialogArea;
        }

        // Find the textField.
        protected Text findTextField(Composite parent)
        {
          // The search is depth-first and returns the first Text found. It returns null if there
          // is none, which turns validation off in buttonPressed.
          Control[] children = parent.getChildren();
          for (int i = 0; i < children.length; i++)
          {
            if (children[i] instanceof Text)
              return (Text)children[i];

            if (children[i] instanceof Composite)
            {
              Text text = findTextField((Composite)children[i]);
              if (text != null)
                return text;
            }
          }

          return null;
        }

        // Perform a validation on the given text. This method splits the
        // string into the individual values and calls validateSingleValue
        // for each value. This returns null if all tokens are valid.
        protected String validateText(String text)
        {
          // Returns the message for the first invalid value; later values are not checked.
          String[] values = StringUtilities.splitString(text, ",", true);
          for (int i = 0; i < values.length; i++)
          {
            String result = validateSingleValue(values[i]);
            if (result != null)
              return result;
          }

          return null;
        }

        // Perform a validation on the given value. This returns null
        // if the value is valid.
        protected String validateSingleValue(String text)
        {
          // Don't allow values that are already in the list.
          if (knownTagsList.indexOf(text) >= 0)
            return new StringBuffer("The string \"").append(text).append(
                                                                          "\" is already in the list.").toString();

          return null;
        }
      };

    // Open the dialog and get a list of the strings.
    if (prompter.open() == Window.OK)
    {
      // Keep the values that were in the list before adding, so the
      // insertion index can be computed against them.
      String[] oldValues = knownTagsList.getItems();

      // The user may have entered a list of values. We sort the given
      // list and add the values one at a time, starting from the end,
      // so each search can resume from the previous insertion index.
      String[] newValues =
        StringUtilities.splitString(prompter.getValue(), ",", true);
      Arrays.sort(newValues, String.CASE_INSENSITIVE_ORDER);
      // For example, with a list of [a, c, e] and new values [b, d], d is placed at 2, giving [a,
      // c, d, e]. b is then searched from 2 downward and placed at 1, giving [a, b, c, d, e]. Each
      // insertion lands at or before the previous one, so the oldValues entries before it still
      // match their list positions.
      int index = oldValues.length - 1;
      for (int i = newValues.length - 1; i >= 0; i--)
      {
        index = findInsertionIndex(newValues[i], oldValues, index);
        knownTagsList.add(newValues[i], index);
      }
    }
  }

  /**
   * Returns the position just after the last old value, at or before index, that newValue does not
   * sort before by compareToIgnoreCase, or 0 if it sorts before all of them. The previous call can return
   * oldValues.length, so index is clamped to the last valid position. With an empty oldValues the
   * result is always 0.
   */
  protected int findInsertionIndex(String newValue, String[] oldValues, int index)
  {
    for (int i = Math.min(index, oldValues.length - 1); i >= 0; i--)
    {
      if (newValue.compareToIgnoreCase(oldValues[i]) >= 0)
        return i + 1;
    }

    return 0;
  }
}
