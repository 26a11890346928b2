/*
 * Wraps one JSP file as a target whose embedded Java expressions are analyzed. analyzeUsing gives
 * the file to a new JSPExpressionAnalysisCoordinator, which parses the text of each expression at
 * its start offset into a JDT node and visits it. Name, resource, contents and resource info work
 * as in JSPAnalysisTarget, but the null analyzer comes from the compilation-unit engine. The
 * scriptlet and declaration targets extend this class and replace only analyzeUsing.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.NullCompilationUnitAnalyzer;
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
 * A JSP expression.
 */
public class JSPExpressionAnalysisTarget
    extends AnalysisTarget
{
    /**
     * The JSP file that is being analyzed,
     * not <code>null</code>.
     */
    protected IFile jspFile;

    /**
     * Initializes the JSP page.
     */
    public JSPExpressionAnalysisTarget(AnalysisTargetType type, IFile jspFile) {
        super(type);
        // Stored without a null check, and every method below dereferences it.
        this.jspFile = jspFile;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getName()
     */
    public String getName() {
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
        // Declared before the try so the finally block can close it if it was opened.
        InputStream input = null;
        try {
            input = jspFile.getContents();
            Reader reader = new InputStreamReader(input, jspFile.getCharset());
            StringBuffer buffer = new StringBuffer();
            // Decoded with the file's charset, as in JSPAnalysisTarget.
            for ( int nextChar = reader.read(); nextChar >= 0; nextChar = reader.read()) {
                buffer.append((char) nextChar);
            }
            return buffer.toString();
        }
        catch (IOException e) {
            // Both kinds of read failure return null instead of throwing, so callers must handle a
            // null body.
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
        // Unlike JSPAnalysisTarget, which returns NullJSPAnalyzer, this returns the
        // compilation-unit null analyzer, and the scriptlet and declaration subclasses inherit it.
        return new NullCompilationUnitAnalyzer(context, item);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#analyzeUsing(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void analyzeUsing(AnalysisContext context) throws Exception {
        // A new coordinator is created per call. Subclasses swap in their own coordinator here and
        // keep the rest of this class.
        JSPExpressionAnalysisCoordinator coordinator = new JSPExpressionAnalysisCoordinator(context);
        coordinator.analyze(jspFile);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#createResourceInfo()
     */
    protected ResourceInfo createResourceInfo() {
        try {
            // Built from the raw byte stream of the file rather than from getContents.
            return new JSPInfo(jspFile.getContents());
        } catch (Exception exception) {
            // On any exception the file location is logged and the superclass resource info is
            // returned.
            Logger.log("Could not access resource information for " + jspFile.getLocation().toString(), exception);
            return super.createResourceInfo();
        }
    }
}
