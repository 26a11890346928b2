package com.lanrivia.assist.eclipse.pattern.event;

import com.lanrivia.assist.eclipse.pattern.ui.VariableEditor;

/** This is the event that is fired when the editor is 'edited'.
  * 
  * @see EditListener
  **/
public class EditEvent {
    /**
     * The editor whose content changed; set once by the constructor and returned unchanged by
     * getVariableEditor.
     */
    protected VariableEditor editor;

/** Create an EditEvent
  *
  **/
public EditEvent(VariableEditor editor) {
    this.editor = editor;
}

/** Return the editor component that was updated.
  **/
public VariableEditor getVariableEditor() { return editor; }
}
