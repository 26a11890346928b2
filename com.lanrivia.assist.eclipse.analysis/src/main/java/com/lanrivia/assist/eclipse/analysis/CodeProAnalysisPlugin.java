/*
 * Bundle activator for the analysis plugin. On start it records itself as the shared instance that
 * the static helpers read, and it calls getInstance on each audit result organizer. On stop it
 * saves the plugin preferences. The static helpers find the bundle's state directory and look up
 * extension points by id under PLUGIN_ID.
 */
package com.lanrivia.assist.eclipse.analysis;

import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuditRuleGroupOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuditRuleOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByAuthorOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultByResourceOrganizer;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultBySeverityOrganizer;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CodeProAnalysisPlugin extends Plugin {
	/**
	 * Set in start and never cleared. getDefault returns null before the bundle starts, and it
	 * keeps returning the last started instance after stop.
	 */
	protected static CodeProAnalysisPlugin plugin; //The shared instance.

	public final static String CODE_AUDIT_SETTINGS_CATEGORY_ID = "codepro.code.audit"; //$NON-NLS-1$
	
	public final static String PLUGIN_ID = "com.lanrivia.assist.eclipse.analysis"; //$NON-NLS-1$
	
	public static CodeProAnalysisPlugin getDefault() {
		return plugin;
	}

	/**
	 * The bundle must have started first: before start, getDefault is null and this throws a
	 * NullPointerException.
	 */
	public static String getStateDirPath() {
		return getDefault().getStateLocation().toFile().getPath();
	}

	/**
	 * The given id is looked up together with PLUGIN_ID, so callers pass only the id within this
	 * bundle.
	 */
	public static IExtensionPoint getExtensionPoint(String extensionPointId) {
		return ExtensionPointUtilities.getExtensionPoint(PLUGIN_ID, extensionPointId);
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so the shared instance is published only once the base
		// Plugin has started.
		plugin = this;
		
		// The results are discarded. The calls exist only for the effect of obtaining each
		// organizer's instance when the bundle starts.
		AuditResultByAuditRuleGroupOrganizer.getInstance();
		AuditResultByAuditRuleOrganizer.getInstance();
		AuditResultByAuthorOrganizer.getInstance();
		AuditResultByResourceOrganizer.getInstance();
		AuditResultBySeverityOrganizer.getInstance();
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		savePluginPreferences();
	}
	
	private static final String [] PREF_IDS_TO_MOVE = {
		"com.lanrivia.assist.eclipse.analysis.audit.dynamicAnalysis", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.analysis.audit.dynamicPackages", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.abstractnessMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.averageMethodsPerType*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.commentsRatioMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.cyclomaticComplexityMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.depthOfInheritanceHierarchyMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.linesOfCodeMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfCharactersMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfCommentsMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfConstructorsMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfFieldsMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfLinesMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfMethodsMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfPackagesMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfParametersMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfSemicolonsMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfSubtypesMetric*", //$NON-NLS-1$
		"com.lanrivia.assist.eclipse.numberOfTypesMetric*", //$NON-NLS-1$
	};
}
