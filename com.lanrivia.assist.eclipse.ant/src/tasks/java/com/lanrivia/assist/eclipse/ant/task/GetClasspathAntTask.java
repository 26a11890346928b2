/*
 * Reads the raw classpath of an Eclipse Java project, rewrites it, and publishes it as a
 * semicolon-separated Ant property, optionally writing the result back to the project. Each raw
 * entry first passes through the nested Modifications tree, which may remove it or replace it with
 * one or more paths, and then through a resolver chosen by entry kind and by the resolve mode.
 * Entries that the modifications add are appended and resolved as variable entries, and later
 * duplicates by path are dropped. Modifications, Entry and Variable are Ant data types built from
 * nested elements. Modifications.validate must run before execution because it fills the lookup
 * maps that modifyCPE and substituteVar read, and it follows refid chains with cycle detection.
 */
package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.jlib.util.JLibConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * An Ant task that obtains the classpath of a particular project and stores the result in an Ant property.
 */
public class GetClasspathAntTask extends AbstractBuildAntTask {

   // Constants
   // -------------------------------------------------------

   public static final String PROJECT_TAG = "project";
   /**
    * When this is unset or empty, getPropertyName falls back to getDefaultPropertyName.
    */
   public static final String PROPERTY_NAME_TAG = "propertyName";
   public static final String ADD_TAG = "add";

   public static final String SUBSTITUTE_TAG = "substitute";
   public static final String REMOVE_TAG = "remove";

   /**
    * Resolve modes, matched case-sensitively by validateResolve. With false, library and source
    * entries stay as they are and variables get only the modifications' substitutions. With true,
    * libraries become file system paths, source and project entries become their output folders,
    * and variables become their values. With search, a variable path that does not exist is also
    * replaced by a similar existing one. With searchOnly, only variable entries are resolved and
    * searched, and they are then expressed again through the variable.
    */
   public static final String RESOLVE_TAG = "resolve";
   public static final String RESOLVE_TRUE = "true";
   public static final String RESOLVE_FALSE = "false";
   public static final String RESOLVE_SEARCH = "search";
   public static final String RESOLVE_SEARCH_ONLY = "searchOnly";
   public static final String[] RESOLVE_VALUES = new String[] { RESOLVE_FALSE, RESOLVE_TRUE, RESOLVE_SEARCH, RESOLVE_SEARCH_ONLY };
   public static final String DEFAULT_RESOLVE = RESOLVE_TRUE;

   public static final String VAR_TAG = "var";
   public static final String NEW_VAR_TAG = "newVar";
   public static final String NEW_VALUE_TAG = "newValue";
   public static final String ENTRY_TAG = "entry";
   public static final String NEW_ENTRY_TAG = "newEntry";

   /**
    * Element names used in validation messages; the OLD_ names below are only passed to
    * warnToUseNewName, which logs a warning naming the matching name here while the element still
    * works.
    */
   public static final String CLASSPATH_MODIFICATIONS_TAG = "codepro_classpath_modifications";   
   public static final String CLASSPATH_VARIABLE_TAG = "codepro_classpath_variable";
   public static final String CLASSPATH_ADD_TAG = "codepro_classpath_add";
   public static final String CLASSPATH_MODIFY_TAG = "codepro_classpath_modify";
   public static final String CLASSPATH_REMOVE_TAG = "codepro_classpath_remove";
   public static final String CLASSPATH_ENTRY_TAG = "codepro_classpath_entry";
   public static final String OLD_CLASSPATH_MODIFICATIONS_TAG = "classpath_modifications";
   public static final String OLD_CLASSPATH_VARIABLE_TAG = "classpath_variable";
   public static final String OLD_CLASSPATH_ADD_TAG = "classpath_add";
   public static final String OLD_CLASSPATH_MODIFY_TAG = "classpath_modify";
   public static final String OLD_CLASSPATH_REMOVE_TAG = "classpath_remove";
   public static final String OLD_CLASSPATH_ENTRY_TAG = "classpath_entry";

   // Static Members
   // -------------------------------------------------------

   private static final IWorkspaceRoot WORKSPACE_ROOT = ResourcesPlugin.getWorkspace().getRoot();

   /**
    * Static map from id to Modifications, filled by Modifications.setId and searched by
    * getReferencedModifications when the Ant project has no reference under that id; being static,
    * it is shared by every task instance in the JVM.
    */
   private static final HashMap MODIFICATIONS_MAP = new HashMap();

   // Attributes
   // -------------------------------------------------------

   private String _projectName;
   private String _propertyName;
   private String _binPath;
   /**
    * Holds one of RESOLVE_VALUES once validateResolve has passed; it starts as RESOLVE_TRUE, the
    * same value as DEFAULT_RESOLVE.
    */
   private String _resolve = RESOLVE_TRUE;
   /**
    * When true, executeOperation0 stores the rewritten entry list as the project's raw classpath.
    */
   private boolean _update = false;

   // Associations
   // -------------------------------------------------------

   private IJavaProject _javaProject;
   /**
    * Root of the modification tree; every nested element added directly to the task is forwarded
    * here.
    */
   private Modifications _modifications = new Modifications();

   // Attribute Setters/Getters
   // -------------------------------------------------------

   public String getProjectName() {
      return _projectName;
   }

   public void setProjectName( String projectName ) {
      _projectName = projectName;
   }

   /**
    * An explicit name wins only when non-empty, so an empty attribute behaves like an absent one.
    */
   public String getPropertyName() {
      if( _propertyName != null && _propertyName.length() != 0 )
         return _propertyName;
      return getDefaultPropertyName();
   }

   public String getDefaultPropertyName() {
      // For project "core" this yields "eclipse.project.core.classpath"; with no project name it
      // yields "eclipse.project.null.classpath".
      return new StringBuffer( "eclipse.project." ).append( getProjectName() ).append( ".classpath" ).toString();
   }

   public void setPropertyName( String name ) {
		_propertyName = name;
   }
   
   /**
    * Returns null for a missing or empty binPathRoot Ant property, which tells resolveCPESource to
    * skip the fallback location.
    */
   private IPath getBinPathRoot(){
	   String value = getProject().getProperty("codepro.getClasspath.binPathRoot");
	   if(value == null || value.length() == 0){
		   return null;
	   }
	   return new Path(value);
   }

   public String getBinPath() {
      return _binPath;
   }

   public void setBinPath( String binPath ) {
      _binPath = binPath;
   }

   public String getResolve() {
      return _resolve;
   }

   public void setResolve( String resolve ) {
      _resolve = resolve;
   }

   public void setUpdate( boolean update ) {
      _update = update;
   }

   // Factory methods for modifications
   // -------------------------------------------------------

   public void addCodepro_classpath_add( Entry entry ) {
      _modifications.addCodepro_classpath_add( entry );
   }

   public void addCodepro_classpath_modify( Entry entry ) {
      _modifications.addCodepro_classpath_modify( entry );
   }

   public void addCodepro_classpath_remove( Entry entry ) {
      _modifications.addCodepro_classpath_remove( entry );
   }

   public void addCodepro_classpath_variable( Variable var ) {
      _modifications.addCodepro_classpath_variable( var );
   }

   public void addCodepro_classpath_modifications( Modifications mods ) {
      _modifications.addCodepro_classpath_modifications( mods );
   }

   public void addClasspath_add( Entry entry ) {
   	_modifications.addClasspath_add( entry );
   }

   public void addClasspath_modify( Entry entry ) {
   	_modifications.addClasspath_modify( entry );
   }

   public void addClasspath_remove( Entry entry ) {
   	_modifications.addClasspath_remove( entry );
   }

   public void addClasspath_variable( Variable var ) {
   	_modifications.addClasspath_variable( var );
   }

   public void addClasspath_modifications( Modifications mods ) {
   	_modifications.addClasspath_modifications( mods );
   }

   // Operation
   // -------------------------------------------------------

   protected void setupOperation() {
      super.setupOperation();
      // A missing project name is inferred from the Ant base directory before validateOperation
      // checks it, so validation fails only when no workspace project encloses the base directory.
      if( _projectName == null || _projectName.length() == 0 )
         setProjectNameFromBaseDir();
   }

   protected void setProjectNameFromBaseDir() {
      // The first workspace project whose location is a prefix of the base directory wins; if none
      // matches, the name stays unset.
      IPath basePath = new Path( getProject().getBaseDir().getAbsolutePath() );
      IProject[] projects = WORKSPACE_ROOT.getProjects();
      for( int i = 0; i < projects.length; i++ ) {
         IProject eachProj = projects[ i ];
         if( eachProj.getLocation().isPrefixOf( basePath ) ) {
            setProjectName( eachProj.getName() );
            break;
         }
      }
   }

   protected void logOperation() {
      logOperation( new StringBuffer().append( getPropertyName() ).append( " = classpath of " ).append( _projectName ).toString() );
      logAttribute( RESOLVE_TAG, getResolve() );
      logAttribute( "binPath", getBinPath() );
   }

   protected void validateOperation() throws BuildException {
      super.validateOperation();

      // Validate the project name
      if( _projectName == null || _projectName.length() == 0 )
         throw new BuildException( "Missing projectName attribute indicating from which project the classpath is to be obtained" );
      // _javaProject is set here and read by executeOperation0, so validation must precede
      // execution.
      IProject proj = WORKSPACE_ROOT.getProject( _projectName );
   	_javaProject = getJavaProject( proj );

   	// Validate the resolve value
   	validateResolve();

   	// Validate the modifications
      _modifications.validate();
   }

   /**
    * Rejects a project that is missing, closed or lacks the Java nature, turning a CoreException
    * from the nature check into a BuildException; resolveCPESource also uses it for projects that
    * source entries point into.
    */
   protected IJavaProject getJavaProject( IProject proj ) {
   	if( !proj.exists() )
   		throw new BuildException( new StringBuffer().append( "No such project: " ).append( _projectName ).toString() );
   	if( !proj.isOpen() )
   		throw new BuildException( new StringBuffer().append( "Project is not open: " ).append( _projectName ).toString() );
   	try {
   		if( !proj.hasNature( JavaCore.NATURE_ID ) )
   			throw new BuildException( new StringBuffer().append( "Project is not a java project: " ).append( _projectName ).toString() );
   	} catch( CoreException e ) {
   		throw new BuildException( new StringBuffer().append( "Failed to determine project nature: " ).append( _projectName ).toString(), e );
   	}
   	return JavaCore.create( proj );
   }

   /**
    * A null mode matches nothing, so it ends in a BuildException whose message contains "null".
    */
   private void validateResolve() {
      for( int i = 0; i < RESOLVE_VALUES.length; ++i ) {
         if( RESOLVE_VALUES[ i ].equals( _resolve ) )
            return;
      }
      throw new BuildException( new StringBuffer().append( "Unknown " ).append( RESOLVE_TAG ).append( " value: " ).append( _resolve ).toString() );
   }

   protected void executeOperation() throws BuildException {
      try {
         // CoreException from the Java model or from setRawClasspath is wrapped so Ant reports it
         // as a build failure.
         executeOperation0();
      } catch( CoreException e ) {
         throw new BuildException( "Exception during execution", e );
      }
   }

   protected void executeOperation0() throws CoreException {

   	// Build a list of classpath entries
   	IClasspathEntry[] oldEntries = _javaProject.getRawClasspath();
   	// Resolved entries in raw classpath order; a removed entry contributes nothing and a modified
   	// one may contribute several.
   	ArrayList newEntries = new ArrayList();

   	// Remove, change or resolve each existing classpath entry
   	for( int i = 0; i < oldEntries.length; i++ ) {
   		IClasspathEntry[] entries = resolveCPE( oldEntries[ i ] );
   		for( int j = 0; j < entries.length; j++ )
   			newEntries.add( entries[ j ] );
   	}

   	// Add any new classpath entries
   	ArrayList newPaths = new ArrayList();
      // Added entries go after all existing ones, in the order the ADD elements and their nested
      // sub-entries were declared.
      _modifications.addNewEntries( newPaths );
   	Iterator iter = newPaths.iterator();
   	while( iter.hasNext() ) {
   		// Passing false means an unknown variable does not fail the build for added entries; the
   		// path is kept as given, after any search.
   		IClasspathEntry resolvedEntry = resolveCPEVariable( (IClasspathEntry)iter.next(), false );
   		newEntries.add( resolvedEntry );
   	}

   	// Remove duplicates
   	ListIterator listIter = newEntries.listIterator();
   	// Keeps the first entry for each path and drops later ones, comparing each entry with all
   	// entries before it. For [A, B, A, C, B] the list becomes [A, B, C].
   	loop: while( listIter.hasNext() ) {
   		IClasspathEntry entry = (IClasspathEntry)listIter.next();
   		// After next, previousIndex is the index of the entry just returned, so the scan starts
   		// one below it.
   		for( int i = listIter.previousIndex() - 1; i >= 0; --i ) {
   			IClasspathEntry previousEntry = (IClasspathEntry)newEntries.get( i );
   			if( previousEntry.getPath().equals( entry.getPath() ) ) {
   				// Removing through the iterator keeps the iterator valid and shifts later entries
   				// down, so the earlier indices scanned next are unaffected.
   				listIter.remove();
   				continue loop;
   			}
   		}
   	}

   	// Store the classpath in the Ant property
   	StringBuffer buf = new StringBuffer();
   	// Paths are joined with ';' whatever the platform, e.g. "/ws/a/bin;/opt/lib/x.jar", and each
   	// one is also logged.
   	for( iter = newEntries.iterator(); iter.hasNext(); ) {
   		IClasspathEntry eachEntry = (IClasspathEntry)iter.next();
   		if( buf.length() > 0 )
   			buf.append( ';' );
   		buf.append( eachEntry.getPath().toString() );
   		log( new StringBuffer().append( "  " ).append( eachEntry.getPath().toString() ).toString() );
   	}
   	// The property is set even when the list is empty, in which case it holds an empty string.
   	getProject().setProperty( getPropertyName(), buf.toString() );

   	// Update the classpath file
   	if( _update )
   	   _javaProject.setRawClasspath( (IClasspathEntry[])newEntries.toArray( new IClasspathEntry[ newEntries.size() ] ), null );
   }

   /**
    * The kind of the original entry, not of any replacement, selects the resolver for every entry
    * modifyCPE returns. Container entries and any other kind not listed pass through unchanged.
    */
   private IClasspathEntry[] resolveCPE( final IClasspathEntry entry ) {
   	IClasspathEntry[] newEntries = _modifications.modifyCPE( entry );
   	for( int i = 0; i < newEntries.length; i++ ) {
   		switch( entry.getEntryKind() ) {
   			case IClasspathEntry.CPE_LIBRARY:
   				newEntries[ i ] = resolveCPELibrary( newEntries[ i ] );
   				break;
   			case IClasspathEntry.CPE_SOURCE:
   			case IClasspathEntry.CPE_PROJECT:
   				newEntries[ i ] = resolveCPESource( newEntries[ i ] );
   				break;
   			case IClasspathEntry.CPE_VARIABLE:
   				newEntries[ i ] = resolveCPEVariable( newEntries[ i ], true );
   				break;
   		}   	
   	}
   	return newEntries;
   }

   private IClasspathEntry resolveCPELibrary( IClasspathEntry oldEntry ) {
   	// With false or searchOnly the library entry is returned as it is, including any source
   	// attachment.
   	if( _resolve.equals( RESOLVE_FALSE ) || _resolve.equals( RESOLVE_SEARCH_ONLY ) )
   		return oldEntry;
   	// The new library entry carries no source attachment, since null is passed for both attachment
   	// arguments.
   	IPath path = getFileSystemPath( oldEntry.getPath() );
   	log( new StringBuffer( "  Resolved path: " )
   	   .append( oldEntry )
   	   .append( JLibConstants.NEWLINE )
   	   .append( "    to: " )
   	   .append( path ).toString(), Project.MSG_VERBOSE );
      return JavaCore.newLibraryEntry( path, null, null );
   }

   private IClasspathEntry resolveCPESource( IClasspathEntry oldEntry ) {
   	// Source and project entries are left untouched under false and searchOnly, just like
   	// libraries.
   	if( _resolve.equals( RESOLVE_FALSE ) || _resolve.equals( RESOLVE_SEARCH_ONLY ) )
   		return oldEntry;

   	// Convert resource to file system path
   	IResource res = WORKSPACE_ROOT.findMember( oldEntry.getPath() );
   	// A source folder or project path that is not in the workspace ends the build.
   	if( res == null )
   		throw new BuildException( new StringBuffer().append( "Failed to find resource: " ).append( oldEntry ).toString() );
		// The entry is replaced by the output folder of the project that owns the resource,
		// wrapped as a library entry.
		IJavaProject javaProj = getJavaProject( res.getProject() );
		final String binPath = getBinPath();
		IPath path;
		if( binPath != null ) {
			// binPath is taken relative to the project location, e.g. /ws/core plus "classes"
			// gives /ws/core/classes.
			path = javaProj.getProject().getLocation().append( binPath );
			if( !path.toFile().exists() ) {
				// Fallback when that folder is missing: root, then the project's name, then
				// binPath, e.g. /build plus core plus classes gives /build/core/classes. With no
				// root the project path is rechecked, fails and throws.
				IPath binRoot = getBinPathRoot();
				if( binRoot != null ){
					path = binRoot.append( javaProj.getElementName() ).append( binPath );
				}
				
				if( !path.toFile().exists() ) {
					throw new BuildException( new StringBuffer().append( "Failed to find path: " ).append( path ).toString() );
				}
			}
		}
		else {
			try {
				// The output location is workspace-relative with the project name first, e.g.
				// /core/bin. Dropping that segment and appending to the project location /ws/core
				// gives /ws/core/bin.
				path = javaProj.getProject().getLocation().append( javaProj.getOutputLocation().removeFirstSegments( 1 ) );
			} catch( JavaModelException e ) {
				throw new BuildException( new StringBuffer().append( "Failed to get output path: " ).append( oldEntry ).toString() );
			}
		}
   	log( new StringBuffer( "  Resolved path: " )
   	   .append( oldEntry )
   	   .append( JLibConstants.NEWLINE )
   	   .append( "    to: " )
   	   .append( path ).toString(), Project.MSG_VERBOSE );
      return JavaCore.newLibraryEntry( path, null, null );
   }

   /**
    * mustResolve is true for existing raw entries and false for added ones; only when it is true
    * does an unknown variable fail the build.
    */
   private IClasspathEntry resolveCPEVariable( IClasspathEntry oldEntry, boolean mustResolve ) {
   	// An empty path has no variable segment to look up, so the entry is returned unchanged.
   	if( oldEntry.getPath().segmentCount() == 0 )
   		return oldEntry;
   	// Variable substitutions from the modifications apply in every resolve mode, including false.
   	IPath path = _modifications.substituteVar( oldEntry.getPath() );
   	// The first segment is treated as a classpath variable name. With variable LIB set to
   	// /opt/libs, LIB/x/a.jar resolves to /opt/libs/x/a.jar; an unknown variable fails only when
   	// mustResolve holds and the modifications did not change the path.
   	if( !_resolve.equals( RESOLVE_FALSE ) ) {

   		// Substitute the classpath variable
   		String varName = path.segment( 0 );
   		IPath varPath = JavaCore.getClasspathVariable( varName );
   		if( varPath != null ){
   			IPath resolvedPath = varPath.append( path.removeFirstSegments( 1 ) );
   	   	log( new StringBuffer( "  Resolved: " )
   	   	   .append( path )
   	   	   .append( JLibConstants.NEWLINE )
   	   	   .append( "    to: " )
   	   	   .append( resolvedPath ).toString(),Project.MSG_VERBOSE );
   			path = resolvedPath;
   		}
   		else if( mustResolve && path.equals( oldEntry.getPath() ) )
   			throw new BuildException( new StringBuffer().append( "No such classpath variable: " ).append( varName ).toString() );

   		// Search for or resolve nonexistant paths
   		if( !_resolve.equals( RESOLVE_TRUE ) && !path.toFile().exists() ) {
   			// Reached only under search and searchOnly, when the resolved path does not exist on
   			// disk; no similar path is a build failure.
   			IPath newPath = JdtModelUtils.searchForSimilarPath( path, path );
   			if( newPath == null ) {
   				throw new BuildException( new StringBuffer().append( "Failed to find similar path" )
   				   .append( JLibConstants.NEWLINE )
   				   .append( "  original=" ).append( oldEntry )
   				   .append( JLibConstants.NEWLINE )
   				   .append( "  resolved=" ).append( path )
   				   .toString() );
   			}
   			log( new StringBuffer( "  Replacing non existant: " )
   		   	   .append( path )
   		   	   .append( JLibConstants.NEWLINE )
   		   	   .append( "    with existing: " )
   		   	   .append( newPath ).toString(),Project.MSG_VERBOSE );
   			path = newPath;
   		}

   		// If the path has been resolved, but a classpath variable is still preferred, then make a variable path
   		if( _resolve.equals( RESOLVE_SEARCH_ONLY ) && varPath != null && varPath.isPrefixOf( path ) ) {
   			// Under searchOnly the result is expressed through the variable again, e.g.
   			// /opt/libs/y/a.jar with LIB at /opt/libs becomes LIB/y/a.jar.
   			path = new Path( varName ).append( path.removeFirstSegments( varPath.segmentCount() ) );
   		}
   	}
   	// The result is always a variable entry, even when the path is now absolute, and it keeps the
   	// source attachment paths of the original entry.
   	return JavaCore.newVariableEntry( path, oldEntry.getSourceAttachmentPath(), oldEntry.getSourceAttachmentRootPath() );
   }

   // Inner Classes
   // -------------------------------------------------------

   public static class AbstractDataType extends DataType {
      /**
       * Logs at warning level and does not stop the build.
       */
      public void warnToUseNewName( String oldName, String newName ) {
         log( new StringBuffer( "WARNING! Please use new datatype name \"" )
            .append( newName )
            .append( "\" rather than deprecated datatype name \"" )
            .append( oldName )
            .append( "\"" ).toString(), Project.MSG_WARN );
      }
   }
   
   /**
    * A name/path pair that replaces the first segment of variable paths, e.g. name LIB and path
    * /opt/libs; Variable.validate requires both to be non-empty.
    */
   public static class Variable extends AbstractDataType {
   	private String _name;
   	private String _path;
   	
   	public String getName() {
   		return _name;
   	}
   	
   	public void setName( String name ) {
   		_name = name;
   	}
   	
   	public String getPath() {
   		return _path;
   	}
   	
   	public void setPath( String path ) {
   		_path = path;
   	}
   	
   	private void validate() {
   		if( _name == null || _name.length() == 0 )
   			throw new BuildException( new StringBuffer().append( "Missing " )
   			   .append( CLASSPATH_VARIABLE_TAG )
   			   .append( " name attribute" ).toString() );
   		if( _path == null || _path.length() == 0 )
   			throw new BuildException( new StringBuffer().append( "Missing " )
   			   .append( CLASSPATH_VARIABLE_TAG )
   			   .append( " path attribute" ).toString() );
   	}
   }

   /**
    * One add, modify or remove element, or a sub-entry nested in one; _op is set by the adder that
    * receives it, not by an attribute.
    */
   public static class Entry extends AbstractDataType {

   	public static final int ADD = 1;
   	public static final int MODIFY = 2;
   	public static final int REMOVE = 3;
   	public static final int SUB_ENTRY = 4;

   	private int _op;
   	private String _path;
   	/**
   	 * Nested sub-entries in declaration order; their paths are the replacement or added paths.
   	 */
   	private final ArrayList _entries = new ArrayList();
   	
   	public int getOp() {
   		return _op;
   	}
   	
   	public void setOp( int op ) {
   		_op = op;
   	}
   	
   	/**
   	 * A new Path is built on each call, so callers never share an instance held by the entry.
   	 */
   	public IPath getPath() {
   		return new Path( _path );
   	}

   	public void setPath( String path ) {
   		_path = path;
   	}
   	
   	/**
   	 * Sub-entries are marked SUB_ENTRY so validate can reject them at top level and
   	 * validateSubEntry can require a path.
   	 */
   	public void addCodepro_classpath_entry( Entry entry ) {
   		entry.setOp( SUB_ENTRY );
   		_entries.add( entry );
   	}
   	
   	public void addClasspath_entry( Entry entry ) {
   	   warnToUseNewName( OLD_CLASSPATH_ENTRY_TAG, CLASSPATH_ENTRY_TAG );
   		entry.setOp( SUB_ENTRY );
   		_entries.add( entry );
   	}

   	public IPath[] getSubEntryPaths() {
   		IPath[] paths = new IPath[ _entries.size() ];
   		for( int i = 0; i < paths.length; i++ ) {
   			paths[ i ] = ((Entry)_entries.get( i )).getPath();
   		}
   		return paths;
   	}
   	
   	/**
   	 * ADD needs sub-entries and no path, MODIFY needs both a path and sub-entries, and REMOVE
   	 * needs a path and no sub-entries. A SUB_ENTRY or unset op at top level fails.
   	 */
   	public void validate() {
   		switch( _op ) {
   		case ADD:
   			validatePath( false );
   			validateSubEntries( true );
   			break;
   		case MODIFY:
   			validatePath( true );
   			validateSubEntries( true );
   			break;
   		case REMOVE:
   			validatePath( true );
   			validateSubEntries( false );
   			break;
   		case SUB_ENTRY:
   			throw new BuildException( new StringBuffer().append( getOpName() )
   			   .append( " must be nested inside " )
   			   .append( ADD_TAG ).append( ", " )
   			   .append( "modify" ).append( ", or " )
   			   .append( REMOVE_TAG ).toString() );
   		default:
   			throw new BuildException( new StringBuffer().append( "Invalid classpath operation: " ).append( _op ).toString() );
   		}
   	}

   	/**
   	 * Applied to each sub-entry: it must have a path and no further nesting.
   	 */
   	private void validateSubEntry() {
   		switch( _op ) {
   		case ADD:
   		case MODIFY:
   		case REMOVE:
   			throw new BuildException( new StringBuffer().append( getOpName() )
   			   .append( "cannot be nested inside " )
   			   .append( ADD_TAG ).append( ", " )
   			   .append( "modify" ).append( ", or " )
   			   .append( REMOVE_TAG ).toString() );
   		case SUB_ENTRY:
   			validatePath( true );
   			validateSubEntries( false );
   			break;
   		default:
   			throw new BuildException( new StringBuffer().append( "Invalid classpath operation: " ).append( _op ).toString() );
   		}
   	}

   	/**
   	 * isPathRequired true means the path must be non-empty; false means it must be absent or
   	 * empty.
   	 */
   	private void validatePath( boolean isPathRequired ) {
   		if( _path != null && _path.length() != 0 ) {
   			if( !isPathRequired ) {
   				throw new BuildException( new StringBuffer().append( getOpName() )
   				   .append( " must not have path attribute: " )
   				   .append( _path ).toString() );
   			}
   		} else {
   			if( isPathRequired )
   				throw new BuildException( new StringBuffer().append( getOpName() ).append( "missing path attribute" ).toString() );
   		}
   	}

   	/**
   	 * When sub-entries are allowed, each of them is validated in turn.
   	 */
   	private void validateSubEntries( boolean areEntriesRequired ) {
   		if( _entries.size() != 0 ) {
   			if( !areEntriesRequired )
   				throw new BuildException( new StringBuffer().append( getOpName() ).append( " must not have entries" ).toString() );
   			Iterator iter = _entries.iterator();
   			while( iter.hasNext() ) {
   				Entry eachEntry = (Entry)iter.next();
   				eachEntry.validateSubEntry();
   			}
   		} else {
   			if( areEntriesRequired )
   				throw new BuildException( new StringBuffer().append( getOpName() ).append( " must have entries" ).toString() );
   		}
   	}

   	/**
   	 * Gives the element name for messages; an unset op yields a placeholder.
   	 */
   	private String getOpName() {
   		switch( _op ) {
   			case ADD:
   				return CLASSPATH_ADD_TAG;
   			case MODIFY:
   				return CLASSPATH_MODIFY_TAG;
   			case REMOVE:
   				return CLASSPATH_REMOVE_TAG;
   			case SUB_ENTRY:
   				return CLASSPATH_ENTRY_TAG;
   			default:
   				return "classpath_?";
   		}
   	}
   }

   public static class Modifications extends AbstractDataType {

   	/**
   	 * Filled only by validate and keyed by the Entry's IPath, holding MODIFY and REMOVE entries;
   	 * when two share a path, the later one wins.
   	 */
   	private final HashMap _entryMap = new HashMap();
   	private final ArrayList _entryList = new ArrayList();
   	/**
   	 * Filled only by validate and keyed by variable name; when names repeat, the later Variable
   	 * wins.
   	 */
   	private final HashMap _variableMap = new HashMap();
   	private final ArrayList _variableList = new ArrayList();
   	/**
   	 * Nested Modifications, consulted after this one's own entries and variables.
   	 */
   	private final ArrayList _modifications = new ArrayList();
   	/**
   	 * Lets validate run once per instance, even when several parents or references reach it.
   	 */
   	private boolean _validated = false;
   	/**
   	 * Cached target of the refid, resolved on first use.
   	 */
   	private Modifications _referencedModifications;
   	
   	/**
   	 * Registers this instance for refid lookup even outside Ant's own reference table; a repeated
   	 * id replaces the earlier instance.
   	 */
   	public void setId( String id ) {
   		MODIFICATIONS_MAP.put( id, this );
   	}
   	
   	public Modifications getReferencedModifications() {
   		if( _referencedModifications == null ) {
   			// ref is the reference set by DataType for a refid attribute.
   			final String id = ref.getRefId();
   			if( id == null || id.length() == 0 )
   				throw new BuildException( "No reference specified" );
   			// Ant project references take precedence over ids registered through setId.
   			Object obj = project.getReferences().get( id );
   			if( obj == null )
   				obj = MODIFICATIONS_MAP.get( id );
   			if( obj == null )
   				throw new BuildException( new StringBuffer().append( "Failed to find " )
   				    .append( CLASSPATH_MODIFICATIONS_TAG )
   				    .append( " with id: " ).append( id ).toString() );
   			if( !(obj instanceof Modifications) )
   				throw new BuildException( new StringBuffer()
   				   .append( "Expected reference to instance of " )
   				   .append( getClass().getName() )
   				   .append( JLibConstants.NEWLINE )
   				   .append( "    but found instance of " )
   				   .append( obj.getClass().getName() ).toString() );
   			_referencedModifications = (Modifications)obj;
   		}
   		return _referencedModifications;
   	}
   	
   	/**
   	 * A refid element only points at another instance, so nested content on it is rejected.
   	 */
   	private void assertNotReference() {
   		if( isReference() )
   			throw new BuildException( "Cannot modify references" );
   	}
   	
   	/**
   	 * Each adder tags the entry with its operation before storing it, so Entry.validate knows
   	 * which rules apply.
   	 */
   	public void addCodepro_classpath_add( Entry entry ) {
   		assertNotReference();
   		entry.setOp( Entry.ADD );
   		_entryList.add( entry );
   	}

   	public void addCodepro_classpath_modify( Entry entry ) {
   		assertNotReference();
   		entry.setOp( Entry.MODIFY );
   		_entryList.add( entry );
   	}

   	public void addCodepro_classpath_remove( Entry entry ) {
   		assertNotReference();
   		entry.setOp( Entry.REMOVE );
   		_entryList.add( entry );
   	}

   	public void addCodepro_classpath_variable( Variable var ) {
   		assertNotReference();
   		_variableList.add( var );
   	}

   	public void addCodepro_classpath_modifications( Modifications mods ) {
   		assertNotReference();
   		_modifications.add( mods );
   	}
   	
   	/**
   	 * Same as the adder above, with a warning asking for the newer element name first.
   	 */
   	public void addClasspath_add( Entry entry ) {
      	warnToUseNewName( OLD_CLASSPATH_ADD_TAG, CLASSPATH_ADD_TAG );
   		assertNotReference();
   		entry.setOp( Entry.ADD );
   		_entryList.add( entry );
   	}

   	public void addClasspath_modify( Entry entry ) {
   	   warnToUseNewName( OLD_CLASSPATH_MODIFY_TAG, CLASSPATH_MODIFY_TAG );
   		assertNotReference();
   		entry.setOp( Entry.MODIFY );
   		_entryList.add( entry );
   	}

   	public void addClasspath_remove( Entry entry ) {
   		warnToUseNewName( OLD_CLASSPATH_REMOVE_TAG, CLASSPATH_REMOVE_TAG );
   		assertNotReference();
   		entry.setOp( Entry.REMOVE );
   		_entryList.add( entry );
   	}

   	public void addClasspath_variable( Variable var ) {
   		warnToUseNewName( OLD_CLASSPATH_VARIABLE_TAG, CLASSPATH_VARIABLE_TAG );
   		assertNotReference();
   		_variableList.add( var );
   	}

   	public void addClasspath_modifications( Modifications mods ) {
   		warnToUseNewName( OLD_CLASSPATH_MODIFICATIONS_TAG, CLASSPATH_MODIFICATIONS_TAG );
   		assertNotReference();
   		_modifications.add( mods );
   	}
   	
      /**
       * A new stack is used per top-level call, so cycle detection covers only the refid chain
       * reached from here.
       */
      public void validate() {
         validate( new Stack() );
      }

   	private void validate( Stack stack ) {
   	   // The maps are filled once; a second call does nothing, even after more elements have been
   	   // added.
   	   if( !_validated ) {
   	      if( !isReference() ) {
      		   Iterator iter = _variableList.iterator();
      		   while( iter.hasNext() ) {
      		   	final Variable eachVar = (Variable)iter.next();
      		   	eachVar.validate();
      		   	_variableMap.put( eachVar.getName(), eachVar );
      		   }
      		   iter = _entryList.iterator();
      		   while( iter.hasNext() ) {
      		   	final Entry eachEntry = (Entry)iter.next();
      		   	eachEntry.validate();
      		   	// ADD entries have no path of their own and are read by addNewEntries instead.
      		   	if( eachEntry.getOp() != Entry.ADD )
      		   		_entryMap.put( eachEntry.getPath(), eachEntry );
      		   }
      		   iter = _modifications.iterator();
      		   while( iter.hasNext() ) {
      		   	((Modifications)iter.next()).validate( stack );
      		   }
   	      } else {
   	         // The stack holds the references currently being followed; meeting one again means a
   	         // refid loop, which ends the build.
   	         if( stack.contains( this ) )
   	            throw circularReference();
   	         stack.push( this );
   	         // The target's maps are filled, not this instance's; the other lookup methods forward
   	         // to the target anyway.
   	         getReferencedModifications().validate( stack );
   	         stack.pop();
   	      }
   	      _validated = true;
   	   }
   	}

      /**
       * Appends a variable entry without source attachment for each ADD sub-entry, this level
       * first and then each nested Modifications depth-first; a reference forwards to its target.
       */
      public void addNewEntries( ArrayList paths ) {
      	if( !isReference() ) {
      		Iterator iter = _entryList.iterator();
      		while( iter.hasNext() ) {
      			final Entry eachEntry = (Entry)iter.next();
      			if( eachEntry.getOp() == Entry.ADD ) {
      				final IPath [] newPaths = eachEntry.getSubEntryPaths();
      				for( int i = 0; i < newPaths.length; i++ ) {
      				   final IPath eachNewPath = newPaths[ i ];
      				   log( new StringBuffer().append( "  Added: " ).append( eachNewPath ).toString(), Project.MSG_VERBOSE );
      					paths.add( JavaCore.newVariableEntry( eachNewPath, null, null ) );
      				}
      			}
      		}
      		iter = _modifications.iterator();
      		while( iter.hasNext() ) {
      			((Modifications)iter.next()).addNewEntries( paths );
      		}
      	}
         else {
            getReferencedModifications().addNewEntries( paths );
         }
      }

      /**
       * Returns an empty array to remove the entry, several entries to replace it, or a
       * single-element array with oldEntry to keep it. A MODIFY with paths P1 and P2 on a library
       * entry yields two library entries at P1 and P2.
       */
      public IClasspathEntry[] modifyCPE( IClasspathEntry oldEntry ) {
         if( isReference() )
            return getReferencedModifications().modifyCPE( oldEntry );
         final Entry entryOp = (Entry)_entryMap.get( oldEntry.getPath() );
         if( entryOp != null ) {
            final IPath [] newPaths = entryOp.getSubEntryPaths();
            final IClasspathEntry [] newEntries = new IClasspathEntry[ newPaths.length ];
            // Sub-entries imply MODIFY and none imply REMOVE; validate already enforces this, so
            // these checks guard the pairing.
            if( newPaths.length > 0 ) {
               if( entryOp.getOp() != Entry.MODIFY )
                  throw new BuildException( "Expected " + CLASSPATH_MODIFY_TAG + " operation" );
               log( new StringBuffer().append( "  Replaced: " ).append( oldEntry.getPath() ).toString(), Project.MSG_VERBOSE );
               for( int i = 0; i < newPaths.length; i++ ) {
                  log( new StringBuffer().append( "    with: " ).append( newPaths[ i ] ).toString(), Project.MSG_VERBOSE );
                  // Each replacement keeps the kind of the old entry but not its attributes or
                  // source attachment.
                  newEntries[ i ] = newClasspathEntry( oldEntry, newPaths[ i ] );
               }
            }
            else {
               if( entryOp.getOp() != Entry.REMOVE )
                  throw new BuildException( "Expected " + CLASSPATH_REMOVE_TAG + " operation" );
               log( new StringBuffer().append( "  Removed: " ).append( oldEntry.getPath() ).toString(), Project.MSG_VERBOSE );
            }
            return newEntries;
         }
         else {
            // The first nested Modifications whose result differs from an unchanged single entry
            // decides; if none does, the entry is kept as it is.
            Iterator iter = _modifications.iterator();
            while( iter.hasNext() ) {
               final Modifications mods = (Modifications)iter.next();
               final IClasspathEntry[] newEntries = mods.modifyCPE( oldEntry );
               // A MODIFY that replaces an entry with one sub-entry of the same path is seen here
               // as no change, so later nested Modifications are still asked.
               if( newEntries.length != 1 || !newEntries[ 0 ].getPath().equals( oldEntry.getPath() ) )
                  return newEntries;
            }
            return new IClasspathEntry[] { oldEntry };
         }
      }
      
      /**
       * Substitutions chain: this level's variable applies first, then each nested Modifications
       * in turn works on the path returned so far.
       */
      public IPath substituteVar( IPath path ) {
         if( isReference() )
            return getReferencedModifications().substituteVar( path );
   		// Only the first segment is looked up, e.g. LIB/a.jar with variable LIB set to /opt/libs
   		// becomes /opt/libs/a.jar.
   		Variable var = (Variable)_variableMap.get( path.segment( 0 ) );
   		if( var != null ) {
   			IPath newPath = new Path( var.getPath() ).append( path.removeFirstSegments( 1 ) );
   			log( new StringBuffer().append( "  Replaced: " )
   			   .append( path )
   			   .append( JLibConstants.NEWLINE )
   			   .append( "    with: " )
   			   .append( newPath ).toString(), Project.MSG_VERBOSE );
   			path = newPath;
   		}
   		Iterator iter = _modifications.iterator();
   		while( iter.hasNext() ) {
   			path = ((Modifications)iter.next()).substituteVar( path );
   		}
   		return path;
      }
   }

   // Classpath entry convenience methods
   // -------------------------------------------------------

   public static IPath getFileSystemPath( IPath path ) {
   	// A path without a device may be workspace-relative, e.g. /core/lib/a.jar maps to the location
   	// of that member, such as /ws/core/lib/a.jar.
   	if( path.getDevice() == null ) {
   		final IResource resource = WORKSPACE_ROOT.findMember( path );
   		if( resource != null )
   			return resource.getLocation();
   	}
   	// Paths with a device, and paths that name no workspace member, are returned unchanged.
   	return path;
   }

   /**
    * Builds an entry of the same kind as the given one at a new path, dropping source attachments
    * and other attributes.
    */
   public static IClasspathEntry newClasspathEntry( IClasspathEntry entry, IPath path ) {
   	switch( entry.getEntryKind() ) {
   		case IClasspathEntry.CPE_CONTAINER:
   			return JavaCore.newContainerEntry( path );
   		case IClasspathEntry.CPE_LIBRARY:
   			return JavaCore.newLibraryEntry( path, null, null );
   		case IClasspathEntry.CPE_PROJECT:
   			return JavaCore.newProjectEntry( path );
   		case IClasspathEntry.CPE_SOURCE:
   			return JavaCore.newSourceEntry( path );
   		case IClasspathEntry.CPE_VARIABLE:
   			return JavaCore.newVariableEntry( path, null, null );
   	}
   	// Reached only for an entry kind not listed above.
   	throw new IllegalStateException( new StringBuffer().append( "Unknown classpath entry type: " )
   	   .append( entry.getEntryKind() ).toString() );
   }
}
