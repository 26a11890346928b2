/*
 * Queues a type-level comment for types that have no comment header, but only when the preferences
 * ask for empty comments to be generated.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.TypeJavadocInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;

public class AddTypeComment extends AbstractJavaDocEditor {

  public String getName() {
    return "Add Type Comment";
  }

  public int rank() {
    // One above Integer.MIN_VALUE, the order AddCommentBegin uses, so the two sit together at the
    // low end.
    return Integer.MIN_VALUE + 1;
  }

  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if (element instanceof IType && MemberPreferences.isAllowed(prefs, (IMember) element)) {
      return true;
    }
    return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    if (info.hasCommentHeader() || !prefs.getGenerateEmptyComment()) return;
    // A type element is expected to come with TypeJavadocInfo; any other JavadocInfo throws
    // ClassCastException here.
    TagInfo newTag = ((TypeJavadocInfo) info).createTypeComment();
    AddTag tagEdit = new AddTag(newTag, rank(), info);
    tagEdit.addTo(info);
  }
}
