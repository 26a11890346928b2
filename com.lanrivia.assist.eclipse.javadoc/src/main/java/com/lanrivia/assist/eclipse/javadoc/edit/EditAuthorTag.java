/*
 * Makes sure an existing type comment carries a usable @author tag, as the author-tag style
 * preference asks. A missing tag is added; tags that all lack an argument are replaced by one new
 * tag; if any tag has an argument, the comment is left as it is.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.TypeJavadocInfo;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

public class EditAuthorTag extends AbstractJavaDocEditor {

  public String getName() {
    return "Edit @author";
  }

  public int rank() {
    return 0;
  }
  
  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if (element instanceof IType && MemberPreferences.isAllowedType(prefs, (IType) element)) {
      return true;
    }
    return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    // Types without a comment header are skipped; this editor only adjusts existing comments.
    if (! info.hasCommentHeader()) return;
    int style = prefs.getAddAuthorTagStyle();
    if (style == JavadocPreferences.ADD_AUTHOR_TAG_TO_NONE) return;
    // Style 2 only applies to top level types
    if (style == JavadocPreferences.ADD_AUTHOR_TAG_TO_TOP_LEVEL && ! (info.getElement().getParent() instanceof ICompilationUnit)) return;
    TagInfo[] tags = info.getTags(prefs, new String[] { "@author" });
    // No tag at all: edit normally.
    if (tags.length == 0) {
      TagInfo newTag = ((TypeJavadocInfo) info).createAuthorTag(prefs);
      AddTag add = new AddTag(newTag, rank(), info);
      add.addTo(info);
      return;
    }
    // Check for at least one non null argument
    int nullCount = 0;
    // Counts argument-less tags; two tags where one has a name give nullCount 1, which differs
    // from 2, so nothing changes.
    for (int i = 0; i < tags.length; i++) {
      if (tags[i].getArgument() == null) nullCount++;
    }
    // If there are non-null arguments, we don't edit
    if (nullCount != tags.length) return;
    // Remove all @author tags
    for (int i = 0; i < tags.length; i++) {
      // Removals are queued before the single replacement, so three empty tags become one new
      // @author tag.
      RemoveTag remove = new RemoveTag(tags[i], info);
      remove.addTo(info);
    }
    // Create a new @author tag
    TagInfo newTag = ((TypeJavadocInfo) info).createAuthorTag(prefs);
    AddTag add = new AddTag(newTag, rank(), info);
    add.addTo(info);
  }
}
