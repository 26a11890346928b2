package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This rule flags situations where an array object is converted into a string and the result is not what is
 * intended.  Developers frequently believe that the normal string representation of arrays are useful.  They are
 * not.  For this reason, situations where array objects are being converted to a string are flagged: within a
 * string concatenation, through an explicit call to <code>toString()</code>, or by passing the array to one of
 * the configured methods that convert their argument to a string.  The reported violation depends on whether
 * <code>Arrays.toString()</code> is available in the project.
 */
public class ImproperConversionOfArrayToStringAuditRule extends AuditRuleWithMethodList
{
    /**
     * Provide default values for this rule's options.
     */
    public MethodDescriptor[] getDefaultMethods()
    {
        // Each of these takes an Object parameter, so an array passed in is printed or appended
        // through its own toString(), not its elements.
        MethodDescriptor[] invalidInVarargsMethods =
                new MethodDescriptor[]
                                     {
                        /* Arrays passed into these methods will be run through toString(). */
                        new MethodDescriptor("java.io.PrintStream.print(java.lang.Object)"),
                        new MethodDescriptor("java.io.PrintStream.println(java.lang.Object)"),
                        new MethodDescriptor("java.io.PrintWriter.print(java.lang.Object)"),
                        new MethodDescriptor("java.io.PrintWriter.println(java.lang.Object)"),
                        new MethodDescriptor("java.lang.StringBuffer.append(java.lang.Object)"),
                        new MethodDescriptor("java.lang.StringBuilder.append(java.lang.Object)"),
                        new MethodDescriptor("java.lang.StringBuffer.insert(int,java.lang.Object)"),
                        new MethodDescriptor("java.lang.StringBuilder.insert(int,java.lang.Object)"),
                        new MethodDescriptor("java.lang.String.valueOf(java.lang.Object)") };
        return invalidInVarargsMethods;
    }

    /**
     * Returns true, so this rule is always reported as requiring parameters.
     */
    public boolean getRequiresParameters()
    {
        return true;
    }

    /**
     * Only compilation units and JSP expressions are analysed; every other target type is
     * rejected.
     */
    public boolean isAppropriateFor( AnalysisTargetType targetType )
    {
        if( !(targetType instanceof CompilationUnitAnalysisTargetType)
                && !(targetType instanceof JSPExpressionAnalysisTargetType) )
        {
            return false;
        }
        return true;
    }

    public boolean isAppropriateFor( AnalysisTarget target )
    {
        if( !(target instanceof CompilationUnitAnalysisTarget)
                && !(target instanceof JSPExpressionAnalysisTarget) )
        {
            return false;
        }
        return true;
    }

    public int getDefaultSeverity()
    {
        return MEDIUM_SEVERITY;
    }

    public Analyzer createAnalyzer( AnalysisContext context )
    {
        return new InvokingToStringOnAnArrayCodeAuditor(this, context, this);
    }

    /**
     * Matched against each resolved invocation to catch explicit toString() calls, including those
     * made directly on an array.
     */
    static final private MethodDescriptor TOSTRING_DESCRIPTOR = new MethodDescriptor(
            "java.lang.Object.toString()");

    public static class InvokingToStringOnAnArrayCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * Every violation id below is built from this prefix plus a suffix that tells whether
         * Arrays.toString() can be offered.
         */
        final private static String RULE_ID="com.lanrivia.assist.eclipse.audit.improperConversionOfArrayToString";

        final private static String USE_ARRAYS_TO_STRING_VIOLATION=RULE_ID+".useArraysToString";

        final private static String WILL_BE_INVOKED_VIOLATION=RULE_ID+".willBeInvokedFixable";
        final private static String WILL_BE_INVOKED_UNFIXABLE_VIOLATION=RULE_ID+".willBeInvokedUnfixable";

        final private static String CONCATENATION_FIXABLE_VIOLATION=RULE_ID+".concatenationFixable";
        final private static String CONCATENATION_UNFIXABLE_VIOLATION=RULE_ID+".concatenationUnfixable";

        final private static String AVOID_VIOLATION=RULE_ID+".avoid";

        final ImproperConversionOfArrayToStringAuditRule rule;

        public InvokingToStringOnAnArrayCodeAuditor(ImproperConversionOfArrayToStringAuditRule rule,
                                                    AnalysisContext context,AnalysisItem item)
        {
            super(context,item);
            this.rule=rule;
        }

        /**
         * This is the primary visit method of this class.  If <code>node</code> calls
         * <code>toString()</code> on an array, it is flagged.
         * Otherwise, if it is a configured method and any parameters are arrays, it is
         * flagged as a call that will invoke <code>toString()</code>.
         *
         * @param node Approaching node
         */
        public boolean visit(MethodInvocation node)
        {
            // The binding is null when the call can't be resolved; such calls are not reported,
            // but their children are still visited.
            IMethodBinding methodBind=node.resolveMethodBinding();
            if(methodBind!=null)
            {
                // The toString() check comes first and the configured-method check is an else-if,
                // so one invocation yields at most one violation.
                if(TOSTRING_DESCRIPTOR.isIncluded(methodBind)&&isInvokedOnAnArray(node))
                    addViolation(makeInvokedViolation(node));

                else if(willInvokeToString(node)&&oneParameterIsAnArray(node))
                    addViolation(makeWillBeInvokedViolation(node));
            }

            // Returning true lets invocations nested in the arguments, such as
            // print(a.toString()), be checked on their own.
            return true;
        }

        public boolean visit(InfixExpression node)
        {
            if(isConcatenation(node))
            {
                List arrays=getArraysIn(node);
                // One violation is added per array operand. Nested concatenations are visited
                // separately, so each array is reported by the expression that directly holds it.
                if(arrays.size()>0)
                {
                    Iterator it=arrays.iterator();
                    while(it.hasNext())
                        addViolation(makeConcatenationViolation((Expression)it.next()));

                    return true;
                }
            }

            return true;
        }

        /** Get a <code>List</code> of all the top-level operands of this expression. */
        public List getOperandList(InfixExpression node)
        {
            // JDT keeps operands past the second in extendedOperands. For example, "x" + a + b has
            // left "x", right a and extended [b], and the list keeps that left-to-right order.
            List allOperands=new ArrayList();
            allOperands.add(node.getLeftOperand());
            allOperands.add(node.getRightOperand());
            allOperands.addAll(node.extendedOperands());
            return allOperands;
        }

        /** Is this node a string concatenation using the <code>+</code> operator? */
        public boolean isConcatenation(InfixExpression node)
        {
            // Both conditions are needed. A numeric + never converts an array, and a String-typed
            // + is the only concatenation.
            if( node.getOperator().equals( InfixExpression.Operator.PLUS )
                && ITypeBindingUtilities.isTypeOrSubtype( node.resolveTypeBinding(), "java.lang.String" ) )
            {
                return true;
            }
            return false;
        }

        /** In this expression, are there any arrays being used as inputs? If so, return them in a list. */
        public List getArraysIn(InfixExpression node)
        {
            List arrays=new ArrayList();
            Iterator operIt=getOperandList(node).iterator();
            while(operIt.hasNext())
            {
                Expression current=(Expression)operIt.next();
                ITypeBinding currentTypeBind=current.resolveTypeBinding();
                // Operands whose type can't be resolved are skipped, not reported.
                if(currentTypeBind!=null&&currentTypeBind.isArray())
                    arrays.add(current);
            }
            return arrays;
        }

        /** If this <code>MethodInvocation</code> is one that will invoke <code>toString()</code> on the inputs,
         * return true.  Otherwise, return false */
        public boolean willInvokeToString(MethodInvocation node)
        {
            // A null result means the invoked method is not in the configured list.
            if(rule.getIncludingMethod(node.resolveMethodBinding())!=null)
                return true;

            return false;
        }

        /** If this is a call to <code>toString()</code> and it is being invoked on an array, return true, otherwise, return false. */
        public boolean isInvokedOnAnArray(MethodInvocation node)
        {
            // An unqualified toString() has no receiver expression. It runs on this, which can't
            // be an array.
            Expression ex=node.getExpression();
            if(ex!=null)
            {
                ITypeBinding typeInvokedOn=ex.resolveTypeBinding();
                if(typeInvokedOn!=null&&typeInvokedOn.isArray())
                    return true;

                return false;
            }
            return false;
        }

        public boolean oneParameterIsAnArray(MethodInvocation node)
        {
            // Any array argument triggers the report, and the scan stops at the first one. For
            // insert(int,Object) only the Object argument can be an array.
            Iterator params=node.arguments().iterator();
            while(params.hasNext())
            {
                ITypeBinding currentTypeBind=((Expression)params.next()).resolveTypeBinding();
                if(currentTypeBind!=null&&currentTypeBind.isArray())
                    return true;
            }
            return false;
        }

        /** Does this project's <code>java.util.Arrays</code> provide <code>toString()</code> so it can be used? */
        private boolean canUseArraysToString()
        {
            // This probes the project's class path on every call, so the answer follows the
            // project's JDK. Any JavaModelException counts as unavailable.
            try
            {
                IJavaProject project=getCompilationUnit().getJavaProject();
                IType arrays=project.findType( "java.util.Arrays" );
                if( arrays==null )
                    return false;

                // "[I" is the JDT signature for int[], so this tests for Arrays.toString(int[]).
                // findMethods returns null when no such method exists.
                if( arrays.findMethods( arrays.getMethod( "toString", new String[]{"[I"} ) )!=null )
                    return true;

                return false;
            }

            catch (JavaModelException e)
            {
                return false;
            }
        }

        private AuditViolationImpl makeInvokedViolation(MethodInvocation node)
        {
            String violationID=AVOID_VIOLATION;
            if(canUseArraysToString())
                violationID=USE_ARRAYS_TO_STRING_VIOLATION;

            // The reported range covers the whole toString() invocation.
            AuditViolationImpl violation=new AuditViolationImpl( violationID, getContext(), node.getStartPosition(),
                                                                 node.getStartPosition()+node.getLength(),
                                                                 AbstractAuditRule.EMPTY_PARAMETERS );
            return violation;
        }

        private AuditViolationImpl makeWillBeInvokedViolation(MethodInvocation node)
        {
            // Not null here, because this is only reached after willInvokeToString() returned
            // true. The method name becomes the message parameter.
            String passedTo=rule.getIncludingMethod(node.resolveMethodBinding()).getMethodName();
            String violationID=WILL_BE_INVOKED_UNFIXABLE_VIOLATION;
            if(canUseArraysToString())
                violationID=WILL_BE_INVOKED_VIOLATION;

            AuditViolationImpl violation=new AuditViolationImpl( violationID, getContext(),
                                                                 node.getStartPosition(),
                                                                 node.getStartPosition()+node.getLength(), new String[]{passedTo} );
            return violation;
        }

        private AuditViolationImpl makeConcatenationViolation(Expression ex)
        {
            String violationID=CONCATENATION_UNFIXABLE_VIOLATION;
            if(canUseArraysToString())
                violationID=CONCATENATION_FIXABLE_VIOLATION;

            // Only the array operand is marked, not the whole concatenation.
            AuditViolationImpl violation=new AuditViolationImpl( violationID, getContext(), ex.getStartPosition(),
                                                                 ex.getStartPosition()+ex.getLength(),
                                                                 AbstractAuditRule.EMPTY_PARAMETERS);
            return violation;
        }
    }
}
