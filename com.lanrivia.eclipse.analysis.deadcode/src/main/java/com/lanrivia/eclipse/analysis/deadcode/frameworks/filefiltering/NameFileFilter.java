package com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering;

/**
 * Accepts the files with the one given name, compared ignoring case.
 */
public class NameFileFilter extends NamesFileFilter {

    public NameFileFilter(String name) {
        super(new String[] { name });
    }
}
