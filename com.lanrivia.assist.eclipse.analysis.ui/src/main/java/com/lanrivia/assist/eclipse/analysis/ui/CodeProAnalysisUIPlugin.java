/*
 * Acts as the bundle activator for the analysis UI and as a shared source of icons for audit,
 * metric and workspace elements. start records the running instance in a static field, builds
 * every icon descriptor, and defers preference setup and manager startup until the UI is up; stop
 * shuts the managers down and disposes the cached images. The static image getters read the
 * descriptors through getDefault, so they work only after start has run. The class also serves
 * Javadoc auditing with audit rule set names, repair preferences and per-offset disabled rule ids.
 */
package com.lanrivia.assist.eclipse.analysis.ui;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.JavadocPreferenceUtilities;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.IJavadocLineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.IJavadocAuditManager;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.analysis.ui.audit.AuditManagerUI;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.MetricManagerUI;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.util.MetricsPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageCache;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class (in the OSGi context) for the Analysis UI plugin.
 */
public class CodeProAnalysisUIPlugin extends AbstractUIPlugin implements IJavadocAuditManager
{
	/**
	 * Holds every Image handed out by the static getters; stop disposes it, so those images must
	 * not be kept or used after the plugin stops.
	 */
	private final ImageCache imageCache =
		new ImageCache();

	public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.analysis.ui";

	/**
	 * Base severity icons; the decorated rule icons further down are built on top of them.
	 */
	private ImageDescriptor LOW_SEVERITY;
	private ImageDescriptor MEDIUM_SEVERITY;
	private ImageDescriptor HIGH_SEVERITY;

	/**
	 * Overlay icons placed on a severity icon to show whether automatic resolution is on or off
	 * for a rule.
	 */
	private ImageDescriptor WITHOUT_AUTO_RESOLUTION;
	private ImageDescriptor WITH_AUTO_RESOLUTION;

	/**
	 * Severity icons with the "without" overlay in the bottom-right corner, built in start.
	 */
	private ImageDescriptor LOW_WITHOUT_AUTO_RESOLUTION;
	private ImageDescriptor MEDIUM_WITHOUT_AUTO_RESOLUTION;
	private ImageDescriptor HIGH_WITHOUT_AUTO_RESOLUTION;

	/**
	 * Severity icons with the "with" overlay, one for each severity, so six decorated descriptors
	 * exist in all.
	 */
	private ImageDescriptor LOW_WITH_AUTO_RESOLUTION;
	private ImageDescriptor MEDIUM_WITH_AUTO_RESOLUTION;
	private ImageDescriptor HIGH_WITH_AUTO_RESOLUTION;

	private ImageDescriptor RESOLVED_VIOLATION;

	private ImageDescriptor AUDIT_RESULT;
	private ImageDescriptor AUDIT_SERIES;

	private ImageDescriptor WORKSPACE_OBJECT;
	private ImageDescriptor USER_OBJECT;
	private ImageDescriptor PROJECT_OBJECT;
	private ImageDescriptor ARCHIVE_OBJECT;
	private ImageDescriptor PACKAGE_OBJECT;
	private ImageDescriptor CLASS_OBJECT;
	private ImageDescriptor INTERFACE_OBJECT;

	private ImageDescriptor METRIC_RESULT;

	/**
	 * The running instance, set only by start; getDefault returns null before then.
	 */
	private static CodeProAnalysisUIPlugin _plugin;

	public CodeProAnalysisUIPlugin()
	{
		super();
	}

	public static CodeProAnalysisUIPlugin getDefault()
	{
		return _plugin;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		// The superclass is started before anything else, so the plugin is active before its
		// images are looked up from it.
		super.start(context);

		// Set before the try so getDefault works even if loading icons later fails.
		_plugin = this;

		// Any failure here is logged and swallowed, so the bundle still starts; descriptors after
		// the failing step stay null.
		try
		{
			Tracer.trace(null, "starting", PLUGIN_ID);

			LOW_SEVERITY = ImageUtil.getImageDescriptor(this, "icons/misc/low_severity.gif");
			MEDIUM_SEVERITY = ImageUtil.getImageDescriptor(this, "icons/misc/medium_severity.gif");
			HIGH_SEVERITY = ImageUtil.getImageDescriptor(this, "icons/misc/high_severity.gif");

			WITHOUT_AUTO_RESOLUTION = ImageUtil.getImageDescriptor(this, "icons/ovr16/without_auto_resolution.gif");
			WITH_AUTO_RESOLUTION = ImageUtil.getImageDescriptor(this, "icons/ovr16/with_auto_resolution.gif");

			// Each decorated descriptor takes the base and overlay descriptors, so these must run
			// after both were assigned above.
			LOW_WITHOUT_AUTO_RESOLUTION =
				ImageUtil.getBottomRightDecoratedImageDescriptor(LOW_SEVERITY, WITHOUT_AUTO_RESOLUTION);
			MEDIUM_WITHOUT_AUTO_RESOLUTION =
				ImageUtil.getBottomRightDecoratedImageDescriptor(MEDIUM_SEVERITY, WITHOUT_AUTO_RESOLUTION);
			HIGH_WITHOUT_AUTO_RESOLUTION =
				ImageUtil.getBottomRightDecoratedImageDescriptor(HIGH_SEVERITY, WITHOUT_AUTO_RESOLUTION);

			LOW_WITH_AUTO_RESOLUTION =
				ImageUtil.getBottomRightDecoratedImageDescriptor(LOW_SEVERITY, WITH_AUTO_RESOLUTION);
			MEDIUM_WITH_AUTO_RESOLUTION =
				ImageUtil.getBottomRightDecoratedImageDescriptor(MEDIUM_SEVERITY, WITH_AUTO_RESOLUTION);
			HIGH_WITH_AUTO_RESOLUTION =
				ImageUtil.getBottomRightDecoratedImageDescriptor(HIGH_SEVERITY, WITH_AUTO_RESOLUTION);

			RESOLVED_VIOLATION = ImageUtil.getImageDescriptor(this, "icons/misc/resolved_violation.gif");

			AUDIT_RESULT = ImageUtil.getImageDescriptor(this, "icons/misc/audit_result.gif");
			AUDIT_SERIES = ImageUtil.getImageDescriptor(this, "icons/misc/audit_series.gif");

			WORKSPACE_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/workspace_obj.gif");
			USER_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/user_obj.gif");
			PROJECT_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/project_obj.gif");
			ARCHIVE_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/archive_obj.gif");
			PACKAGE_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/package_obj.gif");
			CLASS_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/class_obj.gif");
			INTERFACE_OBJECT = ImageUtil.getImageDescriptor(this, "icons/misc/int_obj.gif");

			METRIC_RESULT = ImageUtil.getImageDescriptor(this, "icons/misc/metric_result.gif");

			// The heavy startup work is handed to the startup manager to run after the UI has
			// started, instead of running inside the activator.
			StartupUIManager.notifyAfterUIStarted(new IStartupUI()
			{
				public void startupUI()
				{
					startupInBackground();
				}
			});

			Tracer.trace(null, "started", PLUGIN_ID);
		}
		catch (Exception ex)
		{
			Logger.log("Unexpected exception during Analysis plug-in startup", ex);
		}
	}

	/**
	 * Called once the UI has started; initializes preferences and starts the audit and metric
	 * managers.
	 */
	protected void startupInBackground()
	{
		// Both preference singletons are given this plugin's own preference store.
		DependencyPreferencesImpl.getInstance().initialize(this.getPreferenceStore());
		MetricsPreferences.getInstance().initialize(this.getPreferenceStore());

		// The managers are started only after the preferences above are initialized.
		AuditManagerUI.getInstance().startup();
		MetricManagerUI.getInstance().startup();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The superclass is stopped first; the managers and the image cache are released after it.
		super.stop(context);

		AuditManagerUI.getInstance().shutdown();
		MetricManagerUI.getInstance().shutdown();

		imageCache.dispose();
	}

	/**
	 * Creates a new image from the given plugin relative path.
	 * 
	 * @pre imageName != null
	 */
	public Image createImage(String imageName)
	{
		// Not cached: each call makes a new Image that the caller owns and must dispose.
		return ImageUtil.getImageDescriptor(this, imageName).createImage();
	}

	/**
	 * Returns an image for the given severity
	 * 
	 * @param severity 0 (low), 1 (medium) or 2 (high)
	 */
	public static Image getSeverityImage(int severity)
	{
		// Relies on start having run, since plugin is dereferenced in every matching case.
		CodeProAnalysisUIPlugin plugin = getDefault();
		switch (severity)
		{
			case AuditRule.LOW_SEVERITY :

				return plugin.getImage(plugin.LOW_SEVERITY);

			case AuditRule.MEDIUM_SEVERITY :

				return plugin.getImage(plugin.MEDIUM_SEVERITY);

			case AuditRule.HIGH_SEVERITY :

				return plugin.getImage(plugin.HIGH_SEVERITY);

			// An unknown severity gives null instead of throwing.
			default :
				return null;
		}
	}

	/**
	 * Returns an image for the given rule.
	 * 
	 * @param severity 0 (low), 1 (medium) or 2 (high)
	 */
	public static Image getRuleImage(int severity)
	{
		// Equivalent to a rule that cannot be auto-resolved, so it always returns the plain
		// severity icon or null.
		return getRuleImage(severity, false, false);
	}

	/**
	 * Returns an image for the given rule.
	 * 
	 * @param severity 0 (low), 1 (medium) or 2 (high)
	 */
	public static Image getRuleImage(int severity, boolean canBeAutoResolved, boolean isAutoResolutionEnabled)
	{
		// Picks one of nine icons. If canBeAutoResolved is false the enable flag is ignored and
		// the plain severity icon is used; otherwise the flag picks the "with" or "without"
		// overlay. For example, MEDIUM_SEVERITY with true, false gives
		// MEDIUM_WITHOUT_AUTO_RESOLUTION.
		CodeProAnalysisUIPlugin plugin = getDefault();
		switch (severity)
		{
			case AuditRule.LOW_SEVERITY :
				if (canBeAutoResolved)
				{
					if (isAutoResolutionEnabled)
					{
						return plugin.getImage(plugin.LOW_WITH_AUTO_RESOLUTION);
					}
					else
					{
						return plugin.getImage(plugin.LOW_WITHOUT_AUTO_RESOLUTION);
					}
				}
				else
				{
					return plugin.getImage(plugin.LOW_SEVERITY);
				}

			case AuditRule.MEDIUM_SEVERITY :
				if (canBeAutoResolved)
				{
					if (isAutoResolutionEnabled)
					{
						return plugin.getImage(plugin.MEDIUM_WITH_AUTO_RESOLUTION);
					}
					else
					{
						return plugin.getImage(plugin.MEDIUM_WITHOUT_AUTO_RESOLUTION);
					}
				}
				else
				{
					return plugin.getImage(plugin.MEDIUM_SEVERITY);
				}

			case AuditRule.HIGH_SEVERITY :
				if (canBeAutoResolved)
				{
					if (isAutoResolutionEnabled)
					{
						return plugin.getImage(plugin.HIGH_WITH_AUTO_RESOLUTION);
					}
					else
					{
						return plugin.getImage(plugin.HIGH_WITHOUT_AUTO_RESOLUTION);
					}
				}
				else
				{
					return plugin.getImage(plugin.HIGH_SEVERITY);
				}

			// Unknown severities give null, as in getSeverityImage.
			default :
				return null;
		}
	}

	/**
	 * Returns an image for a resolved violation.
	 */
	public static Image getResolvedViolationImage()
	{
		// Like the getters below, this goes through the shared cache, so the image belongs to the
		// plugin and is disposed in stop.
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.RESOLVED_VIOLATION);
	}

	/**
	 * Returns an image for an audit result.
	 */
	public static Image getAuditResultImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.AUDIT_RESULT);
	}

	/**
	 * Returns an icon for an audit series.
	 */
	public static Image getAuditSeriesImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.AUDIT_SERIES);
	}

	/**
	 * Returns an icon for a workspace object.
	 */
	public static Image getWorkspaceImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.WORKSPACE_OBJECT);
	}

	/**
	 * Returns an icon for a user object.
	 */
	public static Image getUserImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.USER_OBJECT);
	}

	/**
	 * Returns an icon for a project object.
	 */
	public static Image getProjectImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.PROJECT_OBJECT);
	}

	/**
	 * Returns an icon for an archive object.
	 */
	public static Image getArchiveImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.ARCHIVE_OBJECT);
	}

	/**
	 * Returns an icon for a package object.
	 */
	public static Image getPackageImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.PACKAGE_OBJECT);
	}

	/**
	 * Returns an icon for a class object.
	 */
	public static Image getClassImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.CLASS_OBJECT);
	}

	/**
	 * Returns an icon for an interface object.
	 */
	public static Image getInterfaceImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.INTERFACE_OBJECT);
	}

	/**
	 * Returns an image for a metric result.
	 */
	public static Image getMetricResultImage()
	{
		CodeProAnalysisUIPlugin plugin = getDefault();
		return plugin.getImage(plugin.METRIC_RESULT);
	}

	/**
	 * Delegates entirely to the audit utilities, which build the repair preferences for the named
	 * rule set.
	 */
	public JavadocPreferences createPreferencesForAuditRuleSetNamed(String auditRuleSetName)
	{
		return JavadocPreferenceUtilities.createRepairPreferences(auditRuleSetName);
	}

	/**
	 * Returns one name for each rule set the audit manager holds, in the manager's order; no sets
	 * give an empty array.
	 */
	public String[] getAuditRuleSetNames()
	{
		List result = new ArrayList();
		AnalysisItemSet[] auditRuleSets = AuditManager.getInstance().getAnalysisItemSets();
		for (int i = 0; i < auditRuleSets.length; i++)
		{
			result.add(auditRuleSets[i].getName());
		}

		// The raw list needs the cast because toArray is given a String array sized to the list.
		return (String[])result.toArray(new String[result.size()]);
	}

	/**
	 * Each returned builder wraps its own LineInfoBuilder for this one compilation unit, so
	 * offsets must belong to cu.
	 */
	public IJavadocLineInfoBuilder createLineInfoBuilderFor(final ICompilationUnit cu)
	{
		return new IJavadocLineInfoBuilder()
		{
			private LineInfoBuilder lineInfoBuilder;

			{
				// The instance initializer builds the line info once, when the anonymous builder
				// is created, not on each lookup.
				lineInfoBuilder = new LineInfoBuilder(cu);
			}

			public Set getDisabledAuditRuleIdsForOffset(int offset)
			{
				LineInfo line = lineInfoBuilder.getLineInfoForOffset(offset);
				// An offset with no line info means no rule is disabled there; the shared empty
				// set from Collections is immutable, so callers must not add to it.
				if (line == null)
				{
					return Collections.EMPTY_SET;
				}

				return line.getDisabledAuditRuleIds();
			}
		};
	}

	/**
	 * All static image getters funnel through here so that each image comes from imageCache rather
	 * than being created anew.
	 */
	private Image getImage(ImageDescriptor descriptor)
	{
		return imageCache.getImage(descriptor);
	}
}
