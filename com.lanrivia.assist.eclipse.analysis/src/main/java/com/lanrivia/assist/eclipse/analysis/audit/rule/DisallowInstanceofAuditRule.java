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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Flags instanceof expressions. Two preferences narrow it: allowing interface targets, and
 * allowing uses inside equals(Object).
 */
public class DisallowInstanceofAuditRule extends
		CompilationUnitAuditRule {

	// Constants and Preference Names
	protected static final String ALLOW_INTERFACES_PREFERENCE_SUFFIX = ".allowInterfaces";
	protected static final String ALLOW_IN_EQUALS_PREFERENCE_SUFFIX = ".allowInEquals";
	
	/**
	 * Returns an indication of whether the use of instanceof against
	 * interfaces should be allowed.
	 * 
	 * @return <code>true</code> if usage against interfaces is allowed,
	 *         <code>false</code> otherwise
	 */
	public boolean getAllowInterfaces() {
		String property = getPreferenceIdentifier()
			+ ALLOW_INTERFACES_PREFERENCE_SUFFIX;
		// The default is set before each read, so an unset key reads as true and interface targets
		// are allowed out of the box.
		getPreferenceStore().setDefault(property, true);

		return getPreferenceStore().getBoolean(property);
	}

	/**
	 * Sets the indication of whether the use of instanceof against interfaces
	 * should be allowed.
	 * 
	 * @param allowed
	 *            true if usage against interfaces is allowed, or false if
	 *            otherwise
	 */
	public void setAllowInterfaces(boolean allowed) {
		String property = getPreferenceIdentifier()
			+ ALLOW_INTERFACES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(property, allowed);
	}

	/**
	 * Returns an indication of whether the use of instanceof in equals methods
	 * should be allowed.
	 * 
	 * @return true if an equals method is allowed, or false if otherwise
	 */
	public boolean getAllowInEquals() {
		String property = getPreferenceIdentifier()
			+ ALLOW_IN_EQUALS_PREFERENCE_SUFFIX;
		// Unset, this reads as false, so instanceof inside equals is flagged unless the user opts
		// in.
		getPreferenceStore().setDefault(property, false);

		return getPreferenceStore().getBoolean(property);
	}

	/**
	 * Sets the indication of whether the use of instanceof in equals methods
	 * should be allowed.
	 * 
	 * @param allowed
	 *            true if an equals method is allowed, or false if otherwise
	 */
	public void setAllowInEquals(boolean allowed) {
		String property = getPreferenceIdentifier()
			+ ALLOW_IN_EQUALS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(property, allowed);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Only compilation units and JSP expressions are audited; every other target type is
		// declined.
		if ((!(targetType instanceof CompilationUnitAnalysisTargetType))
				&& (!(targetType instanceof JSPExpressionAnalysisTargetType))) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((!(target instanceof CompilationUnitAnalysisTarget))
				&& (!(target instanceof JSPExpressionAnalysisTarget))) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: as the rule whose preferences are read on every visit, and as
		// the creating item.
		return new DisallowInstanceofCodeAuditor(this, context, this);
	}

	/**
	 * A code auditor used to check for uses of instanceof in code.
	 */
	public static class DisallowInstanceofCodeAuditor extends
			AbstractCodeAuditor {
		// Cheatsheet
		private BooleanStack inEquals;

		final DisallowInstanceofAuditRule rule;
		
		/**
		 * Creates a new DisallowInstanceofCodeAuditor.
		 * 
		 * @param rule
		 *            The rule whose preferences control the auditor
		 * @param context
		 *            The context in which the code auditor is being created
		 * @param item
		 *            The item responsible for creating the code auditor
		 */
		public DisallowInstanceofCodeAuditor(DisallowInstanceofAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			// The stack below starts with one false entry, so peek() has a value for instanceof
			// outside any method, such as in a field initializer. Each method visit pushes once
			// and endVisit pops once, so that base entry is never removed.
			this.rule = rule;

			// Create cheatsheet
			inEquals = new BooleanStack(); // true if inside one or more
			// equals() methods
			inEquals.push(false); // false if outside any equals() methods
		}

		/**
		 * Perform processing for an InstanceofExpression node.
		 * 
		 * @param node
		 *            The InstanceofExpression node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(InstanceofExpression node) {
			// Calculate source range of the node
			int start = node.getStartPosition();
			// end is exclusive: start 100 with length 20 gives 120.
			int end = start + node.getLength();

			// If interfaces are allowed, then the use of them is accepted
			if (rule.getAllowInterfaces()) {
				// If only interfaces are allowed, get the type binding of the
				// right operand
				ITypeBinding binding = node.getRightOperand()
					.resolveBinding();
				// In interface mode, an unresolved right operand is never reported.
				if (binding == null) {
					return true;
				}

				// If the type is an array, get the binding of the
				// element type
				if (binding.isArray()) {
					// getElementType gives the innermost type, so both Runnable[] and Runnable[][]
					// are judged as Runnable.
					binding = binding.getElementType();
				}

				// If the binding represents an interface, then
				// its use is accepted
				if (binding.isInterface()) {
					return true;
				}

				// If equals methods are allowed and we are inside an equals
				// method, the use of instanceof is accepted
				if (rule.getAllowInEquals() && inEquals.peek()) {
					// The equals exemption is tested only after the interface test, so it matters
					// only for class targets.
					return true;
				}

				// This may be used for any class. Flag it as a violation.
				addViolation(new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.disallowInstanceof.useInterfaces", //$NON-NLS-1$
							getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS));
			} else {
				// If equals methods are allowed and we are inside an equals
				// method, the use of instanceof is accepted
				if (rule.getAllowInEquals() && inEquals.peek()) {
					// In this mode every use outside an exempt equals method is flagged, whatever
					// the target type.
					return true;
				}

				// This may be used as long as it is used in non-polymorphic
				// ways. Flag it as one level up.
				addViolation(new AuditViolationImpl(
							"com.lanrivia.assist.eclipse.audit.disallowInstanceof.usePolymorphism", //$NON-NLS-1$
							getContext(), start, end, AbstractAuditRule.EMPTY_PARAMETERS));
			}

			// Continue visit
			return true;
		}

		// Cheatsheet update methods

		/**
		 * Perform processing for a MethodDeclaration node.
		 * 
		 * @param node
		 *            The MethodDeclaration node to process
		 * @return <code>true</code> if visiting of its children should
		 *         continue, or <code>false</code> otherwise
		 */
		public boolean visit(MethodDeclaration node) {
			// Only a method named equals with exactly one parameter of type Object counts.
			// equals(Foo) pushes false, and so does every method while the preference is off.
			if (rule.getAllowInEquals() && node.getName().getIdentifier().equals("equals")) { //$NON-NLS-1$
				List parameters = node.parameters();
				if (parameters.size() == 1) {
					SingleVariableDeclaration param = (SingleVariableDeclaration)parameters.get(0);
					IVariableBinding binding = param.resolveBinding();
					if (binding == null) {
						// When the parameter has no binding, the declared type syntax is checked
						// instead.
						if (ASTNodeUtilities.isObject(param.getType())) {
							inEquals.push(true);
							return true;
						}
					} else {
						ITypeBinding typeBinding = binding.getType();
						if (ITypeBindingUtilities.isObject(typeBinding)) {
							inEquals.push(true);
							return true;
						}
					}
				}
			}

			// Every declaration pushes exactly once so endVisit stays balanced. A method of an
			// anonymous class declared inside equals pushes its own value, so instanceof there is
			// judged by that method.
			inEquals.push(false);
			return true;
		}

		/**
		 * Perform processing for a MethodDeclaration node.
		 * 
		 * @param node
		 *            The MethodDeclaration node to process
		 */
		public void endVisit(MethodDeclaration node) {
			inEquals.pop();
		}
	}
}
