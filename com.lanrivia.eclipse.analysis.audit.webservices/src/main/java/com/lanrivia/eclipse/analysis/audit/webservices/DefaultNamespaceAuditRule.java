package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class DefaultNamespaceAuditRule extends XMLFileAuditRule
{
  private	static final String			SCHEMA_TAG = "schema";
  private static final String			DEFAULT_NAMESPACE = "xmlns";
  private static final String			DEFAULT_VALUE = "http://www.w3.org/2001/XMLSchema";
	private static final String			VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.defaultNamespace.default";

  public DefaultNamespaceAuditRule() {}
  
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(AnalysisContext)
	 */
	@Override
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DefaultNamespaceCodeAuditor(this, context, this);
	}

  /*
   * The code auditor created by {@link DefaultNamespaceAuditRule#createAnalyzer(AnalysisContext)}.
   * This analyzer will search schema tags for any xmlns:prefix entries that contain 
   * http://www.w3.org/2001/XMLSchema as their namespace.
   */
  private static class DefaultNamespaceCodeAuditor extends SimpleViolationForXMLCodeAuditor
  {
  	final DefaultNamespaceAuditRule rule;
  	public DefaultNamespaceCodeAuditor(DefaultNamespaceAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
    }

    @Override
    public boolean visit(XMLElement node)
    {
    	// First split the name
    	String tagName = node.getTagName();
			String[] splitTagName = StringUtilities.splitString(tagName, ":", true);
			
			// Guards the last-segment lookup below against an empty split result.
			if (splitTagName.length == 0)
				return true;
			
			// Use the last segment of splited
			String focus = splitTagName[splitTagName.length - 1];  

      if (SCHEMA_TAG.equals(focus))
      {
        String[] attributes = node.getAttributeNames();
        for (int i = 0; i < attributes.length; i++)
        {
          String attr = attributes[i];
          String value = node.getValue(attr);
          if (value != null && DEFAULT_VALUE.equals(value))
          {
            String[] splitedAttrName = StringUtilities.splitString(attr, ":", true);
            // For "xmlns:xsd" the first segment is "xmlns" and the length is 2; a bare "xmlns"
            // gives one segment and fails the length test.
            String def = splitedAttrName[0];  // Use the first segment of splited
            int lenght = splitedAttrName.length;
            if (lenght > 1 && DEFAULT_NAMESPACE.equals(def))
            {
              //   <xsd:schema targetNamespace="types.example" xmlns:ex="types.example" xmlns:xsd="http://www.w3.org/2001/XMLSchema" 
              //   attributeFormDefault="qualified" elementFormDefault="qualified">
              //     ....
              
              // Locate the attribute in the element source to compute its position
              String source = node.getSource();
              // Both are first occurrences within the element's source text, measured from its
              // start.
              int start = source.indexOf(attr);
              int tagStart = source.indexOf(tagName);
              
              int sourcePos = node.getSourcePosition();
              // This equals sourcePos + (start - tagStart): the element's source position moved by
              // the attribute's offset from the tag name. E.g. sourcePos 100, tagStart 1 and start
              // 40 give startPos 139, and for "xmlns:xsd" endPos 148.
              int startPos = (sourcePos - 1) + start - (tagStart -1);
              int endPos = startPos + attr.length();
              
              // The range marks only the attribute name, not the whole element.
              createViolation(startPos, endPos, VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);            
            }
          }
        }
      }
      return true;
    }
  }  
}
