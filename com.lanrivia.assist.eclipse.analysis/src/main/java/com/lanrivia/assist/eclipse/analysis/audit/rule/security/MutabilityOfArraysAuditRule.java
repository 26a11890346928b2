/*
 * Flags non-private methods that expose an array field of their own type, either by returning it
 * or by assigning an array parameter to it. The rule accepts compilation-unit and JSP-expression
 * targets and hands each analysis to a nested auditor whose visit callbacks run on return
 * statements and assignments. Each callback finds the enclosing method and type through
 * ASTNodeUtilities and reduces the expression to a single name. It then checks, through resolved
 * bindings, that the name is a field declared by that type. The return check exempts static fields
 * initialised to zero-length arrays; the assignment check has no such exemption. Each match is
 * recorded as a violation spanning the whole statement or assignment.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.ast.NumberLiteralUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * 
 * MutabilityOfArraysAuditRule
 * 
 */
public class MutabilityOfArraysAuditRule
    extends CompilationUnitAuditRule
{

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
     *
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        // Only compilation units and JSP expressions are analysed; every other target type is
        // rejected.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
            !(targetType instanceof JSPExpressionAnalysisTargetType))
            return false;
        return true;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
     *
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (!(target instanceof CompilationUnitAnalysisTarget) &&
            !(target instanceof JSPExpressionAnalysisTarget))
            return false;
        return true;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     *
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule passes itself both as the rule and as the analysis item the auditor reports
        // against.
        return new MutabilityOfArraysCodeAuditor(this, context, this);
    };

    /**
     * Visitor created per analysis; both callbacks always return true, so nested nodes such as
     * anonymous class bodies are still visited and checked.
     */
    public static class MutabilityOfArraysCodeAuditor
        extends AbstractCodeAuditor
    {
        final MutabilityOfArraysAuditRule rule;

        /**
         * MutabilityOfArraysCodeAuditor constructor comment.
         * @param context AnalysisContext
         */
        public MutabilityOfArraysCodeAuditor(MutabilityOfArraysAuditRule rule, AnalysisContext context, AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
        }

        /**
         * Reports a return of an internal array field from a non-private method whose declared
         * return type is an array.
         */
        public boolean visit (ReturnStatement node)
        {
            MethodDeclaration methodDeclaration = ASTNodeUtilities.getMethod(node);
            // When no enclosing method is found, or the method is private, or its return type is
            // not an array, nothing is examined.
            if(methodDeclaration != null && !this.isMethodPrivate(methodDeclaration) && this.isReturnTypeAnArray(methodDeclaration)) {
                SimpleName simpleName = null;
                Expression returnExpression = ASTNodeUtilities.unwrap(node.getExpression());

                //okay it's just a return local or field but see if it's a field
                if(returnExpression instanceof SimpleName) {
                    simpleName = (SimpleName)returnExpression;
                } else if(returnExpression instanceof FieldAccess) {
                    FieldAccess fieldAccess = (FieldAccess)returnExpression;
                    simpleName = fieldAccess.getName();
                } else {
                    // Any other expression form left after unwrapping is not examined, and the
                    // subtree is still visited.
                    return true;
                }

                //now see if simpleName is an internal array
                ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
                List members = null;

                // AbstractTypeDeclaration covers classes, interfaces, enums and annotation types,
                // so a return inside any of them is checked against that type's own body
                // declarations.
                if(enclosingType instanceof AbstractTypeDeclaration) {
                    members = ((AbstractTypeDeclaration)enclosingType).bodyDeclarations();
                } else if(enclosingType instanceof AnonymousClassDeclaration) {
                    members = ((AnonymousClassDeclaration)enclosingType).bodyDeclarations();
                }

                // When the enclosing node is neither kind of type, members stays null and no
                // violation is possible.
                if(members != null && this.isInternalArray(simpleName, members)) {
                    this.createReturnArrayViolation(node);
                }
            }

            return true;
        };

        /**
         * Reports a non-private method that stores one of its array parameters directly into a
         * field of the enclosing type.
         */
        public boolean visit (Assignment node)
        {
            MethodDeclaration methodDeclaration = ASTNodeUtilities.getMethod(node);
            // A method with no parameters cannot store an incoming array, so it is skipped before
            // any name matching.
            if(methodDeclaration != null && !this.isMethodPrivate(methodDeclaration) && methodDeclaration.parameters() != null && !methodDeclaration.parameters().isEmpty()) {
                //method is not private
                //next check the rhs is an input var
                boolean foundRHSAsInput = false;
                Expression rhsExpression = node.getRightHandSide();
                List methodParameters = methodDeclaration.parameters();

                if(rhsExpression instanceof SimpleName) {
                  SimpleName lhsSimpleName = (SimpleName)rhsExpression;
                  for(Iterator iter = methodParameters.iterator(); iter.hasNext(); ) {
                      SingleVariableDeclaration element = (SingleVariableDeclaration)iter.next();
                      // Parameters are matched by identifier text and by the parameter's declared
                      // Type, so this.items = items is caught when items is declared as String[],
                      // but a right-hand side such as items.clone() is not a SimpleName and never
                      // matches.
                      if(element.getName().getIdentifier().equals(lhsSimpleName.getIdentifier()) && element.getType().isArrayType()) {
                          foundRHSAsInput = true;
                          break;
                      }
                  }
                }

                // Without an array parameter on the right-hand side, the assignment cannot hand
                // out caller-owned storage and is ignored.
                if(!foundRHSAsInput) {
                    return true;
                }

                Expression lhsExpression = node.getLeftHandSide();
                SimpleName simpleName = null;

                //the array parameter is stored into a local or field, see if it's a field
                if(lhsExpression instanceof SimpleName) {
                    simpleName = (SimpleName)lhsExpression;
                } else if(lhsExpression instanceof FieldAccess) {
                    FieldAccess fieldAccess = (FieldAccess)lhsExpression;
                    simpleName = fieldAccess.getName();
                } else {
                    // Assignments to array elements, qualified names or other left-hand forms are
                    // not examined.
                    return true;
                }

                //now see if simpleName is an internal array
                ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
                ITypeBinding enclosingTypeBinding = null;
                // Only TypeDeclaration (class or interface) and anonymous classes are resolved
                // here, so in an enum body the binding stays null and no violation is raised.
                if(enclosingType instanceof TypeDeclaration) {
                    enclosingTypeBinding = ((TypeDeclaration)enclosingType).resolveBinding();
                } else if(enclosingType instanceof AnonymousClassDeclaration) {
                    enclosingTypeBinding = ((AnonymousClassDeclaration)enclosingType).resolveBinding();
                }

                // This check goes through the type binding rather than the member list, and has no
                // zero-length static exemption.
                if(enclosingTypeBinding != null && this.isInternalArrayOf(enclosingTypeBinding, simpleName)) {
                    this.createSetArrayViolation(node);
                }
            }

            return true;
        };

        private boolean isMethodPrivate(MethodDeclaration node)
        {
            return Modifier.isPrivate(node.getModifiers());
        }

        /**
         * A null return type from getReturnType is treated as not an array.
         */
        private boolean isReturnTypeAnArray(MethodDeclaration node)
        {
            Type returnType = ASTNodeUtilities.getReturnType(node);

            if(returnType == null)
                return false;

            return returnType.isArrayType();
        }

        /**
         * True only when the name resolves to a field declared by typeBinding itself; method names
         * and locals resolve to other bindings and return false.
         */
        private boolean isInternalArrayOf(ITypeBinding typeBinding, SimpleName simpleName)
        {
            if(typeBinding == null || simpleName == null)
                return false;

            IBinding iBinding = simpleName.resolveBinding();
            if (!(iBinding instanceof IVariableBinding))
            {
                return false; // this is the case of a method invocation
            }

            IVariableBinding varBinding = (IVariableBinding) iBinding;

            if (!varBinding.isField())
            {
                return false;
            }

            if (!typeBinding.isAnonymous())
            {
                // Named types compare the field's declaring class by qualified name, so fields
                // inherited from a superclass or declared by an outer class do not count.
                if (ITypeBindingUtilities.isType(varBinding.getDeclaringClass(), typeBinding.getQualifiedName()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }

            // Anonymous types are matched against their own declared fields instead of by
            // qualified name.
            IVariableBinding[] variableBindings = typeBinding.getDeclaredFields();

            for (int i = 0; i < variableBindings.length; ++i)
            {
                // Anonymous types match only a field declared by this type whose variable id
                // equals one of the fields the type declares itself.
                if (variableBindings[i].getVariableId() == varBinding.getVariableId()
                    && typeBinding.isEqualTo(varBinding.getDeclaringClass()))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Return true if the simple name references a field declared in the given body declarations, unless that
         * field is static and initialized with an array whose dimensions are all zero.
         *
         * @param simpleName
         * @param members
         */
        private boolean isInternalArray(SimpleName simpleName, List members)
        {
            final int memberCount = members.size();

            IBinding binding = simpleName.resolveBinding();
            if (!(binding instanceof IVariableBinding))
            {
                return false; // this is the case of a method invocation
            }

            IVariableBinding variableBinding = (IVariableBinding) binding;

            if (!variableBinding.isField())
            {
                return false;
            }

            // Walks every field declaration among the members, looking for the fragment that
            // declared the resolved field.
            for (int i = 0; i < memberCount; ++i)
            {
                BodyDeclaration member = (BodyDeclaration) members.get(i);
                if (member instanceof FieldDeclaration)
                {
                    final List fields = ((FieldDeclaration) member).fragments();
                    final int fieldCount = fields.size();

                    for (int j = 0; j < fieldCount; ++j)
                    {
                        VariableDeclarationFragment field = (VariableDeclarationFragment) fields.get(j);
                        // Bindings are compared by reference, so only a field declared in this
                        // member list can match; inherited fields or fields of an outer type fall
                        // through to the final false.
                        if (field.resolveBinding() == variableBinding)
                        {
                            // A static field created as, for example, new String[0] is exempt
                            // because a zero-length array has no elements to change; an instance
                            // field with the same initializer is still reported.
                            if(Modifier.isStatic(variableBinding.getModifiers()) && this.isImmutable(field.getInitializer())) {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * True only for an array creation with no initializer list whose explicit dimensions are
         * all the literal zero.
         */
        private boolean isImmutable(Expression initializer)
        {
            if(!(initializer instanceof ArrayCreation)) {
                return false;
            }

            ArrayCreation creation = (ArrayCreation)initializer;
            // Any initializer list, even the empty one in new int[]{}, makes the result false.
            if(creation.getInitializer() != null) {
                return false;
            }

            List dimensions = creation.dimensions();
            final int dimensionCount = dimensions.size();
            // The dimensions list holds only the sizes written out, so new int[0][] checks one
            // entry and new int[0][0] checks two; new int[0][1] fails on the second.
            for(int i = 0; i < dimensionCount; i++) {
                Expression dimension = (Expression)dimensions.get(i);
                // A size given by a constant or expression, such as new int[SIZE], is not
                // evaluated and counts as not immutable.
                if(!(dimension instanceof NumberLiteral)) {
                    return false;
                }

                // The literal's source token is parsed into a number and only its int value is
                // compared with zero.
                Number value = NumberLiteralUtilities.literalNumberValue(((NumberLiteral)dimension).getToken());
                if(value.intValue() == 0) {
                    continue;
                } else {
                    return false;
                }
            }

            return true;
        }

        private void createReturnArrayViolation(ReturnStatement node) {
            int startIndex = node.getStartPosition();
            // The violation covers the whole return statement; for example, a statement starting
            // at offset 240 with length 18 gives the range 240 to 258.
            int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.analysis.mutabilityOfArrays.returnInternalArray",
                    this.getContext(),
                    startIndex,
                    endIndex,
                    AbstractAuditRule.EMPTY_PARAMETERS);

            this.addViolation(violation);
        }

        /**
         * Same range computation as for returns, here spanning the whole assignment expression.
         */
        private void createSetArrayViolation(Assignment node) {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.analysis.mutabilityOfArrays.setInternalArray",
                    this.getContext(),
                    startIndex,
                    endIndex,
                    AbstractAuditRule.EMPTY_PARAMETERS);

            this.addViolation(violation);
        }
    }
}
