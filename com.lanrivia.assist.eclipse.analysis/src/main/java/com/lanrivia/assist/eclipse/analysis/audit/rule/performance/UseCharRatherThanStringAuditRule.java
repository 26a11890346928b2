package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * A CompilationUnitAuditRule that recommends the replacing String literals of
 * length 1 with char literals with the same value.
 * 
 */
public class UseCharRatherThanStringAuditRule extends AuditRuleWithMethodList {
    /** Creates a new instance of UseCharRatherThanStringAuditRule */
    public UseCharRatherThanStringAuditRule() {
        super();
    }
    
    /**
     * The UseCharRatherThanStringAuditRule is enabled by default.
     */
    public boolean isEnabledByDefault() { return true; }
    
    /**
     * The UseCharRatherThanStringAuditRule audits Java compilation units and
     * JSP expressions.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
            !(targetType instanceof JSPExpressionAnalysisTargetType)) return false;
        return true;
    }
    
    /** Reinforces the above method. */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) &&
            !(target instanceof JSPExpressionAnalysisTarget)) return false;
        return true;
    }
    
    /** Returns the implementation of the Analyzer interface for this rule. */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new UseCharRatherThanStringCodeAuditor(this, context, this);
    }
    
    /** Recommends that single-char String.indexOf/lastIndexOf be replaced with char. */
    public MethodDescriptor[] getDefaultMethods() {
        // Both methods have overloads whose first parameter is a String, and those are the calls
        // that can take a char instead.
        return new MethodDescriptor[] {
            new MethodDescriptor("java.lang.String.indexOf"),
            new MethodDescriptor("java.lang.String.lastIndexOf"),
        };
    }
    
    
    // ****************************************************************************
    // *** INNER CLASSES **********************************************************
    // ****************************************************************************
    
    /**
     * The code auditor uses the visit(MethodInvocation) callback to investigate
     * every method invocation in the source code. If the invoked method is on the
     * rule's method list and its first argument is a String literal of length 1,
     * the invocation is flagged as a violation, with a resolution that replaces
     * the String literal by a char literal.
     */
    public static class UseCharRatherThanStringCodeAuditor extends AbstractCodeAuditor {
        final UseCharRatherThanStringAuditRule rule;
        /** Creates a new instance of UseCharRatherThanStringCodeAuditor. */
        public UseCharRatherThanStringCodeAuditor(UseCharRatherThanStringAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }
        
        public boolean visit(MethodInvocation node) {
            // get the method binding for the method call
            IMethodBinding binding = node.resolveMethodBinding();
            
            // only check methods on the rule's method list
            if (rule.getIncludingMethod(binding) != null) {
                // check to see if the argument is a string literal
                Expression argument = (Expression) node.arguments().get(0);
                // The overloads that take a char or int as their first argument fall out here,
                // because their argument is not a String literal.
                if (!(argument instanceof StringLiteral)) return true;
                
                // check to see if literal is of length 1, as only these are reported
                String literal = ((StringLiteral) argument).getLiteralValue();
                // The length is measured after unescaping, so "\n" has length 1 and is reported.
                // The empty string "" is not reported.
                if (literal.length() != 1) return true;
                
                // get literal representation as the text, not just the unescaped literal
                // value, so that the resolution can make the replacement of the literal
                // in the source code
                literal = ((StringLiteral) argument).getEscapedValue();
                
                // calculate the start and end locations of the string
                int nodeStart = node.getStartPosition();
                // The violation marks the whole invocation, while the resolution replaces only the
                // argument.
                int nodeEnd = nodeStart + node.getLength();
                
                // calculate the replacement information needed to create the resolution
                int argumentStart = argument.getStartPosition();
                // This end offset is inclusive, unlike nodeEnd. For example, "a" at offset 40 with
                // length 3 gives 42, the closing quote.
                int argumentEnd = argumentStart + argument.getLength() - 1; // replace the entire String
                String replacement;
                // The escaped value is the source text with its quotes. A lone escaped double
                // quote needs no backslash in a char literal, while a lone single quote does.
                if (literal.equals("\"\\\"\"")) { // "
                    // a double quote needs no escape in a char literal
                    replacement = "\"";
                } else if (literal.equals("\"'\"")) {
                    // escape the char so it is well-formed
                    replacement = "\\'";
                } else {
                    // remove the surrounding double quotes of the String
                    replacement = literal.substring(1, literal.length() - 1);
                }
                
                // create the violation
                AuditViolationImpl name = new AuditViolationImpl(
                "com.lanrivia.assist.eclipse.audit.useCharRatherThanString.singleChar",
                getContext(), nodeStart, nodeEnd,
                AbstractAuditRule.EMPTY_PARAMETERS);
                
                // set resolution parameters
                name.setResolutionParameter("replacementStart", new Integer(argumentStart));
                name.setResolutionParameter("replacementEnd", new Integer(argumentEnd));
                // The replacement text is wrapped in single quotes, so "a" becomes 'a' and the
                // double-quote case becomes '"'.
                name.setResolutionParameter("replacementText", new StringBuffer().append('\'').append(replacement).append('\'').toString());
                
                // add the violation to the visitor's collection of violations
                addViolation(name);
            }
            return true;
        }
    }
}
