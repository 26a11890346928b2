/*
 * Base type for changes applied to a TextBuffer, with a helper that wraps low-level failures in an
 * ERROR CoreException under the plug-in's id.
 */
package com.lanrivia.assist.eclipse.core.ui.textmanipulation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A change to the text of a TextBuffer.
 */
public abstract class TextEdit {

  public abstract void perform(TextBuffer buffer) throws CoreException;

  static CoreException toCoreException(Exception exception) {
    return new CoreException(new Status(IStatus.ERROR, "com.lanrivia.assist.eclipse.javadoc",
        "Could not edit the text", exception));
  }
}
