/*
 * Plugin activator holding the shared instance, an optional resource bundle, default preferences
 * and image helpers. start records the singleton and registers a listener that opens the
 * similar-code view whenever result sets are added. stop disposes the images registered through
 * disposeOnShutdown and then runs the base stop. The static helpers reach the plugin through
 * getDefault(), so they need start to have run first.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.internal;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeUIFacade;
import com.lanrivia.eclipse.analysis.similarcode.ui.search.SearchPagePreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewFilterPreferences;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewPreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SCAnalyzerUIPlugin extends AbstractUIPlugin {
	
	public static final String ID = "com.lanrivia.eclipse.analysis.similarcode.ui";

	/**
	 * Assigned in start and read by every static helper through getDefault().
	 */
	private static SCAnalyzerUIPlugin plugin;
	private ResourceBundle resourceBundle;
	/**
	 * Filled by disposeOnShutdown and emptied in stop.
	 */
	private static ArrayList fgDisposeOnShutdownImages = new ArrayList();

	/**
	 * Default constructor.
	 */
	public SCAnalyzerUIPlugin() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The base start runs before the singleton is published.
		super.start(context);

		plugin = this;

		try {
			// A missing bundle is tolerated: it is stored as null, and getResourceString then
			// returns keys unchanged.
			resourceBundle = ResourceBundle.getBundle("com.lanrivia.eclipse.analysis.similarcode.ui.UiPluginResources");
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}

		// whenever a new analysis is added, show the SimilarCode view
		SimilarCodeResultsManager.getInstance().addListener(new SimilarCodeResultsListener() {
			public void addedResultSets(SimilarCodeManagerEvent event) {
				// Runs for every added result set event; removals are ignored.
				SimilarCodeUIFacade.openSimilarCodeView(null);
			}
			
			public void removedResultSets(SimilarCodeManagerEvent event) {
			}
		});

	}	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		try {
			for (int i = 0; i < fgDisposeOnShutdownImages.size(); i++) {
				Image image = (Image) fgDisposeOnShutdownImages.get(i);
				// Images already disposed elsewhere are skipped so they are not disposed twice.
				if (!image.isDisposed())
					image.dispose();
			}
			fgDisposeOnShutdownImages.clear();
		} finally {
			// The finally block makes the base stop run even if disposing an image throws.
			super.stop(context);
		}
	}

	protected void initializeDefaultPluginPreferences() {
		// Default values are set up for the view, view-filter and search-page preference sets.
		new SimilarCodeViewPreferences().initializeDefaultPreferences();
		new SimilarCodeViewFilterPreferences().initializeDefaultPreferences();
		new SearchPagePreferences().initializeDefaultPreferences();
	}
	
	
	/**
	 * Returns the shared instance.
	 */
	public static SCAnalyzerUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = SCAnalyzerUIPlugin.getDefault().getResourceBundle();
		try {
			// An unknown key, or a missing bundle, gives the key itself: "x" comes back as "x".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Returns a section in the UI plugin's dialog settings. If the section doesn't exist yet, it is created.
	 *
	 * @param name the name of the section
	 * @return the section's settings
	 */
	public IDialogSettings getDialogSettingsSection(String name) {
		IDialogSettings dialogSettings = getDialogSettings();
		IDialogSettings section = dialogSettings.getSection(name);
		if (section == null) {
			// The section is created on first request, so later calls with the same name return
			// that same section.
			section = dialogSettings.addNewSection(name);
		}
		return section;
	}
	
	public static ImageDescriptor getImageDescriptor(String imageName) {
		// Names are relative to "icons/", so "obj16/match_obj.gif" resolves to
		// "icons/obj16/match_obj.gif".
		return ImageUtil.getImageDescriptor(getDefault(), new StringBuffer("icons/").append(imageName).toString());
	}

	public static Image getImage(String imageName) {
		return ImageUtil.getImage(getImageDescriptor(imageName));
	}

	/**
	 * Set the image descriptors for the given action
	 */
	public static void setActionImageDescriptors(IAction action, String imageName)
	{
		// For imageName "run" this sets icons/elcl16/run.gif as the normal image, clcl16/run.gif
		// as the hover image and dlcl16/run.gif as the disabled image.
		action.setImageDescriptor(getImageDescriptor("elcl16/"+imageName+".gif"));
		action.setHoverImageDescriptor(getImageDescriptor("clcl16/"+imageName+".gif"));
		action.setDisabledImageDescriptor(getImageDescriptor("dlcl16/"+imageName+".gif"));
	}

	public static void disposeOnShutdown(Image image) {
		// Null images are ignored, so callers can pass a lookup result without checking it.
		if (image != null)
			fgDisposeOnShutdownImages.add(image);
	}

	public static void log(Exception ex) {
		// Logged as an error status under the plugin ID with code 0, using the exception's message
		// and the exception itself.
		getDefault().getLog().log(new Status(IStatus.ERROR, ID, 0, ex.getMessage(), ex));
	}
}
