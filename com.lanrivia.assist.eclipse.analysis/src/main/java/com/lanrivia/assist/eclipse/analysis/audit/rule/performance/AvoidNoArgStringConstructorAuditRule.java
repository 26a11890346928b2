/*
 * Reports each `new String()` written with no arguments in compilation units and JSP expressions,
 * and attaches the empty literal as replacement text. The rule's two `isAppropriateFor` overloads
 * decide which targets it accepts. `createAnalyzer` builds the nested auditor, whose `visit`
 * examines every class instance creation in the tree and records a violation when the created type
 * is `java.lang.String` and no arguments are passed.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Looks for instantiation of new empty String objects.
 */
public class AvoidNoArgStringConstructorAuditRule extends CompilationUnitAuditRule
{
    // Implement
    //=============================================================================

    public boolean isAppropriateFor( AnalysisTargetType targetType )
    {
       	// Only compilation-unit and JSP-expression target types pass; any other type, or null (for
       	// which `instanceof` is false), fails both tests and is rejected.
       	if (    !(targetType instanceof CompilationUnitAnalysisTargetType)
        	 && !(targetType instanceof JSPExpressionAnalysisTargetType) )
      	       return false;

        return true;
    }


    public boolean isAppropriateFor( AnalysisTarget target )
    {
       	// Same gate as the type-level overload, applied to a concrete target.
       	if (    !(target instanceof CompilationUnitAnalysisTarget)
            && !(target instanceof JSPExpressionAnalysisTarget) )
      	       return false;

        return true;
    }


    public Analyzer createAnalyzer( AnalysisContext context )
    {
        // The rule itself is passed twice: once as the rule the auditor keeps and once as the
        // parent analysis item.
        return new AvoidNoArgStringConstructorCodeAuditor( this, context, this );
    }


    // avoidNoArgStringConstructor implementation
    //=========================================================================

	public static class AvoidNoArgStringConstructorCodeAuditor extends AbstractCodeAuditor
    {
        public AvoidNoArgStringConstructorCodeAuditor( AvoidNoArgStringConstructorAuditRule rule, AnalysisContext context, AnalysisItem parent )
        {
            super( context, parent );

            this.rule = rule;
        }

        public boolean visit( org.eclipse.jdt.core.dom.ClassInstanceCreation node )
        {
        	 // Flag String instances created with no arguments
        	 ITypeBinding type = node.resolveTypeBinding();
        	 // An unresolved binding skips the node instead of flagging it; `new String("x")` has
        	 // one argument and is also skipped, so only the empty constructor form is reported.
        	 if (    type != null
        		  && ITypeBindingUtilities.isType(type, "java.lang.String")
        	 	  && node.arguments().size() == 0 )
        	 {
        		 addViolation(makeViolation(node));
        	 }

        	 // Recurse
        	 return true;
        }

        private AuditViolationImpl makeViolation( org.eclipse.jdt.core.dom.ClassInstanceCreation node )
        {
            // The range covers the whole creation expression: a node starting at 100 with length
            // 12 yields the span 100 to 112.
            AuditViolationImpl violation = new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.avoidNoArgStringConstructor.found", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), EMPTY_PARAMETERS );
            // The replacement text is the two-character empty string literal, for a quick fix to
            // substitute for the constructor call.
            violation.setResolutionParameter( "replacementText", "\"\"" );
            return violation;
        }

          final AvoidNoArgStringConstructorAuditRule rule;
    }
}
