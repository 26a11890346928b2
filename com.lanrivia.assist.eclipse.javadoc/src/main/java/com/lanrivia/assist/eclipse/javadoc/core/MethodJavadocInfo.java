package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.jdt.SeeTagMemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Javadoc info for methods and constructors. It can also read the first non-Javadoc slash-star
 * comment in the member source.
 */
public class MethodJavadocInfo extends JavadocInfo
{
	/**
	 * Null means not computed yet or not found, because an empty result is never stored.
	 */
	private String nonJavadocSource = null;
	private TagAnalyzer nonJavadocTagAnalyzer;

	
	public MethodJavadocInfo(CompilationUnitProxy aUnit, IMember methOrConstMember)
	{
		super(aUnit, methOrConstMember);
	}

	
	public String getJavadocAuditRuleId() {
		return "com.lanrivia.assist.eclipse.audit.methodJavadoc";
	}

	public String[] getKnownTags( JavadocPreferences aPreferences) {
		return aPreferences.getKnownMethodTags();
	}
	
	/**
	 * Retrieve the method/constructor associated with this javadoc
	 */
	public IMethod getMethod()
	{
		// The element must be an IMethod; any other member type throws ClassCastException here.
		return (IMethod) getElement();
	}
	
	/**
	 * Detect if the only tag in javadoc comment is a @see tag
	 *  to the implementing signature. 
	 * @return true if the comment only has @see tag
	 */
	public boolean hasSoloSeeTag(JavadocPreferences aPreferences)
	{
		return hasSoloSeeTag(aPreferences, getJavadocTagAnalyzer());
	}

	/**
	 * Detect if the only tag in the non-javadoc comment is a @see tag
	 *  to the implementing signature.
	 * 
	 * @return true if the comment only has @see tag
	 */
	public boolean hasNonJavadocSoloSeeTag(JavadocPreferences aPreferences)
	{
		return hasSoloSeeTag(aPreferences, getNonJavadocTagAnalyzer());
	}

	/**
	 * NOTE: dynamic tag analyzer is passed to this method!
	 * @param aTagAnalyzer TagAnalyzer for source code
	 * @return true if only @see tag defined refers to method
	 */
	public boolean hasSoloSeeTag( JavadocPreferences aPreferences, TagAnalyzer aTagAnalyzer)
	{
		// @see tags that do not name this method, by name and parameter types, are ignored. A
		// second @see tag that does name it makes the result false.
		TagInfo[] seeTags = aTagAnalyzer.getTags(aPreferences, new String[] { "@see" });
		boolean blnRelatedSeeTagExists = false;
		IMethod method = getMethod();
		SeeTagMemberInfo relatedSeeMethodInfo = null;
		
		for (int index = 0; index < seeTags.length; index++) {
			TagInfo seeTag = seeTags[index];
			String seeTagArg = seeTag.getDescription(aPreferences);
			SeeTagMemberInfo seeMethodInfo = SeeTagMemberInfo.fromArgument(seeTagArg);
			boolean blnIsRelatedSeeTag = describesMethod( method, seeMethodInfo );
			if( blnIsRelatedSeeTag == false ) continue;
			if( blnRelatedSeeTagExists ) return false; // only 1 *relevant* see tag is allowed
			blnRelatedSeeTagExists = true;
			relatedSeeMethodInfo = seeMethodInfo;
		}
		
		// check that a @see tag describing this method exists
		if( relatedSeeMethodInfo == null ) return false; // no related @see tag
		
		// make sure no other tags in comment
		TagInfo[] otherTags = aTagAnalyzer.getTags(aPreferences, new String[] { 
			"@param", 
			"@return",
			"@throws" });
			
		if( otherTags.length > 0 ) return false; // there is some other tag
			
		// made it all the way here !!!
		return true;
	}
	
	
	
	/**
	 * May throw JavaModelException from the JDT queries behind isGetter and isSetter.
	 */
	public boolean isAccessorMethod() throws JavaModelException
	{
		// a method is a getter/setter by its signature (name, parameters, return type)
		return isGetter() || isSetter();
	}
	
	
	/**
	 * A method is a getter if it
	 * <UL TYPE="circle">
	 * <LI>begins with 'get' or 'is'
	 * <LI>the character immediately after 'get' or 'is' is upper case
	 * <LI>returns a non-void type, or for 'is', a boolean
	 * <LI>accepts no parameters
	 * </UL>
	 */
	public boolean isGetter() throws JavaModelException
	{
		IMethod method = getMethod();
		String name = method.getElementName();
		// This is a type signature, so it is compared with Signature.SIG_VOID and SIG_BOOLEAN. An
		// "is" method returning java.lang.Boolean has another signature and is not a getter.
		String returnType = method.getReturnType();
		if (name.startsWith("get"))
		{
			// has at least 1 char after "get" that is upper case 
			if (name.length() < 4 || !Character.isUpperCase(name.charAt(3)))
			{
				return false;
			}
			// does not return void
			if (returnType.equals(Signature.SIG_VOID))
			{
				return false;
			}
		}
		else if (name.startsWith("is"))
		{
			// has at least 1 char after "is" that is upper case
			if (name.length() < 3 || !Character.isUpperCase(name.charAt(2)))
			{
				return false;
			}
			// return type is a boolean
			if (returnType.equals(Signature.SIG_BOOLEAN) == false)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		// accepts no parameters
		if (method.getParameterNames().length != 0)
		{
			return false;
		}
		
		// is a getter
		return true;
	}
  
	
	/**
	 * A method is a setter if it
	 * <UL TYPE="circle">
	 * <LI>begins with 'set'
	 * <LI>the character immediately after 'set' is upper case
	 * <LI>returns void
	 * <LI>accepts exactly one parameter
	 * </UL>
	 */
	public boolean isSetter() throws JavaModelException
	{
		IMethod method = getMethod();
		String name = method.getElementName();
		String returnType = method.getReturnType();
		
		// has at least 1 char after "set" that is upper case 
		if (name.length() < 4 ||
				!name.startsWith("set") ||
				!Character.isUpperCase(name.charAt(3)))
		{
			return false;
		}

		// does return void
		if (!returnType.equals(Signature.SIG_VOID))
		{
			return false;
		}

		// accepts one parameter
		if (method.getParameterNames().length != 1)
		{
			return false;
		}
		
		// is a setter
		return true;
	}

	
	/**
	 * A method overrides another if an overridden method can be found
	 * in an ancestor type.
	 */
	public boolean isOverridingMethod()
	{
		IMethod method = getMethod();
		return ASTNodeUtilities.findOverriddenMethod(method) != null;
	}
	
	
	protected boolean describesMethod(IMethod method, SeeTagMemberInfo seeMethodInfo)
	{
		// An @see argument that did not parse cannot describe the method.
		if( seeMethodInfo == null )
		{
			return false;
		}
		final String methodName = method.getElementName();
    final String arg1MethodName = seeMethodInfo.getMethodName();
		if( !(arg1MethodName.equals(methodName)) )
		{
			return false;
		}
		int numArgs = method.getNumberOfParameters();
		// Comparing the counts first avoids converting the signatures when they cannot match.
		if( seeMethodInfo.getParameterTypeNames().size() != numArgs )
		{
			return false;
		}
    String[] args = method.getParameterTypes();
    List seeArgTypes = new ArrayList(args.length);
    for( int i = 0; i < args.length; i++ )
    {
      String fullyQualifiedTypeName = args[i];
      // Signatures become readable names, such as "QString;" becoming "String" and "[I" becoming
      // "int[]". Unresolved source signatures keep the names as written.
      seeArgTypes.add( Signature.toString( fullyQualifiedTypeName ) );
    }
    return seeMethodInfo.hasParameterTypeNames(seeArgTypes);
	}
	
	/**
	 * Retrieve the tag analyzer for non-javadoc comment
	 * @return TagAnalyzer for non-javadoc comment
	 */
	public TagAnalyzer getNonJavadocTagAnalyzer()
	{
		if (nonJavadocTagAnalyzer == null)
		{
			nonJavadocTagAnalyzer = new TagAnalyzer(getNonJavadocSource());
		}
		return nonJavadocTagAnalyzer;
	}
	
	/**
	 * Get the source for a method that's not part of a javadoc comment
	 * @return source code of the first non-javadoc comment
	 */
	protected String getNonJavadocSource()
	{
		if( nonJavadocSource != null )
		{
			return nonJavadocSource;
		}

		String source = getSource();		
		if( source == null )
		{
			return "";
		}
		
		
	//**** first, find the start of the comment ****
		int sourceIndex = 0;
		int sourceLength = source.length();
		
		// determine state for java scanner (chars, blnFoundComment)
		char prevChar = ' ';
		char chr;
		boolean blnFoundComment = false;
		// scan for the start of a slash-star comment
		while( sourceIndex < sourceLength )
		{
			chr = source.charAt( sourceIndex );
			// check for begin of a slash-star comment
			if( chr == '*' && prevChar == '/' )
			{
				// doubly-verify we have a non-javadoc comment start here with simple next peek for '*'
				// we know the char after the current one exists, but the '*' may not -- so
				// first check the end of file condition
				int lookAheadSourceIndex = sourceIndex + 1;
				if( lookAheadSourceIndex < sourceLength )
				{
					char nextChar = source.charAt( lookAheadSourceIndex );
					if( nextChar != '*' ) // if the next chars aren't slash-star-star, then not a javadoc
					{
						/* found a comment */
						blnFoundComment = true;
						break;
					}
				}
			}
			
			// store off chars for next iteration
			prevChar = chr;
			
			// increment index to the next char to check
			sourceIndex++;
		}
		
		
		if( blnFoundComment == false )
		{
			// no comment found
			return "";
		}
		
		// store off source index as front of comment
		int commentBeginIndex = sourceIndex - 1;
		
	//**** next, find the end of comment ****
		prevChar = ' ';
		blnFoundComment = false;
		while( sourceIndex < sourceLength )
		{
			chr = source.charAt( sourceIndex );
			// check for end of comments
			if( chr == '/' && prevChar == '*' )
			{
				// found comments
				blnFoundComment = true;
				break;
			}
			
			// set prev char for next iteration			
			prevChar = chr;
			sourceIndex++;
		}
		
		// end of comment is one past the closing '/'
		int commentEndIndex = sourceIndex + 1;		
		
		// one last sanity check
		if( blnFoundComment == false )
		{
			// no comment found
			return "";
		}
		
		// OK, source between begin and end is the first non-javadoc comment
		nonJavadocSource = source.substring( commentBeginIndex, commentEndIndex );
		
		// done
		return nonJavadocSource;
	}

	/**
	 * See if the implementation comment has an {@inheritDoc} tag
	 * @return true if the {@inheritDoc} tag is in the comment
	 */
	public boolean hasInheritDocInCommentBody()
	{		
		String source = getJavadocSource();
		int index = source.indexOf("{@inheritDoc}");
		if( index < 0 ) return false;
		index += "{@inheritDoc}".indexOf("@");
		if( source.indexOf("@") == index ) return true;
		return false;
	}
	
	//////////////////
	// CREATE TAGS //
	////////////////	
	
	/**
	 * Construct a javadoc @param tag to describe a method parameter
	 */
	public TagInfo createParamTag( JavadocPreferences aPreferences, String argName, String argType)
	{
		// The default description is the readable parameter type, or "<unknown>" when the type is
		// null.
		String desc = defaultDescription(argName, argType);
		return createParamTagWithDescription( aPreferences, argName, desc);
	}
	
	/**
	 * Construct a javadoc @param tag to describe a method parameter
	 */
	public TagInfo createParamTagWithDescription( JavadocPreferences aPreferences, String paramName, String desc)
	{
		StringBuffer tag = new StringBuffer();
		appendCommentPrefix( aPreferences, tag);
		
		tag.append("@param");
		tag.append(' ');
		// A null name is written as the literal text "null".
		tag.append(paramName == null ? "null" : paramName);
		tag.append(' ');
		tag.append(desc);
		
		appendCommentSuffix( tag); 
		return synthesizeTag(tag);
	}

	/**
	 * Construct a javadoc @throws tag to handle an exception thrown in corresponding method
	 */
	public TagInfo createExceptTag( JavadocPreferences aPreferences, String argType)
	{
		// argType is a type signature; it is converted to a readable name before use.
		return createThrowsTag( aPreferences, argType == null ? "null" : Signature.toString(argType));
	}

	/**
	 * Construct a javadoc @throws tag to handle an exception thrown in corresponding method
	 */	
	public TagInfo createThrowsTag( JavadocPreferences aPreferences, String type)
	{
		StringBuffer tag = new StringBuffer();
		appendCommentPrefix( aPreferences, tag);
		
		tag.append("@throws");
		tag.append(' ');
		tag.append(type);
		
		appendCommentSuffix( tag); 
		return synthesizeTag(tag);
	}
	
	/**
	 * Construct a javadoc @return tag to describe what is returned by a method
	 */
	public TagInfo createReturnTag( JavadocPreferences aPreferences, String methodType)
	{
		StringBuffer tag = new StringBuffer();
		appendCommentPrefix( aPreferences, tag);
		
		tag.append("@return");
		tag.append(' ');
		// A null type is written as "void".
		tag.append( methodType == null ? "void" : Signature.toString(methodType));
		
		appendCommentSuffix( tag); 
		return synthesizeTag(tag);
	}
	
	/**
	 * Construct a javadoc @see tag to link off to interface class referenced
	 */
	public TagInfo createSeeTag( JavadocPreferences aPreferences, String className, String methodName, String methodSig)
	{
		StringBuffer tag = new StringBuffer();
		appendCommentPrefix( aPreferences, tag);

		tag.append("@see");
		tag.append(' ');
		tag.append(className);
		tag.append('#');
		boolean fullyQualifiedArgs = aPreferences.getUseFullyQualifiedArgumentTypes();
		// Gives the method name with its parenthesized parameter types and no return type. The
		// preference chooses qualified or simple type names.
		tag.append(Signature.toString(methodSig, methodName, null, fullyQualifiedArgs, false));
		
		appendCommentSuffix( tag); 
		return synthesizeTag(tag);
	}
	
	
	/**
	 * Construct a javadoc @deprecated tag
	 */
	public TagInfo createDeprecatedTag( JavadocPreferences aPreferences)
	{
		StringBuffer tag = new StringBuffer();
		appendCommentPrefix( aPreferences, tag);

		tag.append("@deprecated");
		tag.append(" since <unknown>");
						
		appendCommentSuffix( tag); 
		return synthesizeTag(tag);
	}
		
	/**
	 * Compute the default description for missing
	 * descriptions such as param tags
	 * @param name documented element's name
	 * @param type documented element's type
	 */
	protected String defaultDescription(String name, String type)
	{
		return type == null ? "<unknown>" : Signature.toString(type);
	}
	
}
