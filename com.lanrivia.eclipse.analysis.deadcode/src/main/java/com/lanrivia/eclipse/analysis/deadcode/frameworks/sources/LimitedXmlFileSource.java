/*
 * Parses an XML file only when it passes a list of XmlFilter checks, through a content handler
 * that decides acceptance before any element reaches the collecting logic. The decision comes from
 * a namespace declaration or, failing that, from the root element name. Filters are asked in array
 * order and the first with an opinion wins. A rejection throws StopProcessing to end the parse
 * early.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.sources;

import com.lanrivia.eclipse.analysis.deadcode.finders.FullyQualifiedNameSearcher;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering.XmlFilter;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LimitedXmlFileSource extends XmlFileSource {

    private final XmlFilter[] filters;

    public LimitedXmlFileSource(IFile file, XmlFilter[] filters) {
        super(file);
        if (filters == null) {
            throw new NullPointerException("filters is null");
        }
        this.filters = filters;
    }

    protected CollectingContentHandler createContentHandler(FullyQualifiedNameSearcher fqnSearcher, Collection results) {
        return new FilteringContentHandler(fqnSearcher, results, filters);
    }

    protected static final class FilteringContentHandler extends CollectingContentHandler {
        /**
         * Set once a filter accepts. After that, every namespace and element event passes straight
         * through for the life of this handler.
         */
        boolean accepted = false;

        private final XmlFilter[] filters;

        public FilteringContentHandler(FullyQualifiedNameSearcher fqnSearcher, Collection results,
                XmlFilter[] filters) {
            super(fqnSearcher, results);
            this.filters = filters;
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            if (accepted) return;
            // Null or empty URIs are ignored. A true answer accepts the whole document and a false
            // one aborts it. If no filter has an opinion, the root element decides instead.
            if (uri != null && uri.length() > 0) {
                for (int i = 0; i < filters.length; i++) {
                    Boolean r = filters[i].acceptsSchemaUri(uri);
                    if (r == null) {
                        // no opinion
                        continue;
                    } else if (r) {
                        accepted = true;
                        break;
                    } else {
                        throw new StopProcessing();
                    }
                }
            }
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            // This branch runs at most once, on the first element, because it either sets accepted
            // or throws.
            if (!accepted) {
                // decide on the document root element
                for (int i = 0; i < filters.length; i++) {
                    Boolean r = filters[i].acceptsRootElement(localName);
                    if (r == null) {
                        // no opinion
                        continue;
                    } else if (r) {
                        accepted = true;
                        break;
                    } else {
                        throw new StopProcessing();
                    }
                }
                // no filter accepted this document
                if (!accepted) {
                    throw new StopProcessing();
                }
            }
            // Only once the document is accepted does each element, the root included, reach the
            // parent handler.
            super.startElement(namespaceURI, localName, qName, atts);
        }

        /**
         * The empty override keeps whatever the parent handler does with processing instructions
         * from running.
         */
        public void processingInstruction(String target, String data) throws SAXException {
            // processing instructions are ignored
        }
    }
}
