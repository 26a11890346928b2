package com.lanrivia.jlib.xml;

import com.lanrivia.eclipse.debug.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains all the elements of an XML document which consists
 * of a header string, a collection of children XMLNodes, and
 * a trailing string.
 */
public class XMLDocument extends XMLParentNode
{
    /**
     * The default header string to appear at the top of an XML document namely
     * <pre>
     *     &lt;?xml version="1.0" encoding="UTF-8"?&gt;
     * </pre>
     * followed by a newline.
     */
    private static final String DEFAULT_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                                                 + NEWLINE;

    /**
     * Trimming removes the trailing line separator, whatever NEWLINE holds.
     */
    private static final String DEFAULT_HEADER_TRIMMED = DEFAULT_HEADER.trim();

    /** The non-null header string. */
    private String _headerString;

    /**
     * The non-null trailing string after the children.
     * This is an empty string by default.
     */
    private String _trailing;

    /**
     * Create new Document with the default header string
     * and no elements.
     */
    public XMLDocument()
    {
        // The trailing string is empty, so appended source ends with the last child.
        this(DEFAULT_HEADER, NO_ELEMENTS, "");
    }

    /**
     * Create new Document with the specified header string and no elements.
     * @param headerStringFragment_ the header for this document, or <code>null</code>
     * or an empty string for the default header.
     * This does not test the header string's validity.
     */
    public XMLDocument(String headerStringFragment_)
    {
        // Null or empty falls back to the default. A non-empty header is kept exactly as given, so
        // it must supply its own line break.
        this(
            ((headerStringFragment_ != null) && (headerStringFragment_.length() > 0)) ? headerStringFragment_ : DEFAULT_HEADER,
            NO_ELEMENTS,
            "");
    }

    /**
     * Create new document with the specified header string,
     * children, and trailing string.
     * @param headerString_ the non-null header string.
     * @param children_ the children XMLNode array.
     * @param trailing_ the non-null trailing string.
     */
    XMLDocument(String headerString_, XMLNode[] children_, String trailing_)
    {
        // The parent constructor must run first, so header and trailing are checked only
        // afterwards.
        super(children_);
        checkParameter("headerString", headerString_ != null);
        checkParameter("trailing", trailing_ != null);
        _headerString = headerString_;
        _trailing = trailing_;
    }

    /**
     * Return the header string.
     * @see #DEFAULT_HEADER
     */
    public String getHeaderString()
    {
        return _headerString;
    }


    /**
     * Return the default header string.
     * This returns a string ending in a line separator.
     * @see #getDefaultHeaderStringTrimmed()
     */
    public static String getDefaultHeaderString()
    {
        return DEFAULT_HEADER;
    }

    /**
     * Return the default header string
     * without a trailing line separator.
     * @see #getDefaultHeaderString()
     */
    public static String getDefaultHeaderStringTrimmed()
    {
        return DEFAULT_HEADER_TRIMMED;
    }

    /**
     * Implement to throw an exception because a document cannot have a parent.
     */
    void setParent(XMLNode parent_)
    {
        // A document is always a root; any attempt to attach it under another node fails here.
        throw new UnsupportedOperationException("Cannot set parent of document");
    }

    /**
     * Return the first child of this document that is an XMLElement,
     * or <code>null</code> if there is none.
     */
    public XMLElement getPrimaryElement()
    {
        // Comments and character data before the first element are skipped; the answer is null
        // when no child is an element.
        XMLNode[] children = getChildren();
        for (int loop = 0;loop < children.length;loop++)
        {
            if (children[loop] instanceof XMLElement)
            {
                return (XMLElement) children[loop];
            }
        }
        return null;
    }
    /**
     * Implement {@link XMLNode#getIndentation()} to answer zero
     * because the Document is not indented.
     */
    int getIndentation()
    {
        return 0;
    }
    
    
    /**
     * Implement {@link XMLParentNode#getSuggestedChildIndentation() }
     * to return the indentation for children of this document.
     * This sets the child indentation to zero.
     */
    int getSuggestedChildIndentation()
    {
        return 0;
    }
    

    /**
     * Append the XML source for this document
     * with the children appended in order.
     */
    public void appendSource(StringBuffer sourceBuffer_)
    {
        // Header, children and trailing are written in that order with nothing inserted between
        // them. Any line break after the header must come from the header text itself.
        sourceBuffer_.append(_headerString);
        XMLNode[] children = getChildren();
        for (int loop = 0;loop < children.length;loop++)
        {
            children[loop].appendSource(sourceBuffer_);
        }
        sourceBuffer_.append(_trailing);
    }


	/**
	 * Save the document to the specified file.
	 * @throws IOException for any problems writing the file
	 */
	public void saveToFile(File file) throws IOException {
		
		// A directory is rejected before any stream is opened.
		checkParameter("file", file != null && !file.isDirectory());
		
		// Passing false opens for overwrite, so existing content is replaced.
		FileOutputStream stream = new FileOutputStream(file.getAbsolutePath(), false);
		// This writer uses UTF-8, the encoding named in the default header string.
		Writer writer = new OutputStreamWriter(stream, "UTF-8");
		try {
			writer.write(getSource());
			writer.flush();
			// Flushing first moves buffered characters into the stream; sync then asks the system
			// to write them to the device before returning.
			stream.getFD().sync();
		}
		finally {
			// Closing the writer also closes the underlying stream. A close failure is only
			// logged, so it cannot replace an exception thrown by the write.
			if ( writer != null ) {
				try {
					writer.close();
				} 
				catch (IOException ioe) {
					Logger.log(ioe);
				}
			}
		}
	}

	/**
	 * Answer an input stream containing the bytes of the document source.
	 */
	public InputStream asInputStream() {
		// The bytes are UTF-8, the encoding named in the default header string.
		return new ByteArrayInputStream(getSource().getBytes(StandardCharsets.UTF_8));
	}


    /**
     * Answer the XMLDocument parsed from the specified file.
     * @throws XMLException when the file does not contain
     * recognized XML constructs.
     * @throws IOException for any problems reading the file
     */
    public static XMLDocument fromFile(File file_)
        throws FileNotFoundException, IOException, XMLException {
		Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file_), "UTF-8"));
		char[] documentChars;
		int count = 0;
		try {
			documentChars = new char[(int) file_.length()];
			int read;
			while (count < documentChars.length
					&& (read = reader.read(documentChars, count, documentChars.length - count)) != -1) {
				count += read;
			}
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.log("Failed to close reader on " + file_.getPath(), e);
			}
			reader = null;
		}
        return fromSource(documentChars, count);
    }
    
	/**
	 * Answer the XMLDocument parsed from the specified URL's contents.
	 * @throws IOException 
	 * @throws XMLException 
	 */
    public static XMLDocument fromURL(URL url) throws IOException, XMLException {

		// The finally closes the stream even when parsing throws; a failed close is only logged.
		InputStream stream = url.openStream();
		try {
			return fromInputStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException ex) {
				Logger.log("Failed to close reader on " + url.toExternalForm(), ex);
			}
		}
	}

	/**
	 * Answer the XMLDocument parsed from the specified input stream
	 * containing an XML document.  The stream is closed.
	 * @throws IOException 
	 * @throws XMLException 
	 */
    public static XMLDocument fromInputStream(InputStream input) throws IOException, XMLException {

		// Bytes are decoded as UTF-8. readAllBytes has already closed the
		// stream before parsing starts.
		return fromSource(new String(readAllBytes(input), "UTF-8"));
	}
    
    /**
     * Answer all the input stream's bytes as a byte array and close the stream.
     */
    private static byte[] readAllBytes(InputStream input) throws IOException {

		// Each chunk is kept with its count because read may fill a buffer only partly; the
		// running total sizes the final array.
		int totalCount = 0;
		List buffers = new ArrayList();
		List counts = new ArrayList();
		try {
			while (true) {
				byte[] buf = new byte[4096];
				int bufCount = input.read(buf, 0, 4096);
				// -1 marks end of stream; a read of 0 bytes just stores an empty chunk.
				if (bufCount == -1)
					break;
				buffers.add(buf);
				counts.add(new Integer(bufCount));
				totalCount += bufCount;
			}
		} finally {
			try {
				input.close();
			} catch (IOException ex) {
				Logger.log("Failed to close input", ex);
			}
		}

		// Example: reads of 4096 and 100 bytes give a 4196-byte result, with the second chunk
		// copied at offset 4096.
		byte[] result = new byte[totalCount];
		int start = 0;
		for (int i = 0; i < buffers.size(); i++) {
			byte[] buf = (byte[]) buffers.get(i);
			int bufCount = ((Integer) counts.get(i)).intValue();
			System.arraycopy(buf, 0, result, start, bufCount);
			start += bufCount;
		}

		return result;
	}

    /**
     * Answer the XML Document parsed from the specified document string.
     * @throws IOException for any problems parsing the string 
     * @throws XMLException if the document contains unparsable items like
     * <code>&lt;not_really_xml_foo&gt;</code>
     */
    public static XMLDocument fromSource(String document_) throws XMLException, IOException  {
        // The scanner works on a char array, so the string is copied into one of exactly its
        // length.
        char[] documentChars = new char[document_.length()];
        document_.getChars(0, document_.length(), documentChars, 0);
        return fromSource(documentChars);
    }
    
    /**
     * Create a new XMLDocument from the specified array of characters
     * which represents the entire XML document contents.
     * @param document_ a non-null character array.
     * @return the parsed XMLDocument.
     * @throws IOException for any problems parsing the characters
     * @throws XMLException if the document contains unparsable items like
     * <code>&lt;not_really_xml_foo&gt;</code>
     */
    public static XMLDocument fromSource(char[] document_) throws XMLException, IOException  {
        return new XMLScanner(document_).parseDocument();
    }


    /**
     * Create a new XMLDocument from the specified array of characters
     * which represents the XML document contents up to the specified length.
     * @param document_ a non-null character array.
     * @param throughPosn_ the number of characters to parse.
     * @throws IOException for any problems parsing the characters
     * @throws XMLException if the document contains unparsable items like
     * <code>&lt;not_really_xml_foo&gt;</code>
     */
    public static XMLDocument fromSource(char[] document_, int throughPosn_) throws XMLException, IOException  {
        return new XMLScanner(document_, throughPosn_).parseDocument();
    }

    /**
     * Accept the specified visitor.  It first visits this document and if the visitor's
     * {@link XMLVisitor#visit(XMLDocument) } method returns <code>true</code>,
     * it then visits this document's children, and finally ends the visit of this document.
     */
    public void accept(XMLVisitor xmlvisitor_)
    {
        // endVisit is always called, even when the children were skipped.
        boolean visitChildren = xmlvisitor_.visit(this);
        if (visitChildren)
        {
            visitChildren(xmlvisitor_);
        }

        xmlvisitor_.endVisit(this);
    }

    /**
     * Append a debug string for this XMLDocument instance and its children
     * to the specified writer with the specified indentation.
     */
    void appendDebugString(PrintWriter writer_, String indent_)
    {
        writer_.print(indent_);
        writer_.println("XMLDocument");
        writer_.print(indent_);
        writer_.print(" headerString = '");
        writer_.print(_headerString);
        writer_.println('\'');
        XMLNode[] children = getChildren();
        for (int loop = 0; loop < children.length; loop++)
        {
            // Children are printed one tab deeper than the document's own lines.
            children[loop].appendDebugString(writer_, indent_ + "\t");
        }
        writer_.print(indent_);
        writer_.print(" trailing = '");
        writer_.print(_trailing);
        writer_.println('\'');
    }
    
    
    /**
     * Implement {@link XMLNode#isEquivlent(XMLNode)} to verify that node_
     * is an XMLDocument instance with the same header and children
     * that are recursively verified to be {@link XMLNode#isEquivlent(XMLNode)} themselves.
     */
    public boolean isEquivlent(XMLNode node_)
    {
        if (node_ instanceof XMLDocument)
        {
            // The header is compared exactly; the trailing string is never compared.
            if (_headerString.equals(((XMLDocument) node_).getHeaderString()))
            {
                if (super.isEquivlent(node_)) return true;
            }
        }
    
        return false;
    }
}
