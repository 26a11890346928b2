package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

/**
 * Holds content and javadoc element descriptors in one list. Content descriptors form the body,
 * and javadoc element descriptors supply the tags, each in list order.
 */
public class JavadocDescriptor {
	protected ArrayList elements = new ArrayList();

	/**
	 * Add a content element descriptor to the collection.
	 */
	public void addElement(ContentElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Add a javadoc element descriptor to the collection.
	 */
	public void addElement(JavadocElementDescriptor descriptor) {
		elements.add(descriptor);
	}

	/**
	 * Answer the list of javadoc content lines
	 */
	public String[] getLines(RealizationContext context) throws RealizationException {
		String body;
		ArrayList lines;
		ArrayList javadocElements;
		JavadocElementDescriptor element;
		String previousName;
		JavadocTagDescriptor tagDescriptor;
		String tagName;
		String tagContent;
		// calc max characters per line
		int maxCharsPerLine = 80 - (4 * context.getDepthOfIndentation()) - 3;

		// format lines:  
		//	1. javadoc body (from the content element descriptors)
		//	2. all tags, each group of tags preceded by a blank line
		lines = new ArrayList();
		// Lines are wrapped at 80 minus 4 per indentation depth minus 3. At depth 2 this is 80 - 8
		// - 3 = 69 characters.
		body = getBody(context);
		formatJavadocBodyIntoLines(body, maxCharsPerLine, lines);

		// collect the tags from the javadoc element descriptors
		javadocElements = new ArrayList();
		for (int i = 0; i < elements.size(); i++){
			Object ee = elements.get(i);
			if (ee instanceof JavadocElementDescriptor){
				element = (JavadocElementDescriptor) ee;
				try {
					element.addTagsTo(javadocElements, context);
				}
				catch (RealizationException e){
					// A failing tag element is logged and skipped so that the rest of the javadoc
					// is still produced.
					Logger.log(e);
				}
			}
		}
		
		// record the collected JavadocTagDescriptors and blank lines
		previousName = "";
		for (int i = 0; i < javadocElements.size(); i++) {
			// This cast requires addTagsTo implementations to add only JavadocTagDescriptor
			// instances.
			tagDescriptor = (JavadocTagDescriptor) javadocElements.get(i);
			tagName = tagDescriptor.getName();
			tagContent = tagDescriptor.getContents(context.getEvaluationContext());

			// Groups are runs of consecutive tags with the same name. A name that reappears after
			// another name starts a new group. The blank line is added only if lines already
			// exist, so there is no leading blank line.
			if (!tagName.equals(previousName)) {
				// transition to a new group of tags
				if (lines.size() > 0) {
					lines.add("");
				}
				previousName = tagName;
			}

			formatJavadocTagIntoLines(tagName, tagContent, maxCharsPerLine, lines); 
		}

		return (String[]) lines.toArray(new String[lines.size()]);		
	}
	/**
	 * Answer the content for the top-level element (always display on the first level of javadoc)
	 * 
	 * @return String the body content
	 */
	protected String getBody(RealizationContext context) throws RealizationException {
		ContentElementDescriptor descriptor;
		StringBuffer buffer = new StringBuffer();

		for (int i = 0, s = elements.size(); i < s; i++){
			Object ee = elements.get(i);
			if (ee instanceof ContentElementDescriptor) {
				descriptor = (ContentElementDescriptor) ee;
				descriptor.addContentTo(buffer, context);
			}
		}
		
		return buffer.toString();
	}
	/** 
	 * The ArrayList lines is filled with the formatted lines of 
	 * of the String body.
	 * 
	 * @param body the String body to format
	 * @param maxCharsPerLine the lenght at which to break the lines
	 * @param lines ArrayList to which the lines get added
	 */
	protected void formatJavadocBodyIntoLines(String body, int maxCharsPerLine, ArrayList lines){
		// An empty body adds no lines, so the javadoc starts directly with the tags.
		if (body.length() == 0){
			return;
		}

		// existing newlines are kept as line breaks, longer lines are broken at whitespace
		int endOfLine;
		int startOfLine;

		startOfLine = 0;
		// The loop ends when findStartOfLine reports that only whitespace remains.
		while (startOfLine >= 0) {					
			// build text line 
			endOfLine = findEndOfLine(body, startOfLine, startOfLine + maxCharsPerLine - 1); // -1  to account for offset from zero

			// save line
			lines.add(body.substring(startOfLine, endOfLine + 1));

			// start new line at first character past the end of previous line
			startOfLine = findStartOfLine(body, endOfLine+1);
		}
	}
	/** 
	 * The ArrayList lines is filled with the formatted lines of the 
	 * tag and content.
	 * 
	 * @param tagName the tag identifier
	 * @param tagContent the String content of the tag
	 * @param maxCharsPerLine the lenght at which to break the lines
	 * @param lines ArrayList to which the lines get added
	 */
	protected void formatJavadocTagIntoLines(String tagName, String tagContent, int maxCharsPerLine, ArrayList lines){
		// add tag and content
		int startOfLine;
		int endOfLine;
		String indent;
		if (tagContent == null) {
			// A tag without contents is written as a bare "@name".
			lines.add("@" + tagName);
		} else if (isSingleLineTag(tagName)){
			lines.add("@" + tagName + " " + tagContent);
		} else {
			indent = "@" + tagName + " ";
			startOfLine = 0;
			while (startOfLine >= 0) {					
				// build text line 
				endOfLine = findEndOfLine(tagContent, startOfLine, startOfLine + maxCharsPerLine - indent.length() - 1); // -1  to account for offset from zero

				// save line
				lines.add(indent + tagContent.substring(startOfLine, endOfLine + 1));
				// Continuation lines are indented with spaces to the width of "@name ". For
				// "param" the first line uses the prefix "@param " and later lines use 7 spaces.
				if (startOfLine == 0) {
					indent = computeIndentFor(tagName);
				}

				// start new line at first character past the end of previous line
				startOfLine = findStartOfLine(tagContent, endOfLine+1);
			}						
		}
	}
	/**
	 * Answer a flag indicating if only one line is needed for the given tag type. 
	 */
	protected boolean isSingleLineTag(String tagName) {
		// Only "see" tags are kept on a single line, however long their contents.
		if (tagName.equals("see")) {
			return true;
		}

		return false;
	}
	/** 
	 * Find the index of the last character on the line, not including any trailing whitespace
	 * 
	 * @param text the text containing the line
	 * @param startOfLine index of the first character on the line
	 * @param approximateEnd index of a character on the line to begin search for best end of line
	 */
	protected int findEndOfLine(String text, int startOfLine, int approximateEnd) {
		int currentLocation;
		int nextNewlineLocation;

		// if there is another newline before the approximate end, newline character location is last character before that newline 
		nextNewlineLocation = text.indexOf('\n', startOfLine);
		// A newline within the width ends the line. The returned index excludes the newline
		// itself.
		if (nextNewlineLocation >= 0 && nextNewlineLocation <= approximateEnd) {
			return nextNewlineLocation - 1;
		}

		// if the approximate end is the end of the String, return start of last character
		if (approximateEnd >= text.length()){
			// The remaining text fits, so the line runs to the last character.
			return text.length() - 1;
		}

		// otherwise find a good end at the break of a word
		currentLocation = approximateEnd;

		// walk backwards till you hit whitespace
		while ((currentLocation >= startOfLine) && !Character.isWhitespace(text.charAt(currentLocation))){
			currentLocation--;
		}
		
		// walk backwards through whitespace
		while ((currentLocation >= startOfLine) && Character.isWhitespace(text.charAt(currentLocation))){
			currentLocation--;
		}
		
		// A single word longer than the width is cut at approximateEnd, mid-word.
		if (currentLocation < startOfLine){
			// if no whitespace was found, simply return approximateEnd
			return approximateEnd;
		} 

		return currentLocation;
	}
	/** 
	 * Find the index of the first non-whitespace character on the line
	 * 
	 * @param text the String containing the line
	 * @param hint index at which to begin the search
	 * @return index of the first non-whitespace character on the line or -1 if line was all whitespace
	 */
	protected int findStartOfLine(String text, int hint) {
		// Whitespace skipping includes newlines, so consecutive newlines in the text never produce
		// empty lines.
		int newStartOfLine = hint;
		
		// advance past blank characters
		while ((newStartOfLine < text.length()) 
				&& Character.isWhitespace(text.charAt(newStartOfLine))){
			// advance to the character past the whitespace character
			newStartOfLine++;
		} 
		// the rest of the text is whitespace
		if (newStartOfLine >= text.length()){
			return -1;
		} 

		return newStartOfLine;
	}
/**
 * Answer the indentation string for the given tag.
 */
protected String computeIndentFor(String tagName) {
	// The extra 2 covers the "@" and the trailing space of the first-line prefix.
	char[] chars = new char[tagName.length() + 2];

	for (int i = 0; i < chars.length; i++) {
		chars[i] = ' ';
	}

	return new String(chars);
}
}
