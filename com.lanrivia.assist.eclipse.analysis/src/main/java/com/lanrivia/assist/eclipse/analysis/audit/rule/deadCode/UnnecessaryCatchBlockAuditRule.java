/*
 * Reports catch clauses whose whole body rethrows the caught exception unchanged, unless a later
 * catch clause of the same try would then catch it. For each TryStatement the visitor walks the
 * catch clauses in source order and uses justReThrowsException to test each body. It then compares
 * the caught type against the type of every later clause through
 * ITypeBindingUtilities.isTypeOrSubtype. A clause that passes both tests goes to
 * createUnnecessaryCatchBlockViolation, which turns it into a violation covering the clause, with
 * a resolution to delete it.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Determines if a catch block only rethrows the exception it caught.
 * Such blocks are redundant unless a later catch clause catches a supertype.
 */
public class UnnecessaryCatchBlockAuditRule extends CompilationUnitAuditRule {

    protected static final String UNNECESSARY_CATCH_BLOCK_VIOLATION_ID_BLOCK_FOUND =
        "com.lanrivia.assist.eclipse.audit.unnecessaryCatchBlock.blockFound";

    /**
     * Code auditor for this audit rule.
     */
    public static class UnnecessaryCatchBlockCodeAuditor extends AbstractCodeAuditor {
        
        final UnnecessaryCatchBlockAuditRule rule;

	    /**
	     * Constructs a code auditor for this rule.
	     * 
	     * @param rule the rule requesting the code auditor
	     * @param context context for an analysis operation.
	     * @param analysisItem the thing doing the analysis.
	     */
        public UnnecessaryCatchBlockCodeAuditor(UnnecessaryCatchBlockAuditRule rule, AnalysisContext context,
                AnalysisItem analysisItem) {
            super(context, analysisItem);
            this.rule = rule;
        }
        
        /**
	     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TryStatement)
	     */
	    public boolean visit(TryStatement node) {
	        
	        // The clauses are copied into an array so that the inner loop can index the clauses
	        // after position i.
	        Object[] catchClauses = node.catchClauses().toArray();
	        for (int i = 0; i < catchClauses.length; i++) {
	            CatchClause catchClause = (CatchClause)catchClauses[i];
                if (justReThrowsException(catchClause)) {
	                // A rethrow is still needed when a later clause catches the same type or a
	                // supertype, since deleting it would send the exception into that handler.
	                // With catch (IOException e) { throw e; } followed by catch (Exception e),
	                // IOException is a subtype of Exception, so nothing is reported; if only catch
	                // (SQLException e) follows, the clause is reported.
	                boolean someSuperClassCatches = false;
	                for (int j = i + 1; j < catchClauses.length; j++) {
                        ITypeBinding exceptionTypeCaught =
                            catchClause.getException().getType().resolveBinding();
                        ITypeBinding possibleExceptionSuperTypeCaught =
                            ((CatchClause)catchClauses[j]).getException().getType().resolveBinding();
	                    // The first argument is this clause's type and the second is the later
	                    // clause's type, so the test asks whether the caught type equals or
	                    // extends the later one.
	                    if (ITypeBindingUtilities.isTypeOrSubtype(exceptionTypeCaught, possibleExceptionSuperTypeCaught)) {
	                        someSuperClassCatches = true;
	                    }
	                }
	                if (!someSuperClassCatches) {
	                    createUnnecessaryCatchBlockViolation(catchClause);
	                }
	            }
	        }
	        return true;
	    }
	    
	    /**
	     * True only when the body holds exactly one statement, a throw whose expression is a bare
	     * name equal to the catch parameter's name. So throw e; matches, while throw new
	     * RuntimeException(e);, throw (e); and a body that logs before throwing do not. An empty
	     * body gives false.
	     */
	    private boolean justReThrowsException(CatchClause node) {
	        
	        String exceptionName = node.getException().getName().getIdentifier();
	        
	        List statements = node.getBody().statements();
	        if (statements.size() == 1) {
	            Statement singleStatement = (Statement)statements.get(0);
	            if (singleStatement instanceof ThrowStatement) {
                    ThrowStatement throwStatement = (ThrowStatement)singleStatement;
                    Expression exception = throwStatement.getExpression();
                    if (exception instanceof SimpleName) {
                        if(((SimpleName)exception).getIdentifier().equals(exceptionName)) {
                            return true;
                        }
                    }
	            }
	        }
	        return false;
	    }
        
        /**
         * The violation spans the whole catch clause, from its start offset to one past its last
         * character, and the deletion resolution is attached before the violation is added.
         */
        public void createUnnecessaryCatchBlockViolation(CatchClause node) {
	        int startIndex = node.getStartPosition();
	        int endIndex = startIndex + node.getLength();
	        AuditViolationImpl violation =  new AuditViolationImpl(
	                UNNECESSARY_CATCH_BLOCK_VIOLATION_ID_BLOCK_FOUND,
				        getContext(),
				        startIndex,
				        endIndex,
				        EMPTY_PARAMETERS);
	        addResolutionToDeleteCatchClause(violation, node);
	        addViolation(violation);
	    }
    }

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity() {
		// Reported at high severity unless the user changes it.
		return HIGH_SEVERITY;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
	    	    
        // Accepts only compilation unit and JSP expression target types, matching the instance
        // check below.
        if (!(analysisTargetType instanceof CompilationUnitAnalysisTargetType) &&
        	!(analysisTargetType instanceof JSPExpressionAnalysisTargetType)) {
            return false;
        }
        return true;
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
	    	    
        if (!(target instanceof CompilationUnitAnalysisTarget) &&
        	!(target instanceof JSPExpressionAnalysisTarget)) {
            return false;
        }
        return true;
	}

	/**
	 * Creates an analyzer that will perform the analysis for this rule.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
	    // The rule object fills both the rule parameter and the analysis-item parameter.
	    return new UnnecessaryCatchBlockCodeAuditor(this, context, this);
	}

}
