/*
 * Immutable event that wraps the test-group model object given at construction and returns that
 * same reference, with no null check or copy.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller;

import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;

public class TestGroupChangeEvent
{
  private final ExistingUnitTestGroup existingUnitTestGroup;
  
  public TestGroupChangeEvent( ExistingUnitTestGroup existingUnitTestGroup)
  {
    this.existingUnitTestGroup = existingUnitTestGroup;
  }
  
  public ExistingUnitTestGroup getExistingUnitTestGroup()
  {
    return existingUnitTestGroup;
  }
  
}
