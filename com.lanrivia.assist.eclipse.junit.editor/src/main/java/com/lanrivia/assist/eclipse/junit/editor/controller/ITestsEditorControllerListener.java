/*
 * Callback receiving a compilation-unit event, a test-group event and the reverted-file flag in
 * one call.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller;

public interface ITestsEditorControllerListener
{
  public void compilationUnitChanged( CompilationUnitChangeEvent cuche, TestGroupChangeEvent tgce, boolean revertedFile);
}
