/*
 * Flags validation methods in JSF validators or backing beans that neither call addMessage on a
 * FacesContext nor throw a ValidatorException. The rule loads the assistant class by name and
 * builds an Auditor. The Auditor filters types in tryEnterInterestingType, then picks methods with
 * the void (FacesContext, UIComponent, Object) signature. Entering such a method pushes a false
 * flag onto callFound. The visit methods set the top flag when they see a qualifying call or
 * throw. Leaving the method pops the flag and reports the method name if it is still false.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ValidatorDoesNotCallAddMessage extends CompilationUnitAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.noValidationMessage.missing";
	
	/**
	 * The third parameter must have exactly this qualified name, so a narrower parameter type such
	 * as String does not match.
	 */
	private static final String OBJECT_FQN = "java.lang.Object"; //$NON-NLS-1$
	
	/**
	 * Static cache for the assistant class, filled on the first createAnalysisAssistants call so
	 * that later calls skip Class.forName.
	 */
	static Class assistantClass;

	public ValidatorDoesNotCallAddMessage()
	{
		super();
	}

	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class cls = assistantClass;
		// The lookup by name happens only while the cache is empty. A missing class is rethrown as
		// NoClassDefFoundError, which is an Error, so code catching Exception will not intercept
		// it.
		if (cls == null) {
			try {
				cls = Class.forName("com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			assistantClass = cls;
		}
		// Registration with the context runs on every call, whether the class came from the cache
		// or from the lookup.
		context.createAnalysisAssistant(cls);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the owning rule and once as the AnalysisItem the
		// Auditor reports against.
		return new Auditor(this, context, this);
	}

	static public class Auditor extends StringMethodAuditor
	{
		/**
		 * One flag is pushed per entered matched method, so the top flag always belongs to the
		 * method most recently entered and not yet left.
		 */
		private BooleanStack callFound;

		final ValidatorDoesNotCallAddMessage rule;

		public Auditor(
			ValidatorDoesNotCallAddMessage rule,
			AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);

			this.rule = rule;
			callFound = new BooleanStack();
		}

		/**
		 * Abstract types and types without a binding are skipped. Any other type is entered only
		 * if it is a subtype of javax.faces.validator.Validator or the assistant reports its
		 * qualified name as a backing bean.
		 */
		protected boolean tryEnterInterestingType(TypeDeclaration node)
		{
			// Abstract classes are not interesting
			int modifiers = node.getModifiers();
			if ((modifiers & Modifier.ABSTRACT) != 0)
			{
				return false;
			}

			// Get the resolved type binding
			ITypeBinding typeBinding = node.resolveBinding();
			if (typeBinding == null)
			{
				addIncompleteBindingsViolation();
				return false;
			}

			// Find if type is an interesting type
			boolean isValidator = ITypeBindingUtilities.isSubtype(typeBinding, "javax.faces.validator.Validator");
			
			// Continue if we got any type
			return (isValidator || getAssistant().isBackingBean(typeBinding.getQualifiedName()));
		}

		/**
		 * Matches only void methods with exactly three parameters typed FacesContext, UIComponent
		 * and Object by qualified name. For example, validate(FacesContext, UIComponent, Object)
		 * matches, while the same method returning boolean or taking a fourth parameter does not.
		 */
		protected boolean isInterestingMethod(MethodDeclaration node) {
			// Get the return type
			Type returnType = ASTNodeUtilities.getReturnType(node);
			if (returnType == null)
			{
				// Constructor - not interesting
				return false;
			}
			ITypeBinding returnTypeBinding = returnType.resolveBinding();
			if (returnTypeBinding == null)
			{
				addIncompleteBindingsViolation();
				return false;
			}
			String returnTypeFQN = returnTypeBinding.getQualifiedName();
			boolean void_return = "void".equals(returnTypeFQN);

			// Get formal parameters
			List params = node.parameters();
			int paramCount = params.size();
			// Up to three parameter types are resolved even when there are more. Each unresolved
			// type records an incomplete-bindings violation through getQualifiedName and becomes
			// null, which then fails its equals check.
			String param1FQN = paramCount < 1
				? null
				: getQualifiedName(((SingleVariableDeclaration) params.get(0)).getType().resolveBinding());
			String param2FQN = paramCount < 2
				? null
				: getQualifiedName(((SingleVariableDeclaration) params.get(1)).getType().resolveBinding());
			String param3FQN = paramCount < 3
				? null
				: getQualifiedName(((SingleVariableDeclaration) params.get(2)).getType().resolveBinding());
			// Try to match signature
			if (paramCount == 3 && void_return &&      // void
			"javax.faces.context.FacesContext".equals(param1FQN) &&  // (FacesContext
			"javax.faces.component.UIComponent".equals(param2FQN) &&  // UIComponent
			OBJECT_FQN.equals(param3FQN))                //  Object)
			{
				return true;
			}
			else
			{
				return false; // Uninteresting method
			}
		}
		
		/**
		 * Returns the binding's qualified name, or null after recording an incomplete-bindings
		 * violation when the binding is missing.
		 */
		private String getQualifiedName(ITypeBinding binding) {
			String result = null;
			if (binding == null) {
				addIncompleteBindingsViolation();
			} else {
				result = binding.getQualifiedName();
			}
			return result;
		}

		/**
		 * This auditor selects methods by full signature in isInterestingMethod, so this
		 * name-based hook throws UnsupportedOperationException instead of answering.
		 */
		protected boolean isInterestingMethodName(String name)
		{
			throw new UnsupportedOperationException("Should not be called");
		}

		protected boolean enterInterestingMethod(MethodDeclaration node)
		{
			// Every matched method starts with a false flag, which stays false unless a qualifying
			// call or throw is visited before the method is left.
			callFound.push(false);
			return true;
		}

		protected void leaveInterestingMethod(MethodDeclaration node)
		{
			// Check if call is missing
			if (!callFound.pop())
			{
				createViolation(VIOLATION_ID, node.getName(), new String[2]);
			}
		}

		/**
		 * Inside a matched method, the flag is set only by a call named addMessage with an
		 * explicit receiver whose type is exactly javax.faces.context.FacesContext. An unqualified
		 * addMessage() or a receiver of a subclass type does not count. Returning false there
		 * stops descent into the call's receiver and arguments; outside a matched method, true
		 * lets traversal continue.
		 */
		public boolean visit(MethodInvocation node)
		{
			if (isInsideInterestingMethod())
			{
				// Get method name
				String methodName = node.getName().getIdentifier();

				if ("addMessage".equals(methodName))
				{
					// Get expressions
					Expression receiver = node.getExpression();
					if (receiver != null)
					{
						// Get the binding for the receiving type
						ITypeBinding receiverBinding =
							receiver.resolveTypeBinding();
						if (receiverBinding == null)
						{
							addIncompleteBindingsViolation();
							return false;
						}

						// Get the type of the receiver
						String targetFQN = receiverBinding.getQualifiedName();
						
						// Call found if receiver is a FacesContext
						if ("javax.faces.context.FacesContext".equals(targetFQN))
						{
							callFound.replaceTop(true);
						}
					}
				}
				return false;
			}

			return true;
		}

		/**
		 * A throw whose expression type is exactly javax.faces.validator.ValidatorException
		 * satisfies the method just as a call would; a subclass of that exception does not.
		 * Returning false skips the thrown expression's children.
		 */
		public boolean visit(ThrowStatement node)
		{
			Expression expr = node.getExpression();
			ITypeBinding binding = expr.resolveTypeBinding();
			if (binding == null) {
				addIncompleteBindingsViolation();
				return false;
			}
			String fqn = binding.getQualifiedName();
			if ("javax.faces.validator.ValidatorException".equals(fqn)) {
				callFound.replaceTop(true);
			}
			
			return false;
		}
	}
}
