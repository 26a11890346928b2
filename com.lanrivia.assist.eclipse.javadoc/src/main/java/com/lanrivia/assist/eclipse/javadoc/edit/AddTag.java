package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.SimpleTextEdit;
import com.lanrivia.assist.eclipse.core.ui.textmanipulation.TextEdit;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.core.runtime.CoreException;

/**
 * A pending insertion of one tag, ordered among the other edits by the rank passed as order.
 */
public class AddTag extends JavadocEdit {

  TagInfo tag;

  TagInfo getTag() {
    return tag;
  }

  public AddTag(TagInfo tag, int order, JavadocInfo info) {
    super(info, order);
    this.tag = tag;
  }

  /**
   * Inserts the tag's full source, ended like a created tag, at the comment's insertion point;
   * the text is built with the preferences given here, not those at construction.
   */
  public void perform(JavadocPreferences prefs) throws CoreException {
    TextEdit edit = SimpleTextEdit.createInsert(
        getInfo().getInsertionPoint(),
        getTag().getFullSource(prefs) + getTag().getLineEnd(prefs));
    edit.perform(getTextBuffer());
  }

  /**
   * Queues this edit on the info; the text does not change until perform runs.
   */
  public void addTo(JavadocInfo info) {
    info.addAddition(this);
  }

  public boolean isPseudoTag() {
    return getTag().isPseudoTag();
  }
}
