package com.lanrivia.assist.eclipse.analysis.dependency.core;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyCopier;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisResultSet;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A collection of Java dependency analysis information.  A package or type is
 * determined to have a dependency relationship with another package or type if
 * the code of the first package or type makes reference to the second
 * package or type.
 */
public class DependencyAnalysis {
	/** The base name for the result set. */
	private String baseName;

	/** The result set name. */
	private String name;

	/**
	 * The program elements used to generate this result set. Can be <code>null</code>,
	 * in which case no dependencies are computed.
	 */
	IJavaElement[] programElements;

	/** Indicates whether this dependency analysis is registered with the DependencyManager or not. */
	private boolean isRegistered;

	/** The mapping of projects and archives to ProjectInformation objects. */
	private HashMap projectMap = new HashMap();

	/** The mapping of package name to PackageInformation objects. */
	HashMap packageMap = new HashMap();

	/** The mapping of fully qualified type name to TypeInformation objects. */
	private HashMap typeMap = new HashMap();

	/** The time the search began. */
	private Calendar startTime;

	/** The time the search ended. */
	private Calendar endTime;

	/** Indicates whether the results are complete. */
	private boolean complete;

	/** A shared progress monitor that ignores all progress. */
	private static final IProgressMonitor NULL_PROGRESS_MONITOR = new NullProgressMonitor();

	/**
	 * Constructs a new dependency analysis based on what is found in the given
	 * <code>IJavaElement</code>s.
	 *
	 * @param	name				the name of the dependency analysis
	 * @param	programElements		the java elements on which to generate the
	 *								dependency results
	 */
	public DependencyAnalysis(String name, IJavaElement[] programElements) {
		// Registration with the DependencyManager is on by default.
		this(name, programElements, true);
	}

	/**
	 * Constructs a new dependency analysis based on what is found in the given
	 * <code>IJavaElement</code>s.
	 *
	 * @param	name				the name of the dependency analysis
	 * @param	programElements		the java elements on which to generate the
	 *								dependency results
	 * @param	register			whether or not to add this analysis
	 *								automatically to the DependencyManager or not
	 */
	public DependencyAnalysis(String name, IJavaElement[] programElements, boolean register) {
		this.baseName = name;
		this.name = name;
		this.programElements = programElements;
		this.isRegistered = register;

		// The maps may still be empty when the constructor returns, because the work happens in a
		// scheduled job.
		computeDependencies();
	}

	/**
	 * Constructs a new, already completed dependency analysis.
	 *
	 * @param	baseName			the base name of the dependency analysis
	 * @param	name				the name of the dependency analysis
	 * @param	startTime			the time the analysis began
	 * @param	endTime				the time the analysis ended
	 */
	public DependencyAnalysis(String baseName, String name, GregorianCalendar startTime, GregorianCalendar endTime) {
		this.baseName = baseName;
		this.name = name;
		// With no program elements, refresh() does nothing, so this analysis keeps the state it
		// was built with.
		programElements = null;
		isRegistered = false;
		this.startTime = startTime;
		this.endTime = endTime;
		this.complete = true;
	}

	/**
	 * Constructs a project-specific portion of this dependency analysis.
	 *
	 * @param	baseName			the base name of the dependency analysis
	 * @param	programElements		the java elements the analysis was generated on
	 * @param	startTime			the time the analysis began
	 * @param	endTime				the time the analysis ended
	 */
	private DependencyAnalysis(String baseName, IJavaElement[] programElements, Calendar startTime, Calendar endTime) {
		this.baseName = baseName;
		// endTime must not be null. String.valueOf turns a null base name into "null".
		this.name = new StringBuffer(String.valueOf(baseName))
								.append(" at ")
								.append(AnalysisResultSet.DATE_FORMAT_FOR_NAME.format(endTime.getTime()))
								.toString();
		this.programElements = programElements;
		isRegistered = false;
		this.startTime = startTime;
		this.endTime = endTime;
		this.complete = true;
	}

	/**
	 * Returns the base name of this dependency analysis.
	 */
	public String getBaseName() {
		return baseName;
	}

	/**
	 * Returns the name of this dependency analysis.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return whether this analyis is registered with the DependencyManager or not
	 */
	public boolean isRegistered() {
		return isRegistered;
	}

	/**
	 * @return whether search was complete (did not encounter errors)
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * Returns whether or not this dependency analysis has any useful
	 * information, that is one or more of the projects was internal.
	 * @return	<code>true</code> if at least one project is internal
	 */
	public boolean hasProjectData() {
		// Projects known only as targets of references, such as archive roots, are not internal.
		ProjectInformation[] info = getProjectInformation();
		for (int i=0; i<info.length; i++) {
			if (info[i].isInternal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the project dependency information.
	 */
	public ProjectInformation[] getProjectInformation() {
		// The array is a snapshot taken under the lock, so it can be iterated while the map
		// changes later. The call waits while a job is running.
		synchronized(this) {
			return (ProjectInformation[])projectMap.values().toArray(new ProjectInformation[projectMap.size()]);
		}
	}

	/**
	 * Returns the package dependency information.
	 */
	public PackageInformation[] getPackageInformation() {
		synchronized(this) {
			return (PackageInformation[])packageMap.values().toArray(new PackageInformation[packageMap.size()]);
		}
	}
	
	/**
	 * Returns the type dependency information.
	 */
	public TypeInformation[] getTypeInformation() {
		synchronized(this) {
			return (TypeInformation[])typeMap.values().toArray(new TypeInformation[typeMap.size()]);
		}
	}

	/**
	 * Returns the number of afferent couplings for a specific project.
	 * @param	projectInfo		the project we want to know afferent coupling for
	 */
	public int getNumberOfAfferentCouplings(ProjectInformation projectInfo) {
		int count = 0;
		ProjectInformation[] projects = getProjectInformation();
		for (int i=0; i<projects.length; i++) {
			if (projects[i].hasReferenceTo(projectInfo)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the types outside the given project that reference types in it.
	 * @param	project		the referenced project
	 */
	public TypeInformation[] getReferencesToTypesIn(ProjectInformation project) {
		TypeInformation[] types = getTypeInformation();
		HashSet references = new HashSet();
		for (int i=0; i<types.length; i++) {
			TypeInformation type = types[i];
			// This is an identity comparison, so types inside the project itself are left out.
			if ((type.getProjectInformation() != project) && type.hasReferenceToTypesIn(project)) {
				references.add(type);
			}			
		}
		return (TypeInformation[])references.toArray(new TypeInformation[references.size()]);
	}

	/**
	 * Returns the number of afferent couplings for a specific package.
	 * @param	packageInfo		the package we want to know afferent coupling for
	 */
	public int getNumberOfAfferentCouplings(PackageInformation packageInfo) {
		int count = 0;
		PackageInformation[] packages = getPackageInformation();
		for (int i=0; i<packages.length; i++) {
			if (packages[i].hasReferenceTo(packageInfo)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the types outside the given package that reference types in it.
	 * @param	packageInfo		the referenced package
	 */
	public TypeInformation[] getReferencesToTypesIn(PackageInformation packageInfo) {
		TypeInformation[] types = getTypeInformation();
		HashSet references = new HashSet();
		for (int i=0; i<types.length; i++) {
			TypeInformation type = types[i];
			if ((type.getPackageInformation() != packageInfo) && type.hasReferenceToTypesIn(packageInfo)) {
				references.add(type);
			}
		}
		return (TypeInformation[])references.toArray(new TypeInformation[references.size()]);
	}
	
	/**
	 * Returns the number of afferent couplings for a specific type.
	 * @param	typeInfo		the type we want to know afferent coupling for
	 */
	public int getNumberOfAfferentCouplings(TypeInformation typeInfo) {
		int count = 0;
		TypeInformation[] types = getTypeInformation();
		for (int i=0; i<types.length; i++) {
			if (types[i].hasReferenceTo(typeInfo)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the types that reference the given type.
	 * @param	typeInfo		the referenced type
	 */
	public TypeInformation[] getReferencesTo(TypeInformation typeInfo) {
		TypeInformation[] types = getTypeInformation();
		ArrayList references = new ArrayList();
		for (int i=0; i<types.length; i++) {
			if (types[i].hasReferenceTo(typeInfo)) {
				references.add(types[i]);
			}
		}
		return (TypeInformation[])references.toArray(new TypeInformation[references.size()]);
	}

	/**
	 * Returns project-specific portions of this dependency analysis, one for
	 * each internal project.
	 */
	public DependencyAnalysis[] partitionedByProject() {
		ArrayList partitions = new ArrayList();
		Iterator projects = Arrays.asList(getProjectInformation()).iterator();
		while (projects.hasNext()) {
			ProjectInformation project = (ProjectInformation)projects.next();
			if (project.isInternal()) {
				// Each partition is named after its project, followed by the end time in
				// AnalysisResultSet.DATE_FORMAT_FOR_NAME.
				DependencyAnalysis partition = new DependencyAnalysis(project.getProjectName(), programElements, startTime, endTime);

				// A new copier is used for each partition, and the partition's maps hold only what
				// this copier reports.
				DependencyCopier copier = new DependencyCopier();
				copier.getCopy(project).markAsInternal();

				Iterator copiedProjects = copier.getCopiedProjects().iterator();
				while (copiedProjects.hasNext()) {
					ProjectInformation copiedProject = (ProjectInformation)copiedProjects.next();
					partition.projectMap.put(copiedProject.getProject(), copiedProject);
				}

				Iterator copiedPackages = copier.getCopiedPackages().iterator();
				while (copiedPackages.hasNext()) {
					PackageInformation copiedPackage = (PackageInformation)copiedPackages.next();
					partition.packageMap.put(copiedPackage.getPackage(), copiedPackage);
				}

				Iterator copiedTypes = copier.getCopiedTypes().iterator();
				while (copiedTypes.hasNext()) {
					TypeInformation copiedType = (TypeInformation)copiedTypes.next();
					partition.typeMap.put(copiedType.getType(), copiedType);
				}

				partitions.add(partition);
			}
		}
		return (DependencyAnalysis[])partitions.toArray(new DependencyAnalysis[partitions.size()]);
	}

	/**
	 * Refreshes this result set to take into account any model changes since
	 * it was initially created.
	 */
	public void refresh() {
		computeDependencies();
	}

	/**
	 * Indicates that the dependency analysis has started.
	 */
	public void started() {
		synchronized(this) {
			complete = true;
			startTime = new GregorianCalendar();
		}
	}

	/**
	 * Returns whether the dependency analysis has started.
	 */
	public boolean hasStarted() {
		synchronized(this) {
			return startTime != null;
		}
	}

	/**
	 * Returns the time this analysis was started.
	 */
	public Calendar getStartTime() {
		synchronized(this) {
			return startTime;
		}
	}

	/**
	 * Indicates that the dependency analysis has finished.
	 */
	public void ended() {
		synchronized(this) {
			endTime = new GregorianCalendar();
			// Calling ended() without started() gives a duration of zero.
			if (startTime == null) {
				startTime = endTime;
			}
			
			// This name uses the default locale's short date and time, unlike the format used for
			// partition names.
			DateFormat format = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);
			name = new StringBuffer(String.valueOf(baseName))
							.append(" at ")
							.append(format.format(endTime.getTime()))
							.toString();
		}
	}

	/**
	 * Returns whether the search has completed.
	 */
	public boolean hasEnded() {
		if (endTime != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the time this result was produced.
	 */
	public Calendar getEndTime() {
		synchronized(this) {
			return endTime;
		}
	}

	/**
	 * Resets the start time of the dependency search, keeping its duration.
	 * The end time is moved accordingly.
	 * @param	newStartTime	the updated start time
	 */
	public void resetStartTime(Calendar newStartTime) {
		// The duration has to be read before startTime changes, or it would come out wrong. Both
		// times must already be set. Example: start 10:00, end 10:05 and new start 12:00 give an
		// end of 12:05.
		long duration = getDurationInMilliseconds();
		// Both Calendar objects are changed in place, so a Calendar already returned by
		// getStartTime or getEndTime moves as well.
		startTime.setTime(newStartTime.getTime());
		endTime.setTime(new Date(startTime.getTime().getTime() + duration));
	}

	/**
	 * Returns the duration (in milliseconds) of the dependency analysis.
	 *
	 * @return	the duration
	 */
	public long getDurationInMilliseconds() {
		return endTime.getTime().getTime() - startTime.getTime().getTime();
	}

	// *************************************************************************
	// Adding Elements
	// *************************************************************************

	/**
	 * Adds the given ProjectInformation into the mapping.
	 */
	public void add(ProjectInformation info) {
		projectMap.put(info.getProject(), info);
	}
	
	/**
	 * Adds the given PackageInformation into the mapping.
	 */
	public void add(PackageInformation info) {
		packageMap.put(info.getPackage(), info);
	}
	
	/**
	 * Adds the given TypeInformation into the mapping.
	 */
	public void add(TypeInformation info) {
		typeMap.put(info.getType(), info);
	}

	// *************************************************************************
	// Computing/Re-Computing Dependencies
	// *************************************************************************

	/**
	 * Computes the dependencies for this analysis.
	 */
	protected void computeDependencies() {
		if (programElements == null) {
			return;
		}
		synchronized(this) {
			endTime = null;
		}

		WorkspaceJob job = new WorkspaceJob("Analyzing Dependencies") {

			  public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			    try {
					// Each program element gets ten ticks through its own SubProgressMonitor, so
					// three elements give a task of 30.
					monitor.beginTask("Analyzing dependencies", programElements.length*10);
					// The whole run holds this object's lock. The getters that synchronize on it
					// wait for the job, so they never see a half-filled map.
					synchronized(DependencyAnalysis.this) {
						packageMap = new HashMap();
						projectMap = new HashMap();
						typeMap = new HashMap();

						// started() sets complete back to true. Any markResultsIncomplete() during
						// the loop turns it false again for this run.
						DependencyAnalysis.this.started();
						if (isRegistered()) {
							// The manager is told before and after the scan, and only when the
							// analysis was registered at construction.
							DependencyManager.getInstance().addDependencyAnalysis(DependencyAnalysis.this, true);
						}
						for (int i=0; i< programElements.length; i++) {
							monitor.subTask(programElements[i].getElementName());
							addElement(programElements[i], new SubProgressMonitor(monitor, 10));
						}
						DependencyAnalysis.this.ended();
						if (isRegistered()) {
							DependencyManager.getInstance().completedDependencyAnalysis(DependencyAnalysis.this, true);
						}
					}
			    } finally {
			      monitor.done();
			    }

			    // OK is returned even when some elements failed; isComplete() reports that.
			    return new Status(IStatus.OK, "com.lanrivia.assist.eclipse.analysis", IStatus.OK, "ok", null);
			  }

			  /* (non-Javadoc)
			   * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
			   */
			  public boolean belongsTo(Object family) {
				  // This family string lets callers join or cancel all dependency jobs as a group
				  // through the job manager.
				  return "dependencyJobsFamily".equals(family);
			  }
		};

		// The job runs in the background. Constructors and refresh() return before any dependency
		// is computed, so callers check hasEnded().
		job.schedule();
	}

	/**
	 * Add the given IJavaElement to the mapping.
	 *
	 * @param	element			the java element to add
	 * @param	monitor			a progress monitor
	 */
	protected void addElement(IJavaElement element, IProgressMonitor monitor) {
		if (element instanceof IJavaProject) {
			addProject((IJavaProject)element, monitor);
		} else if (element instanceof IPackageFragmentRoot) {
			addPackageFragmentRoot((IPackageFragmentRoot)element, monitor);
		} else if (element instanceof IPackageFragment) {
			addPackageFragment((IPackageFragment)element, monitor);
		} else if (element instanceof ICompilationUnit) {
			addCompilationUnit((ICompilationUnit)element);
		} else if (element instanceof IClassFile) {
			addClassFile((IClassFile)element);
		} else {
			// Unsupported element kinds count as done, and no entries are added.
			monitor.done();
		}
	}

	/**
	 * Add the given IJavaProject to the mapping.  Only source roots are
	 * added; if there are none, archive roots whose path looks like they
	 * belong to the project are added instead.
	 *
	 * @param	project			the java project to add
	 * @param	monitor			a progress monitor
	 */
	protected void addProject(IJavaProject project, IProgressMonitor monitor) {
		ProjectInformation projectInfo = getProjectInformation(project);
		projectInfo.markAsInternal();
		try {
			int addedCount = 0;
			IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
			// There are two ticks per root: one for the source pass and one for the fallback pass.
			// The fallback pass runs only when no source root was found, and done() in finally
			// closes any unused ticks.
			monitor.beginTask("", roots.length*2);
			for (int i = 0; i < roots.length; i++) {
				if (!roots[i].isArchive()) {
					addedCount++;
					// Children are walked with the shared null monitor, so progress moves only
					// once per root.
					addPackageFragmentRoot(roots[i], NULL_PROGRESS_MONITOR);
				}
				monitor.worked(1);
			}
			if (addedCount == 0) {
				// This is the fallback for a project with no source roots. An archive root counts
				// as the project's own when its path contains "/name_" or "/name/". For a project
				// named core, "/core/lib/a.jar" and "/x/core_1.0.jar" match, but "/corelib/a.jar"
				// does not.
				String firstSubpath = new StringBuffer("/").append(project.getElementName()).append("_").toString();
				String secondSubpath = new StringBuffer("/").append(project.getElementName()).append("/").toString();
				for (int i = 0; i < roots.length; i++) {
					String rootPath = roots[i].getPath().toString();
					if (rootPath.indexOf(firstSubpath) >= 0 || rootPath.indexOf(secondSubpath) >= 0) {
						addedCount++;
						addPackageFragmentRoot(roots[i], NULL_PROGRESS_MONITOR);
					}
					monitor.worked(1);
				}
			}			
		} catch (JavaModelException exception) {
			Logger.log(new StringBuffer("Unable to access contents of project \"")
									.append(project.getElementName())
									.append("\"").toString(), exception);
			markResultsIncomplete();
		} finally {
			monitor.done();
		}
	}

	/**
	 * Add the given IPackageFragmentRoot to the mapping.
	 *
	 * @param	root			the package fragment root to add
	 * @param	monitor			a progress monitor
	 */
	protected void addPackageFragmentRoot(IPackageFragmentRoot root, IProgressMonitor monitor) {
		try {
			IJavaElement[] children = root.getChildren();
			monitor.beginTask("", children.length);
			for (int i = 0; i < children.length; i++) {
				addElement((IJavaElement)children[i],  NULL_PROGRESS_MONITOR);
				monitor.worked(1);
			}
		} catch (JavaModelException exception) {
			Logger.log(new StringBuffer("Unable to access contents of package fragment root \"")
									.append(root.getElementName())
									.append("\"").toString(), exception);
			markResultsIncomplete();
		} finally {
			monitor.done();
		}
	}

	/**
	 * Add the given IPackageFragment to the mapping.
	 *
	 * @param	fragment		the package fragment to add
	 * @param	monitor			a progress monitor
	 */
	protected void addPackageFragment(IPackageFragment fragment, IProgressMonitor monitor) {
		try {
			ICompilationUnit[] compilationUnits = fragment.getCompilationUnits();
			IClassFile[] classFiles = fragment.getClassFiles();
			// An empty fragment returns before any PackageInformation exists for it, and done() in
			// finally still runs.
			if (compilationUnits.length == 0 && classFiles.length == 0) {
				return;
			}

			monitor.beginTask(
				fragment.getElementName(),
				compilationUnits.length+classFiles.length);
			PackageInformation packageInfo = getPackageInformation(fragment);
			// Packages reached through a project, root or fragment are marked internal. A
			// compilation unit or class file given alone does not mark its package.
			packageInfo.markAsInternal();
			for (int i = 0; i < compilationUnits.length; i++) {
				addCompilationUnit(packageInfo, compilationUnits[i]);
				monitor.worked(1);
			}
			for (int i = 0; i < classFiles.length; i++) {
				addClassFile(packageInfo, classFiles[i]);
				monitor.worked(1);
			}
		} catch (JavaModelException exception) {
			Logger.log(
				new StringBuffer("Unable to access contents of package fragment \"")
									.append(fragment.getElementName())
									.append("\"").toString(), exception);
			markResultsIncomplete();
		} finally {
			monitor.done();
		}
	}

	/**
	 * Add the given ICompilationUnit to the mapping.
	 *
	 * @param	compilationUnit	the compilation unit to add
	 */
	protected void addCompilationUnit(ICompilationUnit compilationUnit) {
		// This is null when the unit has no package fragment ancestor; the unit is then skipped
		// and the results are marked incomplete.
		IPackageFragment packageFragment = (IPackageFragment)compilationUnit.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
		if (packageFragment == null) {
			Logger.log(new StringBuffer("Unable to access package fragment for compilation unit \"")
									.append(compilationUnit.getElementName())
									.append("\"").toString());
			markResultsIncomplete();
			return;
		}

		PackageInformation packageInfo = getPackageInformation(packageFragment);
		addCompilationUnit(packageInfo, compilationUnit);
	}

	/**
	 * Add the given ICompilationUnit to the mapping.
	 *
	 * @param	containingPackage	the PackageInformation for this compilation unit
	 * @param	compilationUnit		the compilation unit to add
	 */
	protected void addCompilationUnit(PackageInformation containingPackage, ICompilationUnit compilationUnit) {
		try {
			CompilationUnit node = ASTParsingUtilities.parse(compilationUnit);	
			PackageReferenceFinder finder =
				new PackageReferenceFinder(
					this,
					compilationUnit.getJavaProject(),
					containingPackage,
					new CompilationUnitTypeFinder(compilationUnit));
			node.accept(finder);
		} catch(Exception exception) {
			Logger.log(
				new StringBuffer("Unable to access contents of compilation unit \"")
										.append(compilationUnit.getElementName())
										.append("\"").toString(), exception);
			markResultsIncomplete();
		}
	}

	/**
	 * Add the given IClassFile to the mapping.
	 * 
	 * @param	classFile		the class file to add
	 */
	protected void addClassFile(IClassFile classFile) {
		IPackageFragment packageFragment = (IPackageFragment)classFile.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
		if (packageFragment == null) {
			Logger.log(new StringBuffer("Unable to access package fragment for class file \"")
									.append(classFile.getElementName())
									.append("\"").toString());
			markResultsIncomplete();
		} else {
			PackageInformation packageInfo = getPackageInformation(packageFragment);
			addClassFile(packageInfo, classFile);
		}
	}

	/**
	 * Add the given IClassFile to the mapping.
	 * 
	 * @param	containingPackage	the PackageInformation for this class file
	 * @param	classFile			the class file to add
	 */
	protected void addClassFile(PackageInformation containingPackage, IClassFile classFile) {
		try {
			IJavaProject project = classFile.getJavaProject();

			CompilationUnit node = ASTParsingUtilities.parse(classFile);

			PackageReferenceFinder finder =
				new PackageReferenceFinder(
					this,
					project,
					containingPackage,
					new ClassFileTypeFinder(classFile));
			node.accept(finder);
		} catch(Exception exception) {
			Logger.log(
				new StringBuffer("Unable to access contents of class file \"")
										.append(classFile.getElementName())
										.append("\"").toString(), exception);
			markResultsIncomplete();
		}
	}

	/**
	 * Indicate that this result set is incomplete.
	 */
	protected void markResultsIncomplete() {
		synchronized(this) {
			complete = false;
		}
	}

	// *************************************************************************
	// Helper
	// *************************************************************************

	/**
	 * Returns the ProjectInformation mapped to the given project. If none
	 * exists then an empty ProjectInformation will be created and returned.
	 *
	 * @param	project			the java project to find
	 */
	protected ProjectInformation getProjectInformation(IJavaProject project) {
		// Project map keys are IJavaProject objects or archive roots, whichever lookup created the
		// entry.
		ProjectInformation projectInfo = (ProjectInformation)projectMap.get(project);
		if (projectInfo == null) {
			projectInfo = new ProjectInformation(project);
			projectMap.put(project, projectInfo);
		}
		return projectInfo;
	}

	/**
	 * Returns the ProjectInformation mapped to the given archive. If none
	 * exists then an empty ProjectInformation will be created and returned.
	 *
	 * @param	archive			the archive root to find
	 */
	protected ProjectInformation getProjectInformation(IPackageFragmentRoot archive) {
		ProjectInformation projectInfo = (ProjectInformation)projectMap.get(archive);
		if (projectInfo == null) {
			projectInfo = new ProjectInformation(archive);
			projectMap.put(archive, projectInfo);
		}
		return projectInfo;
	}

	/**
	 * Returns the PackageInformation mapped to the given package. If none
	 * exists then an empty PackageInformation will be created and returned.
	 *
	 * @param	fragment			the package fragment to find
	 */
	protected PackageInformation getPackageInformation(IPackageFragment fragment) {
		// The map is keyed by package name, so fragments with the same name in different roots or
		// projects share one PackageInformation.
		String packageName = fragment.getElementName();
		PackageInformation info = (PackageInformation)packageMap.get(packageName);
		if (info == null) {
			info = new PackageInformation(fragment);
			packageMap.put(packageName, info);
		}
		return info;
	}

	/**
	 * Returns the TypeInformation mapped to the given type. If none
	 * exists then an empty TypeInformation will be created and returned.
	 *
	 * @param	type			the type to find
	 */
	protected TypeInformation getTypeInformation(IType type) {
		// The map is keyed by fully qualified name. A type of the same name in another project or
		// archive reuses the first entry, along with its project.
		String typeName = type.getFullyQualifiedName();
		TypeInformation typeInfo = (TypeInformation)typeMap.get(typeName);
		if (typeInfo == null) {
			ProjectInformation projectInfo;
			IPackageFragmentRoot root = (IPackageFragmentRoot)type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
			// Types from archives are grouped under one ProjectInformation per archive root, and
			// source types under their Java project.
			if (root.isArchive()) {
				projectInfo = getProjectInformation(root);
			} else {
				projectInfo = getProjectInformation(type.getJavaProject());
			}
			PackageInformation packageInfo = getPackageInformation(type.getPackageFragment());
			typeInfo = new TypeInformation(projectInfo, packageInfo, type);
			typeMap.put(typeName, typeInfo);
			// The type is registered with its project and package only when first created, so each
			// holds a type once.
			projectInfo.addTypeInformation(typeInfo);
			packageInfo.addTypeInformation(typeInfo);
		}
		return typeInfo;
	}

	// *************************************************************************
	// PackageReferenceFinder
	// *************************************************************************

	/**
	 * A visitor used to find references to types in a single compilation unit
	 * or class file.
	 */
	public static class PackageReferenceFinder extends ASTVisitor {
		protected IJavaProject project;
		protected PackageInformation sourcePackage;
		protected TypeFinder typeFinder;
		protected TypeInformation sourceType;
		private final ArrayList enclosingTypes = new ArrayList();
		final DependencyAnalysis dependencyAnalysis;

		/**
		 * Constructs a package reference finder.
		 *
		 * @param	dependencyAnalysis	the dependency analysis to modify
		 * @param	project				the current java project
		 * @param	packageInfo			the package information for this
		 *								compilation unit to update
		 * @param	typeFinder			finds the type of a type declaration in
		 *								the current context
		 */
		public PackageReferenceFinder(DependencyAnalysis dependencyAnalysis,
									IJavaProject project,
									PackageInformation packageInfo,
									DependencyAnalysis.TypeFinder typeFinder) {
			this.dependencyAnalysis = dependencyAnalysis;
			this.project = project;
			this.sourcePackage = packageInfo;
			this.typeFinder = typeFinder;
		}

		/**
		 * Visits a ClassInstanceCreation.
		 *
		 * @param	node			the ClassInstanceCreation AST node
		 */
		public boolean visit(ClassInstanceCreation node) {
			// Outside a type declaration, such as in package and import declarations, the subtree
			// is pruned and nothing is recorded.
			if (sourceType == null) {
				return false;
			}

			IMethodBinding constructor = node.resolveConstructorBinding();
			if (constructor != null) {
				ITypeBinding declaringClass = constructor.getDeclaringClass();
				// anonymous classes have no name; use their superclass instead
				if (declaringClass.getName().length() == 0) {
					declaringClass = declaringClass.getSuperclass();
				}
				processBinding(declaringClass);
			}
			return true;
		}

		/**
		 * Visits a QualifiedName.
		 *
		 * @param	node			the QualifiedName AST node
		 */
		public boolean visit(QualifiedName node) {
			if (sourceType == null) {
				return false;
			}

			IBinding binding = node.resolveBinding();

			if (binding instanceof ITypeBinding) {
				processBinding((ITypeBinding)binding);
			} else if (binding instanceof IVariableBinding) {
				processBinding(((IVariableBinding)binding).getDeclaringClass());
			}
			// Returning false keeps the qualifier parts from being visited one by one. The binding
			// of the whole name already stands for the reference.
			return false;
		}

		/**
		 * Visits a SimpleName.
		 *
		 * @param	node			the SimpleName AST node
		 */
		public boolean visit(SimpleName node) {
			if (sourceType == null) {
				return false;
			}

			IBinding binding = node.resolveBinding();

			if (binding instanceof ITypeBinding) {
				processBinding((ITypeBinding)binding);
			} else if (binding instanceof IVariableBinding) {
				// A field reference counts as a dependency on the field's declaring class. Local
				// variables and parameters have no declaring class, and processBinding drops that
				// null.
				processBinding(((IVariableBinding)binding).getDeclaringClass());
			}
			return true;
		}

		/**
		 * We use this to identify the current source type information.
		 */
		public boolean visit(TypeDeclaration node) {
			IType type = typeFinder.findType(node);
			enclosingTypes.add(sourceType);
			if (type != null) {
				// When no IType is found, sourceType keeps its current value. References inside
				// that declaration then go to the enclosing type, or nowhere at top level.
				sourceType = dependencyAnalysis.getTypeInformation(type);
			}
			return true;
		}

		/**
		 * We use this to reset the source type.
		 */
		public void endVisit(TypeDeclaration node) {
			// sourceType goes back to its value before this declaration, so it is null again
			// after a top-level one. References are recorded only while a declaration has set it.
			sourceType = (TypeInformation)enclosingTypes.remove(enclosingTypes.size() - 1);
		}

		/**
		 * Add the given type binding to the current source type's reference list.
		 * 
		 * @param	binding				the binding for the referenced type
		 */
		protected void processBinding(ITypeBinding binding) {
			IType type = null;
			
			// A reference with no enclosing source type marks the results incomplete instead of
			// vanishing silently.
			if (sourceType == null) {
				dependencyAnalysis.markResultsIncomplete();
				return;
			}			
			if (binding == null) {
				return;
			}

			ITypeBinding baseTypeBinding;
			// Arrays are reduced to their element type, so String[][] counts as a reference to
			// String.
			if (binding.isArray()) {
				baseTypeBinding = binding.getElementType();
			} else {
				baseTypeBinding = binding;
			}

			String qualifiedName = getFullyQualifiedName(baseTypeBinding);
			if (project != null) {
				try {
					// Only types the current project can find produce a reference. A type that is
					// not found leaves type null, and the reference is skipped; a failed lookup
					// marks the results incomplete.
					type = project.findType(qualifiedName);
				} catch(JavaModelException exception) {
					dependencyAnalysis.markResultsIncomplete();
				}
			}

			if (type != null) {
				TypeInformation targetType = dependencyAnalysis.getTypeInformation(type);
				// References from a type to itself are not recorded.
				if (sourceType != targetType) {
					sourceType.addReference(targetType);
				}
			}
		}
		
		/**
		 * Returns the fully qualified name of the given type binding,
		 * appropriately formatting nested/inner types.
		 */
		protected String getFullyQualifiedName(ITypeBinding binding) {
			if (binding == null) {
				return "";
			}

			String scope;
			ITypeBinding declaringType = binding.getDeclaringClass();
			if (declaringType == null) {
				IPackageBinding packageBinding = binding.getPackage();
				if (packageBinding == null) {
					return "";
				}
				if (packageBinding.isUnnamed()) {
					// A top-level type in the unnamed package is just its simple name, e.g. "Foo",
					// and a member of it becomes "Foo.Inner".
					return binding.getName();
				}
				
				scope = packageBinding.getName();
			} else {
				// Member types are joined with a dot, the form findType accepts. Entry declared in
				// Map in java.util gives "java.util.Map.Entry".
				scope = getFullyQualifiedName(declaringType);
			}

			return new StringBuffer(scope).append(".").append(binding.getName()).toString();
		}
	}

	// *************************************************************************
	// TypeFinder
	// *************************************************************************

	/**
	 * A common interface for classes used to find the type of a type
	 * declaration.
	 */
	public interface TypeFinder {
		/**
		 * Returns the type for the given type declaration in the current
		 * context.
		 */
		public IType findType(TypeDeclaration type);
	}

	// *************************************************************************
	// CompilationUnitTypeFinder
	// *************************************************************************

	/**
	 * An implementation of <code>TypeFinder</code> used when we're visiting
	 * a compilation unit.
	 */
	public class CompilationUnitTypeFinder implements TypeFinder {
		protected ICompilationUnit compilationUnit;

		/**
		 * Constructs an instance that will work in the given compilation unit.
		 */
		public CompilationUnitTypeFinder(ICompilationUnit compilationUnit) {
			this.compilationUnit = compilationUnit;
		}

		/**
		 * @see DependencyAnalysis.TypeFinder#findType
		 */
		public IType findType(TypeDeclaration type) {
			IJavaElement element = ASTNodeUtilities.getJavaElement(compilationUnit, type);
			if (element instanceof IType) {
				return (IType)element;
			}
			return null;
		}
	}

	// *************************************************************************
	// ClassFileTypeFinder
	// *************************************************************************

	/**
	 * An implementation of <code>TypeFinder</code> used when we're visiting
	 * a class file.
	 */
	public class ClassFileTypeFinder implements TypeFinder {
		protected IClassFile classFile;

		/**
		 * Constructs an instance that will work in the given class file.
		 */
		public ClassFileTypeFinder(IClassFile classFile) {
			this.classFile = classFile;
		}

		/**
		 * @see DependencyAnalysis.TypeFinder#findType
		 */
		public IType findType(TypeDeclaration type) {
			IType declaredType = classFile.getType();
			// Only a declaration whose simple name matches the class file's type is resolved; any
			// other declaration gets null.
			if (type.getName().getIdentifier().equals(declaredType.getElementName())) {
				return declaredType;
			}
			return null;
		}
	}
}
