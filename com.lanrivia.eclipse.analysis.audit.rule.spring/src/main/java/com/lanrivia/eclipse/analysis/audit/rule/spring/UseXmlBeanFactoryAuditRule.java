/*
 * Flags Java code that creates a DefaultListableBeanFactory with a new expression. The auditor
 * visits each class instance creation in a compilation unit, compares the resolved type's
 * qualified name with the factory class name, and adds a violation whose range covers the
 * constructor name.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class UseXmlBeanFactoryAuditRule extends CompilationUnitAuditRule {
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.spring.useXmlBeanFactory.usedDefaultListableBeanFactory";
    protected static final String DEFAULT_FACTORY_CLASS_NAME = "org.springframework.beans.factory.support.DefaultListableBeanFactory";

    public Analyzer createAnalyzer(AnalysisContext context) {
        return new UseXmlBeanFactoryCodeAuditor(this, context, this);
    }

    public static class UseXmlBeanFactoryCodeAuditor extends AbstractCodeAuditor {
        final UseXmlBeanFactoryAuditRule rule;

        public UseXmlBeanFactoryCodeAuditor(
                UseXmlBeanFactoryAuditRule rule,
            AnalysisContext context,
            AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }

        public boolean visit(ClassInstanceCreation node) {
            ITypeBinding typeBinding = node.resolveTypeBinding();
            // An unresolved type binding is null, so such expressions are skipped rather than
            // reported.
            if (typeBinding != null && typeBinding.getQualifiedName().equals(DEFAULT_FACTORY_CLASS_NAME)) {
                createViolation(node);
            }

            // Returning true keeps the visit going into the expression's arguments and body, so
            // nested creations are checked too.
            return true;
        }

        private void createViolation(ClassInstanceCreation node) {
            // The highlighted range is the part of the expression that matches the constructor
            // binding's name, not the whole expression.
            CharacterRange range =
                highlight(node, node.resolveConstructorBinding().getName());
            int startIndex = range.getStartIndex();
            int endIndex = range.getEndIndex();

            // Define the resulting audit violation
            AuditViolationImpl violation =
                new AuditViolationImpl(UseXmlBeanFactoryAuditRule.VIOLATION_ID,
                    getContext(),
                    startIndex,
                    endIndex,
                    AbstractAuditRule.EMPTY_PARAMETERS);

            // Add the resulting audit violation
            addViolation(violation);
        }
    }
}
