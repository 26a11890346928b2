/*
 * Flags explicit no-argument super() calls written inside constructors and offers to delete them.
 * The framework gets an auditor from createAnalyzer, and the AST visitor calls visit for each
 * SuperConstructorInvocation. A call that qualifies goes to createDefaultSuperCall, which records
 * one violation spanning the call, with a resolution that replaces the call with empty text. The
 * two isAppropriateFor overloads limit the rule to compilation units and JSP expressions.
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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;

/**
 * Determines if a constructor explicitly invokes the default super constructor.
 * These invocations are redundant and can be removed.
 */
public class InvocationOfDefaultConstructorAuditRule extends CompilationUnitAuditRule {
    
    /**
     * Identifies the violation and is also the prefix of its resolution identifier, which gets
     * ".removeCall" appended.
     */
    protected static final String INVOCATION_OF_DEFAULT_CONSTRUCTOR_VIOLATION_ID_DEFAULT_CALLED =
        "com.lanrivia.assist.eclipse.audit.invocationOfDefaultConstructor.defaultCalled";

    /**
     * Code auditor for this audit rule.
     */
    public static class InvocationOfDefaultConstructorAuditRuleCodeAuditor extends AbstractCodeAuditor {
        
        final InvocationOfDefaultConstructorAuditRule rule;

	    /**
	     * Constructs a code auditor for this rule.
	     * 
	     * @param rule the rule requesting the code auditor
	     * @param context context for an analysis operation.
	     * @param analysisItem the thing doing the analysis.
	     */
        public InvocationOfDefaultConstructorAuditRuleCodeAuditor(InvocationOfDefaultConstructorAuditRule rule, AnalysisContext context,
                AnalysisItem analysisItem) {
            super(context, analysisItem);
            this.rule = rule;
        }
        
        /**
	     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperConstructorInvocation)
	     */
	    public boolean visit(SuperConstructorInvocation node) {
	        
	        // A call such as super(name) passes arguments and so selects a specific constructor;
	        // only an empty argument list is reported.
	        List parameterList = node.arguments();
	        
	        // Only report calls without arguments made from a constructor
	        MethodDeclaration enclosingMethod = ASTNodeUtilities.getEnclosingMethod(node);
	        if (parameterList.size() == 0 && enclosingMethod.isConstructor()) {
	            createDefaultSuperCall(node);
	        }
	        // Returning true lets the visitor go on into the child nodes.
	        return true;
	    }
        
        public void createDefaultSuperCall(SuperConstructorInvocation node) {
            // The violation covers the call from its first character to one past its last, so a
            // call at offset 120 with length 8 gives 120 to 128. The resolution is given endIndex
            // - 1, here 127, which is the offset of the last character, and it replaces that span
            // with an empty string to delete the call.
            int startIndex = node.getStartPosition();
        	int endIndex = startIndex + node.getLength();
        	AuditViolationImpl violation =  new AuditViolationImpl(
        			INVOCATION_OF_DEFAULT_CONSTRUCTOR_VIOLATION_ID_DEFAULT_CALLED,
			        getContext(),
			        startIndex,
			        endIndex,
			        EMPTY_PARAMETERS);
        	violation.setReplaceTextResolutionParameters(
        			INVOCATION_OF_DEFAULT_CONSTRUCTOR_VIOLATION_ID_DEFAULT_CALLED + ".removeCall", //$NON-NLS-1$
        			startIndex,
        			(endIndex - 1),
        			"");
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
	    	    
        // Compilation units and JSP expressions are the only target types accepted; any other type
        // returns false.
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
	    	    
        // Applies the same two-way check to a concrete target instance rather than to its type.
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
	    // The rule is passed both as the owning rule and as the analysis item reported as doing
	    // the work.
	    return new InvocationOfDefaultConstructorAuditRuleCodeAuditor(this, context, this);
	}

}
