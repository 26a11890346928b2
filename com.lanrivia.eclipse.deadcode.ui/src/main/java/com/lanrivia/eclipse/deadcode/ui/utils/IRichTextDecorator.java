package com.lanrivia.eclipse.deadcode.ui.utils;

/**
 * Adds styles to a styled label and returns it.
 */
public interface IRichTextDecorator
{
	StyledString decorateRichText(StyledString text);
}
