/*
 * Accepts a file whose whole name equals any entry of a list, ignoring case.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering;

import org.eclipse.core.resources.IFile;

public class NamesFileFilter implements IFileFilter {

    private final String[] names;

    public NamesFileFilter(String[] names) {
        super();
        if (names == null) {
            throw new NullPointerException("names is null");
        }
        this.names = names;
    }

    public boolean accept(IFile file) {
        String name = file.getName();
        for (int i = 0; i < names.length; i++) {
            String mask = names[i];
            // Entries are plain names, not patterns, so "web.xml" matches "WEB.XML". An empty list
            // accepts nothing.
            if (mask.equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
