package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.SimpleTextEdit;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.TextEdit;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.core.runtime.CoreException;

/**
 * Replaces the text of a tag with a new tag.
 */
public class ModifyTag extends JavadocEdit {
	TagInfo tag;
	String newText;

	TagInfo getTag() {
		return tag;
	}

	public ModifyTag(TagInfo tag, JavadocInfo info, String replacement) {
		super(info);
		this.tag = tag;
		this.newText = replacement;
	}

	/**
	 * Performs the edit on the document.
	 */
	public void perform(JavadocPreferences prefs) throws CoreException {
		// Replaces as many characters as the tag's source text has, starting at the tag's line
		// start.
		TextEdit edit = SimpleTextEdit.createReplace(
		  getInfo().getSourceOffset() + getInfo().getJavadocCommentOffset() + getTag().getLineStart(), 
		  getTag().getSource().length(),
		  newText
		);
		edit.perform(getTextBuffer());
	}
	
	/**
	 * Registered as a modification, not a removal.
	 */
	public void addTo(JavadocInfo info) {
		info.addModification(this);
	}
}
