package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * <p>
 * This rule detects method calls to the <code>Object.clone()</code> method that
 * are used to duplicate <code>Object</code>s whose class does not support
 * cloning (that is, its class does not implement <code>Cloneable</code>) or use
 * the default <code>Object.clone()</code> method to do the cloning.  If both
 * this rule's <i>notCloneable</i> and <i>noCloneMethod</i> options are on, any
 * call of <code>Object.clone()</code> that would violate both the
 * <i>notCloneable</i> and <i>noCloneMethod</i> criteria will only be flagged for
 * the <i>noCloneMethod</i> violation.
 * </p>
 * <p>
 * Note that everywhere this documentation says "cloneable", it also means "class that
 * implements a more powerful version of the <code>Cloneable</code> interface".
 * </p>
 * <p>
 * Examples:
 * <pre>
 *	public class Foo <b>// does not implement Cloneable</b>
 *	{
 *		protected Foo deepCopy() <b>// does not override Object.clone()</b>
 *		{
 *			Foo newCopy = <b>(Foo) Foo.clone()</b>;
 *
 *			newCopy.antecedent = this.antecedent;
 *
 *			return newCopy;
 *		}
 *
 *		private Foo antecedent;
 *	}
 * </pre>
 * The common approach to correcting a class that lacks a <i>proper</i>
 * <code>clone()</code> method is to simply implement <code>Cloneable</code>.  This
 * is usually a terrible mistake because the default <code>Object.clone()</code>
 * method does a shallow copy, meaning that any pointer members of the
 * <i>original</i> object become identical pointers in the <i>cloned</i> object, a
 * very dangerous situation.
 * </p>
 */

public class UnsupportedCloneAuditRule extends CompilationUnitAuditRule
{
	protected static final String NOTCLONEABLE_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.unsupportedClone.notCloneable";

	protected static final String NOCLONEMETHOD_VIOLATION_ID =
		"com.lanrivia.assist.eclipse.analysis.unsupportedClone.noCloneMethod";

	/**
	 * Preference keys are the rule's identifier followed by one of these suffixes, one key per
	 * option.
	 */
	protected static final String NOTCLONEABLE_PREFERENCE_SUFFIX = ".notCloneable";
	protected static final String NOCLONEMETHOD_PREFERENCE_SUFFIX = ".noCloneMethod";

	protected static final String CLONE_METHOD_NAME = "clone";
	protected static final String OBJECT_CLASS_NAME = "java.lang.Object";
	protected static final String CLONEABLE_TYPE_NAME = "java.lang.Cloneable";

	/**
	 * Returns the <i>notCloneable</i> option currently associated with <code>this</code>
	 * rule.
	 *
	 * @return   <code>true</code> if this rule should flag method calls to the generic
	 *		<code>clone()</code> method used to duplicate an object of class that
	 *		is not cloneable; <code>false</code> if such method calls should be ignored
	 */
	public boolean getNotCloneable()
	{
		String preferenceName = getPreferenceIdentifier() + NOTCLONEABLE_PREFERENCE_SUFFIX;

		// The default is set on every read, so an option never stored reads as true.
		getPreferenceStore().setDefault(preferenceName, true);

		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the <i>notCloneable</i> option associated with <code>this</code>
	 * rule to the supplied value.
	 *
	 * @param notCloneable   <code>true</code> if this rule should flag method calls to
	 *		the generic <code>clone()</code> method used to duplicate an object of class
	 *		that is not cloneable; <code>false</code> if such method calls should be
	 *		ignored
	 */
	public void setNotCloneable(boolean notCloneable)
	{
		String preferenceName = getPreferenceIdentifier() + NOTCLONEABLE_PREFERENCE_SUFFIX;

		// Only the stored value changes; the default of true still applies once this value is
		// reset in the store.
		getPreferenceStore().setValue(preferenceName, notCloneable);
	}

	/**
	 * Returns the <i>noCloneMethod</i> option currently associated with <code>this</code>
	 * rule.
	 *
	 * @return   <code>true</code> if this rule should flag method calls to the generic
	 *		<code>clone()</code> method when it just calls <code>Object.clone()</code>
	 *		to duplicate an object; <code>false</code> if such method calls should be
	 *		ignored
	 */
	public boolean getNoCloneMethod()
	{
		String preferenceName = getPreferenceIdentifier() + NOCLONEMETHOD_PREFERENCE_SUFFIX;

		getPreferenceStore().setDefault(preferenceName, true);

		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the <i>noCloneMethod</i> option associated with <code>this</code>
	 * rule to the supplied value.
	 *
	 * @param noCloneMethod   <code>true</code> if this rule should flag method calls to
	 *		the generic <code>clone()</code> method when it just calls
	 *		<code>Object.clone()</code> to duplicate an object; <code>false</code> if
	 *		such method calls should be ignored
	 */
	public void setNoCloneMethod(boolean noCloneMethod)
	{
		String preferenceName = getPreferenceIdentifier() + NOCLONEMETHOD_PREFERENCE_SUFFIX;

		getPreferenceStore().setValue(preferenceName, noCloneMethod);
	}

	public Analyzer createAnalyzer(AnalysisContext context) { return new UnsupportedCloneCodeAuditor(this, context, this); }

	/**
	 * Code auditor for the UnsupportedClone rule.
	 *
	 */
	public static class UnsupportedCloneCodeAuditor extends AbstractCodeAuditor
	{
		private UnsupportedCloneAuditRule rule;

		public UnsupportedCloneCodeAuditor(UnsupportedCloneAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			// See if we're looking at a clone() method call.
			if (!CLONE_METHOD_NAME.equals(node.getName().getIdentifier()))
				return true;

			// Get the type object for the receiver of the method call.
			Expression receiver = node.getExpression();
			// For an unqualified call, for example clone() inside Foo, the declaring class of the
			// invoked method stands in for the receiver type.
			if (node.resolveMethodBinding() == null) return true;
			ITypeBinding methodDeclTypeBinding = node.resolveMethodBinding().getDeclaringClass();
			ITypeBinding typeBinding;
			if (receiver == null) typeBinding = methodDeclTypeBinding;
			else typeBinding = receiver.resolveTypeBinding();
			if (typeBinding == null) return true;

			// Don't complain about calls to clone() on arrays.
			if (typeBinding.isArray()) return true;

			// Flag the call as necessary.

			if (rule.getNoCloneMethod() &&
					ITypeBindingUtilities.isType(methodDeclTypeBinding, OBJECT_CLASS_NAME))
			{
				// The current rule settings say to flag method calls
				// to the Object.clone() method.

				createNoCloneMethodViolation(node, typeBinding.getName());
			}
			else if (rule.getNotCloneable() &&
					!ITypeBindingUtilities.isTypeOrSubtype(typeBinding, CLONEABLE_TYPE_NAME))
			{
				// The current rule settings say to flag method calls
				// to the clone() method of a non-cloneable class.

				createNotCloneableViolation(node, typeBinding.getName());
			}

			return true;
		}

		/**
		 * The range spans the whole invocation, receiver and arguments included. className is the
		 * type's simple name, not its qualified name.
		 */
		public void createNotCloneableViolation(MethodInvocation node, String className)
		{
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					NOTCLONEABLE_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { className });
			addViolation(violation);
		}

		public void createNoCloneMethodViolation(MethodInvocation node, String className)
		{
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					NOCLONEMETHOD_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { className });
			addViolation(violation);
		}

	}

}
