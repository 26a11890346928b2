package com.lanrivia.assist.eclipse.analysis.audit.resolution;

/**
 * Edits the text of the resource of one violation for a resolution. Indexes are in the terms of
 * the violation (the source as it was audited); end indexes are inclusive.
 */
public interface TextualResourceEditor
{
    /**
     * Replace the text from the start index to the end index (inclusive) with the specified text;
     * answer whether the text was replaced.
     */
    public boolean replaceText(int startIndex, int endIndex, String replacementText);

    /**
     * Called when all edits of a resolution are made.
     */
    public void doneEditing();
}
