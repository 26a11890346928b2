/*
 * Scheduled task that runs an Ant build file with arguments and optional logging but never a
 * target list, since it passes an empty array to AntBuildTask; the XML constructor rebuilds one
 * from saved state.
 */
package com.lanrivia.assist.eclipse.ant.ui.scheduler;

import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.resources.IFile;

public class ExportSetTask extends AntBuildTask {

    private static final String[] DEFAULT_TARGETS = new String[0];

    public static final String TASK_TYPE_NAME = "ExportSetTask";

    public ExportSetTask(
         String theProjectName,
         IFile  theAntFile,
         String theArgString,
         boolean shouldLog,
         String aFileName) {
         super(theProjectName, DEFAULT_TARGETS, theAntFile, theArgString, shouldLog, aFileName);
    }

    public ExportSetTask(XMLElement element) {
        super(element);
    }

}
