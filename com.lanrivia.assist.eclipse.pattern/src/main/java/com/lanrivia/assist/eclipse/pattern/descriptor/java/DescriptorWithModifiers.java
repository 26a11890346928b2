package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Common code for all java elements that have modifiers.
 */
public abstract class DescriptorWithModifiers extends AbstractDescriptor
{

	// custom data
	protected Template modifiersTemplate;
	protected JavadocDescriptor javadoc;
	/**
	 * The elements are filtered with instanceof when read, because subclasses add other descriptor
	 * types to this same list.
	 */
	protected ArrayList elements = new ArrayList(); // ModifierContainingDescriptor

	/**
	 * sortModifierList moves each listed modifier to the end in this order, so modifiers not
	 * listed here keep their place at the front. For example, ["final", "static", "public"]
	 * becomes "public static final".
	 */
	protected final static String[] ModifierOrder = { "public", "protected", "private", "abstract", "static", "final", "synchronized", "native", "transient", "volatile", "strictfp" };

	/**
	 * Gets the modifiersTemplate.
	 * @return Returns ModifiersTemplate
	 */
	public Template getModifiersTemplate()
	{
		return modifiersTemplate;
	}
	/**
	 * Sets the modifiersTemplate.
	 * @param modifiersTemplate The modifiersTemplate to set
	 */
	public void setModifiersTemplate(Template modifiersTemplate)
	{
		this.modifiersTemplate = modifiersTemplate;
	}
	public void addElement(ModifierContainingDescriptor element)
	{
		elements.add(element);
	}
	public JavadocDescriptor getJavadoc()
	{
		return javadoc;
	}
	/**
	 * Sets the javadoc.
	 * @param descriptor The javadoc to set
	 */
	public void setJavadoc(JavadocDescriptor descriptor)
	{
		this.javadoc = descriptor;
	}

	/**
	 * Gets a legal sequence of modifiers to use for an
	 * java element.
	 */
	protected String getModifiers(RealizationContext context) throws RealizationException 
	{
		// This can return null when no modifiers are collected, not an empty string.
		return printModifiers(getModifierList(context));
	}

	/**
	 * Gets a legal sequence of modifiers, each in a seperate entry
	 * (without any extra spaces of lost entires).
	 */
	protected ArrayList getModifierList(RealizationContext context) throws RealizationException 
	{
		ArrayList modifiers = new ArrayList();

		// add modifiers from all representations
		for(int i=0, limit=elements.size(); i<limit; i++)
		{
			Object item = elements.get(i);
			// Entries added through a subclass's addElement may not be
			// ModifierContainingDescriptors, so they contribute no modifiers here.
			if (!(item instanceof ModifierContainingDescriptor)) continue;
			ModifierContainingDescriptor descriptor = (ModifierContainingDescriptor)item;
			descriptor.addModifiersTo(modifiers, context);
		}

		// add other modifiers
		if (modifiersTemplate != null)
		{
			// Template modifiers come after those from the elements. The order does not matter
			// because printModifiers sorts the list.
			String[] newModifiers = StringUtilities.splitString(modifiersTemplate.generateSource(context.getEvaluationContext()), " ", true);
			for(int i=0; i<newModifiers.length; i++) modifiers.add(newModifiers[i]);
		}

		return modifiers;

	}

	/**
	 * Gets a javadocced comment in the specified realization context.
	 */
	protected void appendJavadocTo(StringBuffer buffer, RealizationContext context) throws RealizationException
	{
		if (javadoc == null)
		{
			return; // no comment
		}
		else
		{
			String indentation = context.getIndentation( 0 );

			buffer.append(indentation);
			buffer.append("/**");
			buffer.append("\n");

			String[] lines = javadoc.getLines(context);
			for( int i=0; i<lines.length; i++ )
			{
				buffer.append(indentation);
				// An empty line gets " *" with no trailing space.
				if (lines[i].length() > 0)
				{
					buffer.append(" * ");
					buffer.append(lines[i]);
					buffer.append("\n");
				}
				else
				{
					buffer.append(" *");
					buffer.append("\n");
				}
			}

			buffer.append(indentation);
			buffer.append(" */");
			buffer.append("\n");
		}
	}

	/**
	 * Prints a list of modifiers separated by spaces (incorrect order ok).
	 * Returns null if there are no modifiers.
	 */
	protected String printModifiers(ArrayList modifiers)
	{
		// sort the modifier list so it makes sense
		sortModifierList(modifiers);

		StringBuffer buffer = new StringBuffer();

		for(int i=0, limit=modifiers.size(); i<limit; i++)
		{
			if (i > 0) buffer.append(" ");
			buffer.append(modifiers.get(i));
		}

		// Callers must handle null. FieldDescriptor checks for both null and empty.
		return (buffer.length() == 0) ? null : buffer.toString();
	}
	/**
	 * Sort the modifier array according to the "order" list.
	 * @param modifiers ArrayList
	 */
	protected void sortModifierList(ArrayList modifiers)
	{
		// Only the first occurrence of a modifier is moved, so duplicates stay in the list.
		for( int i = 0; i < ModifierOrder.length; i++ )
		{
			String modifier = ModifierOrder[ i ];
			if (modifiers.contains(modifier))
			{
				// put modifier at the end
				modifiers.remove(modifier);
				modifiers.add(modifier);
			}
		}
	}

	/**
	 * Merge modifiers.
	 */
	protected void mergeModifiers(IMember element, ArrayList newModifiers) throws JavaModelException
	{
		IBuffer buffer = null;
		try
		{
			// The flags are read before any edits, so the later checks see the member's original
			// modifiers.
			int oldModifierFlags = element.getFlags();

			buffer = element.getCompilationUnit().getBuffer();

			// locate start of the modifiers in the source
			int sourcePosition = findStartOfModifiers(buffer, element.getSourceRange().getOffset());

			// adjust the modifiers that can be replaced
			if (Flags.isPublic( oldModifierFlags ))
			{
				// do nothing (public cannot be replaced with other modifiers
			}
			else if (Flags.isProtected( oldModifierFlags ))
			{
				// Visibility is only ever widened or kept. A new list without "public" leaves
				// "protected" as it is.
				if (newModifiers.contains( "public" )) sourcePosition = replaceModifier(buffer, "protected", "public", sourcePosition);
			}
			else if (Flags.isPrivate( oldModifierFlags ))
			{
				// A private member whose new list names no visibility loses "private" and becomes
				// package visible. removeModifier deletes text after sourcePosition, so the
				// position stays valid.
				if (newModifiers.contains("public"))         sourcePosition = replaceModifier(buffer, "private", "public", sourcePosition);
				else if (newModifiers.contains("protected")) sourcePosition = replaceModifier(buffer, "private", "protected", sourcePosition);
				else if (newModifiers.contains("private"))   { /* ok */ }
				else                                         removeModifier(buffer, "private", sourcePosition);
			}
			else
			{
				// package default (no modifier) visibility so add it in the appropriate space
				if (newModifiers.contains("public"))    sourcePosition = addModifier(buffer, "public", sourcePosition, false, newModifiers);
				else if (newModifiers.contains("protected")) sourcePosition = addModifier(buffer, "protected", sourcePosition, false, newModifiers);
			}

			// check the optional modifiers (each one is inserted at the same position)
			addModifier(buffer, "abstract", sourcePosition, Flags.isAbstract(oldModifierFlags), newModifiers);
			addModifier(buffer, "static", sourcePosition, Flags.isStatic(oldModifierFlags), newModifiers);
			addModifier(buffer, "final", sourcePosition, Flags.isFinal(oldModifierFlags), newModifiers);
			addModifier(buffer, "synchronized", sourcePosition, Flags.isSynchronized(oldModifierFlags), newModifiers);
			addModifier(buffer, "native", sourcePosition, Flags.isNative(oldModifierFlags), newModifiers);
			addModifier(buffer, "transient", sourcePosition, Flags.isTransient(oldModifierFlags), newModifiers);
			addModifier(buffer, "volatile", sourcePosition, Flags.isVolatile(oldModifierFlags), newModifiers);
			addModifier(buffer, "strictfp", sourcePosition, Flags.isStrictfp(oldModifierFlags), newModifiers);

			// write it out
			buffer.save(null, false);
			element.getCompilationUnit().makeConsistent(null);
		}
		finally
		{
			// The buffer is closed even when a JDT call throws.
			if (buffer != null) buffer.close();
		}
	}

	/**
	 * Finds the first modifier in the buffer.  Skips whitespace and
	 * comments from the start position and stops at the first other
	 * character.
	 */
	protected int findStartOfModifiers(IBuffer buffer, int start)
	{
		// find what comes before the character
		String contents = buffer.getContents();
		int bufferLength = contents.length();

		// A line comment stops on its newline character. The loop increment then steps past that
		// character.
		for(int i=start; i<bufferLength; i++)
		{
			char c = contents.charAt(i);

			// skip over whitespace
			if (Character.isWhitespace( c ))
			{
			}
			else if (contents.startsWith("//", i))
			{
				// skip to end of line comment
				for( i+=2; i < bufferLength; i++ )
				{
					c = contents.charAt(i);
					if (c == '\r' || c == '\n') break;
				}
			}
			else if (contents.startsWith("/*", i))
			{
				// skip to end of block comment (the loop increment steps past the closing '/')
				i = contents.indexOf("*/", i+2);
				// An unterminated block comment consumes the rest of the buffer.
				i = (i < 0) ? bufferLength : i+1;
			}
			else
			{
				return i;
			}
		}

		// If only whitespace and comments follow, the end of the buffer is returned. A start past
		// the end is returned unchanged.
		return Math.max(start, bufferLength);
	}

	/**
	 * Adds the specified modifier to the source where appropriate.
	 */
	protected int addModifier(IBuffer buffer, String modifierName, int sourcePosition, boolean oldModifierExists, ArrayList modifiers)
	{
		// A keyword the member already has is never inserted again. The position moves past it
		// instead.
		if (oldModifierExists)
		{
			// find the next space and adjust source position
			String contents = buffer.getContents();
			sourcePosition = contents.indexOf(modifierName, sourcePosition)+modifierName.length();
			while (Character.isWhitespace( contents.charAt( sourcePosition+1 )))
			{
				sourcePosition++;
			}
			return sourcePosition;
		}
		else if (modifiers.contains( modifierName ))
		{
			// The insert includes a trailing space. For "static" at 10 the return value is 17,
			// just after "static ".
			buffer.replace(sourcePosition, 0, modifierName+" ");
			return sourcePosition+modifierName.length()+1;
		}
		else
		{
			return sourcePosition;
		}
	}

	/**
	 * Removes the old modifier and inserts the new modifier at the source position.
	 */
	protected int replaceModifier(IBuffer buffer, String oldModifierName, String newModifierName, int sourcePosition)
	{
		// The old keyword is removed first. Inserting first would shift its offset and break the
		// indexOf search.
		String contents = buffer.getContents();
		int index = contents.indexOf(oldModifierName, sourcePosition);
		int count = oldModifierName.length();
		// One whitespace character after the keyword is removed with it, so no double space is
		// left.
		if (Character.isWhitespace( contents.charAt( index+count )))
		{
			count++;
		}
		buffer.replace(index, count, "");
		buffer.replace(sourcePosition, 0, newModifierName+" ");
		// For "protected void" at 0, this yields "public void" and returns 7.
		return sourcePosition+newModifierName.length()+1;
	}

	/**
	 * Removes the specified modifier at the source position.
	 */
	protected void removeModifier(IBuffer buffer, String oldModifierName, int sourcePosition)
	{
		String contents = buffer.getContents();
		sourcePosition = contents.indexOf(oldModifierName, sourcePosition);
		int count = oldModifierName.length();
		// As in replaceModifier, a single following whitespace character is removed together with
		// the keyword.
		if (Character.isWhitespace( contents.charAt( sourcePosition+count )))
		{
			count++;
		}
		buffer.replace(sourcePosition, count, "");
	}

}
