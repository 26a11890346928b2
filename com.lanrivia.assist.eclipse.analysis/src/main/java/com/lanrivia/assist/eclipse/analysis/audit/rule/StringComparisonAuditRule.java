/*
 * Flags == and != between two String-typed operands in compilation units and JSP expressions and
 * proposes an equals call in their place. The rule reports itself enabled by default and creates
 * an auditor whose InfixExpression visit first checks the operator, then both operand type
 * bindings through ITypeBindingUtilities.isString. A match yields one violation spanning the whole
 * comparison, with a description of the operator as its message parameter and the rewritten call
 * as replacementText.
 */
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * A code audit rule that searches for strings compared with <code>==</code> or <code>!=</code>.
 *  
 * @see {@link IAuditRule}
 * @see {@link IAuditRuleFactory}
 */
public class StringComparisonAuditRule extends CompilationUnitAuditRule 
{
    public boolean isEnabledByDefault()
    {
        // Returns true unconditionally, so the rule answers enabled when asked for its default
        // state.
        return true;
    }
    
    /**
     * {@inheritDoc} Only compilation units and JSP expressions are supported.
     */
    @Override
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        // A target type passes when it is either of the two supported kinds; any other type, null
        // included, gets false.
        if (   !(targetType instanceof CompilationUnitAnalysisTargetType)
        	&& !(targetType instanceof JSPExpressionAnalysisTargetType))
        {
            return false;
        }
        return true;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    //  IAuditRule implementation
    //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc} Only compilation units and JSP expressions are supported.
     */
    @Override
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (   !(target instanceof CompilationUnitAnalysisTarget)
            && !(target instanceof JSPExpressionAnalysisTarget))
        {
            return false;
        }
        return true;
    }	

    /**
     * {@inheritDoc}
     * 
     * @param context
     */
    @Override
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed both as the rule and as the AnalysisItem handed to the base auditor.
        return new StringComparisonCodeAuditor(this, context, this);
    }

    //~ Inner Classes ----------------------------------------------------------

    public static class StringComparisonCodeAuditor extends AbstractCodeAuditor
    {
        final StringComparisonAuditRule rule;
        
	    ///////////////////////////////////////////////////////////////////
	    //
	    //  Constructor
	    //
	    ///////////////////////////////////////////////////////////////////
	
	    /**
	     * Constructs an auditor for the given rule.
	     *
	     * @param rule
	     * @param context
	     * @param item
	     */
	    public StringComparisonCodeAuditor(StringComparisonAuditRule rule, 
	        						  	   AnalysisContext context, 
	                                       AnalysisItem item)
	    {
	        super(context, item);
	        this.rule = rule;
	    }

        public boolean visit(InfixExpression node)
        {
        	// test if not equals or equals operator
            if (   node.getOperator() == InfixExpression.Operator.EQUALS
            	|| node.getOperator() == InfixExpression.Operator.NOT_EQUALS)
            {
            	
    	        Expression left = node.getLeftOperand();
                Expression right = node.getRightOperand();
    	        // test if left and right operands are both strings
                if (   ITypeBindingUtilities.isString(left.resolveTypeBinding())
        		    && ITypeBindingUtilities.isString(right.resolveTypeBinding()))
    	        {
    	        	String operator;
    	        	String replacementText; 
    	        	// For a == b the replacement becomes a.equals(b), built from the left
    	        	// operand's receiver source and the right operand's full source; for a != b
    	        	// the same call is negated, giving !a.equals(b).
    	        	if (node.getOperator() == InfixExpression.Operator.EQUALS)
    	        	{
    	        		operator = "equals (==)";
	    	        	replacementText = new StringBuffer() 
		    	        	.append(getReceiverSource(left))
		    	        	.append(".equals(")
		    	        	.append(getSource(right))
		    	        	.append(")")
		    	        	.toString(); 
	    	        }
	    	        else
	    	        {
	        			// Describes the operator in words for the violation's message parameter,
	        			// matching the form used for ==.
	        			operator = "not equals (" + "!=" + ")";
	    	        	replacementText = new StringBuffer() 
		    	        	.append("!")
	    	        		.append(getReceiverSource(left))
	    	        		.append(".equals(")
	    	        		.append(getSource(right))
	    	        		.append(")")
	    	        		.toString(); 
	    	        }
	    	        // create an audit violation
    	        	int startIndex = node.getStartPosition();
	    	        // The range spans the whole comparison so applying the replacement swaps out
	    	        // the entire expression; a node at 40 of length 6, such as "a == b", gives 40
	    	        // to 46.
	    	        int endIndex = startIndex + node.getLength();
                    AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.stringComparison.invalid",
                    	getContext(), startIndex, endIndex, new String[] {operator});
                    // Carries the rewritten call built above, to replace the flagged range.
                    violation.setResolutionParameter("replacementText", replacementText);
                    addViolation(violation);
    	        }
            }
            // continue the visit
            return true;
        }
    }
}
