/*
 * Reduces the @deprecated tags of an existing type, method or field comment to one. The first tag
 * with an argument is kept and the rest are removed; when none has an argument, all are removed
 * and a fresh tag is made through the JavadocInfo subtype matching the element.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.FieldJavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.TypeJavadocInfo;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

public class EditDeprecatedTag extends AbstractJavaDocEditor {

  public String getName() {
    return "Edit @deprecated";
  }

  public int rank() {
    return 0;
  }
  
  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if ((element instanceof IType && MemberPreferences.isAllowedType(prefs, (IType) element)) ||
        (element instanceof IMethod && MemberPreferences.isAllowedMethod(prefs, (IMethod) element)) ||
        (element instanceof IField && MemberPreferences.isAllowedField(prefs, (IField) element))) {
      return true;
     }
     return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    TagInfo newTag = null;
    if (! info.hasCommentHeader()) return;
    TagInfo[] tags = info.getTags(prefs, new String[] { "@deprecated" });
    if (tags.length <= 0) return;
    // Yields -1 when every tag lacks an argument; no tag then survives the removal loop.
    int index = indexOfFirstNonEmpty(tags);
    // For tags with arguments null, "use other", "old", index is 1, so tags 0 and 2 are removed
    // and the method returns before creating anything.
    for (int i = 0; i < tags.length; i++) {
      if (i != index) {
        RemoveTag remove = new RemoveTag(tags[i], info);
        remove.addTo(info);
      }
    }
    if (index >= 0) return;
    if (info instanceof TypeJavadocInfo) {
      newTag = ((TypeJavadocInfo) info).createDeprecatedTag(prefs);
    } else if (info instanceof MethodJavadocInfo) {
      newTag = ((MethodJavadocInfo) info).createDeprecatedTag(prefs);
    } else if (info instanceof FieldJavadocInfo) {
      newTag = ((FieldJavadocInfo) info).createDeprecatedTag(prefs);
    }
    // Another JavadocInfo subtype leaves newTag null: the old tags are still removed but none is
    // added.
    if (newTag == null) return;
    AddTag tagEdit = new AddTag(newTag, rank(), info);
    tagEdit.addTo(info);
  }

  /**
   * Scans from the front, so when several tags have arguments the earliest one is kept.
   */
  private int indexOfFirstNonEmpty(TagInfo[] tags) {
    for (int i = 0; i < tags.length; i++) {
      if (tags[i].getArgument() != null) return i;
    }
    return -1;
  }
}
