package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * Subclass of XMLFileAuditRule with some utility methods for Placeholder Configurer Rules.
 * 
 */
public abstract class PlaceholderAuditRule extends XMLFileAuditRule
{	
	/**
	 * These are the bean classes treated as placeholder configurers, compared against the exact
	 * class attribute value.
	 */
	protected static final String PROPERTY_PLACEHOLDER_CONFIGURER = "org.springframework.beans.factory.config.PropertyPlaceholderConfigurer";
	protected static final String PREFERENCES_PLACEHOLDER_CONFIGURER = "org.springframework.beans.factory.config.PreferencesPlaceholderConfigurer";
	protected static final String SERVLET_PLACEHOLDER_CONFIGURER = "org.springframework.web.context.support.ServletContextPropertyPlaceholderConfigurer";
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		String targetName = target.getName();
		return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || targetName.endsWith("spring"));		
	}

	/**
	 * Parses a PropertyPlaceholderConfig element and returns the location of the properties file.
	 * @param propertyPlaceholderConfig the placeholder configurer bean element
	 * @return the first location value found, or null if there is none
	 */
	protected String getPropertyFileLocation(XMLElement propertyPlaceholderConfig)
	{
		XMLNode[] children = propertyPlaceholderConfig.getChildren();
		for(int i = 0; i < children.length; i++)
		{
			if(children[i] instanceof XMLElement)
			{
				XMLElement element = (XMLElement) children[i];
				if(element.getTagName().equals("property"))
				{
					XMLAttribute[] attributes = element.getAttributes();
					for(int j = 0; j < attributes.length; j++)
					{
						// Only the nested form is read: a property named "location" with a value
						// child element. The first such value wins, and a value attribute on the
						// property yields null.
						if(attributes[j].getKey().equals("name") && attributes[j].getValue().equals("location"))
						{
							XMLNode[] propertyChildren = element.getChildren();
							for(int k = 0; k < propertyChildren.length; k++)
							{
								if(propertyChildren[k] instanceof XMLElement)
								{
									XMLElement valueNode = (XMLElement) propertyChildren[k];
									if(valueNode.getTagName().equals("value"))
									{
										// Returns the raw source of the value element's first
										// character data child, without trimming.
										XMLNode[] valueChildren = valueNode.getChildren();
										for(int m = 0; m < valueChildren.length; m++)
										{
											if(valueChildren[m] instanceof XMLCharData)
											{
												return ((XMLCharData)valueChildren[m]).getSource();
											}
										}
										return null;
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

}
