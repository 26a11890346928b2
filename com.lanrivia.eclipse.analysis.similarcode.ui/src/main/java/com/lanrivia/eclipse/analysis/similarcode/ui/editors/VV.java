/*
 * Shared integer constants: LEFT is 0, RIGHT is 1 and COUNT is 2, plus two line constants.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

public interface VV {
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int COUNT = 2;
    
  public static final int SIMILAR_LINE = 4;
  public static final int UNIQUE_LINE = 1;
}
