/*
 * Builds an executable expression that runs one test method of the first type in a compilation
 * unit. The test class is created through its single-String constructor, with the method name as
 * the argument, when such a constructor exists, and with no arguments otherwise. If the class has
 * neither a zero-argument setUp nor tearDown, the result is a single call on a new instance.
 * Otherwise it is a sequence that stores the instance in a variable named test and calls setUp,
 * the test method and tearDown on it, in that order, skipping whichever hook is missing.
 */
package com.lanrivia.assist.eclipse.junit.model.exec;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class MethodInvocationExpressionGenerator {
	public MethodInvocationExpressionGenerator() {
		super();
	}
	public ExecutableExpression generate(ICompilationUnit cu, String methodName) {
		// Stays empty if getAllTypes fails, so that failure is logged and then surfaces as the
		// IllegalStateException at the end.
		IType[] allTypes = new IType[0];
		
		try {
			allTypes = cu.getAllTypes();
		} catch (JavaModelException e) {
			CodeProTestsEditorPlugin.log(e);
		}
		
		IType primaryType = null;
		if (allTypes.length > 0) {
			// Only the first type reported is used as the test class; any other types are ignored.
			primaryType = allTypes[0];
		
			TypeExpression targetExpression = TypeExpression.forType(primaryType);		
			ArrayList expressions = new ArrayList();	
			TypeExpression[] typesForConstructor = MethodInvocationExpression.EMPTY_PARAMETER_TYPES;
			ExecutableExpression[] argumentsForConstructor = MethodInvocationExpression.EMPTY_ARGUMENTS;
			
			// "QString;" is the JDT unresolved signature of a type written String, so this looks
			// up a constructor with one String parameter. getMethod returns a handle whether or
			// not such a constructor is declared, so exists decides.
			IMethod constructorWithString = primaryType.getMethod(primaryType.getElementName(),
					new String[]{"QString;"});
			
			if (constructorWithString != null && constructorWithString.exists()) {
				typesForConstructor = new TypeExpression[]{
					TypeExpression.forType("java.lang", "String")};
				argumentsForConstructor = new ExecutableExpression[]{ExecutableExpression.forValue(
						methodName)};
			}

			// see if this has either the setUp or tearDown methods (are they public or private?)
			IMethod setUpMethod = primaryType.getMethod("setUp", new String[0]);
			IMethod tearDownMethod = primaryType.getMethod("tearDown", new String[0]);
			
			// getMethod with an empty parameter array only matches zero-argument setUp and
			// tearDown methods.
			if (!setUpMethod.exists() && !tearDownMethod.exists()) {	
				// The new instance is the call's receiver, so creating the object and calling the
				// method form one expression.
				MethodInvocationExpression mie = new MethodInvocationExpression(
						targetExpression,
						TypeExpression.forPrimitiveType("void"),
						methodName,
						MethodInvocationExpression.EMPTY_PARAMETER_TYPES,
						new InstanceCreationExpression(
								TypeExpression.forType(primaryType),
								typesForConstructor,
								argumentsForConstructor,
								MethodInvocationExpression.EMPTY_EXCEPTION_TYPES),
						MethodInvocationExpression.EMPTY_ARGUMENTS,
						MethodInvocationExpression.EMPTY_EXCEPTION_TYPES);
			
				return mie;
			} else {
				// The variable named test receives the new instance once and is the receiver of
				// every later call in the sequence.
				VariableAccessExpression testVarExpr = new VariableAccessExpression(targetExpression, "test");
				AssignmentExpression assignTestVar = new AssignmentExpression(testVarExpr, new InstanceCreationExpression(
						TypeExpression.forType(primaryType),
						typesForConstructor,
						argumentsForConstructor,
						MethodInvocationExpression.EMPTY_EXCEPTION_TYPES));
				
				expressions.add(assignTestVar);
				
				if (setUpMethod.exists()) {
					expressions.add(new MethodInvocationExpression(
							targetExpression, 
							TypeExpression.forPrimitiveType("void"), 
							"setUp", 
							MethodInvocationExpression.EMPTY_PARAMETER_TYPES, 
							testVarExpr, 
							MethodInvocationExpression.EMPTY_ARGUMENTS,
							MethodInvocationExpression.EMPTY_EXCEPTION_TYPES));
				}
				
				// Records where the test-method call sits in the list: 2 when setUp is present,
				// after the assignment and setUp, and 1 otherwise; this index is passed to
				// ExpressionSequence with the list.
				int index = expressions.size();
				expressions.add(new MethodInvocationExpression(
							targetExpression, 
							TypeExpression.forPrimitiveType("void"), 
							methodName, 
							MethodInvocationExpression.EMPTY_PARAMETER_TYPES, 
							testVarExpr, 
							MethodInvocationExpression.EMPTY_ARGUMENTS,
							MethodInvocationExpression.EMPTY_EXCEPTION_TYPES));
				
				if (tearDownMethod.exists()) {
					expressions.add(new MethodInvocationExpression(
								targetExpression, 
								TypeExpression.forPrimitiveType("void"), 
								"tearDown", 
								MethodInvocationExpression.EMPTY_PARAMETER_TYPES, 
								testVarExpr, 
								MethodInvocationExpression.EMPTY_ARGUMENTS,
								MethodInvocationExpression.EMPTY_EXCEPTION_TYPES));
				}
			
				return new ExpressionSequence(index, expressions);
			}
			
			
		} else {
			// A compilation unit with no types, or whose types could not be read, cannot yield a
			// test invocation.
			throw new IllegalStateException();
		}
	}
}
