package com.lanrivia.assist.eclipse.junit.generation.util;

import org.eclipse.jdt.internal.ui.wizards.ClassPathDetector;
import org.eclipse.core.runtime.NullProgressMonitor;
import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.util.URLUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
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
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * This class builds java projects.
 */
public class JDTBuilder {

    private ArrayList includedPlugins = new ArrayList();
    private ArrayList includedProjects = new ArrayList();
    private ArrayList includedContainers = new ArrayList();

    /**
     * Container path for the JUnit 3 library, for use with addContainerToClassPath.
     */
    public static final String JUNIT3_CONTAINER = "org.eclipse.jdt.junit.JUNIT_CONTAINER/3";
    /**
     * Container path for the JUnit 4 library, for use with addContainerToClassPath.
     */
    public static final String JUNIT4_CONTAINER = "org.eclipse.jdt.junit.JUNIT_CONTAINER/4";
    private static final String PDE_NATURE = "org.eclipse.pde.PluginNature";

    /**
     * Constructs a CodePro JDT builder.
     */
    public JDTBuilder() {
        super();
    }

    /**
     * Adds a container to the classpath of the project
     * to be created. Duplicate containers are ignored.
     * 
     * @param container the container to add
     */
    public void addContainerToClassPath(String container) {
        // Duplicates are detected with equals on the container path string. Insertion order is
        // kept and later decides classpath order.
        if (!includedContainers.contains(container)) {
            includedContainers.add(container);
        }
    }

    /**
     * Adds a plug-in to the classpath of the project
     * to be created. Duplicate plug-ins are ignored.
     * 
     * @param pluginId the ID of the plug-in to add
     */
    public void addPluginToClassPath(String pluginId) {
        if (!includedPlugins.contains(pluginId)) {
            includedPlugins.add(pluginId);
        }
    }

    /**
     * Adds a project to the classpath of the project to
     * be created. Duplicate projects are ignored.
     *
     * @param project the project to add
     */
    public void addProjectToClassPath(IProject project) {
        // Duplicates are detected with IProject equality. Insertion order decides the order of
        // project entries.
        if (!includedProjects.contains(project)) {
            includedProjects.add(project);
        }
    }

    /**
     * Gets an existing project or creates a new project.
     * 
     * @param projectName the name of the project to create
     * @param templateProject an existing java project from
     * which settings and classpath entries are copied
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails to create the
     * project
     * @throws InterruptedException if the operation is
     * canceled
     * @return the newly created project (or <code>null</code> if
     * creation failed)
     */
    public IJavaProject getOrCreateProject(String projectName, IJavaProject templateProject, IProgressMonitor monitor) throws CoreException, InterruptedException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // see if operation was canceled
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }

        // begin task
        monitor.beginTask(new StringBuffer("Creating project \"").append(
                projectName).append("\"...").toString(), 5);
        try {

            // see if directory existed before project
            boolean directoryExisted = directoryExists(projectName);

            // create new project description
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            boolean projectExisted = project.exists();
            if (projectExisted) {
                monitor.worked(1);
            } else {
                IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
                // A null location places the project in the default workspace location.
                description.setLocation(null);
                project.create(description, new SubProgressMonitor(monitor, 1));
            }

            // see if project is open
            if (project.isOpen()) {
                monitor.worked(1);
            } else {
                project.open(new SubProgressMonitor(monitor, 1));
            }

            // update or create the project
            IJavaProject javaProject;
            // A project that already existed keeps its classpath and gets entries added. A new one
            // is built from the template.
            if (projectExisted) {
                javaProject = updateProject(project, templateProject,
                        new SubProgressMonitor(monitor, 3));
            } else {
                javaProject = initializeProject(project, templateProject,
                        directoryExisted, new SubProgressMonitor(monitor, 3));
            }

            // return
            return javaProject;

        }

        // finally
        finally {
            // done() runs on every exit, including exceptions, so the monitor is always closed.
            monitor.done();
        }
    }

    /**
     * Gets an existing source folder or creates a new source folder.
     * If the specified folder name is blank, the default source folder of
     * the project is used. If the specified folder name is not blank
     * and does not exist, it is created as a new source folder.
     *
     * @param project the java project containing the source folder
     * @param sourceFolderName the name of the source folder
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails to create the
     * source folder
     * @throws InterruptedException if the operation is
     * canceled
     * @return the newly created source folder (or <code>null</code> if
     * creation failed)
     */
    public IPackageFragmentRoot getSourceRoot(IJavaProject project, String sourceFolderName, IProgressMonitor monitor) throws CoreException, InterruptedException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // see if operation was canceled
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }

        // begin task
        monitor.beginTask(new StringBuffer("Creating source folder \"").append(
                sourceFolderName).append("\"...").toString(), 3);
        try {

            // if the current IJavaProject is going to have the default source folder, don't need
            // to create source folder
            if ((sourceFolderName == null) || (sourceFolderName.length() == 0)) {
                IContainer sourceFolder = ProjectUtilities.getSourceFolder(project);
                monitor.worked(1);
                if (sourceFolder == null) {
                    return null;
                }
                IJavaElement element = JavaCore.create(sourceFolder);
                monitor.worked(2);
                if (element instanceof IPackageFragmentRoot) {
                    return (IPackageFragmentRoot)element;
               } else if (element instanceof IJavaProject) {
                    IPackageFragmentRoot[] roots = ((IJavaProject)element).getPackageFragmentRoots();
                       for (int i = 0; i < roots.length; i++) {
                           if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
                               return roots[i];
                           }
                       }
                }
                   return null;
            }

           // get source path for project
            IPath projectPath = project.getPath();
            IPath sourcePath = projectPath.append(sourceFolderName);

            // create folder resource
            IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(sourcePath);
            // Only a newly created folder is appended as the last raw classpath entry. An existing
            // folder is not added to the classpath. If JDT does not see it as a source root, null
            // is returned.
            if (!folder.exists()) {
                folder.create(true, true,
                        new SubProgressMonitor(monitor, 1));

                // need to add source entry to classpath
                IClasspathEntry[] oldClasspath = project.getRawClasspath();
                int oldLength = oldClasspath.length;
                IClasspathEntry[] newClasspath = new IClasspathEntry[oldLength + 1];
                System.arraycopy(oldClasspath, 0, newClasspath, 0, oldLength);
                newClasspath[oldLength] = JavaCore.newSourceEntry(sourcePath);
                project.setRawClasspath(newClasspath, new SubProgressMonitor(
                        monitor, 2));
            }

            // return package fragment root
            IJavaElement element = JavaCore.create(folder);
            if (!(element instanceof IPackageFragmentRoot)) {
                return null;
            }
            return (IPackageFragmentRoot) element;

        }

        // finally
        finally {
            monitor.done();
        }

    }

    /**
     * Gets an existing package fragment or creates a new package fragment.
     *
     * @param sourceRoot the source root (e.g. src folder) containing the package
     * @param packageFragmentName the name of the package
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails to create the
     * package fragment
     * @throws InterruptedException if the operation is
     * canceled
     * @return the package fragment
     */
    public IPackageFragment getOrCreatePackageFragment(IPackageFragmentRoot sourceRoot, String packageFragmentName, IProgressMonitor monitor) throws CoreException,
            InterruptedException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // see if operation was canceled
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }

        // begin task
        monitor.beginTask(new StringBuffer("Creating package \"").append(
                packageFragmentName).append("\"...").toString(), 1);
        try {

            // create new package fragment
            IPackageFragment packageFragment = sourceRoot.createPackageFragment(
                    packageFragmentName, true, new SubProgressMonitor(monitor, 1));

            // return mostly-created or fully-created package fragment
            return packageFragment;

        }

        // finally
        finally {
            monitor.done();
        }

    }


    /**
     * Gets an existing compilation unit, or creates a new compilation unit.
     *
     * @param packageFragment the package containing the compilation unit
     * @param compilationUnitName the name of the compilation unit
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails to create the
     * compilation unit
     * @throws InterruptedException if the operation is
     * canceled
     * @return the existing or newly created compilation unit (or <code>null</code> if
     * creation failed)
     */
    public ICompilationUnit getOrCreateCompilationUnit(IPackageFragment packageFragment, String compilationUnitName, IProgressMonitor monitor) throws CoreException,

            InterruptedException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        // see if operation was canceled
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }

        // begin task
        monitor.beginTask(new StringBuffer("Creating compilation unit \"")
                .append(compilationUnitName).append("\"...").toString(), 1);
        try {

            ICompilationUnit compilationUnit = packageFragment.getCompilationUnit(compilationUnitName);
            if (!compilationUnit.exists()) {
                // Created with empty contents. With force off, an existing file is not
                // overwritten.
                compilationUnit = packageFragment.createCompilationUnit(compilationUnitName, "", false, new SubProgressMonitor(monitor, 1));
            }

            // return mostly-created or fully-created compilation unit
            return compilationUnit;

        }

        // finally
        finally {
            monitor.done();
        }

    }

    ////////////////////////////////////////////////////////////////////
    // SUPPORT METHODS: PROJECT CREATION
    ////////////////////////////////////////////////////////////////////

    /**
     * Returns true if a workspace member with the given name exists and
     * a directory with that name exists in the platform location.
     *
     * @param projectPath the project path
     * @return true if the directory exists
     */
    private boolean directoryExists(String projectPath) {
        // True only when a workspace member of that name exists and a directory of that name is
        // present under the platform location. An empty name is always false.
        if (projectPath.length() == 0) {
            return false;
        } else {
            IResource existing = ResourcesPlugin.getWorkspace().getRoot().findMember(projectPath);
            if (existing != null) {
                File directory = Platform.getLocation().append(projectPath).toFile();
                return directory.isDirectory();
            }
        }
        return false;
    }

    /**
     * Updates an existing project.
     * 
     * @param existingProject the existing project to update
     * @param templateProject an existing java project from
     * which settings and classpath entries are copied
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails to initialize the
     * project
     * @throws InterruptedException if the operation is
     * canceled
     * @return the initialized project (or <code>null</code> if
     * creation failed)
     */
    private IJavaProject updateProject(IProject existingProject, IJavaProject templateProject, IProgressMonitor monitor) throws CoreException, InterruptedException {

        // project does not have the java nature
        if (!existingProject.hasNature("org.eclipse.jdt.core.javanature")) {
            return initializeProject(existingProject, templateProject, true,
                    monitor);
        }

        // begin task
        monitor.beginTask(new StringBuffer("Updating project \"").append(
                existingProject.getName()).append("\"...").toString(), 6);
        try {

            // add plug-in nature if the template project has it
            if (templateProject.getProject().hasNature(PDE_NATURE)) {
                ResourceUtilities.addNature(existingProject, PDE_NATURE,
                        new SubProgressMonitor(monitor, 1));
            }

            // start with classpath entries from existing project
            IJavaProject referencedProject = JavaCore.create(existingProject);
            IPath outputLocation = referencedProject.getOutputLocation();
            ClasspathBuilder builder = new ClasspathBuilder(referencedProject);
            builder.addEntries(referencedProject.getRawClasspath());

            // add classpath containers
            for (int i = 0; i < includedContainers.size(); i++) {
                builder.addClasspathEntryForContainer((String)includedContainers.get(i));
            }

            // add classpath entries for project references
            for (int i = 0; i < includedProjects.size(); i++) {
                IProject includedProject = (IProject)includedProjects.get(i);
                // A project is never given a classpath reference to itself.
                if (!includedProject.equals(existingProject)) {
                    IClasspathEntry projectEntry = JavaCore.newProjectEntry(includedProject.getFullPath());
                    builder.addEntry(projectEntry);
                    builder.addClasspathEntriesForProject(includedProject);
                }
            }

            // add classpath entries for plug-ins
            for (int i = 0; i < includedPlugins.size(); i++) {
                builder.addClasspathEntriesForPlugin((String)includedPlugins.get(i));
            }

            // set classpath on project
            IClasspathEntry[] entries = builder.getClasspath();
            configureJavaProject(referencedProject, entries, outputLocation,
                    new SubProgressMonitor(monitor, 5));

            // return mostly-created or fully-created project
            return referencedProject;

        }

        // finally
        finally {
            monitor.done();
        }

    }

    /**
     * Initializes a project.
     * 
     * @param existingProject the existing project to initialize
     * @param templateProject an existing java project from
     * which settings and classpath entries are copied
     * @param directoryExisted true if the project directory existed before
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails to initialize the
     * project
     * @throws InterruptedException if the operation is
     * canceled
     * @return the initialized project (or <code>null</code> if
     * creation failed)
     */
    private IJavaProject initializeProject(IProject existingProject, IJavaProject templateProject, boolean directoryExisted, IProgressMonitor monitor)
            throws CoreException, InterruptedException {

        // initialize fields
        IClasspathEntry[] entries = null;
        IPath outputLocation = null;

        // begin task
        monitor.beginTask(new StringBuffer("Updating project \"").append(
                existingProject.getName()).append("\"...").toString(), 6);
        try {

            // project directory did not exist before
             if (directoryExisted == false) {

                // start with classpath entries from existing projects
                ClasspathBuilder builder = new ClasspathBuilder(templateProject);

                // add source folder
                IPreferenceStore fPreferenceStore = PreferenceConstants.getPreferenceStore();
                // Separate layout example: preferences "src" and "bin" on project P give source
                // /P/src and output /P/bin.
                if (shouldCreateSeparateSrcAndBin(fPreferenceStore, templateProject)) {
                    IPath srcPath = new Path(fPreferenceStore.getString(PreferenceConstants.SRCBIN_SRCNAME));
                    IPath binPath = new Path(fPreferenceStore.getString(PreferenceConstants.SRCBIN_BINNAME));

                    // An empty source name creates no folder, and the source entry is then the
                    // project root itself.
                    if (srcPath.segmentCount() > 0) {
                        IFolder folder = existingProject.getFolder(srcPath);
                        ResourceUtilities.createFolder(folder);
                    }

                    // No bin folder is created when its name is empty or equal to the source
                    // folder name.
                    if (!(binPath.segmentCount() <= 0 || binPath.equals(srcPath))) {
                        IFolder folder = existingProject.getFolder(binPath);
                        ResourceUtilities.createFolder(folder);
                    }

                    IPath projectPath = existingProject.getFullPath();
                    builder.addEntry(JavaCore.newSourceEntry(projectPath.append(srcPath)));
                    outputLocation = projectPath.append(binPath);
                } else {
                    // Single-folder layout: the project root is both the source folder and the
                    // output location.
                    IPath projectPath = existingProject.getFullPath();
                    builder.addEntry(JavaCore.newSourceEntry(projectPath));
                    outputLocation = projectPath;
                }

                // add classpath entries for project references
                for (int i = 0; i < includedProjects.size(); i++) {
                    IProject includedProject = (IProject)includedProjects.get(i);
                    builder.addEntry(JavaCore.newProjectEntry(includedProject.getFullPath()));
                    builder.addClasspathEntriesForProject(includedProject);
                }

                // add classpath entries for default JRE
                builder.addEntries(PreferenceConstants.getDefaultJRELibrary());

                // add classpath entries for plug-ins
                for (int i = 0; i < includedPlugins.size(); i++) {
                    builder.addClasspathEntriesForPlugin((String)includedPlugins.get(i));
                }

                // determine entries
                entries = builder.getClasspath();

            } else if (!existingProject.getFile(".classpath").exists()) {

                // try to determine source folder(s)
                ClassPathDetector detector = new ClassPathDetector(existingProject, new NullProgressMonitor());

                entries = detector.getClasspath();
                outputLocation = detector.getOutputLocation();

            }

            // add java nature
            ResourceUtilities.addNature(existingProject, "org.eclipse.jdt.core.javanature",
                    new SubProgressMonitor(monitor, 1));

             if (templateProject.getProject().hasNature(PDE_NATURE)) {
                ResourceUtilities.addNature(existingProject, PDE_NATURE,
                        new SubProgressMonitor(monitor, 1));
            }

            // copy compiler settings from the template project
            IJavaProject javaProject = JavaCore.create(existingProject);
            // getOption with inheritance off returns only a value the template sets itself.
            // Options the template inherits from the workspace are not copied.
            if (templateProject.getOption(JavaCore.COMPILER_COMPLIANCE, false) != null) {
                javaProject.setOption(JavaCore.COMPILER_COMPLIANCE, templateProject.getOption(JavaCore.COMPILER_COMPLIANCE, false));
            }
            if (templateProject.getOption(JavaCore.COMPILER_SOURCE, false) != null) {
                javaProject.setOption(JavaCore.COMPILER_SOURCE, templateProject.getOption(JavaCore.COMPILER_SOURCE, false));
            }

            if (entries == null) {
                entries = javaProject.getRawClasspath();
            }
            if (outputLocation == null) {
                outputLocation = javaProject.getOutputLocation();
            }
            configureJavaProject(javaProject, entries, outputLocation,
                    new SubProgressMonitor(monitor, 5));

            // return mostly-created or fully-created project
            return javaProject;

        }

        // finally
        finally {
            monitor.done();
        }

    }

    /**
     * Returns true if we should create separate source and bin folders.
     * 
     * @param preferenceStore the preference store to fall back on
     * @param templateProject the project whose output location is checked
     * @return true if we should create separate source and bin folders
     */
    private boolean shouldCreateSeparateSrcAndBin(IPreferenceStore preferenceStore, IJavaProject templateProject) {

        try {
            IPath projectPath = templateProject.getProject().getFullPath();
            IPath binPath = templateProject.getOutputLocation();
            // The template uses a single-folder layout when its output is the project root. The
            // preference is only consulted when the template's output location cannot be read.
            return !binPath.equals(projectPath);
        } catch (JavaModelException jme) {
            return preferenceStore.getBoolean(PreferenceConstants.SRCBIN_FOLDERS_IN_NEWPROJ);
        }
    }

    /**
     * Updates the select entries of a project.
     * 
     * @param existingProject the project to update
     * @param entries the entries to set
     * @param outputLocation the location of generated ".class"
     * files
     * @param monitor an IProgressMonitor, or null if progress
     * monitoring is not desired
     * @throws CoreException if this method fails
     * @throws InterruptedException if the operation is
     * canceled
     */
    private void configureJavaProject(IJavaProject existingProject, IClasspathEntry[] entries, IPath outputLocation, IProgressMonitor monitor) throws CoreException,
            InterruptedException {

        // see if operation was canceled
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }

        // make sure output directory exists
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        // The output folder is created and marked derived so it is treated as generated content.
        if (!workspaceRoot.exists(outputLocation)) {
            IFolder folder = workspaceRoot.getFolder(outputLocation);
            ResourceUtilities.createFolder(folder);
            folder.setDerived(true);
        }
        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }
        monitor.worked(2);

        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                IPath folderOutput = entries[i].getOutputLocation();
                // Only output paths with more than one segment are created, because a one-segment
                // path is a project rather than a folder.
                if ((folderOutput != null) && (folderOutput.segmentCount() > 1)) {
                    IFolder folder = workspaceRoot.getFolder(folderOutput);
                    ResourceUtilities.createFolder(folder);
                }
            }
        }
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        monitor.worked(1);

        // set classpath on project
        try {

            // The classpath is written only when the entries or the output location differ from
            // the current ones. An identical classpath is left as it is.
            if (!Arrays.equals(existingProject.getRawClasspath(), entries)
                    || !outputLocation.equals(existingProject.getOutputLocation())) {
                existingProject.setRawClasspath(entries, outputLocation,
                        new SubProgressMonitor(monitor, 7));
            }

        } catch (JavaModelException exception) {

            // log error
            Logger.log(new StringBuffer(
                    "Could not set classpath for project ").append(
                    existingProject.getElementName()).toString(), exception);
        }

    }

    ////////////////////////////////////////////////////////////////////
    // SUPPORT METHODS: CLASS PATH
    ////////////////////////////////////////////////////////////////////

    /**
     * Builds the classpath for a project.
     */
    public static class ClasspathBuilder {

        /**
         * Context project used to resolve container entries. Different projects may resolve the
         * same container path differently.
         */
        private IJavaProject project;
        private ArrayList entryList = new ArrayList();
        /**
         * Path strings of everything already on the list. This holds the container path plus the
         * paths of all entries inside each whole container, and resolved paths for variable
         * entries.
         */
        private HashSet resolvedEntries = new HashSet();

        public ClasspathBuilder (IJavaProject project) {
            super();
            this.project = project;
        }

        /**
         * Returns the entries in insertion order. The array is a new copy on each call.
         */
        public IClasspathEntry[] getClasspath() {
            return (IClasspathEntry[]) entryList.toArray (new IClasspathEntry[entryList.size()]);
        }

        public void addEntry (IClasspathEntry entry) {
            addToClasspath (entry);
        }

        public void addEntries (IClasspathEntry[] entries) {
            for (int i = 0;  i < entries.length;  ++i) {
                addToClasspath (entries[i]);
            }
        }

        public void addClasspathEntriesForProject (IProject referencedProject) {

            // get Java project
            IJavaProject existingProject = JavaCore.create (referencedProject);
            if (existingProject == null) {
                return;
            }

            // get classpath for Java project
            try {

                IClasspathEntry[] projectEntries = existingProject.getRawClasspath();
                for (int i = 0;  i < projectEntries.length;  ++i) {
                    IClasspathEntry entry = projectEntries[i];
                    // Containers other than the JRE are expanded, resolved against the referenced
                    // project, into their own entries. The JRE container is kept as a container
                    // entry. Source entries are skipped because they belong to the referenced
                    // project, whose output arrives through its project entry.
                    if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                        if (!entry.getPath().segment(0).equals ("org.eclipse.jdt.launching.JRE_CONTAINER")) {
                            IClasspathContainer fcp = JavaCore.getClasspathContainer (entry.getPath(), existingProject);
                            if (fcp != null) {
                                IClasspathEntry[] fcpEntries = fcp.getClasspathEntries();
                                for (int j = 0;  j < fcpEntries.length;  ++j) {
                                    addToClasspath (fcpEntries[j]);
                                }
                            }
                        } else {
                            addToClasspath (entry);
                        }
                    } else if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
                        addToClasspath (entry);
                    }
                }

            } catch (JavaModelException jme) {
                // ignore this exception
            }


        }

        public void addClasspathEntriesForPlugin (String pluginId) {

            // get plugin bundle
            Bundle bundle = Platform.getBundle(pluginId);
            if (bundle == null) {
                Logger.log(new StringBuffer("Could not add classpath entry for plug-in ").append(pluginId).append(": could not access bundle").toString());
                return;
            }

            // get raw "Bundle-Classpath" header and handle absent header
            String bundleClasspath = (String) bundle.getHeaders().get ("Bundle-ClassPath");
            // With no Bundle-ClassPath header, the bundle location itself, a jar or folder, is the
            // single library entry.
            if (bundleClasspath == null) {

                // get binary library path and handle error
                URL bundleUrl = null;
                try {
                    bundleUrl = new URL (bundle.getLocation());
                    // A location such as "reference:file:plugins/a.jar" wraps an inner URL.
                    // getFile() yields "file:plugins/a.jar", which is then converted.
                    if (bundleUrl.getProtocol().equals ("reference"))
                    	bundleUrl = new URL (bundleUrl.getFile());
                    bundleUrl = URLUtilities.toFileURL (bundleUrl);
                } catch (IOException ioe) {
                    Logger.log(new StringBuffer("Could not add classpath entry for plug-in ").append(pluginId).append(": could not access bundle location").toString(), ioe);
                    return;
                }

                // create and add classpath entry for binary library
                IPath path = new Path (bundleUrl.getPath()).makeAbsolute();
                IClasspathEntry cpe;
                // When the library lies under the ECLIPSE_HOME variable, it becomes a variable
                // entry relative to it. For example, with ECLIPSE_HOME = /eclipse,
                // /eclipse/plugins/a.jar becomes ECLIPSE_HOME/plugins/a.jar. Otherwise it is an
                // absolute library entry.
                String ECLIPSE_HOME = "ECLIPSE_HOME";
                IPath eclipseHomeVariable = JavaCore.getClasspathVariable (ECLIPSE_HOME);
                // matchingFirstSegments equal to the variable's segment count means the variable
                // path is a prefix of the library path.
                if (eclipseHomeVariable != null && eclipseHomeVariable.matchingFirstSegments (path) == eclipseHomeVariable.segmentCount()) {
                    path = new Path (ECLIPSE_HOME).append (path.removeFirstSegments (eclipseHomeVariable.segmentCount()));
                    cpe = JavaCore.newVariableEntry (path, null, null);
                } else {
                    cpe = JavaCore.newLibraryEntry (path, null, null);
                }
                addToClasspath (cpe);
                return;

            }

            // parse elements in "Bundle-ClassPath" header and handle error
            ManifestElement[] elements;
            try {
                elements = ManifestElement.parseHeader ("Bundle-ClassPath", bundleClasspath);
            } catch (BundleException be) {
                return;
            }

            // add classpath entries for library entries in "Bundle-ClassPath" header
            String ECLIPSE_HOME = "ECLIPSE_HOME";
            IPath eclipseHomeVariable = JavaCore.getClasspathVariable (ECLIPSE_HOME);
            for (int i = 0;  i < elements.length;  ++i) {

                // get classpath entry from manifest element
                IPath path = new Path (elements[i].getValue());
                URL bundleUrl = Platform.find (bundle, path);
                if (bundleUrl == null) {
                    continue;
                }
                try {
                    bundleUrl = URLUtilities.toFileURL (bundleUrl);
                } catch (IOException ioe) {
                    // keep the unconverted URL
                }
                path = new Path (bundleUrl.getPath()).makeAbsolute();
                IClasspathEntry cpe;
                if (eclipseHomeVariable != null && eclipseHomeVariable.matchingFirstSegments (path) == eclipseHomeVariable.segmentCount()) {
                    path = new Path (ECLIPSE_HOME).append (path.removeFirstSegments (eclipseHomeVariable.segmentCount()));
                    cpe = JavaCore.newVariableEntry (path, null, null);
                } else {
                    cpe = JavaCore.newLibraryEntry (path, null, null);
                }

                // add classpath entry for library in "Bundle-ClassPath" header
                addToClasspath (cpe);

            }

        }

        /**
         * Adds a classpath entry for a classpath container.
         *
         * @param container the entry / path of a classpath container
         */
        public void addClasspathEntryForContainer (String container) {
            // The string is used directly as the container path, for example JUNIT4_CONTAINER.
            IClasspathEntry entry = JavaCore.newContainerEntry (new Path (container));
            addToClasspath (entry);
        }

        /**
         * Every addition goes through here, so all entries share the one duplicate check.
         */
        private void addToClasspath (IClasspathEntry entry) {
            if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
                addContainer (entry);
            } else {
                addNonContainer (entry);
            }
        }

        /**
         * A variable entry is keyed by the path it resolves to, but the unresolved entry is what
         * gets stored, so the classpath keeps the variable form. For example,
         * ECLIPSE_HOME/plugins/a.jar is checked as /eclipse/plugins/a.jar when ECLIPSE_HOME is
         * /eclipse.
         */
        private void addNonContainer (IClasspathEntry entry) {
            IClasspathEntry resolved = getResolvedEntry (entry);
            String resolvedPathName = resolved.getPath().toString();
            if (!resolvedEntries.contains (resolvedPathName)) {
                entryList.add (entry);
                resolvedEntries.add (resolvedPathName);
            }
        }

        /**
         * Rules: if any entry inside the container is already on the list, the container is
         * expanded and each of its entries goes through the non-container path. Otherwise the
         * container entry alone is added, and the paths of all its entries are recorded so later
         * duplicates of them are dropped. A container that resolves to null, or that throws, adds
         * nothing at all.
         */
        private void addContainer (IClasspathEntry entry) {

            // don't add syntactic duplicate
            try {
                IPath pathName = entry.getPath();
                String pathString = pathName.toString();
                if (resolvedEntries.contains (pathString)) {
                    return;
                }

                // add classpath container entry: this implementation does  not add
                // the classpath
                // entry if a semantic duplicate exists; first the classpath(s)
                // for the container
                // are retrieved and iterated over looking for any resolved
                // classpath path names
                // that are semantically duplicate of any existing classpath
                // entry; second if any
                // duplicate classpath entries are found, only the non-container
                // classpath entries
                // are added, otherwise only the classpath container entry is
                // added
                IClasspathContainer container = JavaCore.getClasspathContainer (pathName, project);
                if (container != null) {
                    IClasspathEntry[] classpathArray = container.getClasspathEntries();
                    // The first entry added for a path wins. Later additions with the same path
                    // string are dropped, so the order of the add calls decides which entry
                    // survives.
                    if (hasDuplication (classpathArray)) {
                        for (int i = 0;  i < classpathArray.length;  ++i) {
                            addNonContainer (classpathArray[i]);
                        }
                    } else {
                        entryList.add (entry);
                        resolvedEntries.add (pathString);
                        for (int i = 0;  i < classpathArray.length;  ++i) {
                            resolvedEntries.add (classpathArray[i].getPath().toString());
                        }
                    }
                }

            } catch(JavaModelException jme) {
                // ignore this exception
            }

        }

        /**
         * Gets the resolved entry for a variable classpath entry.
         * 
         * @param entry the classpath entry
         * @return the resolved entry, or the entry itself if it is not a
         *         variable entry or cannot be resolved
         */
        private IClasspathEntry getResolvedEntry (IClasspathEntry entry) {
            // Only variable entries are resolved. An unresolvable variable falls back to the entry
            // itself, keyed by its unresolved path.
            if (entry.getEntryKind() != IClasspathEntry.CPE_VARIABLE) {
                return entry;
            } else {
                IClasspathEntry resolved = JavaCore.getResolvedClasspathEntry (entry);
                if (resolved == null) {
                    return entry;
                } else {
                    return resolved;
                }
            }
        }

        /**
         * Returns true if any of the entry path names represent a duplicate
         * classpath entry.
         *
         * @param classpathArray the array of derived classpath entries
         * @return true if any of the entry path names represent a duplicate
         *         classpath entry
         */
        private boolean hasDuplication (IClasspathEntry[] classpathArray) {
            // Compares plain path strings with no variable resolution. One match is enough to
            // return true.
            for (int i = 0;  i < classpathArray.length;  ++i) {
                String pathName = classpathArray[i].getPath().toString();
                if (resolvedEntries.contains (pathName)) {
                    return true;
                }
            }
            return false;
        }
    }

}
