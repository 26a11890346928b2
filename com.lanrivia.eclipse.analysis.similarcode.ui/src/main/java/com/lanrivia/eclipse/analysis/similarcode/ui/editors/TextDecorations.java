/*
 * Collects background-colour style ranges for a MergeSourceViewer document in a private
 * TextPresentation, and copies the part of them that falls inside a given region into another
 * presentation. Callers add ranges with addBackgroundColor, may set the whole document as the
 * default range, and call applyTo for each target presentation and region; clear empties the set.
 * When the class's debug option is true, applyTo checks the target and its own presentation
 * against the viewer's widget text and raises SWT errors for invalid ranges.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Text decorations used for <code>MergeSourceViewer</code>.
 * 
 */
public class TextDecorations {

  /**
   * Ranges here use document (model) offsets; assertValid converts them to widget offsets through
   * the viewer.
   */
  private TextPresentation pres= new TextPresentation();

  private final MergeSourceViewer viewer;

  public TextDecorations(MergeSourceViewer viewer)
  {
    this.viewer = viewer;
  }

  
  /**
   * Merged rather than replaced, so where ranges overlap the newest background takes effect over
   * the overlapping characters.
   */
  public void addBackgroundColor(Position pos, Color backgroundColor) {
    StyleRange range = new StyleRange();
    range.start= pos.offset;
    range.length= pos.length;
    range.background= backgroundColor;
    pres.mergeStyleRange(range);
  }

  /**
   * @param msg one-line message describing the state.
   */
  public void dump(String msg)
  {
    // Debug output to standard out: the range count, then each range's start, length and
    // background.
    System.out.println(msg + "; " + pres.getDenumerableRanges() + " range(s)");
    Iterator iterator = pres.getAllStyleRangeIterator();
    while (iterator.hasNext())
    {
      StyleRange sr = (StyleRange) iterator.next();
      System.out.println("  StyleRange from " + sr.start + " len " + sr.length + " bg " + sr.background.toString());
    }
  }

  /**
   * Only ranges added beyond the default range are counted, so a presentation with just
   * setDocumentLength applied is empty.
   */
  public boolean isEmpty() {
    if (pres.getDenumerableRanges() == 0)
      return true;
    return false;
  }

  /** 
   * Applies the decorations to the region
   */
  public void applyTo(TextPresentation presentation, ITypedRegion region) {
    // The following code is inspired by TextPresentation.createOverlappingArray. We limit the number of
    // copies of StyleRanges that will be made by calculating the number of ranges that intersects with
    // the coverage region in iterator 1.
    
    StyleRange[] ranges= new StyleRange[pres.getDenumerableRanges()];
    
    // First pass: copies each range that overlaps the target's coverage. A range is kept if it
    // starts before the coverage end and its last character, start+length-1, is at or after the
    // coverage offset. With coverage offset 10, length 10, a range (5,5) ends at 9 and is dropped;
    // (5,6) reaches 10 and is kept.
    int i= 0;
    Iterator e= pres.getAllStyleRangeIterator();
    IRegion coverage= presentation.getCoverage();
    while (e.hasNext()) {
      StyleRange r= (StyleRange) e.next();
      if (r.start < coverage.getOffset() + coverage.getLength()) {
        if (r.start + r.length - 1 >= coverage.getOffset()) {
          ranges[i++]= (StyleRange) r.clone();
        }
      }
    }

    // Trim the array
    StyleRange[] realRanges= new StyleRange[i];
    // Trimmed to the i ranges actually kept.
    System.arraycopy(ranges, 0, realRanges, 0, i);
    
    int regionStart= region.getOffset();
    int regionLength= region.getLength();
    
    int regionEnd= regionStart + regionLength;
    /*
     * The following code is inspired by TextPresentation.applyStyleRanges.
     * It ensures that no invalid attributes are added to the TextPresentation.
     */
    for (int j= 0; j < realRanges.length; j++) {
      StyleRange range= realRanges[j];
      if (range.length == 0)
        continue;
      // Empty ranges and ranges outside the half-open region [regionStart, regionEnd) are skipped.
      if (range.start < regionEnd && range.start + range.length > regionStart)
      {
        // Clipping example for region offset 20, length 10 (end 30): range (15,20) first shifts by
        // 5 to (20,15), then loses 5 at the end, giving (20,10).
        StyleRange clippedRange= (StyleRange) range.clone();
        // Clip the range to the region so it doesn't extend beyond it.
        if (clippedRange.start < regionStart) {
          int shift = regionStart - clippedRange.start;
          clippedRange.start += shift;
          clippedRange.length -= shift;
        }
        if (clippedRange.start + clippedRange.length > regionEnd) {
          int shift = (clippedRange.start + clippedRange.length) - regionEnd;
          clippedRange.length -= shift;
        }
          
        // DEBUG is read once at class load from the platform debug option and is false unless that
        // option is "true". The checks surround each merge so an invalid range is caught at the
        // merge that introduced it.
        if (DEBUG) {
          assertValid(presentation);
        }

        // Merged into the target, so only the attributes this range sets, here the background,
        // change over its span.
        presentation.mergeStyleRange(clippedRange);

        if (DEBUG) {
          assertValid(presentation);
        }
      }
    }
    if (DEBUG) {
      assertValid(pres);
    }
  }

  /**
   * The default range covers the document from 0. It sets the coverage that assertValid checks,
   * but isEmpty and the copies made in applyTo ignore it.
   */
  public void setDocumentLength(int len) {
    StyleRange sr = new StyleRange();
    sr.start = 0;
    sr.length = len;
    pres.setDefaultStyleRange(sr);
  }

  public void clear() {
    pres.clear();
  }

  /**
   * Maps the coverage and every range from model to widget offsets, dropping ranges that do not
   * map. The remaining widget ranges are then validated. Nothing is checked when the coverage is
   * not visible or no range maps.
   */
  public void assertValid(TextPresentation pres) {
    StyleRange range= pres.getDefaultStyleRange();
    IRegion region= viewer.modelRange2WidgetRange(pres.getCoverage());
    if (region == null)
      // text presentation is outside the visible part of the editor
      return;

    List/*<StyleRange>*/ list= new ArrayList/*<StyleRange>*/(pres.getDenumerableRanges());
    Iterator e= pres.getAllStyleRangeIterator();
    while (e.hasNext()) {
      range= (StyleRange) e.next();
      range= viewer.modelStyleRange2WidgetStyleRange(range);
      if (range != null)
        list.add(range);
    }
    if (!list.isEmpty()) {
      StyleRange[] ranges= new StyleRange[list.size()];
      list.toArray(ranges);
      assertValidStyleRanges(region.getOffset(), region.getLength(), ranges);
    }
  }
  
  private void assertValidStyleRanges(int start, int length, StyleRange[] ranges) {
    int[] styleRanges = null;
        // The span must lie within the widget's character count. Each range needs a non-negative
        // length, must fit inside the text, and must start no earlier than the previous one ended,
        // so ranges have to be sorted and must not overlap.
        int charCount = viewer.getTextWidget().getContent().getCharCount();
        int end = start + length;
        if (start > end || start < 0){
          SWT.error(SWT.ERROR_INVALID_RANGE);
        }
        if (end > charCount){
          SWT.error(SWT.ERROR_INVALID_RANGE);
        }
        if (styleRanges != null && styleRanges.length != (ranges.length << 1)) {
          SWT.error(SWT.ERROR_INVALID_ARGUMENT);
        }
        int lastOffset = 0;
        for (int i2 = 0; i2 < ranges.length; i2++) {
          if (ranges[i2] == null) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
          }
          int rangeStart, rangeLength;
          if (styleRanges != null) {
            rangeStart = styleRanges[i2 << 1];
            rangeLength = styleRanges[(i2 << 1) + 1];
          } else {
            rangeStart = ranges[i2].start;
            rangeLength = ranges[i2].length;
          }
          if (rangeLength < 0) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
          }
          if (rangeStart < 0 || rangeStart + rangeLength > charCount) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
          }
          // For example (0,5) followed by (5,3) passes, while (0,5) followed by (4,2) fails
          // because lastOffset 5 is greater than 4.
          if (lastOffset > rangeStart) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
          }
          lastOffset = rangeStart + rangeLength;
    }
  }

    // Controlled by:
    // -debug
    // -debug:com.lanrivia.eclipse.analysis.similarcode.ui/matchEditor/verifyTokenHighlightingDecorations
    private static final boolean DEBUG = Boolean.valueOf(Platform.getDebugOption("com.lanrivia.eclipse.analysis.similarcode.ui/matchEditor/verifyTokenHighlightingDecorations")).booleanValue();
}
