package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public abstract class DescriptorWithContents
extends DescriptorWithModifiers 
{
/**
 * Add a content element to me.
 * 
 * @param element a ContentElementDescriptor
 */
public void addElement(ContentElementDescriptor element) {
	// This shares the element list with other element kinds. getContents uses only the content
	// elements.
	elements.add(element);
}
/**
 * Return my content, indenting it appropriately.
 * 
 * @param context RealizationContext
 * @exception RealizationException  Thrown if anything goes wrong.
 */
protected String getContents(RealizationContext context) throws RealizationException {
	// First, collect the source itself.
	StringBuffer buffer = new StringBuffer();
	int size = elements.size();
	for (int i = 0; i < size; i++) {
		Object element = elements.get(i);
		if (element instanceof ContentElementDescriptor)
			((ContentElementDescriptor) element).addContentTo(buffer, context);
	}
	// Second, correct the indentation of each line.
	String lines = buffer.toString();
	BufferedReader reader = new BufferedReader(new StringReader(lines));
	buffer = new StringBuffer();
	try {
		String line = reader.readLine();
		while (line != null) {
			// Each leading tab is one indentation level, so "\t\tx" becomes getIndentation(2)
			// followed by "x". Other leading whitespace is kept. Every line, including the last,
			// ends with "\n". Empty content yields "".
			int tabs = tabCount(line);
			if (tabs == 0) {
				buffer.append(context.getIndentation(0));
				buffer.append(line);
			} else {
				buffer.append(context.getIndentation(tabs));
				buffer.append(line.substring(tabs));
			}
			buffer.append("\n");
			line = reader.readLine();
		}
	} catch (IOException ignored) {
	}
	return buffer.toString();
}
/**
 * Answer the number of leading tab characters in the given
 * string.
 * 
 * @param line a String
 * @return int
 */
protected int tabCount(String line) {
	int size = line.length();
	for (int i = 0; i < size; i++)
		if (line.charAt(i) != '\t')
			return i;
	// A line made only of tabs, or an empty line, counts every character.
	return size;
}
}
