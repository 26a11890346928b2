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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * ActionMethodReturnsUnknownValue reports when a UI action method of a backing bean
 * returns an outcome that is not a known outcome of a navigation rule. 
 * <p>
 * For example, changing the following:
 * <p>
 * <pre>
 * &nbsp;&nbsp;public String doSomething()
 * &nbsp;&nbsp;{ return "success"; }
 * <p>
 * to:
 * <p>
 * &nbsp;&nbsp;public String doSomething()
 * &nbsp;&nbsp;{ return "sucess"; }
 * <p>
 * will configure the following audit violation:
 * <p>
 * The method "doSomething" of the backing bean "example.mybackingbeans.MyBackingBean"
 * returns the unknown outcome "sucess". The corresponding faces config file
 * does not contain a navigation rule that matches this outcome.
 * 
 */
public class ActionMethodReturnsUnknownValue extends CompilationUnitAuditRule
{


    /**
     * A code auditor which verifies outcomes of actions defined in backing beans.
     */
    public static class ActionMethodReturnsUnknownValueCodeAuditor
        extends AbstractCodeAuditor
    {
		/**
		 * This field is set from the constructor but never read in the code shown here.
		 */
		private final ActionMethodReturnsUnknownValue rule;
		
        private JavaServerFacesAssistant _assistant;
        private BooleanStack _insideInterestingClass;
        private BooleanStack _insideInterestingMethod;

        /**
         * Create a new instance of this analyzer.
         *
         * @param context The analysis context for this analyzer.
         * @param item The item containing this ASTNode.
         */
        public ActionMethodReturnsUnknownValueCodeAuditor(final ActionMethodReturnsUnknownValue rule,final AnalysisContext context, final AnalysisItem item)
        {
            super(context, item);
			this.rule = rule;
			
            _insideInterestingClass = new BooleanStack();
            _insideInterestingMethod = new BooleanStack();
            
            _assistant = (JavaServerFacesAssistant)
                context.getAnalysisAssistant(JavaServerFacesAssistant.class);
            _assistant.setContext(context);
            // These sentinel entries make peek() return false for code outside any type. Each
            // endVisit pops only what the matching visit pushed, so they are never removed.
            _insideInterestingClass.push(false);
            _insideInterestingMethod.push(false);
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
                // Both stacks get one push on every path, because endVisit(TypeDeclaration) pops
                // both. When the binding cannot be resolved, the type is treated as not a backing
                // bean, but its children are still visited.
                _insideInterestingClass.push(false);
                _insideInterestingMethod.push(false);
            }
            else
            {
                typeName = type.getQualifiedName();
                isBackingBean = _assistant.isBackingBean(typeName);
                _insideInterestingClass.push(isBackingBean);
                // Pushing false here means a local class declared inside an interesting method
                // does not inherit that method's state. Its own methods are judged on their own.
                _insideInterestingMethod.push(false);
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
        public void endVisit(final TypeDeclaration node)
        {
            _insideInterestingClass.pop();
            _insideInterestingMethod.pop();
        }

        /**
         * Visit a MethodDeclaration AST node
         *
         * @param node For processing.
         * @return True to visit children, else false.
         */
        public boolean visit(final MethodDeclaration node)
        {
            Type retnType;
            ITypeBinding retnBinding;
            String retnTypeName;
            List params;
            int numParams;

            // Outside a backing bean, the method falls through to push false, so every path pushes
            // exactly once for endVisit(MethodDeclaration).
            if (_insideInterestingClass.peek())
            {
                // Only visit interesting methods, which are methods (1) with
                // no parameters, (2) which return java.lang.String and
                // (3) which are not "relaxed" getter names
                retnType = ASTNodeUtilities.getReturnType(node);
                if (retnType == null)
                {
                    // keep the stack balanced with endVisit
                    _insideInterestingMethod.push(false);
                    return false;
                }

                retnBinding = retnType.resolveBinding();
                if (retnBinding == null)
                {
                    addIncompleteBindingsViolation();
                    _insideInterestingMethod.push(false);
                    return false;
                }

                retnTypeName = retnBinding.getQualifiedName();
                params = node.parameters();
                numParams = params.size();
                if ((numParams == 0) &&
                    STRING_FQN.equals(retnTypeName) &&
                    !JavaASTUtils.isGetterRelaxed(node))
                {
                    _insideInterestingMethod.push(true);
                    // Returning true lets the visitor reach the ReturnStatements in the body.
                    return true;
                }
            }

            _insideInterestingMethod.push(false);
            return false;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
         */
        public void endVisit(final MethodDeclaration node)
        {
            _insideInterestingMethod.pop();
        }

        /**
         * Visit a ReturnStatement AST node
         *
         * @param node For processing.
         * @return True to visit children, else false.
         */
        public boolean visit(final ReturnStatement node)
        {
            Expression expr;
            Object value;
            String valueStr;

            if (_insideInterestingMethod.peek())
            {
                // Only consider methods having simple expressions i.e. string literals
                // or simple references to named values such as a final field
                expr = node.getExpression();
                // Only returns that resolve to a constant String are checked. Method calls,
                // non-constant variables and mixed expressions give no String and are skipped
                // silently.
                value = JavaASTUtils.resolveConstantExpressionValue(expr);
                if (value instanceof String)
                {
                    valueStr = (String) value;
                    // The success outcome is assumed to exist, and success is the
                    // only outcome which does not need a corresponding navigation
                    // rule defined
                    if (!("success".equals(valueStr)) &&
                        !(_assistant.isKnownOutcome(valueStr)))
                    {
                        // The violation marks the returned expression. For a named constant, it
                        // highlights the reference, not the constant's declaration.
                        createViolation(expr, valueStr);
                    }
                }
            }

            // Children are never visited, because the whole expression was already evaluated
            // above.
            return false;
        }

        /**
         * Creates an audit violation and stores it in the report.
         *
         * @param location Location of the violation.
         * @param valueStr The unknown outcome that is returned.
         */
        private void createViolation(final ASTNode location, final String valueStr)
        {
            AuditViolationImpl violation;
            int start;
            int end;

            start = location.getStartPosition();
            // The end offset is exclusive. For example, a literal starting at offset 120 with
            // length 8 gives the range 120 to 128.
            end = start + location.getLength();
            violation =
                new AuditViolationImpl(VIOLATION_ID, getContext(), start, end,
                                       new String[]
                                       { JavaASTUtils.getTypeNameSafely(location),
                                         JavaASTUtils.getMethodNameSafely(location),
                                         valueStr });
            addViolation(violation);
        }
    }

    private static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.javaserverfaces.actionMethodReturnsUnknownValue.unknownValueReturned";
    
    /**
     * This is declared as Object but holds a String, so equals still compares the text.
     */
    private static final Object STRING_FQN = "java.lang.String";

    public void createAnalysisAssistants(final AnalysisContext context)
    {
        // The auditor's constructor fetches this assistant and calls setContext on it, so the
        // assistant has to be created for the context first.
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
        // The rule is passed both as the owning rule and as the AnalysisItem.
        return new ActionMethodReturnsUnknownValueCodeAuditor(this, context, this);
    }
}
