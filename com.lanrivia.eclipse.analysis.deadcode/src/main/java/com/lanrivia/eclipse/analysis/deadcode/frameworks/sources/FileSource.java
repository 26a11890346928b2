/*
 * Base for sources read from one workspace file, holding that file and giving shared text forms of
 * it.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.sources;

import org.eclipse.core.resources.IFile;

public abstract class FileSource extends Source {

    protected final IFile file;

    public FileSource(IFile file) {
        if (file == null) {
            throw new NullPointerException("file is null");
        }
        this.file = file;
    }

    public final String toString() {
        String name = getClass().getName();
        // short class name followed by the file
        name = name.substring(name.lastIndexOf('.') + 1);
        return (new StringBuffer(name)).append("(").append(file).append(")").toString();
    }

    public String getDescription() {
        return (new StringBuffer()).append(file.getName()).toString();
    }
}
