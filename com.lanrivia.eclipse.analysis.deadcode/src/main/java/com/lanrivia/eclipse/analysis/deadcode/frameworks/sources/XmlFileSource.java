/*
 * Parses one workspace XML file with SAX and passes every attribute value, every run of element
 * text and the data of every processing instruction to the request's fully qualified name
 * searcher, collecting the types it reports. findReferencedElements owns the parse and handles its
 * errors. CollectingContentHandler does the searching and can be replaced through
 * createContentHandler.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.sources;

import com.lanrivia.eclipse.analysis.deadcode.finders.FullyQualifiedNameSearcher;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Searches the attribute values, text and processing instructions of an XML file for fully
 * qualified names. External entities such as DTDs are never fetched.
 */
public class XmlFileSource extends FileSource {

    public XmlFileSource(IFile file) {
        super(file);
    }

    public IJavaElement[] findReferencedElements(Request request, IProgressMonitor monitor) {
        final Collection results = new ArrayList();
        // try-with-resources closes the file stream on every path, including the early exits
        // caught below.
        try (InputStream contents = file.getContents()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // SAXParser.parse with a DefaultHandler also uses that handler as the entity resolver,
            // which is how resolveEntity below takes effect.
            factory.newSAXParser().parse(contents, createContentHandler(request.getFqnSearcher(), results));
        } catch (StopProcessing e) {
            // the document was rejected or needs no further reading
        } catch (SAXException e) {
            // a malformed document keeps what was found before the error
        } catch (IOException | CoreException | javax.xml.parsers.ParserConfigurationException e) {
            // Failures to read the file or set up the parser are logged, and the types collected
            // so far are still returned.
            Logger.log(e);
        }
        return (IType[]) results.toArray(new IType[results.size()]);
    }

    /**
     * A subclass can override this to return its own handler, for instance one that throws
     * StopProcessing to end the parse early.
     */
    protected CollectingContentHandler createContentHandler(FullyQualifiedNameSearcher fqnSearcher, Collection results) {
        return new CollectingContentHandler(fqnSearcher, results);
    }

    /**
     * Thrown by a handler to end the parse early.
     */
    protected static class StopProcessing extends SAXException {
        private static final long serialVersionUID = 1L;
    }

    protected static class CollectingContentHandler extends DefaultHandler {
        private final FullyQualifiedNameSearcher fqnSearcher;
        private final Collection results;
        /**
         * The parser can deliver element text in any number of characters() chunks, so the chunks
         * are gathered here and searched as one string.
         */
        private final StringBuilder text = new StringBuilder();

        public CollectingContentHandler(FullyQualifiedNameSearcher fqnSearcher, Collection results) {
            this.fqnSearcher = fqnSearcher;
            this.results = results;
        }

        protected void search(String string) {
            results.addAll(Arrays.asList(fqnSearcher.findIn(string)));
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            // Flushing at each start and end tag searches the text between tags separately. In
            // "<a>p.X<b/>q.Y</a>", "p.X" is searched when b starts and "q.Y" when a ends, so a
            // name never spans two runs.
            flushText();
            for (int i = 0; i < atts.getLength(); i++) {
                // Each attribute value is searched on its own, whatever the attribute is called.
                search(atts.getValue(i));
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            flushText();
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            text.append(ch, start, length);
        }

        public void processingInstruction(String target, String data) throws SAXException {
            // Only the instruction's data is searched; its target name is not.
            search(data);
        }

        public InputSource resolveEntity(String publicId, String systemId) {
            // An empty source stands in for every external entity and DTD, so nothing is fetched
            // and such entities expand to nothing.
            return new InputSource(new StringReader(""));
        }

        private void flushText() {
            // Empty buffers are skipped, but text made only of whitespace is still searched.
            if (text.length() > 0) {
                search(text.toString());
                text.setLength(0);
            }
        }
    }
}
