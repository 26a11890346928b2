/*
 * Flags Java code that calls getBean on a BeanFactory with a literal bean name starting with an
 * ampersand. The rule creates one auditor per analysis context. The auditor checks each method
 * invocation in the compilation unit and records a violation spanning the whole call, with the
 * method name as its only parameter.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;

public class AvoidAccessingFactoryBeanDirectlyAuditRule extends CompilationUnitAuditRule {
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.avoidAccessingFactoryBeanDirectly.directAccess"; 
    protected static final String FACTORY_BEAN_CLASS_NAME = "org.springframework.beans.factory.BeanFactory";
    
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new AvoidAccessingFactoryBeanDirectlyCodeAuditor(this, context, this);
    }

    public static class AvoidAccessingFactoryBeanDirectlyCodeAuditor extends AbstractCodeAuditor {
        final AvoidAccessingFactoryBeanDirectlyAuditRule rule;
        
        public AvoidAccessingFactoryBeanDirectlyCodeAuditor(AvoidAccessingFactoryBeanDirectlyAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }


        /*
         * Flags getBean calls on a BeanFactory whose bean name starts with '&',
         * which returns the factory bean itself.
         */
        public boolean visit(MethodInvocation methodInvocation) {
            if (methodInvocation.getName().getIdentifier().equals("getBean")) {
                // Calls with more or fewer arguments are skipped, but returning true still lets
                // the traversal reach calls nested in their arguments.
                if (methodInvocation.arguments().size() != 1)
                    return true;
                
                // The receiver must be explicit and its resolved type's qualified name must equal
                // the BeanFactory name exactly, so unqualified calls, unresolved types and
                // receivers declared as a subtype do not match.
                if (methodInvocation.getExpression() != null
                        && methodInvocation.getExpression().resolveTypeBinding() != null
                        && methodInvocation.getExpression().resolveTypeBinding().getQualifiedName().equals(FACTORY_BEAN_CLASS_NAME)) {
                    Expression argument = (Expression) methodInvocation.arguments().get(0);
                    // Only a string literal argument is examined, so names built from constants or
                    // by concatenation are not checked, and the length test skips an empty
                    // literal.
                    if (argument instanceof StringLiteral) {
                        String beanName = ((StringLiteral)argument).getLiteralValue();
                        if (beanName.length() > 0 && beanName.charAt(0) == '&')
                            createViolation(methodInvocation);
                    }
                }
            }
            
            // Returning true in every case keeps the receiver and arguments visited, so a getBean
            // call nested inside another call is still checked.
            return true;
        }
        
        private void createViolation(MethodInvocation methodInvocation) {
            int startIndex = methodInvocation.getStartPosition();
            int endIndex = startIndex + methodInvocation.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex, 
                                            new String[] { methodInvocation.getName().getIdentifier() } );
            addViolation(violation);
        }
    } 
}
