/*
 * A singleton that tells the generic item set loading code which tags, attribute names, category
 * value and file name belong to audit rule sets. It accepts two element tags. fromXML sends
 * auditRuleSet elements to AuditRuleSet.fromXML and derivedAuditRuleSet elements to a
 * DerivedAuditRuleSetImporter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.external.DerivedAuditRuleSetImporter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetAccessor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetImporter;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;

public class AuditRuleSetImporter implements AnalysisItemSetImporter
{
	/* fields: */
	
	protected static final AuditRuleSetImporter UniqueInstance = new AuditRuleSetImporter();
	
	/* constructors: */
	
	private AuditRuleSetImporter()
	{
	}
	
	/* operations: */
	
	public static AuditRuleSetImporter getInstance()
	{
		return UniqueInstance;
	}
	
	/* implementation of AnalysisItemSetImporter interface: */
	
	public String getAnalysisItemSetListTag()
	{
		return "auditRuleSets";
	}
	
	public boolean canImportAnalysisItemSet(XMLElement xml)
	{
		String tagName = xml.getTagName();
		// These two tags must match the branches in fromXML. A tag added to one place needs the
		// other as well.
		if (tagName.equals("auditRuleSet") 
				|| tagName.equals("derivedAuditRuleSet")) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getDefaultSetAttributeName()
	{
		return "default";
	}
	
	public String getDynamicSetAttributeName()
	{
		return "dynamic";
	}

	public String getForceDefaultSetAttributeName()
	{
		return "forceDefault";
	}
	
	public String getCategoryTagValue()
	{
		return "codepro.code.audit";
	}
	
	public String getXMLFileTagValue()
	{
		return "audit.xml";
	}
	
	public AnalysisItemSet fromXML(XMLElement xml, AnalysisItemSetAccessor accessor) throws Exception
	{
		String tagName = xml.getTagName();
		if (tagName.equals("auditRuleSet")) {
			return AuditRuleSet.fromXML(xml);
		} else if (tagName.equals("derivedAuditRuleSet")) {
			// Each derived set is imported by a new importer built around the accessor passed in.
			return new DerivedAuditRuleSetImporter(accessor).importFrom(xml);
		} else {
			// Any other tag throws XMLException, which covers elements that were never checked
			// with canImportAnalysisItemSet.
			throw new XMLException("Invalid tag for audit rule set: " + tagName);
		}
	}
}
