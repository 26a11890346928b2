/*
 * Flags "for" loops whose index variable may go out of range. The rule accepts compilation-unit
 * and JSP scriptlet targets and gives each one a new auditor. For each for statement with a single
 * declaration initializer, VariableMapGatherer first walks the loop condition, updaters and body.
 * It records which variables are used as array subscripts or as arguments to Collection methods.
 * Only those variables are checked: a start value that is negative, an array length, a String
 * length or a collection size is flagged, and so is a <= or >= condition comparing one of them
 * with such a value.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors InvalidLoopConstructionAuditRule
 * Checks for "for" loops whose index variable starts at, or runs up to and including,
 * a negative value, an array length, a string length or a collection size.
 * 
 */
@SuppressWarnings("rawtypes")
public class InvalidLoopConstructionAuditRule extends CompilationUnitAuditRule {
    public boolean isEnabledByDefault() {
        return true;
    }

    /**
     * Applies to target types for whole compilation units and JSP scriptlets; any other target
     * type makes the rule inapplicable.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType))
            return false;
        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget))
            return false;
        return true;
    }

    /**
     * The rule object is passed both as the owning rule and as the analyzed item.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new InvalidLoopConstructionCodeAuditor(this, context, this);
    }

    /**
     * com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors InvalidLoopConstructionAuditRule CodeAuditor
     */
    public static class InvalidLoopConstructionCodeAuditor extends AbstractCodeAuditor {
        final InvalidLoopConstructionAuditRule rule;

        /**
         * @param rule -- the rule that owns this auditor.
         * @param context -- the analysis context.
         * @param analyzedItem -- the item being analyzed.
         */
        public InvalidLoopConstructionCodeAuditor(InvalidLoopConstructionAuditRule rule, AnalysisContext context, AnalysisItem analyzedItem) {
            super(context, analyzedItem);
            this.rule = rule;
        }

        /**
         * Reports at most one violation per qualifying declared variable, plus at most one for the
         * condition. For example, for (int i = 0; i <= a.length; i++) a[i] = 0; gives a map
         * containing i. The start value 0 passes, and the condition i <= a.length yields a
         * finalValue violation spanning a.length, with that source text as its argument. Returning
         * true lets nested loops in the body be visited as well.
         */
        public boolean visit(ForStatement node) {
            HashMap variableMap;
            VariableDeclarationExpression declaration;
            List fragments;
            int i, limit;
            VariableDeclarationFragment fragment;
            IVariableBinding variable;
            Expression value;
            Expression invalid;
            int start, end;
            AuditViolationImpl violation;

            List initializers = node.initializers();
            // Loops with no initializer, or with several comma-separated initializer expressions,
            // are skipped; a single declaration such as int i = 0, j = n is examined fragment by
            // fragment.
            if (initializers.size() != 1)
                return true;
            
            value = (Expression) initializers.get(0);
            if (!(value instanceof VariableDeclarationExpression))
                return true;
            
            // The map is built from the condition, updaters and body, so a variable becomes a key
            // only if some use there indexes an array or is passed to a Collection method; only
            // whether a key is present is consulted here.
            variableMap = VariableMapGatherer.getVariableMap(node);
            declaration = (VariableDeclarationExpression) value;
            fragments = declaration.fragments();
            limit = fragments.size();
            
            for (i=0; i<limit; i++) {
                fragment = (VariableDeclarationFragment) fragments.get(i);
                variable = fragment.resolveBinding();
                // Declared variables that are never used as an index, such as a plain counter, are
                // not checked even if they start at a negative value.
                if (variableMap.containsKey(variable)) {
                    value = fragment.getInitializer();
                    if (isInvalidInitialValue(value)) {
                        start = value.getStartPosition();
                        // The violation range covers just the initializer expression, from its
                        // start offset to start plus length.
                        end = start + value.getLength();
                        violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.invalidLoopConstruction.initialValue", getContext(), start, end, new String[] { 
                                getSource(value) });

                        addViolation(violation);
                    }
                }
            }
                
            // The condition is tested against the same map, so it can also match a variable
            // declared outside this loop that is used as a subscript inside it.
            value = node.getExpression();
            invalid = getInvalidFinalValue(value, variableMap);
            if (invalid != null) {
                start = invalid.getStartPosition();
                end = start + invalid.getLength();
                violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.invalidLoopConstruction.finalValue", getContext(), start, end, new String[] { 
                        getSource(invalid) });

                addViolation(violation);
            }
                
            return true;
        }

        /**
         * Reports a start value that is negative or is an array length, String length or
         * collection size, for example int i = -1 or int i = a.length.
         */
        private boolean isInvalidInitialValue(Expression initialValue) {
            if (isNegative(initialValue))
                return true;
            if (isArrayLength(initialValue))
                return true;
            if (isStringLength(initialValue))
                return true;
            if (isCollectionSize(initialValue))
                return true;
            return false;
        }

        /**
         * Returns the operand to report, or null. Only <= and >= count, because these let the
         * index reach the bound itself; < and > never match. Whichever side is a mapped variable
         * decides which side is tested: in i >= -1 the right operand -1 is returned, and in
         * a.length >= i the left operand a.length is returned. If the left side is a mapped
         * variable, the right side is not tested as a variable. A condition joined with && or ||
         * has a different top-level operator, so it is not examined.
         */
        private Expression getInvalidFinalValue(Expression finalValue, HashMap variableMap) {
            InfixExpression comparison;
            InfixExpression.Operator operator;
            Expression left, right;

            finalValue = ASTNodeUtilities.unwrap(finalValue);
            if (finalValue instanceof InfixExpression) {
                comparison = (InfixExpression) finalValue;
                operator = comparison.getOperator();
                if ((operator == InfixExpression.Operator.LESS_EQUALS) || (operator == InfixExpression.Operator.GREATER_EQUALS)) {
                    left = comparison.getLeftOperand();
                    right = comparison.getRightOperand();
                    if (isVariable(left, variableMap)) {
                        if (isNegative(right))
                            return right;
                        if (isArrayLength(right))
                            return right;
                        if (isStringLength(right))
                            return right;
                        if (isCollectionSize(right))
                            return right;
                    }
                    else if (isVariable(right, variableMap)) {
                        if (isNegative(left))
                            return left;
                        if (isArrayLength(left))
                            return left;
                        if (isStringLength(left))
                            return left;
                        if (isCollectionSize(left))
                            return left;
                    }
                }
            }
            return null;
        }

        /**
         * A literal counts only when its token text starts with a minus sign. JDT usually parses
         * -1 as a PrefixExpression with operator MINUS around the literal 1, which the second
         * branch catches. Any unary minus counts, so -n and -(a + b) are reported as negative
         * whatever their runtime value.
         */
        private boolean isNegative(Expression expression) {
            NumberLiteral literal;
            PrefixExpression prefix;

            expression = ASTNodeUtilities.unwrap(expression);
            if (expression instanceof NumberLiteral) {
                literal = (NumberLiteral) expression;
                if (literal.getToken().charAt(0) == '-')
                    return true;
                return false;
            }

            if (expression instanceof PrefixExpression) {
                prefix = (PrefixExpression) expression;
                if (prefix.getOperator() == PrefixExpression.Operator.MINUS)
                    return true;
                return false;
            }
            return false;
        }

        /**
         * Recognizes .length on an array-typed expression. A reference with a simple qualifier
         * such as a.length is a QualifiedName, while this.a.length or m().length is a FieldAccess,
         * so both forms are tested. A field named length on a non-array type, or a qualifier whose
         * type does not resolve, does not match.
         */
        private boolean isArrayLength(Expression expression) {
            FieldAccess field;
            QualifiedName qualified;
            ITypeBinding targetType;

            expression = ASTNodeUtilities.unwrap(expression);
            if (expression instanceof FieldAccess) {
                field = (FieldAccess) expression;
                if (!field.getName().getIdentifier().equals("length"))
                    return false;
                targetType = field.getExpression().resolveTypeBinding();
                return targetType != null && targetType.isArray();
            }
            else if (expression instanceof QualifiedName) {
                qualified = (QualifiedName) expression;
                if (!qualified.getName().getIdentifier().equals("length"))
                    return false;
                targetType = qualified.getQualifier().resolveTypeBinding();
                return targetType != null && targetType.isArray();
            }
            return false;
        }

        /**
         * Matches any call whose resolved method is named length and whose declaring class
         * ITypeBindingUtilities.isString accepts; a call that does not resolve returns false.
         */
        private boolean isStringLength(Expression expression) {
            MethodInvocation method;
            IMethodBinding binding;
            String name;
            ITypeBinding declaringClass;

            expression = ASTNodeUtilities.unwrap(expression);
            if (expression instanceof MethodInvocation) {
                method = (MethodInvocation) expression;
                binding = method.resolveMethodBinding();
                if (binding == null)
                    return false;
    
                name = binding.getName();
                declaringClass = binding.getDeclaringClass();
                if (name.equals("length") && ITypeBindingUtilities.isString(declaringClass))
                    return true;
                return false;
            }
            return false;
        }

        /**
         * Matches a call to a method named size declared on java.util.Collection or a subtype, as
         * decided by ITypeBindingUtilities.isTypeOrSubtype; a call that does not resolve returns
         * false.
         */
        private boolean isCollectionSize(Expression expression) {
            MethodInvocation method;
            IMethodBinding binding;
            String name;
            ITypeBinding declaringClass;

            expression = ASTNodeUtilities.unwrap(expression);
            if (expression instanceof MethodInvocation) {
                method = (MethodInvocation) expression;
                binding = method.resolveMethodBinding();
                if (binding == null)
                    return false;

                name = binding.getName();
                declaringClass = binding.getDeclaringClass();
                if (name.equals("size") && ITypeBindingUtilities.isTypeOrSubtype(declaringClass, "java.util", "Collection"))
                    return true;
                return false;
            }
            return false;
        }

        /**
         * Returns true if the expression is a simple name bound to one of the
         * variables collected for the loop.
         */
        private boolean isVariable(Expression expression, HashMap variableMap) {
            expression = ASTNodeUtilities.unwrap(expression);
            if (expression instanceof SimpleName) {
                if (variableMap.containsKey(((SimpleName) expression).resolveBinding()))
                    return true;
            }
            return false;
        }
    }
    
    /**
     * Collects, for each variable binding, a list of the array or collection variable bindings it
     * was used to index. A variable used several times gets one list entry per use, duplicates
     * included.
     */
    private static class VariableMapGatherer extends ASTVisitor {
        private HashMap variableMap;

        public VariableMapGatherer() {
            variableMap = new HashMap();
        }

        /**
         * Each call uses a new gatherer, so maps never carry over between loops. The initializers
         * are not visited, so a subscript use inside the loop's own initializer adds no key.
         */
        public static HashMap getVariableMap(ForStatement node) {
            VariableMapGatherer gatherer;
            
            gatherer = new VariableMapGatherer();
            Expression expression = node.getExpression();
            if (expression != null) {
                expression.accept(gatherer);
            }
            List updaters = node.updaters();
            int limit = updaters.size();
            for (int i = 0; i < limit; i++) {
                ((Expression) updaters.get(i)).accept(gatherer);
            }
            node.getBody().accept(gatherer);
            return gatherer.getVariableMap();
        }
        
        public HashMap getVariableMap() {
            return variableMap;
        }

        /**
         * Unrolls a chain of subscripts down to its base. For a[i][j] the outer node is (a[i])[j],
         * so indexList becomes [j, i] and array ends as a. When the base is a simple variable
         * name, the base array's binding is appended under each simple-name index variable. Other
         * index expressions are visited, so subscripts nested in them are still found. Returns
         * false because the children are handled here by hand.
         */
        public boolean visit(ArrayAccess node) {
            int i;
            int indexCount;
            IBinding arrayBinding;
            IBinding indexBinding;
            Expression index;
            Expression array;
            ArrayList indexList;
            ArrayList indexUses;
            ArrayAccess arrayAccess;
            
            indexList = new ArrayList();
            array = node;
            while (array instanceof ArrayAccess) {
                arrayAccess = (ArrayAccess) array;
                indexList.add(arrayAccess.getIndex());
                array = arrayAccess.getArray();
            }
            indexCount = indexList.size();
            // With a base such as this.a or m(), nothing is recorded for this chain; the base and
            // the indexes are visited instead, so simple-name subscripts inside them are still
            // collected.
            if (!(array instanceof SimpleName)) {
                array.accept(this);
                for (i = 0; i < indexCount; i++) {
                    ((Expression) indexList.get(i)).accept(this);
                }
                return false;
            }
            arrayBinding = ((SimpleName) array).resolveBinding();
            // If the base name resolves to something other than a variable, or does not resolve,
            // the indexes are not visited at all.
            if (!(arrayBinding instanceof IVariableBinding)) {
                return false;
            }
            for (i = 0; i < indexCount; i++) {
                index = (Expression) indexList.get(i);
                // Only a bare index such as a[i] records i; a[i + 1] records nothing for i,
                // although the index expression is still traversed.
                if (index instanceof SimpleName) {
                    indexBinding = ((SimpleName) index).resolveBinding();
                    if (!(indexBinding instanceof IVariableBinding)) {
                        continue;
                    }
                    indexUses = (ArrayList) variableMap.get(indexBinding);
                    if (indexUses == null) {
                        indexUses = new ArrayList();
                        variableMap.put(indexBinding, indexUses);
                    }
                    indexUses.add(arrayBinding);
                }
                else {
                    index.accept(this);
                }
            }
            return false;
        }
        
        /**
         * Treats any call on a Collection-typed variable as indexing: for list.get(i), the binding
         * of list is appended under i. Every simple-name variable argument is recorded, so
         * list.add(x) records x too. Calls on other receivers, such as this.list or the result of
         * a method, record nothing. Returning true in every case lets receivers and arguments
         * still be traversed for nested subscripts.
         */
        public boolean visit(MethodInvocation node) {
            IMethodBinding methodBinding = node.resolveMethodBinding();
            if (methodBinding == null)
                return true;
            ITypeBinding declaringClass = methodBinding.getDeclaringClass();
            if (!ITypeBindingUtilities.isTypeOrSubtype(declaringClass, "java.util", "Collection")) {
                return true;
            }
            Expression expression = node.getExpression();
            if (!(expression instanceof SimpleName)) {
                return true;
            }
            IBinding expressionBinding = ((SimpleName) expression).resolveBinding();
            if (!(expressionBinding instanceof IVariableBinding)) {
                return true;
            }
            
            int i;
            int argumentCount;
            IBinding argumentBinding;
            Expression argument;
            ArrayList indexUses;
            
            List arguments = node.arguments();
            argumentCount = arguments.size();
            for (i = 0; i < argumentCount; i++) {
                argument = (Expression) arguments.get(i);
                if (argument instanceof SimpleName) {
                    argumentBinding = ((SimpleName) argument).resolveBinding();
                    if (!(argumentBinding instanceof IVariableBinding)) {
                        continue;
                    }
                    indexUses = (ArrayList) variableMap.get(argumentBinding);
                    if (indexUses == null) {
                        indexUses = new ArrayList();
                        variableMap.put(argumentBinding, indexUses);
                    }
                    indexUses.add(expressionBinding);
                }
            }
            return true;
        }
}
}
