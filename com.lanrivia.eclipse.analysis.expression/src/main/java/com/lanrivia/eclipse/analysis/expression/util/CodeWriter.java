/*
 * Builds source text in memory, indenting each new line by the current nesting depth and tracking
 * the width of the line so far so that brace placement can react to the maximum line length.
 * Callers pair startTypeBody or startMethodBody with the matching end call: the start call writes
 * the opening brace and raises the depth, and the end call closes any open line, lowers the depth
 * and writes the closing brace without ending its line. Without preferences it indents with one
 * tab counted as four columns and puts braces on the next line.
 */
package com.lanrivia.eclipse.analysis.expression.util;

import com.lanrivia.eclipse.ast.editor.preferences.EditorPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CodeWriter {
	private EditorPreferences preferences;
	
	private StringWriter stringWriter;
	private PrintWriter printWriter;
	
	private String indentation;
	private int indentationWidth;
	
	private int depth = 0;
	private int currentLineLength = 0;

	public CodeWriter(EditorPreferences preferences) {
		this.preferences = preferences;
		
		if (preferences == null) {
			this.indentation = "\t";
			this.indentationWidth = 4;
		} else {
			this.indentation = preferences.getIndentation(1);
			// A tab counts as the editor tab size in columns, while spaces count one column each,
			// so four spaces give a width of 4.
			this.indentationWidth = this.indentation.equals("\t") ? preferences.getTabSize() : this.indentation.length();
		}
		
		this.stringWriter = new StringWriter();
		this.printWriter = new PrintWriter(stringWriter);
	}
	
	public void indent() {
		depth++;
	}

	public void unindent() {
		depth--;
	}

	public String getString() {
		if(stringWriter == null) {
			return null;
		}
		printWriter.flush();
		return stringWriter.toString();
	}

	public void print(char ch) {
		printIndentation();
		printWriter.print(ch);
		currentLineLength++;
	}
	
	public void print(int ci) {
		print(String.valueOf(ci));
	}
	
	public void print(String s) {
		if(s == null) {
			printIndentation();
			printWriter.print(s);
			// PrintWriter writes a null string as the four characters "null", so the count matches
			// what was written.
			currentLineLength += 4;
		} else if(s.length() > 0) {
			printIndentation();
			printWriter.print(s);
			currentLineLength += s.length();
		}
	}

	public void println(char ch) {
		printIndentation();
		printWriter.println(ch);
		currentLineLength = 0;
	}
	
	public void println(int ci) {
		println(String.valueOf(ci));
	}
	
	public void println(String s) {
		// An empty string only ends the line, so blank lines carry no trailing indentation.
		if(s == null || s.length() > 0) {
			printIndentation();
		}
		printWriter.println(s);
		currentLineLength = 0;
	}

	public void println() {
		printWriter.println();
		currentLineLength = 0;
	}
	
	public void startTypeBody() {
		if (preferences == null) {
			println(); // default
		} else {
			String bracePosition = preferences.getBracePositionForType();
			if (bracePosition.equals("next_line")) {
				println();
			} else if (bracePosition.equals("next_line_shifted")) {
				println();
				print(indentation);
			} else if (bracePosition.equals("next_line_on_wrap")) {
				// The two extra columns are the space and the brace. With the line at 79 columns
				// and a maximum of 80, 81 exceeds it and the brace moves to the next line.
				if (currentLineLength + 2 > preferences.getMaximumLineLength()) {
					println();
				} else {
					print(" ");
				}
			} else {
				// any other position: brace on the same line
				print(" ");
			}
		}
		println('{');
		indent();
	}

	public void endTypeBody() {
		if (currentLineLength > 0) {
			println();
		}
		// Depth drops before the brace is printed, so the brace lines up with the header rather
		// than with the body.
		unindent();
		print('}');
	}
	
	public void startMethodBody() {
		if (preferences == null) {
			println(); // default
		} else {
			String bracePosition = preferences.getBracePositionForMethod();
			if (bracePosition.equals("next_line")) {
				println();
			} else if (bracePosition.equals("next_line_shifted")) {
				println();
				print(indentation);
			} else if (bracePosition.equals("next_line_on_wrap")) {
				if (currentLineLength + 2 > preferences.getMaximumLineLength()) {
					println();
				} else {
					print(" ");
				}
			} else {
				// any other position: brace on the same line
				print(" ");
			}
		}
		println('{');
		indent();
	}
	
	public void endMethodBody() {
		if (currentLineLength > 0) {
			println();
		}
		unindent();
		print('}');
	}

	protected void printIndentation() {
		// Indentation is written only at the start of a line. The length then counts columns, so
		// depth 2 with a tab width of 4 gives 8.
		if (currentLineLength == 0) {
			for (int dLoop = 0; dLoop < depth; dLoop++) {
				printWriter.print(indentation);
			}
			currentLineLength = depth * indentationWidth;
		}
	}
}
