package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.uiSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific.UseValidSWTStylesAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Editor for the valid SWT styles rule. Widget types are listed on the left and their style groups
 * on the right, all kept in one working string that is written to the rule in applyChanges.
 */
public class UseValidSWTStylesAuditRuleEditor extends BasicAuditRuleEditor
{
  // The audit rule that is associated with this editor, used for saving the
  // editors state when needed
  private UseValidSWTStylesAuditRule useValidAuditRule;

  // The list and description widgets for both the left and right of the editor
  protected ListViewer widgetListViewer;
  protected List widgetValidStylesList;
  protected Label widgetListViewerLabel;
  protected Label widgetValidStylesListLabel;

  // The buttons for both the left and right of the editor
  protected Button addButtonLeft;
  protected Button removeButtonLeft;
  protected Button addButtonRight;
  protected Button editButtonRight;
  protected Button removeButtonRight;
  protected Button chooseSWTVersionDialogButton;

  /**
   * The working copy of the rule's styles, in the format described above getWidgetQualifiedNames.
   * It is null until fillEditor or restoreDefaults sets it, and every parsing method needs it set.
   */
  private String localValidWidgetStyles = null;

  @Override
  public void createEditor(final Composite parent) {
    // Set the layout of the parent
    parent.setLayout(new GridLayout());
    // This should be called first of all, as it takes the first row,
    // which is needed to be at the top
    createOneColumnSeverityEditor(parent);
    // The main panel of the editor
    final Composite panel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    panel.setLayout(layout);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = 2;
    panel.setLayoutData(data);

    // The labels used to describe the widgets. The one on the left, "Widget
    // Types:" describes the list of widget types that are considered by
    // this audit rule.
    this.widgetListViewerLabel = new Label(panel, SWT.NONE);
    this.widgetListViewerLabel.setText("Wiget Types:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 1;
    data.verticalSpan = 1;
    this.widgetListViewerLabel.setLayoutData(data);

    this.widgetValidStylesListLabel = new Label(panel, SWT.NONE);
    this.widgetValidStylesListLabel.setText("Valid Widget Styles:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 1;
    this.widgetValidStylesListLabel.setLayoutData(data);

    // The list viewer on the left that will present the list of widgets
    // that will be analyzed by the audit rule
    this.widgetListViewer = new ListViewer(panel, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    this.widgetListViewer.setLabelProvider(new WidgetListLabelProvider());
    this.widgetListViewer.setContentProvider(new ArrayContentProvider());
    // Sorts by simple class name, so the list order can differ from the order in the string. List
    // indexes are mapped back to elements with getElementAt.
    this.widgetListViewer.setSorter(new ViewerSorter() {

      // Overriding the compare method used to sort the elements in
      // the list by their class names
      public int compare(final Viewer viewer, final Object object1, final Object object2) {
        return ((WidgetData)object1).compare((WidgetData)object2);
      }

    });
    this.widgetListViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      // Overriding the selectionChanged method: When an item in the list
      // is selected, we populate the list in the right panel with the
      // corresponding widget styles
      public void selectionChanged(final SelectionChangedEvent event) {
        final IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        final Object[] selectedObjects = selection.toArray();
        final WidgetData selectedWidgetData = (WidgetData)selectedObjects[0];
        updateWidgetValidStylesList(selectedWidgetData);
      }
    });
    this.widgetListViewer.getList().setToolTipText("List of all widget types to be considered with this audit rule.");
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalIndent = 16;
    data.heightHint = 150;
    this.widgetListViewer.getList().setLayoutData(data);

    // The list on the right that will present the list of valid SWT
    // styles that is associated with a widget type
    this.widgetValidStylesList = new List(panel, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    this.widgetValidStylesList.addSelectionListener(new SelectionListener() {

      // Double-clicking a styles group opens the edit dialog
      public void widgetDefaultSelected(final SelectionEvent event) {
        // Double-clicking edits the selected group, the same as the Edit button.
        editWidgetStylesGroup(parent);
      }

      // One of the items in the list was selected: Enable the buttons
      // that affect the widget list on the right
      public void widgetSelected(final SelectionEvent event) {
        addButtonRight.setEnabled(true);
        editButtonRight.setEnabled(true);
        removeButtonRight.setEnabled(true);
      }

    });
    this.widgetValidStylesList.setToolTipText(
            new StringBuffer("The widget styles associated with the selected widget.")
                    .append(System.getProperty("line.separator"))
                    .append(
                            "The styles are saved and stored in the form of a list of \"incompatible style groups\"")
                    .append(System.getProperty("line.separator"))
                    .append("For further description or an explained example, see the audit rule description.")
                    .toString());
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalIndent = 16;
    data.heightHint = 150;
    this.widgetValidStylesList.setLayoutData(data);

    // The two buttons below the widget list
    final Composite buttonsLeft = new Composite(panel, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    buttonsLeft.setLayout(layout);
    data = new GridData(GridData.HORIZONTAL_ALIGN_END);
    data.horizontalSpan = 1;
    buttonsLeft.setLayoutData(data);

    // The button used to add the data to the list viewer
    this.addButtonLeft = new Button(buttonsLeft, SWT.PUSH);
    this.addButtonLeft.setText("Add...");
    data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    data.horizontalSpan = 1;
    this.addButtonLeft.setLayoutData(data);
    this.addButtonLeft.setToolTipText("Add a widget");
    this.addButtonLeft.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        SelectionDialog dialog = null;
        try {

          // Create the dialog used to select the class to add to the list
          dialog =
                  JavaUI.createTypeDialog(parent.getShell(), new ProgressMonitorDialog(parent.getShell()),
                          SearchEngine.createWorkspaceScope(), IJavaElementSearchConstants.CONSIDER_CLASSES, false);
          dialog.setTitle("Select a Type");
          dialog.setMessage("Select a Widget to be added to the list:");

          // If the user canceled, exit this method
          if (dialog.open() == Window.CANCEL) {
            return;
          }

          // Retrieve the object they selected, if they didn't select
          // anything (i.e. array length is zero), exit this method
          Object[] types = dialog.getResult();
          if (types == null || types.length <= 0) {
            return;
          }
          // The dialog was created with multiple selection off, so only the first result is used.
          IType type = (IType)types[0];

          // Retrieve the qualified name of the selected item, and then
          // attempt to retrieve a WidgetData object with this name.
          // If a WidgetData object does not exist, the type is added
          // to the list
          final String className = type.getFullyQualifiedName();
          WidgetData tempWidgetData = retrieveWidgetDataFromList(className);
          if (tempWidgetData == null) {
            setNewQualifiedName(className);

            // Refresh the items in the table
            widgetListViewer.getList().removeAll();
            widgetListViewer.setInput(getCurrentWidgetList());
            // getCurrentWidgetList builds new WidgetData objects, so the lookup has to run again
            // against the new input.
            tempWidgetData = retrieveWidgetDataFromList(className);

            // Now that we have changed the viewer select the item
            // that they added
            final int indexAt = widgetListViewer.getList().indexOf(tempWidgetData.toString());
            widgetListViewer.getList().select(indexAt);
            widgetListViewer.getList().showSelection();
            updateWidgetValidStylesList(tempWidgetData);
          }

          else {
            // Find the existing widget in the list and select it
            final int indexAt = widgetListViewer.getList().indexOf(tempWidgetData.toString());
            widgetListViewer.getList().select(indexAt);
            widgetListViewer.getList().showSelection();
            updateWidgetValidStylesList(tempWidgetData);
          }

        } catch (final JavaModelException exception) {
          Logger.log(exception);
        }
      }
    });

    // The button used to remove the selected item from the list
    this.removeButtonLeft = new Button(buttonsLeft, SWT.PUSH);
    this.removeButtonLeft.setText("Remove");
    this.removeButtonLeft.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    data.horizontalSpan = 1;
    this.removeButtonLeft.setLayoutData(data);
    this.removeButtonLeft.setToolTipText("Remove selected widget and associated styles");
    this.removeButtonLeft.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        // Retrieve the widget data object that is selected
        final int selectedIndex = widgetListViewer.getList().getSelectionIndex();
        // Remove is enabled only by updateWidgetValidStylesList, which runs when a widget's groups
        // are shown.
        final WidgetData widgetSelected = (WidgetData)widgetListViewer.getElementAt(selectedIndex);

        // Simple dialog to verify that the user wants to delete the item
        final boolean deleteWidget =
                MessageDialog.openQuestion(parent.getShell(), "Remove Widget?", new StringBuffer(
                        "Are you sure you want to remove ").append(widgetSelected.getClassName()).append(" (").append(
                        widgetSelected.getPackageName()).append(")?").toString());

        // Remove the widget, causing all its associated styles groups
        // to be removed also
        if (deleteWidget) {
          // The widget's groups live in the same "name=groups" entry, so they go with it.
          removeQualifiedName(widgetSelected.getQualifiedName());

          // Refresh the items in the table
          widgetListViewer.getList().removeAll();
          widgetListViewer.setInput(getCurrentWidgetList());

          // If the table viewer contains anything highlight an item,
          // Otherwise remove the items from the styles list and disable
          // the buttons
          final int size = widgetListViewer.getList().getItemCount();
          if (size > 0) {
            int newSelectedIndex = 0;

            // If the selected object was the last in the list, select
            // the new last item, otherwise select the item in the
            // table that holds the index of the previous selection
            if (selectedIndex == size) {
              newSelectedIndex = size - 1;
            } else {
              newSelectedIndex = selectedIndex;
            }

            widgetListViewer.getList().select(newSelectedIndex);
            widgetListViewer.getList().showSelection();
            final WidgetData selectedWidget =
                    (WidgetData)widgetListViewer.getElementAt(newSelectedIndex);
            updateWidgetValidStylesList(selectedWidget);

          } else {

            // Since there is no items present in the table viewer
            // remove the valid styles from the styles list and disable
            // the buttons
            widgetValidStylesList.removeAll();
            removeButtonLeft.setEnabled(false);
            addButtonRight.setEnabled(false);
            editButtonRight.setEnabled(false);
            removeButtonRight.setEnabled(false);

          }

        }
      }
    });

    // The four buttons below the valid styles list
    final Composite buttonsRight = new Composite(panel, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 4;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    buttonsRight.setLayout(layout);
    data = new GridData(GridData.HORIZONTAL_ALIGN_END);
    data.horizontalSpan = 1;
    buttonsRight.setLayoutData(data);

    // The button used to add a new valid widget styles group to the list
    this.addButtonRight = new Button(buttonsRight, SWT.PUSH);
    this.addButtonRight.setText("Add...");
    this.addButtonRight.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    data.horizontalSpan = 1;
    this.addButtonRight.setLayoutData(data);
    this.addButtonRight.setToolTipText("Create a new style group for the selected widget");
    this.addButtonRight.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        // Retrieve the widget data object that is selected
        final int selectedIndexLeftList = widgetListViewer.getList().getSelectionIndex();
        final WidgetData widgetSelected = (WidgetData)widgetListViewer.getElementAt(selectedIndexLeftList);

        // Present the dialog for the user to respond to
        final InputDialog inputDialog =
              new InputDialog(
                      parent.getShell(),
                      "Add Styles Group",
                      new StringBuffer("Enter new styles group for widget ").append(widgetSelected.getClassName())
                              .append(" (").append(widgetSelected.getPackageName()).append(").").append(
                              System.getProperty("line.separator")).append(System.getProperty("line.separator"))
                              .append("Example: input \"SWT.SINGLE\" to allow the SWT.SINGLE style, ").append(
                              "or enter \"SWT.SINGLE|SWT.MULTI\" to ").append(
                              "allow only one of SWT.SINGLE and SWT.MULTI.").append(
                              System.getProperty("line.separator")).append(System.getProperty("line.separator"))
                              .toString(), "", new ValidStyleGroupValidator());
        inputDialog.open();

        // If the value returned is null or a blank value then exit.
        final String dialogReturnStr = inputDialog.getValue();
        // getValue is null when the dialog was cancelled. Empty input passes the validator, so it
        // is caught on the next check.
        if (dialogReturnStr == null) {
          return;
        } else if (dialogReturnStr.equals("")) {
          return;
        }
        // The function replaceAll() adds " | " between all "|"s, this leads to nicer looking
        // styles groups
        final String formattedDialogReturnStr = StringUtilities.replaceAll(dialogReturnStr, "|", " | ");

        // Check to make sure this not a duplicate entry
        final String[] elementsInListAlready = widgetValidStylesList.getItems();
        for (int i = 0; i < elementsInListAlready.length; i++) {
          if (elementsInListAlready[i].equals(formattedDialogReturnStr)) {
            widgetValidStylesList.select(i);
            return;
          }
        }

        // Add the style group to the list
        addStylesGroup(widgetSelected.getQualifiedName(), dialogReturnStr);

        // Update the valid style set internal value (stored in the
        // WidgetData object) as well as the item in the list
        // TODO is this not somewhat redundant?
        widgetSelected.updateValidStylesSet();
        widgetValidStylesList.add(formattedDialogReturnStr);

        // The newly added item should appear at the bottom of the
        // table
        widgetValidStylesList.select(widgetValidStylesList.getItemCount() - 1);

        // Ensure that the remove and edit buttons are enabled
        editButtonRight.setEnabled(true);
        removeButtonRight.setEnabled(true);
      }
    });

    // The button used to edit the valid styles group at the current
    // index in the list
    this.editButtonRight = new Button(buttonsRight, SWT.PUSH);
    this.editButtonRight.setText("Edit");
    this.editButtonRight.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    data.horizontalSpan = 1;
    this.editButtonRight.setLayoutData(data);
    this.editButtonRight.setToolTipText("Edit the selected style group");
    this.editButtonRight.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        editWidgetStylesGroup(parent);
      }
    });

    // The button used to remove the selected valid styles group at the
    // current index in the list
    this.removeButtonRight = new Button(buttonsRight, SWT.PUSH);
    this.removeButtonRight.setText("Remove");
    this.removeButtonRight.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    data.horizontalSpan = 1;
    data.grabExcessHorizontalSpace = true;
    this.removeButtonRight.setLayoutData(data);
    this.removeButtonRight.setToolTipText("Remove the selected style group");
    this.removeButtonRight.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        // Retrieve the widget data object that is selected
        final int selectedIndexLeftList = widgetListViewer.getList().getSelectionIndex();
        final WidgetData widgetSelected = (WidgetData)widgetListViewer.getElementAt(selectedIndexLeftList);

        // Retrieve the valid styles group that is selected
        final int selectedIndexRightList = widgetValidStylesList.getSelectionIndex();
        final String stylesGroup = widgetValidStylesList.getItem(selectedIndexRightList);

        // Simple dialog to verify that the user wants to delete this valid styles group
        final boolean deleteStylesGroup =
                MessageDialog.openQuestion(parent.getShell(), "Remove Styles Group?", new StringBuffer(
                        "Are you sure you want to remove the styles group \"").append(stylesGroup).append("\" from ")
                        .append(widgetSelected.getClassName()).append(" (").append(widgetSelected.getPackageName())
                        .append(")?").toString());

        // Remove the selected styles group from the widget
        if (deleteStylesGroup) {
          removeStylesGroup(widgetSelected.getQualifiedName(), stylesGroup);

          // Update the valid style set internal value (stored in the WidgetData object) as well as the
          // item in the list
          // TODO redundent?
          widgetSelected.updateValidStylesSet();
          widgetValidStylesList.remove(selectedIndexRightList);

          // If the table viewer contains anything highlight an item, Otherwise disable the edit and
          // remove buttons
          final int size = widgetValidStylesList.getItemCount();
          if (size > 0) {
            int newSelectedIndex = 0;

            // If the selected object was the last in the list, select the new last item, otherwise
            // select the item in the table that holds the index of the previous selection
            if (selectedIndexRightList == size) {
              newSelectedIndex = size - 1;
            } else {
              newSelectedIndex = selectedIndexRightList;
            }

            widgetValidStylesList.select(newSelectedIndex);
            widgetValidStylesList.showSelection();
          } else {
            // Since there is no items present in the table viewer disable the edit and remove buttons
            addButtonRight.setEnabled(true);
            editButtonRight.setEnabled(false);
            removeButtonRight.setEnabled(false);
          }
        }
      }
    });

    // The button used to reset the styles to the defaults of a chosen SWT version
    this.chooseSWTVersionDialogButton = new Button(buttonsRight, SWT.PUSH);
    this.chooseSWTVersionDialogButton.setText("Choose Version");
    this.chooseSWTVersionDialogButton.setEnabled(true);
    data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    data.horizontalSpan = 1;
    this.chooseSWTVersionDialogButton.setLayoutData(data);
    this.chooseSWTVersionDialogButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(final SelectionEvent event) {
        final UseValidSWTStylesAuditRuleVersionDialog dialog =
                new UseValidSWTStylesAuditRuleVersionDialog(parent.getShell(), UseValidSWTStylesAuditRuleEditor.this);
        dialog.open();
      }
    });

  }

  @Override
  public void fillEditor(final AuditRule auditRule) {
    super.fillEditor(auditRule);

    try {
      if (auditRule instanceof UseValidSWTStylesAuditRule) {
        useValidAuditRule = (UseValidSWTStylesAuditRule)auditRule;
        // The editor works on this copy. The rule itself is written only in applyChanges.
        localValidWidgetStyles = useValidAuditRule.getWidgetStyles();
        showCurrentWidgetList();
      }
    } catch (final Exception e) {
      // Any exception while loading or listing the styles lands here. The rule's stored styles are
      // overwritten with the hard-coded string below, and the working copy and the widget list are
      // reset to it, so that applyChanges keeps the reset.
      MessageDialog
              .openInformation(CodeProUI.getShell(), "Exception Throwen", new StringBuffer(
                      "Could not create the UI for this audit rule, data may be corrupt, ").append(
                      "resetting data to version 3.5.").append(System.getProperty("line.separator")).append(
                      System.getProperty("line.separator")).append(
                      "Try reloading the preferences for this audit rule, if this ").append(
                      "appears again, then the default settings are also corrupt.").toString());
      // Hard reset the style set to the SWT 3.5 defaults, in case it is corrupt
      ((UseValidSWTStylesAuditRule)auditRule).setValidWidgetStyles("org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;org.eclipse.swt.widgets.Caret=;org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;org.eclipse.swt.widgets.Link=;org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;org.eclipse.swt.browser.Browser=SWT.MOZILLA;org.eclipse.swt.widgets.Canvas=;org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.SHEET,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;org.eclipse.swt.opengl.GLCanvas=;org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;org.eclipse.swt.custom.TableCursor=SWT.BORDER;org.eclipse.swt.custom.CBanner=;org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG,SWT.DROP_DOWN;org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.SEARCH,SWT.ICON_CANCEL,SWT.ICON_SEARCH;org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;org.eclipse.swt.widgets.IME=;org.eclipse.swt.widgets.Item=;org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;org.eclipse.swt.custom.CTabItem=SWT.CLOSE;org.eclipse.swt.widgets.ExpandItem=;org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;org.eclipse.swt.widgets.TabItem=;org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;org.eclipse.swt.widgets.TableItem=;org.eclipse.swt.custom.TableTreeItem=;org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;org.eclipse.swt.widgets.TrayItem=;org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;org.eclipse.swt.widgets.TreeItem=;org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;org.eclipse.swt.widgets.Tray=");
      localValidWidgetStyles = ((UseValidSWTStylesAuditRule)auditRule).getWidgetStyles();
      widgetListViewer.setInput(getCurrentWidgetList());
    }
  }

  @Override
  public void applyChanges(final AuditRule auditRule) {
    super.applyChanges(auditRule);
    if (auditRule instanceof UseValidSWTStylesAuditRule) {
      useValidAuditRule = (UseValidSWTStylesAuditRule)auditRule;
      // Writes the working copy back. Until this call, every add, edit and remove changed only
      // localValidWidgetStyles.
      useValidAuditRule.setValidWidgetStyles(localValidWidgetStyles);
    }
  }

  @Override
  public void restoreDefaults(final AuditRule auditRule) {
    super.restoreDefaults(auditRule);

    // Remove everything (from both sides of the editor) and disable the buttons
    if (auditRule instanceof UseValidSWTStylesAuditRule) {
      useValidAuditRule = (UseValidSWTStylesAuditRule)auditRule;
      // The defaults go into the working copy only. The rule keeps its value until applyChanges.
      localValidWidgetStyles = useValidAuditRule.getDefaultWidgetStyles();
      widgetListViewer.getList().removeAll();
      showCurrentWidgetList();
    }
  }

  /**
   * Resets the working copy to the given version's defaults and clears both lists. The new list
   * has no selection, so the left Remove button and the right-hand buttons are disabled. Nothing
   * reaches the rule until applyChanges.
   */
  public void choosenSWTVersion(final int[] version) {
    resetStylesToADefaultVersion(version);

    // Remove everything (from both sides of the editor) and disable the buttons
    widgetListViewer.getList().removeAll();
    showCurrentWidgetList();
  }

  /**
   * Lists the widgets of the working copy. The new list has no selection, so the groups of an
   * earlier selection go and the buttons that need a selection are disabled.
   */
  private void showCurrentWidgetList() {
    widgetListViewer.setInput(getCurrentWidgetList());
    widgetValidStylesList.removeAll();
    removeButtonLeft.setEnabled(false);
    addButtonRight.setEnabled(false);
    editButtonRight.setEnabled(false);
    removeButtonRight.setEnabled(false);
  }

  final void editWidgetStylesGroup(final Composite parent) {
    // Retrieve the widget data object that is selected
    final int selectedIndexLeftList = widgetListViewer.getList().getSelectionIndex();
    final WidgetData widgetSelected = (WidgetData)widgetListViewer.getElementAt(selectedIndexLeftList);

    // Retrieve the valid styles group that is currently selected, this will be the value shown in the
    // dialogs text box. The list shows spaces around the '|'s, so these are removed first
    int selectedIndexRightList = widgetValidStylesList.getSelectionIndex();
    String oldStylesGroup = widgetValidStylesList.getItem(selectedIndexRightList);
    // The list shows " | " between styles, but the stored string has no spaces, since the
    // validator rejects them. Stripping gives the stored form, which the dialog shows and
    // replaceStylesGroup searches for.
    oldStylesGroup = StringUtilities.replaceAll(oldStylesGroup, " ", "");

    // Present the dialog for the user to respond to
    final InputDialog inputDialog =
          new InputDialog(parent.getShell(), "Edit Styles Group", new StringBuffer("Edit styles group for widget ")
                  .append(widgetSelected.getClassName()).append(" (").append(widgetSelected.getPackageName()).append(
                  ").").append(System.getProperty("line.separator")).append(System.getProperty("line.separator"))
                  .append("Example: input \"SWT.SINGLE\" to allow the SWT.SINGLE style, ").append(
                  "or enter \"SWT.SINGLE|SWT.MULTI\" to ").append("allow only one of SWT.SINGLE and SWT.MULTI.")
                  .append(System.getProperty("line.separator")).append(System.getProperty("line.separator"))
                  .toString(), oldStylesGroup, new ValidStyleGroupValidator());
    inputDialog.open();

    // If the value returned is null or a blank value then exit. Also if they didn't make any changes, then
    // do nothing and exit
    final String dialogReturnStr = inputDialog.getValue();
    if (dialogReturnStr == null) {
      return;
    } else if (dialogReturnStr.equals("")) {
      return;
    } else if (oldStylesGroup.equals(dialogReturnStr)) {
      return;
    }

    // The function replaceAll() adds " | " between all "|"s, this leads to nicer looking styles groups
    final String formattedDialogReturnStr = StringUtilities.replaceAll(dialogReturnStr, "|", " | ");

    // Edit the style group in the list
    replaceStylesGroup(widgetSelected.getQualifiedName(), oldStylesGroup, dialogReturnStr);

    // Update the valid style set internal value (stored in the WidgetData object) as well as the item in
    // the list
    // TODO redundent?
    widgetSelected.updateValidStylesSet();
    // Removing and re-adding at the same index keeps the group where it was, matching its place in
    // the widget's entry.
    widgetValidStylesList.remove(selectedIndexRightList);
    widgetValidStylesList.add(formattedDialogReturnStr, selectedIndexRightList);

    // The newly edited item should be the selected item in the valid styles group
    widgetValidStylesList.select(selectedIndexRightList);
  }

  /**
   * Rebuilds the right list from the widget's cached groups. No group is selected afterwards, so
   * edit and remove are disabled until one is.
   */
  final void updateWidgetValidStylesList(final WidgetData widgetData) {
    final String[] validStyles = widgetData.getValidStylesGroups();

    // Remove all the items from the table, add all the items for the
    // selected widget
    widgetValidStylesList.removeAll();
    for (int i = 0; i < validStyles.length; i++) {
      widgetValidStylesList.add(validStyles[i]);
    }

    // The remove button on the left and the add button on the right
    // should now be enabled, the others should be disabled
    removeButtonLeft.setEnabled(true);
    addButtonRight.setEnabled(true);
    editButtonRight.setEnabled(false);
    removeButtonRight.setEnabled(false);
  }

  /**
   * Builds fresh WidgetData objects from the working string on each call. Objects from an earlier
   * call do not see later changes. The order follows the string, and the viewer's sorter reorders
   * it for display.
   */
  final WidgetData[] getCurrentWidgetList() {
    final String[] widgetNameArray = getWidgetQualifiedNames();
    final WidgetData[] result = new WidgetData[widgetNameArray.length];
    for (int i = 0; i < widgetNameArray.length; i++) {
      result[i] = new WidgetData(widgetNameArray[i], getDoubleArrayWidgetValidStyles(widgetNameArray[i]));
    }
    return result;
  }

  /**
   * Searches the viewer's current input, so setInput must have run first. Matches on the full
   * qualified name and returns null when it is absent.
   */
  final WidgetData retrieveWidgetDataFromList(final String qualifiedName) {
    final WidgetData[] widgetDataArray = (WidgetData[])widgetListViewer.getInput();
    for (int i = 0; i < widgetDataArray.length; i++) {
      if (qualifiedName.equals(widgetDataArray[i].getQualifiedName())) {
        return widgetDataArray[i];
      }
    }
    return null;
  }

  // ------------------------------------------------------------
  // Format of the styles String:
  // qualifiedName=style1|style2,style3;qualifiedName=style4|style5;...
  // Widgets are separated by ';', styles groups by ',' and the
  // styles within a group by '|'
  // ------------------------------------------------------------
  private String[] getWidgetQualifiedNames() {
    return getWidgetQualifiedNames(localValidWidgetStyles);
  }

  /**
   * Returns the names in string order, and "" gives an empty array. Example: "a.A=x;b.B=" gives
   * ["a.A", "b.B"].
   */
  private String[] getWidgetQualifiedNames(final String styleSet) {
    // TODO doesn't test if it is a valid qualified name...
    if (styleSet.equals("")) {
      return new String[0];
    }
    final String[] widgetsSplitApart = StringUtilities.splitString(styleSet, ";", false);
    final String[] widgetQualifiedNames = new String[widgetsSplitApart.length];
    for (int i = 0; i < widgetQualifiedNames.length; i++) {
      final int indexOfEquals = widgetsSplitApart[i].indexOf('=');
      if (indexOfEquals == -1) {
        // TODO throw exception?
        Logger.log(new StringBuffer(
                "The valid widget styles String set is in an incorrect format, no '=' ").append(
                "character found between ';' characters, = ").append(widgetsSplitApart[i]).append(
                " was identified as a *=* expression!, localValidWidgetStyles = ")
                .append(localValidWidgetStyles).toString());
      }
      widgetQualifiedNames[i] = widgetsSplitApart[i].substring(0, indexOfEquals);
    }
    return widgetQualifiedNames;
  }

  /**
   * Returns the text after '=' of the first entry whose name matches exactly. It returns "" when
   * the widget is absent or has no groups. Example: "b.B" in "a.A=x;b.B=y|z" gives "y|z".
   */
  private String getWidgetStyles(final String qualifiedName) {
    final String[] widgetsSplitApart = StringUtilities.splitString(localValidWidgetStyles, ";", false);
    for (int i = 0; i < widgetsSplitApart.length; i++) {
      final int indexOfEquals = widgetsSplitApart[i].indexOf('=');
      if (indexOfEquals == -1) {
        // TODO throw exception?
        Logger.log(new StringBuffer(
                "The valid widget styles String set is in an incorrect format, no '=' ").append(
                "character found between ';' characters, getValidWidgetStyles() = ").append(
                localValidWidgetStyles).toString());
      }

      if (widgetsSplitApart[i].substring(0, indexOfEquals).equals(qualifiedName)) {
        return widgetsSplitApart[i].substring(indexOfEquals + 1, widgetsSplitApart[i].length());
      }
    }
    return "";
  }

  /**
   * Returns where the entry of exactly this name starts, so "a.Menu" never matches "a.MenuItem".
   */
  private int indexOfEntry(final String qualifiedName) {
    return (";" + localValidWidgetStyles).indexOf(";" + qualifiedName + "=");
  }

  /**
   * Example: "SWT.A|SWT.B,SWT.C" gives [["SWT.A", "SWT.B"], ["SWT.C"]]. A widget without groups
   * gives an empty array.
   */
  private String[][] getDoubleArrayWidgetValidStyles(final String qualifiedName) {
    final String validStyles = getWidgetStyles(qualifiedName);
    // TODO doesn't test if it is a valid style, just retrieves it...
    if (validStyles.equals("")) {
      return new String[0][0];
    }
    final String[] stylesGrouped = StringUtilities.splitString(validStyles, ",", false);
    final String[][] result = new String[stylesGrouped.length][];
    for (int i = 0; i < result.length; i++) {
      result[i] = StringUtilities.splitString(stylesGrouped[i], "|", false);
    }
    return result;
  }

  /**
   * Appends "name=" with no groups and leaves a name already present alone. Example: "" becomes
   * "a.B=", and "a.B=" becomes "a.B=;c.D=". The ';' is added only when another entry exists.
   */
  final void setNewQualifiedName(final String qualifiedName) {
    final String[] qualifiedNames = getWidgetQualifiedNames();
    for (int i = 0; i < qualifiedNames.length; i++) {
      if (qualifiedNames[i].equals(qualifiedName)) {
        return;
      }
    }
    if (qualifiedNames.length > 0) {
      localValidWidgetStyles = new StringBuffer(localValidWidgetStyles).append(';').append(qualifiedName).append(
              '=').toString();
    } else {
      localValidWidgetStyles = new StringBuffer(String.valueOf(qualifiedName)).append('=').toString();
    }
  }

  /**
   * Removes a whole "name=groups" entry together with one adjoining ';'. The entry is found by its
   * whole name, so "a.Menu" never matches "a.MenuItem".
   */
  final void removeQualifiedName(final String qualifiedName) {
    // The beginning and the end of the range of
    // localValidWidgetStyles to be removed
    int startIndex = 0;
    int endIndex = 0;

    // Retrieve the start index and also the end index in the
    // case that this is not the last item, as you would expect
    // have the "endIndex > startIndex", however if this is the
    // last item, then you would have a problem since there would
    // be no ";" after the styles for this qualified name. Therefore
    // when this item is the last item you have "(endIndex = <the
    // end of the String>) > (startIndex = (the start of the
    // qualifiedName) - 1)" this difference is checked below
    startIndex = indexOfEntry(qualifiedName);
    endIndex = startIndex + qualifiedName.length();
    // For an entry followed by ';', that ';' is cut with it. Example: removing "a.A" from
    // "a.A=x;b.B=" stops at the ';' at index 5, cuts 0..6 and leaves "b.B=".
    for (int i = endIndex; i < localValidWidgetStyles.length(); i++) {
      if (localValidWidgetStyles.charAt(i) == ';') {
        endIndex = i + 1;
        break;
      } else if (i + 1 == localValidWidgetStyles.length()) {
        endIndex = i + 1;
        // When the entry runs to the end of the string there is no ';' after it, so the ';' before
        // it is cut instead. Example: removing "b.B" from "a.A=x;b.B=" gives start 6, then end 10
        // and start 5, leaving "a.A=x". A lone entry at index 0 keeps start 0 and leaves "".
        startIndex = (startIndex == 0) ? startIndex : startIndex - 1;
        break;
      }
    }

    // If we found it, then replace it with nothing
    if (startIndex > -1) {
      localValidWidgetStyles =
              new StringBuffer(localValidWidgetStyles.substring(0, startIndex)).append(
                      localValidWidgetStyles.substring(endIndex, localValidWidgetStyles.length())).toString();
    }
  }

  /**
   * Appends a group at the end of the widget's entry. The widget must already be in the string,
   * and the group is expected in stored form without spaces.
   */
  final void addStylesGroup(final String qualifiedName, String stylesGroup) {
    // The beginning and the end of the range of
    // localValidWidgetStyles where the style is to be added
    int startStylesRange = 0;
    int endStylesRange = 0;

    // Retrieve the range in which the style group is added. Start the
    // search exactly after the qualified name
    startStylesRange = indexOfEntry(qualifiedName) + qualifiedName.length() + 1;
    endStylesRange = startStylesRange;
    // If the widget is the last entry and ends in '=', the loop never runs, and endStylesRange
    // stays at the string length, where the group is appended with no ','.
    for (int i = endStylesRange; i < localValidWidgetStyles.length(); i++) {

      // If we find an ';', or we are at the end, this is the end of
      // our styles
      if (localValidWidgetStyles.charAt(i) == ';') {
        endStylesRange = i;
        break;
      } else if (i + 1 == localValidWidgetStyles.length()) {
        endStylesRange = i + 1;
        break;
      }
    }

    // A widget without styles groups looks like "QN=", one with styles
    // groups like "QN=styles,styles". If the range does not end with the
    // '=', the widget already has styles groups, so a ',' is added
    // before the new group
    if (localValidWidgetStyles.charAt(endStylesRange - 1) != '=') {
      stylesGroup = new StringBuffer(1).append(',').append(stylesGroup).toString();
    }
    // Insert our new string at the range checked above
    localValidWidgetStyles =
            new StringBuffer(localValidWidgetStyles.substring(0, endStylesRange)).append(stylesGroup).append(
                    localValidWidgetStyles.substring(endStylesRange, localValidWidgetStyles.length())).toString();
  }

  private void replaceStylesGroup(final String qualifiedName, final String oldStylesGroup, final String newStylesGroup) {
    // The beginning and the end of the range of
    // localValidWidgetStyles where the style is to be replaced
    int startStylesRange = 0;
    int endStylesRange = 0;

    // Retrieve the range in which the style group is replaced. Start the
    // search exactly after the qualified name
    startStylesRange = indexOfEntry(qualifiedName) + qualifiedName.length() + 1;
    endStylesRange = startStylesRange;
    for (int i = endStylesRange; i < localValidWidgetStyles.length(); i++) {

      // If we find an ';', or we are at the end, this is the end of
      // our styles
      if (localValidWidgetStyles.charAt(i) == ';') {
        endStylesRange = i;
        break;
      } else if (i + 1 == localValidWidgetStyles.length()) {
        endStylesRange = i + 1;
        break;
      }
    }
    // Retrieve the existing styles
    final String stylesRange = localValidWidgetStyles.substring(startStylesRange, endStylesRange);

    // Retrieve the exact range of the old style group, matched whole between ','s, so "SWT.A"
    // never matches inside "SWT.A|SWT.B"
    final int matchedStart = ("," + stylesRange + ",").indexOf("," + oldStylesGroup + ",") + startStylesRange;
    final int matchedEnd = matchedStart + oldStylesGroup.length();

    // Insert our new string at the range checked above
    localValidWidgetStyles =
            new StringBuffer(localValidWidgetStyles.substring(0, matchedStart)).append(newStylesGroup).append(
                    localValidWidgetStyles.substring(matchedEnd, localValidWidgetStyles.length())).toString();
  }

  /**
   * Removes one group and one adjoining separator from the widget's entry. The group arrives in
   * display form.
   */
  final void removeStylesGroup(final String qualifiedName, final String stylesGroup) {
    // Remove the spaces from the old group as these reside in the table
    final String oldStylesGroupNoSpaces = StringUtilities.replaceAll(stylesGroup, " ", "");

    // The beginning and the end of the range of localValidWidgetStyles where the style is to be removed
    int startStylesRange = 0;
    int endStylesRange = 0;

    // Retrieve the range in which the style group is removed. Start the search exactly after the qualified name
    startStylesRange = indexOfEntry(qualifiedName) + qualifiedName.length() + 1;
    endStylesRange = startStylesRange;
    for (int i = endStylesRange; i < localValidWidgetStyles.length(); i++) {

      // If we find an ';', or we are at the end, this is the end of our styles
      if (localValidWidgetStyles.charAt(i) == ';') {
        endStylesRange = i;
        break;
      } else if (i + 1 == localValidWidgetStyles.length()) {
        endStylesRange = i + 1;
        break;
      }
    }

    // Retrieve the existing styles
    final String stylesRange = localValidWidgetStyles.substring(startStylesRange, endStylesRange);

    // Retrieve the exact range of the old style group that we want to remove, matched whole
    // between ','s, so "SWT.A" never matches inside "SWT.A|SWT.B"
    int matchedStart = ("," + stylesRange + ",").indexOf("," + oldStylesGroupNoSpaces + ",") + startStylesRange;
    int matchedEnd = matchedStart + oldStylesGroupNoSpaces.length();

    // Check to see if we should also remove the ',' after or before the group
    if (localValidWidgetStyles.charAt(matchedStart - 1) == '=') {

      // The group is the first of the widget: also remove a following ',', but never a ';' and
      // nothing past the end of the String
      if (matchedEnd != localValidWidgetStyles.length() && localValidWidgetStyles.charAt(matchedEnd) == ',') {
        matchedEnd++;
      }

    } else if (localValidWidgetStyles.charAt(matchedStart - 1) == ',') {
      // Remove the ',' before the group
      matchedStart--;
    } else {
      // TODO
      Logger.log(new StringBuffer(
              "The valid widget styles String set, is in an incorrect format, no '=' or ',' character ")
              .append("found before a styles group, ").append(System.getProperty("line.separator")).append(
                      "getValidWidgetStyles() = ").append(localValidWidgetStyles).toString());
    }
    localValidWidgetStyles =
            new StringBuffer(localValidWidgetStyles.substring(0, matchedStart)).append(
                    localValidWidgetStyles.substring(matchedEnd, localValidWidgetStyles.length())).toString();
  }

  /**
   * Replaces the working string with the defaults for the given version. Widgets not named in the
   * hard-coded list below are kept after them.
   */
  private void resetStylesToADefaultVersion(final int[] version) {
    final String latestSWTVersion =
            "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;org.eclipse.swt.widgets.Caret=;org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;org.eclipse.swt.widgets.Link=;org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;org.eclipse.swt.browser.Browser=SWT.MOZILLA;org.eclipse.swt.widgets.Canvas=;org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.SHEET,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;org.eclipse.swt.opengl.GLCanvas=;org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;org.eclipse.swt.custom.TableCursor=SWT.BORDER;org.eclipse.swt.custom.CBanner=;org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG,SWT.DROP_DOWN;org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.SEARCH,SWT.ICON_CANCEL,SWT.ICON_SEARCH;org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;org.eclipse.swt.widgets.IME=;org.eclipse.swt.widgets.Item=;org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;org.eclipse.swt.custom.CTabItem=SWT.CLOSE;org.eclipse.swt.widgets.ExpandItem=;org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;org.eclipse.swt.widgets.TabItem=;org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;org.eclipse.swt.widgets.TableItem=;org.eclipse.swt.custom.TableTreeItem=;org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;org.eclipse.swt.widgets.TrayItem=;org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;org.eclipse.swt.widgets.TreeItem=;org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;org.eclipse.swt.widgets.Tray=";
    final String[] latestSWTVersionQualifiedNames = getWidgetQualifiedNames(latestSWTVersion);
    // Every widget named in the hard-coded list is stripped from the working string. What decides
    // the stripping is that list, not the chosen version's defaults. Entries outside it survive
    // and are appended after the new defaults.
    for (int i = 0; i < latestSWTVersionQualifiedNames.length; i++) {
      removeQualifiedName(latestSWTVersionQualifiedNames[i]);
    }

    // Add a ';' to the beggining of the String for formatting
    if (localValidWidgetStyles.length() != 0) {
      localValidWidgetStyles = new StringBuffer(";").append(localValidWidgetStyles).toString();
    }

    final String defaultStyles = UseValidSWTStylesAuditRule.getDefaultWidgetStyles(version);

    if (defaultStyles != null) {
      localValidWidgetStyles = new StringBuffer(defaultStyles).append(localValidWidgetStyles).toString();
    } else {
      // Log the unknown version
      Logger.log(new StringBuffer("Error, unknown version passed in resetToSWTDefault, version[0] = ").append(
              version[0]).append(" and version[1] = ").append(version[1]).append(", version set to: 3.5.")
              .toString());
      // Fall back to the SWT 3.5 default styles set
      localValidWidgetStyles =
              new StringBuffer(String.valueOf(UseValidSWTStylesAuditRule.getDefaultWidgetStyles(new int[] { 3, 5 })))
                      .append(localValidWidgetStyles).toString();
    }
  }

  // ------------------------------------------------------------
  // Inner classes for this class.
  private static class WidgetListLabelProvider extends LabelProvider {

    /**
     * No icon is shown next to a widget.
     */
    public Image getImage(final Object object) {
      return null;
    }

    // Method takes an object that will be displayed in the list and
    // returns a label for that object, in this case the class name
    // of the widget shown in the widget list on the left.
    public String getText(final Object object) {
      return ((WidgetData)object).toString();
    }
  }

  /**
   * Not static, because updateValidStylesSet reads the editor's working string. It holds a cached
   * copy of one widget's groups, which goes stale after edits until updateValidStylesSet runs.
   */
  class WidgetData {

    private String qualifiedName;
    private String[][] validStyles;

    public WidgetData(final String qualifiedName, final String[][] validStyles) {
      this.qualifiedName = qualifiedName;
      this.validStyles = validStyles;
    }

    public String getQualifiedName() {
      return qualifiedName;
    }

    public String getPackageName() {
      // Requires at least one '.' in the name, since substring cannot take the -1 that lastIndexOf
      // returns otherwise.
      return qualifiedName.substring(0, qualifiedName.lastIndexOf('.'));
    }

    public String getClassName() {
      // With no '.', lastIndexOf gives -1 and the whole name is returned.
      return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1, qualifiedName.length());
    }

    @Override
    public String toString() {
      return getClassName();
    }

    /**
     * Compares simple class names ignoring case, so widgets with the same class name in different
     * packages sort as equal.
     */
    public int compare(final WidgetData widgetData) {
      final String stringOne = getClassName();
      final String stringTwo = widgetData.getClassName();
      return stringOne.compareToIgnoreCase(stringTwo);
    }

    // Method used to return a String array that will be added to the list
    // composed of the styles that can be OR'ed together for the selected
    // item
    public String[] getValidStylesGroups() {

      // Example: [["SWT.A", "SWT.B"], ["SWT.C"]] gives ["SWT.A | SWT.B", "SWT.C"]. The add, edit
      // and remove handlers compare against this display form.
      if (validStyles.length == 0) {
        return new String[0];
      }
      final String[] result = new String[validStyles.length];

      // The styles of a group are joined by " | "
      for (int i = 0; i < validStyles.length; i++) {
        for (int j = 0; j < validStyles[i].length; j++) {
          if (j == 0) {
            result[i] = validStyles[i][0];
          } else {
            final String s = result[i];
            result[i] = new StringBuffer(s).append(" | ").append(validStyles[i][j]).toString();
          }
        }
      }
      return result;
    }

    // Used to update the internal double array of Strings that hold the
    // styles that can be OR'ed together for a given WidgetData object.
    // The value is updated using the localValidWidgetStyles String
    public void updateValidStylesSet() {
      validStyles = getDoubleArrayWidgetValidStyles(getQualifiedName());
    }

  }

  /**
   * Accepts only letters, digits, '.', '_' and '|'. Rejecting spaces keeps the stored string free
   * of them. Empty input counts as valid, and the handlers then ignore it.
   */
  class ValidStyleGroupValidator implements IInputValidator {

    // example of valid style: SWT.SINGLE
    // example of valid style: ACS.PR_LANG_PERL5
    public String isValid(final String input) {
      final char[] charArray = input.toCharArray();
      for (int i = 0; i < charArray.length; i++) {
        // Does not contain illegal characters
        if (!(Character.isLetterOrDigit(charArray[i]) || charArray[i] == '|' || charArray[i] == '.' ||
                charArray[i] == '_')) {
          return new StringBuffer("Input can't contain the character '").append(charArray[i]).append("'")
                  .toString();
        }
        // A style may not start with a digit
        if (Character.isDigit(charArray[i])) {
          if (i == 0) {
            return new StringBuffer("The first character of a field cannot be a digit: ").append(
                    charArray[0]).append("'").toString();
          } else if (charArray[i - 1] == '|') {
            return new StringBuffer("The first character of a field cannot be a digit: ")
                    .append(charArray[i]).append("'").toString();
          }

        }

        else {
          // Make sure nothing is missing between the pipes, you can't have pipe followed by a pipe
          if (input.indexOf("||") != -1) {
            return "Input can't have empty style argument: \"||\" found";
          }
          // You can't have a pipe at the beggining or end of the styles argument
          if (charArray[0] == '|') {
            return "Input can't have empty style argument: can't begin with '|'";
          }
          else if (charArray[charArray.length - 1] == '|') {
            return "Input can't have empty style argument: can't end with '|'";
          }
        }
      }
      // Null tells InputDialog the input is valid. Any other returned string is shown as the error
      // and disables OK.
      return null;
    }

  }
}
