package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.SimpleTextEdit;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.TextEdit;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.core.runtime.CoreException;

/**
 * Removes a tag from a JavaDoc comment.
 * 
 */ 
public class RemoveTag extends JavadocEdit {
	TagInfo tag;

	TagInfo getTag() {
		return tag;
	}

	public RemoveTag(TagInfo tag, JavadocInfo info) {
		super(info);
		this.tag = tag;
	}

	public void perform(JavadocPreferences prefs) throws CoreException {
		// Deletes the tag's text from its line start; a tag with its lines to itself takes them
		// whole, from the indentation before the line start through the line end.
		String lineEnd = getTag().getLineEnd(prefs);
		int indentation = lineEnd.replaceAll("[\r\n]", "").length();
		TextEdit edit = SimpleTextEdit.createDelete(getDeletionPoint() - indentation,
			getTag().getTagLength(prefs) + lineEnd.length());
		edit.perform(getTextBuffer());
	}
	
	public void addTo(JavadocInfo info) {
		info.addRemoval(this);
	}

	public int getDeletionPoint() {
		// Absolute offset is the source offset plus the comment offset plus the tag's line start,
		// e.g. 200 + 12 + 40 gives 252.
		return getInfo().getSourceOffset()  + getInfo().getJavadocCommentOffset()+ getTag().getLineStart();
	}
	

}
