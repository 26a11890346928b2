/*
 * Reads a result set back from an XML file with a SAX parser that feeds parse events to a
 * ResultSetParsingHandler, which then builds the result. Both public methods share
 * doParsingAndReturnError, which turns each failure into a short message, or null on success;
 * importResultSet raises that message as an ImportingException, while importResultSetName returns
 * it in parentheses in place of a name.
 */
package com.lanrivia.eclipse.analysis.similarcode.external.internal;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.external.ImportingException;
import com.lanrivia.eclipse.analysis.similarcode.external.ImportingResult;
import com.lanrivia.eclipse.analysis.similarcode.external.UnsupportedVersionException;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SimilarCodeResultSetImporter
{
	public ImportingResult importResultSet(File file) throws ImportingException
	{
		ResultSetParsingHandler handler = new ResultSetParsingHandler();
		String name = file.getName();
		// Only a full import gives the handler a description built from the file name, passed
		// through ExternalizingUtils.removeExtension.
		handler.setStorageBasedDescription(ExternalizingUtils.removeExtension(name));
		String error = doParsingAndReturnError(file, handler);
		if (error == null)
			return handler.createResult();

		throw new ImportingException(error);
	}
	
	public String importResultSetName(File file)
	{
		ResultSetParsingHandler handler = new ResultSetParsingHandler();
		String error = doParsingAndReturnError(file, handler);
		if (error == null)
			return handler.createResult().getResultSet().getDescription();
		
		// A failure message stands in for the name, e.g. a malformed file yields "(parse error)".
		return "(" + error + ")";
	}

	private String doParsingAndReturnError(File file, ResultSetParsingHandler handler)
	{
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs of imported files
		disableFeature(parserFactory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(parserFactory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(parserFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		try
		{
			SAXParser parser;
			try
			{
				parser = parserFactory.newSAXParser();
			}
			catch (ParserConfigurationException e)
			{
				SimilarCodeAnalyzer.swallow(e, "Cannot create a parser to parse the file being imported");
				return "internal parsing failure";
			}
			try
			{
				parser.parse(file, handler);
				return null;
			}
			catch (IOException e)
			{
				SimilarCodeAnalyzer.swallow(e, "I/O error while importing " + file);
				return "reading error";
			}
		}
		catch (SAXException e)
		{
			// This catch covers creating the parser as well as parsing. An
			// UnsupportedVersionException inside gives "incompatible future version N", N being
			// its min version, and a StopParseException counts as success, so a parse cut short
			// still yields a result.
			Exception innerException = e.getException();
			if (innerException != null && innerException instanceof UnsupportedVersionException)
			{
				UnsupportedVersionException uve = (UnsupportedVersionException) innerException;
				return "incompatible future version " + uve.getMinVersion(); 
			}
			else if (innerException != null && innerException instanceof StopParseException)
				return null;
			else
			{
				SimilarCodeAnalyzer.swallow(e, "Error parsing " + file);
				return "parse error"; 
			}
		}
	}

	private static void disableFeature(SAXParserFactory parserFactory, String feature)
	{
		try
		{
			// Each feature is turned off on its own and any failure ignored, so a parser lacking
			// one feature still parses with its own default for it.
			parserFactory.setFeature(feature, false);
		}
		catch (ParserConfigurationException e)
		{
			// feature not supported by this parser
		}
		catch (SAXException e)
		{
			// feature not recognized or not supported by this parser
		}
	}
}
