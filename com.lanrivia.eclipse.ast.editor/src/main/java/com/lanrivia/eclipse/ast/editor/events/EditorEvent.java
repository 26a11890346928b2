package com.lanrivia.eclipse.ast.editor.events;

import com.lanrivia.eclipse.ast.editor.core.ASTEditor;

import java.util.EventObject;

/**
 * Exchanges information between the editor and the editor listener.
 * 
 */
public class EditorEvent extends EventObject {

	/**
	 * Null means no error; any other value is a message to show the listener.
	 */
	private String errorMessage;
	
	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = -3648916314222031790L;

	/**
	 * Creates a new editor event.
	 * 
	 * @param source The editor.
	 */
	public EditorEvent(ASTEditor source) {
		// Passes null so that getErrorMessage reports that no error occurred.
		this(source, null);
	}

	/**
	 * Creates a new editor event.
	 * 
	 * @param source The editor.
	 * @param errorMessage null if no errors, otherwise an error message
	 */
	public EditorEvent(ASTEditor source, String errorMessage) {
		super(source);
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Returns the error message if a problem occured.
	 * 
	 * @return A String message, or null if no errors.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

}
