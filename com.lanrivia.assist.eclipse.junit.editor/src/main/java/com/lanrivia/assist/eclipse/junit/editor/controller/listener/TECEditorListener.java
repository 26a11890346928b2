/*
 * Editor listener that only writes a debug message through the plugin when edits start, end or are
 * discarded, without looking at the event passed in. canEditBaseFile also writes a message and
 * always answers false, whatever the editor state, so every caller asking it gets a refusal.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller.listener;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.eclipse.ast.editor.events.EditorEvent;
import com.lanrivia.eclipse.ast.editor.events.EditorListener;

public class TECEditorListener implements EditorListener
{
  
  public void editsStarted( EditorEvent event)
  {
    CodeProTestsEditorPlugin.debug("[TestsEditorController.editorListener] editsStarted(EditorEvent)");
  }
  
  public void editsEnded( EditorEvent event)
  {
    CodeProTestsEditorPlugin.debug("[TestsEditorController.editorListener] editsEnded(EditorEvent)");
  }
  
  public void editsDiscarded( EditorEvent event)
  {
    CodeProTestsEditorPlugin.debug("[TestsEditorController.editorListener] editsDiscarded(EditorEvent)");
  }
  
  public boolean canEditBaseFile()
  {
    CodeProTestsEditorPlugin.debug("[TestsEditorController.editorListener] canEditBaseFile() called");
    // Constant answer; nothing here varies with the editor or file.
    return false;
  }
}
