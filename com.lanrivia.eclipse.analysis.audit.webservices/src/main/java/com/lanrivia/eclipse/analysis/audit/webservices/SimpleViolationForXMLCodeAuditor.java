/*
 * Turns a parsed XML node into a character range for an audit violation. Each typed overload
 * derives a start and an end offset from the node's source position and text. All of them then
 * delegate to the int overload, which wraps the range, the violation id and the message parameters
 * in an AuditViolationImpl bound to the current context and adds it to this auditor.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

public abstract class SimpleViolationForXMLCodeAuditor extends XMLFileAuditor
{
    public SimpleViolationForXMLCodeAuditor(AnalysisContext context, AnalysisItem item)
    {
    	
        super(context, item);
    }
    
    protected void createViolation(XMLDocument node, String violationId, String[] parameters)
	{
		// A document range starts one past its source position and spans the length of its whole
		// source text.
		int startIndex = node.getSourcePosition() + 1;
		int endIndex = startIndex + node.getSource().length();
		createViolation(startIndex, endIndex, violationId, parameters);
	}

	protected void createViolation(XMLCharData node, String violationId, String[] parameters)
	{
		int startIndex = node.getSourcePosition();
		int endIndex = startIndex + node.getSource().length();
		createViolation(startIndex, endIndex, violationId, parameters);
	}

	protected void createViolation(XMLElement node, String violationId, String[] parameters)
	{
		int startIndex = node.getSourcePosition();
		// Only the tag name is covered. An element at 40 named "xsd:element" (11 characters)
		// yields the range 40 to 51, not the whole element.
		int endIndex = startIndex + node.getTagName().length();
		createViolation(startIndex, endIndex, violationId, parameters);
	}

	protected void createViolation(XMLAttribute node, String violationId, String[] parameters)
	{
		// The range starts one past the value's source position and runs for as many characters as
		// the value has.
		int startIndex = node.getValueSourcePosition() + 1;
		int endIndex = startIndex + node.getValue().length();
		createViolation(startIndex, endIndex, violationId, parameters);
	}

	protected void createViolation(int startIndex, int endIndex, String violationId, String[] parameters)
	{
		AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(), startIndex, endIndex, parameters);
		addViolation(violation);
	}
}
