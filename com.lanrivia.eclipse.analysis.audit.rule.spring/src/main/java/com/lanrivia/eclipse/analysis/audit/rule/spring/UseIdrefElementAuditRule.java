/*
 * Flags value elements met while a property or constructor-arg element is open, using one boolean
 * to record whether the traversal is inside such an element. visit(XMLDocument) clears the flag
 * for each new document. visit(XMLElement) sets it on entering property or constructor-arg, and
 * endVisit clears it on leaving them. The result therefore depends on these callbacks arriving in
 * document order.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

public class UseIdrefElementAuditRule extends XMLFileAuditRule {
	protected static final String VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.spring.useIdrefElement.valueUsed";
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UseIdrefElementCodeAuditor(this, context, this);
	}

    public boolean isAppropriateFor(AnalysisTarget target) {
    	final String name=target.getName();
    	return super.isAppropriateFor(target) && (target.getName().endsWith(".xml") || name.endsWith("spring"));
    }

	public static class UseIdrefElementCodeAuditor extends XMLFileAuditor {
		final UseIdrefElementAuditRule rule;

		/**
		 * A single flag rather than a depth count: the first endVisit of any property or
		 * constructor-arg clears it, even if an enclosing one is still open.
		 */
		private boolean idPassing;

		
		public UseIdrefElementCodeAuditor(UseIdrefElementAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLDocument document){
			idPassing=false;
			return true;
		}
		
		public boolean visit(XMLElement element){
			if (element.getTagName().equals("property") || element.getTagName().equals("constructor-arg")){
				idPassing=true;
				return false;
			}
			// A value element outside any property or constructor-arg leaves the flag false and is
			// not reported.
			if (element.getTagName().equals("value") && idPassing){
				createViolation(element);		
				return false;
			}
			return false;
		}
		
		public void endVisit(XMLElement element){
			if (element.getTagName().equals("property") || element.getTagName().equals("constructor-arg")){
				idPassing=false;
			}
		}
		
		private void createViolation(XMLElement element){
			int sourcePosition=element.getSourcePosition();
			// Marks five characters from the element's source position, the opening of the value
			// tag.
			AuditViolationImpl violation=new AuditViolationImpl(VIOLATION_ID, getContext(), sourcePosition, sourcePosition+5, EMPTY_PARAMETERS);
			addViolation(violation);

		}

	}
}
