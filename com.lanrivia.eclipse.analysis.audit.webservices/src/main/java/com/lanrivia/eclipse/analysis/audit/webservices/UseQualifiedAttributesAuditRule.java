/*
 * Checks that each schema element sets both elementFormDefault and attributeFormDefault to
 * qualified. The element is matched by its local name, so any prefix is accepted. The rule builds
 * one UseQualifiedAttributesCodeAuditor, whose visit ignores other elements. It reports the schema
 * element itself when either attribute has no value or has any value other than qualified.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

public class UseQualifiedAttributesAuditRule extends XMLFileAuditRule{
		private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.useQualifiedAttributes.use"; //$NON-NLS-1$
		
		private static final String TARGET_TAG = "schema"; //$NON-NLS-1$

		private static final String attributeNames[] = {"elementFormDefault" , "attributeFormDefault"};
		/**
		 * Compared with equals, so the match is case sensitive: Qualified and unqualified both
		 * fail.
		 */
		private static final String QUALIFIED = "qualified";

		@Override
		public Analyzer createAnalyzer(AnalysisContext context)
		{
			return new UseQualifiedAttributesCodeAuditor(this, context, this);
		}
		
		public static class UseQualifiedAttributesCodeAuditor extends SimpleViolationForXMLCodeAuditor
		{
			final UseQualifiedAttributesAuditRule rule;

			public UseQualifiedAttributesCodeAuditor(UseQualifiedAttributesAuditRule rule, AnalysisContext context, AnalysisItem item)
			{
				super(context, item);
				this.rule = rule;
			}

			@Override
			public boolean visit(XMLElement node)
			{	
				String fullTagName = node.getTagName();
				String[] splitedName = StringUtilities.splitString(fullTagName, ":", true); //$NON-NLS-1$
				String name = splitedName[splitedName.length - 1];
				if(!name.equals(UseQualifiedAttributesAuditRule.TARGET_TAG)) {
					return true; 
				} 
				String valueFirst = node.getValue(UseQualifiedAttributesAuditRule.attributeNames[0]);
				String valueSecond = node.getValue(UseQualifiedAttributesAuditRule.attributeNames[1]);
				
				// A null value counts as a failure here, the same as any value other than
				// qualified. Each attribute is checked on its own, so a schema failing both gets
				// two violations with the same id. For example, elementFormDefault="qualified"
				// with attributeFormDefault="unqualified" gives one violation.
				if(valueFirst == null || !valueFirst.equals(UseQualifiedAttributesAuditRule.QUALIFIED)) {
					createViolation(node, UseQualifiedAttributesAuditRule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
				}
				if (valueSecond == null || !valueSecond.equals(UseQualifiedAttributesAuditRule.QUALIFIED)) {
					createViolation(node, UseQualifiedAttributesAuditRule.VIOLATION_ID, AbstractAuditRule.EMPTY_PARAMETERS);
				}
				return true;
			}
		}
}
