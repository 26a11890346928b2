package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 *	Encapsulates a rule to detect usage of labeled
 *  "continue" statements.
 */
public class ContinueWithLabelAuditRule extends CompilationUnitAuditRule {

    public ContinueWithLabelAuditRule(){
        super();
    }
 
	/**
	 * Returns whether or not this rule is enabled by default.
	 * <p>
	 * Subclasses may override this method.  
	 * </p>
	 * 
	 * @return <code>true</code> if enabled by default; <code>false</code> otherwise
	 */
	public boolean isEnabledByDefault() {
		return true;
	}
    
	/**
	 * Indicates whether or not the specified type of element is appropriate to be analyzed.
	 * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTargetType}s
	 * and {@link JSPScriptletAnalysisTargetType}s.
	 *
	 * @param	candidateType a candidate analysis target type
	 *
	 * @return	<code>true</code> if the specified type is appropriate
	 */
	public boolean isAppropriateFor( AnalysisTargetType candidateType ) {
		return candidateType instanceof CompilationUnitAnalysisTargetType ||
		       candidateType instanceof JSPScriptletAnalysisTargetType;
	}
    
	/**
	 * Indicates whether or not the specified element is appropriate to be analyzed.
	 * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTarget}s
	 * and {@link JSPScriptletAnalysisTarget}s.
	 *
	 * @param	candidateTarget a candidate analysis target 
	 *
	 * @return	<code>true</code> if the specified target is appropriate
	 */
	public boolean isAppropriateFor( AnalysisTarget candidateTarget ) {
		return candidateTarget instanceof CompilationUnitAnalysisTarget ||
			   candidateTarget instanceof JSPScriptletAnalysisTarget;
	}

	/**
     * Creates and returns a new analyzer for this rule.
     *  
     * @param context The context for an analyzer
     * @return A new analyzer for this audit
     */
    public Analyzer createAnalyzer( AnalysisContext context ) {
        return new ContinueWithLabelCodeAuditor( this, context, this );
    }
    
    /**
     * Encapsulates an auditor for a <code>ContinueWithLabelAuditRule</code>
     */
    public static class ContinueWithLabelCodeAuditor extends AbstractCodeAuditor {
        
        final ContinueWithLabelAuditRule rule;
        
        /**
         * Creates a new ContinueWithLabelCodeAuditor
         * 
         * @param rule The audit rule associated with this code auditor
         * @param context The context for this code auditor
         * @param item The audit rule that produced this analyzer
         */
        public ContinueWithLabelCodeAuditor( ContinueWithLabelAuditRule rule, AnalysisContext context, AnalysisItem item ) {
            super( context, item );
            this.rule = rule;
        }
        
        /**
         * Only labeled continue statements are reported; unlabeled ones pass without a violation.
         */
        public boolean visit(ContinueStatement node) {
            if (node.getLabel() != null){
	            SimpleName nameNode = node.getLabel();
	            String source = getSource(nameNode);
	            String label = nameNode.getIdentifier();
	            int index = nameNode.getStartPosition();
	            // This adds the label's offset within the source text returned for the name node
	            // to the node's start. For example, a start of 120 and the label at 0 give 120,
	            // and "outer" then ends at 125.
	            index += source.indexOf(label);
	            int startIndex = index;
	            int endIndex = startIndex + label.length();
	            AuditViolationImpl violation = new AuditViolationImpl(
	                    "com.lanrivia.assist.eclipse.audit.continueWithLabel.label", //$NON-NLS-1$
	                    getContext(),
	                    startIndex,
	                    endIndex,
	                    new String[]{label}
	            );
	            addViolation(violation);
            }
            return true;
        }
    }
}
