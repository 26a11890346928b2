/*
 * Base analyzer for XML audits that forwards violations to the audit context. getAuditContext
 * casts the context given to the constructor to AuditContext, so it and both reporting methods
 * throw ClassCastException when that context is not an AuditContext.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.xml.XMLFileAnalyzer;

public abstract class XMLFileAuditor extends XMLFileAnalyzer
{
	public XMLFileAuditor(AnalysisContext context, AnalysisItem analysisItem)
	{
		super(context, analysisItem);
	}
	
	public AuditContext getAuditContext()
	{
		return (AuditContext) getContext();
	}
	
	public void addViolation(AuditViolation violation)
	{
		getAuditContext().addViolation(violation);
	}
	
	public void addIncompleteBindingsViolation()
	{
		getAuditContext().addIncompleteBindingsViolation();
	}
}
