package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.IJavadocLineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.edit.JavadocEdit;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Base for one member's Javadoc. It finds the comment in the member's source and caches its text,
 * tag analyzer and indentation. It also builds the text of new comment pieces. Subclasses supply
 * the audit rule id and the known tags.
 */
public abstract class JavadocInfo
{

	/**
	 * Change container for adding/removing/modifying Javadoc comments.
	 */
	protected ChangeHolder changes = new ChangeHolder(this);
	
	protected IMember element;
	private String javadocSource;
	/**
	 * A negative value means not yet scanned, and getSourceOffset scans when it sees one.
	 * scanSourceOffset always leaves it at 0 or more. It is relative to the start of the element's
	 * source range.
	 */
	private int sourceOffset = -1;
	private int startOfCommentIndex;
	private int endOfCommentIndex;
	private String indentation;

	private TagAnalyzer javadocTagAnalyzer;
	private CompilationUnitProxy unitProxy;
	
	
	protected static final String COMMENT_BEGIN_STRING = "/**";
	protected static final String COMMENT_END_STRING   = " */";
	protected static final String END_OF_LINE_STRING   = JLibConstants.NEWLINE;
	
	
	/**
	 * Constructs Javadoc info for a particular JMember.
	 * 
	 * @param aUnit compilation unit this JavadocInfo is associated with
	 * @param member type, method, or field member of java element
	 */
	public JavadocInfo(CompilationUnitProxy aUnit, IMember member)
	{
		unitProxy = aUnit;
		element = member;
	}

	/**
	 * Returns the compilation unit this javadoc is associated with
	 * @return the underlying CompilationUnitProxy
	 */
	public CompilationUnitProxy getCompilationUnitProxy()
	{
		return unitProxy;
	}
	
	/**
	 * Clear javadoc related caches.  This will force re-computation of 
	 * javadoc source, javadoc tag analyzer, and indentation.
	 */
	public void clearCache()
	{
		javadocSource = null;
		sourceOffset = -1;
		javadocTagAnalyzer = null;
		endOfCommentIndex = 0;
		indentation = null;
	}
	
	/**
	 * Retrieve the tag analyzer for javadoc comment
	 * @return TagAnalyzer for javadoc comment
	 */
	public TagAnalyzer getJavadocTagAnalyzer()
	{
		if (javadocTagAnalyzer == null)
		{
			javadocTagAnalyzer = new TagAnalyzer(getJavadocSource());
		}
		return javadocTagAnalyzer;
	}

	/**
	 * Retrieve the java element for this javadoc
	 * @return IMember for java element 
	 */
	public IMember getElement()
	{
		return element;
	}
	
	/**
	 * Test if the audit that owns this javadoc type has been
	 * disabled in the file.
	 * @return true if javadoc audit has been disabled
	 */ 
	public boolean isJavadocAuditRuleDisabled()
	{
		IJavadocLineInfoBuilder builder = unitProxy.getLineInfoBuilder();
		// Without a line-info builder no per-offset disabling is known, so the audit counts as
		// enabled.
		if (builder == null) { return false; }
		int offset = getSourceOffset();
		Set disabledAuditRuleIds = builder.getDisabledAuditRuleIdsForOffset(offset);
		return disabledAuditRuleIds.contains(getJavadocAuditRuleId());
	}
	
	/**
	 * Retrieve the audit rule id that checks this particular javadoc type.
	 * @return the audit rule id for the javadoc
	 */
	public abstract String getJavadocAuditRuleId();

	/**
	 * Retrieve the list of all known tags for the javadoc
	 * @return list of all known tags
	 */
	public abstract String[] getKnownTags( JavadocPreferences aPreferences);

	/**
	 * Return source for java element, including any comments
	 * @return java element's source
	 */
  public String getSource()
  {
  	try {
  		return element.getSource();
  	} catch (JavaModelException e) {
  		// Any failure reading the source becomes null, which callers treat as having no comment.
  		return null;
  	} catch (Exception e) {
  		return null;
  	}
	}
  
	/**
	 * Compute the offset in source code for java element, including
	 * any comments that precede it.
   * @return offset in source code for java element
	 */
	public int getSourceOffset()
	{
		if (sourceOffset < 0)
		{
			scanSourceOffset();
		}
		
		try {
			// The absolute offset in the unit is the range start plus the relative scan result.
			// For an element at 100 whose source is "// a\nint x;", the scan stops at 'i' (index
			// 5), so this returns 105. With a Javadoc the relative offset is 0.
			return element.getSourceRange().getOffset() + sourceOffset;
		} catch(JavaModelException exception) {
			return -1;
		}
	}

	/**
	 * Compute the proper insertion point for new content
	 * @return offset to use for inserting new content
	 */
	public int getInsertionPoint()
	{
		return getSourceOffset() + (hasCommentHeader() ? endOfCommentIndex : 0);
	}

	/**
	 * Return offset of javadoc source (if javadoc exists)
	 * @return source offset of java doc within the element's source
	 */
	public int getJavadocCommentOffset()
	{
		// Meaningful only after getJavadocSource has found a comment; otherwise it keeps its
		// previous value.
		return startOfCommentIndex;
	}

	/**
	 * Returns the length of the java source in the compilation unit
	 * @return the length of the java source code
   */
	public int getSourceLength()
	{
		try {
			return element.getSourceRange().getLength();
		} catch(JavaModelException exception) {
			return -1;
		}
	}
	
	/**
	 * Returns string containing indentation preceeding java element
	 * @return java element indentation as determined in original source
	 */
	protected String getIndentation()
	{
		if (indentation == null)
		{
			indentation = computeIndentation();
		}
		// Never returns null; when the indentation cannot be computed this falls back to "".
		return indentation == null ? "" : indentation;
	}
	
	/**
	 * Returns string containing indentation preceeding java element
	 * @return java element indentation as determined in original source
	 */
	private String computeIndentation()
	{
		try {
			ISourceRange sourceRange = element.getSourceRange();
			int offset = sourceRange.getOffset();
			int length = sourceRange.getLength();
			// check for invalid offset or length
			if (offset == -1 || length == 0) return null;
	
			String source = unitProxy.getOriginalSource();
	    
			// skip line comments at the start of the element
			while (source.startsWith("//", offset))
			{
				offset = offsetOfNextLine(source, offset);
			}
			
			// scan to beginning of line
			int index = offset-1;
			while (index >= 0)
			{
				char chr = source.charAt(index);
				if (chr == ' ' || chr == '\t')
				{
					index--;
				}
				else 
				{
					break;
				}
			}
			// Whitespace running back to the start of the file gives null rather than an
			// indentation.
			if (index < 0) return null;
			
			// For example, with source "\n\tint x;" and offset 2, the index stops at 0 and this
			// returns "\t".
			return source.substring(index+1,offset);
		
		} catch (JavaModelException e) {
			return null;
		}
	}
	
	/**
	 * Find the offset to the next line
	 * @return offset to the next line
	 */
	private int offsetOfNextLine(String source, int offset)
	{
	// Returns the index of the first non-whitespace character after the next line break, or -1 if
	// none exists. Blank lines are skipped along with the break.
	int length = source.length();
	int index = offset;
	
		if (index >= length)
		{
			return -1;
		}
		char chr = source.charAt(index);
 		while (!(chr == '\r' || chr == '\n'))
		{
			index++;
			if (index >= length)
			{
				return -1;
			}
			chr = source.charAt(index);
		}
		// skip over whitespace
 		while (Character.isWhitespace(chr))
		{
			index++;
			if (index >= length)
			{
				return -1;
			}
			chr = source.charAt(index);
		}
	
		if (index >= length)
		{
			return -1;
		}
		return index;
	}


	/**
	 * Appends an addition set of javadoc changes
	 * @param change additions to bring to the javadoc
	 */
	public void addAddition(JavadocEdit change)
	{
		changes.addAddition(change);
	}

	/**
	 * Appends a set of javadoc tags that are to be removed.
	 * @param change deletions to apply ot tag change
	 */
	public void addRemoval(JavadocEdit change)
	{
		changes.addRemoval(change);
	}

	/**
	 * Appends a set of javadoc tags that are to be modified
	 * @param change modifications to apply to javadoc
	 */
	public void addModification(JavadocEdit change)
	{
		changes.addModification(change);
	}
	
	/**
	 * Perform all remove, addition, and modification changes
	 * since the last set of changes.
	 * 
	 * @param aPreferences JavadocPreferences stored for
	 * the given java element.
	 */
	public void performChanges(JavadocPreferences aPreferences)
	{
		try {
			// A failure is only logged, so the caller gets no sign that the changes were not
			// applied.
			changes.perform(aPreferences);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}
	
	/**
	 * Retrieves the list of all tags in the javadoc
	 * @param aPreferences JavadocPreferences defined for the file
	 * @return all tags for the javadoc
	 */
	public TagInfo[] getTags(JavadocPreferences aPreferences) {
		return getJavadocTagAnalyzer().getTags(aPreferences);
	}

	/**
	 * Retrieves a list of javadoc tags that match one of the given tags
	 * @param aPreferences JavadocPreferences defined for the file
	 * @param tagNames the list of tags to return
	 * @return all tags for the javadoc
	 */
	public TagInfo[] getTags(JavadocPreferences aPreferences, String[] tagNames) {
		return getJavadocTagAnalyzer().getTags(aPreferences, tagNames);
	}

	/**
	 * Retrieves the raw source of the javadoc comment
	 * @return source code for javadoc
	 */
	protected String getJavadocSource()
	{
		// if javadoc source cached, return it
		if (javadocSource != null)
		{
			return javadocSource;
		}
		
		// *** find sourceOffset ***
		if (scanSourceOffset() == false)
		{
			return "";
		}

		// validate source isn't null
		String source = getSource();
		if (source == null)
		{
			return "";
		}
		
	//**** first, find the start of java doc ****
		int sourceIndex = 0;
		int sourceLength = source.length();

		// determine state for java scanner (prevChar, prevPrevChar)
		char prevPrevChar = ' ';
		char prevChar = ' ';
		boolean blnFoundJavadoc = false; // TRUE, if found start of java doc
		// scan for the start of the javadoc
		while( sourceIndex < sourceLength )
		{
			char chr = source.charAt(sourceIndex);
			// check for begin of Java Doc
			if( chr == '*' && prevChar == '*' && prevPrevChar == '/' )
			{
				// doubly-verify we have an open comment start here with simple next peek for '/'
				// we know the char after the current one exists, but the '/' may not -- so
				// first check the end of file condition
				int lookAheadSourceIndex = sourceIndex + 1;
				if( lookAheadSourceIndex < sourceLength )
				{
					char nextChar = source.charAt( lookAheadSourceIndex );
					if( nextChar != '/' )
					{
						/* found javadoc */
						blnFoundJavadoc = true;
						break;
					}
				}
			}
			
			// store off chars for next iteration
			prevPrevChar = prevChar;
			prevChar = chr;
			sourceIndex++;
		}
		
		if( blnFoundJavadoc == false )
		{
			return "";
		}
		
		// java doc begins at the '/' of '/**'
		int javaDocBeginIndex = sourceIndex - 2;


	//**** next, find the end of java doc ****
		prevChar = ' '; // init prev char for look-behind scanning
		boolean blnFoundJavadocEnd = false;
		while( sourceIndex < sourceLength )
		{
			char chr = source.charAt(sourceIndex);
			// check for end of comments
			if( chr == '/' && prevChar == '*' )
			{
				// found comments
				blnFoundJavadocEnd = true;
				break;
			}
			
			// set prev char for next iteration
			prevChar = chr;			
			sourceIndex++;
		}
		
		if( blnFoundJavadocEnd == false )
		{
			return "";
		}
		
		// store end of comment as one char beyond the '/'
		int javaDocEndIndex = sourceIndex + 1;
		
		// store off the offset of the start of the javadoc
		startOfCommentIndex = javaDocBeginIndex;
		
	//**** finally, rewind so the endOfCommentIndex is before the closing '*'s ****
		// rewind so end index points right before closing '*/'
		sourceIndex--;
		
		// while char is still '*', keep moving back
		// until char != '*'
		char chr = source.charAt(sourceIndex);
		while( chr == '*' )
		{
			sourceIndex--;
			chr = source.charAt(sourceIndex);
		}
		// now we have found the endOfCommentIndex
		endOfCommentIndex = sourceIndex;
		
		// return substring of javadoc
		javadocSource = source.substring( javaDocBeginIndex, javaDocEndIndex );
		return javadocSource;
	}


	/**
	 * Scans for the offset to the member contained in a compilation unit
	 * @return true if a javadoc comment was found before the member
	 */
	private boolean scanSourceOffset()
	{
		// Reset first so that every exit leaves the relative offset at 0 or more.
		sourceOffset = 0;
		
		// first, check the source of the member
		String source = getSource();
		if (source == null)
		{
			return false;
		}
		int sourceLength = source.length();

		// init state variables for the scanner
		char prevPrevChar = ' ', prevChar = ' ';
    boolean blnInComment = false;
    boolean blnIsSlashStarComment = false;

    // keep scanning the leading comments until a javadoc is found
    // or a character outside a comment marks the start of the member
		for (int sourceIndex = 0; sourceIndex < sourceLength; sourceIndex++)
		{
			char chr = source.charAt(sourceIndex);
			// see if already in a comment
			if (blnInComment) // TRUE, we are in a comment --> scanning 
			{
				// check for begin of Java Doc;  exit as soon as we find '/**'
				if( blnIsSlashStarComment == true && chr == '*' && prevChar == '*' && prevPrevChar == '/' )
				{
					// doubly-verify we have an open comment start here with simple next peek for '/'
					// we know the char after the current one exists, but the '/' may not -- so
					// first check the end of file condition
					int lookAheadSourceIndex = sourceIndex + 1;
					if( lookAheadSourceIndex < sourceLength )
					{
						char nextChar = source.charAt( lookAheadSourceIndex );
						// we will only terminate as soon as we encounter '/**', not '/*/'
						if( nextChar != '/' )
						{
							/* found javadoc */
							sourceOffset = 0; // set to 0 for beginning of java element
							return true;
						}
					}
				}
				
				// look for end of comments; either '\r' or '\n' if line comments, otherwise, end of slash-star
				// clear state variables
        if (blnIsSlashStarComment == true && chr == '/' && prevChar == '*')
        {
          blnInComment = false;
          blnIsSlashStarComment = false;
        }
        else if( blnIsSlashStarComment == false && ( chr == '\r' || chr == '\n' ) )
        {
        	// line comments are terminated by cr/lf
          blnInComment = false;
          blnIsSlashStarComment = false;
        }
			}
			else // we are not in a comment --> scanning..
			{
				// A lone '/' is not yet the member; the following character decides whether it
				// opens a comment.
				if( prevChar == '/' && ( chr == '*' || chr == '/' ) )
				{
					blnInComment = true;	
          blnIsSlashStarComment = chr == '*'; // slash slash is line comment
				}
        else if( !Character.isWhitespace(chr) && chr != '/' )
        {
          // any other character outside a comment is the start of the
          // member itself, so there is no javadoc comment
          sourceOffset = sourceIndex;
          return false;
        }
				
			}
			
			// store off chars for next iteration
			prevPrevChar = prevChar;
			prevChar = chr;
			
		}
		// passed entire source without finding beginning of java element
		sourceOffset = 0;
		return false;
	}

	
	/**
	 * Convenience method for creating tags for synthesizing traversal of tags
	 * @param fullTag the full javadoc tag text
	 * @return synthesized tag info
	 */
	protected TagInfo synthesizeTag(StringBuffer fullTag)
	{
		String text = fullTag.toString();
		/* tag starts at zero, begin indent = 0 */
		return new TagInfo(text, 0, text.indexOf('@'), text.length()-1);
	}
	
	/**
	 * Convenience method for creating tags for synthesizing traversal of tags
	 * @param fullTag full javadoc tag text
	 * @return synthesized tag info
	 */
	protected TagInfo synthesizePseudoTag(StringBuffer fullTag)
	{
		String text = fullTag.toString();
		/* tag starts at zero, begin indent = 0 */
		return new PseudoTagInfo(text, 0, text.indexOf('@'), text.length()-1);
	}
	
	/**
	 * Build text for a new javadoc comment
	 */
	public TagInfo createCommentBegin( JavadocPreferences aPreferences)
	{
		if( element instanceof IField )
		{
			return createFieldCommentBegin(aPreferences);
		}
		else if( element instanceof IMethod )
		{
			return createMethodCommentBegin(aPreferences);
		}
		
		StringBuffer commentBegin = new StringBuffer();
		commentBegin.append(COMMENT_BEGIN_STRING);
		commentBegin.append(END_OF_LINE_STRING);
		commentBegin.append(getIndentation());
		
		return synthesizePseudoTag(commentBegin);
	}
	
	/**
	 * Build text for a new javadoc comment for a field (so as to include
	 * information about constants)
	 */
	public TagInfo createFieldCommentBegin( JavadocPreferences aPreferences)
	{
		StringBuffer commentBegin = new StringBuffer();
		commentBegin.append(COMMENT_BEGIN_STRING);
		commentBegin.append(END_OF_LINE_STRING);
		commentBegin.append(getIndentation());
		commentBegin.append(getCommentPrefix(aPreferences));
		commentBegin.append("Field "); // NON-NLS
		commentBegin.append(element.getElementName());
		commentBegin.append('.');
		commentBegin.append(END_OF_LINE_STRING);
		commentBegin.append(getIndentation());

		if( element instanceof IField )
		{
			// check constant
			IField fieldMember = (IField) element;
			Object constantValue;
			try
			{
				// If reading the constant fails, the trimmed text after the first '=' in the field
				// source is used instead.
				constantValue = fieldMember.getConstant();
			}
			catch(Exception e)
			{
				String source;
				try
				{
					source = fieldMember.getSource();
				}
				catch (JavaModelException ex)
				{
					source = null;
				}
				
				// fall back to the text after '=' in the field source
				constantValue = null;

				if( source != null )
				{
					int index = source.indexOf('=');
					if( index >= 0 )
					{
						constantValue = source.substring(index+1).trim();
					}
				}
			}
			// check instanceof values
			if( constantValue instanceof String )
			{
				// quote string
				constantValue = new StringBuffer("\"").append(
					(String)constantValue).append("\"").toString();
			}
			else if( constantValue instanceof Number )
			{
				constantValue = constantValue.toString();
			}
			else if( constantValue instanceof Boolean )
			{
				constantValue = constantValue.toString();
			}
			else
			{
				constantValue = null; // null for anything unexpected
			}
			
			// if !null, then we have a constant
			if( constantValue instanceof String )
			{
				commentBegin.append(getCommentPrefix(aPreferences));
				commentBegin.append("(value is "); // NON-NLS
				commentBegin.append( (String)constantValue );
				commentBegin.append(')');
				commentBegin.append(END_OF_LINE_STRING);
				commentBegin.append(getIndentation());
			}
		}
		
		return synthesizePseudoTag(commentBegin);
	}
	
	/**
	 * Build text for a new javadoc comment for a method (so as to include
	 * information about constructors)
	 */
	public TagInfo createMethodCommentBegin( JavadocPreferences aPreferences)
	{
		StringBuffer commentBegin = new StringBuffer();
		commentBegin.append(COMMENT_BEGIN_STRING);
		commentBegin.append(END_OF_LINE_STRING);
		commentBegin.append(getIndentation());

		// determine if a constructor
		boolean blnIsConstructor;
		try { 
			// A failure while checking for a constructor treats the member as an ordinary method.
			blnIsConstructor = element instanceof IMethod && 
				((IMethod)element).isConstructor(); 
		} catch (JavaModelException exception) {
			blnIsConstructor = false;
		}
		
		commentBegin.append(getCommentPrefix(aPreferences));
		// For example, for bar the line is the prefix, then "Method bar.", then a line break and
		// the indentation.
		commentBegin.append(blnIsConstructor ? "Constructor for " : "Method ");
		commentBegin.append(element.getElementName());
		commentBegin.append('.');
		commentBegin.append(END_OF_LINE_STRING);
		commentBegin.append(getIndentation());
		
		return synthesizePseudoTag(commentBegin);
	}
	
	/**
	 * Build the end portion of a new javadoc comment
	 */
	public TagInfo createCommentEnd()
	{
		StringBuffer commentEnd = new StringBuffer();
		commentEnd.append(COMMENT_END_STRING);
		commentEnd.append(END_OF_LINE_STRING);
		commentEnd.append(getIndentation());

		return synthesizePseudoTag(commentEnd);
	}
	
	/**
	 * Test if a javadoc comment exists for this element
	 */
	public boolean hasCommentHeader()
	{
		if (getJavadocSource().length() > 1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Adds the comment prefix (ex. ' * ') to the string buffer
	 */
	protected void appendCommentPrefix( JavadocPreferences aPreferences, StringBuffer buf)
	{
		buf.append(getCommentPrefix(aPreferences));
	}
	
	/**
	 * Adds the new line with prefix to a string buffer
	 */
	protected void appendCommentSuffix( StringBuffer buf)
	{
		buf.append(getCommentSuffix());
	}
	
	/**
	 * Joins the lines of the source, putting a new line plus indentation
	 * before each but the first line
	 * @param orig the unmodified source string that needs formatting
	 */
	protected String applyIndentation( String orig)
	{
		// readLine drops the line terminators, so a trailing line break is lost. "a\nb\n" becomes
		// "a", a line break, the indentation, then "b".
		BufferedReader bufReader = new BufferedReader( new StringReader( orig));

		try {
			String line = bufReader.readLine();
			// Empty input comes back unchanged.
			if( line == null ) return orig;

			String indentation = getCommentSuffix();
			StringBuffer formatted = new StringBuffer(line);			
			line = bufReader.readLine();
			while( line != null)
			{
				formatted.append( indentation);
				formatted.append( line);
				line = bufReader.readLine();
			}

			return formatted.toString();
		} catch( IOException e) {
			// An open StringReader does not fail on read, so an IOException is rethrown unchecked.
			throw new Error( e.getMessage());
		}
	}
	
	/**
	 * Retrieves the string used as a new line for generated javadoc comments.
	 * @return string to be used as a new line
	 */
	private String getCommentSuffix()
	{
		// Every generated piece ends with this, so the following line starts at the element's
		// indentation.
		return new StringBuffer(END_OF_LINE_STRING).append(getIndentation()).toString();
	}

	/**
	 * Retrieve comment prefix as a string
	 * @return string to use as javadoc prefix
	 */
	private String getCommentPrefix( JavadocPreferences aPreferences)
	{
		// aPreferences must not be null; it is dereferenced here.
		return aPreferences.getCommentPrefixString();
	}
	
}
