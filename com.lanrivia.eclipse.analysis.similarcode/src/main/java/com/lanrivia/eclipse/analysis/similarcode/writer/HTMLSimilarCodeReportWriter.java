/*
 * Writes a similar-code analysis result set as one HTML report through HTMLWriter. The report has
 * a sentence describing the run, a table of contents with one linked row per match, and then one
 * section per match that shows up to four of its code sequences side by side. For each match,
 * compareCode diffs the shown sequences line by line with the Eclipse RangeDifferencer, and then
 * token by token within changed lines, and stores ordered, kind-tagged offset fragments per
 * sequence in a map. buildTable cuts those fragments into per-line lists of coloured Span objects,
 * which writeReport prints as div rows inside a pre block. The constructor must open the file
 * before writeReport runs.
 */
package com.lanrivia.eclipse.analysis.similarcode.writer;

import com.lanrivia.common.core.Products;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchResourcePresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.utilities.HTMLWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.contentmergeviewer.ITokenComparator;
import org.eclipse.compare.contentmergeviewer.TokenComparator;
import org.eclipse.compare.internal.DocLineComparator;
import org.eclipse.compare.rangedifferencer.IRangeComparator;
import org.eclipse.compare.rangedifferencer.RangeDifference;
import org.eclipse.compare.rangedifferencer.RangeDifferencer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

/**
 * Holds a single HTMLWriter for its lifetime, so each instance writes one report file.
 */
public class HTMLSimilarCodeReportWriter {

	private HTMLWriter writer;
	
	
	/**
	 * Background colours indexed by FragmentOfSeq kind (NOCHANGES 0, MODIFIED 1, CONFLICT 2,
	 * NEWELEM 3); buildTable puts the chosen entry after "background: #".
	 */
	private String[] colors = { "77ff77", "ffff44", "ff5522", "ffffff" };
	
	/**
	 * Index, in a match's sequence list, of the column that the other columns are compared
	 * against.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 0;
	public static final String DEFAULTFILENAME = "SimilarCodeReport";
	
	/**
	 * Constructor
	 * @param file
	 */
	public HTMLSimilarCodeReportWriter(File file) {
		super();		
		try {
			// If the file cannot be opened, the exception is only printed and writer stays null,
			// so writeReport relies on this step succeeding.
			writer = new HTMLWriter(new PrintWriter(new FileOutputStream(file)));
			
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes the Similar Code Analysis to the file.
	 */
	public void writeReport(SimilarCodeResultSet resultSet){
		// One timestamp, in short locale date and time format, is used in both the intro sentence
		// and the page footer.
		Date current = new Date();
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String timeString = format.format(current);	
		
		//retrieve analysis parameters
		String description = resultSet.getRequest().getDescription();
		// Lower-cases only the first character so the description reads mid-sentence; an empty
		// description throws here.
		description = new StringBuffer(description.substring(0,1).toLowerCase()).append(description.substring(1)).toString();
		// Only the text before the first "(" is used; a description without "(" gives -1, and the
		// substring call below then throws.
		int index = description.indexOf("(");				

		SCResultSetPresentation resultSetPres = new SCResultSetPresentation(resultSet);
		SimilarCodeMatch[] matches = resultSet.getMatches();

		
		
		//create string repr. of analysis parameters
		String str = description.substring(0, index);
		
		String testStr = "analysis of projects";
		// Replaces the first 20 characters of that prefix with "analysis of projects" and keeps
		// the rest, so the prefix must be at least 20 characters long; a 30-character prefix keeps
		// its last 10 characters after the literal.
		str = new StringBuffer(testStr).append(str.substring(testStr.length())).toString();
		description = new StringBuffer("This document contains the results of performing a similar code ").append(str).append(" at ").append(timeString).append(".").toString();

		
		//start to write
		writer.setTitle("Similar Code Analysis Results");
		// The major subsection opened here stays open across both the table of contents and the
		// match list, and is closed just before the footer.
		writer.startBodySection();
		writer.writePageHeader("Similar Code Analysis Report");
		writer.startMajorSubSection();
		writer.startSubSection();
		writer.print(description);
		writer.endSubSection();

		//Create and print table of contents
		writer.writeMajorSectionHeader("Table of contents");
		writer.startSubSection();
		// Table of contents: one row per match, in the result set's order, with three linked
		// cells.
		writer.startStatsTable();
		//header of the table
		writer.startTag("tr");
		writer.startTag("th"); writer.print("number of lines"); writer.endTag();
		writer.startTag("th"); writer.print("number of occurrences"); writer.endTag();
		writer.startTag("th"); writer.print("names of resources"); writer.endTag();
		writer.endTag();
		int ii=0;
		for(; ii<matches.length; ii++){			
			SimilarCodeMatch match = matches[ii];
			SCMatchPresentation mp = resultSetPres.getMatchPresentation(match);
			SCOverviewMatchPresentation omp = new SCOverviewMatchPresentation(resultSet, mp);
			omp.toString();
					
			String numberOfLines="";
			// Equal counts give one number (5 and 5 give "5"), differing counts give a range (min
			// 5 and max 8 give "5..8"), and a negative count on either side gives "0".
			int maxLinesCount = mp.getMaximalLineCount();
			int minLinesCount = mp.getMinimalLineCount();
			if(maxLinesCount >=0 && minLinesCount >=0){
				if(minLinesCount == maxLinesCount)
					numberOfLines = new StringBuffer(String.valueOf(minLinesCount)).toString();
				else
					numberOfLines = new StringBuffer(String.valueOf(minLinesCount)).append("..").append(maxLinesCount).toString();
			}else{
				numberOfLines = "0";
			}
			
			String numberOfOccurences="";
			String reslist=""; 
			SCMatchResourcePresentation[] resPresent = mp.getPresentableSourceList();
			// Occurrences start at one per resource, and each resource with a cardinality c other
			// than zero adds c - 1; two resources with cardinalities 3 and 1 give 2 + 2 + 0 = 4.
			int occurCount = resPresent.length;
			for(int k=0;k<resPresent.length;k++){
				SCMatchResourcePresentation elem = resPresent[k];
				if(elem.getCardinality()!=0) {occurCount+=(elem.getCardinality()-1);}
				// Display names are joined with ", ", with no separator after the last one.
				reslist = new StringBuffer(reslist).append(elem.getDisplayName()).toString();
				if(k!=resPresent.length-1){
					reslist = new StringBuffer(reslist).append(", ").toString();
				}
			}
			numberOfOccurences = new StringBuffer().append(occurCount).toString();
						
			writer.startTag("tr");
			writer.startTag("td"); 
				// Each cell links to "#line" plus the 1-based match index, which is the anchor the
				// second loop writes before that match's header.
				writer.print(new StringBuffer("<a name=\"").append(numberOfLines).append("\" href=\"#line").append(ii + 1).append("\">").toString());
				writer.print(numberOfLines);
				writer.print("</a>");			
			writer.endTag(); //td
			
			writer.startTag("td");
				writer.print(new StringBuffer("<a name=\"").append(numberOfOccurences).append("\" href=\"#line").append(ii + 1).append("\">").toString());
				writer.print(numberOfOccurences);
				writer.print("</a>");
			writer.endTag(); //td

			writer.startTag("td");
				writer.print(new StringBuffer("<a name=\"").append(reslist).append("\" href=\"#line").append(ii + 1).append("\">").toString());
				writer.print(reslist);
				writer.print("</a>");			
			writer.endTag(); //td
			
			writer.endTag(); //tr
		};
		writer.endStatsTable();
		writer.endSubSection();
		//Print the list of similar code matches in the Eclipse Project.
		writer.writeMajorSectionHeader("List of matches");
		writer.startSubSection();
				
		// Second pass over the same matches in the same order, so ii + 1 here equals the link
		// targets used in the table of contents.
		for(ii=0; ii<matches.length; ii++){
			SimilarCodeMatch match = matches[ii];
			writer.startSubSection();
			SCMatchPresentation mp = resultSetPres.getMatchPresentation(match);
			SCOverviewMatchPresentation omp = new SCOverviewMatchPresentation(resultSet, mp);
			mp.getShortestSequencePresentation();
			writer.print("<a name=\"line");
			writer.print(ii + 1);
			writer.print("\"/>");
			writer.writeSectionHeader(omp.toString());
			writer.print("<br>");
			//start to list presentation for each match
			SCSequencePresentation[] resList = mp.getSequencePresentations();			
			int length = 0;
			int size = 0;
			// At most four sequences are shown per match; any beyond the fourth are neither
			// compared nor rendered.
			if(resList.length > 4){
				length = 4;
			}else{
				length = resList.length;
			}
			
			// Each column gets an equal integer percentage, so three columns give 33 and colspec
			// "33 33 33"; a match with no sequences would divide by zero here.
			size = 100/length;
			String colspecStr = "";
			for(int k=0; k<length; k++){
				colspecStr =  new StringBuffer(colspecStr).append(size).toString();
				if(k!=length-1) {colspecStr = new StringBuffer(colspecStr).append(" ").toString();}
			}
			
			writer.startTag("table", new StringBuffer("width=\"100%\" height=\"100%\" border=\"1\" cellspacing=\"0\" unit=RELATIVE colspec=\"").append(colspecStr).append("\"").toString());
			
			// Header row: one cell per shown sequence, holding its resource display name and its
			// full path.
			writer.startTag("tr"); {	
				for(int k=0; k<length; k++){
					SCMatchResourcePresentation elem = resList[k].getResourcePresentation();
					String dispName = elem.getDisplayName();
					String filePath = elem.getResourcePresentation().getFile().getFullPath().toString();
					writer.startTag(new StringBuffer("th style=\"width: ").append(size).append("%;background: #cccccc;word-wrap: break-word;\"").toString());
					writer.print(dispName);
					writer.print("<br>");
					writer.print(filePath);
					writer.endTag();	
				}
			}writer.endTag();
			
			
			 writer.startTag("tr");
			 //Initialize data for comparing
			 SCSequencePresentation leftPres = resList[LEFT];
			 // Maps each shown sequence presentation to the ordered fragment list that compareCode
			 // builds for it; a new map is created for each match.
			 Map sequenceWithPositions = new HashMap();

			for(int k=0; k<length; k++){
				SCSequencePresentation rightPres = null;
				// The first column is diffed as the right side against the second, and every later
				// column as the right side against the first, so every column gets colours
				// relative to another column. With a single column, the first sequence is compared
				// with itself, and all of its text comes out as NOCHANGES.
				if(k==0 && length>1){			
					rightPres = resList[k+1];
					compareCode(rightPres, leftPres, sequenceWithPositions);
				}else{
					rightPres = resList[k];
					compareCode(leftPres, rightPres, sequenceWithPositions);				
				}
			}

			for(int k=0; k<length; k++){
				SCSequencePresentation elem = resList[k];
				writer.startTag("td");
					writer.print("<pre style=\"align:left;\">");

					// buildTable returns one list of Span objects per document line of this
					// sequence.
					List lines = buildTable(sequenceWithPositions, elem);	
					for(int i=0; i<lines.size(); i++){						
						List lst = (List)lines.get(i);
						Span tag = null;
						// A row's div takes the style of its last span, minus the closing quote,
						// plus right padding equal to the column percentage; style="background:
						// #77ff77" becomes <div style="background: #77ff77;padding: 0 33% 0 0;">.
						String divBackgroung = ((Span)lst.get(lst.size() - 1)).getStyle();			
						writer.print(new StringBuffer("<div ").append(divBackgroung.substring(0, divBackgroung.length() - 1)).append(";padding: 0 ").append(size).append("% 0 0;\"").append(">").toString());
						for(int j=0; j<lst.size(); j++){
							tag = (Span)lst.get(j);
							// Each span keeps its own background, so changed tokens inside a line
							// show in their own colour over the row's colour.
							writer.print(new StringBuffer("<span ").append(tag.getStyle()).append(">").toString());
							writer.print(tag.getData());
							writer.print("</span>");
						}
						writer.print("</div>");
					}
					writer.print("</pre>");
				writer.endTag();
			}
			writer.endTag(); // tr
			writer.endTag(); // table
			
			writer.endSubSection();
		}
		writer.endSubSection();
		writer.endMajorSubSection();
		// The footer carries the same timestamp as the intro and a product name looked up from
		// Products.
		writer.writePageFooter(timeString,
				new StringBuffer("Powered by ")
				.append(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName()).toString()
		);

		writer.finish();
	}
	

	private String getColor(String tag){
		int indexOf = tag.indexOf("bgcolor=") + "bgcolor=".length();
		return tag.substring(indexOf, indexOf+8);
	}
	
	
	/**
	 * One coloured piece of a rendered line: data is text already escaped by formatString, and
	 * style is a whole attribute such as style="background: #...", whose trailing quote
	 * writeReport strips when it reuses the style for the row.
	 */
	private class Span{
		private String data="";
		private String style = "";
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public String getStyle() {
			return style;
		}
		public void setStyle(String tagStyle) {
			this.style = tagStyle;
		}
		
		public int computeSize(){
			String str = data;
			str = str.replaceAll("&nbsp;", "-");
			str = str.replaceAll("&lt;", "<");
			str = str.replaceAll("&gt;", ">");			
			return str.length();
		}
		public Span(String data, String tagStyle) {
			super();			
			this.data = data;
			this.style = tagStyle;
		}
		public String toString(){
			return data;
		}		
	}

	/**
	 * Diffs the sequence text of leftPres against that of rightPres and appends fragments, in
	 * right-document offsets, to the list stored under rightPres. Differences are found per line.
	 * Lines that differ on both sides are refined token by token in compareElements, and lines
	 * present only on the right become NEWELEM fragments. Ranges present only on the left yield no
	 * fragment, because the right column has no text for them.
	 */
	private void compareCode(SCSequencePresentation leftPres, SCSequencePresentation rightPres, Map sequenceMap) {

		SCSequence leftSeq = leftPres.getSequence();
		SCSequence rightSeq = rightPres.getSequence();
		IDocument leftDoc =	leftPres.getResourcePresentation().getResourcePresentation().getDocument();
		IDocument rightDoc = rightPres.getResourcePresentation().getResourcePresentation().getDocument();

		// The regions cover exactly the matched sequences, so line indices in the comparators
		// count from the sequence start, while getTokenStart returns document offsets.
		IRegion lefTRegion = new Region(leftSeq.getStartPosition(), leftSeq.getLength());
		IRegion rightRegion = new Region(rightSeq.getStartPosition(), rightSeq.getLength());
			
		// With the last argument false, whitespace changes still count as line differences.
		DocLineComparator leftComparator = new DocLineComparator(leftDoc, lefTRegion, false);
		DocLineComparator rightComparator = new DocLineComparator(rightDoc, rightRegion, false);

		List listOfFragments = null;
		if(sequenceMap.containsKey(rightPres)){			
			listOfFragments = (LinkedList)sequenceMap.get(rightSeq);
		}else{
			listOfFragments = new LinkedList();
		}
		
		RangeDifference[] differences = RangeDifferencer.findRanges(leftComparator, rightComparator);	
		// order numbers the fragments from 0 in the order in which they cover the right text;
		// buildTable renders them by this number, and compareElements continues the count and
		// returns the next value.
		int order = 0;
		for (int i=0; i< differences.length; i++) {			
			RangeDifference tmp = differences[i];
			if(tmp.kind() == RangeDifference.NOCHANGE){				
				Utils.extract2(leftDoc,leftComparator,tmp.leftStart(),tmp.leftLength());
				//Set kind and orders Start and End
				FragmentOfSeq fragment = new FragmentOfSeq(FragmentOfSeq.NOCHANGES, 
						rightComparator.getTokenStart(tmp.rightStart()), 
						rightComparator.getTokenStart(tmp.rightEnd()),
						order);
				// An unchanged run of lines becomes one NOCHANGES fragment, from the offset of its
				// first right line to the offset of the line after its last.
				listOfFragments.add(fragment);
				order++;
			}
			else if(tmp.kind()!=RangeDifference.NOCHANGE){
				// Text of the differing lines on each side, which TokenComparator splits into
				// tokens for the finer diff.
				String left = Utils.extract2(leftDoc,leftComparator,tmp.leftStart(),tmp.leftLength());
				String right = Utils.extract2(rightDoc,rightComparator,tmp.rightStart(),tmp.rightLength());
				ITokenComparator leftToken = new TokenComparator(left);
				ITokenComparator rightToken = new TokenComparator(right);
				ITokenComparator ancestor = null;
				// Start and end document offsets of each side's line range.
				int[] leftParams = {leftComparator.getTokenStart(tmp.leftStart()), leftComparator.getTokenStart(tmp.leftEnd())};
				int[] rightParams = {rightComparator.getTokenStart(tmp.rightStart()), rightComparator.getTokenStart(tmp.rightEnd())};
				//is new elements
				if(left.length() == 0 && right.length()!= 0){
					// Lines present only on the right become a single NEWELEM fragment over their
					// whole range.
					FragmentOfSeq fragment = new FragmentOfSeq(FragmentOfSeq.NEWELEM, rightParams[0], rightParams[1], order++);
					listOfFragments.add(fragment);
				}
				
				if(left.length() != 0 && right.length() != 0){
					// Lines changed on both sides go to compareElements, which may append several
					// fragments and returns the advanced order counter.
					order = compareElements(order, listOfFragments, ancestor, leftToken, rightToken, leftParams, rightParams, leftDoc, rightDoc);
				}
			}		
		}
		// The list is stored under rightPres, which is the key buildTable looks up for that
		// column.
		sequenceMap.put(rightPres, listOfFragments);
	}
		
	
	/**
	 * Splits the fragments stored for presentation into rendered lines. It walks the fragments by
	 * order 0, 1, 2 and so on, cuts each one at the line boundaries of the presentation's
	 * document, and groups the resulting Spans into one list per line. A line list opens when a
	 * fragment starts at the line's first offset and closes once a fragment reaches the line's
	 * end. Because IDocument line lengths include the delimiter, the line's end is the next line's
	 * start. compareCode must already have stored a list for presentation.
	 */
	private List buildTable(Map mapOfFragments, SCSequencePresentation presentation) {		
		List fragmentsList = (List)mapOfFragments.get(presentation);		
		List lines = new LinkedList();
		int i=0;
		boolean tagIsOpen = false;
		List line = null;
		while(i<fragmentsList.size()){						
			IDocument doc = presentation.getResourcePresentation().getResourcePresentation().getDocument();
			// An order with no matching fragment returns null and is skipped; each pass advances
			// the order by one whatever the result.
			FragmentOfSeq tmp = getOnOrder(fragmentsList, i++);
			if(tmp != null){
				String currentColor = colors[tmp.kind]; 
				int startPos = tmp.getStart();
				tmp.getEnd();
				try {
					int numberOfLine = doc.getLineOfOffset(tmp.getStart());
					int startOfLine = doc.getLineOffset(numberOfLine);
					// endOfLine is the offset just after the line delimiter, so a line at offset
					// 40 whose length, including the delimiter, is 21 ends at 61.
					int endOfLine = doc.getLineLength(numberOfLine) + startOfLine;
					if(startPos == startOfLine && !tagIsOpen){
						line = new LinkedList();
						tagIsOpen = true;
					}
					// A fragment that fits in its start line gives one span, and reaching
					// endOfLine completes the line.
					if(tmp.getEnd() <= endOfLine){
						String string = doc.get(tmp.getStart(), tmp.getEnd() - tmp.getStart());
						String strFormatted = formatString(string);
						Span tmpSpan = new Span(strFormatted, new StringBuffer("style=\"background: #").append(currentColor).append("\"").toString());						
						line.add(tmpSpan);
						if(tmp.getEnd() == endOfLine){
							tagIsOpen = false;
							if(line!=null && line.size()!=0){
								lines.add(line);
								line = null;
							}
						}
					}else{
						// For a fragment that spans lines, the rest of each line is emitted as its
						// own completed line until the fragment's end falls inside a line; a
						// fragment from 50 to 130 over lines ending at 61 and 100 gives pieces
						// 50-61, 61-100 and then 100-130.
						startOfLine = tmp.getStart();
						do{
							String string = doc.get(startOfLine, endOfLine - startOfLine);
							String strFormatted = formatString(string);													
							if(!tagIsOpen){
								line = new LinkedList();
								tagIsOpen = true;
							}
							Span tmpSpan = new Span(strFormatted, new StringBuffer("style=\"background: #").append(currentColor).append("\"").toString());
							line.add(tmpSpan);
							tagIsOpen = false;
							if(line!=null && line.size()!=0){
								lines.add(line);
								line = null;
							}
							numberOfLine++;
							startOfLine = doc.getLineOffset(numberOfLine);
							endOfLine = doc.getLineLength(numberOfLine) + startOfLine;
						}while(tmp.getEnd() > endOfLine);
						if(!tagIsOpen){
							line = new LinkedList();
							tagIsOpen = true;
						}
						// The last piece runs from that line's start to the fragment's end, and
						// closes the line only if it reaches the line's end.
						String string = doc.get(startOfLine, tmp.getEnd() - startOfLine);
						String strFormatted = formatString(string);						
						Span tmpSpan = new Span(strFormatted, new StringBuffer("style=\"background: #").append(currentColor).append("\"").toString());
						line.add(tmpSpan);
						if(tmp.getEnd() == endOfLine){
							tagIsOpen = false;
							if(line!=null && line.size()!=0){
								lines.add(line);
								line = null;
							}
						}
					}
				} catch (BadLocationException e1) {					
					// A bad offset prints the trace, and the loop goes on with the next order.
					e1.printStackTrace();
				}
			}	
		}
		return lines;
	}
	
	
	/**
	 * Get the number of maximal lenght of rows
	 * @param list
	 * @return
	 */
	private int getMaxSizeOfLine(List list){
		int number = 0;		
		for(Iterator i = list.iterator(); i.hasNext();){
			List tmp = (List)i.next();
			int summSize = getLengthOfLine(tmp);
			if(number < summSize){
				number = summSize;
			}
		}
		return number;
	}
	
	
	/**
	 * Get lenght of one row(line)
	 * @param line
	 * @return
	 */
	private int getLengthOfLine(List line){
		int summSize = 0;
		for(Iterator j = line.iterator(); j.hasNext();){
			Span tmpSpan = (Span)j.next();
			summSize += tmpSpan.computeSize(); 
		}		
		return summSize;
	}

	
	/**
	 * Generate empty string with '&nbsp;'
	 * @param num
	 * @return
	 */
	private String generateEmptyStr(int num){
		// Builds num copies of "&nbsp;", so 3 gives "&nbsp;&nbsp;&nbsp;", and zero or a negative
		// num gives "".
		String result = "";
		for(int i=0; i<num; i++){
			result = new StringBuffer(result).append("&nbsp;").toString();
		}
		return result;
	}

	
	/**
	 * Whitespace becomes &nbsp; so the row keeps its layout, and a tab becomes three. < and > are
	 * escaped last; the inserted entities contain neither.
	 */
	private String formatString(String string){		
		// Spans from buildTable include their line delimiters, so each rendered line ends in one
		// &nbsp; per \r or \n, and the surrounding div supplies the visible line break.
		string = string.replaceAll("\\n", generateEmptyStr(1));
		string = string.replaceAll(" ", generateEmptyStr(1));
		string = string.replaceAll("\\r", generateEmptyStr(1));
		string = string.replaceAll("\\t", generateEmptyStr(3));
		string = string.replaceAll("<", "&lt;");
		string = string.replaceAll(">", "&gt;");
		return string;
	}
	
	/**
	 * Linear search that returns the first fragment with the given order, or null; buildTable
	 * calls it once per order, so rendering time grows with the square of the fragment count.
	 */
	private FragmentOfSeq getOnOrder(List fragments, int order){
		for(int i =0; i<fragments.size(); i++){
			FragmentOfSeq tmp = (FragmentOfSeq)fragments.get(i);
			if(tmp.order == order){
				return tmp;
			}
		}		
		return null;
	}
	
	/**
	 * Class represents all parameters of span placed in tag <pre></pre>
	 *
	 */
	private class SpanParams{
		/**
		 * Right-document offsets of one token-level change, start inclusive and end exclusive,
		 * after compareElements has trimmed whitespace.
		 */
		private int start;
		private int end;		
		public SpanParams(int start, int end) {
			super();			
			this.start = start;
			this.end = end;
		}
		public int getStart() {
			return start;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getEnd() {
			return end;
		}
		public void setEnd(int end) {
			this.end = end;
		}		
	}
	

	/**
	 * Token-diffs the text of one changed line range and appends fragments that cover the right
	 * range rightSE[0] to rightSE[1] in order. Unchanged stretches become MODIFIED, changed tokens
	 * become CONFLICT, and empty changes become MODIFIED or NEWELEM. With ancestor null,
	 * findRanges does a two-way comparison. Returns order advanced by the number of fragments
	 * appended.
	 */
	private int compareElements(int order, List listOfFraList, ITokenComparator ancestor, ITokenComparator leftToken, ITokenComparator rightToken, int[] leftSE, int rigthSE[], IDocument leftDoc, IDocument rightDoc){
		
		int rightStart = rigthSE[0];
		int rightEnd = rigthSE[1];
		RangeDifference[] differences = RangeDifferencer.findRanges(ancestor, leftToken, rightToken);			
		int rightS = rightStart;
		int rightE = rightEnd;
		
		List spans = new LinkedList();		
		for (int ii=0; ii<differences.length; ii++) {
			RangeDifference difference = differences[ii];
			int kind = difference.kind();
			if(kind != RangeDifference.NOCHANGE){
				// Token offsets are relative to the extracted right text, so adding rightStart
				// turns them into document offsets.
				int rightStart2 = rightStart + rightToken.getTokenStart(difference.rightStart());
				int rightEnd2 = rightStart + Utils.getTokenEnd(rightToken,difference.rightStart(),difference.rightLength());
				try {
					// Leading and trailing whitespace is trimmed so that the CONFLICT colour
					// covers only changed characters, and a change made only of whitespace shrinks
					// to an empty span. A bad location stops the trimming and keeps the bounds
					// reached so far.
					char ch = rightDoc.getChar(rightStart2);									
					while(rightStart2 < rightEnd2 && Character.isWhitespace(ch)){
						rightStart2++;
						ch = rightDoc.getChar(rightStart2);
					}
					ch = rightDoc.getChar(rightEnd2-1);
					while(rightStart2 < rightEnd2 && Character.isWhitespace(ch)){
						rightEnd2--;
						ch = rightDoc.getChar(rightEnd2-1);
					}
				} catch (BadLocationException e) {								
				}
				SpanParams span = new SpanParams(rightStart2, rightEnd2);
				spans.add(span);
			}
		}

		
		try {
			rightDoc.get(rightS,rightE-rightS);
		} catch (BadLocationException e) {			
			e.printStackTrace();
		}
		// rightS is a cursor through the right range, and each span first emits the untouched gap
		// before it. For range 100-130 with spans 110-115 and 120-120, the result is MODIFIED
		// 100-110, CONFLICT 110-115, MODIFIED 115-120, MODIFIED 120-120 and finally MODIFIED
		// 120-130.
		for(int i=0; i<spans.size(); i++){
			SpanParams tmp = (SpanParams)spans.get(i);
			if(tmp.start != rightS){
				//no chenges
				FragmentOfSeq preFragment = new FragmentOfSeq(FragmentOfSeq.MODIFIED, rightS, tmp.start, order++);
				listOfFraList.add(preFragment);
			}
			
			
			//conflicts
			FragmentOfSeq fragment = new FragmentOfSeq(FragmentOfSeq.CONFLICT, tmp.start, tmp.end, order++);
			if(tmp.start==tmp.end){
				fragment.setKind(FragmentOfSeq.MODIFIED);
			}
			// An empty change exactly at the cursor, with no gap before it, is marked NEWELEM
			// instead.
			if(tmp.start==tmp.end && rightS == tmp.start){				
				fragment.setKind(FragmentOfSeq.NEWELEM);
			}
			rightS = tmp.end;
			listOfFraList.add(fragment);
		}
		// Any text after the last change becomes a final MODIFIED fragment.
		if(rightS != rightE){
			//end fragment without changes
			FragmentOfSeq endFragment = new FragmentOfSeq(FragmentOfSeq.MODIFIED, rightS, rightE, order++);
			listOfFraList.add(endFragment);
		}
		return order;	   	    
	}

	/**
	 * A range of right-document offsets with a kind, which also indexes colors, and an order,
	 * which is its rendering position among one sequence's fragments.
	 */
	private class FragmentOfSeq{
		public static final int NOCHANGES = 0;
		public static final int MODIFIED = 1;
		public static final int CONFLICT = 2;
		public static final int NEWELEM = 3;
		private int kind;
		private int start;
		private int end;
		private int order;

		public int getKind() {
			return kind;
		}
		public void setKind(int kind) {
			this.kind = kind;
		}
		public int getStart() {
			return start;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getEnd() {
			return end;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public FragmentOfSeq(int kind, int start, int end, int order) {
			super();			
			this.kind = kind;
			this.start = start;
			this.end = end;
			this.order = order;
		}		
	}


	
    
	/**
	 *
	 * Utility class
	 */
	private static class Utils {
		 
		public static String getEncoding(Object o) {
			if (o instanceof IEncodedStreamContentAccessor) {
				try {
					return ((IEncodedStreamContentAccessor) o).getCharset();
				} catch(CoreException ex) {					
				}
			}
			return null;
		}
		
	
		public static IRegion toRegion(Position position) {
			if (position != null)
				return new Region(position.getOffset(), position.getLength());
			return null;
		}
		
	
		public static int maxWork(IRangeComparator l, IRangeComparator r) {
			int ln= l.getRangeCount();
			int rn= r.getRangeCount();
			return 2 * Math.max(ln, rn);
		}
	
		
		/**
		 * Given a range <code>start</code>,<code>length</code> in hunk
		 * coordinates, return the ending offset of the given token range.
		 */
		public static int getTokenEnd2(ITokenComparator tc, int start, int length) {
			return tc.getTokenStart(start + length);
		}
		
		/**
		 * Given a range of (text) elements, return the ending offset of the range.
		 */
		static int getTokenEnd(ITokenComparator tc, int start, int count) {
			// An empty range ends where it starts; otherwise the end is just past the last token,
			// so start 2 and count 3 give the start of token 4 plus its length.
			if (count <= 0) {
				return tc.getTokenStart(start);
			}
			int index= start + count - 1;
			return tc.getTokenStart(index) + tc.getTokenLength(index);
		}
		
		
		/**
		 * Extract a piece of the given document <code>doc</code> as specified by the given IRangeComparator and a range.
		 */
		static String extract2(IDocument doc, ITokenComparator tc, int start, int length) {
			// Returns "" when length is not positive, the comparator has no tokens, or the offsets
			// fall outside doc. A single token is cut by its own length, and longer ranges end at
			// the start of the token after the range, so start 2 with length 3 ends at the start
			// of token 5.
			int count = tc.getRangeCount();
			if (length > 0 && count > 0) {
				int startPos = tc.getTokenStart(start);
				int endPos = (length == 1) ? startPos + tc.getTokenLength(start) : tc.getTokenStart(start+length);
				try {
					return doc.get(startPos, endPos-startPos);
				} catch(BadLocationException ex) {
				}
			}
			return ""; //$NON-NLS-1$
		}
		
		
		/*
		 * Make sure the given region is within the given document.
		 */
		static IRegion normalizeDocumentRegion(IDocument doc, IRegion region) {
			if (region != null && doc != null) {
				int maxLength= doc.getLength();
				int start= region.getOffset();
				if (start < 0)
					start= 0;
				else if (start > maxLength)
					start= maxLength;
				int length= region.getLength();
				if (length < 0)
					length= 0;
				else if (start+length > maxLength)
					length= maxLength-start;
				return new Region(start, length);
			}
			return region;
		}
		
		/**
		 * Creates a document position and takes care of all exceptions.
		 */
		public static Position createPosition(IDocument doc, int start, int end) {
			
			try {
				int l= end-start;
				int dl= doc.getLength();
				if (start+l > dl)
					 l= dl-start;
				Position p= null;
				try {
					p= new Position(start, l);
				} catch (RuntimeException ex) {
					SimilarCodeAnalyzer.log(ex);
				}
				if (p != null) {
					try {
						doc.addPosition("DocumentRangeCategory", p); //$NON-NLS-1$
					} catch (BadPositionCategoryException ex) {
						// DocumentRangeCategory not installed
					}
				}
				return p;
			} catch (BadLocationException ex) {
			}
			return null;
		}
	}
}
