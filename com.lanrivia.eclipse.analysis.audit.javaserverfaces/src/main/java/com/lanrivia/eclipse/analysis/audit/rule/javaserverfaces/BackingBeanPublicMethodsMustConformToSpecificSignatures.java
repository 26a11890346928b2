package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * BackingBeanPublicMethodsMustConformToSpecificSignatures
 */
public class BackingBeanPublicMethodsMustConformToSpecificSignatures extends CompilationUnitAuditRule
{
    public static class BackingBeanPublicMethodsMustConformToSpecificSignaturesCodeAuditor
        extends AbstractCodeAuditor
    {
        private static final String STRING_FQN = "java.lang.String";

		final BackingBeanPublicMethodsMustConformToSpecificSignatures rule;
        private JavaServerFacesAssistant assistant;
        private BooleanStack insideInterestingClass;

        /**
         * Create a new instance of this analyzer.
         *
         * @param context The analysis context for this analyzer.
         * @param item The item containing this ASTNode.
         */
        public BackingBeanPublicMethodsMustConformToSpecificSignaturesCodeAuditor(final BackingBeanPublicMethodsMustConformToSpecificSignatures rule,final AnalysisContext context, final AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
            insideInterestingClass = new BooleanStack();

            assistant = (JavaServerFacesAssistant)
                context.getAnalysisAssistant(JavaServerFacesAssistant.class);
            assistant.setContext(context);
            // This sentinel makes peek() return false before any type is entered.
            // endVisit(TypeDeclaration) pops only the entries pushed by visit.
            insideInterestingClass.push(false);
        }

        /**
         * Visit a TypeDeclaration AST node
         *
         * @param node For processing.
         * @return True to visit children, else false.
         */
        public boolean visit(final TypeDeclaration node)
        {
            ITypeBinding type;
            String typeName;
            boolean isBackingBean;

            type = node.resolveBinding();
            if (type == null)
            {
                addIncompleteBindingsViolation();
                insideInterestingClass.push(false);
            }
            else
            {
                typeName = type.getQualifiedName();
                isBackingBean = assistant.isBackingBean(typeName);
                insideInterestingClass.push(isBackingBean);
            }

            // Children are always visited, so the methods and nested types of every class are
            // reached. Nested types push their own entry.
            return true;
        }

        public void endVisit(final TypeDeclaration node)
        {
            insideInterestingClass.pop();
        }

        /**
         * Visit a MethodDeclaration AST node
         *
         * @param node For processing.
         * @return True to visit children, else false.
         */
        public boolean visit(final MethodDeclaration node)
        {
            /**
             * The following rules define whether a method defined in a backing
             * bean conforms in its signature to a method expected by the JSF runtime:
             * - methods with no arguments conform if they are "relaxed" getters
             *   or return java.lang.String
             * - methods with a single argument conform if they are "relaxed" setters,
             *   or if they return void and the argument's type is equal to or
             *   derived from javax.faces.event.FacesEvent
             * - methods with 3 arguments conform if they return void and their
             *   argument types are exactly javax.faces.context.FacesContext,
             *   javax.faces.component.UIComponent and java.lang.Object
             * - all other methods do not conform
             */
            Type retnType;
            List params;
            ITypeBinding retnBinding;
            ITypeBinding[] paramsBindings;
            String retnName;
            String[] paramsNames;

            if (insideInterestingClass.peek() && Modifier.isPublic(node.getModifiers()))
            {
                retnType = ASTNodeUtilities.getReturnType(node);
                // A method without a return type is neither checked nor reported.
                if (retnType == null) return false;

                retnBinding = retnType.resolveBinding();
                if (retnBinding == null)
                {
                    addIncompleteBindingsViolation();
                    // With an unresolved return type, the method is neither accepted nor reported.
                    return true;
                }

                retnName = retnBinding.getQualifiedName();
                boolean returnsVoid = "void".equals(retnName);
                params = node.parameters();
                int numParams = params.size();
                // Only the first three parameters can matter for any conforming signature. Slots
                // past numParams stay null. A method with more than three parameters resolves only
                // those three.
                paramsNames = new String[3];
                paramsBindings = new ITypeBinding[3];
                paramsBindings[0] = (numParams < 1 ? null : ((SingleVariableDeclaration)params.get(0)).getType().resolveBinding());
               	// This stops before getQualifiedName is called on a missing binding. The same
               	// guard repeats for the second and third parameter.
               	if (numParams >= 1 && paramsBindings[0] == null) {
                    addIncompleteBindingsViolation();
                    return true;
               	}
                paramsNames[0] = (numParams < 1 ? null : paramsBindings[0].getQualifiedName());
                paramsBindings[1] = (numParams < 2 ? null : ((SingleVariableDeclaration)params.get(1)).getType().resolveBinding());
               	if (numParams >= 2 && paramsBindings[1] == null) {
                    addIncompleteBindingsViolation();
                    return true;
               	}
                paramsNames[1] = (numParams < 2 ? null : paramsBindings[1].getQualifiedName());
                paramsBindings[2] = (numParams < 3 ? null : ((SingleVariableDeclaration)params.get(2)).getType().resolveBinding());
               	if (numParams >= 3 && paramsBindings[2] == null) {
                    addIncompleteBindingsViolation();
                    return true;
               	}
                paramsNames[2] = (numParams < 3 ? null : paramsBindings[2].getQualifiedName());

                // Only 0, 1 or 3 parameters can conform. Methods with 2 or with 4 or more
                // parameters always reach the violation.
                switch (numParams)
                {
                    case 0:
                        // Check if it conforms to a relaxed "getter" signature
                        if (JavaASTUtils.isGetterRelaxed(node)) return false;
                        if (STRING_FQN.equals(retnName)) return false;
                        break;

                    case 1:
                        // Check if it conforms to a relaxed setter
                        if (JavaASTUtils.isSetterRelaxed(node)) return false;
                        // Check if it conforms to an event listener signature
                        if (returnsVoid && ITypeBindingUtilities.isTypeOrSubtype(paramsBindings[0], FACES_EVENT_FQN)) return false;
                        break;

                    case 3:
                        if (returnsVoid &&
                            FACES_CONTEXT_FQN.equals(paramsNames[0]) &&
                            UI_COMPONENT_FQN.equals(paramsNames[1]) &&
                            OBJECT_FQN.equals(paramsNames[2]))
                        {
                            return false;
                        }
                        break;
                }

                // The violation marks only the method name, not the whole declaration.
                createViolation(node.getName());
            }

            // Method bodies are never visited, so classes declared inside methods are not checked.
            return false;
        }

        private void createViolation(final ASTNode location)
        {
            int start;
            int end;
            AuditViolationImpl violation;

            start = location.getStartPosition();
            end = start + location.getLength();
            violation = new AuditViolationImpl(VIOLATION_ID, getContext(), start,
                                               end, new String[]
                                               { JavaASTUtils.getTypeNameSafely(location),
                                                 JavaASTUtils.getMethodNameSafely(location) });
            addViolation(violation);
        }
    }

    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.javaserverfaces.nonConformingBackingBeanMethod.nonconforming";

    protected static final String FACES_EVENT_FQN = "javax.faces.event.FacesEvent";
    protected static final String FACES_CONTEXT_FQN = "javax.faces.context.FacesContext";
    protected static final String UI_COMPONENT_FQN = "javax.faces.component.UIComponent";
    protected static final String OBJECT_FQN = "java.lang.Object";

    public void createAnalysisAssistants(final AnalysisContext context)
    {
        context.createAnalysisAssistant(JavaServerFacesAssistant.class);
    }
    
    /**
     * Create an analyzer for this rule.
     *
     * @param context The analysis context for this rule.
     * @return An analyzer responsible for applying this rule.
     */
    public Analyzer createAnalyzer(final AnalysisContext context)
    {
        return new BackingBeanPublicMethodsMustConformToSpecificSignaturesCodeAuditor(this, context, this);
    }
}
