/*
 * Flags passwords written as string literals in two call shapes:
 * java.util.Properties.setProperty("password", literal) and the three-argument
 * java.sql.DriverManager.getConnection(url, user, literal). The rule accepts compilation units and
 * JSP expressions and hands each analysis to a HardcodedPasswordCodeAuditor. Its
 * visit(MethodInvocation) checks the method name, then the resolved declaring type, then the
 * argument count and literal kinds. A match records a violation over the password literal, using a
 * separate ID when the literal is empty.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;

public class HardcodedPasswordAuditRule extends CompilationUnitAuditRule
{

	protected static final String PASSWORD_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.hardcodedPassword.password";
	protected static final String EMPTY_PASSWORD_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.hardcodedPassword.emptyPassword";	
	
    /**
     * Both overloads accept the same two kinds, whole compilation units and JSP expressions; any
     * other target is declined.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
    	if (targetType instanceof CompilationUnitAnalysisTargetType || targetType instanceof JSPExpressionAnalysisTargetType)
    		return true;
    	return false;
    }

    public boolean isAppropriateFor(AnalysisTarget target)
    {
    	if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPExpressionAnalysisTarget)
    		return true;
    	return false;
    }
	
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed twice, once as the rule the auditor keeps and once as the analysis
        // item handed to the base auditor.
        return new HardcodedPasswordCodeAuditor(this, context, this);
    }
	
    public static class HardcodedPasswordCodeAuditor extends AbstractCodeAuditor
    {
    	final HardcodedPasswordAuditRule rule;
    	
        public HardcodedPasswordCodeAuditor(HardcodedPasswordAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
        }

        /**
         * Every path returns true, so the visitor continues into the invocation's children, and a
         * matching call nested inside another call's arguments is still checked.
         */
        public boolean visit(MethodInvocation node)
        {
        	String methodName = node.getName().getIdentifier();
        	if (methodName.equals("setProperty")) { //$NON-NLS-1$
        		// Binding resolution runs only after the cheap name test; a null binding, as JDT
        		// returns when the call cannot be resolved, skips the node instead of guessing its
        		// type.
        		IMethodBinding methodBinding = node.resolveMethodBinding();
        		if (methodBinding == null)
        			return true;
        		if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.util", "Properties"))
        			return true;
        		List arguments = node.arguments();
        		// The size check guarantees the two next() calls below cannot run past the end of
        		// the list.
        		if (arguments.size() != 2)
        			return true;
        		Iterator iter = arguments.iterator();
        		Expression firstArgument = (Expression) iter.next();
        		Expression secondArgument = (Expression) iter.next();
        		// Only literal-to-literal calls are matched; a variable, constant reference or
        		// concatenation in either position is not reported.
        		if (!(firstArgument instanceof StringLiteral) || !(secondArgument instanceof StringLiteral))
        			return true;
        		StringLiteral firstStringLiteral = (StringLiteral) firstArgument;
        		StringLiteral secondStringLiteral = (StringLiteral) secondArgument;
        		// getLiteralValue gives the unescaped text and equals is case-sensitive, so a key
        		// of "Password" does not match.
        		if (!(firstStringLiteral.getLiteralValue().equals("password"))) //$NON-NLS-1$
        			return true;
                // For setProperty("password", "") the length is 0 and the empty-password ID is
                // used; for a value such as "secret" the plain password ID is used.
                if (secondStringLiteral.getLiteralValue().length() == 0) {
                	this.createViolation(secondStringLiteral, EMPTY_PASSWORD_VIOLATION_ID);
                } else {
                	this.createViolation(secondStringLiteral, PASSWORD_VIOLATION_ID);
                }
        	} else if (methodName.equals("getConnection")) { //$NON-NLS-1$
        		IMethodBinding methodBinding = node.resolveMethodBinding();
        		if (methodBinding == null)
        			return true;
        		if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.sql", "DriverManager"))
        			return true;
        		List arguments = node.arguments();
        		// Only the (url, user, password) overload reaches the literal check;
        		// getConnection(url) and getConnection(url, info) have other arities and are left
        		// alone.
        		if (arguments.size() != 3)
        			return true;
        		Iterator iter = arguments.iterator();
        		// skip the url and user arguments
        		iter.next();
        		iter.next();
        		Expression thirdArgument = (Expression) iter.next();
        		if (!(thirdArgument instanceof StringLiteral))
        			return true;
        		StringLiteral thirdStringLiteral = (StringLiteral) thirdArgument;
                if (thirdStringLiteral.getLiteralValue().length() == 0) {
                	this.createViolation(thirdStringLiteral, EMPTY_PASSWORD_VIOLATION_ID);
                } else {
                	this.createViolation(thirdStringLiteral, PASSWORD_VIOLATION_ID);
                }
        	}
            return true;
        }
        
        /**
         * The violation covers the literal's source range, from its start offset to start plus
         * length, so the quotes are included; it carries no message parameters.
         */
        private void createViolation(StringLiteral node, String violationId) {    
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);        	
        }

    }
}
