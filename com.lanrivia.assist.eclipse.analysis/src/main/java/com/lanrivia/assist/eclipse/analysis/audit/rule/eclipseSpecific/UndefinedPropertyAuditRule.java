package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.propertyfile.AbstractPropertyFileVisitor;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFile;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileParser;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyName;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Rule used to check that all of the properties in the plugin.xml file
 * are actually defined in the plugin.properties file.
 *
 */
public class UndefinedPropertyAuditRule extends XMLFileAuditRule
{
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!super.isAppropriateFor(target))
			return false;
		
		// Only files whose name ends in "/plugin.xml" are audited; the slash keeps names such as
		// "myplugin.xml" out.
		return target.getName().endsWith("/plugin.xml");
	}
	
	public boolean isEnabledByDefault()
	{
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UndefinedPropertyCodeAuditor(this, context, this);
	}

	public static class UndefinedPropertyCodeAuditor extends XMLFileAuditor
	{
		HashSet definedPropertyNames;						//< The set of names defined in the properties file
		final UndefinedPropertyAuditRule rule;				//< The rule using this auditor
		
		/**
		 * Create an instance of this class for the given context and rule.
		 * <p>
		 * @param rule the rule owning this auditor
		 * @param context the context being analyzed
		 * @param item the item responsible for the analysis
		 */
		public UndefinedPropertyCodeAuditor(UndefinedPropertyAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		/* (Intentionally not Javadoc)
		 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor#visit(XMLDocument)
		 */
		public boolean visit(XMLDocument node)
		{
			// The set is rebuilt for every document, so names from one plugin never satisfy
			// references in another.
			definedPropertyNames = new HashSet();
			
			//	Determine the properties file for this plugin
			try
			{
				IResource resource = getContext().getCurrentTarget().getResource();
				// With no resource the set stays empty rather than null, so every %-reference in
				// the document is reported.
				if (resource == null)
					return true;
				
				IPath xmlPath = resource.getFullPath();
				// The properties file is the sibling of plugin.xml, e.g. /proj/plugin.xml gives
				// /proj/plugin.properties.
				IPath propertiesPath = xmlPath.removeLastSegments(1).append("plugin.properties");
				IFile propertiesFile = ResourcesPlugin.getWorkspace().getRoot().getFile(propertiesPath);
								
				//	Get the defined property names
				PropertyFile propertyFile = PropertyFileParser.parse(propertiesFile);
				propertyFile.accept(new AbstractPropertyFileVisitor() {
					public void endVisit(PropertyName node)
					{
						// Decoded names are stored so escaped keys in the properties file compare
						// equal to the plain text used in attributes.
						definedPropertyNames.add(node.getDecodedName());
					}
				});
			}
			catch (Exception e)
			{
				//	Perhaps no plugin.properties file, just flag this as unchecked
				definedPropertyNames = null;
			}

			return true;
		}
		
		public void endVisit(XMLDocument node)
		{
			// Null here means "unchecked", so elements seen outside a document produce no
			// violations.
			definedPropertyNames = null;
		}

		public boolean visit(XMLElement node)
		{
			XMLAttribute[] attributes = node.getAttributes();
			
			for (int i = 0; i < attributes.length; i++)
			{
				String value = attributes[i].getValue();
				// Empty values are skipped so that charAt(0) cannot fail.
				if (value.length() > 0)
				{
					//	Check if the value starts with '%', indicating a property value
					if (value.charAt(0) == '%')
						checkProperty(value.substring(1), attributes[i].getValueSourcePosition() + 2);
				}
			}
			
			return true;
		}
		
		private void checkProperty(String propertyName, int index)
		{
			// A null set means the properties could not be read, and no violation is raised at
			// all.
			if ((definedPropertyNames != null) && !definedPropertyNames.contains(propertyName))
			{
				int startIndex = index;
				// The violation spans exactly the name: "%pluginName" gives "pluginName", marked
				// from index to index + 10. The offset is two characters past the value's source
				// position, one of which is the '%' removed by substring(1).
				int endIndex = index + propertyName.length();
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.undefinedProperty.undefined", getContext(), startIndex, endIndex, new String[] {propertyName});
				addViolation(violation);
			}
		}
	}
}
