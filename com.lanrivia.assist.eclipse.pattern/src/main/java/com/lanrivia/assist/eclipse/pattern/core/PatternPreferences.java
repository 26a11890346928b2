package com.lanrivia.assist.eclipse.pattern.core;

import com.lanrivia.assist.eclipse.pattern.CodeProPattern;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.AbstractDescriptor;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * PatternPreferences provide methods for setting and getting
 * preferences related to the pattern plug-in.
 *
 */

public class PatternPreferences
{  
  /**
   * The three values stored under OPEN_BEHAVIOR; see getOpenBehavior.
   */
  public static final String OPEN_NONE = "none";
  public static final String OPEN_PRIMARY = "primary";
  public static final String OPEN_ALL = "all";

  protected static final String PREFERENCE_PREFIX = "com.lanrivia.assist.eclipse.pattern.";

  protected static final String COPYRIGHT_TEXT = PREFERENCE_PREFIX + "copyright";
  protected static final String GENERATE_METADATA = PREFERENCE_PREFIX + "generateMetadata";
  protected static final String INCLUDE_COPIED_COMMENT_IN_STUB_COMMENT = PREFERENCE_PREFIX + "includeCopiedCommentInStubComment";
  protected static final String INCLUDE_SEE_IN_STUB_COMMENT = PREFERENCE_PREFIX + "includeSeeInStubComment";
  /**
   * The stored key is "includeUserDefinedMethodBody", not the constant's name; renaming it would
   * lose values already saved.
   */
  protected static final String INCLUDE_USER_DEFINED_STUB_BODY = PREFERENCE_PREFIX + "includeUserDefinedMethodBody";
  protected static final String STUB_BODY_STYLE = PREFERENCE_PREFIX + "stubBodyStyle";
  /**
   * The stored key is "userDefinedMethodBody"; renaming it would lose values already saved.
   */
  protected static final String USER_DEFINED_STUB_BODY = PREFERENCE_PREFIX + "userDefinedMethodBody";
  protected static final String FORMAT_NEW = PREFERENCE_PREFIX + "formatNew";
  protected static final String FORMAT_MODIFIED = PREFERENCE_PREFIX + "formatModified";
  protected static final String OPEN_BEHAVIOR = PREFERENCE_PREFIX + "openBehavior";
  
  /**
   * Constructor that prevents instantiation.
   */
  
  private PatternPreferences()
  {
    super();
  }
  
  /**
   * Returns the copyright text.
   * @return the copyright text
   */
  
  public static String getCopyright()
  {
    // Each getter registers its default before reading, so a value never set by the user reads as
    // that default; here the empty string.
    getPreferenceStore().setDefault(COPYRIGHT_TEXT, "");
    return getPreferenceStore().getString(COPYRIGHT_TEXT);
  }
  
  /**
   * Sets the copyright text.
   * @param copyright the copyright text
   */
  
  public static void setCopyright(String copyright)
  {
    getPreferenceStore().setValue(COPYRIGHT_TEXT, copyright);
  }
  
  /**
   * Returns whether or not meta-data should be generated inside the comment for a stub.
   * @return whether or not meta-data should be generated inside the comment for a stub
   */
  
  public static boolean getGenerateMetadata()
  {
    // Meta-data is generated unless the user turns it off.
    getPreferenceStore().setDefault(GENERATE_METADATA, true);
    return getPreferenceStore().getBoolean(GENERATE_METADATA);
  }
  
  /**
   * Sets whether or not meta-data should be generated inside the comment for a stub.
   */
  
  public static void setGenerateMetadata(boolean generateMetadata)
  {
    getPreferenceStore().setValue(GENERATE_METADATA, generateMetadata);
  }
  
  /**
   * Returns the stub body style.
   * @return the stub body style
   */
  
  public static int getStubBodyStyle()
  {
    // The default style is 1; what each number means is decided by the callers.
    getPreferenceStore().setDefault(STUB_BODY_STYLE, AbstractDescriptor.STUB_BODY_STYLE_DEFAULT_VALUE);
    return getPreferenceStore().getInt(STUB_BODY_STYLE);
  }
  
  /**
   * Sets the stub body style.
   */
  
  public static void setStubBodyStyle(int style)
  {
    getPreferenceStore().setValue(STUB_BODY_STYLE, style);
  }

  /**
   * Returns whether a user-defined method body is included.
   * @return whether a user-defined method body is included
   */
  
  public static boolean getIncludeUserDefinedStubBody()
  {
    // A user-defined body is off by default, even though getUserDefinedStubBody has a default
    // text.
    getPreferenceStore().setDefault(INCLUDE_USER_DEFINED_STUB_BODY, false);
    return getPreferenceStore().getBoolean(INCLUDE_USER_DEFINED_STUB_BODY);
  }
  
  /**
   * Sets whether a user-defined method body is included
   */
  
  public static void setIncludeUserDefinedStubBody(boolean include)
  {
    getPreferenceStore().setValue(INCLUDE_USER_DEFINED_STUB_BODY, include);
  }

  /**
   * Returns the user-defined stub body.
   * @return the user-defined stub body
   */
  
  public static String getUserDefinedStubBody()
  {
    // Default body used when the user has not entered one.
    getPreferenceStore().setDefault(USER_DEFINED_STUB_BODY, "unimplemented();");
    return getPreferenceStore().getString(USER_DEFINED_STUB_BODY);
  }
  
  /**
   * Sets the user-defined body.
   */
  
  public static void setUserDefinedStubBody(String methodBody)
  {
    getPreferenceStore().setValue(USER_DEFINED_STUB_BODY, methodBody);
  }

  /**
   * Returns whether the copied comment should be included or not in the stub comment.
   * @return whether or not the copied comment should be included
   */
  
  public static boolean getIncludeCopiedCommentInStubComment()
  {
    getPreferenceStore().setDefault(INCLUDE_COPIED_COMMENT_IN_STUB_COMMENT, true);
    return getPreferenceStore().getBoolean(INCLUDE_COPIED_COMMENT_IN_STUB_COMMENT);
  }
  
  /**
   * Sets whether or not the copied comment should be included in the stub comment.
   */
  
  public static void setIncludeCopiedCommentInStubComment(boolean include)
  {
    getPreferenceStore().setValue(INCLUDE_COPIED_COMMENT_IN_STUB_COMMENT, include);
  }
  
  /**
   * Returns whether a "see" should be included in the stub comment.
   * @return whether a "see" should be included in the stub comment
   */
  
  public static boolean getIncludeSeeInStubComment()
  {
    getPreferenceStore().setDefault(INCLUDE_SEE_IN_STUB_COMMENT, false);
    return getPreferenceStore().getBoolean(INCLUDE_SEE_IN_STUB_COMMENT);
  }
  
  /**
   * Sets whether a "see" should be included in the stub comment.
   */
  
  public static void setIncludeSeeInStubComment(boolean include)
  {
    getPreferenceStore().setValue(INCLUDE_SEE_IN_STUB_COMMENT, include);
  }

  /**
   * Returns whether or not the new code should be formatted.
   * @return whether or not the new code should be formatted
   */

  public static boolean getFormatNew()
  {
    // New code is formatted by default, modified code is not.
    getPreferenceStore().setDefault(FORMAT_NEW, true);
    return getPreferenceStore().getBoolean(FORMAT_NEW);
  }
  
  /**
   * Sets whether or not the new code should be formatted.
   */
  
  public static void setFormatNew(boolean formatNew)
  {
    getPreferenceStore().setValue(FORMAT_NEW, formatNew);
  }

  /**
   * Returns whether or not the modified code should be formatted.
   * @return whether or not the modified code should be formatted
   */
  
  public static boolean getFormatModified()
  {
    getPreferenceStore().setDefault(FORMAT_MODIFIED, false);
    return getPreferenceStore().getBoolean(FORMAT_MODIFIED);
  }
  
  /**
   * Sets whether or not the modified code should be formatted.
   */
  
  public static void setFormatModified(boolean formatModified)
  {
    getPreferenceStore().setValue(FORMAT_MODIFIED, formatModified);
  }
  
  /**
   * Returns the IDE opening behavior.  This can be one of:
   * <ul>
   *   <li>none:
   *       don't open/reveal any source</li>
   *   <li>primary:
   *       open/reveal the primary type</li>
   *   <li>all:
   *       open/reveal the primary type as well as all created/modified types</li>
   * </ul>
   * @return the IDE opening behavior
   */
  
  public static String getOpenBehavior()
  {
    // Defaults to OPEN_PRIMARY; the stored string is not checked against the three constants, so
    // any value saved is returned as is.
    getPreferenceStore().setDefault(OPEN_BEHAVIOR, OPEN_PRIMARY);
    return getPreferenceStore().getString(OPEN_BEHAVIOR);
  }
  
  /**
   * Sets the IDE opening behavior.
   */
  
  public static void setOpenBehavior(String openBehavior)
  {
    // Not validated; callers should pass OPEN_NONE, OPEN_PRIMARY or OPEN_ALL.
    getPreferenceStore().setValue(OPEN_BEHAVIOR, openBehavior);
  }

  /**
   * Gets a reference to the preference store.
   */

  protected static IPreferenceStore getPreferenceStore()
  {
    // Use the default preference store.
    return CodeProPattern.getDefault().getPreferenceStore();
  }
}
