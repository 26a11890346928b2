package com.lanrivia.assist.eclipse.ant.ui.export;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for an Export Set definition.
 */
public class ExportSetDefinitionPage
   extends ExportSetSpecificationPage
{
   /** Name of page */
   public static final String PAGE_NAME = "ExportSetDefinitionPage";

   /** Title of the page */
   public static final String TITLE = "Create or modify an Export Set";

   /** Title when in create mode */
   public static final String TITLE_CREATE = "Create a new Export Set";

   /** Title when in modify mode */
   public static final String TITLE_MODIFY = "Modify an existing Export Set";


   /** Component in which to edit the Export Set */
   private ExportSetDefinitionPanel _exportSetDefPanel;

   /** The workbench on which the wizard was launched */
   private IWorkbench _workbench;

   /** Selection that was in effect when this context was initialized from a workbench */
   private IStructuredSelection _initialSelection;

   /** Creates a new Export Set definition page */
   public ExportSetDefinitionPage(ExportSetPage.Model model)
   {
      // TITLE is only the initial title; updateContent replaces it with the create or modify
      // title.
      super(PAGE_NAME, TITLE, null, model);
   }


   /** Initializes this page */
   public void init(IWorkbench workbench, IStructuredSelection selection)
   {
      // Must run before createControl, which passes these to the panel.
      _workbench = workbench;
      _initialSelection = selection;
   }

   /** Creates the SWT controls for the WizardPage */
   public void createControl(Composite parent)
   {
      // Build UI...
      Composite composite = new Composite(parent, SWT.NONE);
      // Fill and grab in both directions so the page grows with the wizard.
      GridData data = new GridData();
      data.horizontalAlignment = GridData.FILL;
      data.grabExcessHorizontalSpace = true;
      data.verticalAlignment = GridData.FILL;
      data.grabExcessVerticalSpace = true;
      composite.setLayoutData(data);
      
      GridLayout mainLayout = new GridLayout();
      composite.setLayout(mainLayout);
      // The default GridLayout has one column, so controls stack top to bottom in the order
      // created here.
      createFileNameFields(composite);
      _exportSetDefPanel = new ExportSetDefinitionPanel(composite, SWT.NONE);
      data = new GridData();
      data.grabExcessHorizontalSpace = true;
      data.grabExcessVerticalSpace = true;
      data.horizontalAlignment = GridData.FILL;
      data.verticalAlignment = GridData.FILL;
      _exportSetDefPanel.setLayoutData(data);
      _exportSetDefPanel.init(_workbench, _initialSelection);
      createExecuteCheckbox(composite);

      // The wizard uses this as the page's top-level control.
      setControl(composite);

      PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.lanrivia.assist.eclipse.export_set_definition_page_context");
   }


   private void createFileNameFields(Composite parent)
   {
   }


   /**
    * Requires createControl to have run, since the panel is used below.
    */
   protected void updateContent()
   {
      IFile file = getExportSetFile();
      // Modify mode only when the file already exists on disk.
      setTitle(file != null && file.exists() ? TITLE_MODIFY : TITLE_CREATE);
      setMessage(file != null ? "Export Set: " + file.getFullPath().toString() : "");
      
      ExportSet exportSet = getExportSet();
      
      _exportSetDefPanel.setExportSet(exportSet);
      // The page can complete only once an export set is available.
      setPageComplete(exportSet != null);
   }
}
