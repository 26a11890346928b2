package com.lanrivia.assist.eclipse.analysis.audit.writer;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.AuditViolationResolution;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultGroup;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Hashtable;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Writes an audit violation set in a simple, tab delimited text format.
 */
public class SimpleTextAuditWriter extends AbstractAuditWriter implements IExecutableExtension
{

	/**
 	 * A String specifying one level of indentation for use in this class
	 */
	protected String indent = "\t";	// by default, a tab is used

	/**
 	 * The delimiter used to separate the different sections of the CSV line (tab is our default)
	 */
	protected String separator = "\t";

	/**
 	 * The first character of the separator
	 */
	protected char sep = (separator.charAt(0));

//-----------
// Constructor
//-----------

	public SimpleTextAuditWriter()
	{

		super();

	}

//-------------------------------------------------
// Methods implementing org.eclipse.core.runtime.IExecutableExtension
//-------------------------------------------------

	/**
	 * Sets the initialization data for this writer; we look for indent, and separator overrides
	 */
	public void setInitializationData(
		IConfigurationElement config,
		String propertyName,
		Object data)
		throws CoreException
	{

		// Both overrides default to a tab when the extension data does not supply them. The
		// default value is also run through escape decoding.
		indent = getStringFromData(data, "indent", "\t");
		separator = getStringFromData(data, "separator", "\t");
		// sep must be refreshed together with separator. The separator must decode to at least one
		// character, because charAt(0) throws on an empty string.
		sep = separator.charAt(0);

	}

	/**
	 * Get a String from the data, interpret escapes in the string, and return it. If <code>key</code>
	 * doesn't exist, return <code>defaultValue</code>.
	 */
	public static String getStringFromData(
		Object hashtable,
		String key,
		String defaultValue)
	{

		// The data is a map, so lookup the key, and return the value, if it's a String.
		String value = null;
		// Data that is not a Hashtable, including null, leaves value null, so the default is used.
		if (hashtable instanceof Hashtable) {
			Object object = ((Hashtable)hashtable).get(key);
			// Non-String entries are ignored, as if the key were absent.
			if (object instanceof String) {
				value = (String)object;
			}
		}

		// Use default value if need be
		if (value == null) {
			value = defaultValue;
		}

		// Interpret escapes in the string
		return StringUtilities.decodeEscapes(value);
	}

//-------------------------------------------
// Methods implementing AbstractAuditWriter
//-------------------------------------------

	/**
	 * Write header data about the violation set
	 */
	public void writeHeader(AuditViolationSet violationSet)
	{

		// Track used rule(s)
		AnalysisItemSet auditRuleSet =  violationSet.getSingularAnalysisItemSet();

		// Print the report info
		_writer.print("Audit violations for ");
		_writer.print(violationSet.getName());

		// Personalize the output a little
		if (auditRuleSet != null &&
			!auditRuleSet.isDefault())
		{
			_writer.print(" using ");
			_writer.print(auditRuleSet.getName());
		}

		_writer.println();

		_writer.println();

		// Print the header row
		_writer.print("Description");
		if (includeRecommendations) _writer.print(separator + "Recommendations");
		if (includeSeverities) _writer.print(separator + "Severity");
		if (authorStyle != 0) _writer.print(separator + "Authors");
		if (includeProjectNames) _writer.print(separator + "Project");
		_writer.println(separator + "Resource" + separator + "Line");

	}

	/**
	 * Write a "table of contents"
	 */
	public void writeTableOfContents(AuditResultGroup[] groups)
	{
	}

	/**
	 * Write data about a node in the group tree
	 */
	public void writeGroupHeader(
		AuditResultGroup group,
		int violationCount,
		int depth,
		int maxDepth)
	{

		// Extract some data from the tree node
		Object violationContainer = group.getElement();

		// Indent as necessary
		for (int i=1; i<depth; i++)
		{
			_writer.print(indent);
		}

		// Write the data about the tree node
		println(getViolationContainerText(violationContainer, violationCount));

	}

	/**
	 * Write data about the violation
	 */
	public void writeViolation(
		AuditViolation violation,
		int depth)
	{

		// Indent as necessary
		for (int i=1; i<depth; i++)
		{
			_writer.print(indent);
		}

		// Write description
		print(violation.getDescription());

		// Write recommendations
		if (includeRecommendations)
		{
			AuditViolationResolution[] resolutions = violation.getResolutions();
			_writer.print(separator);
			// Only the first resolution is used. With none, a placeholder is written so the column
			// is still filled.
			if (resolutions.length > 0)
			{
				print(resolutions[0].getDescription(violation));
			}
			else
			{
				_writer.print("No recommendation");
			}
		}

		// Write severity
		if (includeSeverities)
		{
			_writer.print(separator);
			// getSeverity() is used as an index, so it must be within SEVERITY_LABELS.
			print(AuditRule.SEVERITY_LABELS[violation.getSeverity()]);
			print(" Severity");
		}

		// Write authors
		if (authorStyle != 0)
		{
			String[] authors = violation.getAnalysisTarget().getAuthors();
			_writer.print(separator);
			// With no authors, only the separator is written, leaving an empty field.
			if (authors.length > 0)
			{
				// Style 1 writes only the first author. Any other non-zero style writes all
				// authors joined by ", " inside one pair of quotes, so the list stays a single
				// field.
				if (authorStyle != 1)
				{
					_writer.print('"');
					for (int i = 0; i < authors.length; i++)
					{
						if (i > 0) _writer.print(", ");
						String author = authors[i];
						_writer.print(author);
					}
					_writer.print('"');
				}
				else
				{
					print(authors[0]);	// print only the first author
				}
			}
		}

		// Write the resource location
		IResource resource = violation.getResource();
		// Without a resource, both the project and resource fields are omitted, so the row has
		// fewer fields.
		if (resource != null)
		{
			if (includeProjectNames)
			{
				_writer.print(separator);
				print(resource.getProject().getName());
			}
			_writer.print(separator);
			print(resource.getName());
		}

		// Write the line #
		try
		{
			// The attribute is read before the separator is written, so a CoreException leaves no
			// partial line field. The exception is dropped and the row still ends.
			IMarker marker = violation.getMarker();
			if (marker != null)
			{
				Object attribute = marker.getAttribute(IMarker.LINE_NUMBER);
				_writer.print(separator);
				_writer.print("Line ");
				_writer.print(attribute);
			}
		}
		catch (CoreException exception)
		{
		}

		// End the line
		_writer.println();

	}

	/**
	 * Write footer data about the tree node
	 */
	public void writeGroupFooter(
		AuditResultGroup group,
		int depth,
		int maxDepth)
	{
		// Nothing extra to write
	}

	/**
	 * Write footer data about the violation set
	 */
	public void writeFooter(AuditViolationSet violationSet)
	{
		// Nothing to write
	}

//----------
// Utilities
//----------

	/**
	 * Print the {@link String}, quoting it as necessary.
	 */
	private void print(String text)
	{

		// Determine if text requires quotes. It must be quoted if it contains
		// the separator, a '"', a '\r' or a '\n' character.
		boolean needsQuotes =
			text.indexOf(separator) >= 0 ||
			text.indexOf('"') >= 0 ||
			text.indexOf('\r') >= 0 ||
			text.indexOf('\n') >= 0;

		// Opening quote
		int count = text.length();
		if (needsQuotes)
		{
			_writer.print('"');
		}

		// Write the text
		for (int i = 0; i < count; i++)
		{
			char c = text.charAt(i);
			// Quotes are doubled, so a"b is written as a"b with the quote doubled and the whole
			// value quoted, because it contains a quote.
			if (c == '"')
			{
				// Within a quoted string a single double quote becomes two
				_writer.print(c);
			}
			_writer.print(c);
		}

		// Closing quote
		if (needsQuotes)
		{
			_writer.print('"');
		}

	}

	/**
	 * Print a {@link String}, quoting as necessary and ending the line.
	 */
	private void println(String text)
	{
		print(text);
		_writer.println();
	}

}
