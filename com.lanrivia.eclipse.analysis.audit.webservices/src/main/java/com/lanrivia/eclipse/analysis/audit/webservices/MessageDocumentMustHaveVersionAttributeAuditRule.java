package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * Requires every message element to have an attribute child declaring schemaVersion as a required
 * decimal.
 */
public class MessageDocumentMustHaveVersionAttributeAuditRule extends XMLFileAuditRule
{
  private	static final String						TARGET_TAG = "message";
  private	static final String						ATTRIBUTE_TAG = "attribute";
	private static final String						VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.messageDocumentMustHaveVersionAttribute.has";

  public MessageDocumentMustHaveVersionAttributeAuditRule() {}
  
	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new MessageDocumentMustHaveVersionAttributeCodeAuditor(this, context, this);
	}
  
  private static class MessageDocumentMustHaveVersionAttributeCodeAuditor extends SimpleViolationForXMLCodeAuditor
  {
  	final MessageDocumentMustHaveVersionAttributeAuditRule rule;
  	public MessageDocumentMustHaveVersionAttributeCodeAuditor(MessageDocumentMustHaveVersionAttributeAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
    }
    
	/**
	 * Visit xml element.  Check every element inside message tag must has attribute tag with name of schemaVersion, type
	 * of decimal and use of required.
	 */
    @SuppressWarnings("deprecation")
		@Override
    public boolean visit(XMLElement node)
    {
    	String tagName = node.getTagName();
			String[] splited = StringUtilities.splitString(tagName, ":", true);
			String focus = splited[splited.length - 1];  // Only interested about the last segment of splited name
    	if (TARGET_TAG.equals(focus)) {
    		// Only direct children of the message are inspected, not deeper descendants.
    		XMLNode[] elements = node.getChildren();  // First, get all child elements under message
    		boolean found = false;  // Whether an attribute tag was found inside the message
    		for (int i = 0; i < elements.length; i++) {  // Check for every element inside message
    			XMLNode elem = elements[i];
    			if (elem instanceof XMLElement) {  // Elements inside message tag
    				XMLElement childElement = (XMLElement) elem;
    				
    				String tagAttrName = childElement.getTagName();
    				// The outer split and focus variables are reused; the message tag test has
    				// already been done.
    				splited = StringUtilities.splitString(tagAttrName, ":", true);
    				focus = splited[splited.length - 1];
    				// Every attribute child is checked; the first bad one reports and returns, so
    				// a message gets at most one violation.
    				if (ATTRIBUTE_TAG.equals(focus)) {  // Only interested about the attribute tag
    					found = true;
    					
    					// Every attribute tag must be formatted in: <attribute name="schemaVersion" type="decimal" use="required" fixed="1.0" />
    					// Otherwise, create a violation
    					String name = childElement.getValue("name");
    					String type = childElement.getValue("type");
    					String use = childElement.getValue("use");
    					String fixed = childElement.getValue("fixed");
    					// All four attributes must be present; fixed only has to exist, its value
    					// is never compared.
    					if (name == null || type == null || use == null || fixed == null) {
    						createViolation(node, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
    						return true;
    					}
    					// Exact case-sensitive match, so a prefixed value such as "xsd:decimal" is
    					// reported.
    					if (!name.equals("schemaVersion") || !type.equals("decimal") || !use.equals("required")) {
    						createViolation(node, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
    						return true;
    					}
    				}
    			}
    		}

    		// If cannot find an attribute tag inside a message, create a violation
    		if (!found) {
				// All violations, this one included, are placed on the message element rather than
				// on the attribute child.
				createViolation(node, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
    		}
    	}
      return true;
    }
  }  
}
