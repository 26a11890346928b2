package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysis;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Import a {@link DeadCodeResultSet} from an XML file. This assumes that the XML
 * file was exported using {@link DeadCodeResultSetExporter}.
 * 
 */
public class DeadCodeResultSetImporter {
    
    /**
     * Get the name of the specified result set in the form of
     * {@link DeadCodeResultSet#getDescription()}.
     * 
     * @param resultSetFile
     *            Choose result set
     * @return The exception text in parentheses if the result set cannot be
     *         parsed or the result of
     *         {@link DeadCodeResultSet#getDescription()} if the file can be
     *         parsed.
     */
    public String importResultSetName(final File resultSetFile) {
        try {
            final DeadCodeResultSet resultSet = importResultSet(resultSetFile);
            return resultSet.getDescription();
        } catch (final IOException ioe) {
            // Failures become a name in parentheses instead of an exception. For example, an
            // IOException gives "(java.io.IOException: ...)". Only IOException is caught here;
            // runtime exceptions still propagate.
            return (new StringBuffer("(")).append(ioe.toString()).append(")").toString();
        }
    }
    
    /**
     * Import the specified result set file as defined by
     * {@link DeadCodeResultSetExporter}.
     * 
     * @param resultSetFile
     *            XML file which was exported using
     *            {@link DeadCodeResultSetExporter}. This file presumably has a
     *            {@link DeadCodeStorageLocationType#FILE_EXTENSION} extension.
     * @return A newly created {@link DeadCodeResultSet} from the specified XML
     *         file.
     * @throws IOException
     *             if the specified XML file cannot be parsed
     */
    public DeadCodeResultSet importResultSet(final IFile resultSetFile) throws IOException {
        final File javaFile = resultSetFile.getLocation().toFile();
        return importResultSet(javaFile);
    }
    
    /**
     * Import the specified result set file as defined by
     * {@link DeadCodeResultSetExporter}.
     * 
     * @param resultSetFile
     *            XML file which was exported using
     *            {@link DeadCodeResultSetExporter}.
     * @return A newly created {@link DeadCodeResultSet} from the specified XML
     *         file.
     * @throws IOException
     *             if the specified XML file cannot be parsed
     */
    public DeadCodeResultSet importResultSet(final File resultSetFile) throws IOException {
        // using JAXP factory to create a SAX parser
        // and parse the input and then use the
        // default handler and documentHandler
        // methods to process through the xml document
        try {
            // A new factory and parser are created on every call, so parsing keeps no state
            // between imports.
            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // result set files never need external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both entity features must be set before newSAXParser, because the factory's features
            // apply only to parsers it creates afterwards.
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SAXParser parser = parserFactory.newSAXParser();
            final SAXDefaultHandler handler = new SAXDefaultHandler(this);
            
            // The parser drives the handler's callbacks. startDocument builds the result set
            // before any element is seen.
            parser.parse(resultSetFile, handler);
            // After a successful parse this is non-null, because startDocument always runs before
            // parsing completes.
            return handler.getResultSet();
        } catch (final ParserConfigurationException e) {
            // Configuration and SAX errors are rethrown as IOException carrying only the message,
            // so callers handle one checked type. The original exception is not attached as the
            // cause.
            throw new IOException(e.getMessage());
        } catch (final SAXException e) {
            throw new IOException(e.getMessage());
        }
    }
    
    /**
     * Default implementation for parsing dead code results.
     * 
     */
    static class SAXDefaultHandler extends DefaultHandler {
        /** Parsed results * */
        private DeadCodeResultSet resultSet;
        
        /** Containing importer class **/
        final DeadCodeResultSetImporter importer;
        
        /**
         * Create a new instance of this class.
         * 
         * @param importer
         *            Containing importer class
         */
        public SAXDefaultHandler(final DeadCodeResultSetImporter importer) {
            this.importer = importer;
        }
        
        /**
         * Return the parsed result set
         * 
         * @return A reference to the parsed result set; may be null if parsing
         *         has not started.
         */
        public DeadCodeResultSet getResultSet() {
            return resultSet;
        }
        
        /**
         * Called at the beginning of a doc. Creates a new result set with an
         * empty analysis.
         * 
         * @throws SAXException
         */
        @Override
        public void startDocument() throws SAXException {
            // A fresh result set and analysis are created per document. Every later callback
            // relies on this having run first.
            resultSet = new DeadCodeResultSet();
            resultSet.setAnalysis(new DeadCodeAnalysis());
        }
        
        /**
         * Called by the parser when it reads the beginning of a node. Copies
         * the node's attributes into the result set.
         * 
         * @param uri
         * @param localName
         * @param qName
         * @param attributes
         * @throws SAXException
         */
        @Override
        public void startElement(final String uri,
                final String localName,
                final String qName,
                final Attributes attributes) throws SAXException {
            // Elements are matched by qName alone, whatever their nesting. An entryPoint or
            // deadCodeResult is therefore handled wherever it appears.
            if (qName.equals("deadCodeResultSet")) {
                // get the startTime attribute
                final String startTime = attributes.getValue("startTime");
                if (startTime != null) {
                    // A non-numeric startTime throws NumberFormatException. That is not a
                    // SAXException, so it leaves importResultSet unconverted.
                    resultSet.setExecutionStartTime(new Date(Long.parseLong(startTime)));
                }
            } else if (qName.equals("configuration")) {
                // we'll modify the settings for the configuration
                String includeMain = attributes.getValue("includeMain");
                if (includeMain != null) {
                    // A missing attribute leaves the new analysis's default setting.
                    // Boolean.valueOf gives TRUE only for "true" in any case; any other text gives
                    // FALSE.
                    resultSet.getAnalysis().getConfiguration()
                    .setIncludeMain(Boolean.valueOf(includeMain));
                }
                String includeTests = attributes.getValue("includeTests");
                if (includeTests != null) {
                    resultSet.getAnalysis().getConfiguration()
                    .setIncludeTests(Boolean.valueOf(includeTests));
                }
                String includeXml = attributes.getValue("includeXml");
                if (includeXml != null) {
                    resultSet.getAnalysis().getConfiguration()
                    .setIncludeXml(Boolean.valueOf(includeXml));
                }
                
            } else if (qName.equals("initialElement")) {
                String javaElement = attributes.getValue("javaElement");
                if (javaElement != null) {
                    // Handle identifiers are added as strings and are not resolved to Java
                    // elements here.
                    resultSet.getAnalysis().getConfiguration().addInitialElement(javaElement);
                }
            } else if (qName.equals("entryPoint")) {
                String javaElement = attributes.getValue("javaElement");
                if (javaElement != null) {
                    resultSet.getAnalysis().getConfiguration().addEntryPoint(javaElement);
                }
                
            } else if (qName.equals("deadCodeResult")) {
                String javaElement = attributes.getValue("javaElement");
                if (javaElement != null) {
                    // Duplicate deadCodeResult entries are each passed on to addDeadCodeElement.
                    resultSet.getAnalysis().addDeadCodeElement(javaElement);
                }
            }
        }
        
        /**
         * Called by the parser when it reads the end of a node. Initializes the
         * analysis scope once the dead code node is complete.
         * 
         * @param uri
         * @param localName
         * @param qName
         * @throws SAXException
         */
        @Override
        public void endElement(final String uri, final String localName, final String qName)
                throws SAXException {
            // initScope runs when deadCode closes, after all deadCodeResult entries inside it have
            // been added. A file without a deadCode element never initializes the scope.
            if (qName.equals("deadCode")) {
                // if dead code exists, then make sure the scope gets initialized
                resultSet.getAnalysis().initScope();
            }
        }
    }
}
