/*
 * Reports the non-final fields of bean classes that no setter of the same class assigns.
 * createAnalysisAssistants registers a SpringAssistant, which the auditor's constructor fetches,
 * so registration must come first; the assistant supplies the set of bean class names. When the
 * walk enters a type, enterType records whether it is a bean and, for a bean, builds a map of its
 * candidate fields. Assignments inside setters remove fields from that map, and exitType reports
 * whatever remains. Stacks hold this state per nesting level, so each inner and anonymous class is
 * handled on its own.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class DeclareSettersForBeansFieldsAuditRule  extends CompilationUnitAuditRule {
    protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.declareSettersForBeansFields.noSetter"; 

    public void createAnalysisAssistants(AnalysisContext context) {
        context.createAnalysisAssistant(SpringAssistant.class);
    }
    
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new DeclareSettersForBeansFieldsCodeAuditor(this, context, this);
    }
    
    public static class DeclareSettersForBeansFieldsCodeAuditor  extends AbstractCodeAuditor {
        private SpringAssistant assistant;
        /**
         * One entry per entered type of any kind, true when its qualified name is a known bean;
         * the method and assignment visits peek it to skip work outside beans.
         */
        private BooleanStack inBeanClass;  
        /**
         * One entry per method declaration visited inside a bean type, true when that method is a
         * setter.
         */
        private BooleanStack flagSetters;  
        /**
         * One map per bean type, from field binding to the field's name node; pushed and popped
         * only when inBeanClass holds true, so the two stacks stay aligned.
         */
        private SimpleStack settersStack;
        
        final DeclareSettersForBeansFieldsAuditRule rule;

        public DeclareSettersForBeansFieldsCodeAuditor(DeclareSettersForBeansFieldsAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
            inBeanClass = new BooleanStack();
            flagSetters = new BooleanStack();
            settersStack = new SimpleStack();
            context.getAnalysisAssistant(SpringAssistant.class);
            assistant = (SpringAssistant)context.getAnalysisAssistant(SpringAssistant.class);
            assistant.setContext(context);
        }
        
        public boolean visit(AnnotationTypeDeclaration node) {
            enterType(node.resolveBinding(), node.bodyDeclarations());
            return true;
        }
        
        public void endVisit(AnnotationTypeDeclaration node) {
            exitType();
        }
        
        public boolean visit(AnonymousClassDeclaration node) {
            enterType(node.resolveBinding(), node.bodyDeclarations());
            return true;
        }
        
        public void endVisit(AnonymousClassDeclaration node) {
            exitType();
        }
        
        public boolean visit(EnumDeclaration node) {
            enterType(node.resolveBinding(), node.bodyDeclarations());
            return true;
        }
        
        public void endVisit(EnumDeclaration node) {
            exitType();
        }
        
        public boolean visit(TypeDeclaration node) {
            enterType(node.resolveBinding(), node.bodyDeclarations());
            return true;
        }

        public void endVisit(TypeDeclaration node) {
            exitType();
        }
        
        public boolean visit(MethodDeclaration node) {
            if (!inBeanClass.peek())
                return false;

            if (ASTNodeUtilities.isSetter(node)) {
                flagSetters.push(true);
                return true;
            }
            
            // Non-setters still push false because JDT calls endVisit even when visit returns
            // false, and endVisit pops for every method in a bean; returning false skips the body,
            // so its assignments are never seen.
            flagSetters.push(false);
            return false;
        }
        
        public void endVisit(MethodDeclaration node) {
            if (!inBeanClass.peek())
                return;

            flagSetters.pop();
        }

        public boolean visit(Assignment node) {
            if (!inBeanClass.peek())
                return false;

            // A setter removes any field it assigns, not only the one its name suggests, so a setA
            // containing this.b = x clears b.
            if (flagSetters.peek()) {
                Map fieldsListSetters = (Map)settersStack.peek();
                // Only this.field and bare-name targets are handled; the resolved binding matches
                // the key stored by enterType, and removing an absent key, such as a local
                // variable, changes nothing.
                if (node.getLeftHandSide() instanceof FieldAccess) {
                    IVariableBinding binding = (IVariableBinding)((FieldAccess)node.getLeftHandSide()).getName().resolveBinding();
                    fieldsListSetters.remove(binding);
                }
                if (node.getLeftHandSide() instanceof SimpleName) {
                    IVariableBinding binding = (IVariableBinding)((SimpleName)node.getLeftHandSide()).resolveBinding();
                    fieldsListSetters.remove(binding);
                }
                // Returning true visits a chained right-hand side, so this.a = this.b = v removes
                // both a and b.
                return true;
            }
            return false;
        }

        public void enterType(ITypeBinding typeBinding, List members) {
            // A null binding, or a name that is not in the assistant's bean set, marks the type as
            // a non-bean, and no map is pushed for it.
            if (typeBinding == null || !assistant.getBeans().contains(typeBinding.getQualifiedName())) {
                inBeanClass.push(false);
                return;
            }
            
            inBeanClass.push(true);

            Map fieldsListSetters = new HashMap();
            int count = members.size();
            for (int i = 0; i < count; i++) {
                BodyDeclaration member = (BodyDeclaration) members.get(i);
                if (member instanceof FieldDeclaration) {
                    FieldDeclaration fieldDeclaration = (FieldDeclaration)member;
                    // Final fields are excluded but static non-final ones are kept; private int a,
                    // b; adds one entry for each of its two fragments.
                    if (!Modifier.isFinal(fieldDeclaration.getModifiers())) {
                        List fields = fieldDeclaration.fragments();
                        int fieldCount = fields.size();
                        for (int j = 0; j < fieldCount; j++) {
                            VariableDeclarationFragment property = (VariableDeclarationFragment) fields.get(j);
                            fieldsListSetters.put(property.resolveBinding(), property.getName());
                        }
                    }
                }
            }
            settersStack.push(fieldsListSetters);
        }
        
        public void exitType() {
            // Popping inBeanClass decides whether a matching map exists, since non-bean types
            // never pushed one.
            if (!inBeanClass.pop()) // not in bean
                return;

            Map fieldsListSetters = (Map)settersStack.pop();
            // Each field left in the map was assigned by no setter of this type: with fields a and
            // b and only this.a set, b alone is reported. The order of reports follows HashMap
            // iteration and is unspecified.
            for(Iterator iter=fieldsListSetters.values().iterator(); iter.hasNext();) {
                SimpleName name = (SimpleName) iter.next();
                createViolation(name, VIOLATION_ID);
            }
        }
        
        private void createViolation(SimpleName node, String violationId) {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(),
                                            startIndex, 
                                            endIndex,
                                            new String[] { node.getIdentifier() }
                                            );
            addViolation(violation);
        }
    } 
}
