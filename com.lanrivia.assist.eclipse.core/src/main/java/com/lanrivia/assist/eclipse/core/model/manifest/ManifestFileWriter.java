package com.lanrivia.assist.eclipse.core.model.manifest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.PrintWriter;

import org.eclipse.core.resources.IFile;

/**
 * This class implements a visitor for serializing a manifest model to
 * a PrintWriter.  The writer handles line wrapping in order to maintain
 * valid manifest file format.
 * <p>
 * The writer ignores the folded value of attribute values and instead
 * uses the unfolded value to write out the necessary continued lines
 * it needs, splitting the value at whitespace.
 */
public class ManifestFileWriter extends AbstractManifestFileVisitor {

  private PrintWriter writer;
  /**
   * Characters already used on the current line, set after writing the name and its separator.
   */
  private int lineLength;

  /**
   * The target width for each written line, separator and continuation space included.
   */
  public static final int MAX_LINE_LENGTH = 72;

  public ManifestFileWriter(PrintWriter writer) {
    this.writer = writer;
  }

  public static void write(ManifestFile manifestFile, IFile file) throws IOException {
    Writer writer = null;
    try {
      // The file is written in ISO-8859-1. A failure to open, write or close it is thrown to the
      // caller.
      writer = new OutputStreamWriter(new FileOutputStream(file.getRawLocation().toFile()), "ISO-8859-1");
      new ManifestFileWriter(new PrintWriter(writer)).write(manifestFile);
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }
  public static void write(ManifestFile manifestFile, PrintWriter writer) {
    new ManifestFileWriter(writer).write(manifestFile);
  }

  public void write(ManifestFile manifestFile) {
    manifestFile.accept(this);
  }

  public boolean visit(AttributeName node) {
    String name = node.getName();
    writer.print(name);
    writer.print(": ");
    // Adding 2 counts the ": " separator, e.g. "Bundle-Name" gives 13.
    lineLength = name.length() + 2;
    return true;
  }

  public boolean visit(AttributeValue node) {
    String value = node.getUnfoldedValue();

    int first, remainder, last;
    
    // Room left on the first line, e.g. 72 - 13 = 59.
    remainder = MAX_LINE_LENGTH - lineLength;
    if (value.length() <= remainder) {
      writer.println(value);
      return true;
    }
    first = 0;
    // findSplit answers -1 only once first has reached the end, which ends the loop.
    last = findSplit(value, first, remainder);

    while (last >= 0) {
      println(value, first, last);
      // Each later line starts with a space that marks it as a continuation line, then the split
      // space or tab, which stays part of the value.
      first = last;
      last = findSplit(value, first, first + MAX_LINE_LENGTH - 1);
      if (last >= 0) {
        writer.print(' ');
      }
    }
    return true;
  }

  private void println(String string, int first, int last) {
    for (int i = first; i < last; ++i) {
      writer.print(string.charAt(i));
    }
    // println ends the line with the platform line separator.
    writer.println();
  }

  private int findSplit(String string, int first, int last) {
    int length = string.length();
    if (first >= length) {
      return -1;
    }
    // Searches back from the limit toward first for a space or tab, so the line stays within the
    // width.
    for (int i = Math.min(last, length-1); i > first; --i) {
      char currentChar = string.charAt(i);
      if (currentChar == ' ' || currentChar == '\t') {
        return i;
      }
    }
    // the split must lie after first so that each line makes progress
    for (int i = Math.max(first+1, Math.min(last+1, length-1)); i < length; ++i) {
      char currentChar = string.charAt(i);
      if (currentChar == ' ' || currentChar == '\t') {
        return i;
      }
    }
    // With no whitespace left, the rest goes on one line, even past the width.
    return length;
  }

  public boolean visit(ManifestFileSection node) {
    // A blank line comes before every section, separating it from what precedes.
    writer.println();
    return true;
  }
}
