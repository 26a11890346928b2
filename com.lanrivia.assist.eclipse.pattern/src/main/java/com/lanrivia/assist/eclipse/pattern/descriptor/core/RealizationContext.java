/*
 * Holds the state shared by every descriptor during one realization run. It keeps the variable
 * bindings, a current indentation depth, and lists of the compilation units and resources that
 * were created, edited or marked primary. Descriptors take their evaluation context from here, so
 * all of them read and set variables in one place. Indentation strings follow the JDT formatter
 * options: a tab, or a run of spaces, repeated once per level.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.core;

import com.lanrivia.assist.eclipse.pattern.script.BasicEvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;

public class RealizationContext {

	/**
	 * Base level added to every depth passed to getIndentation; only adjustIndentationBy changes
	 * it.
	 */
	protected int depthOfIndentation = 0;

	protected Map variableBindings;
	protected List createdCompilationUnits = new ArrayList();
	protected List editedCompilationUnits = new ArrayList();
	protected List primaryCompilationUnits = new ArrayList();
	protected List createdResources = new ArrayList();
	protected List editedResources = new ArrayList();
	protected List primaryResources = new ArrayList();
	/**
	 * Built on the first call to getEvaluationContext and then reused, so a variable set by one
	 * descriptor can be read by later ones.
	 */
	protected EvaluationContext evaluationContext;
	protected IProgressMonitor monitor;

	public RealizationContext(Map variableBindings) {
		this.variableBindings = variableBindings;
	}

	public int getDepthOfIndentation() {
		return depthOfIndentation;
	}

	/**
	 * Return the indentation string with depth tabs or spaces
	 * based on the formatter preferences.
	 */
	public String getIndentation(int depth) {

		StringBuffer indentation = new StringBuffer();
		String singleIndent = getSingleIndentation();
		// Example: a base depth of 2 and depth 1 give 3 single indents; a total of zero or less
		// gives an empty string.
		int wantedDepth = depthOfIndentation + depth;
		for(int i=0;i<wantedDepth;i++)
			indentation.append(singleIndent);
		return indentation.toString();

	}

	public void adjustIndentationBy(int depth) {
		// A negative depth outdents; the sum is never clamped.
		depthOfIndentation += depth;
	}

	public Map getVariableBindings() {
		return variableBindings;
	}

	public List getCreatedCompilationUnits() {
		return createdCompilationUnits;
	}

	public List getEditedCompilationUnits() {
		return editedCompilationUnits;
	}

	public List getPrimaryCompilationUnits() {
		return primaryCompilationUnits;
	}

	/**
	 * A primary unit is added to both the created list and the primary list; recording the same
	 * unit twice adds it twice.
	 */
	public void createdCompilationUnit(ICompilationUnit cu, boolean primary) {
		createdCompilationUnits.add(cu);
		if(primary)
			primaryCompilationUnits.add(cu);
	}

	public void editedCompilationUnit(ICompilationUnit cu, boolean primary) {
		editedCompilationUnits.add(cu);
		if(primary)
			primaryCompilationUnits.add(cu);
	}

	public List getCreatedResources() {
		return createdResources;
	}

	public List getEditedResources() {
		return editedResources;
	}

	public List getPrimaryResources() {
		return primaryResources;
	}

	public void createdResource(IResource resource, boolean primary) {
		createdResources.add(resource);
		if(primary)
			primaryResources.add(resource);
	}

	public void editedResource(IResource resource, boolean primary) {
		editedResources.add(resource);
		if(primary)
			primaryResources.add(resource);
	}

	public EvaluationContext getEvaluationContext() {
		if(evaluationContext == null) {
			evaluationContext = new BasicEvaluationContext(getVariableBindings());
		}
		return evaluationContext;
	}

	public IProgressMonitor getProgressMonitor() {
		return monitor;
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public String getSingleIndentation() {
		Hashtable options =  JavaCore.getOptions();
		String indentChar =
			(String) options.get("org.eclipse.jdt.core.formatter.tabulation.char");
		// A missing option is null, so it also falls through to a tab.
		if (!"space".equals(indentChar)) //$NON-NLS-1$
			return "\t";  //$NON-NLS-1$

		StringBuffer thisIndent = new StringBuffer();
		String sizeStr =
			(String) options.get("org.eclipse.jdt.core.formatter.tabulation.size");
		int depth;
		try {
			// A missing or non-numeric size falls back to 4 spaces; for example, "2" gives two
			// spaces.
			depth = Integer.parseInt(sizeStr);
		} catch (NumberFormatException e) {
			depth = 4;
		}
		for (int j = 0; j < depth; j++)
			thisIndent.append(' ');

		return thisIndent.toString();

	}
}
