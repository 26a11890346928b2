/*
 * Builds an ExecutionRequest whose classpath is collected from a Java project and, recursively,
 * from the projects it references, and whose timeout comes from the test generation preferences.
 * generate starts addToClasspath with one shared list and one shared visited set, so entries keep
 * the order in which they are first met and no path string appears twice. If any step throws, the
 * classpath is set to an empty array, and the timeout is still applied.
 */
package com.lanrivia.assist.eclipse.junit.model.exec;

import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ExecutionRequestGenerator {

	/**
	 * Supplies both the execution timeout and the name template used to find factory projects.
	 */
	private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();
	
	public ExecutionRequest generate (IJavaProject selectedProject) {

		ExecutionRequest req = new ExecutionRequest();
		HashSet visitedProjectsCollection = new HashSet();
		try {
			ArrayList includes = new ArrayList();
			// Referenced projects are expanded at the point where their entry appears, so their
			// paths land among the current project's entries in classpath order.
			addToClasspath (includes, selectedProject, visitedProjectsCollection);			
			String[] classPathEntries = new String[includes.size()];
			includes.toArray(classPathEntries);
			
			// tracing
			if (Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration")) {
				StringBuffer toTrace = new StringBuffer();
				toTrace.append("Initializing execution request: classpath =");
				for (int i=0; i<classPathEntries.length; i++) {
					toTrace.append(new StringBuffer (String.valueOf(System.getProperty("line.separator"))).append("   ").toString());				
					toTrace.append(classPathEntries[i]);
				}
				Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration", toTrace.toString());
			}
			
			req.setClasspath(classPathEntries);		
		} catch (Exception e) {
			Logger.log ("Unable to initialize execution request", e);
			// Entries gathered before the failure are discarded, so the request never carries a
			// partial classpath.
			req.setClasspath(new String[0]);
		}
		
		req.setTimeout(preferences.getExecutionTimeout());
		return req;
	}
	
	// Helper method to turn a project and its referenced projects into a list of classpath entries
	private void addToClasspath (ArrayList includesCollection, IJavaProject currProj, HashSet visitedProjectsCollection) throws JavaModelException {
		
		// Checking before adding means a cycle such as A referencing B and B referencing A expands
		// each project only once.
		if (visitedProjectsCollection.contains(currProj)) {
			return;
		}
		// Keep track of the projects we've visited
		visitedProjectsCollection.add(currProj);
			
		// Passing true makes JDT skip entries it cannot resolve instead of throwing, and variables
		// and containers come back as concrete entries.
		IClasspathEntry[] cpes = currProj.getResolvedClasspath(true);
		int numCPEs = cpes.length;
		for (int j=0; j<numCPEs; j++) {
			if (cpes[j].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				
				// If this is a source folder, grab the output for that source folder.
				IPath out = cpes[j].getOutputLocation();
				// A source folder with no output folder of its own falls back to the project's
				// default output location.
				if (out == null) {
					out = currProj.getOutputLocation();
				}									
				// A workspace member is mapped to its file system location; a path that is not a
				// member is used as it stands.
				IResource binOut = currProj.getResource().getWorkspace().getRoot().findMember(out);
				if (binOut != null) {
					out = binOut.getLocation();
				}					
				String projectOutputPath = out.toOSString();
				if (!includesCollection.contains(projectOutputPath)) {
					includesCollection.add(projectOutputPath);
				}
			} else if (cpes[j].getEntryKind() == IClasspathEntry.CPE_PROJECT) {
				// On a project cpe.  Add its classpath.
				IResource projResourceSource = currProj.getResource().getWorkspace().getRoot().findMember(cpes[j].getPath());
				if (projResourceSource instanceof IProject) {
					addToClasspath(includesCollection, JavaCore.create((IProject)projResourceSource), visitedProjectsCollection);
				}
				
				// Also add the classpath of the matching factory project
				TemplateContext context = new TemplateContext();
				// The factory project's name comes from the preference template with project_name
				// set to the referenced project's last path segment, so an entry at /core yields
				// the name built from core.
				context.setVariable("project_name", cpes[j].getPath().lastSegment());
				String factoryProjectName = preferences.getFactoryClassProjectName(context);
				IResource factoryProject = currProj.getResource().getWorkspace().getRoot().findMember(factoryProjectName);
				// Because the visited set is shared, a factory project reached through several
				// references is still added only once.
				if (factoryProject instanceof IProject && factoryProject.exists()) {
					addToClasspath(includesCollection, JavaCore.create((IProject)factoryProject), visitedProjectsCollection);	
				}					
			} else if (cpes[j].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				// Library (jar or dir of classes)
				IPath libLoc = cpes[j].getPath();
				// Like output folders, a library inside the workspace is turned into its file
				// system location, and an external jar keeps its own path.
				IResource bin = currProj.getResource().getWorkspace().getRoot().findMember(libLoc);
				if (bin != null) {
					libLoc = bin.getLocation();
				}
				String libPath = libLoc.toOSString();
				if (!includesCollection.contains(libPath)) {
					includesCollection.add(libPath);
				}
			} else { // Any other entry: use its path as is
				// Other entry kinds get no workspace lookup; the raw path is converted to an OS
				// string.
				String libPath = cpes[j].getPath().toOSString();								
				if (!includesCollection.contains(libPath)) {
					includesCollection.add(libPath);
				}					
			}
		}
	}		
}
