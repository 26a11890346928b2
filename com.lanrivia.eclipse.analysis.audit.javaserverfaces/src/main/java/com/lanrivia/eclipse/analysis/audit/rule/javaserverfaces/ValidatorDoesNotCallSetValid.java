/*
 * Flags validation methods in JSF validators or backing beans that neither call setValid on a
 * UIInput receiver nor throw a ValidatorException. The rule loads the assistant class by name and
 * creates an Auditor. The Auditor enters non-abstract Validator subtypes or backing beans, then
 * picks void methods shaped (FacesContext, UIComponent, Object). Each such method pushes a false
 * flag onto callFound. A setValid call on a UIInput or a subtype, or a throw of
 * ValidatorException, sets the top flag. On leaving, the flag is popped and a false result is
 * reported on the method name.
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

public class ValidatorDoesNotCallSetValid extends CompilationUnitAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.incompleteValidationMethod.incomplete";
	
	/**
	 * The third parameter must match this qualified name exactly, so an Object parameter matches
	 * while a String parameter does not.
	 */
	private static final String OBJECT_FQN = "java.lang.Object"; //$NON-NLS-1$
	
	/**
	 * Static cache for the assistant class; only the first call with an empty cache performs
	 * Class.forName.
	 */
	static Class assistantClass;

	public ValidatorDoesNotCallSetValid()
	{
		super();
	}
	
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class cls = assistantClass;
		// A ClassNotFoundException from the lookup is rethrown as NoClassDefFoundError, an Error
		// rather than a checked exception.
		if (cls == null) {
			try {
				cls = Class.forName("com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			assistantClass = cls;
		}
		// The context receives the class on every call, cached or freshly looked up.
		context.createAnalysisAssistant(cls);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule itself serves both as the Auditor's rule and as the AnalysisItem that
		// violations are attached to.
		return new Auditor(this, context, this);
	}


	static public class Auditor extends StringMethodAuditor {
		/**
		 * Holds one flag per matched method currently entered; the top entry belongs to the
		 * innermost one.
		 */
		private BooleanStack callFound;

		final ValidatorDoesNotCallSetValid rule;

		public Auditor(ValidatorDoesNotCallSetValid rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);

			this.rule = rule;
			callFound = new BooleanStack();
		}

		/**
		 * Skips abstract types and types whose binding cannot be resolved, the latter also
		 * recording an incomplete-bindings violation. A remaining type is entered when it is a
		 * Validator subtype or the assistant reports it as a backing bean.
		 */
		protected boolean tryEnterInterestingType(TypeDeclaration node)
		{
			// Abstract classes are not interesting
			int modifiers = node.getModifiers();
			if ((modifiers & Modifier.ABSTRACT) != 0) {
				return false;
			}

			// Get the resolved type binding
			ITypeBinding typeBinding = node.resolveBinding();
			if (typeBinding == null) {
				addIncompleteBindingsViolation();
				return false;
			}

			// Find if type is an interesting type
			boolean isValidator = ITypeBindingUtilities.isSubtype(typeBinding, "javax.faces.validator.Validator");
			
			// Continue if we got any type
			return (isValidator || getAssistant().isBackingBean(typeBinding.getQualifiedName()));
		}

		/**
		 * Accepts only void methods with exactly three parameters typed FacesContext, UIComponent
		 * and Object. A constructor has no return type and is rejected first, and an unresolved
		 * return type records an incomplete-bindings violation.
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
			// Each of the first three parameter types is resolved when present; an unresolved one
			// yields null and so fails the signature match.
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
		 * Gives the qualified name of the binding, or null when it is missing, in which case an
		 * incomplete-bindings violation is recorded.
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
		 * Methods are chosen by signature in isInterestingMethod, so this name hook throws if
		 * invoked.
		 */
		protected boolean isInterestingMethodName(String name)
		{
			throw new UnsupportedOperationException("Should not be called");
		}

		protected boolean enterInterestingMethod(MethodDeclaration node)
		{
			// The method starts unsatisfied; a later visit may set this top flag to true.
			callFound.push(false);
			return true;
		}

		protected void leaveInterestingMethod(MethodDeclaration node)
		{
			// Check if call is missing
			if (!callFound.pop())
			{
				// Reached only when no qualifying setValid call or ValidatorException throw was
				// seen in the method; the report goes on the method's name.
				createViolation(VIOLATION_ID, node.getName(), new String[2]);
			}
		}

		/**
		 * Inside a matched method, only setValid with an explicit receiver counts, and its type
		 * must be javax.faces.component.UIInput or one of its subtypes. For example,
		 * input.setValid(false) with input typed as UIInput sets the flag, while a bare
		 * setValid(false) does not. Returning false there skips the call's children; elsewhere,
		 * true keeps traversing.
		 */
		public boolean visit(MethodInvocation node)
		{
			if (isInsideInterestingMethod())
			{
				// Get method name
				String methodName = node.getName().getIdentifier();

				if ("setValid".equals(methodName))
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
						
						// Call found if receiver is a UIInput
						if ("javax.faces.component.UIInput".equals(targetFQN)
							|| ITypeBindingUtilities.isSubtype(receiverBinding, "javax.faces.component.UIInput"))
						{
							// The receiver type must be UIInput or one of its subclasses.
							callFound.replaceTop(true);
						}
					}
				}
				return false;
			}

			return true;
		}

		/**
		 * Throwing exactly javax.faces.validator.ValidatorException marks the current method as
		 * satisfied. An unresolved thrown type records an incomplete-bindings violation instead.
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
