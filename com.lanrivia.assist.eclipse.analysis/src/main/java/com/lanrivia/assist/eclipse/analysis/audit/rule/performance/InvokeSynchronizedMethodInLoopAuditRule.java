/*
 * Reports each call to a method whose binding has the synchronized modifier when the call sits
 * lexically inside a do, for, enhanced-for or while loop. The auditor keeps an IntStack of loop
 * counters. Each method declaration, initializer or field declaration pushes a fresh zero and pops
 * it on exit, and each loop raises and lowers the top counter. A method of an anonymous class
 * created inside a loop therefore starts at zero again and is not treated as looping. A preference
 * read on every matching call can exempt methods declared in java. and javax. packages. A call
 * inside a loop whose binding cannot be resolved produces an incomplete-bindings report instead.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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
import com.lanrivia.assist.eclipse.core.util.IntStack;

import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Audit rule that looks for invocations of synchronized methods inside of loops.
 */
public class InvokeSynchronizedMethodInLoopAuditRule extends CompilationUnitAuditRule {
    /**
     * Appended to the rule's preference identifier to form the key shared by the getter and the
     * setter.
     */
    private static final String ALLOW_JDK_METHODS_PREFERENCE_SUFFIX = ".allowJDKMethods";

    public InvokeSynchronizedMethodInLoopAuditRule() {
        super();
    }

    /**
     * @return true if java.* and javax.* methods are ignored, or false otherwise
     */
    public boolean getAllowJDKMethods() {
        // The default is registered on every read, so an unset key returns false and JDK methods
        // are reported like any other.
        final String preferenceName = getPreferenceIdentifier() + ALLOW_JDK_METHODS_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, false);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    /**
     * Determine what should be done about methods that are declared in one of the
     * java.* packages.  The default value is to treat them like any other method.
     * @param allowed <code>true</code> to ignore methods in the java.* and
     * javax.* packages.
     */
    public void setAllowJDKMethods(boolean allowed) {
        final String preferenceName = getPreferenceIdentifier() + ALLOW_JDK_METHODS_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, allowed);
    }

    /**
     * Only compilation units and JSP scriptlets qualify; the same check is repeated below for
     * concrete targets.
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
        return new InvokeSynchronizedMethodInLoopCodeAuditor(this, context, this);
    }

    /**
     * Code auditor for InvokeSynchronizedMethodInLoopAuditRule.
     */
    public static class InvokeSynchronizedMethodInLoopCodeAuditor extends AbstractCodeAuditor {
        /**
         * The top entry counts the loops around the current point within the innermost method,
         * initializer or field declaration. Each visit/endVisit pair must stay balanced or later
         * counts drift.
         */
        private IntStack loopDepth;
        final InvokeSynchronizedMethodInLoopAuditRule rule;

        public InvokeSynchronizedMethodInLoopCodeAuditor(InvokeSynchronizedMethodInLoopAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);

            this.rule = rule;

            // A base entry ensures that peek has a value even for code outside any of the
            // declarations that push one.
            loopDepth = new IntStack();
            loopDepth.push(0);
        }

        /**
         * The counter rises before the children are visited, so a synchronized call in the loop
         * condition itself is reported as well.
         */
        public boolean visit(DoStatement node) {
            loopDepth.increment(1);
            return true;
        }

        public void endVisit(DoStatement node) {
            loopDepth.increment(-1);
        }

        /**
         * The initializers, condition and updaters are all visited at the raised depth, so for
         * (int i = s.next(); ...) also counts as in the loop.
         */
        public boolean visit(ForStatement node) {
            loopDepth.increment(1);
            return true;
        }

        public void endVisit(ForStatement node) {
            loopDepth.increment(-1);
        }

        /**
         * The iterated expression is also visited at the raised depth.
         */
        public boolean visit(EnhancedForStatement node) {
            loopDepth.increment(1);
            return true;
        }

        public void endVisit(EnhancedForStatement node) {
            loopDepth.increment(-1);
        }

        /**
         * A fresh zero keeps loops outside the initializer from counting inside it; the pop in
         * endVisit restores the outer count.
         */
        public boolean visit(Initializer node) {
            loopDepth.push(0);
            return true;
        }

        public void endVisit(Initializer node) {
            loopDepth.pop();
        }

        /**
         * Field initializers, including those of an anonymous class created inside a loop, start
         * from zero.
         */
        public boolean visit(FieldDeclaration node) {
            loopDepth.push(0);
            return true;
        }

        public void endVisit(FieldDeclaration node) {
            loopDepth.pop();
        }

        /**
         * Each method body, including one in a local or anonymous class, starts counting from
         * zero.
         */
        public boolean visit(MethodDeclaration node) {
            loopDepth.push(0);
            return true;
        }

        public void endVisit(MethodDeclaration node) {
            loopDepth.pop();
        }

        /**
         * Only whether the depth is positive matters. Inside while (a) { for (...) { v.add(x); } }
         * the depth is 2, and a synchronized add still produces a single report.
         */
        public boolean visit(MethodInvocation node) {
            if (loopDepth.peek() > 0) {
                final IMethodBinding method = node.resolveMethodBinding();
                // The incomplete-bindings report is only produced for calls inside a loop;
                // unresolved calls elsewhere are ignored.
                if (method == null) {
                    addIncompleteBindingsViolation();
                } else if (Modifier.isSynchronized(method.getModifiers())) {
                    // The preference is read from the store on every synchronized call, so a
                    // change takes effect in the middle of an analysis.
                    if (rule.getAllowJDKMethods()) {
                        final String packageName = method.getDeclaringClass().getPackage().getName();
                        if (packageName.startsWith("java.") || packageName.startsWith("javax.")) {
                            return true;
                        }
                    }

                    // The violation spans the whole invocation, receiver and arguments included,
                    // with an exclusive end offset.
                    final int startIndex = node.getStartPosition();
                    final int endIndex = startIndex + node.getLength();
                    final AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.invokeSynchronizedMethodInLoop.invoked", 
                                                                                getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
                    				
                    addViolation(violation);
                }
            }
            return true;
        }

        /**
         * Like the other loops, the condition is visited after the increment and so is inside the
         * loop.
         */
        public boolean visit(WhileStatement node) {
            loopDepth.increment(1);
            return true;
        }

        public void endVisit(WhileStatement node) {
            loopDepth.increment(-1);
        }
    }
}
