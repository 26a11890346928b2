/*
 * Reports classes whose direct superclass is java.lang.Thread but which declare no `run` method
 * without parameters. Anonymous classes and named type declarations each have their own visit
 * method. Both resolve the superclass through bindings, then scan only the members written in that
 * class body for a method named run with an empty parameter list. A missing run yields one
 * violation. For an anonymous class it spans the enclosing node; for a named class it spans the
 * name. The rule is enabled by default for compilation units and JSP expressions.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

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

import java.util.List;

import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class NoRunMethodAuditRule extends CompilationUnitAuditRule {

    /* inherit JavaDoc */
    public boolean isEnabledByDefault() {
        return true;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if ((targetType instanceof CompilationUnitAnalysisTargetType)
            || (targetType instanceof JSPExpressionAnalysisTargetType))
            return true;
        else
            return false;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) return true;
        return false;
    }

    /* inherit JavaDoc */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new NoRunMethodCodeAuditor(this, context, this);
    }

    public static class NoRunMethodCodeAuditor extends AbstractCodeAuditor {

        /**
         * Back-reference to the owning rule; neither visit method reads it.
         */
        final NoRunMethodAuditRule rule;

        public NoRunMethodCodeAuditor(NoRunMethodAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);

            this.rule = rule;

        }

        /* inherit JavaDoc */
        public boolean visit(AnonymousClassDeclaration node) {

            /* ---- see if the class extends java.lang.Thread */
            ITypeBinding typeBinding = node.resolveBinding();
            // An anonymous class whose binding cannot be resolved is skipped, but its children are
            // still visited.
            if (typeBinding == null) return true;

            // Only the direct superclass is compared, so `new Runnable() {...}` (superclass
            // Object) passes, and so does an anonymous subclass of some Thread subclass.
            ITypeBinding superclass = typeBinding.getSuperclass();
            if (!ITypeBindingUtilities.isType(superclass, "java.lang", "Thread")) return true;

            /* ---- search the declarations for a 'run' method with no args */
            List elements = node.bodyDeclarations();
            // A member named run with no parameters ends the check, whatever its return type or
            // modifiers. An overload such as run(int) does not count, and falling out of the loop
            // means a violation.
            for (int i = 0; i < elements.size(); i++) {
                BodyDeclaration element = (BodyDeclaration) elements.get(i);
                if (element instanceof MethodDeclaration) {
                    MethodDeclaration method = (MethodDeclaration) element;
                    if (method.getName().getIdentifier().equals("run") && (method.parameters().size() == 0)) return true;
                }

            }

            /* ---- add a violation */
            final int startIndex = node.getParent().getStartPosition();
            final int endIndex = startIndex + node.getParent().getLength();
            AuditViolationImpl violation = new AuditViolationImpl(
                "com.lanrivia.assist.eclipse.audit.noRunMethod.missing", getContext(), startIndex, endIndex,
                AbstractAuditRule.EMPTY_PARAMETERS);
            // Children are still visited, so Thread subclasses nested inside this body get their
            // own check.
            addViolation(violation);

            /* ---- navigate to children (if any) */
            return true;

        }

        /* inherit JavaDoc */
        public boolean visit(TypeDeclaration node) {

            /* ---- see if the class extends java.lang.Thread */
            ITypeBinding typeBinding = node.resolveBinding();
            // Interfaces and unresolved types are skipped before any superclass lookup.
            if (typeBinding == null || typeBinding.isInterface()) return true;

            ITypeBinding superclass = typeBinding.getSuperclass();
            // getSuperclass can return null, so that case is ruled out before the comparison;
            // again only a direct Thread superclass qualifies.
            if ((superclass == null) || !ITypeBindingUtilities.isType(superclass, "java.lang", "Thread")) return true;

            /* ---- search the declarations for a 'run' method with no args */
            MethodDeclaration[] methods = node.getMethods();
            // getMethods lists only methods declared in this body. With Thread as the direct
            // superclass, the only inherited run is Thread's own, which does not satisfy the rule.
            for (int i = 0; i < methods.length; i++) {
                MethodDeclaration methodDeclaration = methods[i];
                if (methodDeclaration.getName().getIdentifier().equals("run")
                    && (methodDeclaration.parameters().size() == 0)) return true;
            }

            /* ---- add a violation */
            SimpleName name = node.getName();
            // Named classes mark just the type name, e.g. `Worker` in `class Worker extends
            // Thread`.
            final int startIndex = name.getStartPosition();
            final int endIndex = startIndex + name.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(
                "com.lanrivia.assist.eclipse.audit.noRunMethod.missing", getContext(), startIndex, endIndex,
                AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);

            /* ---- navigate to children (if any) */
            return true;

        }

    }
}
