package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Checks for the existence of properties files referenced by any PropertyPlaceHolderConfigurers.
 * 
 */
public class PropertyFileMustExistsAuditRule extends PlaceholderAuditRule
{
	protected static final String VIOLATION_ID1 = "com.lanrivia.assist.eclipse.spring.propertyFileMustExists.missingLocation";
	protected static final String VIOLATION_ID2 = "com.lanrivia.assist.eclipse.spring.propertyFileMustExists.missingFile";
	
	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new PropertyFileMustExistsCodeAuditor(this, context, this);
	}

	/**
	 * The Analyzer for this rule.
	 */
	public static class PropertyFileMustExistsCodeAuditor extends XMLFileAuditor
	{		
		/**
		 * Set once any character data in the current document is a whole placeholder; reset per
		 * document.
		 */
		private boolean hasPlaceHolder;
		/**
		 * Holds the location of the last placeholder configurer seen; a later configurer without a
		 * location sets it back to null.
		 */
		private String location;
		final PropertyFileMustExistsAuditRule rule;
		
		public PropertyFileMustExistsCodeAuditor(PropertyFileMustExistsAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean visit(XMLDocument node)
		{
			// Both fields are per document, so each document starts clean.
			location = null;
			hasPlaceHolder = false;
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void endVisit(XMLDocument node)
		{
			location = null;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean visit(XMLElement element)
		{
			if(element.getTagName().equals("bean"))
			{
				XMLAttribute[] attributes = element.getAttributes();
				for(int i = 0; i < attributes.length; i++)
				{
					if(attributes[i].getKey().equals("class"))
					{
						if(attributes[i].getValue().equals(PROPERTY_PLACEHOLDER_CONFIGURER)
								|| attributes[i].getValue().equals(PREFERENCES_PLACEHOLDER_CONFIGURER)
								|| attributes[i].getValue().equals(SERVLET_PLACEHOLDER_CONFIGURER))
						{
							location = rule.getPropertyFileLocation(element);
						}
					}
				}
			}
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean visit(XMLCharData xmlCharData)
		{
			String source = xmlCharData.getSource();
			// Only character data that is entirely one placeholder counts, e.g. "${db.url}" but
			// not "jdbc:${db.url}".
			if(source.startsWith("${") && source.endsWith("}"))
			{
				hasPlaceHolder = true;
			}
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void endVisit(XMLElement element)
		{
			// Checked when the root beans element closes, so every configurer and placeholder in
			// the file has been seen, whatever their order.
			if(element.getTagName().equals("beans") && hasPlaceHolder)
			{
				if(location == null)
				{
					createViolation(element, VIOLATION_ID1);
				}
				else
				{
					// The location is resolved inside the project's "war" folder, e.g.
					// "WEB-INF/app.properties" means war/WEB-INF/app.properties.
					IProject project = context.getCurrentTarget().getResource().getProject();
					IFolder folder = project.getFolder("war");
					IResource propertyFile = folder.findMember(location);
					if(propertyFile == null)
					{
						createViolation(element, VIOLATION_ID2);
					}										
				}
			}
		}

		/**
		 * Creates new violation when analysis finds no properties file or no location property
		 * @param element The element to highlight
		 * @param ruleId The id of the violation to create
		 */
		private void createViolation(XMLElement element, String ruleId)
		{
			int startPosition;
			int endPosition;
			if(ruleId.equals(VIOLATION_ID1))	// for missing @location property highlight the "beans" tag
			{
				int startPos = element.getSourcePosition();
				startPosition = startPos;
				// Five characters, the length of "beans".
				endPosition = startPos + 5;
			}
			else // for missing properties file highlight the referenced file name in the xml source 
			{
				int elementPos = element.getSourcePosition();
				// The span covers the location's length, offset from where the location text first
				// appears in the root element's source. That source starts with the text before the
				// tag name, and elementPos is the position of the tag name.
				int indexOfLocation = element.getSource().indexOf(location);
				startPosition = elementPos + indexOfLocation - element.getSource().indexOf(element.getTagName());
				endPosition = startPosition + location.length();
			}
			AuditViolationImpl violation = new AuditViolationImpl(ruleId, 
					getContext(), 
					startPosition, 
					endPosition, 
					AbstractAuditRule.EMPTY_PARAMETERS);		
			addViolation(violation);
		}
	}

}
