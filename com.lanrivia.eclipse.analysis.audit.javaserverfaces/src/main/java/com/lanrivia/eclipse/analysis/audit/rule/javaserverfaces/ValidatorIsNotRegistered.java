/*
 * Reports concrete types that are subtypes of javax.faces.validator.Validator but for which the
 * assistant's findValidatorByClass lookup by qualified name returns null. All checking happens in
 * tryEnterInterestingType. That method places the violation on the type name and then returns
 * false in every case, and isInterestingMethodName returns false for any name.
 */
package com.lanrivia.eclipse.analysis.audit.rule.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.StringMethodAuditor;
import com.lanrivia.eclipse.analysis.audit.javaserverfaces.Validator;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ValidatorIsNotRegistered extends CompilationUnitAuditRule {
	/**
	 * Violation identifier used when a Validator subtype has no match from findValidatorByClass.
	 */
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.javaserverfaces.unegisteredValidator.unegistered";

	public static final Object STRING_FQN = "java.lang.String"; //$NON-NLS-1$
	
	/**
	 * Static cache so the assistant class is looked up by name only while the cache is empty.
	 */
	static Class assistantClass;

	public ValidatorIsNotRegistered() {
		super();
	}
	
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class cls = assistantClass;
		// A missing class surfaces as NoClassDefFoundError, and the context receives the class on
		// every call.
		if (cls == null) {
			try {
				cls = Class.forName("com.lanrivia.eclipse.analysis.audit.javaserverfaces.JavaServerFacesAssistant"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			assistantClass = cls;
		}
		context.createAnalysisAssistant(cls);
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed as both the owning rule and the AnalysisItem for reported violations.
		return new Auditor(this, context, this);
	}

	static public class Auditor extends StringMethodAuditor {

		final ValidatorIsNotRegistered rule;

		public Auditor(ValidatorIsNotRegistered rule,
				AnalysisContext context, AnalysisItem item) {
			super(context, item);

			this.rule = rule;
		}
		
		/**
		 * Abstract types are skipped, and a missing binding records an incomplete-bindings
		 * violation. Only Validator subtypes are looked up; backing beans are not considered by
		 * this rule.
		 */
		protected boolean tryEnterInterestingType(TypeDeclaration node) {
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
			boolean isValidator = ITypeBindingUtilities.isSubtype(typeBinding, "javax.faces.validator.Validator"); //$NON-NLS-1$
			
			// Report violation if class is not registered
			if (isValidator) {
				// The lookup uses the fully qualified class name; a null result means no matching
				// validator was found.
				Validator validator = getAssistant().findValidatorByClass(typeBinding.getQualifiedName());
				
				if (validator == null) {
					// data[0] is read after createViolation has received the array, so whatever it
					// holds at that point becomes the recommendationParam1 resolution parameter.
					String[] data = new String[2];
					AuditViolationImpl v = createViolation(VIOLATION_ID, node.getName(), data);
					v.setResolutionParameter("recommendationParam1", data[0]);
				}
			}
			
			// Done analyzing
			return false;
		}

		/**
		 * Returns false for every name.
		 */
		protected boolean isInterestingMethodName(String name) {
			return false;
		}
	}	
}
