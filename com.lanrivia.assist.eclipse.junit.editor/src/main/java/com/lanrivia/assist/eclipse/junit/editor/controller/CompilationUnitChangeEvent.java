/*
 * Immutable event that wraps the compilation-unit model object given at construction and returns
 * that same reference, with no null check.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller;

import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;

public class CompilationUnitChangeEvent
{
  private final ExistingUnitTestCompilationUnit eutcu;
  
  public CompilationUnitChangeEvent( ExistingUnitTestCompilationUnit eutcu)
  {
    this.eutcu = eutcu;
  }
  
  public ExistingUnitTestCompilationUnit getExistingUnitTestCompilationUnit()
  {
    return eutcu;
  }
}
