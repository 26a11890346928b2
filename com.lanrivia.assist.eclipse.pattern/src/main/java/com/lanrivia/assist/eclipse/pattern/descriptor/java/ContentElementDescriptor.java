package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

/**
 * Supplies raw body text. Each leading tab marks one nesting level, which DescriptorWithContents
 * converts into the context's indentation.
 */
public interface ContentElementDescriptor
{
/**
 * Append the contents of the receiver to the given buffer.
 * 
 * @param buffer a StringBuffer
 * @param context a RealizationContext
 * @exception RealizationException  Thrown if anything goes wrong.
 */
public void addContentTo(StringBuffer buffer, RealizationContext context) throws RealizationException;
}
