package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.FieldJavadocAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.JavadocAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.MethodJavadocAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.TypeJavadocAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.Flag;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.FlagUtil;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;

import java.util.ArrayList;

/**
 * Provides a set of static methods used to build Javadoc repair preferences
 * from Javadoc audit rules.
 */
public class JavadocPreferenceUtilities {

	/**
	 * The rule classes are resolved by name on first use and then reused. Access is not
	 * synchronized; concurrent first calls only repeat the lookup and store the same class.
	 */
	static Class cachedMethodRuleClass;
	static Class cachedFieldRuleClass;
	static Class cachedTypeRuleClass;

	private JavadocPreferenceUtilities() {
		// This class should not be instantiated
	}

	/**
	 * Creates a JavadocPreferences instance with the repair preferences set
	 * according to the named analysis item set in the AuditManager class.
	 * 
	 * @param name
	 *            The name of the analysis item set.
	 * 
	 * @return a JavadocPreferences instance with the repair preferences set.
	 */
	public static JavadocPreferences createRepairPreferences(
			String name) {

		// A null name, or a name with no matching set, falls back to the manager's default set.
		AnalysisItemSet analysisItems = null;

		if (name != null) {
			analysisItems = AuditManager.getInstance(
					).getAnalysisItemSetNamed(name);
		}

		if (analysisItems == null) {
			analysisItems = AuditManager.getInstance(
					).getDefaultAnalysisItemSet();
		}

		return createRepairPreferences(analysisItems);
	}

	/**
	 * Creates a JavadocPreferences instance with the repair preferences set
	 * according to the given analysis item set.
	 * 
	 * @return a JavadocPreferences instance with the repair preferences set.
	 */
	public static JavadocPreferences createRepairPreferences(
			AnalysisItemSet auditManager) {

		// Starts from the plugin's stored preferences, so settings that no enabled rule overrides
		// keep their stored values.
		return setRepairPreferences(new JavadocPreferences(
				CodeProCorePlugin.
					getDefault().
					getPluginPreferences()), auditManager);
	}

	/**
	 * Creates a JavadocPreferences instance with the repair preferences set
	 * according to the given rule.  The rule is expected to be a
	 * JavadocAuditRule, if not, no repair preferences will be set.
	 * 
	 * @param rule
	 *            The audit rule from which the repair preferences will be
	 *            determined.
	 * 
	 * @return a JavadocPreferences instance with the repair preferences for the
	 *         given rule set.
	 */
	public static JavadocPreferences createElementRepairPreferences(
			AuditRule rule) {

		// Starts from an instance built without the plugin's preferences, unlike
		// createRepairPreferences.
		return setElementRepairPreferences(new JavadocPreferences(), rule);
	}

	private static JavadocPreferences setRepairPreferences(JavadocPreferences preferences, AnalysisItemSet analysisItem) {
		// All three visibilities are cleared first, so an element kind whose rule is missing or
		// disabled gets no repairs.
		preferences.setMethodVisibility(Flag.EMPTY);
		preferences.setFieldVisibility(Flag.EMPTY);
		preferences.setTypeVisibility(Flag.EMPTY);

		AnalysisItem ai = null;
		
		Class rc = cachedMethodRuleClass;
		if (rc == null) {
			try {
				// A missing class is rethrown as NoClassDefFoundError, an unchecked error, so
				// callers need not declare a checked exception.
				rc = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.rule.MethodJavadocAuditRule");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedMethodRuleClass = rc;
		}
		ai = analysisItem.getAnalysisItemOfClass(rc);
		// The cast relies on the item returned for a class being an instance of that class.
		if (ai != null) {
			setMethodRepairPreferences(preferences,
					(MethodJavadocAuditRule) ai);
		}
	
		rc = cachedFieldRuleClass;
		if (rc == null) {
			try {
				rc = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.rule.FieldJavadocAuditRule");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedFieldRuleClass = rc;
		}
		ai = analysisItem.getAnalysisItemOfClass(rc);
		if (ai != null) {
			setFieldRepairPreferences(preferences, (FieldJavadocAuditRule) ai);			
		}

		rc = cachedTypeRuleClass;
		if (rc == null) {
			try {
				rc = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.rule.TypeJavadocAuditRule");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedTypeRuleClass = rc;
		}
		ai = analysisItem.getAnalysisItemOfClass(rc);
		if (ai != null) {
			setTypeRepairPreferences(preferences, (TypeJavadocAuditRule) ai);			
		}

		return preferences;
	}

	private static JavadocPreferences setElementRepairPreferences(
			JavadocPreferences preferences, AuditRule elementRule) {
		preferences.setMethodVisibility(Flag.EMPTY);
		preferences.setFieldVisibility(Flag.EMPTY);
		preferences.setTypeVisibility(Flag.EMPTY);

		JavadocAuditRule rule = null;
		
		// Any other rule kind leaves all three visibilities empty.
		if (elementRule instanceof MethodJavadocAuditRule) {
			rule = (MethodJavadocAuditRule) elementRule;
			setMethodRepairPreferences(preferences, (MethodJavadocAuditRule) rule);
		} else if (elementRule instanceof FieldJavadocAuditRule) {
			rule = (FieldJavadocAuditRule) elementRule;
			setFieldRepairPreferences(preferences, (FieldJavadocAuditRule) rule);
		} else if (elementRule instanceof TypeJavadocAuditRule) {
			rule = (TypeJavadocAuditRule) elementRule;
			setTypeRepairPreferences(preferences, (TypeJavadocAuditRule) rule);
		}
		
		return preferences;
	}

	private static void setMethodRepairPreferences(JavadocPreferences preferences, MethodJavadocAuditRule rule) {
		// A disabled rule leaves everything as the caller set it, including the empty visibility.
		if (!rule.isEnabled()) {
			return;
		}

		preferences.setMethodVisibility(
		    getRepairFlags(rule));

		// Inverted: when the rule does not allow @exception tags, repair replaces them with
		// @throws.
		preferences.setReplaceExceptionWithThrows(!rule.getAllowsExceptionTags());
		preferences.setAllowExtraThrowsTags(rule.getAllowsExtraThrowsTags());
		preferences.setAllowNonJavadocSoloSeeTag(rule.getAllowsNonJavadocOnlySeeTag());
		preferences.setAllowSoloSeeTag(rule.getAllowsOnlySeeTag());
		preferences.setRequiredSpecialTag(rule.getRequiredSpecialTag());

		preferences.setAddParamTags(rule.getRequiresParamTags());
		preferences.setAddReturnTag(rule.getRequiresReturnTag());
		preferences.setAddThrowsTags(rule.getRequiresThrowsTags());
		preferences.setKnownMethodTags(rule.getKnownTags());

		preferences.setIgnoreAccessorMethods(rule.getIgnoreAccessorMethods());
		preferences.setIgnoreOverridingMethods(rule.getIgnoreOverridingMethods());

		// Set only when the method rule is enabled; field and type rules never set it here.
		preferences.setGenerateEmptyComment(true);
	}

	private static void setTypeRepairPreferences(JavadocPreferences preferences, TypeJavadocAuditRule rule) {
		if (!rule.isEnabled()) {
			return;
		}

		preferences.setTypeVisibility(
		    getRepairFlags(rule));

		preferences.setKnownTypeTags(rule.getKnownTags());

		// Map the rule's tag requirement (2, 1, other) to the tag style (3, 2, 1)
		int authorTagRequirement = rule.getAuthorTagRequirement();
		
		if (authorTagRequirement == 2) {
			preferences.setAddAuthorTagStyle(3);
		} else if (authorTagRequirement == 1) {
			preferences.setAddAuthorTagStyle(2);
		} else {
			preferences.setAddAuthorTagStyle(1);			
		}

		// Same mapping as for the author tag: 2 becomes 3, 1 becomes 2, anything else becomes 1.
		int versionTagRequirement = rule.getVersionTagRequirement();

		if (versionTagRequirement == 2) {
			preferences.setAddVersionTagStyle(3);
		} else if (versionTagRequirement == 1) {
			preferences.setAddVersionTagStyle(2);
		} else {
			preferences.setAddVersionTagStyle(1);			
		}
	}

	private static void setFieldRepairPreferences(JavadocPreferences preferences, FieldJavadocAuditRule rule) {
		if (!rule.isEnabled()) {
			return;
		}
		
		preferences.setFieldVisibility(
		    getRepairFlags(rule));

		preferences.setKnownFieldTags(rule.getKnownTags());
	}

	/**
	 * Flags are added in a fixed order: package, private, protected, public. With none enabled the
	 * list is empty.
	 */
	private static Flag[] getRepairFlags(JavadocAuditRule rule) {
		ArrayList result = new ArrayList();

		if (rule.getAppliesToPackage()) {
			result.add(Flag.PACKAGE);			
		}

		if (rule.getAppliesToPrivate()) {
			result.add(Flag.PRIVATE);			
		}

		if (rule.getAppliesToProtected()) {
			result.add(Flag.PROTECTED);			
		}

		if (rule.getAppliesToPublic()) {
			result.add(Flag.PUBLIC);			
		}

		return FlagUtil.toFlagArray(result);
	}
}
