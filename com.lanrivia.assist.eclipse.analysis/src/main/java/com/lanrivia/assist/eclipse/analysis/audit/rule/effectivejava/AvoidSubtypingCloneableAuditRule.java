package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The rule specifying that Cloneable should not be implemented or extended.
 * 
 */
public class AvoidSubtypingCloneableAuditRule extends CompilationUnitAuditRule {

	//Violation rule ids
	protected static final String INTERFACEEXTENDSCLONEABLE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.avoidSubtypingCloneable.interfaceExtendsCloneable";
	protected static final String CLASSIMPLEMENTSCLONEABLE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.avoidSubtypingCloneable.classImplementsCloneable";

	/** rule preference suffix used to save the value identifying whether interfaces should be checked */
	protected static final String INTERFACESUBTYPES_PREFERENCE_SUFFIX = ".interfaceSubtypes";
	/** rule preference suffix used to save the value identifying whether classes should be checked */
	protected static final String CLASSSUBTYPES_PREFERENCE_SUFFIX = ".classSubtypes";

	/** Get whether interfaces extending Cloneable should be checked. */
	public boolean getInterfaceSubtypes() {
		String preferenceName = getPreferenceIdentifier() + INTERFACESUBTYPES_PREFERENCE_SUFFIX;
		// Interfaces extending Cloneable are checked by default, while classes implementing it are
		// not until the class preference is turned on.
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether interfaces extending Cloneable should be checked. */
	public void setInterfaceSubtypes(boolean interfaceSubtypes) {
		String preferenceName = getPreferenceIdentifier() + INTERFACESUBTYPES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, interfaceSubtypes);
	}

	/** Get whether classes implementing Cloneable should be checked. */
	public boolean getClassSubtypes() {
		String preferenceName = getPreferenceIdentifier() + CLASSSUBTYPES_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/** Set whether classes implementing Cloneable should be checked. */
	public void setClassSubtypes(boolean classSubtypes) {
		String preferenceName = getPreferenceIdentifier() + CLASSSUBTYPES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, classSubtypes);
	}

	public boolean isEnabledByDefault() {
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AvoidSubtypingCloneableCodeAuditor(this, context, this);
	}

	static public class AvoidSubtypingCloneableCodeAuditor extends AbstractCodeAuditor {

		/** The Item from which this code auditor was created */
		final AvoidSubtypingCloneableAuditRule rule;

		/**
		 * Create an instance of this class for the given context and rule.
		 * @param rule the rule owning this auditor
		 * @param context the context being analyzed
		 * @param item the item responsible for the analysis
		 */
		public AvoidSubtypingCloneableCodeAuditor(AvoidSubtypingCloneableAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			
			// Save the rule for later queries
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node) {
			// Types that are not Cloneable return at once, so neither preference is read for them.
			if (!ITypeBindingUtilities.isCloneable(node.resolveBinding())) return true; // Only Cloneable types are of interest.

			// Create violations depending on the policy of the rule and whether this is checking
			// classes or interfaces.
			if (node.isInterface()) {
				// Interfaces and classes are reported under separate ids, so each can be switched
				// on or off on its own.
				if (rule.getInterfaceSubtypes())
					createInterfaceExtendsCloneableViolation(node.getName());
			} else {
				if (rule.getClassSubtypes())
					createClassImplementsCloneableViolation(node.getName());
			}

			return true;
		}

		public void createInterfaceExtendsCloneableViolation(SimpleName node) {
			// The violation covers only the type's simple name, and the same identifier is passed
			// to both the message and the resolution.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation =
				new AuditViolationImpl(
					INTERFACEEXTENDSCLONEABLE_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { node.getIdentifier()});
			// Identify info for resolution
			violation.setResolutionParameter("recommendationParam1", node.getIdentifier());
			addViolation(violation);
		}

		public void createClassImplementsCloneableViolation(SimpleName node) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation =
				new AuditViolationImpl(
					CLASSIMPLEMENTSCLONEABLE_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { node.getIdentifier()});
			// Identify info for resolution
			violation.setResolutionParameter("recommendationParam1", node.getIdentifier());
			addViolation(violation);
		}
	}
}
