/*
 * Models calls on javax.servlet.ServletRequest for the dataflow analysis by turning each
 * recognized instance call into an ExpressionResult that holds a value set and, for getParameter,
 * a pseudo variable. process checks the resolved method binding and then dispatches on the method
 * name to one handler per method. Most handlers yield null, the same value process returns for
 * calls it does not handle, while the port and content-length handlers yield integer ranges.
 * getParameter maps a constant name to a PseudoVariable cached on the request's ReferenceValueSet
 * under a prefixed key, so repeated reads of one parameter on one request value share a variable
 * whose value comes from the current VariableStates.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.MethodBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

public class ServletRequestHelper extends MemberDecoratorHelper {

	/**
	 * Key prefix for pseudo variables stored on a request's ReferenceValueSet, with the parameter
	 * name appended directly, so getParameter("id") is keyed as "parameter:id".
	 */
	public static final String PARAMETER_VARIABLE_PREFIX = "parameter:";
	/**
	 * The inclusive range 0 to 65535 of a 16-bit TCP/UDP port; this one instance is returned by
	 * all three port handlers, so it is shared rather than built for each call.
	 */
	private static final IntegerValueSet PORT_NUMBER_RANGE = new IntegerValueSet(IntegerValueSet.TYPE_INT, 0L, 65535L);

	/**
	 * Returns null for an unresolved binding, a declaring class that isType does not match as
	 * javax.servlet.ServletRequest, a static method or a name that is not listed. Dispatch uses
	 * the simple name, so every overload with a given name reaches the same handler. Only
	 * getParameter also receives the decorator's current variable states.
	 */
	@Override
	public ExpressionResult process(
		MemberDecorator memberDecorator, MethodInvocation node,
		ExpressionResult expression, ExpressionResult[] arguments) {

		IMethodBinding methodBinding = node.resolveMethodBinding();

		// Without a binding the declaring type cannot be checked, so no result is produced.
		if (methodBinding == null) {
			return null;
		}
		if (!ITypeBindingUtilities.isType(
				methodBinding.getDeclaringClass(), "javax.servlet", "ServletRequest")) {
     		return null;
		}

		String methodName = methodBinding.getName();

		// Any Throwable raised by a handler, including the IllegalArgumentException from
		// getParameterVariable, is caught below, and the call then falls through to the final
		// return null.
		try {
			if (Modifier.isStatic(methodBinding.getModifiers())) {
				return null;
			} else if (methodName.equals("getAttribute")) { //$NON-NLS-1$
				return processGetAttribute(node, expression, arguments);
			} else if (methodName.equals("getAttributeNames")) { //$NON-NLS-1$
				return processGetAttributeNames(node, expression, arguments);
			} else if (methodName.equals("getCharacterEncoding")) { //$NON-NLS-1$
				return processGetCharacterEncoding(node, expression, arguments);
			} else if (methodName.equals("getContentLength")) { //$NON-NLS-1$
				return processGetContentLength(node, expression, arguments);
			} else if (methodName.equals("getContentType")) { //$NON-NLS-1$
				return processGetContentType(node, expression, arguments);
			} else if (methodName.equals("getInputStream")) { //$NON-NLS-1$
				return processGetInputStream(node, expression, arguments);
			} else if (methodName.equals("getLocalAddr")) { //$NON-NLS-1$
				return processGetLocalAddr(node, expression, arguments);
			} else if (methodName.equals("getLocalName")) { //$NON-NLS-1$
				return processGetLocalName(node, expression, arguments);
			} else if (methodName.equals("getLocalPort")) { //$NON-NLS-1$
				return processGetLocalPort(node, expression, arguments);
			} else if (methodName.equals("getLocale")) { //$NON-NLS-1$
				return processGetLocale(node, expression, arguments);
			} else if (methodName.equals("getLocales")) { //$NON-NLS-1$
				return processGetLocales(node, expression, arguments);
			} else if (methodName.equals("getParameter")) { //$NON-NLS-1$
				// This is the only handler that needs flow state: the pseudo variable's value is
				// read from the states current at this call.
				return processGetParameter(
					memberDecorator.getCurrentStates(), node, expression,
					arguments);
			} else if (methodName.equals("getParameterMap")) { //$NON-NLS-1$
				return processGetParameterMap(node, expression, arguments);
			} else if (methodName.equals("getParameterNames")) { //$NON-NLS-1$
				return processGetParameterNames(node, expression, arguments);
			} else if (methodName.equals("getParameterValues")) { //$NON-NLS-1$
				return processGetParameterValues(node, expression, arguments);
			} else if (methodName.equals("getProtocol")) { //$NON-NLS-1$
				return processGetProtocol(node, expression, arguments);
			} else if (methodName.equals("getReader")) { //$NON-NLS-1$
				return processGetReader(node, expression, arguments);
			} else if (methodName.equals("getRealPath")) { //$NON-NLS-1$
				return processGetRealPath(node, expression, arguments);
			} else if (methodName.equals("getRemoteAddr")) { //$NON-NLS-1$
				return processGetRemoteAddr(node, expression, arguments);
			} else if (methodName.equals("getRemoteHost")) { //$NON-NLS-1$
				return processGetRemoteHost(node, expression, arguments);
			} else if (methodName.equals("getRemotePort")) { //$NON-NLS-1$
				return processGetRemotePort(node, expression, arguments);
			} else if (methodName.equals("getRequestDispatcher")) { //$NON-NLS-1$
				return processGetRequestDispatcher(node, expression, arguments);
			} else if (methodName.equals("getScheme")) { //$NON-NLS-1$
				return processGetScheme(node, expression, arguments);
			} else if (methodName.equals("getServerName")) { //$NON-NLS-1$
				return processGetServerName(node, expression, arguments);
			} else if (methodName.equals("getServerPort")) { //$NON-NLS-1$
				return processGetServerPort(node, expression, arguments);
			} else if (methodName.equals("isSecure")) { //$NON-NLS-1$
				return processIsSecure(node, expression, arguments);
			} else if (methodName.equals("removeAttribute")) { //$NON-NLS-1$
				return processRemoveAttribute(node, expression, arguments);
			} else if (methodName.equals("setAttribute")) { //$NON-NLS-1$
				return processSetAttribute(node, expression, arguments);
			} else if (methodName.equals("setCharacterEncoding")) { //$NON-NLS-1$
				return processSetCharacterEncoding(node, expression, arguments);
			}
		} catch (Throwable e) {
		}
		
		// Reached for names that are not listed and after a caught Throwable.
		return null;
	}
	
	/**
	 * This handler and the other handlers that return null give no result for the call, the same
	 * outcome as a method that is not listed.
	 */
	private ExpressionResult processGetAttribute(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetAttributeNames(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetCharacterEncoding(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetContentLength(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// The servlet API returns -1 when the length is unknown, so the range runs from -1 through
		// Integer.MAX_VALUE instead of covering only the non-negative ints.
		return new ExpressionResult(null, new IntegerValueSet(IntegerValueSet.TYPE_INT, -1L, Integer.MAX_VALUE));
	}
	
	private ExpressionResult processGetContentType(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetInputStream(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetLocalAddr(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetLocalName(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetLocalPort(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		// Attaches no variable and uses the shared port range as the value; the remote and server
		// port handlers below do the same.
		return new ExpressionResult(null, PORT_NUMBER_RANGE);
	}
	
	private ExpressionResult processGetLocale(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetLocales(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetParameter(
		VariableStates variableStates, MethodInvocation node, ExpressionResult expression,
		ExpressionResult[] arguments) {
		
		// arguments[0] is the parameter-name argument; ServletRequest.getParameter takes exactly
		// one String, so index 0 is present for this method.
		PseudoVariable variable = getParameterVariable(expression, arguments[0]);
		
		// The result holds both the pseudo variable and its value in the current states, so two
		// reads of the same name on the same request value refer to one variable.
		if (variable != null) {
			return new ExpressionResult(variable, variable.getValue(variableStates));
		} else {
			return null;
		}
	}
	
	private ExpressionResult processGetParameterMap(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetParameterNames(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetParameterValues(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetProtocol(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetReader(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetRealPath(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetRemoteAddr(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetRemoteHost(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetRemotePort(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return new ExpressionResult(null, PORT_NUMBER_RANGE);
	}
	
	private ExpressionResult processGetRequestDispatcher(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetScheme(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetServerName(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processGetServerPort(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return new ExpressionResult(null, PORT_NUMBER_RANGE);
	}
	
	private ExpressionResult processIsSecure(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processRemoveAttribute(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processSetAttribute(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}
	
	private ExpressionResult processSetCharacterEncoding(
		MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
		
		return null;
	}

	/**
	 * Reduces the name argument to a single constant string before the variable lookup. Only a
	 * StringValueSet whose values are all known and number exactly one qualifies: a literal "id"
	 * gives "id", while a name that may be "a" or "b", or any value that is not a StringValueSet,
	 * gives null and no variable.
	 */
	private PseudoVariable getParameterVariable(ExpressionResult requestResult, ExpressionResult parameterResult) {
		ValueSet paramValue = parameterResult.getValue();

		if (paramValue instanceof StringValueSet) {
			StringValueSet stringValueSet = (StringValueSet) paramValue;

			if (stringValueSet.hasOnlyKnownValues()) {
				String[] params = stringValueSet.getKnownValues();

				if (params.length == 1) {
					return getParameterVariable(requestResult, params[0]);
				}
			}
		}

		return null;
	}

	/**
	 * Finds or creates the pseudo variable for one parameter name on the request's reference
	 * value, and returns null when the request value is not a ReferenceValueSet. The first use of
	 * a name builds the variable and registers it under the prefixed key, so later calls with that
	 * name on the same value set return the identical instance.
	 */
	private PseudoVariable getParameterVariable(ExpressionResult requestResult, String parameterName) {
		ValueSet requestValue = requestResult.getValue();

		if (requestValue instanceof ReferenceValueSet) {
			ReferenceValueSet refValueSet = (ReferenceValueSet) requestValue;

			// For parameterName "id" this gives "parameter:id".
			String variableName = new StringBuffer(PARAMETER_VARIABLE_PREFIX).append(parameterName).toString();

			PseudoVariable variable = refValueSet.getPseudoVariable(variableName);
			if (variable == null) {
				// getParameter is looked up on the request's own type binding, which is taken from
				// the reference value set's type.
				ITypeBinding declaringClass = refValueSet.getType().getTypeBinding();

				// The lookup uses a method key for getParameter with one java.lang.String
				// parameter.
				IMethodBinding getMethod = ASTNodeUtilities.findMethod(
					declaringClass, "getParameter(Qjava.lang.String;)");

				if (getMethod == null) {
					// The exception names the type that lacks getParameter(String); process
					// catches it and returns null for the call.
					throw new IllegalArgumentException(
						new StringBuffer("Invalid binding for javax.servlet.ServletRequest: ").append(
							declaringClass.getQualifiedName()).toString());
				}

				// A single literal holding the parameter name serves as the getter's only argument
				// and as the first entry of setStatements.
				ExecutableExpression keyNameExpression = LiteralExpression.forValue(parameterName);

				ExecutableExpression[] arguments = {
					keyNameExpression
				};

				ExecutableExpression[] setStatements = {
					keyNameExpression, null
				};

				variable = new PseudoVariable(
					new MethodBasedAccessor(getMethod, arguments, null, setStatements), refValueSet);

				// Registering the new variable here is what lets the lookup above succeed on the
				// next call with this name; without it each call would create a separate variable
				// and reads would not share state.
				refValueSet.definePseudoVariable(variableName, variable);
			}

			return variable;
		}

		return null;
	}
}
