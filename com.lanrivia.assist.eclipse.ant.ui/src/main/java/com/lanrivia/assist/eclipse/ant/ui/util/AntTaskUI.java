package com.lanrivia.assist.eclipse.ant.ui.util;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AntTaskUI
{
    // Constants
    private static final String ANT_BASE_DIR_PREFIX = "-Dbasedir=";

    // Private constructor
    private AntTaskUI()
    {}

    /**
     * Runs the given targets of the given Ant build file asynchronously on the UI thread, using the
     * workbench window as the runnable context. Failures are logged rather than reported.
     * 
     * @param targets the names of the Ant targets to build
     * @param args the arguments for the Ant task
     * @param shouldLog not used
     * @param theAntFile the Ant build file to run
     * @param logFileName not used
     * @param theContext not used
     * @return always true
     */
    public static boolean runAntBuildTask(String[] targets, String[] args, boolean shouldLog,
            IFile theAntFile, String logFileName, IRunnableContext theContext)
    {
        // Run the task asynchronously on the UI thread
        CodeProUI.asyncExecUI(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Always runs in the workbench window, whatever context the caller passed in.
                    runAntBuildTaskRaw(targets, args, shouldLog, theAntFile, logFileName, CodeProUI
                            .getWorkbenchWindow());
                } catch (InterruptedException e)
                {
                    // Same as being canceled
                } catch (InvocationTargetException e)
                {
                    Logger.log(e);
                }
            }
        });

        return true;
    }

    /**
     * Creates an Ant launch configuration for the given build file, targets and arguments and
     * launches it in run mode within the given context, or within a progress dialog if no context
     * is given.
     * 
     * @param targets the names of the Ant targets to build
     * @param args the arguments for the Ant task
     * @param shouldLog not used
     * @param theAntFile the Ant build file to run
     * @param logFileName not used
     * @param initialUIContext the context to run in, or null for a progress dialog
     * @throws InterruptedException if the operation was canceled
     * @throws InvocationTargetException if the configuration could not be created or launched
     */
    public static void runAntBuildTaskRaw(String[] targets, String[] args, boolean shouldLog,
            IFile theAntFile, String logFileName, final IRunnableContext initialUIContext)
            throws InterruptedException, InvocationTargetException
    {
        String targetNames = StringUtilities.mergeStrings(targets, ",");
        String argNames = StringUtilities.mergeStrings(args, " ");

        // Setup an ant task
        ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("org.eclipse.ant.AntLaunchConfigurationType");

        ILaunchConfigurationWorkingCopy config = null;
        try
        {
            // A null container keeps this configuration in workspace metadata rather than in a
            // project.
            config = type.newInstance(null, "CodePro Ant Runner");
        } catch (CoreException e)
        {
            // Wraps the CoreException so that callers only ever see the two declared exception
            // types.
            throw new InvocationTargetException(e, e.getMessage());
        }

        // Targets and arguments are set only when the merged string is non-empty; otherwise the
        // attribute stays unset.
        if (targetNames != null && targetNames.length() > 0)
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_ANT_TARGETS", targetNames);

        if (argNames != null && argNames.length() > 0)
            config.setAttribute("org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS", argNames);

        config.setAttribute("org.eclipse.ui.externaltools.ATTR_CAPTURE_OUTPUT", true);
        config.setAttribute("org.eclipse.ui.externaltools.ATTR_SHOW_CONSOLE", true);

        config.setAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", theAntFile.getLocation()
                .toString());

        // Final copy so the anonymous runnable below can capture it.
        final ILaunchConfigurationWorkingCopy theConfig = config;

        // Create a runnable with progress to execute
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException
            {
                // Launch the config.
                try
                {
                    DebugUITools.launch(theConfig, ILaunchManager.RUN_MODE);

                } catch (Exception e)
                {
                    // Catches every exception, including runtime ones, so any launch failure
                    // reaches the caller as an InvocationTargetException.
                    throw new InvocationTargetException(e, e.getMessage());
                }
            }
        };

        // Execute the runnable
        IRunnableContext theContext = initialUIContext;
        // A new progress dialog on the CodePro shell is used only when the caller gives no
        // context.
        if (theContext == null)
            theContext = new ProgressMonitorDialog(CodeProUI.getShell());

        // Passing false for fork runs the launch in the calling thread. Through runAntBuildTask,
        // that thread is the UI thread.
        theContext.run(false, true, runnable);
    }
}
