package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.callGraph.core.CallGraphWriter;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

/**
* An Ant Task performing a call graph operation.  The results of the operation are written
* to the result file.
*/
public class CallGraphAntTask extends AbstractAdvisorAntTask {

private boolean includeSignature = true;
private int tabWidth = 1;

/**
 * Sets the includeSignature mode which determines whether the method signature is written
 * after the method name.
 * The default value is true.
 * @param includeSignature  If signatures to be included.
* @ej.interface
 */
public void setIncludeSignature(boolean includeSignature) {
	this.includeSignature = includeSignature;
}

/**
 * Sets the tab width to use on the output.
 * <p> The default value is 1.</p>
 * @param tabWidth  Width of a tab.
* @ej.interface
 */
public void setTabWidth(int tabWidth) {
	this.tabWidth = tabWidth;	
} 

/**
 * @see com.lanrivia.assist.eclipse.analysis.ant.task.AbstractAdvisorAntTask#validateAnalysisPlugin()
 */
protected void validateAnalysisPlugin() {
  // do nothing  
}

/**
 * Execute the operation.
 */
protected void executeOperation() {

	IFile currentFile = null;
	Writer writer = null;
	CallGraphWriter antWriter = null;
	
	if(this._resultFile == null) {
		throw new BuildException("codepro.analyze callgraph resultFile attribute not set");
	}

	log("\tStarting CallGraph Operation", Project.MSG_VERBOSE);

	IFile files[] = getFiles();
	
	logFiles(files, Project.MSG_VERBOSE);

	try {

		writer = new BufferedWriter(new FileWriter(this._resultFile));
		antWriter = new CallGraphWriter(new PrintWriter(writer));
		antWriter.setIncludeSignature(this.includeSignature);
		antWriter.setTabWidth(this.tabWidth);
		
		// Generate the XML
		antWriter.beginCallGraph();

		for(int j = 0; j < files.length; j++) {
			currentFile = files[j];
			IJavaElement element = JavaCore.create(currentFile);
			// Files that JavaCore does not map to a compilation unit are skipped without a
			// message.
			if(element instanceof ICompilationUnit) {
				try {
					antWriter.process((ICompilationUnit)element);
				} catch (IllegalArgumentException e) {
					throw new BuildException("Could not parse " + currentFile.getLocation());
				}
			}
		}

	} catch(Exception e) {
		// This also catches the BuildException thrown for a parse failure and wraps it again.
		// currentFile is still null when opening the result file fails, so the message then names
		// null.
		logAndThrowBuildException("Could not generate call graph: " + currentFile, e);
	} finally {

		// endCallGraph runs even after a failure so that the output is closed off. It must come
		// before writer.close(), since it writes through the same stream.
		if(antWriter != null) {
			antWriter.endCallGraph();
		}

		if(writer != null) {
			try {
				writer.close();
			} catch(IOException e) {
				// Thrown from finally, this replaces any exception already propagating from the
				// try block.
				throw new BuildException("Could not close result file", e);
			}
		}

	}

	log("\tCallGraph Operation Complete", org.apache.tools.ant.Project.MSG_VERBOSE);
}

}
