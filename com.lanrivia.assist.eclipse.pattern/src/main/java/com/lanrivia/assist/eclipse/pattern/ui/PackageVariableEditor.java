/*
 * Edits a package variable as two rows, a source folder text in the form "project/folder" and a
 * package name, each with a browse button. The folder text is split at its first '/' into a
 * project name and a root name. The project is looked up in the workspace Java model, and the root
 * is found by matching its full path against the folder text. getValue yields that root's package
 * fragment, or the bare package name when no root resolves. createControls builds the widgets and
 * seeds them from the initial values or the SelectionAccessor; before that call and after
 * releaseControls, the getters, validate and setEnabled take their null-field paths.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class PackageVariableEditor extends JavaElementVariableEditor
{
	protected String sourceFolderTooltip;
	protected String sourceFolderBrowseLabelText;
	protected String sourceFolderBrowseTooltip;
	protected String sourceFolderBrowseMessage;

	protected String packageLabelText;
	protected String packageTooltip;
	protected String packageBrowseLabelText;
	protected String packageBrowseTooltip;
	protected String packageBrowseMessage;
	
	/**
	 * Either value may be any object. createControls turns a package fragment root into its path,
	 * turns a package fragment into its element name and uses toString for anything else.
	 */
	protected Object initialFolderValue;
	protected Object initialPackageValue;
	
	/**
	 * Supplies defaults when the initial values are null, and supplies the project for the source
	 * folder dialog. It must be set before createControls or browseForSourceFolder runs, because
	 * both call it directly.
	 */
	protected SelectionAccessor accessor;
	
	protected Label sourceFolderLabel;
	protected Text sourceFolderField;
	protected Button sourceFolderBrowseButton;

	protected Label packageLabel;
	protected Text packageField;
	/**
	 * Shows " (default)" beside the package field whenever that field's text is empty.
	 */
	protected Label defaultPackageLabel;
	protected Button packageBrowseButton;

	/**
	 * The folder text is stored under the variable name plus this suffix, so variable "pkg" keeps
	 * its folder under "pkg.sourceFolder".
	 */
	protected static final String SOURCE_FOLDER_SUFFIX = ".sourceFolder";
	protected static final String DEFAULT_SOURCE_FOLDER_BROWSE_BUTTON_LABEL = "Browse...";
	protected static final String DEFAULT_PACKAGE_BROWSE_BUTTON_LABEL = "Browse...";
    
    public Type getVariableType()
    {
        return TypeManager.PACKAGE_TYPE;
    }

	// Settings
	
	public String getSourceFolderLabelText()
	{
	    // The source folder label shares the inherited label, which createControls puts on
	    // sourceFolderLabel.
	    return getLabel();
	}
	
	public void setSourceFolderLabelText( String label )
	{
	    setLabel( label );
	}
	
	public String getSourceFolderTooltip()
	{
		return sourceFolderTooltip;
	}
	
	public void setSourceFolderTooltip( String text )
	{
		sourceFolderTooltip = text;
	}
	
	public String getSourceFolderBrowseLabelText()
	{
		// Only null falls back to "Browse..."; an empty string is kept and gives a blank button.
		if ( sourceFolderBrowseLabelText == null )
			return DEFAULT_SOURCE_FOLDER_BROWSE_BUTTON_LABEL;
		else
			return sourceFolderBrowseLabelText;
	}
	
	public void setSourceFolderBrowseLabelText( String label )
	{
		sourceFolderBrowseLabelText = label;
	}
	
	public String getSourceFolderBrowseTooltip()
	{
		return sourceFolderBrowseTooltip;
	}
	
	public void setSourceFolderBrowseTooltip( String text )
	{
		sourceFolderBrowseTooltip = text;
	}
	
	public String getSourceFolderBrowseMessage()
	{
		return sourceFolderBrowseMessage;
	}
	
	public void setSourceFolderBrowseMessage( String message )
	{
		sourceFolderBrowseMessage = message;
	}
	
	public String getPackageLabelText()
	{
		return packageLabelText;
	}
	
	public void setPackageLabelText( String label )
	{
		packageLabelText = label;
	}
	
	public String getPackageTooltip()
	{
		return packageTooltip;
	}
	
	public void setPackageTooltip( String text )
	{
		packageTooltip = text;
	}
	
	public String getPackageBrowseLabelText()
	{
		if ( packageBrowseLabelText == null )
			return DEFAULT_PACKAGE_BROWSE_BUTTON_LABEL;
		else
			return packageBrowseLabelText;
	}
	
	public void setPackageBrowseLabelText( String label )
	{
		packageBrowseLabelText = label;
	}
	
	public String getPackageBrowseTooltip()
	{
		return packageBrowseTooltip;
	}
	
	public void setPackageBrowseTooltip( String text )
	{
		packageBrowseTooltip = text;
	}
	
	public String getPackageBrowseMessage()
	{
		return packageBrowseMessage;
	}
	
	public void setPackageBrowseMessage( String message )
	{
		packageBrowseMessage = message;
	}
	
	public Object getInitialFolderValue()
	{
	    return initialFolderValue;
	}
	
	public void setInitialFolderValue( Object value )
	{
	    initialFolderValue = value;
	}
	
	public Object getInitialPackageValue()
	{
	    return initialPackageValue;
	}
	
	public void setInitialPackageValue( Object value )
	{
	    initialPackageValue = value;
	}

	/**
	 * validate reports these when the project or the source folder named in the folder text cannot
	 * be resolved.
	 */
	public String getInvalidProjectMessage( String projectName )
	{
		return "There is no project named \"" + projectName + "\".";
	}
	
	public String getInvalidFolderMessage( String sourceFolderName )
	{
		return "There is no source folder named \"" + sourceFolderName + "\".";
	}
	
	public SelectionAccessor getAccessor()
	{
	    return accessor;
	}
	
	public void setAccessor( SelectionAccessor accessor )
	{
	    this.accessor = accessor;
	}
	
   /**
     * Tests if the package name field is required.
     */
    public boolean isRequired() { return required.getValue(); }

	// Operations

	public String getSelectedProjectName()
	{
	    // Takes the text before the first '/'. "MyProj/src" gives "MyProj", text with no slash is
	    // returned whole, and an empty result such as from "" or "/src" becomes null.
	    if ( sourceFolderField == null )
	        return null;
	    
	    String folderName = sourceFolderField.getText();
		int index = folderName.indexOf( '/' );
		if ( index >= 0 ) folderName = folderName.substring( 0, index );
		
		if ( folderName.length() == 0 )
		    return null;
		else
		    return folderName;
	}
	
	public IJavaProject getSelectedProject()
	{
		String projectName = getSelectedProjectName();
		if ( projectName == null )
		    return null;
	
	    try
	    {
	        // getJavaProject returns a handle even for a missing project, so exists() decides. Any
	        // exception during the lookup also yields null.
	        IJavaModel model = JavaCore.create( ResourcesPlugin.getWorkspace().getRoot() );
	        IJavaProject project = model.getJavaProject( projectName );
	        if ( !project.exists() )
	            return null;
	        
	        return project;
	    }
	    catch( Exception e )
	    {
	        return null;
	    }
	}
	
	/**
	 * Takes the text after the first '/'. "MyProj/src/main" gives "src/main" and "MyProj/" gives
	 * null. With no slash the whole text is returned, so "" stays "" rather than null.
	 */
	public String getSelectedPackageFragmentRootName()
	{
	    if ( sourceFolderField == null )
	        return null;
	    
	    String folderName = sourceFolderField.getText();
		int index = folderName.indexOf( '/' );
		if ( index < 0 ) return folderName;
		folderName = folderName.substring( index + 1 );
		
		if ( folderName.length() == 0 )
		    return null;
		else
		    return folderName;
	}
	
	public IPackageFragmentRoot getSelectedPackageFragmentRoot()
	{
		String rootName = getSelectedPackageFragmentRootName();
		if ( rootName == null )
		    return null;
	
	    IJavaProject project = getSelectedProject();
	    if ( project == null ) return null;
	    
        try
        {
            // Matches on the full path of each root, not on the root name alone. A
            // JavaModelException from listing the roots ends the search with null.
            IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
            for( int i = 0; i < roots.length; i++ )
            {
                // The full root path must equal the folder text with a leading '/'. For example,
                // "MyProj/src" matches "/MyProj/src".
                if ( roots[i].getPath().toString().equals( "/" + sourceFolderField.getText() ) )
                    return roots[i];
            }
        }
        catch( JavaModelException e )
        {
        }
        
        return null;
	}
	
	/**
	 * Returns the raw text, so the default package comes back as "".
	 */
	public String getSelectedPackageFragmentName()
	{
	    if ( packageField == null )
	        return null;
	    
	    return packageField.getText();
	}
	
	public IPackageFragment getSelectedPackageFragment()
	{
	    String packageName = getSelectedPackageFragmentName();
	    if ( packageName == null ) return null;
	    
	    IPackageFragmentRoot root = getSelectedPackageFragmentRoot();
	    if ( root == null ) return null;
	    
	    return root.getPackageFragment( packageName );
	}
	
	/**
	 * Before the controls exist, this falls back to the initial package value's toString.
	 */
	public String getPackageName()
	{
	    if ( packageField == null )
        {
            Object initialValue = getInitialPackageValue();
            
            if ( initialValue != null )
                return initialValue.toString();
            
            return null;
        }
        
        return packageField.getText();
	}

    /**
     * With no resolvable root, the result is a plain String, which may be null. Otherwise it is
     * the root's fragment for that name, which need not exist yet.
     */
    public Object getValue()
    {
        String packageName = getPackageName();
        IPackageFragmentRoot packageRoot = getSelectedPackageFragmentRoot();
        
        if ( packageRoot == null )
            return packageName;
        
        return packageRoot.getPackageFragment( packageName );
    }
    
    public TypedValue getTypedValue()
    {
        return new TypedValue( getVariableType(), getValue() );
    }

    /**
     * "%project%" is bound to the resolved Java project, or to null when the folder text names
     * none.
     */
    public void addBindingsTo( Map bindings )
    {
	    super.addBindingsTo( bindings );
		
		bindings.put( "%project%", getSelectedProject() );
    }
    
    /**
     * Nothing is written unless the typed value is valid. The package text goes under the variable
     * name and the raw folder text goes under the suffixed key.
     */
    public void saveToMetadata( MetadataBlock metadata )
    {
        TypedValue value = getTypedValue();
        if ( value.isValid() ) {
	        metadata.put( getVariableName(), value.toString() );
    	    metadata.put( getVariableName() + SOURCE_FOLDER_SUFFIX, sourceFolderField.getText() );
        }
    }
    
    /**
     * The folder is restored before the package, and a missing key leaves its field as it is. Each
     * setText fires the field's modify listener and so an edited event.
     */
    public void restoreFromMetadata( MetadataBlock metadata )
	{
        String value = metadata.get( getVariableName() + SOURCE_FOLDER_SUFFIX );
    
        if ( value != null )
        {
            sourceFolderField.setText( value );
        }
        
        value = metadata.get( getVariableName() );
        if ( value != null )
        {
            packageField.setText( value );
        }
	}

    public void setEnabled( boolean enabled )
    {
        // The caller's flag is combined with shouldBeEnabled, so a true argument cannot enable
        // controls that shouldBeEnabled rejects. The null checks let this run before
        // createControls or after releaseControls.
        enabled = enabled && shouldBeEnabled();
        
        if ( sourceFolderLabel != null )
        	sourceFolderLabel.setEnabled( enabled );
        if ( sourceFolderField != null )
        	sourceFolderField.setEnabled( enabled );
        if ( sourceFolderBrowseButton != null )
        	sourceFolderBrowseButton.setEnabled( enabled );
        
        if ( packageLabel != null )
            packageLabel.setEnabled( enabled );
        if ( packageField != null )
	        packageField.setEnabled( enabled );
        if ( packageBrowseButton != null )
	    	packageBrowseButton.setEnabled( enabled );
    }
    
	public void setFocus()
	{
	    if ( packageField != null )
	        packageField.setFocus();
	}
	
	/**
	 * The checks run in order: no controls, then empty folder, then project, then root, then
	 * read-only. The first failure wins. For example, "Ghost/src" with no project Ghost reports:
	 * There is no project named "Ghost". The package name itself is not checked for existence, and
	 * an empty package passes.
	 */
	public ValidationResult validate()
	{
	    if ( sourceFolderField == null || packageField == null )
	        return ValidationResult.valid();
	        
		String folderName = sourceFolderField.getText();
		String packageName = packageField.getText();
		
		// An empty folder skips the project check, whose name would be null here.
		if ( folderName.length() == 0 )
		{
		    if ( !isRequired() )
			    return ValidationResult.valid();
			else
			    return ValidationResult.error( getMissingValueMessage() );
		}
		
		IJavaProject project = getSelectedProject();
		if ( project == null )
		    return ValidationResult.error( getInvalidProjectMessage( getSelectedProjectName() ) );
		
		IPackageFragmentRoot root = getSelectedPackageFragmentRoot();
		if ( root == null )
		    return ValidationResult.error( getInvalidFolderMessage( getSelectedPackageFragmentRootName() ) );
		
		IPackageFragment selectedPackage = getSelectedPackageFragment();
		// The read-only check applies only when read-only targets are disallowed.
		if ( !getAllowReadOnly() && selectedPackage != null && selectedPackage.isReadOnly() )
			return ValidationResult.error( getMustBeEditableMessage( packageName ) );
		  
		return ValidationResult.valid();
	}

	/**
	 * Each row is label, field and browse button. In the package row the middle cell holds a
	 * nested group with the field and the default marker.
	 */
	public int preferedColumnCount()
	{
		return 3;
	}

	public void createControls( Composite parent, int style )
	{
		// Kept for the browse dialogs.
		setShell( parent.getShell() );

        // The initial folder value wins over the accessor's root. A root becomes its full path,
        // and the leading '/' is dropped so that "/MyProj/src" shows as "MyProj/src", the form the
        // getters parse.
        Object defaultFolderValue = initialFolderValue;
        if ( defaultFolderValue == null )
            defaultFolderValue = accessor.getPackageFragmentRoot();
        
        if ( defaultFolderValue instanceof IPackageFragmentRoot )
            defaultFolderValue = ( (IPackageFragmentRoot) defaultFolderValue ).getPath();
		
		String defaultFolderPath;
		if ( defaultFolderValue == null )
			defaultFolderPath = null;
		else
		{
            defaultFolderPath = defaultFolderValue.toString();
            if ( defaultFolderPath.length() > 0 && defaultFolderPath.charAt( 0 ) == '/' )
                defaultFolderPath = defaultFolderPath.substring( 1 );
		}

        // A fragment such as com.example becomes its element name "com.example". The '/' stripping
        // below only affects string values.
        Object defaultPackageValue = initialPackageValue;
        if ( defaultPackageValue == null )
            defaultPackageValue = accessor.getPackageFragment();
        
        if ( defaultPackageValue instanceof IPackageFragment )
            defaultPackageValue = ( (IPackageFragment) defaultPackageValue).getElementName();
		   
		String defaultPackagePath;
		if ( defaultPackageValue == null )
			defaultPackagePath = null;
		else
		{
            defaultPackagePath = defaultPackageValue.toString();
            if ( defaultPackagePath.length() > 0 && defaultPackagePath.charAt( 0 ) == '/' )
                defaultPackagePath = defaultPackagePath.substring( 1 );
		}
		
		sourceFolderLabel = new Label( parent, SWT.NONE );
		// The source folder label text comes from the inherited label field.
		if ( label != null )
		    sourceFolderLabel.setText( label );
		sourceFolderLabel.setLayoutData( new GridData() );
		
		sourceFolderField = new Text( parent, SWT.SINGLE|SWT.BORDER );
		if ( defaultFolderPath != null ) sourceFolderField.setText( defaultFolderPath );
		sourceFolderField.setToolTipText( getSourceFolderTooltip() );
		sourceFolderField.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		sourceFolderField.addModifyListener( new ModifyListener()
		{
			public void modifyText( ModifyEvent event )
			{
				fireEditedEvent();
			}
		});
		
		sourceFolderBrowseButton = new Button( parent, SWT.NONE );
		sourceFolderBrowseButton.setText( getSourceFolderBrowseLabelText() );
		sourceFolderBrowseButton.setToolTipText( getSourceFolderBrowseTooltip() );
		sourceFolderBrowseButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL ) );
		sourceFolderBrowseButton.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent event )
			{
				browseForSourceFolder();
			}
		});
		
		packageLabel = new Label( parent, SWT.NONE );
		if ( packageLabelText != null ) packageLabel.setText( packageLabelText );
		packageLabel.setLayoutData( new GridData() );

		// Zero margins and spacing keep the field and its marker in one cell so they line up with
		// the rows above.
		Composite packageNameGroup = new Composite( parent, SWT.NONE );
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		groupLayout.marginHeight = 0;
		groupLayout.marginWidth = 0;
		groupLayout.horizontalSpacing = 0;
		packageNameGroup.setLayout( groupLayout );
		packageNameGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		
		packageField = new Text( packageNameGroup, SWT.SINGLE|SWT.BORDER );
		if ( defaultPackagePath != null )
		    packageField.setText( defaultPackagePath );
		packageField.setToolTipText( getPackageTooltip() );
		packageField.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// The initial setText above runs before this listener is added, so the listener never sees
		// defaultPackageLabel before it is created.
		packageField.addVerifyListener( new VerifyListener() {
		    public void verifyText( VerifyEvent event )
		    {
		        // Builds the text as it would read after the edit by replacing the range from
		        // start to end with event.text. Typing "a" at the end of "com.ex" gives "com.exa".
		        // Deleting "ex" from "com.ex" (start 4, end 6, empty text) gives "com.".
		        String oldText = packageField.getText();
		        String newText;
		        
		        if ( event.start == oldText.length() )
		            newText = oldText + event.text;
		        else
		            newText = oldText.substring( 0, event.start ) + event.text + oldText.substring( event.end );
		        
		        // The inherited partial-name check accepts or cancels the whole edit, so the field
		        // can only hold text that check allows.
		        event.doit = isPartialQualifiedName( newText );
		        
		        // The marker follows the text the field will hold. The group is laid out again
		        // because the marker's width changes.
		        if ( ( event.doit ? newText : oldText ).length() == 0 )
		            defaultPackageLabel.setText( " (default)" );
		        else
		            defaultPackageLabel.setText( "" );
		        
		        packageNameGroup.layout();
		    }
		});
		// Any accepted change to the package text reports an edit to the listeners.
		packageField.addModifyListener( new ModifyListener()
		{
			public void modifyText( ModifyEvent event )
			{
				fireEditedEvent();
			}
		});
		
		// Because the constructor was passed no text, the marker stays blank when the package
		// field starts with a name.
		defaultPackageLabel = new Label( packageNameGroup, SWT.NONE );
		// The marker is shown initially when the package field starts empty.
		if ( defaultPackagePath == null || defaultPackagePath.length() == 0 )
		    defaultPackageLabel.setText( " (default)" );
		defaultPackageLabel.setLayoutData( new GridData() );
		
		packageBrowseButton = new Button( parent, SWT.NONE );
		packageBrowseButton.setText( getPackageBrowseLabelText() );
		packageBrowseButton.setToolTipText( getPackageBrowseTooltip() );
		packageBrowseButton.setLayoutData( new GridData( GridData.HORIZONTAL_ALIGN_FILL ) );
		packageBrowseButton.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent event )
			{
				browseForPackage();
			}
		});
		
		// This runs only after every control exists, so both setEnabled and update see the full
		// set.
		setEnabled( shouldBeEnabled() );
		update();
	}
	
	/**
	 * Clearing the fields sends the getters, validate and setEnabled back to their null paths,
	 * with no widget access.
	 */
	public void releaseControls()
	{
		super.releaseControls();

		sourceFolderLabel = null;
		sourceFolderField = null;
		sourceFolderBrowseButton = null;
		packageLabel = null;
		packageField = null;
	    packageBrowseButton = null;
	}
	
	/**
	 * Only String values are applied; any other value leaves the field unchanged. The text still
	 * passes through the package field's verify listener.
	 */
	protected void setValue( TypedValue typedValue )
	{
	    Object value = typedValue.getValue();
	    
	    if ( value instanceof String )
	        packageField.setText( (String) value );
	}
	
	protected void browseForPackage()
	{
		SelectionDialog dialog = null;
		Shell shell = getShell();
	    IJavaProject project = getSelectedProject();
	    
	    try
	    {
			// The dialog is scoped to the project from the folder text, which may be null when
			// that text names no existing project.
			dialog = JavaUI.createPackageDialog( shell, project, 0 );
			dialog.setTitle( "Select a package" );
		    String message = getPackageBrowseMessage();
		    if ( message == null ) message = "Choose a package:";
			dialog.setMessage( message );
			// Cancel leaves the field unchanged. Otherwise only the first selected package is
			// used.
			if ( dialog.open() == Window.CANCEL) return;
			Object[] packages = dialog.getResult();
		
			if ( packages != null && packages.length > 0 )
			{
				IPackageFragment packageFragment = (IPackageFragment) packages[0];
			
				packageField.setText( packageFragment.getElementName() );
				fireEditedEvent();
			}
		}
	    catch( JavaModelException exception )
	    {
	        // Failures from creating the dialog are logged, and the field is left as it was.
	        Logger.log( exception );
	    }
	}

	protected void browseForSourceFolder()
	{
		// The chooser is scoped to the accessor's project, not to the project in the folder text.
		// A null result means nothing was chosen.
		IPackageFragmentRoot sourceFolder = CodeProUI.openChooseSourceFolderDialog( getShell(), getSourceFolderBrowseMessage(), accessor.getProject() );
		if ( sourceFolder == null ) return;
		
		String path = sourceFolder.getPath().toString();
		// The leading '/' is dropped so the stored path has the "project/folder" form that the
		// getters split.
		if ( path.length() > 0 && path.charAt( 0 ) == '/' )
			path = path.substring( 1 );

		sourceFolderField.setText( path );

		fireEditedEvent();
	}
}
