package com.lanrivia.assist.eclipse.junit.generation.framework;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;

/**
 * A body of code, usually a library, that generated tests may need and that can be installed in
 * the Java project holding those tests.
 */
public interface JavaCodeModule
{
    public static final JavaCodeModule[] EMPTY_ARRAY = new JavaCodeModule[0];

    /**
     * Returns how far this module is installed in the specified project.
     */
    public InstallationStatus getInstallationStatus(IJavaProject project);

    /**
     * Installs this module in the specified project and returns the resulting status.
     */
    public InstallationStatus installIn(IJavaProject project, IProgressMonitor monitor);
}
