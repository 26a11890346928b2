/*
 * For each type that implements both the XWork Action and Validateable interfaces, finds its
 * no-argument String execute() and no-argument void validate() declared in the type body, then
 * registers an implied invocation linking them on the TypeDecorator. The anonymous
 * FlowPathPredicate, evaluated per flow path, rejects paths that threw. Otherwise it looks up the
 * final states of validate's decoration on that path, reads the value of `this`, and defers to
 * ValidationAwareHelper.hasNoErrors, so only paths whose error and message counts are absent or
 * exactly zero are accepted.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.dataflow.decoration.MethodDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decorator.TypeDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.TypeDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathPredicate;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class ValidateableActionHelper extends TypeDecoratorHelper
{
	public void preDecorate(TypeDecorator typeDecorator, AbstractTypeDeclaration typeDeclaration)
	{
		// Captured by the anonymous predicate, together with validateMethod and typeDecorator, so
		// it is used again each time a flow path is evaluated.
		final ITypeBinding declaringClass = ASTNodeUtilities.getTypeBinding(typeDeclaration);

		if (isValidateableAction(declaringClass))
		{
			// Each finder returns the first match in declaration order and sees only members
			// declared directly in this body, not inherited methods.
			final MethodDeclaration executeMethod = findExecuteMethod(typeDeclaration.bodyDeclarations());
			final MethodDeclaration validateMethod = findValidateMethod(typeDeclaration.bodyDeclarations());
			// If either method is missing, nothing is registered for this type.
			if (executeMethod != null && validateMethod != null)
			{
				typeDecorator.addImpliedInvocation(executeMethod, validateMethod, new FlowPathPredicate()
				{
					public boolean evaluate(FlowPath flowPath)
					{
						// When an exception is thrown, an error occurred. Stop execution.
						if (flowPath.getThrownException() != null)
						{
							return false;
						}

						// The decoration is read from an AST node property; it is null when
						// validate has not been decorated, which falls through to accepting the
						// path.
						MethodDecoration decoration = (MethodDecoration)validateMethod.getProperty("com.lanrivia.property.dataflow.decoration");
						if (decoration != null)
						{
							VariableStates finalStates = decoration.getFinalStates(flowPath);
							Variable thisVariable = typeDecorator.getVariableMap().getThis(declaringClass);
	
							// When `this` has no value at the end of the path, no counts were
							// recorded on it, so the path counts as error-free.
							if (finalStates.hasValueFor(thisVariable))
							{
								// The cast assumes `this` always holds a reference value set.
								ReferenceValueSet thisValue = (ReferenceValueSet)thisVariable.getValue(finalStates);
								return ValidationAwareHelper.hasNoErrors(finalStates, thisValue);
							}

							return true;
						}

						// Do not know what the result is... default to no errors
						return true;
					}
				});
			}
		}
	}

	/**
	 * Both interfaces are required; an Action that is not Validateable is skipped.
	 */
	private boolean isValidateableAction(ITypeBinding typeBinding)
	{
		// Must implement the Action and Validateable interfaces.
		if (ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "com.opensymphony.xwork2", "Action") &&
			ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "com.opensymphony.xwork2", "Validateable"))
		{
			return true;
		}

		return false;
	}

	/**
	 * Overloads of execute with parameters, or with a non-String return type, do not match.
	 */
	private boolean isExecuteMethod(MethodDeclaration methodDeclaration)
	{
		if (methodDeclaration.getName().getIdentifier().equals("execute") &&
			methodDeclaration.parameters().isEmpty() &&
			ITypeBindingUtilities.isString(ASTNodeUtilities.getReturnType(methodDeclaration).resolveBinding()))
		{
			return true;
		}

		return false;
	}

	private MethodDeclaration findExecuteMethod(List typeMembers)
	{
		for (Iterator members = typeMembers.iterator(); members.hasNext();)
		{
			BodyDeclaration member = (BodyDeclaration)members.next();
			if (member instanceof MethodDeclaration && isExecuteMethod((MethodDeclaration)member))
			{
				return (MethodDeclaration)member;
			}
		}

		return null;
	}

	/**
	 * Only the parameterless void validate() matches.
	 */
	private boolean isValidateMethod(MethodDeclaration methodDeclaration)
	{
		if (methodDeclaration.getName().getIdentifier().equals("validate") &&
			methodDeclaration.parameters().isEmpty() &&
			ASTNodeUtilities.isVoid(ASTNodeUtilities.getReturnType(methodDeclaration)))
		{
			return true;
		}

		return false;
	}

	private MethodDeclaration findValidateMethod(List typeMembers)
	{
		for (Iterator members = typeMembers.iterator(); members.hasNext();)
		{
			BodyDeclaration member = (BodyDeclaration)members.next();
			if (member instanceof MethodDeclaration && isValidateMethod((MethodDeclaration)member))
			{
				return (MethodDeclaration)member;
			}
		}

		return null;
	}
}
