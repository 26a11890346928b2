/*
 * Removes every tag in a member's comment whose name, without its first character, is not among
 * the known tag names for that comment.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;

public class EditKnownTags extends AbstractJavaDocEditor {

  public String getName() {
    return "Edit known tags";
  }

  public int rank() {
    return Integer.MAX_VALUE - 1000;
  }

  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if (element instanceof IMember && MemberPreferences.isAllowed(prefs, (IMember) element))
      return true;
    return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    // Tags are only removed, never added, so this editor's rank is not used by its edit.
    TagInfo[] tags = info.getTags(prefs);
    String[] knownTagNames = info.getKnownTags(prefs);
    for (int i = 0; i < tags.length; i++) {
      TagInfo tag = tags[i];
      // Dropping the first character means "@since" is compared as "since".
      String tagName = tag.getName().substring(1);
      if (! hasMatch(knownTagNames, tagName)) {
        RemoveTag remove = new RemoveTag(tag, info);
        remove.addTo(info);
      }
    }
  }

  /**
   * A known name ending in '.' or ':' matches any tag name that starts with it, so "x." accepts
   * "x.y"; other names must match exactly and case-sensitively.
   */
  private boolean hasMatch(String[] knownTagNames, String tagName) {
    int count = knownTagNames.length;
    for (int i = 0; i < count; i++) {
      char lastChar = knownTagNames[i].charAt(knownTagNames[i].length() - 1);
      if (lastChar == '.' || lastChar == ':') {
        if (tagName.startsWith(knownTagNames[i])) return true;
      } else {
        if (knownTagNames[i].equals(tagName)) return true;
      }
    }

    return false;
  }
}
