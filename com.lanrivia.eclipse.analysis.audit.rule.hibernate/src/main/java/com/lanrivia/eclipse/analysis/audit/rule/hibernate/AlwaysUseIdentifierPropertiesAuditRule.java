/*
 * Flags Hibernate mapping files in which an id element inside a named class element has no name
 * attribute. The auditor walks the XML tree with one flag. A class element with a name attribute
 * sets the flag, and the end of any class element clears it, so id checks run only inside such a
 * class. Each id without a name becomes a violation two characters wide, starting at the element's
 * source position. isAppropriateFor limits the rule to targets whose names end in .hbm.xml.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

public class AlwaysUseIdentifierPropertiesAuditRule extends XMLFileAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.alwaysUseIdentifierProperties.noIdNameSpecified"; //$NON-NLS-1$

	public static class AlwaysUseIdentifierPropertiesCodeAuditor extends XMLFileAuditor 
	{
		/**
		 * True from the start of a class element that carries a name attribute until the end of a
		 * class element. It is reset at the start of every document so that state from a previous
		 * file cannot carry over.
		 */
		private boolean inClassElement;

		public AlwaysUseIdentifierPropertiesCodeAuditor(AlwaysUseIdentifierPropertiesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
		}
		
		public boolean visit(XMLDocument document)
		{
			inClassElement = false;
			
			return true;
		}

		/**
		 * Only class elements let the walk descend, and every other element returns false, so an
		 * id is checked only when it is a direct child of a class element. An id that has a name
		 * returns true and lets its own children be visited.
		 */
		public boolean visit(XMLElement element)
		{
			if (element.getTagName().equals("class")) //$NON-NLS-1$
			{
				XMLAttribute[] classAttributes = element.getAttributes();
				
				for(int i = 0; i < classAttributes.length; i++)
				{
					if (classAttributes[i].getKey().equals("name")) //$NON-NLS-1$
					{
						inClassElement = true;
					}
				}
				
				// Visit children.
				return true;
			}
			
			if (element.getTagName().equals("id")
					&& inClassElement)
			{
				XMLAttribute[] idAttributes = element.getAttributes();
				
				for(int i = 0; i < idAttributes.length; i++)
				{
					if(idAttributes[i].getKey().equals("name"))
					{
						// Visit body of id element.
						return true;
					}
				}
				
				createViolation(element);
			}

			// Visit no children.
			return false;
		}
		
		public void endVisit(XMLElement element)
		{
			if (element.getTagName().equals("class"))
				inClassElement = false;
		}
		
		private void createViolation(XMLElement element)
		{
			int startIndex = element.getSourcePosition();
			int endIndex = startIndex + 2; // The element's tag name is 2 characters
			
			AuditViolationImpl violation =
				new AuditViolationImpl(
					VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					EMPTY_PARAMETERS);
					
			addViolation(violation);
		}
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AlwaysUseIdentifierPropertiesCodeAuditor(this, context, this);
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (super.isAppropriateFor(target) &&
			target.getName().endsWith(".hbm.xml"))
		{
			return true;
		}
		
		return false;
	}
}
