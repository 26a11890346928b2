/*
 * Static helpers for a project's code-coverage setup: they switch a project nature on or off, keep
 * inclusion and exclusion package lists plus a derived Emma filter string as persistent project
 * properties, and gather the set of Java projects reachable through project classpath entries.
 * Switching coverage off runs four steps in order: remove the nature, delete a fixed set of files
 * from the output folder, delete the project's metadata file in the report directory, then do a
 * full build. The getters fall back to the defaults below when a property is unset or cannot be
 * read.
 */
package com.lanrivia.assist.eclipse.coverage.util;

import com.lanrivia.assist.eclipse.coverage.model.CodeCoverageReportManager;
import com.lanrivia.eclipse.analysis.utilities.ResourceUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.File;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectUtilities
{
	// Qualifier name to store filter patterns
	private static final QualifiedName INCLUSION_LIST_PROPERTY_NAME = new QualifiedName("com.lanrivia.assist.eclipse.coverage", "inclusionList");
	private static final QualifiedName EXCLUSION_LIST_PROPERTY_NAME = new QualifiedName("com.lanrivia.assist.eclipse.coverage", "exclusionList");
	private static final QualifiedName EMMA_FILTER_PROPERTY_NAME = new QualifiedName("com.lanrivia.assist.eclipse.coverage", "emmaFilter");
	
	// Default Java package inclusion and exclusion list
	public static final String[] DEFAULT_INCLUSION_LIST = new String[0];
	/**
	 * Prefixing each entry with '-' and joining with commas gives exactly DEFAULT_EMMA_FILTER,
	 * which is what setFilters builds for an empty inclusion list and this exclusion list.
	 */
	public static final String[] DEFAULT_EXCLUSION_LIST = new String[] {"*.*Factory", "*.*Test*", "com.ibm.*", "com.sun.*", "java.*", "junit.*", "sun.*"};
	
	// Default Emma coverage filter specification
	public static final String DEFAULT_EMMA_FILTER = "-*.*Factory,-*.*Test*,-com.ibm.*,-com.sun.*,-java.*,-junit.*,-sun.*";
	
	/**
	 * Only static members, so no instances.
	 */
	private ProjectUtilities() {}

	public static boolean getHasCodeCoverageNature(IProject currentProject)
	{
		try
		{
			return currentProject.hasNature("com.lanrivia.assist.eclipse.coverage.codeCoverageNature");
		}
		catch(CoreException exception)
		{
		    // hasNature throws when the project does not exist or is not open; that case is
		    // reported as having no nature.
		    return false;
		}
	}
	   
	public static void setHasCodeCoverageNature(IProject currentProject, boolean hasCodeCoverageNature)
	{
		try
		{
			boolean projectHasCodeCoverageNature = currentProject.hasNature("com.lanrivia.assist.eclipse.coverage.codeCoverageNature");
			// Nothing happens when the project is already in the requested state, so repeated
			// calls are harmless.
			if (projectHasCodeCoverageNature != hasCodeCoverageNature)
			{
				if (hasCodeCoverageNature)
				{
					addCodeCoverageNature(currentProject);
				}
				else
				{
					removeCodeCoverageNature(currentProject);
					// The full build runs last, after the nature is gone. A CoreException from any
					// step is swallowed and skips the steps after it.
					removeTopLevelFiles(currentProject);
					removeMetadata(currentProject);
					rebuildProject(currentProject);
				}
			}
		}
		catch(CoreException exception) {}
	}
	
	public static String[] getInclusionList(IProject currentProject) {
		String property;
		try {
			property = currentProject.getPersistentProperty(INCLUSION_LIST_PROPERTY_NAME);
		}
		catch(CoreException exception) {
			property = null;
		}
		// Only a null property falls back to the defaults; a stored value, even an empty one, is
		// split on commas instead.
		return property == null ? DEFAULT_INCLUSION_LIST : StringUtilities.splitString(property, ",", false, false);
	}
	
	public static String[] getExclusionList(IProject currentProject) {
		String property;
		try {
			property = currentProject.getPersistentProperty(EXCLUSION_LIST_PROPERTY_NAME);
		}
		catch(CoreException exception) {
			property = null;
		}
		return property == null ? DEFAULT_EXCLUSION_LIST : StringUtilities.splitString(property, ",", false, false);
	}
	
	public static String getEmmaFilter(IProject currentProject) {
		String emmaFilterProperty;
		try {
			emmaFilterProperty = currentProject.getPersistentProperty(EMMA_FILTER_PROPERTY_NAME);
		}
		catch(CoreException exception) {
			emmaFilterProperty = null;
		}
		// An empty stored filter is returned as is; only null gives the default.
		return emmaFilterProperty == null ? DEFAULT_EMMA_FILTER : emmaFilterProperty;
	}
	
	/**
	 * Builds three comma-joined strings, the Emma one marking inclusions with '+' and exclusions
	 * with '-'. Example: inclusions {"com.a.*"} and exclusions {"*.*Test*"} give "com.a.*",
	 * "*.*Test*" and "+com.a.*,-*.*Test*".
	 */
	public static void setFilters(IProject currentProject, String[] inclusionList, String[] exclusionList) {
		StringBuffer inclusionPattern = new StringBuffer();
		StringBuffer exclusionPattern = new StringBuffer();
		StringBuffer emmaFilterPattern = new StringBuffer();
		
		for (int i = 0; i < inclusionList.length; i++) {
			if (i > 0) {
				inclusionPattern.append(',');
				emmaFilterPattern.append(',');
			}
			inclusionPattern.append(inclusionList[i]);
			emmaFilterPattern.append('+');
			emmaFilterPattern.append(inclusionList[i]);
		}
		// The emma buffer is non-empty only when there were inclusions, so this comma is added
		// only between two non-empty halves, never at the start or end.
		if (emmaFilterPattern.length() > 0 && exclusionList.length > 0) {
			emmaFilterPattern.append(',');
		}
		for (int i = 0; i < exclusionList.length; i++) {
			if (i > 0) {
				exclusionPattern.append(',');
				emmaFilterPattern.append(',');
			}
			exclusionPattern.append(exclusionList[i]);
			emmaFilterPattern.append('-');
			emmaFilterPattern.append(exclusionList[i]);
		}
		// Empty lists are stored as empty strings, not cleared, so after this call the getters no
		// longer return the defaults. A failure is swallowed and may leave only some of the three
		// properties written.
		try {
			currentProject.setPersistentProperty(INCLUSION_LIST_PROPERTY_NAME, inclusionPattern.toString());
			currentProject.setPersistentProperty(EXCLUSION_LIST_PROPERTY_NAME, exclusionPattern.toString());
			currentProject.setPersistentProperty(EMMA_FILTER_PROPERTY_NAME, emmaFilterPattern.toString());
		}
		catch (CoreException e) {}
	}
	
	/**
	 * The result contains the given project itself plus every project reached transitively;
	 * HashSet order is unspecified.
	 */
	public static IJavaProject[] getReferencedProjects(IJavaProject project)
	{
	    HashSet projects = new HashSet();
	    addReferencedProjects(projects, project);
	    
	    return (IJavaProject[])projects.toArray(new IJavaProject[projects.size()]);
	}

	private static void addReferencedProjects(HashSet projects, IJavaProject project)
	{
		// The visited check stops endless recursion when projects reference each other in a cycle.
		if (projects.contains(project)) return;
		
		// Added before its classpath is read, so a reference back to it returns at the check
		// above.
		projects.add(project);
	    try
		{
		    // The true flag ignores unresolved entries. If this throws, the project stays in the
		    // set but its references are not followed.
		    IClasspathEntry[] classpath = project.getResolvedClasspath(true);
		    int count = classpath.length;
		    for (int i = 0; i < count; i++)
		    {
		        if (classpath[i].getEntryKind() == IClasspathEntry.CPE_PROJECT)
		        {
		            // The entry path is looked up in the workspace; a missing member or one that
		            // is not a project is skipped.
		            IResource resource = project.getResource().getWorkspace().getRoot().findMember(classpath[i].getPath()); 
		            
		    	    if (resource instanceof IProject) {
		                addReferencedProjects(projects, JavaCore.create((IProject)resource));
		            }
		        }
		    }
		}
		catch (JavaModelException exception) {}
	}

	private static void addCodeCoverageNature(IProject project) throws CoreException {
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "About to add code coverage nature");
		ResourceUtilities.addNature(project, "com.lanrivia.assist.eclipse.coverage.codeCoverageNature", new NullProgressMonitor());
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "Code coverage nature was added");
	}
	
	private static void removeCodeCoverageNature(IProject project) throws CoreException
	{
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "About to remove code coverage nature");
		ResourceUtilities.removeNature(project, "com.lanrivia.assist.eclipse.coverage.codeCoverageNature", new NullProgressMonitor());
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "Code coverage nature was removed");
	}
	
	private static void removeTopLevelFiles(IProject project)
	{
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "About to remove top-level files");
		IJavaProject javaProject = JavaCore.create(project);
		if (javaProject == null)
		{
			Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "Top-level files were not removed because the project was not valid");
			return;
		}
		try
		{
			IPath projectPath = project.getLocation();
			IPath outputPath = javaProject.getOutputLocation();
			// The output location is workspace-relative and starts with the project name, so that
			// segment is dropped before appending to the project's file-system location. Example:
			// project "app" with output "/app/bin" gives "bin", then "<project location>/bin".
			if (outputPath.segmentCount() > 0 && outputPath.segment(0).equals(project.getName()))
			{
				outputPath = outputPath.removeFirstSegments(1);
			}
			outputPath = projectPath.append(outputPath);
			
			String[] emmaJarFiles = new String[] {"emma.class", "emma_ant.properties", "emma_default.properties", "emmarun.class"};
			// Each file is deleted on its own; a failure is logged and the rest are still tried.
			for (int i = 0, length = emmaJarFiles.length; i < length; i++)
			{
				File file = outputPath.append(emmaJarFiles[i]).toFile();
				try
				{
					if (file.exists())
					{
						// The boolean result of delete is ignored, so a file that could not be
						// removed goes unreported.
						file.delete();
					}
				}
				catch(Exception exception)
				{
					Logger.log("Could not remove top-level file " + emmaJarFiles[i], exception);
				}
			}
		}
		catch (JavaModelException exception)
		{
			Logger.log("Could not remove top-level files", exception);
		}
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "Top-level files have been removed");
	}
	
	private static void removeMetadata(IProject project)
	{
		// Example: project "app" gives "app.em" under the report directory.
		String emmaMetadataFileName = project.getName() + ".em";
		File metadataFile = CodeCoverageReportManager.REPORT_DIRECTORY_PATH.append(emmaMetadataFileName).toFile();
		if (metadataFile.exists())
		{
			metadataFile.delete();
		}
	}
	
	private static void rebuildProject(IProject project) throws CoreException
	{
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "About to rebuild the project " + project.getName());
		int kindOfBuild = IncrementalProjectBuilder.FULL_BUILD;
		project.build(kindOfBuild, new NullProgressMonitor());
		Tracer.trace("com.lanrivia.assist.eclipse.coverage/debug/staticInstrumentation", "Project " + project.getName() + " was rebuilt");
	}
}
