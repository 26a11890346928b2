/*
 * Moves every tag whose name is listed in the custom-tag preference toward the end of the comment
 * by queuing an AddTag copy and a RemoveTag of the original.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.jdt.core.IJavaElement;

public class EditCustomTags extends AbstractJavaDocEditor {

  public String getName() {
    return "Edit custom tags";
  }

  public int rank() {
    return Integer.MAX_VALUE - 1000;
  }

  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    return true;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    String[] customTags = prefs.getCustomTags();
    if (customTags.length == 0) return;
    int time = 0;
    for (int tagIndex = 0; tagIndex < customTags.length; tagIndex++) {
      String customTag = customTags[tagIndex];
      TagInfo[] tags = info.getTags(prefs, new String[] { customTag });
      for (int i = 0; i < tags.length; i++) {
        TagInfo tag = tags[i];
        // time grows across all custom names, so each copy gets its own order, keeping preference
        // order and then source order; two tags of the first name and one of the second get
        // Integer.MAX_VALUE minus 1000, 999 and 998.
        AddTag tagEdit = new AddTag(tag, rank() + time++, info);
        tagEdit.addTo(info);
        RemoveTag tagRemove = new RemoveTag(tag, info);
        tagRemove.addTo(info);
      }
    }
  }
}
