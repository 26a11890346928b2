/*
 * Builds a type-list area for audit rules that carry a list of type names: an optional label, a
 * scrolling list, and an Add/Remove button stack, layered on the base editor's severity and
 * parameter handling. Type names move from an AuditRuleWithTypeList into the list in fillEditor.
 * They go back to the rule as TypeInfo entries in applyChanges, all sharing one subclass flag, and
 * are replaced by the rule's default types in restoreDefaults. createTypeListEditor must run
 * before any of these, since they all use typeList and removeButton. Add opens a workspace type
 * dialog and inserts the chosen fully qualified name in alphabetical position.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public abstract class AuditRuleWithTypeListEditor extends BasicAuditRuleEditor
{
	/**
	 * Created only when createTypeListEditor gets a non-null label text, so it can stay null;
	 * setTypeListEditorEnabled checks for that before using it.
	 */
	protected Label primaryLabel;
	protected List typeList;
	protected Button addButton;
	protected Button removeButton;

   /**
    * The label and the panel each span columnCount columns of the parent's grid, so columnCount
    * should match the parent's GridLayout for the area to fill a whole row.
    */
   public void createTypeListEditor(Composite parent, int columnCount, String labelText)
   {
	   if (labelText != null)
	   {
	      primaryLabel = new Label(parent, SWT.NONE);
	      primaryLabel.setText(labelText);
	      GridData data = new GridData();
	      data.horizontalSpan = columnCount;
	      primaryLabel.setLayoutData(data);
	   }

      // Two-column panel with the list on the left and the button stack on the right; zero margins
      // keep it aligned with the parent's other rows.
      Composite panel = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      panel.setLayout(layout);
      GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL |
                                   GridData.GRAB_VERTICAL |
                                   GridData.HORIZONTAL_ALIGN_FILL |
                                   GridData.GRAB_HORIZONTAL);
      data.horizontalSpan = columnCount;
      panel.setLayoutData(data);

      typeList = new List(panel, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      data = new GridData(GridData.VERTICAL_ALIGN_FILL |
                          GridData.GRAB_VERTICAL |
                          GridData.HORIZONTAL_ALIGN_FILL |
                          GridData.GRAB_HORIZONTAL);
      data.widthHint = 100;
      data.heightHint = 100;
      // The 100 by 100 hints set the list's preferred size before it grabs spare space, and the
      // 16-pixel indent places it under the label.
      data.horizontalIndent = 16;
      typeList.setLayoutData(data);
      typeList.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            int count = typeList.getSelectionCount();
            // Remove is enabled only while at least one row is selected.
            removeButton.setEnabled(count > 0);
         }
      });

      Composite buttons = new Composite(panel, SWT.NONE);
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      buttons.setLayout(layout);
      data = new GridData(GridData.VERTICAL_ALIGN_FILL);
      buttons.setLayoutData(data);

      addButton = new Button(buttons, SWT.PUSH);
      addButton.setText("Add...");
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      addButton.setLayoutData(data);
      addButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            browseForType();
         }
      });

      removeButton = new Button(buttons, SWT.PUSH);
      removeButton.setText("Remove");
      // Starts disabled because a new list has no selection.
      removeButton.setEnabled(false);
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      removeButton.setLayoutData(data);
      removeButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            // First, remove the selected types
            int[] selectedIndices = typeList.getSelectionIndices();
            // Walks the selected indices from the end of the array so that, with indices in
            // ascending order, each removal leaves the rows still to be removed in place; e.g. for
            // {1, 3}, removing 3 then 1 is correct, whereas removing 1 first would move old row 3
            // to index 2.
            for (int i = selectedIndices.length - 1; i >= 0; i--)
               typeList.remove(selectedIndices[i]);

            // Then disable the remove button
            removeButton.setEnabled(false);
         }
      });

      // This empty label grabs the leftover vertical space, which keeps the two buttons packed at
      // the top of the column.
      Label filler = new Label(buttons, SWT.NONE);
      data = new GridData(GridData.VERTICAL_ALIGN_FILL |
                          GridData.GRAB_VERTICAL);
      filler.setLayoutData(data);
   }

   /**
    * Appends the rule's type names in the order getTypes returns them, after the base class fills
    * severity and parameters. It does not clear the list first, so it expects the empty list left
    * by createTypeListEditor.
    */
   public void fillEditor(AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      if (auditRule instanceof AuditRuleWithTypeList)
      {
         AuditRuleWithTypeList rule = (AuditRuleWithTypeList)auditRule;

         AuditRuleWithTypeList.TypeInfo[] types = rule.getTypes();
         for (int i = 0; i < types.length; i++)
            typeList.add(types[i].getTypeName());
      }
   }

	public void setTypeListEditorEnabled(boolean enabled) {
		if(primaryLabel != null) primaryLabel.setEnabled(enabled);
		typeList.setEnabled(enabled);
		addButton.setEnabled(enabled);
		// Remove comes back only if the area is being enabled and rows are still selected.
		removeButton.setEnabled(enabled && typeList.getSelectionCount() > 0);
	}

   /**
    * Rebuilds the rule's whole type array from the list's current items, in list order.
    * includesSubclasses is read once, so every entry gets the same flag; e.g. items a.A and b.B in
    * a subclass-aware editor become two TypeInfo entries, both flagged true.
    */
   public void applyChanges(AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      if (auditRule instanceof AuditRuleWithTypeList)
      {
         AuditRuleWithTypeList rule = (AuditRuleWithTypeList)auditRule;

         // Convert the TypeList into an array of TypeInfo.
         boolean includesSubclasses = includesSubclasses();
         String[] items = typeList.getItems();
         int count = items.length;
         AuditRuleWithTypeList.TypeInfo[] types = new AuditRuleWithTypeList.TypeInfo[count];
         for (int i = 0; i < count; i++)
         {
            // TypeInfo is an inner class of the rule, so each entry is created against this rule
            // instance.
            types[i] = rule.new TypeInfo(items[i], includesSubclasses);
         }
         rule.setTypes(types);
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);

      if (auditRule instanceof AuditRuleWithTypeList)
      {
         AuditRuleWithTypeList rule = (AuditRuleWithTypeList)auditRule;

         AuditRuleWithTypeList.TypeInfo[] types = rule.getDefaultTypes();

         // First remove all the types from the TypeList
         typeList.removeAll();

         // Then add all the default types
         for (int i = 0; i < types.length; i++)
         {
            typeList.add(types[i].getTypeName());
         }

         // removeAll drops any selection, so Remove is disabled to match.
         removeButton.setEnabled(false);
      }
   }

   /**
    * An implementation of this method can return true if subclasses of the classes/interfaces in
    * this list should be examined. The default implementation returns false which means that only
    * classes/interfaces that match this list will be examined.
    *
    * @return true if subclasses should be examined, as well as the classes/interfaces in this list
    */
   protected boolean includesSubclasses()
   {
      return false;
   }

   protected void browseForType()
   {
      SelectionDialog dialog = null;
      Shell shell = typeList.getShell();

      try
      {
         // Searches the whole workspace for the element kinds given by getSearchType; the final
         // false asks for single selection.
         dialog = JavaUI.createTypeDialog(shell,
                                          new ProgressMonitorDialog(shell),
                                          SearchEngine.createWorkspaceScope(),
                                          getSearchType(),
                                          false);
         dialog.setTitle("Select a Type");
         dialog.setMessage("Select the type that should be added to the list:");
         // Cancelling leaves the list unchanged.
         if (dialog.open() == Window.CANCEL)
            return;

         Object[] types = dialog.getResult();
         if ((types != null) &&
             (types.length > 0))
         {
            // Only the first result is used, and its fully qualified name is the text stored in
            // the list.
            String className = ((IType)types[0]).getFullyQualifiedName();

            // Place the item so that the list will always be sorted.
            String[] items = typeList.getItems();
            for (int i = 0; i < items.length; i++)
            {
               // Inserts before the first item that String.compareTo ranks after the new name
               // (case-sensitive); e.g. items [a.A, c.C] and new b.B gives index 1. A name equal
               // to an existing item is not rejected and lands after it.
               if (items[i].compareTo(className) > 0)
               {
                  typeList.add(className, i);
                  return; // Nothing else to do. We found the right spot for it.
               }
            }

            // If we get this far, then we didn't find anything that was alphabetically
            // after the item we're trying to add, so just add it to the end of the list.
            typeList.add(className);
         }
      }
      catch (JavaModelException exception)
      {
         // A failure to build the dialog is logged and reported, and the list is left unchanged.
         Logger.log(exception);
         MessageDialog.openError(shell,
                                 "Internal Error",
                                 "Could not open the Find Type dialog because of an internal error. The details are in the log file.");
      }
   }

   /**
    * Return the type of object for which to search.
    *
    * @return the element kinds passed to JavaUI.createTypeDialog
    */
   protected int getSearchType()
   {
      return 6;
   }
}
