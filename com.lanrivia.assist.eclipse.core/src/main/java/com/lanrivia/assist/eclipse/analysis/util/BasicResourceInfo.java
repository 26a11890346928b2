package com.lanrivia.assist.eclipse.analysis.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Holds size metrics for a resource, computed in one pass over its full text.
 */
public class BasicResourceInfo implements ResourceInfo {

  private int characterCount;
  private int lineCount;
  private int nonCommentLineCount;
  private String[] authors;


  /**
   * Constructs a BasicResourceInfo.
   */
  public BasicResourceInfo() {
    // -1 means the counts were never computed, for example when no contents were given.
    characterCount = -1;
    lineCount = -1;
    nonCommentLineCount = -1;
    authors = UNKNOWN_AUTHORS;
  }

  public BasicResourceInfo(String contents) {
    this();
    // Null contents leave the -1 counts and UNKNOWN_AUTHORS in place.
    if (contents != null) { initialize(contents); }
  }

  public BasicResourceInfo(InputStream stream) throws IOException {
    this();
    // The whole stream is read here; closing it stays with the caller.
    initialize(getContents(stream));
  }


  /**
   * Returns the number of characters in the specified resource.
   */
  public int getCharacterCount() {
    return characterCount;
  }

  public void setCharacterCount(int characterCount) {
    this.characterCount = characterCount;
  }

  /**
   * Returns the number of lines in the specified resource.
   */
  public int getLineCount() {
    return lineCount;
  }

  public void setLineCount(int lineCount) {
    this.lineCount = lineCount;
  }

  /**
   * Returns the number of non-comment lines in the specified resource.
   * This implementation counts the lines that are not blank.
   */
  public int getNonCommentLineCount() {
    return nonCommentLineCount;
  }

  public void setNonCommentLineCount(int nonCommentLineCount) {
    this.nonCommentLineCount = nonCommentLineCount;
  }

  /**
   * Returns the names of authors who've made changes to the specified resource.
   */
  public String[] getAuthors() {
    return authors;
  }

  public void setAuthors(String[] authors) {
    this.authors = authors;
  }


  protected void initialize(String data) {
    computeCounts(data);
    authors = parseAuthors(data);
  }

  /**
   * readLine accepts "\n", "\r" or "\r\n", and a trailing terminator adds no extra line. Example:
   * "a\n\n b\n" gives 7 characters, 3 lines and 2 non-blank lines; "" gives 0 lines.
   */
  protected void computeCounts(String data) {
    characterCount = data.length();
    BufferedReader reader = new BufferedReader(new StringReader(data));
    lineCount = 0;
    nonCommentLineCount = 0;
    try {
      String currentLine = reader.readLine();
      while (currentLine != null) {
        lineCount++;
        currentLine = currentLine.trim();
        // Only blank lines are excluded, so comment lines still count as non-comment lines.
        if (currentLine.length() > 0) {
          nonCommentLineCount++;
        }
        currentLine = reader.readLine();
      }
    } catch (IOException ie) {
      // should never happen
    }
  }

  /**
   * Hook for subclasses; this class never finds authors.
   */
  protected String[] parseAuthors(String data) {
    return UNKNOWN_AUTHORS;
  }

  /**
   * Returns the next index (starting with <var>startIndex</var>) which is not white space.
   * If the next index is on the next line, or at the end of the string, then -1 is returned.
   *
   * @param string the string to parse.
   * @param startIndex the index at which to start.
   * @param endIndex the index at which to stop.
   * @return the next index which isn't white space, or -1 if a line terminator or the end index is reached.
   */
  protected int skipWhiteSpace(String string, int startIndex, int endIndex) {
    int index = startIndex;
    while (index < endIndex) {
      char current = string.charAt(index);
      // This must come before the isWhitespace test, because \r and \n also count as whitespace
      // and would otherwise be skipped.
      if (current == '\r' || current == '\n') {
        return -1;
      } else if (!Character.isWhitespace(current)) {
        return index;
      }
      index++;
    }

    return -1;
  }

  private String getContents(InputStream stream) throws IOException {
    // Decodes with the platform default charset.
    InputStreamReader reader = new InputStreamReader(stream);
    StringWriter writer = new StringWriter();
    int current = reader.read();
    while (current >= 0) {
      writer.write(current);
      current = reader.read();
    }

    return writer.toString();
  }

  public static final String[] UNKNOWN_AUTHORS = new String[0];

}
