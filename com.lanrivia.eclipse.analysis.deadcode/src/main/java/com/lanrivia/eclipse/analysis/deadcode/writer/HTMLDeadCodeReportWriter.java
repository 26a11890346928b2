/*
 * Writes the dead set and the entry points as an HTML page with one section for each, listing the
 * elements sorted by their fully qualified JDT labels.
 */
package com.lanrivia.eclipse.analysis.deadcode.writer;

import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaElementLabels;

/**
 * Writes the result of a dead code analysis as an HTML page: the dead elements and the entry
 * points, each by its fully qualified label.
 */
public class HTMLDeadCodeReportWriter
{
	private final File file;

	/**
	 * @param extension the extension the report file gets when its name lacks it
	 */
	public HTMLDeadCodeReportWriter(File file, String extension)
	{
		// endsWith is case sensitive: "report" becomes "report.html", while "report.HTML" becomes
		// "report.HTML.html".
		this.file = file.getName().endsWith("." + extension) ? file : new File(file.getPath() + "." + extension);
	}

	public void writeReport(Set deadCode, Set entryPoints)
	{
		try
		{
			HTMLWriter writer = new HTMLWriter(new FileWriter(file));
			writer.setTitle("Dead Code Analysis");
			writer.startBodySection();
			writer.writePageHeader("Dead Code Analysis");
			writeSection(writer, "Dead Code", deadCode);
			writeSection(writer, "Entry Points", entryPoints);
			writer.finish();
		}
		catch (IOException exception)
		{
			// An I/O failure is only logged, so the report file may be missing or cut short.
			Logger.log(exception);
		}
	}

	private void writeSection(HTMLWriter writer, String title, Set elements)
	{
		// The TreeSet sorts the labels and merges elements that share a label into a single list
		// item.
		TreeSet labels = new TreeSet();
		for (Iterator iterator = elements.iterator(); iterator.hasNext();)
			labels.add(JavaElementLabels.getElementLabel((IJavaElement) iterator.next(), JavaElementLabels.ALL_FULLY_QUALIFIED | JavaElementLabels.M_PARAMETER_TYPES));
		writer.writeSectionHeader(title, StringUtilities.printPlural(labels.size(), "element"));
		writer.startTag("ul");
		for (Iterator iterator = labels.iterator(); iterator.hasNext();)
			writer.writeTagSingleLine("li", null, escape((String) iterator.next()));
		writer.endTag();
	}

	private static String escape(String text)
	{
		// "&" is replaced first. If it were replaced last, the "&lt;" made from "<" would turn
		// into "&amp;lt;". Labels with generics, such as "List<String>", need this escaping.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
