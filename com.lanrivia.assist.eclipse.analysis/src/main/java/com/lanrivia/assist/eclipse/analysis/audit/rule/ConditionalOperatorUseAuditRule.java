package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ConditionalExpression;

/**
 * Encapsulates a rule to detect use of the conditional operator ("?:")
 */
public class ConditionalOperatorUseAuditRule extends CompilationUnitAuditRule {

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
     * Returns the default severity for the rule. Subclasses may override
     * this method.
     * 
     * @return the default severity
     */
    public int getDefaultSeverity() {
        // Every violation from this rule starts at severity 0 unless a subclass overrides this
        // method.
        return LOW_SEVERITY;
    }

    /**
     * Indicates whether or not the specified type of element is appropriate to be analyzed.
     * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTargetType}s
     * and {@link JSPExpressionAnalysisTargetType}s.
     *
     * @param   candidateType a candidate analysis target type
     *
     * @return  <code>true</code> if the specified type is appropriate
     */
    public boolean isAppropriateFor( AnalysisTargetType candidateType ) {
        return candidateType instanceof CompilationUnitAnalysisTargetType ||
               candidateType instanceof JSPExpressionAnalysisTargetType;
    }
    
    /**
     * Indicates whether or not the specified element is appropriate to be analyzed.
     * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTarget}s
     * and {@link JSPExpressionAnalysisTarget}s.
     *
     * @param   candidateTarget a candidate analysis target 
     *
     * @return  <code>true</code> if the specified target is appropriate
     */
    public boolean isAppropriateFor( AnalysisTarget candidateTarget ) {
        return candidateTarget instanceof CompilationUnitAnalysisTarget ||
               candidateTarget instanceof JSPExpressionAnalysisTarget;
    }
    
    /**
     * Creates and returns a new analyzer for this rule.
     *  
     * @param context The context for an analyzer
     * 
     * @return A new analyzer for this audit
     */
    public Analyzer createAnalyzer( AnalysisContext context ) {
        // The rule is passed twice: once as the owning rule and once as the analysis item that
        // produced the auditor.
        return new ConditionalOperatorUseCodeAuditor( this, context, this );
    }
    
    /**
     * Encapsulates an auditor for a <code>ConditionalOperatorUseAuditRule</code>
     */
    public static class ConditionalOperatorUseCodeAuditor extends AbstractCodeAuditor {
        
        final ConditionalOperatorUseAuditRule rule;

        /**
         * Creates a new ConditionalOperatorUseCodeAuditor
         * 
         * @param rule The audit rule associated with this code auditor
         * @param context The context for this code auditor
         * @param item The audit rule that produced this analyzer
         */
        public ConditionalOperatorUseCodeAuditor( ConditionalOperatorUseAuditRule rule, AnalysisContext context, AnalysisItem item ) {
            super( context, item );
            this.rule = rule;
        }

        /**
         * Every conditional expression is reported, whatever its context. Returning true also
         * visits the operands, so a nested conditional such as a ? b : (c ? d : e) gives two
         * violations.
         */
        public boolean visit(ConditionalExpression cx) {
            
            int startIndex = cx.getStartPosition();
            // The end offset is exclusive and spans the whole expression, including its operands.
            // For example, a start of 40 and a length of 12 give an end of 52.
            int endIndex = startIndex + cx.getLength();
            
            // The message for this key takes no parameters, so the shared empty parameter array is
            // passed.
            AuditViolationImpl violation = new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.conditionalOperatorUse.usage", //$NON-NLS-1$
                    getContext(), 
                    startIndex, 
                    endIndex,
                    AbstractAuditRule.EMPTY_PARAMETERS
            );
            addViolation(violation);
            return true;
        }
    }
}
