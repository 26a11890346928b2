/*
 * Wraps an Eclipse Preferences store with typed getters, default getters and setters for Javadoc
 * generation and audit settings, each stored under a key built from PREFERENCE_PREFIX. Reads and
 * writes go through getPreferenceStore to the store given to the constructor, whose defaults
 * initializeDefaultValues registers at construction. Besides the store, the only state held here
 * is a parsed cache for each of the three visibility flag arrays, which their setters clear. Tag
 * lists are written as one comma-joined string, and the two tag style integers fall back to their
 * boolean switches while they hold 0. getSelected may replace this object with preferences an
 * audit manager builds from a named rule set.
 */
package com.lanrivia.assist.eclipse.analysis.javadoc.preferences;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.core.runtime.Preferences;

public class JavadocPreferences
{
	/**
	 * Returns the preferences that should drive generation. That is this object unless the
	 * use-audit switch is on; otherwise it is whatever the audit manager builds for the stored
	 * rule set name. With the registered defaults the switch is false, so callers get this.
	 */
	public JavadocPreferences getSelected()
	{
		if (!getUseAuditPreferences())
			return this;
		String name = getAuditRuleSetName();
		// An unset name reads as "", the registered default, so it reaches here as empty and is
		// passed to the manager as null rather than as an empty name.
		if (name.length() == 0)
			name = null;

		IJavadocAuditManager creator = JavadocAuditManagerFinder.getManager();
		if (creator == null)
		{
			/* Assume that when the audit manager is not available, we want to use these preferences. */
			return this;
		}
		// Whatever the manager returns is handed back unchanged, so callers may receive an object
		// other than this.
		return creator.createPreferencesForAuditRuleSetNamed(name);
	}

	/**
	 * Builds on a fresh Preferences store that nothing else holds, so values set through this
	 * instance live only in that store.
	 */
	public JavadocPreferences()
	{
		this(new Preferences());
		initializeDefaultValues();
	}

	/**
	 * The given store is kept as is, so other holders of it see writes made here and this object
	 * sees theirs. Defaults are registered into it right away; that sets defaults only and leaves
	 * values already stored in it as they were.
	 */
	public JavadocPreferences(Preferences preferenceStore)
	{
		this._preferenceStore = preferenceStore;
		initializeDefaultValues();
	}

	/**
	 * Text used when writing comments: the stored border is passed through
	 * StringUtilities.decodeEscapes. getCommentBorder returns the stored form exactly as it was
	 * set.
	 */
	public String getCommentBorderString()
	{
		return StringUtilities.decodeEscapes(getCommentBorder());
	}

	public String getCommentBorder()
	{
		return getPreferenceStore().getString(COMMENT_BORDER);
	}
	public String getDefaultCommentBorder()
	{
		return getPreferenceStore().getDefaultString(COMMENT_BORDER);
	}
	/**
	 * As with every setter here, the store keeps the value under the key; for Eclipse Preferences,
	 * setting a value equal to the default removes the explicit entry so the default shows
	 * through.
	 */
	public void setCommentBorder(String border)
	{
		getPreferenceStore().setValue(COMMENT_BORDER, border);
	}

	public boolean getIncludeStarColumn()
	{
		return getPreferenceStore().getBoolean(STAR_COLUMN);
	}
	public boolean getDefaultIncludeStarColumn()
	{
		return getPreferenceStore().getDefaultBoolean(STAR_COLUMN);
	}
	public void setIncludeStarColumn(boolean enabled)
	{
		getPreferenceStore().setValue(STAR_COLUMN, enabled);
	}

	public String getInternalIndent()
	{
		return getPreferenceStore().getString(INTERNAL_INDENT);
	}
	public String getDefaultInternalIndent()
	{
		return getPreferenceStore().getDefaultString(INTERNAL_INDENT);
	}
	/**
	 * Decoded counterpart of getInternalIndent, and the form getCommentPrefixString reads.
	 */
	public String getInternalIndentString()
	{
		return StringUtilities.decodeEscapes(getInternalIndent());
	}
	public void setInternalIndent(String value)
	{
		getPreferenceStore().setValue(INTERNAL_INDENT, value);
	}

	public String getVersionString()
	{
		return getPreferenceStore().getString(VERSION_STRING);
	}
	public String getDefaultVersionString()
	{
		return getPreferenceStore().getDefaultString(VERSION_STRING);
	}
	public void setVersionString(String value)
	{
		getPreferenceStore().setValue(VERSION_STRING, value);
	}

	public boolean getSwapUI()
	{
		return getPreferenceStore().getBoolean(SWAP_UI);
	}
	public boolean getDefaultSwapUI()
	{
		return getPreferenceStore().getDefaultBoolean(SWAP_UI);
	}
	public void setSwapUI(boolean enabled)
	{
		getPreferenceStore().setValue(SWAP_UI, enabled);
	}

	public boolean getUseFullyQualifiedArgumentTypes()
	{
		return getPreferenceStore().getBoolean(QUALIFIED_ARG_TYPES);
	}
	public boolean getDefaultUseFullyQualifiedArgumentTypes()
	{
		return getPreferenceStore().getDefaultBoolean(QUALIFIED_ARG_TYPES);
	}
	public void setUseFullyQualifiedArgumentTypes(boolean enabled)
	{
		getPreferenceStore().setValue(QUALIFIED_ARG_TYPES, enabled);
	}

	public boolean getGenerateEmptyComment()
	{
		return getPreferenceStore().getBoolean(GENERATE_EMPTY_COMMENT);
	}
	public boolean getDefaultGenerateEmptyComment()
	{
		return getPreferenceStore().getDefaultBoolean(GENERATE_EMPTY_COMMENT);
	}
	public void setGenerateEmptyComment(boolean enabled)
	{
		getPreferenceStore().setValue(GENERATE_EMPTY_COMMENT, enabled);
	}

	public boolean getAddParamTags()
	{
		return getPreferenceStore().getBoolean(ADD_PARAM_TAGS);
	}
	public boolean getDefaultAddParamTags()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_PARAM_TAGS);
	}
	public void setAddParamTags(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_PARAM_TAGS, enabled);
	}

	public boolean getAddReturnTag()
	{
		return getPreferenceStore().getBoolean(ADD_RETURN_TAG);
	}
	public boolean getDefaultAddReturnTag()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_RETURN_TAG);
	}
	public void setAddReturnTag(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_RETURN_TAG, enabled);
	}

	public boolean getAddSeeTag()
	{
		return getPreferenceStore().getBoolean(ADD_SEE_TAG);
	}
	public boolean getDefaultAddSeeTag()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_SEE_TAG);
	}
	public void setAddSeeTag(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_SEE_TAG, enabled);
	}

	public boolean getAddThrowsTags()
	{
		return getPreferenceStore().getBoolean(ADD_THROWS_TAGS);
	}
	public boolean getDefaultAddThrowsTags()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_THROWS_TAGS);
	}
	public void setAddThrowsTags(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_THROWS_TAGS, enabled);
	}

	public boolean getSaveOnlyManualChanges()
	{
		return getPreferenceStore().getBoolean(SAVE_ONLY_MANUAL_CHANGES);
	}
	public boolean getDefaultSaveOnlyManualChanges()
	{
		return getPreferenceStore().getDefaultBoolean(SAVE_ONLY_MANUAL_CHANGES);
	}
	public void setSaveOnlyManualChanges(boolean enabled)
	{
		getPreferenceStore().setValue(SAVE_ONLY_MANUAL_CHANGES, enabled);
	}

	public boolean getAllowExtraThrowsTags()
	{
		return getPreferenceStore().getBoolean(ALLOW_EXTRA_THROWS_TAGS);
	}
	public boolean getDefaultAllowExtraThrowsTags()
	{
		return getPreferenceStore().getDefaultBoolean(ALLOW_EXTRA_THROWS_TAGS);
	}
	public void setAllowExtraThrowsTags(boolean enabled)
	{
		getPreferenceStore().setValue(ALLOW_EXTRA_THROWS_TAGS, enabled);
	}

	public boolean getAddAuthorTag()
	{
		return getPreferenceStore().getBoolean(ADD_AUTHOR_TAG);
	}
	public boolean getDefaultAddAuthorTag()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_AUTHOR_TAG);
	}
	public void setAddAuthorTag(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_AUTHOR_TAG, enabled);
	}
	/**
	 * A stored 0 (ADD_AUTHOR_TAG_DEFAULT) means no style was chosen, so the boolean switch
	 * decides. With style 0 and getAddAuthorTag true the result is 3 (TO_ALL); with it false the
	 * result is 1 (TO_NONE). A stored 2 is returned as 2. getInt yields the default 0 when no
	 * value is stored, so a store without a style entry also takes the fallback.
	 */
	public int getAddAuthorTagStyle()
	{
		int style = getPreferenceStore().getInt(ADD_AUTHOR_TAG_STYLE);
		if (style == ADD_AUTHOR_TAG_DEFAULT)
			return (getAddAuthorTag() ? ADD_AUTHOR_TAG_TO_ALL : ADD_AUTHOR_TAG_TO_NONE);
		return style;
	}
	/**
	 * Derived from the default of the boolean switch, not from the stored style default, which is
	 * 0. With the registered default true this gives 3.
	 */
	public int getDefaultAddAuthorTagStyle()
	{
		return (getDefaultAddAuthorTag() ? ADD_AUTHOR_TAG_TO_ALL : ADD_AUTHOR_TAG_TO_NONE);
	}
	/**
	 * Storing 0 makes the style follow setAddAuthorTag again.
	 */
	public void setAddAuthorTagStyle(int style)
	{
		getPreferenceStore().setValue(ADD_AUTHOR_TAG_STYLE, style);
	}

	public boolean getReplaceExceptionWithThrows()
	{
		return getPreferenceStore().getBoolean(REPLACE_EXCEPTION_WITH_THROWS);
	}
	public boolean getDefaultReplaceExceptionWithThrows()
	{
		return getPreferenceStore().getDefaultBoolean(REPLACE_EXCEPTION_WITH_THROWS);
	}
	public void setReplaceExceptionWithThrows(boolean enabled)
	{
		getPreferenceStore().setValue(REPLACE_EXCEPTION_WITH_THROWS, enabled);
	}

	public boolean getAddValueTag()
	{
		return getPreferenceStore().getBoolean(ADD_VALUE_TAG);
	}
	public boolean getDefaultAddValueTag()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_VALUE_TAG);
	}
	public void setAddValueTag(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_VALUE_TAG, enabled);
	}

	public boolean getAllowSoloSeeTag()
	{
		return getPreferenceStore().getBoolean(ALLOW_SOLO_SEE_TAG);
	}
	public boolean getDefaultAllowSoloSeeTag()
	{
		return getPreferenceStore().getDefaultBoolean(ALLOW_SOLO_SEE_TAG);
	}
	public void setAllowSoloSeeTag(boolean enabled)
	{
		getPreferenceStore().setValue(ALLOW_SOLO_SEE_TAG, enabled);
	}

	public boolean getAllowNonJavadocSoloSeeTag()
	{
		return getPreferenceStore().getBoolean(ALLOW_NONJAVADOC_SOLO_SEE_TAG);
	}
	public boolean getDefaultAllowNonJavadocSoloSeeTag()
	{
		return getPreferenceStore().getDefaultBoolean(ALLOW_NONJAVADOC_SOLO_SEE_TAG);
	}
	public void setAllowNonJavadocSoloSeeTag(boolean enabled)
	{
		getPreferenceStore().setValue(ALLOW_NONJAVADOC_SOLO_SEE_TAG, enabled);
	}

	public boolean getAllowSeeTagWithInheritDoc()
	{
		return getPreferenceStore().getBoolean(ALLOW_SEE_TAG_WITH_INHERIT_DOC);
	}
	public boolean getDefaultAllowSeeTagWithInheritDoc()
	{
		return getPreferenceStore().getDefaultBoolean(ALLOW_SEE_TAG_WITH_INHERIT_DOC);
	}
	public void setAllowSeeTagWithInheritDoc(boolean enabled)
	{
		getPreferenceStore().setValue(ALLOW_SEE_TAG_WITH_INHERIT_DOC, enabled);
	}

	public boolean getIgnoreAccessorMethods()
	{
		return getPreferenceStore().getBoolean(IGNORE_ACCESSOR_METHODS);
	}
	public boolean getDefaultIgnoreAccessorMethods()
	{
		return getPreferenceStore().getDefaultBoolean(IGNORE_ACCESSOR_METHODS);
	}
	public void setIgnoreAccessorMethods(boolean enabled)
	{
		getPreferenceStore().setValue(IGNORE_ACCESSOR_METHODS, enabled);
	}

	public boolean getIgnoreOverridingMethods()
	{
		return getPreferenceStore().getBoolean(IGNORE_OVERRIDING_METHODS);
	}
	public boolean getDefaultIgnoreOverridingMethods()
	{
		return getPreferenceStore().getDefaultBoolean(IGNORE_OVERRIDING_METHODS);
	}
	public void setIgnoreOverridingMethods(boolean enabled)
	{
		getPreferenceStore().setValue(IGNORE_OVERRIDING_METHODS, enabled);
	}

	public boolean getAddVersionTag()
	{
		return getPreferenceStore().getBoolean(ADD_VERSION_TAG);
	}
	public boolean getDefaultAddVersionTag()
	{
		return getPreferenceStore().getDefaultBoolean(ADD_VERSION_TAG);
	}
	public void setAddVersionTag(boolean enabled)
	{
		getPreferenceStore().setValue(ADD_VERSION_TAG, enabled);
	}
	/**
	 * Same fallback as getAddAuthorTagStyle: a stored 0 maps to 3 when getAddVersionTag is true
	 * and to 1 when it is false; any other stored value is returned unchanged.
	 */
	public int getAddVersionTagStyle()
	{
		int style = getPreferenceStore().getInt(ADD_VERSION_TAG_STYLE);
		if (style == ADD_VERSION_TAG_DEFAULT)
			return (getAddVersionTag() ? ADD_VERSION_TAG_TO_ALL : ADD_VERSION_TAG_TO_NONE);
		return style;
	}
	/**
	 * Derived from the boolean default, which is true, so it gives 3 rather than the stored style
	 * default of 0.
	 */
	public int getDefaultAddVersionTagStyle()
	{
		return (getDefaultAddVersionTag() ? ADD_VERSION_TAG_TO_ALL : ADD_VERSION_TAG_TO_NONE);
	}
	public void setAddVersionTagStyle(int style)
	{
		getPreferenceStore().setValue(ADD_VERSION_TAG_STYLE, style);
	}

	/**
	 * Single free-form string whose registered default is empty.
	 */
	public String getRequiredSpecialTag()
	{
		return getPreferenceStore().getString(REQUIRED_SPECIAL_TAG);
	}
	public String getDefaultRequiredSpecialTag()
	{
		return getPreferenceStore().getDefaultString(REQUIRED_SPECIAL_TAG);
	}
	public void setRequiredSpecialTag(String value)
	{
		getPreferenceStore().setValue(REQUIRED_SPECIAL_TAG, value);
	}

	/**
	 * Switch that getSelected reads to decide whether the audit rule set replaces these
	 * preferences.
	 */
	public boolean getUseAuditPreferences()
	{
		return getPreferenceStore().getBoolean(USE_AUDIT_PREFERENCES);
	}
	public boolean getDefaultUseAuditPreferences()
	{
		return getPreferenceStore().getDefaultBoolean(USE_AUDIT_PREFERENCES);
	}
	public void setUseAuditPreferences(boolean enabled)
	{
		getPreferenceStore().setValue(USE_AUDIT_PREFERENCES, enabled);
	}
	/**
	 * Name that getSelected hands to the audit manager; an empty value is sent as null.
	 */
	public String getAuditRuleSetName()
	{
		return getPreferenceStore().getString(AUDIT_RULE_SET_NAME);
	}
	public String getDefaultAuditRuleSetName()
	{
		return getPreferenceStore().getDefaultString(AUDIT_RULE_SET_NAME);
	}
	public void setAuditRuleSetName(String value)
	{
		getPreferenceStore().setValue(AUDIT_RULE_SET_NAME, value);
	}
	public boolean getIgnoreAuditDisableDirectives()
	{
		return getPreferenceStore().getBoolean(IGNORE_AUDIT_DISABLE_DIRECTIVES);
	}
	public boolean getDefaultIgnoreAuditDisableDirectives()
	{
		return getPreferenceStore().getDefaultBoolean(IGNORE_AUDIT_DISABLE_DIRECTIVES);
	}
	public void setIgnoreAuditDisableDirectives(boolean enabled)
	{
		getPreferenceStore().setValue(IGNORE_AUDIT_DISABLE_DIRECTIVES, enabled);
	}

	/**
	 * Reads two formats. A value whose first character is '@' is split at each '@'; anything else,
	 * including the empty string, goes to the comma split. setCustomTags always writes the comma
	 * form, so a value in the '@' form is replaced the next time it is saved.
	 */
	public String[] getCustomTags()
	{
		String rawValue = getPreferenceStore().getString(CUSTOM_TAGS);
		if (rawValue.length() > 0 && rawValue.charAt(0) == '@')
			return splitOldCustomTags(rawValue);
		return splitTags(rawValue);
	}
	/**
	 * The default is comma-separated without '@', so it goes straight to the comma split.
	 */
	public String[] getDefaultCustomTags()
	{
		return splitTags(getPreferenceStore().getDefaultString(CUSTOM_TAGS));
	}
	public void setCustomTags(String[] values)
	{
		getPreferenceStore().setValue(CUSTOM_TAGS, mergeTags(values));
	}

	/**
	 * Each known tag list is kept as one comma-joined string: mergeTags writes it in the setter
	 * and splitTags reads it back.
	 */
	public String[] getKnownFieldTags()
	{
		return splitTags(getPreferenceStore().getString(KNOWN_FIELD_TAGS));
	}
	public String[] getDefaultKnownFieldTags()
	{
		return splitTags(getPreferenceStore().getDefaultString(KNOWN_FIELD_TAGS));
	}
	public void setKnownFieldTags(String[] values)
	{
		getPreferenceStore().setValue(KNOWN_FIELD_TAGS, mergeTags(values));
	}

	public String[] getKnownMethodTags()
	{
		return splitTags(getPreferenceStore().getString(KNOWN_METHOD_TAGS));
	}
	public String[] getDefaultKnownMethodTags()
	{
		return splitTags(getPreferenceStore().getDefaultString(KNOWN_METHOD_TAGS));
	}
	public void setKnownMethodTags(String[] values)
	{
		getPreferenceStore().setValue(KNOWN_METHOD_TAGS, mergeTags(values));
	}

	public String[] getKnownTypeTags()
	{
		return splitTags(getPreferenceStore().getString(KNOWN_TYPE_TAGS));
	}
	public String[] getDefaultKnownTypeTags()
	{
		return splitTags(getPreferenceStore().getDefaultString(KNOWN_TYPE_TAGS));
	}
	public void setKnownTypeTags(String[] values)
	{
		getPreferenceStore().setValue(KNOWN_TYPE_TAGS, mergeTags(values));
	}

	/** Get the visibility flags for methods that should be commented.
	 */
	public Flag[] getMethodVisibility()
	{
		// Parsed once and cached; the store is not read again until the matching setter clears the
		// cache. A change written to the store by other code sharing it is therefore not seen
		// here, and callers receive the cached array itself.
		if (_methodVisibilityFlags == null)
			_methodVisibilityFlags = FlagUtil.flagsFromString(getPreferenceStore().getString(METHOD_VISIBILITY));
		return _methodVisibilityFlags;
	}
	/** Get the visibility flags for fields that should be commented.
	 */
	public Flag[] getFieldVisibility()
	{
		if (_fieldVisibilityFlags == null)
			_fieldVisibilityFlags = FlagUtil.flagsFromString(getPreferenceStore().getString(FIELD_VISIBILITY));
		return _fieldVisibilityFlags;
	}
	/** Get the visibility flags for types that should be commented.
	 */
	public Flag[] getTypeVisibility()
	{
		if (_typeVisibilityFlags == null)
			_typeVisibilityFlags = FlagUtil.flagsFromString(getPreferenceStore().getString(TYPE_VISIBILITY));
		return _typeVisibilityFlags;
	}

	/** Get the default visibility flags for methods that should be commented.
	 */
	public Flag[] getDefaultMethodVisibility()
	{
		// The default getters parse on every call and do not touch the caches.
		return FlagUtil.flagsFromString(getPreferenceStore().getDefaultString(METHOD_VISIBILITY));
	}
	/** Get the default visibility flags for fields that should be commented.
	 */
	public Flag[] getDefaultFieldVisibility()
	{
		return FlagUtil.flagsFromString(getPreferenceStore().getDefaultString(FIELD_VISIBILITY));
	}
	/** Get the default visibility flags for types that should be commented.
	 */
	public Flag[] getDefaultTypeVisibility()
	{
		return FlagUtil.flagsFromString(getPreferenceStore().getDefaultString(TYPE_VISIBILITY));
	}

	public void setMethodVisibility(Flag[] flags)
	{
		// Clearing the cache first makes the next getMethodVisibility parse the value just stored
		// instead of returning the old array.
		_methodVisibilityFlags = null;
		getPreferenceStore().setValue(METHOD_VISIBILITY, FlagUtil.flagsToString(flags));
	}
	public void setFieldVisibility(Flag[] flags)
	{
		_fieldVisibilityFlags = null;
		getPreferenceStore().setValue(FIELD_VISIBILITY, FlagUtil.flagsToString(flags));
	}
	public void setTypeVisibility(Flag[] flags)
	{
		_typeVisibilityFlags = null;
		getPreferenceStore().setValue(TYPE_VISIBILITY, FlagUtil.flagsToString(flags));
	}

	/**
	 * Single access point for the store; every getter and setter goes through it, so a subclass
	 * overriding it redirects all of them.
	 */
	protected Preferences getPreferenceStore()
	{
		return this._preferenceStore;
	}

	/**
	 * Builds the text placed before each comment line: the star part followed by the decoded
	 * internal indent. With the defaults (star column on, indent " ") the result is " * "; with
	 * the star column off it is the indent alone.
	 */
	public String getCommentPrefixString()
	{
		String starString = null, indentString = this.getInternalIndentString();
		if (starString == null) starString = "";
		if (indentString == null) indentString = "";
		// The star part is the constant DEFAULT_COMMENT_BORDER, not the COMMENT_BORDER preference.
		if (getIncludeStarColumn()) starString = DEFAULT_COMMENT_BORDER;
		return new StringBuffer(String.valueOf(starString)).append(indentString).toString();
	}

	private static String[] splitOldCustomTags(String tagString)
	{
		int len = tagString.length();
		if (len == 0)
			return new String[0];
		int n = 0, i;
		// Counting first sizes the array exactly, so the second loop needs no growing list.
		for (i = 0; i < len; i++)
		{
			if (tagString.charAt(i) == '@')
				n++;
		}
		String[] tags = new String[n];
		int prev = 0, pos;
		for (i = 0; i < tags.length; prev = pos, i++)
		{
			// Searching from prev+1 skips the '@' that starts the current entry. The caller only
			// passes text that starts with '@', so the first entry starts at 0.
			pos = tagString.indexOf('@', prev+1);
			if (pos < 0)
				pos = len;
			tags[i] = tagString.substring(prev, pos);
		}
		return tags;
	}
	private static String[] splitTags(String tags)
	{
		return StringUtilities.splitString(tags, ",", false);
	}
	private static String mergeTags(String[] tags)
	{
		return StringUtilities.mergeStrings(tags, ",");
	}

	/**
	 * Every key is built on this prefix; changing it renames every stored key, and values saved
	 * under the old names would no longer be read.
	 */
	protected static final String PREFERENCE_PREFIX = "com.lanrivia.assist.eclipse.javadoc.";

	/** Name of the internal indenting string preference ({@value}). */
	protected static final String INTERNAL_INDENT = PREFERENCE_PREFIX + "InternalIndent";
	/** Name of the star column printing preference ({@value}). */
	protected static final String STAR_COLUMN = PREFERENCE_PREFIX + "StarColumn";
	/** Name of the comment border preference ({@value}). */
	protected static final String COMMENT_BORDER = PREFERENCE_PREFIX + "CommentBorder";
	/** Name of the fully qualified argument type name preference ({@value}). */
	protected static final String QUALIFIED_ARG_TYPES = PREFERENCE_PREFIX + "QualifiedArgTypes";

	/** Name of generate empty comment preference ({@value}). */
	protected static final String GENERATE_EMPTY_COMMENT = PREFERENCE_PREFIX + "GenerateEMptyComment";
	/** Name of the methods' visibility of commented elements preference ({@value}). */
	protected static final String METHOD_VISIBILITY = PREFERENCE_PREFIX + "MethodVisibility";
	/** Name of the fields' visibility of commented elements preference ({@value}). */
	protected static final String FIELD_VISIBILITY = PREFERENCE_PREFIX + "FieldVisibility";
	/** Name of the types' visibility of commented elements preference ({@value}). */
	protected static final String TYPE_VISIBILITY = PREFERENCE_PREFIX + "TypeVisibility";
	/** Name of the @param-tag generation preference ({@value}). */
	protected static final String ADD_PARAM_TAGS = PREFERENCE_PREFIX + "AddParamTags";
	/** Name of the @return-tag generation preference ({@value}). */
	protected static final String ADD_RETURN_TAG = PREFERENCE_PREFIX + "AddReturnTag";
	/** Name of the @see-tag generation preference ({@value}). */
	protected static final String ADD_SEE_TAG = PREFERENCE_PREFIX + "AddSeeTag";
	/** Name of the @throws-tag generation preference ({@value}). */
	protected static final String ADD_THROWS_TAGS = PREFERENCE_PREFIX + "AddThrowsTags";
	/** Name of the allow extra @throws-tag preference ({@value}). */
	protected static final String ALLOW_EXTRA_THROWS_TAGS = PREFERENCE_PREFIX + "AllowExtraThrowsTags";
	/** Name of the @author-tag generation preference ({@value}). */
	protected static final String ADD_AUTHOR_TAG = PREFERENCE_PREFIX + "AddAuthorTag";
	/** Name of the @author-tag generation style ({@value}). */
	protected static final String ADD_AUTHOR_TAG_STYLE = PREFERENCE_PREFIX + "AddAuthorTagStyle";

	/** Name of the replace exception with throws preference ({@value}). */
	protected static final String REPLACE_EXCEPTION_WITH_THROWS = PREFERENCE_PREFIX + "ReplaceExceptionWithThrows";
	/** Name of the {&#064;value}-tag generation preference ({@value}). */
	protected static final String ADD_VALUE_TAG = PREFERENCE_PREFIX + "AddValueTag";
	/** Name of the Swap UI preference ({@value}). */
	protected static final String SWAP_UI = PREFERENCE_PREFIX + "SwapUI";
	/** Name of the allow solo @see tag preference ({@value}). */
	protected static final String ALLOW_SOLO_SEE_TAG = PREFERENCE_PREFIX + "AllowSoloSeeTag";
	/** Name of the allow solo non-Javadoc @see tag preference ({@value}). */
	protected static final String ALLOW_NONJAVADOC_SOLO_SEE_TAG = PREFERENCE_PREFIX + "AllowNonJavadocSoloSeeTag";
	/** Name of the allow @see style tags when using {&#064;inheritDoc} preference ({@value}). */
	protected static final String ALLOW_SEE_TAG_WITH_INHERIT_DOC = PREFERENCE_PREFIX + "AllowSeeTagWithInheritDoc";
	/** Name of the ignore accessor methods preference ({@value}). */
	protected static final String IGNORE_ACCESSOR_METHODS = PREFERENCE_PREFIX + "IgnoreAccessorMethods";
	/** Name of the ignore overriding methods preference ({@value}). */
	protected static final String IGNORE_OVERRIDING_METHODS = PREFERENCE_PREFIX + "IgnoreOverridingMethods";
	/** Name of the @version-tag generation preference ({@value}). */
	protected static final String ADD_VERSION_TAG = PREFERENCE_PREFIX + "AddVersionTag";
	/** Name of the @version-tag generation style ({@value}). */
	protected static final String ADD_VERSION_TAG_STYLE = PREFERENCE_PREFIX + "AddVersionTagStyle";
	/** Name of the generated @version-tag's string preference ({@value}). */
	protected static final String VERSION_STRING = PREFERENCE_PREFIX + "VersionString";
	/** Name of the custom tag list preference ({@value}). */
	protected static final String CUSTOM_TAGS = PREFERENCE_PREFIX + "CustomTags";
	/** Name of the Save Only Manual Changes preference ({@value}). */
	protected static final String SAVE_ONLY_MANUAL_CHANGES = PREFERENCE_PREFIX + "SaveOnlyManualChanges";
	/** Name of the automatic required special tag preference ({@value}). */
	protected static final String REQUIRED_SPECIAL_TAG = PREFERENCE_PREFIX + "RequiredSpecialTag";

	/** Name of the use audit preferences. ({@value}). */
	protected static final String USE_AUDIT_PREFERENCES = PREFERENCE_PREFIX + "UseAuditPreferences";
	/** Name of the audit preferences rule set name. ({@value}). */
	protected static final String AUDIT_RULE_SET_NAME = PREFERENCE_PREFIX + "AuditRuleSetName";
	/** Name of the ignore audit suppress directives preference. ({@value}). */
	protected static final String IGNORE_AUDIT_DISABLE_DIRECTIVES = PREFERENCE_PREFIX + "IgnoreAuditDisableDirectives";

	/** Name of field known tag list preference ({@value}). */
	protected static final String KNOWN_FIELD_TAGS = PREFERENCE_PREFIX + "KnownFieldTags";
	/** Name of method known tag list preference ({@value}). */
	protected static final String KNOWN_METHOD_TAGS = PREFERENCE_PREFIX + "KnownMethodTags";
	/** Name of type known tag list preference ({@value}). */
	protected static final String KNOWN_TYPE_TAGS = PREFERENCE_PREFIX + "KnownTypeTags";


	/** Indicates that the author tag style follows the @author-tag generation preference (value = {@value}). */
	public static final int ADD_AUTHOR_TAG_DEFAULT = 0;
	/** Indicates that the author tag should be added to no classes (value = {@value}). */
	public static final int ADD_AUTHOR_TAG_TO_NONE = 1;
	/** Indicates that the author tag should be added to only top-level classes (value = {@value}). */
	public static final int ADD_AUTHOR_TAG_TO_TOP_LEVEL = 2;
	/** Indicates that the author tag should be added to all classes (value = {@value}). */
	public static final int ADD_AUTHOR_TAG_TO_ALL = 3;

	/** Indicates that the @version tag style follows the @version-tag generation preference (value = {@value}). */
	public static final int ADD_VERSION_TAG_DEFAULT = 0;
	/** Indicates that the @version tag should be added to no classes (value = {@value}). */
	public static final int ADD_VERSION_TAG_TO_NONE = 1;
	/** Indicates that the @version tag should be added to only top-level classes (value = {@value}). */
	public static final int ADD_VERSION_TAG_TO_TOP_LEVEL = 2;
	/** Indicates that the @version tag should be added to all classes (value = {@value}). */
	public static final int ADD_VERSION_TAG_TO_ALL = 3;

	/**
	 * Defaults for the three known tag lists, in the comma form splitTags reads and without '@'.
	 */
	private static final String DEFAULT_KNOWN_FIELD_TAGS_VALUE  = "deprecated,generated,generatedBy,see,serial,serialField,since";
	private static final String DEFAULT_KNOWN_METHOD_TAGS_VALUE = "deprecated,exception,generated,generatedBy,param,pre,post,return,see,serialData,since,throws";
	private static final String DEFAULT_KNOWN_TYPE_TAGS_VALUE   = "author,deprecated,generated,generatedBy,inv,invariant,pattern,see,serial,since,version";

	private static final String DEFAULT_COMMENT_BORDER = " *";
	/**
	 * Serialized form of FlagUtil.VISIBILITY_FLAGS, shared as the default of the method, field and
	 * type visibility keys.
	 */
	private static final String DEFAULT_VISIBILITY = FlagUtil.flagsToString(FlagUtil.VISIBILITY_FLAGS);
	private static final String DEFAULT_VERSION_STRING_VALUE = "$Revision: 1.0 $";
	/**
	 * Comma form without a leading '@', so getCustomTags reads it through splitTags.
	 */
	private static final String DEFAULT_CUSTOM_TAGS_VALUE = "deprecated,serial,serialData,serialField,since";

	/** @return the array of known preference names. */
	public static String[] getKnownPreferences()
	{
		// Returns the shared static array itself, not a copy.
		return _knownPreferences;
	}

	/**
	 * Lists each key name this class defines. A new key constant must be added here too, or
	 * getKnownPreferences will not report it.
	 */
	private static final String[] _knownPreferences = new String[]
	{
		INTERNAL_INDENT,
		STAR_COLUMN,
		COMMENT_BORDER,
		QUALIFIED_ARG_TYPES,
		GENERATE_EMPTY_COMMENT,
		METHOD_VISIBILITY,
		FIELD_VISIBILITY,
		TYPE_VISIBILITY,
		ADD_PARAM_TAGS,
		ADD_RETURN_TAG,
		ADD_SEE_TAG,
		ADD_THROWS_TAGS,
		ALLOW_EXTRA_THROWS_TAGS,
		ADD_AUTHOR_TAG,
		ADD_AUTHOR_TAG_STYLE,
		REPLACE_EXCEPTION_WITH_THROWS,
		ADD_VALUE_TAG,
		SWAP_UI,
		ALLOW_SOLO_SEE_TAG,
		ALLOW_NONJAVADOC_SOLO_SEE_TAG,
		ALLOW_SEE_TAG_WITH_INHERIT_DOC,
		IGNORE_ACCESSOR_METHODS,
		IGNORE_OVERRIDING_METHODS,
		ADD_VERSION_TAG,
		ADD_VERSION_TAG_STYLE,
		VERSION_STRING,
		CUSTOM_TAGS,
		SAVE_ONLY_MANUAL_CHANGES,
		REQUIRED_SPECIAL_TAG,
		USE_AUDIT_PREFERENCES,
		AUDIT_RULE_SET_NAME,
		IGNORE_AUDIT_DISABLE_DIRECTIVES,
		KNOWN_FIELD_TAGS,
		KNOWN_METHOD_TAGS,
		KNOWN_TYPE_TAGS
	};

	/**
	 * Backing store set by the constructors; all values and defaults live there.
	 */
	private Preferences _preferenceStore;
	/**
	 * Parsed caches for the three visibility keys, null until first read and reset to null by
	 * their setters.
	 */
	private Flag[] _methodVisibilityFlags;
	private Flag[] _fieldVisibilityFlags;
	private Flag[] _typeVisibilityFlags;


	/**
	 * Registers a default for each key in the store; stored values are untouched, and reads of
	 * unset keys return these. Both style keys default to 0, so the style getters follow the
	 * boolean switches. USE_AUDIT_PREFERENCES defaults to false, so getSelected returns this.
	 */
	private void initializeDefaultValues()
	{
		Preferences store = getPreferenceStore();

		store.setDefault(ADD_AUTHOR_TAG, true);
		store.setDefault(ADD_AUTHOR_TAG_STYLE, ADD_AUTHOR_TAG_DEFAULT);
		store.setDefault(ADD_PARAM_TAGS, true);
		store.setDefault(ADD_RETURN_TAG, true);
		store.setDefault(ADD_SEE_TAG, true);
		store.setDefault(ADD_THROWS_TAGS, true);
		store.setDefault(ADD_VALUE_TAG, false);
		store.setDefault(ADD_VERSION_TAG, true);
		store.setDefault(ADD_VERSION_TAG_STYLE, ADD_VERSION_TAG_DEFAULT);
		store.setDefault(ALLOW_EXTRA_THROWS_TAGS, true);
		store.setDefault(ALLOW_NONJAVADOC_SOLO_SEE_TAG, true);
		store.setDefault(ALLOW_SEE_TAG_WITH_INHERIT_DOC, false);
		store.setDefault(ALLOW_SOLO_SEE_TAG, true);
		store.setDefault(COMMENT_BORDER, DEFAULT_COMMENT_BORDER);
		store.setDefault(CUSTOM_TAGS, DEFAULT_CUSTOM_TAGS_VALUE);
		store.setDefault(GENERATE_EMPTY_COMMENT, true);
		store.setDefault(FIELD_VISIBILITY, DEFAULT_VISIBILITY);
		store.setDefault(GENERATE_EMPTY_COMMENT, false);
		store.setDefault(STAR_COLUMN, true);
		// Together with STAR_COLUMN true, this makes getCommentPrefixString return " * ".
		store.setDefault(INTERNAL_INDENT, " ");
		store.setDefault(KNOWN_FIELD_TAGS, DEFAULT_KNOWN_FIELD_TAGS_VALUE);
		store.setDefault(KNOWN_METHOD_TAGS, DEFAULT_KNOWN_METHOD_TAGS_VALUE);
		store.setDefault(KNOWN_TYPE_TAGS, DEFAULT_KNOWN_TYPE_TAGS_VALUE);
		store.setDefault(METHOD_VISIBILITY, DEFAULT_VISIBILITY);
		store.setDefault(REPLACE_EXCEPTION_WITH_THROWS, false);
		store.setDefault(TYPE_VISIBILITY, DEFAULT_VISIBILITY);
		store.setDefault(QUALIFIED_ARG_TYPES, false);
		store.setDefault(VERSION_STRING, DEFAULT_VERSION_STRING_VALUE);
		store.setDefault(REQUIRED_SPECIAL_TAG, "");

		store.setDefault(USE_AUDIT_PREFERENCES, false);
		// This empty default is what getSelected turns into a null rule set name.
		store.setDefault(AUDIT_RULE_SET_NAME, "");
		store.setDefault(IGNORE_AUDIT_DISABLE_DIRECTIVES, false);

		store.setDefault(IGNORE_ACCESSOR_METHODS, false);
		store.setDefault(IGNORE_OVERRIDING_METHODS, false);

		store.setDefault(SWAP_UI, false);
		store.setDefault(SAVE_ONLY_MANUAL_CHANGES, false);
	}
}
