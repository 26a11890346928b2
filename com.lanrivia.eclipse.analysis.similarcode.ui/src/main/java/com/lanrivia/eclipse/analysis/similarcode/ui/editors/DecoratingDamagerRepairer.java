/*
 * Builds the styles for a damaged region with the default scanner-based repairer, then applies
 * text decorations from a shared provider to the same region.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

/** A damager repairer that also applies decorations.
 */
public class DecoratingDamagerRepairer extends DefaultDamagerRepairer {
  /**
   * Asked for its current decorations on every repair, so each new presentation uses whatever
   * decorations it holds at that moment.
   */
  private final TextDecorationsProvider tdp;

  /** Constructs a DecoratingDamagerRepairer for the provided scanner. */
  public DecoratingDamagerRepairer(TextDecorationsProvider tdp, ITokenScanner scanner) {
    super(scanner);
    this.tdp = tdp;
  }

  /* Non-javadoc. @see org.eclipse.jface.text.rules.DefaultDamagerRepairer#createPresentation(org.eclipse.jface.text.TextPresentation, org.eclipse.jface.text.ITypedRegion) */
  public void createPresentation(TextPresentation presentation, ITypedRegion region) {
    super.createPresentation(presentation, region);
    // Decorations are applied only after the scanner's style ranges are already in the
    // presentation.
    tdp.getTextDecorations().applyTo(presentation, region);
  }
}
