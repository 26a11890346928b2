package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * An audit rule to detect multiple <code>&ltclass></code> nodes in a single mapping file.
 * 
 * <p>Every <code>&ltclass></code> declaration after the first one inside a
 * mapping file is reported.
 */

public class OneClassPerMappingFileAuditRule extends XMLFileAuditRule {
	
	protected static final String VIOLATION_ID =
		"com.lanrivia.assist.eclipse.hibernate.oneClassPerMappingFile.excessClassFound";
	

	/*
	 * @see Rule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new OneClassPerMappingFileCodeAuditor(this, context, this);
	}

	/*
	 * @see Rule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return	super.isAppropriateFor(target) &&
				target.getName().endsWith(".hbm.xml");
	}

	
	/**
	 * A code auditor which will detect and produce violations when a document
	 * has multiple <class> nodes in it.
	 */
	public static class OneClassPerMappingFileCodeAuditor
		extends XMLFileAuditor {	
		final OneClassPerMappingFileAuditRule rule;
		/**
		 * Reset at every document, so the count never spans two mapping files.
		 */
		private int classCount;
		
		public OneClassPerMappingFileCodeAuditor(final OneClassPerMappingFileAuditRule rule, final AnalysisContext context, final AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(XMLDocument doc){
			classCount = 0;
			return true;
		}
	
		public boolean visit(XMLElement element) {
			
			if (element.getTagName().equals("class")){
				classCount++;
				// The first class element is allowed. The second and every later one is reported,
				// including any nested within another element, because children are always
				// visited.
				if (classCount > 1){
					createViolation(element);
				}

				return true;
			}
			return true;
		}
		
		private void createViolation(XMLElement element) {
			int start = element.getSourcePosition();
			// The violation covers five characters from the element's source position, the length
			// of "class".
			int end = start + "class".length();
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID,
					getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS);	
			addViolation(violation);
		}
	}
}
