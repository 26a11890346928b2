/*
 * Builds Javadoc text for a type member: the audit rule id, the known type tags taken from
 * preferences, and new tags for a type comment, author, version and deprecation. Each tag builder
 * starts with the preference comment prefix, then adds the tag text, then adds a newline plus the
 * element's indentation. It then wraps the result through synthesizeTag, which marks the tag at
 * the text's first '@'.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.ui.jdt.JdtSourceUI;

import org.eclipse.jdt.core.IMember;

public class TypeJavadocInfo extends JavadocInfo
{
	
	public TypeJavadocInfo(CompilationUnitProxy aUnit, IMember memberWithJavadoc)
	{
		super(aUnit, memberWithJavadoc);
	}
	

	public String getJavadocAuditRuleId()
	{
		return "com.lanrivia.assist.eclipse.audit.typeJavadoc";
	}

	public String[] getKnownTags( JavadocPreferences aPreferences) {
		return aPreferences.getKnownTypeTags();
	}
	

	/**
	 * Creates a new type comment using template from the Eclipse platform
	 */
	public TagInfo createTypeComment()
	{
		// The template text may span several lines; applyIndentation puts a newline and the
		// element's indentation before each line after the first, so the lines line up under the
		// type.
		String typeComment =  JdtSourceUI.getTypeComment(null );
		typeComment = applyIndentation( typeComment);
		
		StringBuffer comment = new StringBuffer(typeComment);
		// The trailing newline and indentation leave any following text aligned with the type.
		appendCommentSuffix( comment); 
		return synthesizeTag(comment);
	}
	
	/**
	 * Constructs statement to create author tag
	 */
	public TagInfo createAuthorTag( JavadocPreferences aPreferences)
	{
		StringBuffer newTag = new StringBuffer();
		appendCommentPrefix( aPreferences, newTag);
		newTag.append("@author");
		newTag.append(' ');
		String name = getDefaultAuthor();
		// A null author name is written as "<unknown>" rather than the text "null".
		newTag.append(name == null ? "<unknown>" : name);
						
		appendCommentSuffix( newTag); 
		return synthesizeTag(newTag);
	}
	
	/**
	 * Constructs statement to create version tag
	 */
	public TagInfo createVersionTag( JavadocPreferences aPreferences, String version)
	{
		StringBuffer newTag = new StringBuffer();
		appendCommentPrefix( aPreferences, newTag);
		newTag.append("@version");
		newTag.append(' ');
		newTag.append(version == null ? "<unknown>" : version);
						
		appendCommentSuffix( newTag); 
		return synthesizeTag(newTag);
	}
	
	/**
	 * Creates a type deprecated tag
	 */
	public TagInfo createDeprecatedTag( JavadocPreferences aPreferences)
	{
		StringBuffer newTag = new StringBuffer();
		appendCommentPrefix( aPreferences, newTag);
		newTag.append("@deprecated");
		newTag.append(" since <unknown>");
						
		appendCommentSuffix( newTag); 
		return synthesizeTag(newTag);
	}
	
	
	String getDefaultAuthor()
	{
		return JdtSourceUI.getAuthorName( null);
	}
	
}
