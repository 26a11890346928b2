/*
 * Reports `${key}` placeholders in a Spring XML file whose key is missing from the properties file
 * named by a placeholder-configurer bean. The auditor keeps one piece of state per document: the
 * location read from the most recent configurer bean by the inherited getPropertyFileLocation. It
 * clears that location at the start and end of each document. Each character-data node that is
 * wholly a placeholder is stripped to its key. The key is then looked up in the file resolved
 * under the project's "war" folder. Placeholders visited before any configurer bean are skipped
 * because the location is still null.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Checks that placeholder values defined in the Spring configuration file(s) are found in the
 * referenced properties file.
 * 
 */
public class UndefinedPlaceholderAuditRule extends PlaceholderAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.undefinedPlaceholder.missingProperty";
	
	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UndefinedPlaceholderCodeAuditor(this, context, this);
	}

	/**
	 * The Analyzer for this rule.
	 */
	public static class UndefinedPlaceholderCodeAuditor extends XMLFileAuditor
	{		
		/**
		 * Set by the element visitor, read by the character-data visitor, and null whenever no
		 * usable location is known.
		 */
		private String location;
		final UndefinedPlaceholderAuditRule rule;
		
		public UndefinedPlaceholderCodeAuditor(UndefinedPlaceholderAuditRule rule, AnalysisContext context,
				AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean visit(XMLDocument node)
		{
			location = null;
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
							// A later configurer bean overwrites an earlier one, and a configurer
							// with no location value sets this back to null.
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
			// The whole text must be a placeholder, so "jdbc:${x}" is not checked. For
			// "${db.url}", substring(2) gives "db.url}" and the next line drops the brace, leaving
			// "db.url".
			if(source.startsWith("${") && source.endsWith("}"))
			{
				source = source.substring(2);
				source = source.substring(0, source.length()-1);
				if(location != null)
				{
					if(undefinedPlaceholder(source))
					{
						createViolation(source, xmlCharData);
					}
				}
			}
			return true;
		}
		
		/**
		 * Returns true only when the file is found, loads, and lacks the key. A missing file or a
		 * read failure counts as defined, so it yields no violation.
		 */
		private boolean undefinedPlaceholder(String source)
		{
			// The file is reopened and reparsed for every placeholder. The location is resolved
			// relative to the project's "war" folder, so "WEB-INF/app.properties" means
			// war/WEB-INF/app.properties.
			IProject project = context.getCurrentTarget().getResource().getProject();
			IFolder folder = project.getFolder("war");
			IResource propertyFile = folder.findMember(location);
			if(propertyFile != null)
			{
				String fileLocation = propertyFile.getLocation().toString();
				try
				{
					Properties properties = new Properties();
					FileInputStream inputStream = new FileInputStream(fileLocation);
					// The finally block closes the stream even when load throws.
					try
					{
						properties.load(inputStream);
					}
					finally
					{
						inputStream.close();
					}
					String propertyValue = properties.getProperty(source);
					if(propertyValue != null)
					{
						return false;
					}
					return true;
				}
				catch (IOException e)
				{
					// A read failure is logged and treated as defined.
					Logger.log("Could not read file " + fileLocation, e);
					return false;
				}
			}
			return false;
		}
		
		/**
		 * Creates new violation when a placeholder is referenced but not found in
		 * the properties file referenced by <property name="location">
		 * @param property
		 */
		private void createViolation(String property, XMLCharData xmlCharData)
		{
			int elementPos = xmlCharData.getSourcePosition();
			// For the text "${db.url}", the key is found at index 2, so the span starts two
			// characters into the node and is six characters long.
			int valueIndex = xmlCharData.getSource().indexOf(property);
			int startPosition = elementPos + valueIndex;
			int endPosition = startPosition + property.length();
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, 
					getContext(), 
					startPosition, 
					endPosition, 
					new String[] { property });		
			addViolation(violation);
		}
	}
}
