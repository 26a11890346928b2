package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A rule to check to see if a cast operator is necessary.
 * For example,
 * <pre>
 *     Object o = (String)"literal";
 * </pre>
 * The above cast is unnecessary, because:
 * <ul>
 * <li>a literal String is already a String, and
 * <li>the assignment would be valid, even if the literal was not a {@code String}.
 * </ul>
 * Similarly, cast to a superclass in an object assignment is unnecessary, because
 * any cast can be omitted if the assignment would still compile.
 */
public class UnnecessaryCastAuditRule extends CompilationUnitAuditRule {

    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Only compilation units and JSP expressions are analysed by this rule.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
            return false;
        }    
        return true;
    }
    
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget)) {
            return false;
        }    
        return true;
    }

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UnnecessaryCastCodeAuditor(this, context, this);
	}

	public static class UnnecessaryCastCodeAuditor extends AbstractCodeAuditor {

	    final UnnecessaryCastAuditRule rule;
	    
        public UnnecessaryCastCodeAuditor(UnnecessaryCastAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
        }
	    
        /**
         * Check the given CastExpression node for unnecessary cast operators.
         *
         * @param node    CastExpression node to check
         */
        public boolean visit(CastExpression node) {
            Expression expression = node.getExpression();
            // Missing parts or unresolved bindings return true so the children are still visited,
            // but this cast is not judged.
            if (expression == null) {
                return true;
            }
            ITypeBinding expressionType = expression.resolveTypeBinding();
    	    if (expressionType == null) {
    	        return true;
    	    }
            Type type = node.getType();
            if (type == null) {
                return true;
            }
    	    ITypeBinding castType = type.resolveBinding();
    	    if (castType == null) {
    	        return true;
    	    }
    	    
    	    // The reported range runs from the start of the cast to the start of its operand. In
    	    // "(String) s" it covers "(String) ", not the operand.
    	    int startIndex = node.getStartPosition();
    	    int endIndex = expression.getStartPosition();
    	    
    	    // same type?
	        if (expressionType.equals(castType)) {
	            addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.same",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{castType.getName()}));
	            return true;
	        }
	        // casts of primitive values are not checked
	        if (expressionType.isPrimitive()) {
	            return true;
	        }
	        // if the expression appears in a context where the cast is needed to pick
	        // the correct method, don't check
	        if (isNecessaryForMethodSelection(node, castType, expressionType)) {
	            return true;
	        }
	        // casting to Object is redundant
	        if (ITypeBindingUtilities.isObject(castType)) {
	            addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.class",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{expressionType.getName(), castType.getName()}));
	            return true;
	        }
	        // the cast of the conditional expression might be necessary to keep 
            // the values within one type -- don't check
            if (isNecessaryForConditional(node, expressionType)) {
                return true;
            }
	        // neither type is an array
    	    if (!expressionType.isArray() && !castType.isArray()) {
		        // is the cast to a (identical or more general) supertype? (is the cast redundant?)
                if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, castType)) {
                    addViolation(new AuditViolationImpl(
                            "com.lanrivia.assist.eclipse.audit.unnecessaryCast.class",
                            getContext(),
                            startIndex, endIndex,
                            new String[]{expressionType.getName(), castType.getName()}));
                    return true;
                }
	        	// could the cast be omitted and the code still compile?
	        	ITypeBinding assignedType = getAssignedType(node);
	        	if (assignedType == null) {
	        	    return true;
	        	}
    	        if (expressionType.equals(assignedType)) {
    	            addViolation(new AuditViolationImpl(
                            "com.lanrivia.assist.eclipse.audit.unnecessaryCast.beforeAssignment.same",
                            getContext(),
                            startIndex, endIndex,
                            new String[]{expressionType.getName(), castType.getName(), assignedType.getName()}));
    	            return true;
    	        }
                if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, assignedType)) {
                    addViolation(new AuditViolationImpl(
                            "com.lanrivia.assist.eclipse.audit.unnecessaryCast.beforeAssignment.superclass",
                            getContext(),
                            startIndex, endIndex,
                            new String[]{expressionType.getName(), castType.getName(), assignedType.getName()}));
                    return true;
                }
	            return true;
    	    }
    	        // array types
    	    // get the element types
    	    ITypeBinding expressionElementType = expressionType.getElementType();
    	    if (expressionElementType == null) {
    	        return true;
    	    }
	        ITypeBinding castElementType = castType.getElementType();
	        if (castElementType == null) {
	            return true;
	        }
	        int expressionDimensions = expressionType.getDimensions();
	        int castDimensions = castType.getDimensions();
	    	    
	        // is the cast to a (identical or more general) array component type? (is the cast redundant?)
            if (   ITypeBindingUtilities.isTypeOrSubtype(expressionElementType, castElementType)
                && (expressionDimensions == castDimensions)) {
	            addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.array",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{expressionType.getName(), castType.getName(), expressionElementType.getName(), castElementType.getName()}));
	            return true;
	        }
            // Fewer dimensions than the operand is reported without looking at the element types.
            // For example, an Object[][] cast to Object[] is reported.
            if (castDimensions < expressionDimensions) {
                addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.array",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{expressionType.getName(), castType.getName(), expressionElementType.getName(), castElementType.getName()}));
                return true;
            }
	            // could the cast be omitted and the code still compile?
	        ITypeBinding assignedType = getAssignedType(node);
	        // Only array destinations with the same dimension count as the operand are considered.
	        // Otherwise the cast is left alone.
	        if ((assignedType == null) || !assignedType.isArray()) {
	        	return true;
	        }
	        ITypeBinding assignedElementType = assignedType.getElementType();
	        if (assignedElementType == null) {
	        	return true;
	        }
	        int assignedDimensions = assignedType.getDimensions();
	        if (   expressionElementType.equals(assignedElementType)
	            && (expressionDimensions == assignedDimensions)) {
	            addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.beforeAssignment.same",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{expressionType.getName(), castType.getName(), assignedType.getName()}));
	            return true;
	        }
            if (   ITypeBindingUtilities.isTypeOrSubtype(expressionElementType, assignedElementType)
                && (expressionDimensions == assignedDimensions)) {
                addViolation(new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.beforeAssignment.superclass",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{expressionType.getName(), castType.getName(), assignedType.getName()}));
	            return true;
	        }
            return true;
        }
        
        /**
         * Check the given InstanceofExpression node for a cast applied to the
         * left-hand operand, which is unnecessary before an instanceof test.
         *
         * @param node    InstanceofExpression node to check
         */
        public boolean visit(InstanceofExpression node) {
            Expression leftOperand = node.getLeftOperand();
            // Any cast on the left operand is reported, whatever the types involved. The range
            // covers only the cast, up to its operand.
            if (leftOperand instanceof CastExpression) {
                 Type castType = ((CastExpression)leftOperand).getType();
                ITypeBinding castTypeBinding = castType.resolveBinding();
                String castTypeName;
                if (castTypeBinding == null) {
                    // When the binding is unresolved, the type is named by its source text.
                    castTypeName = getSource(castType);
                } else {
                    // use fully qualified name because name may be the same as another class
                    castTypeName = castTypeBinding.getQualifiedName();
                }
                int startIndex = leftOperand.getStartPosition();
                int endIndex = ((CastExpression)leftOperand).getExpression().getStartPosition();
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.unnecessaryCast.beforeInstanceOf",
                        getContext(),
                        startIndex, endIndex,
                        new String[]{castTypeName});
                addViolation(violation);
            }
            return true;
        }
        
        /**
         * Check whether the given CastExpression node is a branch of a conditional
         * expression whose other branch has a type unrelated to the type of the
         * expression being cast, in which case the cast may be needed.
         *
         * @param node    CastExpression node to check
         * @param expressionType    type of the expression being cast
         * @return true if the cast is necessary (allowed); false not necessary (not allowed)
         */
        private boolean isNecessaryForConditional(CastExpression node, ITypeBinding expressionType) {
            // The cast is exempt only when neither branch's type is an instance of the other's. In
            // that case the cast is what relates the two branch types, as with a String operand
            // against an Integer in the other branch. A cast used as the condition itself returns
            // false.
            if (!(node.getParent() instanceof ConditionalExpression)) {
                return false;
            }
            ConditionalExpression conditional = (ConditionalExpression)node.getParent();
            Expression otherExpression;
            if (node == conditional.getThenExpression()) {
                otherExpression = conditional.getElseExpression();
            } else if (node == conditional.getElseExpression()) {
                otherExpression = conditional.getThenExpression();
            } else {
                return false;
            }
            ITypeBinding otherType = otherExpression.resolveTypeBinding();
            if (otherType == null) {
                return false;
            }
            InheritanceContext context = new InheritanceContext(expressionType);
            if (context.typeInstanceof(otherType)) {
                return false;
            }
            context = new InheritanceContext(otherType);
            if (context.typeInstanceof(expressionType)) {
                return false;
            }
            return true;
        }
        
        /**
         * Check the binding of the given CastExpression node to see if a cast is
         * necessary to pick the correct method for a method invocation.
         *
         * @param node    an expression that a cast has been applied to
         * @param castType    type being cast to
         * @param expressionType    type of the expression being cast
         * @return true if the cast is necessary (allowed); false not necessary (not allowed)
         */
        private boolean isNecessaryForMethodSelection(CastExpression node, ITypeBinding castType, ITypeBinding expressionType) {
            // if the cast is an argument in a method invocation,
            // this "if" checks to see if the cast is necessary for method resolution
            // get the parent, ignoring parentheses
            ASTNode child = node;
            ASTNode parent;
            // The loop climbs through any parentheses, so child ends up as the direct child of the
            // invocation. This lets it be found in the argument list by identity.
            for (parent = child.getParent();
                 parent instanceof ParenthesizedExpression;
                 parent = child.getParent()) {
                child = parent;
            }
            List arguments;
            IMethodBinding invokedMethod;
            if (parent instanceof MethodInvocation) {
                MethodInvocation invocation = (MethodInvocation)parent;
                arguments = invocation.arguments();
                invokedMethod = invocation.resolveMethodBinding();
            } else if (parent instanceof SuperMethodInvocation) {
                SuperMethodInvocation invocation = (SuperMethodInvocation)parent;
                arguments = invocation.arguments();
                invokedMethod = invocation.resolveMethodBinding();
                
            } else {
                return false;
            }
            // An unresolved invocation is reported as incomplete bindings. It is then treated as
            // necessary, so no unnecessary-cast violation is added for it.
            if (invokedMethod == null) {
                addIncompleteBindingsViolation();
                return true;
            }
            // find which argument is the one with the cast
            int parameterIndex = indexOf(arguments, child);
            // A cast that is the receiver of the invocation, not one of its arguments, is not
            // found here and is not exempted.
            if (parameterIndex < 0) {
                return false;
            }
            int argumentCount = arguments.size();
            ITypeBinding[] argumentTypes = new ITypeBinding[argumentCount];
            // The cast argument takes the type of its uncast operand, and the other arguments keep
            // their resolved types. If the lookup then finds a different method (compared by
            // identity), the cast chooses the overload and is needed.
            for (int i = 0; i < argumentCount; i++) {
                if (i == parameterIndex) {
                    argumentTypes[i] = expressionType;
                } else {
                    argumentTypes[i] = ((Expression)arguments.get(i)).resolveTypeBinding();
                }
            }
            IMethodBinding matchingMethod = ASTNodeUtilities.findMethodMatching(invokedMethod.getDeclaringClass(), invokedMethod.getName(), argumentTypes);
            if (invokedMethod != matchingMethod) {
                return true;
            }
            return false;
        }
        

        /**
         * Find the index of the given node in the list, comparing by identity.
         *
         * @param vec    list of nodes
         * @param node    ASTNode
         * @return    int -1 not found; 0..n found node at index
         */
        private int indexOf(List vec, ASTNode node) {
            int count = vec.size();
            for (int i = 0; i < count; i++) {
                if (vec.get(i) == node) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Determine the type to which a cast is assigned, if the cast appears
         * immediately to the right of an assignment operator, as the initializer
         * of a variable, or in a return statement.
         *
         * @param expression    a CastExpression
         * @return the type of the "to", or the destination; or null if the type
         *    cannot be determined, if the parent is not the correct type (either
         *    Assignment, VariableDeclarationFragment or ReturnStatement)
         */
        private ITypeBinding getAssignedType(CastExpression expression) {
            // skip over parentheses
            ASTNode child = expression;
            ASTNode parent = expression.getParent();
            while (parent instanceof ParenthesizedExpression) {
                child = parent;
                parent = parent.getParent();
            }
            // is the parent an Assignment?
            if (parent instanceof Assignment) {
                Assignment assignment = (Assignment)parent;
                if (assignment.getRightHandSide() != child) {
                    return null;
                }
                return assignment.getLeftHandSide().resolveTypeBinding();
            }
            // is the parent a VariableDeclarationFragment?
            if (parent instanceof VariableDeclarationFragment) {
                VariableDeclarationFragment fragment = (VariableDeclarationFragment)parent;
                // get the binding for the fragment's variable
                IVariableBinding fragmentBinding = fragment.resolveBinding();
                if (fragmentBinding == null) {
                    addIncompleteBindingsViolation();
                    return null;
                }
                return fragmentBinding.getType();
            }
            if (parent instanceof ReturnStatement) {
                // A return statement outside any method declaration yields null.
                MethodDeclaration method = ASTNodeUtilities.getEnclosingMethod(parent);
                if (method != null) {
                    return ASTNodeUtilities.getReturnType(method).resolveBinding();
                }
            }
            return null;
        }

	}

}
