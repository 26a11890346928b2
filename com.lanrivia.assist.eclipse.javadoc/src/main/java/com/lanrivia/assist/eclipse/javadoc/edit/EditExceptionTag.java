/*
 * Rewrites @exception tags as @throws tags when the preferences ask for it. Each tag whose name
 * matches a declared exception type is converted first, in declaration order; any tags left over
 * are converted afterward unless extra throws tags are allowed. Conversion queues an AddTag built
 * from the tag's text and a RemoveTag of the original.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class EditExceptionTag extends AbstractJavaDocEditor {

  public String getName() {
    return "Edit @exception";
  }

  public int rank() {
    return 100;
  }

  public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
    if (element instanceof IMethod
        && MemberPreferences.isAllowedMethod(prefs, (IMethod) element)) {
      return true;
    }
    return false;
  }

  public void edit(JavadocPreferences prefs, JavadocInfo info) {
    if (! prefs.getReplaceExceptionWithThrows()) return;
    MethodJavadocInfo methodInfo = (MethodJavadocInfo) info;
    String[] eachExceptionSignature = null;
    String[] tagNames = new String[] { "@exception" };
    TagInfo[] tags = methodInfo.getTags(prefs, tagNames);
    IMethod method = methodInfo.getMethod();
    try {
      eachExceptionSignature = method.getExceptionTypes();
    } catch (JavaModelException e) {
      // A method whose exception types cannot be read is treated as declaring none, so every
      // @exception tag counts as left over.
      eachExceptionSignature = new String[0];
    }
    // Put all tags in a hash, so that the ones left are the "bad tags" later on
    HashSet badTags = new HashSet(tags.length);
    for (int i = 0; i < tags.length; i++)
      badTags.add(tags[i]);
    // Now, for each tag, create a new tag, and remove it
    // (first, AddTag, and then RemoveTag)
    int n = 0;
    // With getAddThrowsTags off, n stays 0 and no tag is matched, so all @exception tags go to the
    // leftover pass.
    if (prefs.getAddThrowsTags()) {
      for (n = 0; n < eachExceptionSignature.length; n++) {
        // Find each tag
        TagInfo tag = EditThrowsTag.findTagNamed(Signature.toString(eachExceptionSignature[n]),tags);
        if (tag == null) continue;
        // Must be a present tag
        badTags.remove(tag);
        // Create an AddTag for it
        AddTag tagEdit = new AddTag(editTag(prefs,methodInfo,tag), rank() + n, info);
        tagEdit.addTo(info);
        RemoveTag tagRemove = new RemoveTag(tag,info);
        tagRemove.addTo(info);
      }
    }
    // Returning here keeps leftover @exception tags as written.
    if (prefs.getAllowExtraThrowsTags()) return;
    Iterator iter = badTags.iterator();
    while (iter.hasNext()) {
      TagInfo tag = (TagInfo) iter.next();
      // n carries on from the declared exceptions, so leftover orders come after theirs; the order
      // among leftovers follows HashSet iteration, which is unspecified.
      AddTag tagEdit = new AddTag(editTag(prefs,methodInfo,tag), rank() + n++, info);
      tagEdit.addTo(info);
      RemoveTag tagRemove = new RemoveTag(tag, info);
      tagRemove.addTo(info);
    }
  }

  private TagInfo editTag(JavadocPreferences prefs, MethodJavadocInfo info, TagInfo tag) {
    // For the source "@exception IOException if closed", start is 0 and firstChar is 10, so "
    // IOException if closed" becomes the text of the new @throws tag.
    String source = tag.getFullSource(prefs);
    int start = source.indexOf("@exception");
    int firstChar = start + "@exception".length();
    source = source.substring(firstChar);
    return info.createThrowsTag(prefs, source);
  }
}
