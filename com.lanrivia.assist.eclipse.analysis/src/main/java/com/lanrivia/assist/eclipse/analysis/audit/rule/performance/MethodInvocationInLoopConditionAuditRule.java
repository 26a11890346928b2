/*
 * Reports method calls in a do, for or while condition when none of the variables that the call
 * references is assigned, incremented or decremented in the condition, the body, or a for loop's
 * updaters. Calls to methods in the rule's method list, which by default holds iterator-style
 * tests such as Iterator.hasNext(), are not reported. For each loop, process runs an
 * AssignedVariableGatherer over the condition and the other nodes. It then hands the resulting
 * binding set to a single MethodInvocationFinder that walks only the condition. The finder checks
 * each unlisted invocation with a ReferencedVariableGatherer. The finder's set is cleared once its
 * walk ends, so it holds a value only during process.
 */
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.SetGatherer;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Audit rule that looks for method invocations in a loop's condition when none of the variables
 * they reference are changed in the loop's condition, body or update expressions.
 */
public class MethodInvocationInLoopConditionAuditRule extends AuditRuleWithMethodList {
    public MethodInvocationInLoopConditionAuditRule() {
        super();
    }

    public boolean isEnabledByDefault() {
        return true;
    }
    
    /**
     * These defaults seed the exempt list. The finder matches each call against it through
     * getIncludingMethod on the resolved binding.
     */
    public MethodDescriptor[] getDefaultMethods() {
        return new MethodDescriptor[] {
            new MethodDescriptor("java.sql.ResultSet.next()"),
            new MethodDescriptor("java.util.Enumeration.hasMoreElements()"),
            new MethodDescriptor("java.util.Iterator.hasNext()"),
            new MethodDescriptor("java.util.StringTokenizer.hasMoreElements()"),
            new MethodDescriptor("java.util.StringTokenizer.hasMoreTokens()")
        };
    }

    /**
     * Compilation units and JSP scriptlets qualify; any other type or target is rejected.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
            return false;
        }

        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget)) {
            return false;
        }
        
        return true;
    }
    
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new MethodInvocationInLoopConditionCodeAuditor(this, context, this);
    }

    /**
     * A set gatherer that collects the variables assigned, incremented or decremented in the visited nodes.
     */
    public static class AssignedVariableGatherer extends SetGatherer {
        /**
         * Every Assignment node records its left side, so compound forms such as x += 1 count as
         * changes. Returning true lets a chained a = b = c record both a and b.
         */
        public boolean visit(Assignment node) {
            addVariable(node.getLeftHandSide());
            return true;
        }

        /**
         * A postfix expression is recorded only for the increment and decrement operators.
         */
        public boolean visit(PostfixExpression node) {
            if (node.getOperator() == PostfixExpression.Operator.INCREMENT ||
                node.getOperator() == PostfixExpression.Operator.DECREMENT) {
                addVariable(node.getOperand());
            }
            return true;
        }

        /**
         * Only ++ and -- count; -x, !flag and ~bits leave their operand unrecorded.
         */
        public boolean visit(PrefixExpression node) {
            if (node.getOperator() == PrefixExpression.Operator.INCREMENT ||
                node.getOperator() == PrefixExpression.Operator.DECREMENT) {
                addVariable(node.getOperand());
            }
            return true;
        }

        /**
         * Casts and parentheses are stripped recursively, so ((x))++ records x. Names whose
         * binding is not a variable are ignored. Any other form, such as an array element a[i],
         * adds nothing.
         */
        private void addVariable(Expression expression) {
            if (expression instanceof CastExpression) {
                addVariable(((CastExpression) expression).getExpression());
            } else if (expression instanceof FieldAccess) {
                addResult(ASTNodeUtilities.resolveFieldBinding((FieldAccess) expression));                  
            } else if (expression instanceof ParenthesizedExpression) {
                addVariable(((ParenthesizedExpression) expression).getExpression());
            } else if (expression instanceof QualifiedName) {
                final IBinding binding = ((QualifiedName) expression).resolveBinding();
                if (binding instanceof IVariableBinding) {
                    addResult(binding);
                }
            } else if (expression instanceof SimpleName) {
                final IBinding binding = ((SimpleName) expression).resolveBinding();
                if (binding instanceof IVariableBinding) {
                    addResult(binding);
                }
            } else if (expression instanceof SuperFieldAccess) {
                addResult(ASTNodeUtilities.resolveFieldBinding((SuperFieldAccess) expression));
            }
        }
    }

    /**
     * A code auditor for MethodInvocationInLoopConditionAuditRule.
     */
    public static class MethodInvocationInLoopConditionCodeAuditor extends AbstractCodeAuditor {
        /**
         * A single finder is reused for every loop this auditor visits; process swaps its assigned
         * set in and out.
         */
        private MethodInvocationFinder finder;
        final MethodInvocationInLoopConditionAuditRule rule;

        public MethodInvocationInLoopConditionCodeAuditor(MethodInvocationInLoopConditionAuditRule rule,
                                                          AnalysisContext context, AnalysisItem item) {
            super(context, item);

            this.rule = rule;

            finder = new MethodInvocationFinder(this);
        }

        public boolean visit(DoStatement node) {
            process(node.getExpression(), new ASTNode[] { node.getBody() });
            return true;
        }

        /**
         * Variables assigned only in the for initializers are not gathered, because only the
         * updaters and the body are passed as other nodes.
         */
        public boolean visit(ForStatement node) {
            final List updaters = node.updaters();
            final int count = updaters.size();

            final ASTNode[] otherNodes = new ASTNode[count + 1];
            // The array has one slot more than the list, so List.toArray fills the first count
            // slots and nulls the next one. That slot is then overwritten with the body. With
            // updaters i++ and j--, slots 0 and 1 hold them and slot 2 holds the body.
            updaters.toArray(otherNodes);
            otherNodes[count] = node.getBody();
            process(node.getExpression(), otherNodes);
            return true;
        }

        public boolean visit(WhileStatement node) {
            process(node.getExpression(), new ASTNode[] { node.getBody() });
            return true;
        }

        /**
         * A null condition, as in for (;;), has nothing to check and returns at once.
         */
        public void process(Expression expression, ASTNode[] bodyNodes) {
            if (expression == null) {
                return;
            }

            // A fresh gatherer is used per loop. The condition is included, so while (check(i++))
            // counts i as changed. A nested loop's assignments count toward the outer loop, and
            // the inner loop is also processed on its own when the traversal reaches it.
            final AssignedVariableGatherer gatherer = new AssignedVariableGatherer();
            expression.accept(gatherer);
            for (int i = 0; i < bodyNodes.length; i++) {
                bodyNodes[i].accept(gatherer);
            }

            // The finally block clears the set even if visiting throws, so a stale set from one
            // loop is never applied to another.
            final Set assignedVariables = gatherer.getResultSet();
            try {
                finder.setAssignedVariables(assignedVariables);
                expression.accept(finder);
            } finally {
                finder.setAssignedVariables(null);
            }
        }

        /**
         * A visitor class that reports method invocations, other than the listed methods, none of whose
         * referenced variables are in the assignedVariables set.
         */
        public static class MethodInvocationFinder extends ASTVisitor {
            /**
             * Non-null only while process is walking a condition.
             */
            private Set assignedVariables;
            final MethodInvocationInLoopConditionCodeAuditor auditor;
            
            public MethodInvocationFinder(MethodInvocationInLoopConditionCodeAuditor auditor) {
                this.auditor = auditor;
            }

            public void setAssignedVariables(Set variables) {
                assignedVariables = variables;
            }

            /**
             * For while (i < list.size()) with i++ in the body, size() references only list, which
             * is not in the assigned set, so it is reported. check(i) in the same loop references
             * i and is left alone. Returning true also checks nested calls, so a.f(b.g()) can
             * yield two reports.
             */
            public boolean visit(MethodInvocation node) {
                // A listed method is skipped, but invocations in its receiver or arguments are
                // still visited and checked.
                if (auditor.rule.getIncludingMethod(node.resolveMethodBinding()) == null) {
                    final ReferencedVariableGatherer gatherer = new ReferencedVariableGatherer();
                    node.accept(gatherer);
                    final Iterator referencedVariables = gatherer.getResultSet().iterator();
                    // The loop stops as soon as one referenced variable is in the assigned set.
                    // Running out of variables means the report is added. A call with no
                    // referenced variables at all, such as compute(), is reported on the first
                    // check.
                    do {
                        if (!referencedVariables.hasNext()) {
                            final int startIndex = node.getStartPosition();
                            final int endIndex = startIndex + node.getLength();
                            auditor.addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.methodInvocationInLoopCondition.invoked",
                                                                        auditor.getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
                            return true;
                        }
                    } while (!assignedVariables.contains(referencedVariables.next()));
                }
                return true;
            }
        }
    }

    /**
     * A result set gatherer for MethodInvocationFinder.
     */
    public static class ReferencedVariableGatherer extends SetGatherer {
        /**
         * Returning true from each visit means every name inside the call is collected, the
         * receiver and arguments included.
         */
        public boolean visit(FieldAccess node) {
            addResult(ASTNodeUtilities.resolveFieldBinding(node));
            return true;
        }

        /**
         * Children are still visited, so for obj.f the bindings of both obj and f are gathered,
         * and assigning either one prevents a report.
         */
        public boolean visit(QualifiedName node) {
            final IBinding binding = node.resolveBinding();
            if (binding instanceof IVariableBinding) {
                addResult(binding);
            }
            return true;
        }

        public boolean visit(SimpleName node) {
            final IBinding binding = node.resolveBinding();
            if (binding instanceof IVariableBinding) {
                addResult(binding);
            }
            return true;
        }

        public boolean visit(SuperFieldAccess node) {
            addResult(ASTNodeUtilities.resolveFieldBinding(node));
            return true;
        }
    }
}
