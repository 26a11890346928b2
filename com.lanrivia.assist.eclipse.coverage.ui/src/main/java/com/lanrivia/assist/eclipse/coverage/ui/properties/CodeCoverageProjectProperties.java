/*
 * Shows a project property page with a checkbox for instrumenting the project for code coverage
 * and two filter lists, one of classes to include and one of classes to exclude, each with Add and
 * Remove buttons. createContents builds the widgets and loads their initial state from
 * ProjectUtilities. Listeners then keep each Remove button's enabled state tied to its list's
 * selection, and updateEnablement greys out all filter controls while the checkbox is clear. Edits
 * live only in the widgets until performOk writes the checkbox state and both lists back to the
 * project. performDefaults resets the widgets only.
 */
package com.lanrivia.assist.eclipse.coverage.ui.properties;

import com.lanrivia.assist.eclipse.coverage.util.ProjectUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Provide UI access for controlling a project's code coverage properties.
 * 
 */
public class CodeCoverageProjectProperties
   extends PropertyPage
{
   /**
    * The checkbox state drives updateEnablement and is saved as the project's coverage nature in
    * performOk.
    */
   private Button hasCodeCoverageNature;

   /**
    * Package-visible because the anonymous selection listeners built in createContents read it.
    */
   List inclusionList;

   private Label  inclusionLabel;

   private Button addInclusionButton;

   Button         removeInclusionButton;


   List exclusionList;

   private Label  exclusionLabel;

   private Button addExclusionButton;

   Button         removeExclusionButton;

   public CodeCoverageProjectProperties()
   {
      super();
   }

   /**
    * Answer the project adaptable for whom this element applies.
    * 
    */
   public IProject getProject()
   {
      // Adapts the page's element to IProject through the cached Class, resolving it by name only
      // the first time it is needed.
      return (IProject)getElement().getAdapter(iProjectClass != null ? iProjectClass
         : (iProjectClass = class$("org.eclipse.core.resources.IProject")));
   }

   /**
    * Caches the IProject Class after its first lookup through class$, so later getProject calls
    * skip the by-name lookup.
    */
   static Class iProjectClass;

   /**
    * Create the contents of the property page that allow a developer to
    * customize this element's properties.
    * 
    */
   protected Control createContents(Composite parent)
   {
      IProject project = getProject();

      // Create the main panel
      Composite mainPanel = new Composite(parent, SWT.NONE);

      // Two unequal columns: full-width rows span both, while each filter list sits in the first
      // column and its button group in the second.
      GridLayout layout = new GridLayout(2, false /* not equal col widths */);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      mainPanel.setLayout(layout);
      mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

      hasCodeCoverageNature = new Button(mainPanel, SWT.CHECK);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      hasCodeCoverageNature.setLayoutData(data);
      hasCodeCoverageNature.setText("Instrument for code coverage");
      // The checkbox starts from the project's current nature, so reopening the page reflects what
      // was last saved.
      hasCodeCoverageNature.setSelection(ProjectUtilities.getHasCodeCoverageNature(project));
      hasCodeCoverageNature.addSelectionListener(new SelectionListener()
      {
         public void widgetSelected(SelectionEvent event)
         {
            //
            // Update the enabled states of our controls
            //
            updateEnablement();
         }

         public void widgetDefaultSelected(SelectionEvent event)
         {
            // empty
         }
      });

      Label label = new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      label.setLayoutData(data);

      inclusionLabel   = new Label(mainPanel, SWT.NONE);
      inclusionLabel.setText("Produce coverage information for classes matching:");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      inclusionLabel.setLayoutData(data);

      inclusionList = new List(mainPanel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
      data = new GridData(
         GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
            | GridData.GRAB_VERTICAL);
      data.heightHint = 100;
      data.widthHint = 100;
      // The indent sets the list visually beneath its heading label.
      data.horizontalIndent = 16;
      inclusionList.setLayoutData(data);
      inclusionList.setItems(ProjectUtilities.getInclusionList(project));
      inclusionList.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            // Remove is usable only while an item is selected.
            removeInclusionButton.setEnabled(inclusionList.getSelectionCount() > 0);
         }

         public void widgetDefaultSelected(SelectionEvent event)
         {
            // A default selection, such as a double-click, is handled the same as a plain
            // selection.
            widgetSelected(event);
         }
      });

      Composite buttonGroup = new Composite(mainPanel, SWT.NONE);
      buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      buttonGroup.setLayout(layout);

      addInclusionButton = new Button(buttonGroup, SWT.PUSH);
      addInclusionButton.setText("Add...");
      addInclusionButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      addInclusionButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            addFilter(inclusionList, "Add Inclusion Filter", "Enter the inclusion filter to be added:");
         }
      });

      removeInclusionButton = new Button(buttonGroup, SWT.PUSH);
      removeInclusionButton.setText("Remove");
      // Starts disabled because no item is selected yet; updateEnablement at the end of
      // createContents recomputes it.
      removeInclusionButton.setEnabled(false);
      removeInclusionButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING
         | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
      removeInclusionButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            removeFilter(inclusionList);
         }
      });

      exclusionLabel = new Label(mainPanel, SWT.NONE);
      exclusionLabel.setText("But excluding classes matching:");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 2;
      exclusionLabel.setLayoutData(data);

      exclusionList = new List(mainPanel, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
      data = new GridData(
         GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
            | GridData.GRAB_VERTICAL);
      data.heightHint = 100;
      data.widthHint = 100;
      data.horizontalIndent = 16;
      exclusionList.setLayoutData(data);
      exclusionList.setItems(ProjectUtilities.getExclusionList(project));
      exclusionList.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            removeExclusionButton.setEnabled(exclusionList.getSelectionCount() > 0);
         }

         public void widgetDefaultSelected(SelectionEvent event)
         {
            widgetSelected(event);
         }
      });

      buttonGroup = new Composite(mainPanel, SWT.NONE);
      buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      buttonGroup.setLayout(layout);

      addExclusionButton = new Button(buttonGroup, SWT.PUSH);
      addExclusionButton.setText("Add...");
      addExclusionButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      addExclusionButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            addFilter(exclusionList, "Add Exclusion Filter", "Enter the exclusion filter to be added:");
         }
      });

      removeExclusionButton = new Button(buttonGroup, SWT.PUSH);
      removeExclusionButton.setText("Remove");
      removeExclusionButton.setEnabled(false);
      removeExclusionButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING
         | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
      removeExclusionButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            removeFilter(exclusionList);
         }
      });

      // Must run after every control exists, because it touches all of them; an unchecked box then
      // disables the filters from the start.
      updateEnablement();

      return mainPanel;
   }

   /**
    * Prompts for one filter string and inserts it into the given list at the position that keeps a
    * sorted list sorted.
    */
   final void addFilter(final List filterList, String title, String message)
   {
      Shell shell = filterList.getShell();

      InputDialog dialog = new InputDialog(shell, title, message, "", new IInputValidator()
      {
         public String isValid(String newText)
         {
            // Empty or whitespace-only text is rejected here. The stored text is trimmed after the
            // dialog closes.
            if (newText.trim().length() == 0)
            {
               // A non-null message from the validator keeps the dialog's OK button disabled, so
               // blank filters never reach the list.
               return "The filter cannot be empty.";
            }
            
            return null;
         }
      });
      
      // Any return code other than cancel is treated as acceptance.
      if (dialog.open() != IDialogConstants.CANCEL_ID)
      {
         String filter = dialog.getValue().trim();

         //
         // Look for the appropriate place to insert this so the sorted items
         // remain sorted.
         //
         String[] filters = filterList.getItems();
         
         // Inserts before the first existing item that sorts after the new one, using
         // case-sensitive String.compareTo. For example, with items "a.*" and "c.*", adding "b.*"
         // finds "c.*" greater at index 1 and inserts there. An equal item compares as 0, so a
         // duplicate lands after its twin rather than being rejected.
         for (int i = 0; i < filters.length; i++)
         {
            if (filters[i].compareTo(filter) > 0)
            {
               filterList.add(filter, i);
               return;
            }
         }

         // No item sorts after the new filter, so it goes at the end, which also covers an empty
         // list.
         filterList.add(filter);
      }
   }

   final void removeFilter(List filterList)
   {
      int[] indices = filterList.getSelectionIndices();

      // Removes from the highest index down so earlier removals don't shift indices still to be
      // removed. With selections 1 and 3, removing 1 first would move item 3 to index 2.
      for (int i = indices.length - 1; i >= 0; i--)
      {
         filterList.remove(indices[i]);
      }
   }

   /**
    * Update the enabled state of the various filter controls to only be enabled
    * when we are to have code coverage performed on the project.
    */
   private void updateEnablement()
   {
      // The filter controls follow the checkbox. Remove buttons additionally need a selection,
      // matching the rule the list listeners apply.
      boolean enabled = hasCodeCoverageNature.getSelection();

      inclusionList.setEnabled(enabled);
      inclusionLabel.setEnabled(enabled);
      addInclusionButton.setEnabled(enabled);
      removeInclusionButton.setEnabled(enabled && inclusionList.getSelectionCount() > 0);

      exclusionList.setEnabled(enabled);
      exclusionLabel.setEnabled(enabled);
      addExclusionButton.setEnabled(enabled);
      removeExclusionButton.setEnabled(enabled && exclusionList.getSelectionCount() > 0);
   }

   /*
    * @see IPreferencePage#performOk()
    */
   public boolean performOk()
   {
      IProject project = getProject();

      // Remember whether the project should be instrumented for code coverage.
      ProjectUtilities.setHasCodeCoverageNature(project, hasCodeCoverageNature.getSelection());
      
      // Both lists are saved exactly as displayed, in their current order.
      ProjectUtilities.setFilters(project, inclusionList.getItems(), exclusionList.getItems());

      // Answer success
      return true;
   }

   /*
    * @see PreferencePage#performDefaults()
    */
   protected void performDefaults()
   {
      // Resets only the widgets. Nothing reaches the project until performOk runs.
      hasCodeCoverageNature.setSelection(false);
      
      inclusionList.setItems(ProjectUtilities.DEFAULT_INCLUSION_LIST);
      exclusionList.setItems(ProjectUtilities.DEFAULT_EXCLUSION_LIST);

      // Resetting the list items changes their selection state, so enablement is recomputed for
      // the cleared checkbox.
      updateEnablement();

      super.performDefaults();
   }


   /**
    * Looks up a class by fully qualified name and rethrows a failed lookup as
    * NoClassDefFoundError, which is unchecked, so callers such as getProject need no try block.
    */
   static Class class$(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
