/*
 * Represents one XML file in the workspace as an analysis target. analyzeUsing builds a fresh
 * XMLFileAnalysisCoordinator from the given context and lets it parse and walk the file.
 * getContents and createResourceInfo read the file separately, each opening its own stream.
 */
package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;
import com.lanrivia.assist.eclipse.analysis.util.XMLFileInfo;
import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class XMLFileAnalysisTarget extends AnalysisTarget {
    protected IFile xmlFile;

    /**
     * Default initializations.
     */
    public XMLFileAnalysisTarget(AnalysisTargetType theType, IFile theFile) {
        super(theType);
        xmlFile = theFile;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getName()
     */
    public String getName() {
        return xmlFile.getFullPath().toString();
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getResource()
     */
    public IResource getResource() { 
        return xmlFile;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getContents()
     */
    public String getContents() {
        String result;
        InputStream stream = null;
        try {
            stream = xmlFile.getContents();
            StringBuffer string = new StringBuffer();
            // Reads one byte at a time and appends each as one char, so the string has exactly one
            // char per byte of the file.
            int value = stream.read();
            while (value >= 0) {
                string.append((char) value);
                value = stream.read();
            }
            result = string.toString();
        } catch (CoreException coreexception) {
            // A file that cannot be opened or read yields null instead of an exception, so callers
            // must check for null.
            result = null;
        } catch (IOException ioexception) {
            result = null;
        } finally {
            // The stream is closed on every path, and a failure to close does not change the
            // result.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ioexception) {
                // Ignore this exception
            }
        }
        return result;
    }
    
    public Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem item) {
        return new NullXMLFileAnalyzer(context, item);
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#analyzeUsing(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void analyzeUsing(AnalysisContext context) throws Exception {
        // A new coordinator for each call, so it uses the assistants and analyzers the context
        // lists at this moment.
        XMLFileAnalysisCoordinator coordinator = new XMLFileAnalysisCoordinator(context);
        coordinator.analyze(xmlFile);
    }
    
    /* (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#createResourceInfo()
     */
    protected ResourceInfo createResourceInfo() {
        try {
            // Any failure to read or parse is logged with the file's local path and answered with
            // whatever the superclass builds, so a ResourceInfo is still returned.
            return new XMLFileInfo(xmlFile.getContents());
        } catch (Exception e) {
            Logger.log("Could not access resource information for " + xmlFile.getLocation().toString(), e);
            return super.createResourceInfo();
        }
    }
}
