/*
 * Abstract analysis target: it has a name and a readable description, adds its Java files to a
 * FileListBuilder and reports the factory that made it.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests;

import org.eclipse.core.runtime.CoreException;

public abstract class AnalysisItem
{    
    public abstract String getUserFriendlyDescription();
    public abstract void addFilesToBuilder( FileListBuilder filesBuilder ) throws CoreException;
    public abstract AnalysisItemFactory getFactory();
    public abstract String getItemName();
}
