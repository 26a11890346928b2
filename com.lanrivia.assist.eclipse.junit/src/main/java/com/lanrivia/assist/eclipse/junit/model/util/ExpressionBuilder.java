/*
 * Turns a JDT Expression AST with resolved bindings into the analysis model's ExecutableExpression
 * tree through a post-order walk. Each endVisit pops the entries its children pushed (the last
 * child sits on top, so they come off in reverse) and pushes one combined entry. buildExpression
 * returns the top entry when the walk ends. Node kinds the model can't represent throw
 * IllegalStateException, and buildExpression turns that or any other throwable into null. A set of
 * parameter bindings kept during the walk lets variable entries tell method parameters apart from
 * other locals.
 */
package com.lanrivia.assist.eclipse.junit.model.util;

import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeLiteral;

public class ExpressionBuilder extends ASTVisitor {
	
    /**
     * Holds finished results of visited nodes; each handled node ends up as one entry, possibly
     * null, so a parent's endVisit can pop a fixed number of entries for its children.
     */
    private SimpleStack expressionStack;
    /**
     * Bindings of the parameters of method declarations being walked; a variable found here gets
     * false as the last VariableAccessExpression argument, any other local gets true.
     */
    private HashSet methodParameters;
	
	public ExpressionBuilder() {
	    super();
	    expressionStack = new SimpleStack();
	    methodParameters = new HashSet();
	}
	
    /**
     * A fresh builder is used each call because the stack is instance state; an unsupported node,
     * a failed cast on an unexpected stack entry or a missing binding yields null instead of a
     * partial tree.
     */
    public static ExecutableExpression buildExpression(Expression expression) {
        ExpressionBuilder builder = new ExpressionBuilder();
        try {
            expression.accept(builder);
        } catch(Throwable t) {
            return null;
        }
        if(builder.expressionStack.isEmpty())
            return null;
        else
            return (ExecutableExpression) builder.expressionStack.peek();
    }
    
    /**
     * Array access has no model counterpart, so it aborts the build; each endVisit below that only
     * throws does the same for its node kind.
     */
    public void endVisit(ArrayAccess node) {
        throw new IllegalStateException();
    }
    
    /**
     * Children arrive as the type, each dimension expression, then the optional initializer, so
     * the initializer is popped first, then the sizes from last to first, then the type entry.
     */
    public void endVisit(ArrayCreation node) {
        ArrayInitializationExpression initializer;
        if(node.getInitializer() == null)
            initializer = null;
        else
            initializer = (ArrayInitializationExpression) expressionStack.pop();
        int dimensions = node.dimensions().size();
        int sizes[] = new int[dimensions];
        // Example: new int[2][3] leaves the type, 2 and 3 on the stack; 3 goes to sizes[1], then 2
        // to sizes[0]. A size that is not a literal aborts the build.
        for(int i = dimensions - 1;i >= 0;i--) {
            Object size = expressionStack.pop();
            if(!(size instanceof LiteralExpression))
                throw new IllegalStateException();
            sizes[i] = ((Number)((LiteralExpression)size).getPrimitiveValue()).intValue();
        }
        TypeExpression elementType = (TypeExpression) expressionStack.pop();
        if(initializer == null)
            expressionStack.push(new ArrayCreationExpression(elementType, sizes));
        else
            expressionStack.push(new ArrayCreationExpression(elementType, dimensions, initializer));
    }
    
    public void endVisit(ArrayInitializer node) {
        int expressionCount = node.expressions().size();
        ExecutableExpression expressions[] = new ExecutableExpression[expressionCount];
        // Elements were pushed in source order, so filling from the end restores it; {a, b} puts b
        // in index 1 first.
        for(int i = expressionCount - 1;i >= 0;i--)
            expressions[i] = (ExecutableExpression) expressionStack.pop();
        expressionStack.push(new ArrayInitializationExpression(expressions));
    }
    
    public void endVisit(ArrayType node) {
        // Replaces the component type's entry with an array type of the node's dimension count.
        TypeExpression elementType = (TypeExpression) expressionStack.pop();
        expressionStack.push(TypeExpression.forArrayType(elementType, node.getDimensions()));
    }
    
    public void endVisit(Assignment node) {
        // Only plain = is modelled; compound operators such as += abort the build.
        if(node.getOperator() != Assignment.Operator.ASSIGN)
            throw new IllegalStateException();
        ExecutableExpression rightHandSide = (ExecutableExpression) expressionStack.pop();
        LeftHandSideExpression leftHandSide = (LeftHandSideExpression) expressionStack.pop();
        expressionStack.push(new AssignmentExpression(leftHandSide, rightHandSide));
    }
    
    public void endVisit(BooleanLiteral node) {
        expressionStack.push(node.booleanValue() ? LiteralExpression.TRUE_VALUE : LiteralExpression.FALSE_VALUE);
    }
    
    public void endVisit(CastExpression node) {
        // The cast's type is visited before its operand, so the operand is on top.
        ExecutableExpression targetExpression = (ExecutableExpression) expressionStack.pop();
        TypeExpression fieldType = (TypeExpression) expressionStack.pop();
        expressionStack.push(new TypeCastExpression(fieldType, targetExpression));
    }
    
    public void endVisit(CharacterLiteral node) {
        expressionStack.push(ExecutableExpression.forValue(node.charValue()));
    }
    
    public void endVisit(ClassInstanceCreation node) {
        // Parameter types come from the resolved constructor rather than the arguments, so the
        // model records the declared signature.
        IMethodBinding methodBinding = node.resolveConstructorBinding();
        ITypeBinding parameterBindings[] = methodBinding.getParameterTypes();
        int parameterCount = parameterBindings.length;
        // A varargs call whose argument count differs from the parameter count aborts here, since
        // each argument is paired with one parameter.
        if(node.arguments().size() != parameterCount)
            throw new IllegalStateException();
        ExecutableExpression argumentExpressions[] = new ExecutableExpression[parameterCount];
        TypeExpression parameterTypes[] = new TypeExpression[parameterCount];
        // Example: new Foo(a, b) leaves the type entry, a and b; b goes to index 1, then a to
        // index 0.
        for(int i = parameterCount - 1;i >= 0;i--) {
            argumentExpressions[i] = (ExecutableExpression) expressionStack.pop();
            parameterTypes[i] = TypeExpression.forType(parameterBindings[i]);
        }
        TypeExpression definingClass = TypeExpression.forType(methodBinding.getDeclaringClass());
        // The class was taken from the binding above, so the entry pushed for the created type,
        // lying under the arguments, is dropped.
        expressionStack.pop();
        ExecutableExpression outerInstance;
        // An outer instance, as in outer.new Inner(), was visited before the type and so lies
        // beneath it.
        if(node.getExpression() == null)
            outerInstance = null;
        else
            outerInstance = (ExecutableExpression) expressionStack.pop();
        expressionStack.push(new InstanceCreationExpression(definingClass, outerInstance, parameterTypes, argumentExpressions, TypeExpression.forTypes(methodBinding.getExceptionTypes())));
    }
    
    public void endVisit(ConditionalExpression node) {
        throw new IllegalStateException();
    }
    
    public void endVisit(ConstructorInvocation node) {
        throw new IllegalStateException();
    }
    
    public void endVisit(FieldAccess node) {
        // The name child, visited after the target, pushed a field entry with no target; it is
        // dropped and the name and type are read from the node.
        expressionStack.pop();
        String fieldName = node.getName().getIdentifier();
        TypeExpression fieldType = TypeExpression.forType(node.resolveTypeBinding());
        ExecutableExpression targetExpression = (ExecutableExpression) expressionStack.pop();
        expressionStack.push(new FieldAccessExpression(targetExpression, fieldType, fieldName));
    }
    
    public void endVisit(InfixExpression node) {
        throw new IllegalStateException();
    }
    
    public void endVisit(InstanceofExpression node) {
        throw new IllegalStateException();
    }
    
    /**
     * Parameters are registered before the body is visited so names bound to them get the
     * parameter flag.
     */
    public boolean visit(MethodDeclaration node) {
        for(Iterator i = node.parameters().iterator();i.hasNext();)
            methodParameters.add(((SingleVariableDeclaration) i.next()).resolveBinding());
        return true;
    }
    
    /**
     * Removing them afterwards keeps them from affecting names outside the declaration.
     */
    public void endVisit(MethodDeclaration node) {
        for(Iterator i = node.parameters().iterator();i.hasNext();)
            methodParameters.remove(((SingleVariableDeclaration) i.next()).resolveBinding());
    }
    
    /**
     * Arguments are popped last to first as for constructors, then the method name's entry, then
     * the target if there is one.
     */
    public void endVisit(MethodInvocation node) {
        IMethodBinding methodBinding = node.resolveMethodBinding();
        ITypeBinding parameterBindings[] = methodBinding.getParameterTypes();
        int parameterCount = parameterBindings.length;
        if(node.arguments().size() != parameterCount)
            throw new IllegalStateException();
        ExecutableExpression argumentExpressions[] = new ExecutableExpression[parameterCount];
        TypeExpression parameterTypes[] = new TypeExpression[parameterCount];
        for(int i = parameterCount - 1;i >= 0;i--) {
            argumentExpressions[i] = (ExecutableExpression) expressionStack.pop();
            parameterTypes[i] = TypeExpression.forType(parameterBindings[i]);
        }
        String methodName = methodBinding.getName();
        TypeExpression returnType = TypeExpression.forType(methodBinding.getReturnType());
        TypeExpression definingClass = TypeExpression.forType(methodBinding.getDeclaringClass());
        // The method name's SimpleName has a method binding, so it pushed null; this drops it.
        expressionStack.pop();
        ExecutableExpression targetExpression;
        if(node.getExpression() == null)
            targetExpression = null;
        else
            targetExpression = (ExecutableExpression) expressionStack.pop();
        expressionStack.push(new MethodInvocationExpression(definingClass, returnType, methodName, parameterTypes, targetExpression, argumentExpressions, TypeExpression.forTypes(methodBinding.getExceptionTypes())));
    }
    
    public void endVisit(NullLiteral node) {
        expressionStack.push(LiteralExpression.NULL_VALUE);
    }
    
    public void endVisit(NumberLiteral node) {
        String token = node.getToken();
        String lower = token.toLowerCase();
        // Hex tokens test for p instead of e, f and d, since those letters are hex digits; a p
        // exponent marks a hex floating literal.
        boolean hex = lower.startsWith("0x");
        // Integer tokens are parsed as int or long. Example: "0x1FL" is long, radix 16,
        // digits "1F", giving 31. "017" is radix 8, giving 15. "0" stays decimal because of the
        // length check.
        if(token.indexOf('.') < 0 && (hex ? lower.indexOf('p') < 0 : lower.indexOf('e') < 0 && !lower.endsWith("f") && !lower.endsWith("d"))) {
            boolean longValue = false;
            if(token.endsWith("L") || token.endsWith("l")) {
                longValue = true;
                token = token.substring(0, token.length() - 1);
            }
            int radix = 10;
            if(token.startsWith("0x") || token.startsWith("0X")) {
                radix = 16;
                token = token.substring(2);
            } else
            if(token.charAt(0) == '0' && token.length() > 1) {
                radix = 8;
                token = token.substring(1);
            }
            // A token out of range, such as 2147483648 without L, or invalid for its radix, such
            // as 09, fails to parse and falls through to the throw.
            try {
                if(longValue)
                    expressionStack.push(ExecutableExpression.forValue(Long.parseLong(token, radix)));
                else
                    expressionStack.push(ExecutableExpression.forValue(Integer.parseInt(token, radix)));
                return;
            } catch(Exception exception) { }
        } else {
            // Without an F suffix the value is a double; 2.5f becomes the float 2.5 and 1e3 the
            // double 1000.0.
            boolean doubleValue = true;
            if(token.endsWith("F") || token.endsWith("f")) {
                doubleValue = false;
                token = token.substring(0, token.length() - 1);
            } else
            if(token.endsWith("D") || token.endsWith("d"))
                token = token.substring(0, token.length() - 1);
            // Both parse methods also accept hex floating strings, so 0x1p3 gives 8.0.
            try {
                if(doubleValue)
                    expressionStack.push(ExecutableExpression.forValue(Double.parseDouble(token)));
                else
                    expressionStack.push(ExecutableExpression.forValue(Float.parseFloat(token)));
                return;
            } catch(Exception exception) { }
        }
        throw new IllegalStateException();
    }
    
    public void endVisit(ParameterizedType node) {
        throw new IllegalStateException();
    }
    
    /**
     * Adds no entry, so the inner expression's entry stands for the parenthesized one.
     */
    public void endVisit(ParenthesizedExpression node) {
    }
    
    public void endVisit(PostfixExpression node) {
        throw new IllegalStateException();
    }
    
    public void endVisit(PrefixExpression node) {
        throw new IllegalStateException();
    }
    
    public void endVisit(PrimitiveType node) {
        // The primitive code's text, such as int or boolean, names the type.
        expressionStack.push(TypeExpression.forPrimitiveType(node.getPrimitiveTypeCode().toString()));
    }
    
    /**
     * Returning false stops the qualifier and name from pushing entries of their own; endVisit
     * still runs and resolves the whole name at once.
     */
    public boolean visit(QualifiedName node) {
        return false;
    }
    
    public void endVisit(QualifiedName node) {
        // Bindings that are neither type nor variable, such as a package, push null so the parent
        // still finds one entry.
        IBinding binding = node.resolveBinding();
        if(binding instanceof ITypeBinding) {
            expressionStack.push(TypeExpression.forType((ITypeBinding) binding));
        } else
        if(binding instanceof IVariableBinding) {
            IVariableBinding variable = (IVariableBinding) binding;
            TypeExpression variableType = TypeExpression.forType(variable.getType());
            String variableName = variable.getName();
            if(variable.isField()) {
                // For a.b the qualifier is walked explicitly, since visit skipped it, and the one
                // entry it pushes becomes the access target.
                node.getQualifier().accept(this);
                ExecutableExpression expression = (ExecutableExpression) expressionStack.pop();
                expressionStack.push(new FieldAccessExpression(expression, variableType, variableName));
            } else
                expressionStack.push(new VariableAccessExpression(variableType, variableName, !methodParameters.contains(variable)));
        } else
            expressionStack.push(null);
    }
    
    public boolean visit(QualifiedType node) {
        return false;
    }
    
    public void endVisit(QualifiedType node) {
        expressionStack.push(TypeExpression.forType(node.resolveBinding()));
    }
    
    public void endVisit(SimpleName node) {
        // An unqualified field gets a null target; a method name's binding is neither type nor
        // variable, so it pushes the null that endVisit(MethodInvocation) drops.
        IBinding binding = node.resolveBinding();
        if(binding instanceof ITypeBinding) {
            expressionStack.push(TypeExpression.forType((ITypeBinding) binding));
        } else
        if(binding instanceof IVariableBinding) {
            IVariableBinding variable = (IVariableBinding) binding;
            TypeExpression variableType = TypeExpression.forType(variable.getType());
            String variableName = variable.getName();
            if(variable.isField())
                expressionStack.push(new FieldAccessExpression(null, variableType, variableName));
            else
                expressionStack.push(new VariableAccessExpression(variableType, variableName, !methodParameters.contains(variable)));
        } else
            expressionStack.push(null);
    }
    
    /**
     * As with qualified names, children are skipped and the type's binding gives the whole type.
     */
    public boolean visit(SimpleType node) {
        return false;
    }
    
    public void endVisit(SimpleType node) {
        expressionStack.push(TypeExpression.forType(node.resolveBinding()));
    }
    
    public void endVisit(StringLiteral node) {
        // getLiteralValue gives the text without quotes and with escapes resolved, so the literal
        // holds the runtime string.
        expressionStack.push(new LiteralExpression("java.lang.String", node.getLiteralValue()));
    }
    
    public void endVisit(SuperConstructorInvocation node) {	
        throw new IllegalStateException();
    }
    
    public void endVisit(SuperFieldAccess node) {
        throw new IllegalStateException();
    }
    
    public void endVisit(SuperMethodInvocation node) {
        throw new IllegalStateException();
    }
    
    /**
     * With this unsupported, a this.x field access also aborts the build.
     */
    public void endVisit(ThisExpression node) {	
        throw new IllegalStateException();
    }
    
    /**
     * Returning false keeps the inner type from being pushed; the entry is a class literal of the
     * named type's binding.
     */
    public boolean visit(TypeLiteral node) {
        return false;
    }
    
    public void endVisit(TypeLiteral node) {
        expressionStack.push(new TypeLiteralExpression(TypeExpression.forType(node.getType().resolveBinding())));
    }

}
