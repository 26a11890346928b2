package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

/**
 * Interface provide an access to <code>TextDecorations</code> objects.
 */
public interface TextDecorationsProvider {

  /** Returns the <code>TextDecorations</code> object.
   */
  public TextDecorations getTextDecorations();

}
