/*
 * Turns template text into a Template made of literal SourceNodes and ScriptNodes. parse scans the
 * characters and collects literal text until it meets a "${" marker. parseScript then parses the
 * text up to the next closing brace with the shared ScriptParser and returns the index where
 * scanning resumes.
 */
package com.lanrivia.assist.eclipse.pattern.template;

import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.ScriptParser;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

public class EclipseTemplateParser
{
	protected ScriptParser scriptParser;

	public EclipseTemplateParser()
	{
		super();
		this.scriptParser = new ScriptParser();
	}

	static public Template parseTemplate( String sourceString )
	{
		return new EclipseTemplateParser().parse( sourceString );
	}

	/**
	 * '$$' yields one literal '$', and a '$' not followed by '{' stays literal. Literal runs pass
	 * through decodeEscapes. For example, "a$$b${x}c" gives SourceNode "a$b", a ScriptNode for
	 * "x", then SourceNode "c". Empty input gives a template with no children.
	 */
	public Template parse( String sourceString )
	{
		ArrayList children = new ArrayList();
		int len = sourceString.length();
		int i = 0;
		StringBuffer currentSourceBuffer = new StringBuffer();
		while ( i < len )
		{
			char ch = sourceString.charAt( i );
			if ( ch == '$' )
			{
				int j = i + 1;
				if ( j < len )
				{
					char ch2 = sourceString.charAt( j );
					if ( ch2 == '$' )
					{
						currentSourceBuffer.append( ch );
						i = i + 2;
					}
					else if ( ch2 == '{' )
					{
						// we have a script...
						if ( currentSourceBuffer.length() > 0 )
						{
							children.add( new SourceNode( StringUtilities.decodeEscapes( currentSourceBuffer.toString() ) ) );
							currentSourceBuffer = new StringBuffer();
						}
						i = parseScript( sourceString, i + 2, children );
					}
					else
					{
						// a lonesome $
						currentSourceBuffer.append( ch );
						i = i + 1;
					}
				}
				else
				{
					currentSourceBuffer.append( ch );
					i = i + 1;
				}
			}
			else
			{
				currentSourceBuffer.append( ch );
				i = i + 1;
			}
		}
		if ( currentSourceBuffer.length() > 0 )
		{
			children.add( new SourceNode( StringUtilities.decodeEscapes( currentSourceBuffer.toString() ) ) );
		}
		return new Template(( TemplateNode[] )children.toArray( new TemplateNode[ children.size() ] ) );
	}

	/**
	 * index points just past "${". The script ends at the first '}', so script text cannot contain
	 * one. Returns the index after that brace.
	 */
	protected int parseScript( String sourceString, int index, ArrayList children )
	{
		int cur = sourceString.indexOf( '}', index );
		if ( cur < 0 )
		{
			// no closing brace: keep the rest as literal text
			children.add( new SourceNode( StringUtilities.decodeEscapes( sourceString.substring( index - 2 ) ) ) );
			return sourceString.length();
		}
		String scriptSource = sourceString.substring( index, cur );
		Script script = this.scriptParser.parse( scriptSource );
		children.add( new ScriptNode( script ) );
		return cur + 1;
	}
}
