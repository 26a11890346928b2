package com.lanrivia.assist.eclipse.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that writes into a string; {@link #toString()} answers the text written so far.
 */
public class PrintStringWriter extends PrintWriter {

	private final StringWriter stringWriter;

	public PrintStringWriter() {
		this(new StringWriter());
	}

	private PrintStringWriter(StringWriter stringWriter) {
		super(stringWriter);
		this.stringWriter = stringWriter;
	}

	/**
	 * Prints the string the given number of times.
	 */
	public void printMultiple(int count, String string) {
		for (int i = 0; i < count; i++)
			print(string);
	}

	/**
	 * Prints the rows of the table as lines whose columns are padded to the widest cell of each
	 * column and separated by two spaces. An alignment of 0 pads on the right (left-aligned), 1
	 * centers, any other value pads on the left (right-aligned).
	 */
	public void printTable(String[][] rows, int[] alignments) {
		int columnCount = 0;
		for (int i = 0; i < rows.length; i++)
			columnCount = Math.max(columnCount, rows[i].length);
		int[] widths = new int[columnCount];
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].length; j++)
				if (rows[i][j] != null)
					widths[j] = Math.max(widths[j], rows[i][j].length());
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				String cell = rows[i][j] == null ? "" : rows[i][j];
				int padding = widths[j] - cell.length();
				int alignment = j < alignments.length ? alignments[j] : 0;
				int before = alignment == 0 ? 0 : alignment == 1 ? padding / 2 : padding;
				if (j > 0)
					print("  ");
				printMultiple(before, " ");
				print(cell);
				if (j < rows[i].length - 1)
					printMultiple(padding - before, " ");
			}
			println();
		}
	}

	/**
	 * Prints the value padded with spaces to the width, aligned as the columns of
	 * {@link #printTable(String[][], int[])}.
	 */
	public void print(int value, int width, int alignment) {
		String text = Integer.toString(value);
		int padding = Math.max(0, width - text.length());
		int before = alignment == 0 ? 0 : alignment == 1 ? padding / 2 : padding;
		printMultiple(before, " ");
		print(text);
		printMultiple(padding - before, " ");
	}

	public String toString() {
		flush();
		return stringWriter.toString();
	}
}
