/*
 * Accepts a file when its path extension equals the configured one, ignoring case.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering;

import org.eclipse.core.resources.IFile;

public class ExtensionFileFilter implements IFileFilter {

    private final String extension;

    /**
     * @param extension file extension without the leading dot, compared ignoring case
     */
    public ExtensionFileFilter(String extension) {
        super();
        if (extension == null) {
            throw new NullPointerException("extension is null");
        }
        this.extension = extension;
    }

    public boolean accept(IFile file) {
        String ext = file.getFullPath().getFileExtension();
        // The path gives null when the last segment has no extension, as in "Makefile", which is
        // rejected. "Foo.XML" matches extension "xml".
        if (ext == null) return false;
        if (extension.equalsIgnoreCase(ext)) return true;
        return false;
    }
}
