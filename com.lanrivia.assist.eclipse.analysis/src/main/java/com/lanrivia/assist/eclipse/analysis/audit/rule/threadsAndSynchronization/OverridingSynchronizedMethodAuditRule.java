/*
 * Reports methods that override an inherited synchronized method without being synchronized
 * themselves. For each class declaration, it builds one InheritanceContext from the resolved type
 * binding. It asks that context for the inherited method matching each declared method. A match
 * carrying the synchronized modifier yields a violation over the method's name, with the name as
 * the message parameter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class OverridingSynchronizedMethodAuditRule extends CompilationUnitAuditRule {

    /* inherit JavaDoc */
    public boolean isEnabledByDefault() {
        return true;
    }

    /* inherit JavaDoc */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new OverridingSynchronizedMethodCodeAuditor(this, context, this);
    }

    public static class OverridingSynchronizedMethodCodeAuditor extends AbstractCodeAuditor {

        /**
         * Back-reference to the owning rule; the visit method does not read it.
         */
        final OverridingSynchronizedMethodAuditRule rule;

        public OverridingSynchronizedMethodCodeAuditor(OverridingSynchronizedMethodAuditRule rule,
            AnalysisContext context, AnalysisItem item) {
            super(context, item);

            this.rule = rule;

        }

        /* inherit JavaDoc */
        public boolean visit(TypeDeclaration node) {

            /* ---- see if we can find a type binding */
            if (node.isInterface()) return true;
            // Without a binding the inherited methods cannot be found, so the type is skipped
            // while its children are still visited.
            ITypeBinding typeBinding = node.resolveBinding();
            if (typeBinding == null) return true;

            /* ---- find all inherited methods data for the type binding */
            InheritanceContext context = new InheritanceContext(typeBinding);

            /* ---- check if any (visible) super class methods are synchronized */
            MethodDeclaration[] methods = node.getMethods();
            // Only methods declared directly in this type are checked. Member types are checked
            // when visiting continues into them.
            for (int i = 0; i < methods.length; i++) {
                MethodDeclaration method = methods[i];

                /* ---- skip constructors -- those aren't "overriding" */
                if (method.isConstructor()) continue;

                /* ---- skip declarations which are already synchronized */
                if (Flags.isSynchronized(method.getModifiers())) continue;

                /* ---- check if there are any overriding matches ... */
                IMethodBinding inheritedMethod = context.findMatching(method);
                // Example: a superclass declares `synchronized void put(Object o)` and this class
                // declares `void put(Object o)`. findMatching returns the inherited put, its
                // modifiers include synchronized, and a violation is raised over `put` with
                // parameter "put". A declaration already marked synchronized was skipped above.
                if (inheritedMethod != null && (Flags.isSynchronized(inheritedMethod.getModifiers()))) {
                    final int startIndex = method.getName().getStartPosition();
                    final int endIndex = startIndex + method.getName().getLength();
                    addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.overridingSynchronizedMethod.override", getContext(),
                        startIndex, endIndex, new String[]{method.getName().getIdentifier()}));
                }

            }

            /* ---- navigate to children (if any) */
            return true;

        }

    }
}
