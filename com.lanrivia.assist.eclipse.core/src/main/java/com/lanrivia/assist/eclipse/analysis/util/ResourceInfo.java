package com.lanrivia.assist.eclipse.analysis.util;

/**
 * Size metrics and authors of one resource.
 */
public interface ResourceInfo {

  public int getCharacterCount();

  public int getLineCount();

  public int getNonCommentLineCount();

  public String[] getAuthors();
}
