package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysis;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import org.eclipse.jdt.core.IJavaElement;

/**
 * Class used to export a {@link DeadCodeResultSet}.
 *
 */
public class DeadCodeResultSetExporter {
    /** Used to write XML entries. */
    private XMLWriter writer;

    /**
     * Create a new instance of this class which will write the exported
     * <code>DeadCodeResultSet</code> to the specified writer
     * @param baseWriter writer to receive the exported XML
     */
    public DeadCodeResultSetExporter(final Writer baseWriter) {
        // XMLWriter is given a PrintWriter over the caller's writer. Attribute wrapping is off by
        // default, so each element's attributes stay on one line until setWrapAttributes changes
        // it.
        this.writer = new XMLWriter(new PrintWriter(baseWriter));
        this.writer.setWrapAttributes(false);
    }

    /**
     * Create a new instance of this class which will write the exported
     * <code>DeadCodeResultSet</code> to the file specified
     * @param file XML file to contain the result set
     * @throws IOException if the file cannot be created
     */
    public DeadCodeResultSetExporter(final File file) throws IOException {
        // The FileWriter created here belongs to this exporter; export() closes it.
        this(new FileWriter(file));
    }

    /**
     * Pass the attribute wrapping setting on to the underlying XML writer.
     * @param wrapAttributes whether XML attributes can be wrapped on the same
     * line
     */
    public void setWrapAttributes(final boolean wrapAttributes) {
        writer.setWrapAttributes(wrapAttributes);
    }

    /**
     * Pass the child wrapping setting on to the underlying XML writer.
     * @param wrapChildren whether nested XML elements can be wrapped on the same
     * line
     */
    public void setWrapChildren(final boolean wrapChildren) {
        writer.setWrapChildren(wrapChildren);
    }

    /**
     * Export the specified result set to the writer provided in the constructor
     * of this instance. Note that the writer will automatically be closed.
     * @param resultSet the dead code results to export
     * @throws IOException if there was a problem writing to the output stream
     */
    public void export(DeadCodeResultSet resultSet) throws IOException {
        writer.writeFileHeader(null);
        // Tag and attribute names written here must match the names the importer's SAX handler
        // compares against.
        writer.startTag("deadCodeResultSet");

        // First, write out the attributes
        if (resultSet.getExecutionStartTime() != null) {
            // The time is written as epoch milliseconds, which the importer reads back with
            // Long.parseLong. The attribute is omitted when no start time is set.
            writer.writeAttribute("startTime",
                    resultSet.getExecutionStartTime().getTime());
        }

        // write out the configuration
        DeadCodeAnalysis analysis = resultSet.getAnalysis();
        DeadCodeAnalysisConfiguration configuration = analysis.getConfiguration();
        // The configuration element stays open while its flags and both child lists are written.
        // The third endTag below closes it.
        writer.startTag("configuration");
        writer.writeAttribute("includeMain", configuration.isIncludeMain());
        writer.writeAttribute("includeTests", configuration.isIncludeTests());
        writer.writeAttribute("includeXml", configuration.isIncludeXml());

        // write out the input elements
        writer.startTag("initialElements");
        IJavaElement[] initialElements = configuration.getInitialElements();
        for (int i = 0; i < initialElements.length; i++) {
            writer.startTag("initialElement");
            writer.writeAttribute("javaElement", initialElements[i].getHandleIdentifier());
            writer.endTag();
        }
        writer.endTag();

        // write out the entry points
        writer.startTag("entryPoints");
        IJavaElement[] entryPoints = configuration.getEntryPoints();
        for (int i = 0; i < entryPoints.length; i++) {
            writer.startTag("entryPoint");
            writer.writeAttribute("javaElement", entryPoints[i].getHandleIdentifier());
            writer.endTag();
        }
        writer.endTag();

        // Closing configuration here makes deadCode a sibling of it under the root element.
        writer.endTag();

        // then write out the actual dead code
        writer.startTag("deadCode");
        // Each element is stored by its handle identifier. The importer adds these back as plain
        // strings.
        final IJavaElement[] deadCode =
            (IJavaElement[]) analysis.getDeadCode().toArray(new IJavaElement[0]);
        for (int i = 0; i < deadCode.length; i++) {
            writer.startTag("deadCodeResult");
            writer.writeAttribute("javaElement", deadCode[i].getHandleIdentifier());
            writer.endTag();
        }
        writer.endTag();

        // Closes the root deadCodeResultSet. Every startTag above must be matched by exactly one
        // endTag.
        writer.endTag();

        // Closes the underlying writer, so each exporter instance can perform only one export.
        writer.close();
    }

}
