package com.lanrivia.eclipse.analysis.similarcode.ui.action;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;

/**
 * A convenience definition of a workspace job. This class prevents
 * implementors of similar jobs from having to replicate all of the
 * boilerplate <code>set</code> statements required to correctly
 * configure a workspace job.
 * <p>
 * All of these jobs are user jobs scheduled on the workspace root.
 * </p>
 *
 * @see WorkspaceJob
 */
public abstract class WorkspaceJobProxy extends WorkspaceJob {


    private final String title;


    /**
     * Constructs a new <code>WorkspaceJobProxy</code>.
     *
     * @param title the title to display to the user
     */
    public WorkspaceJobProxy(String title) {
        super(title);
        // BUILD priority runs after interactive and short jobs.
        setPriority(BUILD);
        // The root rule conflicts with every resource rule, so no other workspace-modifying job
        // runs alongside this one.
        setRule(ResourcesPlugin.getWorkspace().getRoot());
        // User jobs show progress in a dialog the user can send to the background.
        setUser(true);
        this.title = title;
    }

} //~ End Class
