/*
 * Flags calls of String.equals or String.equalsIgnoreCase whose only argument is the null literal,
 * such as name.equals(null). The rule accepts compilation-unit and JSP-declaration targets. The
 * auditor's visit(MethodInvocation) resolves the called method and keeps only those two String
 * methods. It then unwraps the receiver and the argument through ASTNodeUtilities and records one
 * violation over the whole call. A variable that merely holds null is not flagged, because only a
 * NullLiteral node matches.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NullLiteral;

/**
 * Checks for usage error in the use of String.equals(),
 * String.equalsIgnoreCase(). Checks if the argument of equals() or
 * equalsIgnoreCase() is a null literal
 */
public class EqualsMethodAuditRule extends CompilationUnitAuditRule
{
    /**
     * This violation id is used for every report the rule makes.
     */
    protected static final String BADCOMPARISON_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.equalsMethod.methodUsage";

    /**
     * Accepts compilation-unit and JSP-declaration target types. A null type, or any other type,
     * yields false.
     */
    public boolean isAppropriateFor( AnalysisTargetType targetType )
    {
        if ( (targetType instanceof CompilationUnitAnalysisTargetType == false)
                && (targetType instanceof JSPDeclarationAnalysisTargetType == false) )
        {
            return false;
        }
        return true;
    }

    /**
     * This is the instance-level form of the same filter and accepts the same two kinds of target.
     */
    public boolean isAppropriateFor( AnalysisTarget target )
    {
        if ( (target instanceof CompilationUnitAnalysisTarget == false)
                && (target instanceof JSPDeclarationAnalysisTarget == false) )
        {
            return false;
        }
        return true;
    }

    public Analyzer createAnalyzer( AnalysisContext context )
    {
        return new EqualsMethodCodeAuditor( this, context, this );
    }

    // //
    // Inner Class
    // //
    /**
     * Checks for usage error in the use of String.equals(),
     * String.equalsIgnoreCase(). Checks if the argument of equals() or
     * equalsIgnoreCase() is a null literal
     */
    public static class EqualsMethodCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * Holds the rule that created this auditor, and is set once in the constructor.
         */
        final EqualsMethodAuditRule rule;

        public EqualsMethodCodeAuditor( EqualsMethodAuditRule rule, AnalysisContext context, AnalysisItem item )
        {
            super( context, item );
            this.rule = rule;
        }

        /**
         * Checks if the argument of equals() or equalsIgnoreCase() is an
         * illegal argument
         */
        public boolean visit( MethodInvocation node )
        {
            // The binding is null when the call cannot be resolved, and such a call is skipped.
            // Returning true still lets nested invocations inside the arguments be checked.
            IMethodBinding methodBinding = node.resolveMethodBinding();
            if ( methodBinding == null )
            {
                return true;
            }

            if ( !isStringEquals( methodBinding ) )
            {
                return true;
            }

            List arguments = node.arguments();
            // Both target methods take one parameter, so this check keeps the get(0) below from
            // running on calls of any other arity.
            if ( arguments.size() != 1 )
            {
                return true;
            }

            Expression argumentExpression = (Expression)arguments.get( 0 );
            Expression invocationExpression = node.getExpression();
            // Both sides are unwrapped before the String and NullLiteral tests. Those tests
            // therefore judge whatever the helper returns, not the raw node.
            argumentExpression = ASTNodeUtilities.unwrap( argumentExpression );
            invocationExpression = ASTNodeUtilities.unwrap( invocationExpression );
            if ( isStringVariable( invocationExpression ) && argumentExpression instanceof NullLiteral )
            {
                // A String is compared against the null literal.
                int startIndex = node.getStartPosition();
                // The end offset is exclusive. For example, the 17-character call
                // name.equals(null) starting at offset 40 gives the range 40 to 57.
                int endIndex = node.getLength() + startIndex;

                AuditViolationImpl violation = new AuditViolationImpl( BADCOMPARISON_VIOLATION_ID,
                        getContext(),
                        startIndex,
                        endIndex,
                        EMPTY_PARAMETERS );
                addViolation( violation );
            }

            // Return true so child nodes are visited.
            return true;
        }

        private boolean isStringEquals( IMethodBinding methodBinding )
        {
            // Matches only when the declaring class is java.lang.String itself. An equals call on
            // a receiver of another type resolves to another declaring class and is not matched.
            if ( ITypeBindingUtilities.isType( methodBinding.getDeclaringClass(), "java.lang", "String" ) )
            {
                String methodName = methodBinding.getName();
                if ( methodName.equals( "equals" ) || methodName.equals( "equalsIgnoreCase" ) )
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Decides by the type that ASTNodeUtilities reports for the unwrapped receiver; a receiver
         * of any other type fails the check.
         */
        private boolean isStringVariable( Expression expression )
        {
            return ASTNodeUtilities.isType( expression, "java.lang.String" );
        }
    }
}
