package com.lanrivia.assist.eclipse.coverage.model;

import com.lanrivia.eclipse.analysis.utilities.JDTUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.vladium.emma.data.ClassDescriptor;
import com.vladium.emma.data.DataFactory;
import com.vladium.emma.data.ICoverageData;
import com.vladium.emma.data.IMergeable;
import com.vladium.emma.data.IMetaData;
import com.vladium.emma.data.MethodDescriptor;
import com.vladium.emma.report.AbstractItemVisitor;
import com.vladium.emma.report.AllItem;
import com.vladium.emma.report.ClassItem;
import com.vladium.emma.report.IItem;
import com.vladium.emma.report.IReportDataModel;
import com.vladium.emma.report.IReportDataView;
import com.vladium.emma.report.MethodItem;
import com.vladium.emma.report.PackageItem;
import com.vladium.emma.report.SrcFileItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class CodeCoverageReport
{
	//
	// Constants
	//

	/**
	 * The file name suffix of code coverage data files.
	 */
	public final static String DATA_FILE_SUFFIX = ".es";

	/**
	 * The name EMMA uses for the default package.
	 */
	private final static String DEFAULT_PACKAGE_NAME = "default package";

	/**
	 * This comparator sorts code coverage reports by name and then by date.
	 */
	public final static Comparator SORT_BY_NAME_TIME = new Comparator()
	{
		public int compare( Object firstObject, Object secondObject )
		{
			// Both arguments must be CodeCoverageReport instances, or the cast throws
			// ClassCastException.
			CodeCoverageReport firstReport = (CodeCoverageReport)firstObject;
			CodeCoverageReport secondReport = (CodeCoverageReport)secondObject;
			
			// First, compare by name.
			int compare = firstReport.getName().compareTo( secondReport.getName() );
			
			// Reports with equal names fall back to time order, newest first.
			if( compare == 0 )
			{
				// Then, compare by date.
				compare = SORT_BY_TIME.compare( firstReport, secondReport );				
			}
			
			return compare;
		}
	};
	
	/**
	 * This comparator sorts code coverage reports by date.
	 */
	public final static Comparator SORT_BY_TIME = new Comparator()
	{
		public int compare( Object firstObject, Object secondObject )
		{
			CodeCoverageReport firstReport = (CodeCoverageReport)firstObject;
			CodeCoverageReport secondReport = (CodeCoverageReport)secondObject;
			
			// The second date is compared to the first, so the order is descending. A report at
			// 2000 ms sorts before one at 1000 ms.
			Date firstDate = new Date( firstReport.getReportTime() );
			Date secondDate = new Date( secondReport.getReportTime() );
			
			// Sort most recent first.			
			return secondDate.compareTo( firstDate );
		}
	};

	//
	// Constructors
	//

	/**
	 * Initialize the code coverage report. The name and age of the report will be determined from the filename.
	 * 
	 * @param file The file that contains the code coverage data.
	 */
	public CodeCoverageReport( File file )
	{
		setReportFile( file );
	}

	/**
	 * Initialize the code coverage report. The report is not loaded until it is requested.
	 * 
	 * @param file The file that contains the code coverage data.
	 * @param name The name of the code coverage report.
	 * @param time The time (in milliseconds) of the code coverage report.
	 */
	public CodeCoverageReport( File file, String name, long time )
	{
		this.reportFile = file;
		this.reportName = name;
		this.reportTime = time;
	}

	//
	// Analyzer Accessors
	//

	/**
	 * @return The file that contains the code coverage data for this report.
	 */
	public File getReportFile()
	{
		return reportFile;
	}

	/**
	 * @return The name of this report.
	 */
	public String getName()
	{
		return reportName;
	}

	/**
	 * @return The time (in milliseconds) of this report.
	 */
	public long getReportTime()
	{
		return reportTime;
	}

	/**
	 * @return Whether this parser has information about the number of times each line was executed.
	 */
	public boolean hasExecutionCountInformation()
	{
		return executionCountInformation;
	}

	/**
	 * @return Whether the analyzer has been initialized.
	 */
	private boolean hasBeenInitialized()
	{
		// The project map is only created when the report is initialized.
		if( projectMap != null )
			return true;
		else
			return false;
	}

	/**
	 * @return Whether this report was not valid.
	 */
	public boolean isInvalid()
	{
		// Before loading, only the file version is probed. The result of that probe is not stored,
		// so each call reads the file again.
		if( hasBeenInitialized() )
			return invalid;
		else
		{
			// The report has not been loaded yet, so check whether the data file can be read.
			// If the file is not readable for any reason (another EMMA version included), this
			// will throw an IOException.
			try
			{
				// Only whether this throws matters; the data itself is dropped.
				DataFactory.load( reportFile );
				return false;
			}
			catch( IOException exception )
			{
				return true;
			}
		}
	}

	/**
	 * @return The projects contained in the report.
	 */
	public ProjectCodeCoverage[] getProjectCoverages()
	{
		Collection children = getProjectMap().values();
		
		// The order follows HashMap iteration and is not defined.
		return (ProjectCodeCoverage[])children.toArray( new ProjectCodeCoverage[ children.size() ] );
	}
	
	/**
	 * This builds up the current source path to use
	 *  
	 * @return The source path entries of all the projects.
	 */
	public String[] getSourcePath()
	{
		ArrayList sourcePath = new ArrayList();
		
		Iterator children = getProjectMap().values().iterator();
		while (children.hasNext()) 
		{
			ProjectCodeCoverage child = (ProjectCodeCoverage)children.next();
			child.addSourcePathEntries(sourcePath);
		}
		
		return (String[])sourcePath.toArray( new String[ sourcePath.size() ]);
	}	

	/**
	 * @return The packages contained in all the projects.
	 */
	public PackageCodeCoverage[] getPackageCoverages()
	{
		ArrayList packageCoverages = new ArrayList();
		
		Iterator projectCoverages = getProjectMap().values().iterator();
		while( projectCoverages.hasNext() )
		{
			ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)projectCoverages.next();
			projectCoverage.addPackageCoverages( packageCoverages );
		}
		
		return (PackageCodeCoverage[])packageCoverages.toArray( new PackageCodeCoverage[ packageCoverages.size() ] );		
	}

	/**
	 * @return The code coverage of the given compilation unit, or null if there is none.
	 */
	public CompilationUnitCodeCoverage getCodeCoverage( ICompilationUnit compilationUnit )
	{
		IJavaProject project = compilationUnit.getJavaProject();
		if( project == null )
			return null;
		
		// The map is keyed by IJavaProject, so lookups depend on the equality of JDT handles.
		ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)getProjectMap().get( project );
		if( projectCoverage == null )
			return null;
		
		return projectCoverage.getCodeCoverage( compilationUnit );		
	}
	
	/**
	 * @return The markable code coverage of the given compilation unit, or null if there is none.
	 */
	public IMarkable getMarkable( ICompilationUnit compilationUnit )
	{
		return getCodeCoverage( compilationUnit );
	}

	/**
	 * @return The compilation units contained in all the projects.
	 */
	public CompilationUnitCodeCoverage[] getCompilationUnitCoverages()
	{
		ArrayList compilationUnitCoverages = new ArrayList();
		
		Iterator projectCoverages = getProjectMap().values().iterator();
		while( projectCoverages.hasNext() )
		{
			ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)projectCoverages.next();
			projectCoverage.addCompilationUnitCoverages( compilationUnitCoverages );
		}
		
		return (CompilationUnitCodeCoverage[])compilationUnitCoverages.toArray( new CompilationUnitCodeCoverage[ compilationUnitCoverages.size() ] );		        		
	}

	/**
	 * @return The classes contained in all the projects.
	 */
	public ClassCodeCoverage[] getClassCoverages()
	{
		ArrayList classCoverages = new ArrayList();
		
		Iterator projectCoverages = getProjectMap().values().iterator();
		while( projectCoverages.hasNext() )
		{
			ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)projectCoverages.next();
			projectCoverage.addClassCoverages( classCoverages );
		}
		
		return (ClassCodeCoverage[])classCoverages.toArray( new ClassCodeCoverage[ classCoverages.size() ] );		
	}

	/**
	 * @return The methods contained in all the projects.
	 */
	public MethodCodeCoverage[] getMethodCoverages()
	{
		ArrayList methodCoverages = new ArrayList();
		
		Iterator projectCoverages = getProjectMap().values().iterator();
		while( projectCoverages.hasNext() )
		{
			ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)projectCoverages.next();
			projectCoverage.addMethodCoverages( methodCoverages );
		}
		
		return (MethodCodeCoverage[])methodCoverages.toArray( new MethodCodeCoverage[ methodCoverages.size() ] );		
	}

	/**
	 * @return The number of markers installed in the projects of this report.
	 */
	public int getMarkerCount()
	{
		int count = 0;

		Iterator children = getProjectMap().values().iterator();
		while( children.hasNext() )
		{
			ProjectCodeCoverage child = (ProjectCodeCoverage)children.next();
			count += child.getMarkerCount();
		}

		return count;
	}

	/**
	 * Create the markers for this report in each of its projects.
	 */
	public void createMarkers( IProgressMonitor monitor )
	{
		Iterator children = getProjectMap().values().iterator();
		while( children.hasNext() )
		{
			ProjectCodeCoverage child = (ProjectCodeCoverage)children.next();
			child.createMarkers( monitor );
		}
	}
	
	/**
	 * Delete the markers for this report.
	 */
	public void deleteMarkers()
	{
		// The field is read directly so that deleting markers never triggers a load of the data
		// file.
		if( projectMap != null )
		{
			Iterator children = projectMap.values().iterator();
			while( children.hasNext() )
			{
				ProjectCodeCoverage child = (ProjectCodeCoverage)children.next();
				child.deleteMarkers();
			}
		}
	}
	
	//
	// Private Methods
	//

	/**
	 * This sets the report file containing the session data and derives the report name and time from it.
	 * 
	 * @param file The file containing the current code coverage data.
	 */
	private void setReportFile( File file )
	{
		// Set the report file.
		reportFile = file;

		// Derive the name from the file name. It is of the form <name>.es or <name>-<time>.es
		String fileName = reportFile.getName();
		// The suffix is removed only when it is present; otherwise the whole file name is parsed.
		if( fileName.endsWith( DATA_FILE_SUFFIX ) )
			fileName = fileName.substring( 0, fileName.length() - DATA_FILE_SUFFIX.length() );

		int index = fileName.lastIndexOf( '-' );
		if( index < 0 || index == fileName.length() - 1 || !isNumber( fileName, index ) )
		{
			// There is no time, so just use the last modified time.
			reportName = fileName;
			// java.io.File returns 0 for a missing file, so such a report sorts as the oldest.
			reportTime = file.lastModified();
		}
		else
		{
			// Get the name and the time.
			reportName = fileName.substring( 0, index );
			// Only the last '-' splits name from time, so "nightly-run-1200.es" gives the name
			// "nightly-run" and the time 1200 milliseconds.
			reportTime = Long.parseLong( fileName.substring( index + 1 ) );
		}
	}

	/**
	 * @return The map of projects to code coverage elements.
	 */
	private HashMap getProjectMap()
	{
		// Every public accessor goes through here, so the first call loads and parses the whole
		// data file.
		if( projectMap == null )
			initialize();

		return projectMap;
	}

	/**
	 * Initialize the code coverage report from the information in the data file.
	 */
	private void initialize()
	{
		// Initialize the data.
		IMetaData metaData = null;
		ICoverageData coverageData = null;

		// Set up the project map.
		projectMap = new HashMap();
		// The map has already been created at this point, so a failed or empty load still counts
		// as initialized. The load is never retried, and isInvalid reports this flag from then on.
		invalid = false;

		// Load the data.
		if( !reportFile.exists() )
		{
			invalid = true;
			Logger.log( "Could not load report file " + StringUtilities.encodeEscapes( reportFile.getAbsolutePath() ) + ": file does not exist" );
			return;
		}

		// Load the file.
		try
		{
			IMergeable[] results = DataFactory.load( reportFile );
			
			// Pick out the meta data and the coverage data.
			for( int index = 0; index < results.length; ++index )
			{
				// If the same kind of data appears more than once, the later entry replaces the
				// earlier one. If either kind is missing, nothing is built, so the report stays
				// valid but has no projects.
				if( results[ index ] instanceof IMetaData )
					metaData = (IMetaData)results[ index ];
				else if( results[ index ] instanceof ICoverageData )
					coverageData = (ICoverageData)results[ index ];
			}

			// Initialize the data.
			if( metaData != null && coverageData != null )
				initialize( metaData, coverageData );
		}
		catch( Throwable exception )
		{
			// A fresh map discards any projects that were partly added before the failure, so
			// callers see either a complete report or an empty one.
			projectMap = new HashMap();
			invalid = true;
			Logger.log( "Could not load report file " + StringUtilities.encodeEscapes( reportFile.getAbsolutePath() ), exception );
		}
	}

	/**
	 * Initialize the various code coverage elements from the given coverage data.
	 */
	private void initialize( IMetaData metaData, ICoverageData coverageData )
	{
		// EMMA's coverage data holds no execution counts.
		executionCountInformation = false;

		// Create the report data model and select one of the views.
		IReportDataModel dataModel = IReportDataModel.Factory.create( metaData, coverageData );
		IReportDataView dataView;
		try
		{
			// If requesting view 1 throws, view 0 is used instead, so a data model without the
			// first view still loads.
			dataView = dataModel.getView( 1 );
		}
		catch( Exception e )
		{
			// Fall back to the other view.
			dataView = dataModel.getView( 0 );
		}
		IItem rootItem = dataView.getRoot();

		// Map the EMMA names and descriptors to the code coverage elements.		
		HashMap packageMap = new HashMap();
		HashMap compilationUnitMap = new HashMap();
		HashMap classMap = new HashMap();
		HashMap methodMap = new HashMap();

		Iterator classDescriptors = metaData.iterator();
		while( classDescriptors.hasNext() )
		{
			ClassDescriptor classDescriptor = (ClassDescriptor)classDescriptors.next();

			// Try and find the information about this class.
			String packageName = classDescriptor.getPackageVMName();
			String className = classDescriptor.getName();
			IType type = findType( packageName, className );
			// Classes that cannot be matched to a source type are skipped together with all of
			// their methods.
			ClassCodeCoverage classCoverage = findTypeCoverage( type );
			if( classCoverage == null )
				continue;

			// If found, add it to the maps.
			CodeCoverageElement compilationUnitCoverage = classCoverage.getParent();
			CodeCoverageElement packageCoverage = compilationUnitCoverage.getParent();
			
			// The key must match what visit(SrcFileItem) builds: "pkg.File.java" normally, or the
			// bare "File.java" when the package name is empty and EMMA reports it under its
			// default package name.
			packageName = packageCoverage.getJavaElement().getElementName();
			String compilationUnitName;
			if (packageName.length() == 0) {
				packageName = DEFAULT_PACKAGE_NAME;
				compilationUnitName = compilationUnitCoverage.getJavaElement().getElementName();
			} else {
				compilationUnitName = packageName + '.' + compilationUnitCoverage.getJavaElement().getElementName();
			}
			
			// visit(ClassItem) looks this up by item.getClassDescriptor(), so the two descriptors
			// must be equal as HashMap keys.
			classMap.put( classDescriptor, classCoverage );
			compilationUnitMap.put( compilationUnitName, compilationUnitCoverage );
			packageMap.put( packageName, packageCoverage );

			// Get the method information.
			MethodDescriptor[] methods = classDescriptor.getMethods();
			for( int index = 0; index < methods.length; ++index )
			{
				CodeCoverageElement methodCoverage = getMethodCoverage( type, methods[ index ], classCoverage );
				if( methodCoverage != null )
					methodMap.put( methods[ index ], methodCoverage );
			}
		}

		// Copy the coverage data.
		rootItem.accept( new CoverageInitializer( packageMap, compilationUnitMap, classMap, methodMap ), null );

		// Update the project coverage.
		Iterator projects = projectMap.values().iterator();
		// This must run after the visitor pass, because project totals are computed from children
		// that have only just received their counts.
		while( projects.hasNext() )
		{
			ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)projects.next();
			projectCoverage.setCoverageDataFromChildren();
		}
	}

	/**
	 * Find the JDT type for the EMMA class descriptor.
	 */
	private IType findType( String packageName, String className )
	{
		// Support for anonymous and local types:
		// If the class name ends with a $ and the rest are numbers...
		int index = className.lastIndexOf( '$' );
		// A name such as "Outer$1" is treated as an anonymous or local type. Its container "Outer"
		// is resolved first, and then the number 1 selects the type inside it.
		if( index >= 0 && isNumber( className, index ) ) {
			// Strip it off and find the type of its container class.
			IType classContainerType;
			if (packageName.length() == 0) {
				classContainerType = findType(className.substring(0, index).replace('$', '.'));
			} else {
				// VM package names use '/' and nested classes use '$'. For example, "com/x" plus
				// "Outer$Inner" is looked up as "com.x.Outer.Inner".
				classContainerType = findType(packageName.replace('/', '.') + '.' + className.substring(0 ,index).replace('$', '.'));
			}
			
			if (classContainerType != null) {
				// Grab the instance number and look up the anonymous type with it
				//   (assuming the id of the anonymous type is the same
				//   id number we're looking for).
				index = Integer.parseInt( className.substring( index + 1 ) );
				return JDTUtilities.getAnonymousType( classContainerType, index );
			}
		}

		// This is also reached when the container of a numbered type cannot be found, in which
		// case the whole name is looked up with '$' turned into '.'.
		if (packageName.length() == 0) {
			return findType(className.replace('$', '.'));
		} else {
			return findType(packageName.replace('/', '.') + '.' + className.replace('$', '.'));
		}
	}

	/**
	 * Answers true if the rest of the string follows the pattern number+
	 */
	private boolean isNumber( String string, int index )
	{
		int length = string.length();

		for( int loop = index + 1; loop < length; ++loop ) {
			if( !Character.isDigit( string.charAt( loop ) ) )
				return false;
		}

		return true;
	}

	/**
	 * Find the JDT type with the given fully qualified name in the open projects of the workspace.
	 */
	private IType findType( String typeName )
	{
		// The first open project in workspace order that resolves the name wins, so a type present
		// in several projects is credited to only one of them.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for( int index = 0, length = projects.length; index < length; ++index ) {
			// Only a project that is in the workspace and open can have a type.
			if( !projects[ index ].isOpen() )
				continue;

			// Search the projects for the type handle.
			IJavaProject javaProject = JavaCore.create( projects[ index ] );
			// A project that fails the lookup is passed over and the search continues with the
			// next one.
			try {
				// If this is a type for the project, return it.
				IType type = javaProject.findType( typeName );
				if( type != null )
					return type;
			}
			catch( JavaModelException exception ) {
				// Ignore.
			}
		}

		// No type has been found.
		Tracer.trace( "com.lanrivia.assist.eclipse.coverage/debug/reportParsing", "Could not find type " + typeName );
		return null;
	}

	/**
	 * Find the code coverage for the given type.
	 */
	private ClassCodeCoverage findTypeCoverage( IType type )
	{
		if( type == null )
			return null;
		
		// Valid type coverage must have a compilation unit, package fragment, and project.
		ICompilationUnit compilationUnit = type.getCompilationUnit();
		// Binary types have no compilation unit, so classes found only in libraries are left out
		// of the report.
		if( compilationUnit == null )
			return null;
		
		IPackageFragment packageFragment = type.getPackageFragment();
		if( packageFragment == null )
			return null;
		
		IJavaProject project = type.getJavaProject();
		if( project == null )
			return null;
		
		// Find the class containing the type, creating any containing elements if necessary.
		ProjectCodeCoverage projectCoverage = (ProjectCodeCoverage)projectMap.get( project );
		// Project elements are created on demand, so only projects with at least one matched class
		// appear in the map.
		if( projectCoverage == null )
		{
			projectCoverage = new ProjectCodeCoverage( this, project );
			projectMap.put( project, projectCoverage );
		}

		PackageCodeCoverage packageCoverage = projectCoverage.getCodeCoverage( packageFragment );		
		CompilationUnitCodeCoverage compilationUnitCoverage = packageCoverage.getCodeCoverage( compilationUnit );
		
		return compilationUnitCoverage.getCodeCoverage( type );
	}

	/**
	 * Find the method coverage for the method descriptor in the type.
	 */
	private MethodCodeCoverage getMethodCoverage( IType type, MethodDescriptor methodDescriptor, ClassCodeCoverage classCoverage )
	{
		try
		{
			IMethod[] methods = type.getMethods();
			for( int index = 0; index < methods.length; ++index )
			{
				IMethod method = methods[ index ];
				// The first JDT method that matches wins. Overloads are told apart only by the
				// parameter comparison in matches.
				if( matches( method, methodDescriptor ) )
					return classCoverage.getCodeCoverage( method );
			}
			return null;
		}
		catch( JavaModelException exception )
		{
			Logger.log( "Could not access methods for type " + type.getElementName(), exception );
		}

		return null;
	}

	/**
	 * Answers whether the MethodDescriptor and JDT IMethod match sufficiently to be used as a method coverage.
	 * The names, return types and parameter types are compared.
	 */
	private boolean matches( IMethod jdtMethod, MethodDescriptor methodVMDescriptor )
	{

		try
		{
			String emmaMethodSignature, jdtMethodSignature;
		
			String elementName = methodVMDescriptor.getName();
			// In the VM descriptor a constructor is always named "<init>", so JDT constructors are
			// matched by that name rather than by their element name.
			if (jdtMethod.isConstructor()) {
				if (!elementName.equals("<init>"))
					return false;
			} else {
				if (!jdtMethod.getElementName().equals(elementName))
					return false;
			}

			// Check the signature
			elementName = methodVMDescriptor.getDescriptor().replace('/', '.');

			jdtMethodSignature = jdtMethod.getReturnType();
			emmaMethodSignature = Signature.getReturnType(elementName);
			if (!equalSignatures(jdtMethodSignature, emmaMethodSignature))
				return false;
			
			String[] jdtMethodParams = jdtMethod.getParameterTypes();
			String[] emmaMethodParams = Signature.getParameterTypes(elementName);

			// Match number of parameters
			if (jdtMethodParams.length != emmaMethodParams.length)
				return false;

			// Match the signature of the parameters
			for (int i = 0; i < jdtMethodParams.length; i++) {
				jdtMethodSignature = jdtMethodParams[i];
				
				emmaMethodSignature = emmaMethodParams[i].replace('/', '.');

				if (!equalSignatures(jdtMethodSignature, emmaMethodSignature))
					return false;
			}

			return true;
		}
		catch (Exception e) {
			// Any failure while parsing or comparing signatures is treated as a mismatch rather
			// than an error.
			return false;
		}
	}
	
	/**
	 * Signatures taken from source are often unresolved and unqualified, such as "QString;". When
	 * either side has no qualifier, only the simple names are compared. So "QString;" matches
	 * "Ljava.lang.String;", but "[I" never matches "I" because the array counts differ.
	 */
	private boolean equalSignatures(String jdtSig, String emmaSig) {
		
		// Check number of array dimensions
		if (Signature.getArrayCount(jdtSig) != Signature.getArrayCount(emmaSig))
			return false;

		jdtSig = getElementType(jdtSig);
		emmaSig = getElementType(emmaSig);

		// Check the element type name
		if (!Signature.getSimpleName(jdtSig).equals(Signature.getSimpleName(emmaSig)))
			return false;

		String jdtPackage = Signature.getQualifier(jdtSig);
		String emmaPackage = Signature.getQualifier(emmaSig);

		if (jdtPackage.length() == 0 || emmaPackage.length() == 0)
			return true;

		return jdtPackage.equals(emmaPackage);
	}

	/**
	 * This strips a leading L or Q and a trailing ';'. For example, "Ljava.lang.String;" becomes
	 * "java.lang.String" and "QList;" becomes "List". A one-character primitive such as "I" is
	 * returned unchanged.
	 */
	private String getElementType(String typeSig) {
		typeSig = Signature.getElementType(typeSig);
		
		// Strip off the L and ; if there is a class
		int length = typeSig.length();
		if (length > 1) {
			if (typeSig.charAt(0) == 'L' || typeSig.charAt(0) == 'Q') {
				if (typeSig.charAt(length - 1) == ';')
					typeSig = typeSig.substring(1, length - 1);
				else
					typeSig = typeSig.substring(1);
			} else if (typeSig.charAt(length - 1) == ';') {
				typeSig = typeSig.substring(0, length - 1);
			}
		}

		return typeSig;
	}

	//
	// Member Variables
	//

	/**
	 * This is the file that originally contained the code coverage information.
	 */
	private File reportFile;

	/**
	 * The name of the report.
	 */
	private String reportName;

	/**
	 * The time (in milliseconds) of the report.
	 */
	private long reportTime;

	/**
	 * The elements derived from the report file. These are organized by Java project.
	 */
	private HashMap projectMap;

	/**
	 * Whether the report file could not be loaded.
	 */
	private boolean invalid;

	/**
	 * Whether the coverage data has execution count information.
	 */
	private boolean executionCountInformation;

	//
	// Inner Classes
	//	

	public static class CoverageInitializer extends AbstractItemVisitor
	{
		private HashMap packageMap;
		private HashMap compilationUnitMap;
		private HashMap classMap;
		private HashMap methodMap;

		/**
		 * The maps are shared with the caller and read during the visit. They must be fully
		 * populated before accept is called.
		 */
		public CoverageInitializer( HashMap packageMap, HashMap compilationUnitMap, HashMap classMap, HashMap methodMap )
		{
			this.packageMap = packageMap;
			this.compilationUnitMap = compilationUnitMap;
			this.classMap = classMap;
			this.methodMap = methodMap;
		}

		public Object visit( AllItem item, Object context )
		{
			visitChildren( item, context );
			return context;
		}

		public Object visit( PackageItem item, Object context )
		{
			String packageName = item.getName();
			PackageCodeCoverage coverage = (PackageCodeCoverage)packageMap.get( packageName );
			setCoverageData( coverage, item );

			// Visit the descendents.
			visitChildren( item, context );
			return context;
		}

		public Object visit( SrcFileItem item, Object context )
		{
			String packageName = item.getParent().getName();
			CompilationUnitCodeCoverage coverage;
			if (packageName.equals(DEFAULT_PACKAGE_NAME))
				coverage = (CompilationUnitCodeCoverage)compilationUnitMap.get( item.getName() );
			else
				coverage = (CompilationUnitCodeCoverage)compilationUnitMap.get( packageName + '.' + item.getName());
			// A source file whose key was never mapped is skipped along with its classes and
			// methods, because its children are not visited.
			if( coverage == null )
				return context;

			setCoverageData( coverage, item );
			coverage.setLineCoverage( item.getLineCoverage() );
			visitChildren( item, context );
			return context;
		}

		public Object visit( ClassItem item, Object context )
		{
			ClassCodeCoverage coverage = (ClassCodeCoverage)classMap.get( item.getClassDescriptor() );
			setCoverageData( coverage, item );

			// Visit the descendents.
			visitChildren( item, context );
			return context;
		}

		public Object visit( MethodItem item, Object context )
		{
			// The item's ID is used as an index into the parent class descriptor's method array.
			// This assumes a MethodItem's parent is always a ClassItem.
			ClassDescriptor classDescriptor = ( (ClassItem)item.getParent() ).getClassDescriptor();
			MethodDescriptor methodDescriptor = classDescriptor.getMethods()[ item.getID() ];
			MethodCodeCoverage coverage = (MethodCodeCoverage)methodMap.get( methodDescriptor );
			setCoverageData( coverage, item );

			visitChildren( item, context );
			return context;
		}

		private void setCoverageData( CodeCoverageElement coverage, IItem item )
		{
			// Items with no matching element get no counts, but their children are still visited
			// by the callers.
			if( coverage != null )
			{
				coverage.setClassCounts( item.getAggregate( 11 ), item.getAggregate( 5 ) );
				coverage.setMethodCounts( item.getAggregate( 10 ), item.getAggregate( 4 ) );

				try
				{
					// The second value uses integer division, so 250 becomes 2. If reading either
					// line aggregate throws, zero line counts are recorded instead.
					coverage.setLineCounts( item.getAggregate( 7 ), item.getAggregate( 1 ) / 100 );
				}
				catch( Exception e )
				{
					// The line counts are not available.
					coverage.setLineCounts( 0, 0 );
				}

				coverage.setBlockCounts( item.getAggregate( 6 ), item.getAggregate( 0 ) );
				coverage.setInstructionCounts( item.getAggregate( 8 ), item.getAggregate( 2 ) );
			}
		}

		private void visitChildren( IItem item, Object context )
		{
			Iterator children = item.getChildren();
			while( children.hasNext() )
			{
				IItem child = (IItem)children.next();
				child.accept( this, context );
			}
		}
	}
}
