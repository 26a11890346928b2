package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;

import org.junit.Test;

/**
 * The marks a list adds to the displayed names of its sets.
 */
public class AnalysisItemSetListTest
{
  @Test
  public void everyMarkAddedToANameIsRemoved()
  {
    assertEquals("Base", AnalysisItemSetList.removeMarksFromName("Base (locked) * -"));
    assertEquals("Base", AnalysisItemSetList.removeMarksFromName("Base * -"));
    assertEquals("Base", AnalysisItemSetList.removeMarksFromName("Base *"));
  }
}
