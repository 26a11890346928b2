/*
 * Reports method calls whose non-void result is discarded because the call stands alone as a
 * statement. The auditor visits each MethodInvocation, drops void and unresolved calls, and
 * requires the parent node to be an ExpressionStatement. Calls for which the rule's
 * getIncludingMethod finds an entry are exempt, and getDefaultMethods supplies the starting list
 * of common collection, buffer and property methods. A violation spans only the invoked method's
 * name, passes that name as the message argument, and attaches the class-qualified name as the
 * methodSignature resolution parameter.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * This rule detects method calls that return values that are ignored.
 *
 */
public class UnusedReturnValueAuditRule extends AuditRuleWithMethodList
{
	protected static final String RETURNEDVALUEIGNORED_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.unusedReturnValue.returnedValueIgnored";
	protected static final String VOID_TYPE_NAME = "void";

	/*
	 * @see AuditRuleWithMethodList#getRequiresParameters()
	 */
	public boolean getRequiresParameters() { return false; }

	/*
	 * @see AuditRuleWithMethodList#getDefaultMethods()
	 */
	public MethodDescriptor[] getDefaultMethods()
	{
		// Entries give only a qualified class and method name, with no parameter list;
		// getRequiresParameters returns false for this rule.
		return new MethodDescriptor[]
		{
			new MethodDescriptor("java.awt.Container.add"),
			new MethodDescriptor("java.lang.StringBuffer.append"),
			new MethodDescriptor("java.lang.StringBuilder.append"),
			new MethodDescriptor("java.lang.System.setProperty"),
			new MethodDescriptor("java.util.Collection.add"),
			new MethodDescriptor("java.util.Collection.addAll"),
			new MethodDescriptor("java.util.Collection.remove"),
			new MethodDescriptor("java.util.Dictionary.put"),
			new MethodDescriptor("java.util.Hashtable.remove"),
			new MethodDescriptor("java.util.List.remove"),
			new MethodDescriptor("java.util.Map.put"),
			new MethodDescriptor("java.util.Map.remove"),
			new MethodDescriptor("java.util.Properties.setProperty"),
			new MethodDescriptor("java.util.Set.remove")
		};
	}

	public Analyzer createAnalyzer(AnalysisContext context) { return new UnusedReturnValueCodeAuditor(this, context, this); }

	/**
	 * Code auditor for the UnusedReturnValue rule.
	 *
	 */
	public static class UnusedReturnValueCodeAuditor extends AbstractCodeAuditor
	{
		private UnusedReturnValueAuditRule rule;

		public UnusedReturnValueCodeAuditor(UnusedReturnValueAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			ITypeBinding typeBinding = node.resolveTypeBinding(); // null if the type cannot be resolved
			// The primitive void type has the name "void", so calls like list.clear() stop here; a
			// call whose type cannot be resolved is also skipped rather than reported.
			if (typeBinding == null || VOID_TYPE_NAME.equals(typeBinding.getName())) return true;

			ASTNode parentNode = node.getParent();

			// Only a call used directly as a statement is reported: in `list.add(x);` the parent
			// is an ExpressionStatement, while in `boolean b = list.add(x);`, or for the inner b()
			// of `a.b().c();`, the parent is another node and nothing is reported.
			if (parentNode instanceof ExpressionStatement)
			{
				IMethodBinding methodBinding = node.resolveMethodBinding();

				// When the rule's method list has an entry for this binding, the ignored result is
				// accepted and no violation is added.
				if (rule.getIncludingMethod(methodBinding) != null)
				{
					// We can now stop investigating because
					// we found an explicitly included method.
					return true;
				}

				createReturnedValueIgnoredViolation(node.getName(),
					computeSignature(methodBinding));
			}
			return true;
		}

		/**
		 * Builds the qualified name of the called method, e.g. put declared in java.util.Map gives
		 * "java.util.Map.put"; with no declaring class it is just "put". Parameter types are not
		 * included.
		 */
		private String computeSignature(IMethodBinding methodBinding)
		{
			ITypeBinding typeBinding = methodBinding.getDeclaringClass();
			StringBuffer sb = new StringBuffer();
			if (typeBinding != null)
			{
				sb.append(typeBinding.getQualifiedName());
				sb.append('.');
			}
			sb.append(methodBinding.getName());
			return sb.toString();
		}

		public void createReturnedValueIgnoredViolation(SimpleName node, String methodSignature)
		{
			// The span covers only the method name, e.g. `put` in `map.put(k, v);`, not the
			// receiver or the arguments.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					RETURNEDVALUEIGNORED_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { node.getIdentifier() });
			// The qualified signature travels with the violation separately from the message
			// argument, which is only the simple identifier.
			violation.setResolutionParameter("methodSignature", methodSignature);
			addViolation(violation);
		}

	}

}
