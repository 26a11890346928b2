/*
 * Plug-in activator for the coverage UI, holding the shared instance, icon lookup and the
 * preference that shows the coverage ruler. start sets the singleton, routes EMMA logging and
 * listens for preference changes. Work on windows waits until the workbench UI has started. From
 * then on, opening an editor in the tracked window or changing the ruler preference runs
 * checkEditors, which adds a coverage ruler to each open Java editor that lacks one while the
 * preference is on. The preference value is also passed to StartupManager under the plug-in id.
 */
package com.lanrivia.assist.eclipse.coverage.ui;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.startup.IStartupUI;
import com.lanrivia.eclipse.startup.StartupManager;
import com.lanrivia.eclipse.startup.StartupUIManager;

import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CodeProCoverageUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_IDENTIFIER = "com.lanrivia.assist.eclipse.coverage.ui";
	public static final String SHOW_CODE_COVERAGE_RULER = "com.lanrivia.assist.eclipse.coverage.showCodeCoverageRuler";
	/** The id of the main code coverage preference page (plugin.xml). */
	public static final String MAIN_PREFERENCE_PAGE_ID = PLUGIN_IDENTIFIER + ".mainPreferencePage";
	
	/**
	 * Set in start; getDefault returns null until the bundle has started.
	 */
	private static CodeProCoverageUIPlugin plugin;

	public static CodeProCoverageUIPlugin getDefault() {
		return plugin;
	}

	public static Image getFilterTabImage() {
		return getImage("elcl16/filter.gif");
	}

	public static Image getReportTabImage() {
		return getImage("misc/report.gif");
	}

	public static Image getImage(String imageName) {
		return ImageUtil.getImage(getImageDescriptor(imageName));
	}

	/**
	 * Image names are relative to the plug-in's icons folder, e.g. "misc/report.gif" resolves to
	 * icons/misc/report.gif.
	 */
	public static ImageDescriptor getImageDescriptor(String imageName) {
		return ImageUtil.getImageDescriptor(getDefault(), "icons/" + imageName);
	}

	/**
	 * Opens the preferences on the main code coverage page.
	 */
	public static void showPreferences() {
		PreferencesUtil.createPreferenceDialogOn(null, MAIN_PREFERENCE_PAGE_ID, null, null).open();
	}

	/**
	 * Derives three variants from one base name: "run" gives elcl16/run.gif, clcl16/run_hover.gif
	 * and dlcl16/run_disabled.gif under icons.
	 */
	public static void setActionImageDescriptors(IAction action, String imageName) {
		action.setImageDescriptor(getImageDescriptor("elcl16/" + imageName + ".gif"));
		action.setHoverImageDescriptor(getImageDescriptor("clcl16/" + imageName + "_hover.gif"));
		action.setDisabledImageDescriptor(getImageDescriptor("dlcl16/" + imageName + "_disabled.gif"));
	}

	/**
	 * Fixed switches: the ruler is always used, and marker-based display is off.
	 */
	public static boolean useCoverageMarkers() {
		return false;
	}

	public static boolean useCoverageRuler() {
		return true;
	}

	public boolean shouldCoverageRulerShow() {
		return getPreferenceStore().getBoolean(SHOW_CODE_COVERAGE_RULER);
	}


	private IPerspectiveListener perspectiveListener = new IPerspectiveListener() {
		public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		}

		// Only editor-open changes are handled, so newly opened editors get the ruler.
		public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
			if ("editorOpen".equals(changeId)) {
				checkEditors();
			}
		}
	};

	private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(SHOW_CODE_COVERAGE_RULER)) {
				syncWithStartupManager();
				// checkEditors works with workbench widgets, so it is posted to the UI thread
				// through asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						checkEditors();
					}
				});
			}
		}
	};


	public void start(BundleContext context) throws Exception {
		// super.start runs before the singleton is set; window and editor work waits for the
		// StartupUIManager callback once the UI has started.
		super.start(context);
		plugin = this;
		CodeCoverageUtils.initEmma();
		getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
		StartupUIManager.notifyAfterUIStarted(new IStartupUI() {
			public void startupUI() {
				startupInUIThread();
			}
		});
	}

	protected void startupInUIThread() {
		// The listener is added only to the window that is active at startup, or to the first
		// open window when none is active.
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		if (window == null && getWorkbench().getWorkbenchWindowCount() > 0)
			window = getWorkbench().getWorkbenchWindows()[0];
		if (window != null)
			window.addPerspectiveListener(perspectiveListener);
		checkEditors();
	}

	private void syncWithStartupManager() {
		if (useCoverageRuler())
			StartupManager.setStartup(PLUGIN_IDENTIFIER, shouldCoverageRulerShow());
	}

	public void stop(BundleContext context) throws Exception {
		// Any failure while detaching the perspective listener is ignored, so super.stop always
		// runs.
		getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		try {
			if (getWorkbench().getActiveWorkbenchWindow() != null) {
				getWorkbench().getActiveWorkbenchWindow().removePerspectiveListener(perspectiveListener);
			}
		}
		catch (Throwable e) {
		}
		super.stop(context);
	}

	/**
	 * Only the active page of the active window is scanned; with no active window or page nothing
	 * happens.
	 */
	private void checkEditors() {
		if (!useCoverageRuler())
			return;
		IWorkbenchWindow workbenchWindow = getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null || workbenchWindow.getActivePage() == null)
			return;
		IEditorPart editors[] = workbenchWindow.getActivePage().getEditors();
		for (int i = 0; i < editors.length; i++)
			checkEditor(editors[i]);
	}

	private void checkEditor(IEditorPart editor) {
		if (!(editor instanceof JavaEditor))
			return;
		JavaEditor javaEditor = (JavaEditor) editor;
		// Adds a ruler only when the preference is on and none exists yet; it never removes one.
		if (shouldCoverageRulerShow() && !CodeCoverageUtils.hasCoverageRuler(javaEditor))
			CodeCoverageUtils.createCoverageRuler(javaEditor);
	}
}
