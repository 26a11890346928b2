/*
 * Reports each while loop whose body the ASTNodeUtilities empty-statement check accepts, as in
 * while (it.next() != null);. The rule accepts compilation-unit and JSP-scriptlet targets only.
 * createAnalyzer builds a new auditor for each analysis context, and the auditor's visit callback
 * records one violation that spans the empty body.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * This rules flags all empty while statements. An empty while statement is one
 * in which the body is an empty statement.
 * 
 * 
 * @see AbstractAuditRule
 * @see WhileStatement
 */
public class EmptyWhileStatementAuditRule extends CompilationUnitAuditRule
{
    public EmptyWhileStatementAuditRule()
    {
        super();
    }

    public boolean isEnabledByDefault()
    {
        return true;
    }

    /**
     * This is the type-level filter. Any target type other than a compilation-unit or
     * JSP-scriptlet type is rejected, and null is rejected too, because instanceof is false for
     * null.
     */
    public boolean isAppropriateFor( AnalysisTargetType targetType )
    {
        if ( (targetType instanceof CompilationUnitAnalysisTargetType == false)
                && (targetType instanceof JSPScriptletAnalysisTargetType == false) )
        {
            return false;
        }
        return true;
    }

    /**
     * This is the instance-level form of the type filter above. It accepts the same two kinds of
     * target, and a null target yields false.
     */
    public boolean isAppropriateFor( AnalysisTarget target )
    {
        if ( (target instanceof CompilationUnitAnalysisTarget == false)
                && (target instanceof JSPScriptletAnalysisTarget == false) )
        {
            return false;
        }
        return true;
    }

    // //
    // Inner Class
    // //
    public static class EmptyWhileStatementCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * Holds the rule that created this auditor, and is set once in the constructor.
         */
        final EmptyWhileStatementAuditRule       rule;

        public EmptyWhileStatementCodeAuditor( EmptyWhileStatementAuditRule rule, AnalysisContext context,
                AnalysisItem item )
        {
            super( context, item );
            this.rule = rule;
        }

        /**
         * @see ASTVisitor#visit(WhileStatement)
         */
        public boolean visit( final WhileStatement node )
        {
            Statement body = node.getBody();
            // The loop condition is never examined; only the body decides. So while (x) {} and
            // while (x); are treated alike if the helper considers both bodies empty.
            if ( ASTNodeUtilities.isEmptyStatement( body ) )
            {
                // The violation marks only the body, not the whole loop. For example, a lone ';'
                // body at offset 120 with length 1 gives start 120 and end 121, so the end is one
                // past the last character.
                int startIndex = body.getStartPosition();
                int endIndex = startIndex + body.getLength();

                AuditViolationImpl violation = new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.emptyWhileStatement.emptyBody",
                        this.getContext(),
                        startIndex,
                        endIndex,
                        EMPTY_PARAMETERS );
                addViolation( violation );
            }

            // Return true so child nodes are visited.
            return true;
        }
    }

    // //
    // AuditRule Methods
    // //

    public Analyzer createAnalyzer( AnalysisContext context )
    {
        // The rule is passed twice: once as the owning rule and once as the AnalysisItem that is
        // handed to the base auditor.
        return new EmptyWhileStatementCodeAuditor( this, context, this );
    }
}
