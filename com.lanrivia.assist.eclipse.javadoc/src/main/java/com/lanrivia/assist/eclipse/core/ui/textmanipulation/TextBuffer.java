package com.lanrivia.assist.eclipse.core.ui.textmanipulation;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * An in-memory copy of a file's text that edits are applied to. The file itself is never written;
 * the edited text is read back with getContent.
 */
public class TextBuffer {

  private final IDocument document;

  private TextBuffer(IDocument document) {
    this.document = document;
  }

  public static TextBuffer create(IFile file) throws CoreException {
    InputStream stream = file.getContents(true);
    try {
      return new TextBuffer(new Document(new String(stream.readAllBytes(), file.getCharset())));
    } catch (IOException exception) {
      throw new CoreException(new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.javadoc",
          "Could not read " + file.getFullPath(), exception));
    } finally {
      try {
        stream.close();
      } catch (IOException exception) {
        // nothing more to read
      }
    }
  }

  /**
   * Releases the buffer; it holds no shared resources, so its text is simply dropped.
   */
  public static void release(TextBuffer buffer) {
  }

  public IDocument getDocument() {
    return document;
  }

  public String getContent() {
    return document.get();
  }

  public void replace(int offset, int length, String text) throws CoreException {
    try {
      document.replace(offset, length, text);
    } catch (BadLocationException exception) {
      throw TextEdit.toCoreException(exception);
    }
  }
}
