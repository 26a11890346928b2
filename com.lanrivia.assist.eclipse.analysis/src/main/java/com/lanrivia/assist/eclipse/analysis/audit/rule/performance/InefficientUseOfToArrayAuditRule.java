/*
 * Flags calls to Collection.toArray whose single argument is a newly created one-dimensional array
 * with a size that ExpressionUtilities reports as constant, for example list.toArray(new
 * String[0]). The rule accepts compilation units and JSP expressions, and createAnalyzer builds
 * the nested auditor. That auditor visits each MethodInvocation and asks getInitialSize for the
 * array's dimension expression. makeViolation then records a report that spans the whole call and
 * carries resolution parameters for swapping that size for the receiver's size() call.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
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
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;

import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class InefficientUseOfToArrayAuditRule extends CompilationUnitAuditRule {
    /**
     * Matched against resolved method bindings through isIncluded, both in visit and again in
     * getInitialSize.
     */
    private final static MethodDescriptor TOARRAY_DESCRIPTOR = new MethodDescriptor("java.util.Collection.toArray");


    /**
     * Only compilation units and JSP expressions qualify; every other target type is rejected.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
            return false;
        }

        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) {
            return false;
        }
        
        return true;
    }
    
    public int getDefaultSeverity() {
        return MEDIUM_SEVERITY;
    }

    /**
     * The rule passes itself twice: once as the rule the auditor reads, and once as the
     * AnalysisItem.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new InefficientUseOfToArrayCodeAuditor(this, context, this);
    }

    public static class InefficientUseOfToArrayCodeAuditor extends AbstractCodeAuditor {
        final InefficientUseOfToArrayAuditRule rule;

        public InefficientUseOfToArrayCodeAuditor(InefficientUseOfToArrayAuditRule rule, AnalysisContext context,
                                                  AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }

        /**
         * Returns true in every case, so invocations nested in the receiver or the argument are
         * visited as well.
         */
        public boolean visit(MethodInvocation node) {
            IMethodBinding methodBind = node.resolveMethodBinding();

            // An unresolved binding means the call is skipped without any report. The receiver
            // must be present because the replacement text is built from its source, so an
            // unqualified toArray(...) is ignored.
            if (methodBind != null && TOARRAY_DESCRIPTOR.isIncluded(methodBind) && node.getExpression() != null) {
                Expression initSize = getInitialSize(node, methodBind);

                if (initSize != null && ExpressionUtilities.isConstantExpression(initSize)) {
                    addViolation(makeViolation(node, initSize));
                }
            }

            return true;
        }

        /**
         * Returns null unless the call uses the one-argument overload and its unwrapped argument
         * is an array creation with exactly one dimension expression. A creation with an
         * initializer, such as new String[] {a}, has no dimension expression; new String[2][3] has
         * two. Both give null.
         */
        private Expression getInitialSize(MethodInvocation node, IMethodBinding bind) {
            if (TOARRAY_DESCRIPTOR.isIncluded(bind) && node.arguments().size() == 1) {
                Expression ex = ExpressionUtilities.unwrap((Expression) node.arguments().get(0));

                if (ex instanceof ArrayCreation) {
                    final ArrayCreation arrayCr = (ArrayCreation) ex;

                    if (arrayCr.dimensions().size() == 1) {
                        return (Expression) arrayCr.dimensions().get(0);
                    }
                }
            }
            return null;
        }

        /**
         * For a receiver whose source is list this yields "list.size()". If getSource returns
         * null, String.valueOf turns it into the text "null".
         */
        private String getReplacementString(MethodInvocation node) {
            return new StringBuffer(String.valueOf(getSource(node.getExpression()))).append(".size()").toString();
        }

        /**
         * The violation's end offset is exclusive (start plus length), while replacementEnd is
         * inclusive (start plus length minus one). For a size 0 at offset 40 with length 1, the
         * replacement range is 40 to 40.
         */
        private AuditViolationImpl makeViolation(MethodInvocation node, Expression initSize) {
            final String replacement = getReplacementString(node);
            final String initSizeSource = getSource(initSize);
            final AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.inefficientUseOfToArray.fixedSize",
                                                                        getContext(), node.getStartPosition(),
                                                                        node.getStartPosition() + node.getLength(),
                                                                        new String[] { initSizeSource });

            violation.setResolutionParameter("recommendationParam1", initSizeSource);
            violation.setResolutionParameter("recommendationParam2", replacement);
            violation.setResolutionParameter("replacementText", replacement);
            violation.setResolutionParameter("replacementStart", new Integer(initSize.getStartPosition()));
            violation.setResolutionParameter("replacementEnd", new Integer(
                    initSize.getStartPosition() + initSize.getLength() - 1));

            return violation;
        }
    }
}
