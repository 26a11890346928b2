/*
 * Brings a method's @param tags in line with its parameter list when the preferences ask for param
 * tags. Tags whose argument matches a parameter name exactly are kept. For each other parameter, a
 * tag matching it without regard to case is replaced by a correctly named one that keeps its
 * description, and a parameter with no tag gets a new tag. Every tag matched to no parameter is
 * removed.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

public class EditParamTag extends AbstractJavaDocEditor {

  public String getName() {
    return "Edit @param";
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
    if (! prefs.getAddParamTags()) return;
    MethodJavadocInfo methodInfo = (MethodJavadocInfo) info;
    String[] paramNames = null;
    String[] paramTypes = null;
    TagInfo[] tags = methodInfo.getTags(prefs, new String[] { "@param" });
    IMethod method = methodInfo.getMethod();
    // If names or types cannot be read, nothing is queued for this method.
    try {
      paramNames = method.getParameterNames();
      paramTypes = method.getParameterTypes();
    } catch (JavaModelException e) {
      return;
    }
    // Pass 1 -- Check for elements with matching names
    for (int i = 0; i < paramNames.length; i++) {
      String eachParamName = paramNames[i];
      TagInfo tagFound = findTagNamed(prefs,eachParamName, tags, true);
      if (tagFound != null) {
        // Correct name -- mark for removal from subsequent processing
        paramNames[i] = null;
      }
    }
    // Pass 2 -- Check for elements with non-matching names
    for (int j = 0; j < paramNames.length; j++) {
      String eachParamName = paramNames[j];
      if (eachParamName == null) continue;
      TagInfo tagFound = findTagNamed(prefs,eachParamName, tags,false);
      if (tagFound == null) {
        // Missing tag
        TagInfo newTag = methodInfo.createParamTag(prefs,eachParamName,paramTypes[j]);
        AddTag tagEdit = new AddTag(newTag, rank() + j, info);
        tagEdit.addTo(info);
      } else {
        // Incorrect tag name -- modify to correct name
        // Get the description
        String description = tagFound.getParamDescription(prefs);
        TagInfo newTag = null;
        // An empty description falls back to the same tag a missing parameter would get, built
        // from the parameter type.
        if (description.length() == 0)
          newTag = methodInfo.createParamTag(prefs,eachParamName,paramTypes[j]);
        else
          newTag = methodInfo.createParamTagWithDescription(prefs, eachParamName, description);
        AddTag tagEdit = new AddTag(newTag, rank() + j, info);
        tagEdit.addTo(info);
        RemoveTag tagRemove = new RemoveTag(tagFound, info);
        tagRemove.addTo(info);
      }
    }
    // Mark any remaining tags for removal
    for (int j = 0; j < tags.length; j++)
      if (tags[j] != null)
        new RemoveTag(tags[j],info).addTo(info);
  }

  /**
   * Matches by argument, first exactly and then, unless exactMatch, without regard to case; a
   * found tag is set to null in the caller's array so later lookups and the final removal loop
   * skip it.
   */
  private TagInfo findTagNamed(JavadocPreferences prefs, String name, TagInfo[] tags, boolean exactMatch) {
    if (name == null) return null;
    String[] tagNames = new String[tags.length];
    for (int i = 0; i < tagNames.length; i++) {
      if (tags[i] != null)
        tagNames[i] = tags[i].getArgument();
    }
    for (int i = 0; i < tagNames.length; i++) {
      if (name.equals(tagNames[i])) {
        TagInfo result = tags[i];
        tags[i] = null;
        return result;
      }
    }
    if (exactMatch) return null;
    for (int j = 0; j < tagNames.length; j++) {
      if (tagNames[j] == null) continue;
      if (name.toLowerCase().equals(tagNames[j].toLowerCase())) {
        TagInfo result = tags[j];
        tags[j] = null;
        return result;
      }
    }
    return null;
  }
}
