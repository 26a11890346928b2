/*
 * Accepts methods that MemberPreferences allows and uses rank 0, but its edit queues no addition
 * or removal, so running it leaves the comment as it is.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;

public class AddThrowsTag extends AbstractJavaDocEditor {

  public String getName() {
    return "Add @throws";
  }

  public int rank() {
    return 0;
  }

  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if (element instanceof IMethod && MemberPreferences.isAllowedMethod(prefs, (IMethod) element)) {
      return true;
    }
    return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
  }
}
