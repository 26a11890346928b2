/*
 * Wizard page that lets the user either pick an existing export set file or name a project and
 * project-relative path for a new one. init chooses the default project and file from the
 * selection, the active editor, the last export set used or the known export set paths; those
 * defaults reach the widgets only if init runs before createControl. Every widget listener keeps
 * the "new" radio and the existing-set panel mutually exclusive and then calls updateButtons,
 * which revalidates through updateState to set the message and page completion. finish loads and
 * runs a chosen existing set, while updateModel hands either the existing file or the new file
 * handle to the shared model.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that asks what kind of export set to create/use.
 */
public
class ExportSetSelectionPage
    extends ExportSetPage 
{
    
    //----------------------------------------------------------------------
    //  Static data
    
    public static final String PAGE_NAME = "ExportSetSelectionPage"; // Do not NLS
    /**
     * Passed to the superclass as the page title, together with PAGE_NAME.
     */
    public static final String TITLE = "Select an Export Set";

    
    //----------------------------------------------------------------------
    //  Instance data

    /** Project to default the new export set to. Note that this may be {@code null}. */
    private IProject _initialProject;

    /** An existing export set file to select by default. Note that this may be {@code null}. */
    private IFile _initialExportSetFile;

    /**
     * Its selection decides which branch updateState and getNewExportSetFile take; the listeners
     * set or clear it as the user touches either section.
     */
    Button _newExportSetRadio;
    private Combo _projectCombo;
    private Text _fileNameField;
    /**
     * A null selected file in this panel is what updateModel and canFinish treat as "create a new
     * export set".
     */
    ExportSetSelectionPanel _existingExportSetPanel;


    //----------------------------------------------------------------------
    //  Construction
    
    public 
    ExportSetSelectionPage( Model model )
    {
        // The page is created without an image.
        super( PAGE_NAME, TITLE, null /*image*/, model );
    }


    //----------------------------------------------------------------------
    //  Wizard page behavior

    /** Initialize from the current selection. */
    public void
    init( IWorkbench workbench, IStructuredSelection selection )
    {
        // Computing export set path names can take a while, so compute these now,
        // rather than wait for the first time they are requested.
        ExportSettings.quickScanExportSetPathNames();
        
        // Only the first element of a multiple selection is considered.
        Object selected = (selection == null) ? null : selection.getFirstElement();
        
        if( selected == null )
        {
            // With nothing selected, the file open in the active editor is used instead, if there
            // is one.
            IWorkbenchPage page = CodeProUI.getWorkbenchWindow().getActivePage();
            IEditorPart editor = (page == null) ? null : page.getActiveEditor();
            IEditorInput openEditorResource = (editor == null) ? null : editor.getEditorInput();
            if( openEditorResource instanceof IFileEditorInput )
            {
                selected = ((IFileEditorInput)openEditorResource).getFile();
            }
        }
        
        // These checks are not exclusive and later matches overwrite earlier ones; an IFile also
        // passes the IResource check, so its own project becomes the default.
        if( selected instanceof IProject )
        {
            _initialProject = (IProject) selected;
        }
        if( selected instanceof IJavaElement )
        {
            _initialProject = ((IJavaElement)selected).getJavaProject().getProject();
        }
        if( selected instanceof IResource )
        {
            _initialProject = ((IResource)selected).getProject();
        }
        if( selected instanceof IFile )
        {
            IFile file = (IFile)selected;
            // Only an .xml file that ExportSettings accepts as an export set becomes the default,
            // and its full path is recorded with ExportSettings.
            if( "xml".equalsIgnoreCase( file.getFileExtension() )
                && ExportSettings.isValidExportSet( file ) )
            {
                _initialExportSetFile = file;
                ExportSettings.addExportSetPathName( file.getFullPath().toString() );
            }
        }
        // Falls back to the last export set used, but only while that file still exists.
        if( (_initialExportSetFile == null)
            && (ExportSettings.getLastExportSet() != null)
            && ExportSettings.getLastExportSet().exists() )
        {
            _initialExportSetFile = ExportSettings.getLastExportSet();
        }
        // Takes the first known path that resolves to a workspace file, limited to the initial
        // project when one is known; an entry living in project Q is skipped when the initial
        // project is P.
        if( _initialExportSetFile == null )
        {
            IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
            String[] exportSetPathNames = ExportSettings.getExportSetPathNames();
            for( int i = 0; i < exportSetPathNames.length; i++ )
            {
                IResource candidate = workspaceRoot.findMember(exportSetPathNames[i]);
                if( (candidate instanceof IFile)
                    && ((_initialProject == null)
                        || candidate.getProject().equals( _initialProject )) )
                {
                    _initialExportSetFile = (IFile)candidate;
                    break;
                }
            }
        }
        // A chosen file overrides the project so the project combo agrees with the preselected
        // export set.
        if( _initialExportSetFile != null )
        {
            _initialProject = _initialExportSetFile.getProject();
        }
    }

    /**
     * Create the GUI.
     */
    public void 
    createControl( Composite parent )
    {
        // No style bits are set; the composite fills and grows with the wizard area.
        Composite composite = new Composite( parent, SWT.NULL );        
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        composite.setLayoutData( gridData );

        GridLayout mainLayout = new GridLayout();
        composite.setLayout( mainLayout );

        // The existing-set section is built first and sits on top; updateState below needs both
        // this panel and the radio button to exist.
        createExistingExportSetControls( composite );

        // An empty label serves as a vertical gap between the two sections.
        Label spacer = new Label( composite, SWT.NONE );
        gridData = new GridData();
        spacer.setLayoutData( gridData );
        
        createNewExportSetControls( composite );

        // Sets the initial message and page completion before the page is shown.
        updateState();

        setControl( composite );
        
        // Attaches the context help id to the whole page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( composite, "com.lanrivia.assist.eclipse.export_set_selection_page_context" );
    }

    private void
    createNewExportSetControls( Composite composite )
    {
        _newExportSetRadio = new Button( composite, SWT.RADIO );
        _newExportSetRadio.setText("Create a new Export Set");
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.END;
        _newExportSetRadio.setLayoutData( gridData );
        // "New" starts selected only when init found no existing export set to preselect.
        _newExportSetRadio.setSelection( _initialExportSetFile == null );
        _newExportSetRadio.addSelectionListener(new SelectionAdapter() 
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Radio buttons also report deselection, so the panel is cleared only when
                    // this button becomes selected.
                    if( _newExportSetRadio.getSelection() )
                    {
                        // Clearing the panel selection is what later makes updateModel create a
                        // new export set.
                        _existingExportSetPanel.setSelectedFile( null );
                        updateButtons();
                    }
                }
            });

        Composite creationPanel = new Composite( composite, SWT.NULL );        
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        // Indents the creation fields under the radio button.
        gridData.horizontalIndent = 20;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        creationPanel.setLayoutData( gridData );

        GridLayout buttonLayout = new GridLayout();
        // Three columns: the project row is label plus combo spanning two cells, and the file row
        // is label, text field and Browse button.
        buttonLayout.numColumns = 3;
        buttonLayout.marginHeight = 0;
        buttonLayout.marginWidth = 0;
        creationPanel.setLayout( buttonLayout );

        Label projectLabel = new Label( creationPanel, SWT.NONE );
        projectLabel.setText("Project:");
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.END;
        projectLabel.setLayoutData( gridData );

        _projectCombo = new Combo( creationPanel, SWT.DROP_DOWN );
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = GridData.FILL;
        _projectCombo.setLayoutData( gridData );
        _projectCombo.setToolTipText("The project to contain the new export set");
        // Filled before the listeners below are attached, so setting the default project text does
        // not switch the page into "new" mode.
        addKnownProjects();
        _projectCombo.addSelectionListener(new SelectionAdapter() 
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Choosing a project implies the user wants a new export set.
                    _newExportSetRadio.setSelection( true );
                    _existingExportSetPanel.setSelectedFile( null );
                    updateButtons();
                }
            });
        _projectCombo.addModifyListener(new ModifyListener()
            {
                public void modifyText( ModifyEvent e )
                {
                    // Typing into the combo triggers the same switch to "new" mode as picking from
                    // its list.
                    _newExportSetRadio.setSelection( true );
                    _existingExportSetPanel.setSelectedFile( null );
                    updateButtons();
                }
            });

        Label nameLabel = new Label( creationPanel, SWT.NONE );
        nameLabel.setText("File Path:");
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.END;
        nameLabel.setLayoutData( gridData );
        
        _fileNameField = new Text( creationPanel, SWT.SINGLE | SWT.BORDER );
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        _fileNameField.setLayoutData( gridData );
        _fileNameField.setToolTipText("The relative path of the file containing the definition of the export set");
        // The default name is set before the modify listener is attached, so it does not deselect
        // a preselected existing set.
        _fileNameField.setText("export.xml");
        _fileNameField.addModifyListener(new ModifyListener()
            {
                public void modifyText( ModifyEvent e )
                {
                    _newExportSetRadio.setSelection( true );
                    _existingExportSetPanel.setSelectedFile( null );
                    updateButtons();
                }
            });

        Button browseButton;
        browseButton = new Button( creationPanel, SWT.NONE );
        browseButton.setText("Browse...");
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.CENTER;
        browseButton.setLayoutData( gridData );
        browseButton.addSelectionListener( new SelectionAdapter()
            {
                    public void widgetSelected( SelectionEvent e )
                    {
                        openFileNameBrowser();
                    }
            });
    }

    private void
    createExistingExportSetControls( Composite composite )
    {
        // Passed to the panel as its must-exist flag.
        boolean mustExist = true;
        _existingExportSetPanel = new ExportSetSelectionPanel( composite, SWT.NULL, mustExist,
                                                               "Select an existing Export Set" );
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        _existingExportSetPanel.setLayoutData( gridData );
        // Preselects the file chosen in init; with null, nothing is selected.
        _existingExportSetPanel.setSelectedFile( _initialExportSetFile );
        _existingExportSetPanel.addSelectionListener(new SelectionAdapter() 
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Picking an existing set turns the "new" radio off, so updateState checks the
                    // panel instead.
                    _newExportSetRadio.setSelection( false );
                    updateButtons();
                }
            });
    }

    private IProject
    getSelectedProject()
    {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        // Blank or whitespace text yields null; any other text yields a workspace project handle
        // by that name, which need not exist.
        String projName = _projectCombo.getText();
        return ((projName == null) || (projName.trim().length() == 0))
            ? null : workspaceRoot.getProject( projName );
    }

    private void
    setSelectedProject( IProject proj )
    {
        // A null project clears the combo text.
        _projectCombo.setText( (proj != null) ? proj.getName() : "" );
    }

    private void
    addKnownProjects()
    {
        IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        // Sorted by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
        // "alpha".
        Arrays.sort( allProjects,
                     new Comparator()
                         {
                             public int 
                             compare( Object o1, Object o2 )
                             { 
                                 return ((IProject)o1).getName().compareTo( ((IProject)o2).getName() );
                             }
                         });
        for( int i = 0; i < allProjects.length; i++ )
        {
            _projectCombo.add( allProjects[i].getName() );
        }
        IProject selected = _initialProject;
        // Without an initial project the alphabetically first project is chosen; with no projects
        // the combo stays blank and updateState reports that one must be created.
        if( (selected == null) && (allProjects.length > 0) )
        {
            selected = allProjects[0];
        }
        setSelectedProject( selected );
    }

    /**
     *  Opens the project file dialog.  If a file is selected, its project is
     *  selected and its project relative path is stored in the file name field.
     */
    final void
    openFileNameBrowser()
    {
        // The browser starts from the currently selected project, which may be null, and is given
        // the xml extension and the export set filters.
        IFile candidate = CodeProUI.openFileNameBrowser( getShell(),
                                                           getSelectedProject(), false,
                                                           "xml",
                                                           ExportSettings.FILE_NAME_FILTERS );
        // A cancelled browse leaves every field unchanged.
        if( candidate == null )
        {
            return;
        }
        // Setting the combo and field text already fires their modify listeners; the explicit
        // calls below make the switch to "new" mode regardless.
        setSelectedProject( candidate.getProject() );
        _fileNameField.setText( candidate.getProjectRelativePath().toString() );
        _newExportSetRadio.setSelection( true );
        _existingExportSetPanel.setSelectedFile( null );
        updateButtons();
    }

    
    //----------------------------------------------------------------------
    //  Accessing

    /** Overriden to also call {@link #updateState}. */
    protected void 
    updateButtons()
    {
        // updateState runs first so the messages and page completion are current when the
        // superclass refreshes.
        updateState();
        super.updateButtons();
    }

    /** Update the page state to reflect the current selections. */
    protected void
    updateState()
    {
        if( _newExportSetRadio.getSelection() )
        {
            // Analyze the new export set file name
            String pathName = _fileNameField.getText();
            // An empty name is a prompt rather than an error, but the page stays incomplete.
            if( pathName.length() == 0 )
            {
                setErrorMessage( null );
                setMessage( "Please enter a new export file name" );
                setPageComplete( false );
            }
            else
            {
                IPath path = new Path( pathName );
                IProject project = getSelectedProject();
                // Null only when the combo text is blank, because getSelectedProject returns a
                // handle for any other name.
                if( project == null )
                {
                    setMessage( null );
                    setErrorMessage( "Must create at least one project first" );
                    setPageComplete( false );
                }
                else if( project.findMember( path ) != null )
                {
                    IResource file = project.findMember( path );
                    setMessage( null );
                    setErrorMessage( file.getFullPath().toString() + " already exists" );
                    setPageComplete( false );
                }
                else
                {
                    setErrorMessage( null );
                    // A name without the .xml extension only earns a hint; the page is still
                    // complete.
                    setMessage( "xml".equalsIgnoreCase( path.getFileExtension() )
                                  ? "Select Next to define the new Export Set"
                                  : "Export Set file names typically end with \".xml\"");
                    setPageComplete( true );
                }
            }
        }
        else
        {
            // Analyze the existing export set selection
            String pathName = _existingExportSetPanel.getSelectedPathName();
            // A null path name means nothing is chosen; a path name with no resolved file means
            // the panel could not accept it as an export set.
            if( pathName == null )
            {
                setErrorMessage( null );
                setMessage( "Please select an existing export set" );
                setPageComplete( false );
            }
            else if( _existingExportSetPanel.getSelectedFile() == null )
            {
                setMessage( null );
                setErrorMessage( pathName + " is not a valid Export Set" );
                setPageComplete( false );
            }
            else
            {
                setErrorMessage( null );
                setMessage( "Select Finish to execute or Next to modify the Export Set" );
                setPageComplete( true );
            }
        }
    }

    /** Overriden to only allow finishing when an existing export set is selected. */
    public boolean 
    canFinish()
    {
        // Finish is offered only while an existing export set is selected, never in "new" mode.
        return super.canFinish()
            && (_existingExportSetPanel.getSelectedFile() != null);
    }

    public IFile
    getSelectedExistingExportSetFile()
    {
        return _existingExportSetPanel.getSelectedFile();
    }

    public IFile
    getNewExportSetFile()
    {
        // Returns null in the same cases where updateState marks "new" mode incomplete: existing
        // mode, an empty name, or a path that already exists.
        if( _newExportSetRadio.getSelection() == false )
        {
            return null;
        }
        String pathName = _fileNameField.getText();
        if( pathName.length() == 0 )
        {
            return null;
        }
        IPath path = new Path( pathName );
        IResource file = getSelectedProject().findMember( path );
        if( file != null )
        {
            return null;
        }
        // Returns a handle for the file still to be created in the selected project.
        return getSelectedProject().getFile( path );
    }

    /**
     * Handle the finish button in the wizard.  When this happens, the user has selected
     * an existing export set, and the wizard should go ahead and execute it. The return
     * value indicates whether or not the wizard should be terminated. If the export set
     * cannot be loaded, the user is notified and {@code false} is returned.
     */
    public boolean
    finish()
    {
        // Without an existing selection nothing is run and the wizard stays open.
        IFile exportXmlFile = getSelectedExistingExportSetFile();
        if( exportXmlFile == null )
        {
            return false;
        }
        
        ExportSet exportSet;
        try
        {
            // The export set is parsed from the file's location on the local file system.
            File localFile = exportXmlFile.getLocation().toFile();
            exportSet = ExportSet.fromFile( localFile );
        }
        catch( Exception ex )
        {
            CodeProUI.showError( "Exception loading export file "
                                    + exportXmlFile.getFullPath().toString(),
                                 ex );
            return false;
        }

        // Recorded as the last export set only after a successful load; init uses it as the
        // default next time.
        ExportSettings.setLastExportSet( exportXmlFile );
        String defaultTaskName = exportSet.getDefaultTaskNameOrNull();
        // Whether the wizard closes depends on executeExportSet's result.
        return executeExportSet( defaultTaskName, exportXmlFile );
    }

    /**
     * Overriden just so this page is always closable. Remember that the model is not
     * modified.
     */
    public boolean
    cancel()
    {
        // Always allows closing, whatever the page state.
        return true;
    }

    /** Update the model to reflect the export set selected by the user. */
    public void 
    updateModel() 
    {
        Model model = getModel();
        IFile existingExportSetFile = getSelectedExistingExportSetFile();
        // With no existing selection, createExportSet receives getNewExportSetFile's result, which
        // is null if the new-set inputs are empty or the path already exists.
        if( existingExportSetFile == null )
        {
            model.createExportSet( getNewExportSetFile() );
        }
        else
        {
            // Otherwise the model loads the selected existing export set.
            model.loadExportSet( existingExportSetFile );
        }
    }
    
}
