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

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * BackingBeanValidationMethodNamedUnconventionally
 */
public class BackingBeanValidationMethodNamedUnconventionally extends CompilationUnitAuditRule
{
    public static class BackingBeanValidationMethodNamedUnconventionallyCodeAuditor
        extends AbstractCodeAuditor
    {
        private static final String VALIDATE_PREFIX = "validate";

		final BackingBeanValidationMethodNamedUnconventionally rule;
        private JavaServerFacesAssistant assistant;
        private BooleanStack insideInterestingClass;

        /**
         * Create a new instance of this analyzer.
         *
         * @param context The analysis context for this analyzer.
         * @param item The item containing this ASTNode.
         */
        public BackingBeanValidationMethodNamedUnconventionallyCodeAuditor(final BackingBeanValidationMethodNamedUnconventionally rule, final AnalysisContext context, final AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
            insideInterestingClass = new BooleanStack();

            assistant = (JavaServerFacesAssistant) context.getAnalysisAssistant(JavaServerFacesAssistant.class);
            assistant.setContext(context);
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
                // keep the stack balanced with endVisit
                insideInterestingClass.push(false);
                // The type is treated as not a backing bean, but its nested types are still
                // visited.
                return true;
            }
            
            typeName = type.getQualifiedName();
            isBackingBean = assistant.isBackingBean(typeName);
            insideInterestingClass.push(isBackingBean);
            // Members are always visited so that nested types are reached. Methods are only
            // examined when the directly enclosing type is a backing bean.
            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(TypeDeclaration)
         */
        public void endVisit(TypeDeclaration node)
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
             * bean is a validation method and whether it breaks the naming convention
             * (i.e the method is not called validateXXX):
             * - methods returning void with exactly 3 arguments having types exactly
             *   equal to javax.faces.context.FacesContext,
             *   javax.faces.component.UIComponent and java.lang.Object
             */
            String methodName;
            Type retnType;
            List params;
            ITypeBinding retnBinding;
            ITypeBinding[] paramsBindings;
            String retnName;
            String[] paramsNames;

            if (insideInterestingClass.peek())
            {
                methodName = node.getName().getIdentifier();
                retnType = ASTNodeUtilities.getReturnType(node);
                if (retnType == null) return false;

                retnBinding = retnType.resolveBinding();
                if (retnBinding == null)
                {
                    addIncompleteBindingsViolation();
                    return true;
                }

                retnName = retnBinding.getQualifiedName();
                boolean returnsVoid = "void".equals(retnName);
                params = node.parameters();
                int numParams = params.size();
                paramsNames = new String[3];
                paramsBindings = new ITypeBinding[3];
                // Parameters are resolved before the count check below. An unresolved parameter
                // type in any backing bean method is reported as incomplete bindings, even if the
                // method could never be a validator.
                paramsBindings[0] = (numParams < 1 ? null : ((SingleVariableDeclaration)params.get(0)).getType().resolveBinding());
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

                // Only a void method with exactly FacesContext, UIComponent and Object parameters,
                // in that order and matched by exact name, counts as a validation method.
                if (numParams != 3) return false;
                if (!returnsVoid) return false;
                if (!FACES_CONTEXT_FQN.equals(paramsNames[0])) return false;
                if (!UI_COMPONENT_FQN.equals(paramsNames[1])) return false;
                if (!OBJECT_FQN.equals(paramsNames[2])) return false;
                // A conforming name is "validate" followed by at least one uppercase character.
                // For example, "validateEmail" passes, while "validate", "validateemail" and
                // "ValidateEmail" do not.
                if (methodName.startsWith(VALIDATE_PREFIX) && (methodName.length()>VALIDATE_PREFIX.length()) && Character.isUpperCase(methodName.charAt(VALIDATE_PREFIX.length())))
                {
                    return false;
                }
				createViolation(node);
            }

            return false;
        }

        private void createViolation(final MethodDeclaration node)
        {
            int start;
            int end;
            AuditViolationImpl violation;
            SimpleName location;
            String typeName;
            String methodName;

            location = node.getName();
            start = location.getStartPosition();
            end = start + location.getLength();
            typeName = JavaASTUtils.getTypeNameSafely(location);
            methodName = JavaASTUtils.getMethodNameSafely(location);
            violation =
                new AuditViolationImpl(VIOLATION_ID, getContext(), start, end, new String[]
                                       { typeName, methodName });
            // store information in the resolution parameters map
            // for use by the quick fix
            violation.setResolutionParameter("elementToRename", getJavaElement(node));
            violation.setResolutionParameter("originalName", methodName);
            violation.setResolutionParameter("suggestedName", createConformingName(methodName));
            addViolation(violation);
        }

        /**
         * Creates a name that does not break the convention for the name of a validation
         * method.
         *
         * @param methodName The current method's name.
         * @return A conforming method name.
         */
        private String createConformingName(final String methodName)
        {
            // The name is always prefixed, even if it already starts with "validate". For example,
            // "checkEmail" becomes "validateCheckEmail", and "validateemail" becomes
            // "validateValidateemail". An empty name gives just "validate".
            StringBuffer name = new StringBuffer();
            name.append(VALIDATE_PREFIX);
            if (methodName.length()>0)
            {
            	name.append(Character.toUpperCase(methodName.charAt(0)));
    		    name.append(methodName.substring(1));
            }

            return name.toString();
        }
    }

    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.javaserverfaces.validationMethodNamingConvention.invalidName";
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
        return new BackingBeanValidationMethodNamedUnconventionallyCodeAuditor(this, context, this);
    }
}
