/*
 * Workspace resource-change listener whose only reaction to any event is a debug message through
 * the plugin; the event itself is never inspected.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller.listener;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

public class TECBaseFileBufferListener implements IResourceChangeListener
{
  public void resourceChanged( IResourceChangeEvent event)
  {
    // Writes a fixed message and leaves the event untouched.
    CodeProTestsEditorPlugin.debug("[TECBaseFileBufferListener.resourceChanged]");
  }
}
