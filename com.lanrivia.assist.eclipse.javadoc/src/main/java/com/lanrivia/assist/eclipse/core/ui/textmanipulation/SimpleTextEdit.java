/*
 * Holds a single offset, length and replacement string, and applies them to a TextBuffer's
 * document through a JFace ReplaceEdit. For example, createInsert(5, "x") becomes a replace of (5,
 * 0, "x").
 */
package com.lanrivia.assist.eclipse.core.ui.textmanipulation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Replaces one range of text; an insert replaces an empty range, a delete puts in nothing.
 */
public class SimpleTextEdit extends TextEdit {

  private final int offset;
  private final int length;
  private final String text;

  protected SimpleTextEdit(int offset, int length, String text) {
    this.offset = offset;
    this.length = length;
    this.text = text;
  }

  public static TextEdit createInsert(int offset, String text) {
    return new SimpleTextEdit(offset, 0, text);
  }

  public static TextEdit createDelete(int offset, int length) {
    return new SimpleTextEdit(offset, length, "");
  }

  public static TextEdit createReplace(int offset, int length, String text) {
    return new SimpleTextEdit(offset, length, text);
  }

  /**
   * An offset or length outside the document, or an edit tree the library rejects, makes apply
   * fail. Both kinds of failure reach the caller as the same CoreException.
   */
  public void perform(TextBuffer buffer) throws CoreException {
    try {
      new ReplaceEdit(offset, length, text).apply(buffer.getDocument());
    } catch (MalformedTreeException exception) {
      throw toCoreException(exception);
    } catch (BadLocationException exception) {
      throw toCoreException(exception);
    }
  }
}
