package com.lanrivia.assist.eclipse.junit.editor;

import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for the CodePro tests editor.
 */
public class CodeProTestsEditorPlugin extends AbstractUIPlugin
{
    /**
     * Bundle symbolic name, used as the tag for the start and stop trace messages.
     */
    public static final String PLUGIN_ID = "com.lanrivia.assist.eclipse.junit.editor"; //$NON-NLS-1$

    private static CodeProTestsEditorPlugin plugin;

    //Resource bundle.
    private ResourceBundle resourceBundle;

    // The shared instance.
    private static CodeProTestsEditorPlugin instance;
    /**
     * Row background tints as RGB values, created with a null device when the class loads.
     */
    public static Color WHITE = new Color(null, 255, 255, 255);
    public static Color RED = new Color(null, 255, 210, 210);
    public static Color YELLOW = new Color(null, 255, 255, 210);
    public static Color GREY = new Color(null, 210, 210, 210);
    public static Color GREEN = new Color(null, 210, 255, 210);

    /**
     * Returns the default plugin instance.
     */
    public static CodeProTestsEditorPlugin getDefault()
    {
        // Null until start has run, then the most recently started instance.
        return instance;
    }

    public CodeProTestsEditorPlugin()
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // The instance and the exception list are set only after the superclass start returns. If
        // that throws, getDefault keeps its previous value.
        instance = this;
        exceptionCollection = new ArrayList();
        Tracer.trace(null, "started", PLUGIN_ID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        // The exception list exists only between start and stop. log and getThrownExceptions need
        // a started plugin.
        exceptionCollection.clear();
        exceptionCollection = null;
        WHITE.dispose();
        RED.dispose();
        YELLOW.dispose();
        GREY.dispose();
        GREEN.dispose();
        Tracer.trace(null, "shutdown", PLUGIN_ID);
        super.stop(context);
    }

    public static Display getDisplay()
    {
        // Uses the calling UI thread's display, and falls back to the default display on other
        // threads.
        Display display = Display.getCurrent();
        if (display == null)
        {
            display = Display.getDefault();
        }
        return display;
    }

    public static String getPluginId()
    {
        // Reads the name from the running bundle, so getDefault must be non-null. PLUGIN_ID holds
        // the same name as a constant.
        return getDefault().getBundle().getSymbolicName();
    }

    /** List of thrown exceptions */
    public static List exceptionCollection;

    /**
     * Log an expection and add the exception to the error report.
     * @param throwable Throwable that was thrown.
     */
    public static void log(Throwable throwable)
    {
        // Exceptions stay in the list for the error report until stop clears it.
        exceptionCollection.add(throwable);
        Logger.log("CodePro Test Editor internal error", throwable);
    }

    public static void debug(String message)
    {

    }

    public static List getThrownExceptions()
    {
        // This is the live list, not a copy, and it is null outside start and stop.
        return exceptionCollection;
    }

    /**
     * Get the active workbench window.
     * 
     * @return Workbench window.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Returns the shell that is the current parent.
     * 
     * @return Current parent shell.
     */
    public static Shell getShell()
    {
        // Null when no workbench window is active, for example when called off the UI thread.
        return getActiveWorkbenchWindow() != null ? getActiveWorkbenchWindow().getShell() : null;
    }

    /**
     * Get the image descriptor for the given file.
     * 
     * @param imageName Image name to fetch.
     * @return Image descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String imageName)
    {
        // Paths resolve under the plugin's icons folder, so "run.gif" becomes icons/run.gif.
        return ImageUtil.getImageDescriptor(CodeProTestsEditorPlugin.getDefault(), "icons/" //$NON-NLS-1$
            + imageName);
    }

    /**
     * Get the image for the given file.
     * 
     * @param imageName Image name to fetch.
     * @return Image.
     */
    public static Image getImage(String imageName)
    {
        return ImageUtil.getImage(CodeProTestsEditorPlugin.getImageDescriptor(imageName));
    }

    public static String getActionDeleteId()
    {
    	return ActionFactory.DELETE.getId();
    }

}
