package com.lanrivia.assist.eclipse.pattern.event;

/**
* A listener interface for receiving user edit events on the
* VariableEditor and its subclasses.
* <p>
* The class that is interested in changes to the editing component 
* implements this interface.
**/
public interface EditListener {

/**
*Invoked when an edit occurs on the VariableEditor passed in through the EditEvent.
**/
public void edited(EditEvent e);
}
