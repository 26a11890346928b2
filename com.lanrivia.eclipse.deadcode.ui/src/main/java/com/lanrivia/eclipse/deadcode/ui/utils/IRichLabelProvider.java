package com.lanrivia.eclipse.deadcode.ui.utils;

/**
 * A label provider that gives styled labels; see {@link ColoredViewersManager}.
 */
public interface IRichLabelProvider
{
	StyledString getRichTextLabel(Object element);
}
