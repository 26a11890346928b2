package com.lanrivia.eclipse.ast.editor.events;

/**
 * Notifies an editor listener when an editor changes state.
 * 
 */
public interface EditorListener {

	/**
	 * Called when the editor starts performing edits.
	 * 
	 * @param event The event that describes the change.
	 */
	public void editsStarted(EditorEvent event);

	/**
	 * Called when the editor has performed edits.
	 * 
	 * @param event The event that describes the change.
	 */
	public void editsEnded(EditorEvent event);

	/**
	 * Called when the editor has discarded edits.
	 * 
	 * @param event The event that describes the change.
	 */
	public void editsDiscarded(EditorEvent event);
	
	/**
	 * Returns true if the editor can edit the base file, false if a model file.
	 * 
	 * @return true if the base file, false if a model file
	 */
	public boolean canEditBaseFile();

}
