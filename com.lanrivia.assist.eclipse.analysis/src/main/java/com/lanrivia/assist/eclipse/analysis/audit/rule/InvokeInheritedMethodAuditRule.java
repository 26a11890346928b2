package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * This rule checks to make sure that a method overriding a method of a given
 * superclass actually invokes that method somewhere in its body, thereby most
 * likely actually overriding the given inherited method.  One common
 * scenario where this rule is useful is to ensure that lifecycle methods
 * (for example, render or sessionDefunct) invoke the corresponding
 * superclass method so that all superclass processing is done.  Note: 
 * currently, the super method is not verified, only that there is an inherited
 * method with a matching signature.
 * <p>
 * Configuration:<br>
 * <ol>
 * <li>class - the full-qualified class name of the class who's overriding
 * 			           methods are being checked.
 * <li>method - the method signature of the method which is being checked.
 * 						      This can not specify declaring class (it is assumed to be that
 *                of the class specified), just the name and parameter types.
 *                Example: render() or copy(Visit, String, List).
 * </ol>
 * 
 */
public class InvokeInheritedMethodAuditRule extends CompilationUnitAuditRule
{	private String className;
	/**
	 * Filled together by parseSignature on first use of either getter; null means the signature
	 * has not been parsed yet.
	 */
	private String methodName;
	private String[] parameterTypes;
	
	//=====================================
	// Parameter keys
	//=====================================
	private static final String CLASS_NAME = "class";
	private static final String METHOD_SIGNATURE = "method";

	//=====================================
	// Parameter queries
	//=====================================
	public String getClassName()
	{	if (className == null) 
			className = getParameter(CLASS_NAME);
		
		// A missing parameter leaves the field null, so it is fetched again on the next call.
		return className;
	}
	
	public String getMethodName()
	{	if (methodName == null) parseSignature(getParameter(METHOD_SIGNATURE));
		return methodName;
	}
	
	public String[] getParameterTypes()
	{	if (parameterTypes == null) parseSignature(getParameter(METHOD_SIGNATURE));
		return parameterTypes;
	}
	
	public boolean isEnabledByDefault() { return true; }

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{	if ((targetType instanceof CompilationUnitAnalysisTargetType) ||
			(targetType instanceof JSPDeclarationAnalysisTargetType))
		 return true;
		else return false;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target)
	{	if ((target instanceof CompilationUnitAnalysisTarget) ||
			(target instanceof JSPDeclarationAnalysisTarget))
		 return true;
		else return false;
	}
	
	//=====================================
	// Analysis engine configuration
	//=====================================
	public Analyzer createAnalyzer(AnalysisContext context)
	{ return new InvokeInheritedMethodCodeAuditor(this, context, this);
	}
	
	//=====================================
	// Helper functionality
	//=====================================
	private void parseSignature(String signature)
	{	int index = signature.indexOf('(');
		
		// The signature must contain '(' or substring throws; for "copy(Visit, String, List)" the
		// name is "copy" and the text between '(' and the last character is split on commas.
		methodName = signature.substring(0, index);
		parameterTypes = StringUtilities.splitString(
												signature, index + 1, signature.length() - 1,
												",", true, false);
	}

	/**
	 * Keeps one inMethod entry per enclosing field, initializer or method declaration, and one
	 * superInvoked entry only per enclosing matching method; every push is paired with a pop in
	 * endVisit.
	 */
	public static class InvokeInheritedMethodCodeAuditor extends AbstractCodeAuditor
	{	private String methodName;
		private String[] parameterTypes;
		private int parameterCount;
		final InvokeInheritedMethodAuditRule auditRule;

		protected BooleanStack inMethod;
		protected BooleanStack superInvoked;

		//------------------------------------------------------------------------------------------
		// Constructors
		//------------------------------------------------------------------------------------------
		public InvokeInheritedMethodCodeAuditor(InvokeInheritedMethodAuditRule rule,
																						AnalysisContext context,
																						AnalysisItem item)
		{	super(context, item);
			
			auditRule = rule;		
			methodName = rule.getMethodName();
			parameterTypes = rule.getParameterTypes();
			parameterCount = parameterTypes.length;
			
			superInvoked = new BooleanStack();
			inMethod = new BooleanStack();
		}
		
		//------------------------------------------------------------------------------------------
		// Visit
		//------------------------------------------------------------------------------------------
		public boolean visit(FieldDeclaration node)
		{	inMethod.push(false);
			return true;
		}
		
		public void endVisit(FieldDeclaration node)
		{	inMethod.pop();
		}

		public boolean visit(Initializer node)
		{	inMethod.push(false);
			return true;
		}

		public void endVisit(Initializer node)
		{ inMethod.pop();
		}

		public boolean visit(MethodDeclaration node)
		{	boolean isMethod = isMethod(node);
			// Every method pushes, so a nested non-matching method in a local or anonymous class
			// hides the outer one from super calls in its body.
			inMethod.push(isMethod);
			if (isMethod) superInvoked.push(false);
			return true;
		}

		/**
		 * superInvoked is popped only when this method pushed to it, keeping the two stacks
		 * aligned.
		 */
		public void endVisit(MethodDeclaration node)
		{	if (inMethod.pop())
			{	if (!superInvoked.pop())
				{	int startIndex = node.getName().getStartPosition();
					int endIndex = startIndex + node.getName().getLength();
				
					addViolation(new AuditViolationImpl(
																auditRule.getPreferenceIdentifier() + ".notInvoked",
																getContext(), startIndex, endIndex, 
																AbstractAuditRule.EMPTY_PARAMETERS));
				}
			}
		}
		
		public boolean visit(SuperMethodInvocation node)
		{	if (inMethod.peek())
			{	if (!node.getName().getIdentifier().equals(methodName)) return true;
				List arguments = node.arguments();
				// A matching call marks only the innermost matching method as satisfied.
				if (arguments.size() == parameterCount)
					superInvoked.replaceTop(true);
			}
			
			return true;
		}
		
		//------------------------------------------------------------------------------------------
		// Helpers
		//------------------------------------------------------------------------------------------
		private boolean isMethod(MethodDeclaration method)
		{	//--- Check name ---
			if (!method.getName().getIdentifier().equals(methodName))
				return false;

			//--- Check class ---
			IMethodBinding methodBinding = method.resolveBinding();
			// Without bindings the method is reported as incompletely bound and not checked
			// further.
			if (methodBinding == null) { addIncompleteBindingsViolation(); return false; }
			ITypeBinding declaringClass = methodBinding.getDeclaringClass();
			// The declaring class must be a subtype of the configured class.
			if (!ITypeBindingUtilities.isSubtype(declaringClass, auditRule.getClassName())) return false;

			//--- Check parameter types ---
			List parameters = method.parameters();
			if (parameters.size() == parameterCount)
			{	for(int i = 0; i < parameterCount; i++)
				{	SingleVariableDeclaration parameter = (SingleVariableDeclaration)
												parameters.get(i);
					// Each computed parameter type signature must equal the configured type string
					// at the same position exactly.
					ITypeBinding parameterType = parameter.resolveBinding().getType();
					if (!ASTNodeUtilities.computeSignature(parameterType)
																.equals(parameterTypes[i]))
						return false;
				}
			}
			else return false;
			
			return true;
		}
	}
	
	
}
