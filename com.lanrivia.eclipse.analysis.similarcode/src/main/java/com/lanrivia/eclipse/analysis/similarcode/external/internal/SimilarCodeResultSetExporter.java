/*
 * Writes one analysis result set as an XML document through a shared XMLWriter, in a fixed order:
 * the root result-set tag with its attributes, the execution start date, the request with its
 * parameters and analysed items, then each match. Each private writer opens a tag, writes that
 * tag's attributes, calls the next writer down for the children, and closes the tag, so tags nest
 * as match, sequence, item-set, item, identifier. A caller builds one exporter over a Writer,
 * optionally sets wrapping, calls export, then close.
 */
package com.lanrivia.eclipse.analysis.similarcode.external.internal;

import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.clospan.database.ItemSet;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.cpminer.database.NotRenamedWarning;
import com.lanrivia.cpminer.database.Warning;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCItemSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.parameters.HighLevelParameters;
import com.lanrivia.eclipse.analysis.similarcode.requests.AnalysisItem;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.source.SequenceSource;
import com.lanrivia.eclipse.analysis.similarcode.util.ExternalizingUtils;

import java.io.PrintWriter;
import java.io.Writer;

import org.eclipse.core.resources.IResource;

public class SimilarCodeResultSetExporter
{
	private final static boolean WRITE_EXTRA_DATA = true;

	private XMLWriter writer;

	/**
	 * Attribute wrapping starts off until setWrapAttributes changes it; either wrap setter has to
	 * be called before export to affect the output.
	 */
	public SimilarCodeResultSetExporter(Writer baseWriter)
	{
		this.writer = new XMLWriter(new PrintWriter(baseWriter));
		this.writer.setWrapAttributes(false);
	}

	public void setWrapAttributes(boolean wrap)
	{
		writer.setWrapAttributes(wrap);
	}

	public void setWrapChildren(boolean wrap)
	{
		writer.setWrapChildren(wrap);
	}

	/**
	 * export leaves the writer open; call this once after the last export.
	 */
	public void close()
	{
		writer.close();
	}

	public void export(SimilarCodeResultSet resultSet)
	{
		writer.writeFileHeader("SimilarCode version 1.0-cvs");

		writer.startTag("similar-code-result-set");
		// All root attributes are written right after startTag and before writeDates opens the
		// first child element.
		writer.writeAttribute("version", 1);
		writer.writeAttribute("min-version", 1);
		writer.writeAttribute("description", resultSet.getDescription());
		writer.writeAttribute("match-count-string", resultSet.getMatchCountString());
		writer.writeAttribute("duration", resultSet.getAnalysisDuration());
		writeDates(resultSet);

		writeRequest(resultSet);
		
		writeMatches(resultSet);
		
		writer.endTag();
	}
	
	private void writeMatches(SimilarCodeResultSet resultSet)
	{
		SimilarCodeMatch[] matches = resultSet.getMatches();
		for (int i = 0; i < matches.length; i++)
		{
			SimilarCodeMatch match = matches[i];
			writeMatch(match);
		}
	}
	
	private void writeMatch(SimilarCodeMatch match)
	{
		writer.startTag("match");
		CPMinerSequence[] sequences = match.getSequences();
		for (int j = 0; j < sequences.length; j++)
		{
			// Every sequence in a match must be an SCSequence, since this cast throws
			// ClassCastException for any other CPMinerSequence.
			SCSequence sequence = (SCSequence) sequences[j];
			writeSequence(sequence);
		}
		writer.endTag();		
	}
	
	private void writeSequence(SCSequence sequence)
	{
		writer.startTag("sequence");
		SequenceSource source = sequence.getSequenceSource();
		IResource resource = source.getResource();
		String path = ExternalizingUtils.resourceToString(resource);
		writer.writeAttribute("file", path);
		writer.writeAttribute("group", sequence.getGroupIndex());
		if (sequence.hasWarnings())
		{
			// sequence-level warnings are not exported
		}
		ItemSet[] itemSets = sequence.getItemSets();
		for (int k = 0; k < itemSets.length; k++)
		{
			// Same rule one level down: each item set of the sequence must be an SCItemSet.
			SCItemSet set = (SCItemSet)itemSets[k];
			writeItemSet(set);
		}
	
		writer.endTag();
	}
	
	private void writeItemSet(SCItemSet set)
	{
		writer.startTag("item-set");
		writer.writeAttribute("index", set.getIndex());
		writer.writeAttribute("depth", set.getDepth());
		int itemCount = set.getItemCount();
		// Items are read by index from 0 to itemCount-1; each becomes an item tag holding its
		// hash, token count, start and length, plus one identifier child per name in the array's
		// order.
		for (int i = 0; i < itemCount; i++)
		{
			writer.startTag("item");
			writer.writeAttribute("hash", set.getItemHash(i));
			writer.writeAttribute("tokens", set.getItemTokenCount(i));
			writer.writeAttribute("start", set.getItemStartPosition(i));
			writer.writeAttribute("length", set.getItemLength(i));
			String[] identifiers = set.getItemIdentifiers(i);
			for (int j = 0; j < identifiers.length; j++)
			{
				writer.startTag("identifier");
				writer.writeAttribute("name", identifiers[j]);
				writer.endTag();
			}
			writer.endTag();
		}
		Warning[] warnings = set.getWarnings();
		for (int i = 0; i < warnings.length; i++)
		{
			Warning warning = warnings[i];
			// Only NotRenamedWarning is exported; a warning of any other type in the set produces
			// no output.
			if (warning instanceof NotRenamedWarning)
			{
				NotRenamedWarning nrwarning = (NotRenamedWarning) warning;
				writer.startTag("renaming-warning");
				writer.writeAttribute("item", nrwarning.getItemIndex());
				writer.writeAttribute("identifier", nrwarning.getIdentifierIndex());
				writer.writeAttribute("alternate", nrwarning.getAlternateIdentifier());
				writer.endTag();
			}
		}
		writer.endTag();
	}
	
	private void writeRequest(SimilarCodeResultSet resultSet)
	{
		SimilarCodeRequest request = resultSet.getRequest();
		writer.startTag("request");
		writeParams(request.getParams());
		AnalysisItem[] items = request.getItems();
		for (int i = 0; i < items.length; i++)
		{
			AnalysisItem item = items[i];
			// An item whose factory gives no type name, or which has no item name, is left out of
			// the request.
			String typeName = item.getFactory().getTypeName();
			if (typeName == null)
				continue;
			String itemName = item.getItemName();
			if (itemName == null)
				continue;
			
			writer.startTag("item");
			writer.writeAttribute("type", typeName);
			// An empty item name still exports the item, but with only its type attribute.
			if (itemName.length() > 0)
				writer.writeAttribute("name", itemName);
			writer.endTag();
		}
		writer.endTag();
	}

	private void writeParams(HighLevelParameters params)
	{
		writer.startTag("parameters");
		writer.startTag("search-mode");
		// The mode is written by getName, the same key SearchMode.forName looks up; strictness is
		// not written, only the mode and the longer-search flag.
		writer.writeAttribute("value", params.getSearchMode().getName());
		writer.endTag();
		writer.startTag("longer-search");
		writer.writeAttribute("value", params.isLongerSearch());
		writer.endTag();
		
		writer.endTag();
	}
	
	private void writeDates(SimilarCodeResultSet resultSet)
	{
		writer.startTag("date");
		writer.writeAttribute("of", "execution-start");
		// Only the execution start time is written, as a date tag whose of attribute says which
		// date it is; the text comes from the format DTD.createDateFormat returns.
		writer.writeAttribute("value", DTD.createDateFormat().format(resultSet.getExecutionStartTime()));
		writer.endTag();		
	}
}
