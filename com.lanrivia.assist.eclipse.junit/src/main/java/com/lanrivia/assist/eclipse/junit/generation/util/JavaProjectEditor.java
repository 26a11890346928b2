package com.lanrivia.assist.eclipse.junit.generation.util;

import org.eclipse.jdt.internal.ui.wizards.ClassPathDetector;
import org.eclipse.core.runtime.NullProgressMonitor;
import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.PluginUtilities;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Collects natures and classpath entries, then applies them in getOrCreateProject. The Java nature
 * is always requested.
 */
public class JavaProjectEditor {

	/**
	 * The project being edited.
	 */
	private IProject project;
	
	/**
	 * The Java project being edited.
	 */
	private IJavaProject javaProject;
	
	/**
	 * The class path builder.
	 */
	private ClasspathBuilder classpathBuilder;
	
	/**
	 * Stores the list of natures to be added to the project when created.
	 */
	private HashSet naturesToAdd = new HashSet();
	
	/**
	 * Nature ID for PDE project
	 */
	private final static String PDE_NATURE = "org.eclipse.pde.PluginNature"; //$NON-NLS-1$
	
public JavaProjectEditor(String projectName) {
	this(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
}

public JavaProjectEditor(IProject project) {
	this(JavaCore.create(project));
}

public JavaProjectEditor(IJavaProject javaProject) {
	super();
	this.project = javaProject.getProject();
	this.javaProject = javaProject;
	this.classpathBuilder = new ClasspathBuilder(javaProject);
	this.naturesToAdd.add("org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
}

public boolean isPluginProject() throws CoreException {
	// True if a PDE nature is queued, or if the existing project already has one.
	return this.naturesToAdd.contains(PDE_NATURE)
		|| (this.project.exists() && this.project.hasNature(PDE_NATURE));
}

public void addPluginDependency(String pluginName) {
	this.naturesToAdd.add(PDE_NATURE);
	this.classpathBuilder.addClasspathEntryForPlugin(pluginName);
}

public void addJarsFromPluginToClassPath(String pluginName) {
	this.classpathBuilder.addClasspathEntriesForPlugin(pluginName);
}

public void addProjectToClassPath(IProject project) {
	this.classpathBuilder.addClasspathEntriesForProject(project);
	try {
		if (project.exists()) {
			// hasNature throws on a closed project, so the project is opened first.
			project.open(null);
			if (project.hasNature(PDE_NATURE))
				this.naturesToAdd.add(PDE_NATURE);
		}
	}
	catch (CoreException exception) {
		// Failures are logged and the project entries stay queued.
		Logger.log("Could not access nature of project", exception); //$NON-NLS-1$
	}
}

public void addJarToClassPath(IPath path) {
	this.classpathBuilder.addJarToClassPath(path);
}

public IJavaProject getOrCreateProject(IProgressMonitor pm) throws CoreException, InterruptedException {
	// Checked before beginTask, so a cancelled call starts no task and changes nothing.
	if (pm.isCanceled()) throw new InterruptedException();
	
	// Five units: one to open or create, one to open or mark worked, three for the update or
	// initialize step.
	pm.beginTask("Creating project \"" + this.project.getName() + "\"...", 5); //$NON-NLS-1$ //$NON-NLS-2$
	try {
				
		// Read before create runs, because create would make the directory.
		boolean directoryExisted = directoryExists(this.project.getName());
		boolean projectExisted = this.project.exists();
		
		if (projectExisted) {
			project.open(new SubProgressMonitor(pm, 1));
			IProjectDescription desc = this.project.getDescription();
			
			// Removes natures the project already has from the field itself. Afterwards the set
			// holds only the natures still to add.
			Iterator iter = this.naturesToAdd.iterator();
			while(iter.hasNext()) {
				String natureId = (String)iter.next();
				if (desc.hasNature(natureId))
					iter.remove();
			}
			
			int newCount = this.naturesToAdd.size();
			if (newCount > 0) {
				String[] oldIds = desc.getNatureIds();
				int oldCount = oldIds.length;
				// For example, 2 existing natures and 1 queued give an array of 3. Existing IDs
				// keep their order and new ones follow.
				String[] newIds = new String[oldCount + newCount];
				System.arraycopy(oldIds, 0, newIds, 0, oldCount);
				
				iter = this.naturesToAdd.iterator();
				while(iter.hasNext())
					newIds[oldCount++] = (String)iter.next();
				
				desc.setNatureIds (newIds);
				this.project.setDescription (desc, pm);
			}
		} 
		else {
			IProjectDescription desc = this.project.getWorkspace().newProjectDescription(this.project.getName());
			// A null location places the project in its default place under the workspace root.
			desc.setLocation(null);
			desc.setNatureIds((String[])this.naturesToAdd.toArray(new String[this.naturesToAdd.size()]));
			this.project.create(desc, new SubProgressMonitor(pm, 1));
		}
		// Either branch uses exactly one unit. A newly created project is still closed here.
		if (this.project.isOpen()) {
			pm.worked(1);
		} else {
			this.project.open(new SubProgressMonitor(pm, 1));
		}
		IJavaProject javaProject;
		// An existing project keeps its output location. A new one gets source and output folders
		// set up.
		if (projectExisted) {
			javaProject = updateProject(this.project, new SubProgressMonitor(pm, 3));
		} else {
			javaProject = initializeProject(this.project, directoryExisted, new SubProgressMonitor(pm, 3));
		}
		return javaProject;
	} finally {
		pm.done();
	}
}

/**
 * True only if no workspace member with this name is found and its directory exists under the
 * workspace location. An empty name gives false.
 */
private boolean directoryExists(String projectName) {
	if (projectName.length() == 0)
		return false;
	if (ResourcesPlugin.getWorkspace().getRoot().findMember(projectName) != null)
		return false;
	File directory = Platform.getLocation().append(projectName).toFile();
	return directory.isDirectory();
}

/*
 * Updates the class path of an existing project.
 */
private IJavaProject updateProject(IProject project, IProgressMonitor pm) throws CoreException, InterruptedException {
	// If there isn't a java nature, just do the full setup
	if (!project.hasNature(JavaCore.NATURE_ID)) {
		// A project without the Java nature gets the full setup, treated as an existing directory.
		return initializeProject(project, true, pm);
	}
	pm.beginTask("Updating project \"" + project.getName() + "\"...", 6); //$NON-NLS-1$ //$NON-NLS-2$
	try {
		IJavaProject javaProject = JavaCore.create(project);
		IPath outputLocation = javaProject.getOutputLocation();
		// Uses the editor's builder, which was seeded from the project's raw classpath plus queued
		// entries.
		configureJavaProject(javaProject, this.classpathBuilder.getClasspath(), outputLocation, new SubProgressMonitor(pm, 5));
		return javaProject;
	} finally {
		pm.done();
	}
}

/*
 * Does project initialization such as creating the source and output
 * folders and the class path.
 */
private IJavaProject initializeProject(IProject project, boolean directoryExisted, IProgressMonitor pm) throws CoreException, InterruptedException {

	IClasspathEntry[] entries = null;
	IPath outputLocation = null;
	
	pm.beginTask("Updating project \"" + project.getName() + "\"...", 6); //$NON-NLS-1$ //$NON-NLS-2$
	try {
	
		if (directoryExisted) {
			// The detector runs only when there is no .classpath file. It derives entries and
			// output from the existing contents.
			if (!project.getFile(".classpath").exists()) { //$NON-NLS-1$
				ClassPathDetector detector= new ClassPathDetector(project, new NullProgressMonitor());
				entries= detector.getClasspath();
				outputLocation= detector.getOutputLocation();
			}
		} 
		else {
	
			// A separate builder, seeded from javaProject's raw classpath if that project exists.
			// Entries queued on this editor are not added here.
			ClasspathBuilder builder = new ClasspathBuilder(this.javaProject);
			
			IPreferenceStore store = PreferenceConstants.getPreferenceStore();
			if (shouldCreateSeparateSrcAndBin(store, this.javaProject)) {
				IPath sourceFolderName = new Path(store.getString(PreferenceConstants.SRCBIN_SRCNAME));
				IPath binFolderName= new Path(store.getString(PreferenceConstants.SRCBIN_BINNAME));
				// An empty preference value has no segments, so no folder is created and the
				// source entry is the project root.
				if (sourceFolderName.segmentCount() > 0) {
					IFolder folder= project.getFolder(sourceFolderName);
					ResourceUtilities.createFolder(folder);
				}
				// When the bin name equals the source name, the folder is created only once.
				if (binFolderName.segmentCount() > 0 && !binFolderName.equals(sourceFolderName)) {
					IFolder folder= project.getFolder(binFolderName);
					ResourceUtilities.createFolder(folder);
				}
				IPath projectPath= project.getFullPath();
				
				builder.addEntry(JavaCore.newSourceEntry(projectPath.append(sourceFolderName)));
				// For example, project Foo with src and bin gives source entry /Foo/src and output
				// /Foo/bin.
				outputLocation = projectPath.append(binFolderName);
			} else {
				IPath projectPath= project.getFullPath();
				
				builder.addEntry(JavaCore.newSourceEntry(projectPath));
				outputLocation = projectPath;
			}
			builder.addEntries(PreferenceConstants.getDefaultJRELibrary());
			
			entries = builder.getClasspath();
		}
	
		// An existing .classpath file keeps the entries and output location it holds.
		if (entries == null)
			entries = this.javaProject.getRawClasspath();
		if (outputLocation == null)
			outputLocation = this.javaProject.getOutputLocation();
		configureJavaProject(this.javaProject, entries, outputLocation, new SubProgressMonitor(pm, 5));
	
		return this.javaProject;
	} finally {
		pm.done();
	}
}

/**
 * Separate folders are used when the template's output location is not the project root. If that
 * location can't be read, the SRCBIN preference decides.
 */
private boolean shouldCreateSeparateSrcAndBin(IPreferenceStore store, IJavaProject templateProject) {
	try {
		IPath projectPath= templateProject.getProject().getFullPath();
		IPath outputLocation= templateProject.getOutputLocation();
		return (!outputLocation.equals(projectPath));
	} catch (JavaModelException e) {
		return PreferenceConstants.getPreferenceStore().getBoolean(PreferenceConstants.SRCBIN_FOLDERS_IN_NEWPROJ);
	}
}

/*
 * Configures the Java project specifying the source entries and output location.
 */
private void configureJavaProject(IJavaProject javaProject, IClasspathEntry[] entries, IPath outputLocation, IProgressMonitor pm) throws CoreException, InterruptedException {

	if (pm.isCanceled())
		throw new InterruptedException();
		
	IWorkspaceRoot workspaceRoot= ResourcesPlugin.getWorkspace().getRoot();
	// A missing output folder is created and marked derived, since it holds build output.
	if (!workspaceRoot.exists(outputLocation)) {
		IFolder folder= workspaceRoot.getFolder(outputLocation);
		ResourceUtilities.createFolder(folder);
		folder.setDerived(true);
	}
	
	if (pm.isCanceled())
		throw new InterruptedException();
	pm.worked(2);
	
	for (int i=0; i<entries.length; i++) {
		if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
			IPath out= entries[i].getOutputLocation();
			// Only paths below a project are created. A one-segment path is the project itself.
			if (out != null && out.segmentCount()>1) {
				IFolder folder= workspaceRoot.getFolder(out);
				ResourceUtilities.createFolder(folder);
			}
		}
	}
	
	if (pm.isCanceled())
		throw new OperationCanceledException();
	pm.worked(1);
	
	try {
		// The classpath is written only when the entries or the output location differ.
		if (!Arrays.equals(javaProject.getRawClasspath(), entries) || !outputLocation.equals(javaProject.getOutputLocation()))
			javaProject.setRawClasspath(entries, outputLocation, new SubProgressMonitor(pm, 7));
	} catch (JavaModelException exception) {
		// Failures are logged, not thrown.
		Logger.log("Could not set classpath for project " + javaProject.getElementName(), exception); //$NON-NLS-1$
	}
}

/**
 * Builds a class path for a project.
 */
public static class ClasspathBuilder {

	/**
	 * The Java project being built.
	 */
	private IJavaProject javaProject;
	
	/**
	 * The constructed class path.
	 */
	private ArrayList entryList = new ArrayList();
	
	/**
	 * A set containing all class path entries with resolved variables.
	 */
	private HashSet resolvedEntries = new HashSet();
	
	/**
	 * Indicates whether the the class path has been modified.
	 */
	private boolean isModified = false;
	
	/**
	 * The required plugins container path identifier constant.
	 */
	private static final String REQUIRED_PLUGINS_CONTAINER = "org.eclipse.pde.core.requiredPlugins"; //$NON-NLS-1$

public ClasspathBuilder(IJavaProject javaProject) {
	super();
	this.javaProject = javaProject;
	// Seeded with the existing raw classpath, so additions merge with it and duplicates of
	// existing entries are skipped.
	if (javaProject.exists()) {
		try {
			addEntries(javaProject.getRawClasspath());
		} catch (JavaModelException exception) {
			Logger.log("Could not get raw classpath from project", exception); //$NON-NLS-1$
		}
	}
}

/**
 * Returns the class path.
 */
public IClasspathEntry[] getClasspath() {
	return (IClasspathEntry[])this.entryList.toArray(new IClasspathEntry[this.entryList.size()]);
}

/**
 * Adds the specified class path entry to the builder.
 */
public void addEntry(IClasspathEntry entry) {
	addToClasspath(entry);
}

/**
 * Adds the specified class path entries to the class path being builder.
 */
public void addEntries(IClasspathEntry[] entries) {
	for (int index = 0; index < entries.length; index++)
		addToClasspath(entries[index]);	
}

/**
 * Adds a class path entry for the specified project.
 */
public void addClasspathEntriesForProject(IProject project) {
	// Adding a project to its own classpath is ignored.
	if (project.equals(this.javaProject.getProject()))
		return;
	
	IJavaProject projectBeingAdded = JavaCore.create(project);
	if (projectBeingAdded == null) {
		return;
	}
	
	try {
		// Adds the project entry, then that project's non-source entries. Its source folders
		// belong to it and are skipped. A JavaModelException is logged and stops after the project
		// entry is added.
		addEntry(JavaCore.newProjectEntry(project.getFullPath()));
		IClasspathEntry[] projectEntries = projectBeingAdded.getRawClasspath();
		for (int index = 0; index < projectEntries.length; index++) {
			IClasspathEntry entry = projectEntries[index];
			
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
				continue;
			
			addToClasspath(entry);
		}
	} catch (JavaModelException e) {
		Logger.log("Could not get raw classpath from project " + project.getName(), e); //$NON-NLS-1$
	}
}

/**
 * Adds a class path entry for the specified plugin. This will not process
 * plug-in class path children.
 */
public void addClasspathEntryForPlugin(String pluginId) {
	try {
		// The install URL is converted to a file URL so its path is a local filesystem path.
		IPath pluginPath = new Path(URLUtilities.toFileURL(PluginUtilities.getInstallUrl(pluginId)).getPath());
		addToClasspath(entryRelativeToEclipseHome(pluginPath));
	} catch (IOException exception) {
		Logger.log("Could not add classpath entry for plugin " + pluginId, exception); //$NON-NLS-1$
	}
}

/**
 * Adds class path entries for the specified plugin including child entries.
 */
public void addClasspathEntriesForPlugin(String pluginId) {
	
	Bundle bundle = Platform.getBundle(pluginId);
	if (bundle == null)
		return;
	
	String requires = (String)bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);

	ManifestElement[] elements;
	try {
		elements = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH, requires);
	} catch (BundleException exception) {
		return;
	}
	if (elements == null)
		return;
	
	for (int index = 0; index < elements.length; index++) {
		
		IPath libraryPath = new Path(elements[index].getValue());

		URL libraryUrl = Platform.find(bundle, libraryPath);
		if (libraryUrl == null)
			continue;
		try {
			// If conversion fails, the path of the unconverted URL is used.
			libraryUrl = URLUtilities.toFileURL(libraryUrl);
		} catch (IOException exception) {
		}
		libraryPath = new Path(libraryUrl.getPath()).makeAbsolute();
		addToClasspath(entryRelativeToEclipseHome(libraryPath));
	}
			
}

/**
 * Adds a library entry for the Jar file at the specified path.
 */
public void addJarToClassPath(IPath jarPath) {
	addToClasspath(JavaCore.newLibraryEntry(jarPath, null, null));
}

/**
 * Returns a class path entry whose path is made relative to the Eclipse home
 * directory variable where possible.
 */
private IClasspathEntry entryRelativeToEclipseHome(IPath path) {
	return entryRelativeToVariable("ECLIPSE_HOME", path); //$NON-NLS-1$
}

/**
 * Returns a variable entry if the path starts with the value of the named class path
 * variable, otherwise a library entry for the path.
 */
private IClasspathEntry entryRelativeToVariable(String variableName, IPath path) {
	IPath variablePath = JavaCore.getClasspathVariable(variableName);
	// Matching is by whole segments. With ECLIPSE_HOME=/opt/eclipse, /opt/eclipse/plugins/x.jar
	// becomes ECLIPSE_HOME/plugins/x.jar, while /opt/eclipse2/x.jar stays a library entry.
	if (variablePath != null && variablePath.matchingFirstSegments(path) == variablePath.segmentCount()) {
		IPath relativePath = new Path(variableName).append(path.removeFirstSegments(variablePath.segmentCount()));
		return JavaCore.newVariableEntry(relativePath, null, null);
	} else {
		return JavaCore.newLibraryEntry(path, null, null);
	}
}

/**
 * Adds the specified class path entry to this builder's class path. Potential duplicates are
 * ignored.
 */
private void addToClasspath(IClasspathEntry entry) {
	// Containers are deduplicated by their own path and by the paths of their contents. Other
	// entries are deduplicated by resolved path.
	if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
		addContainer(entry);
	else
		addNonContainer(entry);
}

/**
 * Adds the specified class path entry.
 */
private void addNonContainer(IClasspathEntry entry) {
	// Deduplicated by resolved path, so a variable entry and a library entry for the same file
	// count once. The unresolved entry is what is stored.
	IClasspathEntry resolvedEntry = getResolvedEntry(entry);
	String resolvedPath = resolvedEntry.getPath().toString();
	if (!this.resolvedEntries.contains(resolvedPath)) {
		this.entryList.add(entry);
		this.resolvedEntries.add(resolvedPath);
	}	
}

/**
 * Adds the specified class path container entry.
 */
private void addContainer(IClasspathEntry entry) {
	try {
		IPath containerPath = entry.getPath();
		String pathString = containerPath.toString();
		if (this.resolvedEntries.contains(pathString)) {
			return;
		}
			
		IClasspathContainer container = JavaCore.getClasspathContainer(containerPath, this.javaProject);
		if (container == null) {
			this.entryList.add(entry);
			this.resolvedEntries.add(pathString);
			return;
		}
		IClasspathEntry[] entries = container.getClasspathEntries();
		// If any entry in the container is already present, the container is flattened: its
		// entries are added one by one with deduplication, and the container itself is not added.
		if (hasDuplication(entries)) {
			for (int index = 0; index < entries.length; index++)
				addNonContainer(entries[index]);
			return;
		}
		
		this.entryList.add(entry);
		// All contained paths are recorded, so later entries the container already provides are
		// skipped.
		this.resolvedEntries.add(pathString);
		for (int index = 0; index < entries.length; index++)
			this.resolvedEntries.add(entries[index].getPath().toString());
			
	} catch (JavaModelException e) {
		Logger.log("Could not resolve classpath container " + entry.getPath(), e); //$NON-NLS-1$
	}
}

/**
 * Returns a resolved class path entry, replacing any variables with the actual values.
 */
private IClasspathEntry getResolvedEntry(IClasspathEntry entry) {
	if (entry.getEntryKind() != IClasspathEntry.CPE_VARIABLE)
		return entry;
	IClasspathEntry resolvedEntry = JavaCore.getResolvedClasspathEntry(entry);	
	// An unresolvable variable is kept and deduplicated by its variable path.
	if (resolvedEntry == null)
		return entry;
	return resolvedEntry;	
}

/**
 * Returns a value indicating whether any of the given class path entries is already
 * on the class path.
 */
private boolean hasDuplication(IClasspathEntry[] entries) {
	for (int index = 0; index < entries.length; index++) {
		String resolvedPath = entries[index].getPath().toString();
		if (this.resolvedEntries.contains(resolvedPath))
			return true;
	}
	return false;	
}	
	
}
}
