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

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Suggests a char literal where a one-character string literal is passed to append, print, println
 * or write, in compilation units and JSP expressions. Each StringLiteral must hold a single
 * unescaped character and sit directly under a MethodInvocation with exactly one argument. The
 * receiver type must also declare a same-named method taking one char. A violation then covers the
 * whole literal and carries replacement text: the literal's escaped content rewritten inside
 * single quotes.
 */
public class AppendStringAuditRule extends CompilationUnitAuditRule
{
    /**
     * Method names eligible for the check, filled once by the static block below.
     */
    protected static final Set METHOD_SELECTORS = new HashSet();
    
    static
    {
        METHOD_SELECTORS.add("append");
        METHOD_SELECTORS.add("print");
        METHOD_SELECTORS.add("println");
        METHOD_SELECTORS.add("write");
    }
    
    public boolean isEnabledByDefault()
    {
        return true;
    }
    
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
            !(targetType instanceof JSPExpressionAnalysisTargetType))
        {
            return false;
        }
        
        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (!(target instanceof CompilationUnitAnalysisTarget) &&
            !(target instanceof JSPExpressionAnalysisTarget))
        {
            return false;
        }
        
        return true;
    }
    
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new AppendStringCodeAuditor(this, context, this);
    }

    public static class AppendStringCodeAuditor extends AbstractCodeAuditor
    {
        final AppendStringAuditRule rule;
        
        public AppendStringCodeAuditor(
            AppendStringAuditRule newRule,
            AnalysisContext newContext,
            AnalysisItem newPeer)
        {
            super(newContext, newPeer);
            rule = newRule;
        }

        public boolean visit(StringLiteral node)
        {
            String literal = node.getLiteralValue();

            // Length is measured on the unescaped value, so a source literal written as backslash
            // n counts as one character.
            if (literal.length() != 1) {
                return true;
            }
            
            // From here on the escaped source text is used, because the replacement must be valid
            // source and has to keep escapes such as a backslash.
            literal = node.getEscapedValue();
            
            ASTNode parent = node.getParent();

            // The literal must sit directly under the call; a literal nested inside a larger
            // argument expression is ignored.
            if (!(parent instanceof MethodInvocation)) { 
                return true;
            }

            if (!isMatchingMethod((MethodInvocation)parent)) {
                return true;
            }

            int nodeStart = node.getStartPosition();
            int nodeEnd = nodeStart + node.getLength();
            
            String replacement;
            
            // A double quote needs no escape in a char literal, so the escaped form becomes a bare
            // quote.
            if (literal.equals("\"\\\"\""))
            {
                replacement = "\"";
            }
            else
            if (literal.equals("\"\'\""))
            {
                // A single quote must be escaped in a char literal, so it gains a backslash.
                replacement = "\\'";
            }
            else
            {
                // Otherwise the surrounding double quotes are dropped and escapes are kept: a
                // literal holding backslash t gives the replacement text '\t'.
                replacement = literal.substring(1, literal.length() - 1);
            }
            
            AuditViolationImpl violation =
                new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.appendString.singleChar",
                    getContext(),
                    nodeStart,
                    nodeEnd,
                    AbstractAuditRule.EMPTY_PARAMETERS
                );
            
            // replacementEnd is inclusive: a one-letter literal at offset 50 has length 3 with its
            // quotes, so nodeEnd is 53 and the range is 50 to 52.
            violation.setResolutionParameter("replacementStart", new Integer(nodeStart));
            violation.setResolutionParameter("replacementEnd", new Integer(nodeEnd - 1));
            violation.setResolutionParameter(
                "replacementText",
                new StringBuffer("\'").append(replacement).append("\'").toString()
            );
            addViolation(violation);
            
            return true;
        }

		private boolean isMatchingMethod(MethodInvocation methodInvocation) {
			// Only single-argument calls qualify, matching the one-char overload looked for below.
			if (methodInvocation.arguments().size() != 1)
                return false;
            
            String identifier = methodInvocation.getName().getIdentifier();
            
            if (!METHOD_SELECTORS.contains(identifier))
                return false;
            
            Expression expression = methodInvocation.getExpression();
            
            // Calls without an explicit receiver, such as a bare print inside the declaring class,
            // are not matched.
            if (expression == null)
                return false;
            
            ITypeBinding typeBinding = expression.resolveTypeBinding();

            if (typeBinding == null) {
				return false;
			}

			// getDeclaredMethods lists only the methods declared by the receiver's own type, not
			// inherited ones, so a char overload declared only in a supertype is not found.
			IMethodBinding[] methodBindings = typeBinding.getDeclaredMethods();
			
			for(int i=0;i<methodBindings.length;i++) {
				IMethodBinding methodBinding = methodBindings[i];
				if (methodBinding.getName().equals(identifier)) {
					ITypeBinding[] parameters = methodBinding.getParameterTypes();
					if (parameters.length != 1) continue;
					// Parameter type names are compared, so only the primitive char qualifies, not
					// Character.
					if (parameters[0].getName().equals("char")) {
						return true;
					}
				}
			}
			return false;
		}
    }
}
