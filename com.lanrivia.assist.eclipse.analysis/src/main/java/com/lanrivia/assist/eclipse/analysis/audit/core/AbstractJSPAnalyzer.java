package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPAnalyzer;

/**
 *	Superclass of <code>AuditRule</code> JSP analyzers that record violations 
 *	in the audit context. 
 */
public abstract class AbstractJSPAnalyzer 
	extends JSPAnalyzer
	implements ResolutionParameterNames
{

	/*************************************************************** 
	 * Constructors.
	 *******/
	
	/**
	 * Creates an analyzer for the specified item in the specified context.
	 * 
	 * @param	context					The current analysis context.
	 * @param	item 					The AnalysisItem for which this Analyzer 
	 *									was created.
	 */
	public AbstractJSPAnalyzer(AnalysisContext context, AnalysisItem item) {
		super(context, item);
	}
	
	
	/*************************************************************** 
	 * Convenience methods for subclasses.
	 *******/
	
	/** 
	 * Returns the <code>AuditContext</code> in which this analyzer
	 * is running.
	 */
	public AuditContext getAuditContext() {
		// Assumes the analyzer runs in an AuditContext. Any other context type makes this cast
		// fail.
		return (AuditContext) getContext();
	}

	
	/**
	 * Add a new <code>AuditViolation</code> to the <code>AuditContext</code>.
	 * 
	 * @param	violation						The new AuditViolation object.
	 */ 
	public void addViolation(AuditViolation violation) {
		// Routed through the context so the duplicate, disabler and limit checks apply, instead of
		// writing to the result set directly.
		getAuditContext().addViolation(violation);
	}


}
