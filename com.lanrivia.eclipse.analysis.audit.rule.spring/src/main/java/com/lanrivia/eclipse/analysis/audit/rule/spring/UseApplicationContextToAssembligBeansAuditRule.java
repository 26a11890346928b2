/*
 * Reports every import element in an XML or spring file as a violation. createAnalyzer returns an
 * auditor whose visit checks each element's tag name, and createViolation records a marker at the
 * start of any import tag. No attribute of the element is read, so the imported resource itself is
 * never examined.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;

public class UseApplicationContextToAssembligBeansAuditRule extends XMLFileAuditRule {
	protected static final String VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.spring.useApplicationContextToAssembleBeans.importUsed";

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseApplicationContextToAssembligBeansCodeAuditor(this, context, this);
	}

    /**
     * Accepts the same targets as the other Spring rules: the superclass must accept the target
     * and its name must end in ".xml" or "spring".
     */
    public boolean isAppropriateFor(AnalysisTarget target) {
    	final String name=target.getName();
    	return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || name.endsWith("spring"));
    }

	public static class UseApplicationContextToAssembligBeansCodeAuditor extends XMLFileAuditor 
	implements ResolutionParameterNames {
		final UseApplicationContextToAssembligBeansAuditRule rule;
		
		public UseApplicationContextToAssembligBeansCodeAuditor(UseApplicationContextToAssembligBeansAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLElement element){
			// Each import element yields its own violation, regardless of its attributes or
			// position in the document.
			if (element.getTagName().equals("import")){
				createViolation(element);		
			}
			return false;
		}
		
		
		private void createViolation(XMLElement element){
			int sourcePosition=element.getSourcePosition();
			// The highlighted range runs six characters from the element's source position,
			// covering the opening of the tag.
			AuditViolationImpl violation=new AuditViolationImpl(VIOLATION_ID, getContext(), sourcePosition, sourcePosition+6, EMPTY_PARAMETERS);
			addViolation(violation);

		}

	}
}
