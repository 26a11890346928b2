/*
 * Queues the closing of a Javadoc comment for methods, fields and other non-type members that
 * MemberPreferences allows and that have no comment yet.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;

public class AddCommentEnd extends AbstractJavaDocEditor {

  public String getName() {
    return "Add Comment End";
  }

  public int rank() {
    // The highest possible int, above every other editor's rank here.
    return Integer.MAX_VALUE;
  }

  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if (element instanceof IMember && !(element instanceof IType)
        && MemberPreferences.isAllowed(prefs, (IMember) element)) {
      return true;
    }
    return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    // Members that already have a comment header are skipped, so a second closing is never queued.
    if (info.hasCommentHeader()) return;
    TagInfo newTag = info.createCommentEnd();
    AddTag tagEdit = new AddTag(newTag, rank(), info);
    tagEdit.addTo(info);
  }
}
