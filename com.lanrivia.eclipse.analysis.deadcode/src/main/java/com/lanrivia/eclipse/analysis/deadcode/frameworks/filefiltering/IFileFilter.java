/*
 * Decides which workspace files a file search keeps.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering;

import org.eclipse.core.resources.IFile;

public interface IFileFilter {
    boolean accept(IFile file);
}
