/*
 * Immutable event holding one flag, set at construction and read back through isRevertedFile.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller;

public class BufferChangeEvent
{
  private final boolean revertedFile;
  
  public BufferChangeEvent( boolean revertedFile)
  {
    this.revertedFile = revertedFile;
  }
  
  public boolean isRevertedFile()
  {
    return this.revertedFile;
  }
  
}
