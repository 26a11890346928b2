/*
 * Wraps one JSP file as a whole-page analysis target. The file supplies the name, the resource and
 * the decoded text, and analyzeUsing hands the file to a new JSPAnalysisCoordinator running in the
 * given context. createNullAnalyzer yields a JSP visitor that does no analysis. createResourceInfo
 * builds JSPInfo from the raw file stream and falls back to the superclass result if that fails.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.JSPInfo;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;
import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A JSP page.
 */
public class JSPAnalysisTarget extends AnalysisTarget {
    /**
     * The JSP file that is being analyzed,
     * not <code>null</code>.
     */
    protected IFile jspFile;

    /**
     * Initializes the JSP page.
     */
    public JSPAnalysisTarget(AnalysisTargetType type, IFile jspFile) {
        super(type);
        this.jspFile = jspFile;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getName()
     */
    public String getName() {
        // The name is the workspace full path, so files with the same name in different folders
        // get distinct names.
        return jspFile.getFullPath().toString();
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getResource()
     */
    public IResource getResource() {
        return jspFile;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getContents()
     */
    public String getContents() {
        // Declared before the try so the finally block can close whatever stream was opened.
        InputStream input = null;
        try {
            input = jspFile.getContents();
            // Decoding with the file's own charset means a character stored as two UTF-8 bytes
            // ends up as one char in the buffer.
            Reader reader = new InputStreamReader(input, jspFile.getCharset());
            StringBuffer buffer = new StringBuffer();
            // Reads one char at a time, decoded with the file's charset.
            for ( int nextChar = reader.read(); nextChar >= 0; nextChar = reader.read()) {
                buffer.append((char) nextChar);
            }
            return buffer.toString();
        }
        catch (IOException e) {
            // Read failures and workspace failures both return null instead of throwing, so
            // callers must treat null as unreadable content.
            return null;
        }
        catch (CoreException e) {
            return null;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    // ignore errors on close
                }
            }
        }
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#createNullAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext, com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem)
     */
    public Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem item) {
        return new NullJSPAnalyzer(context, item);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#analyzeUsing(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void analyzeUsing(AnalysisContext context) throws Exception {
        // A fresh coordinator is built on each call, so no visiting state carries over between
        // analyses.
        JSPAnalysisCoordinator coordinator = new JSPAnalysisCoordinator(context);
        coordinator.analyze(jspFile);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#createResourceInfo()
     */
    protected ResourceInfo createResourceInfo() {
        try {
            // JSPInfo is given the raw byte stream, not the decoded text from getContents.
            return new JSPInfo(jspFile.getContents());
        } catch (Exception exception) {
            Logger.log("Could not access resource information for " + jspFile.getLocation().toString(), exception);
            // On any exception the file location is logged and the default resource information is
            // used instead.
            return super.createResourceInfo();
        }
    }
}
