/*
 * Checks that StyledTextHolder strips b and i tags, keeps a lone '<' as text, and turns each tag
 * into a style range over the plain text.
 */
package com.lanrivia.common.ui.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.common.ui.util.StyledTextHolder;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.junit.Test;

public class StyledTextHolderTest
{
	@Test
	public void markupBecomesStylesOverThePlainText()
	{
		StyledTextHolder holder = new StyledTextHolder("<b>Title</b> a < b <i>open");
		assertEquals("Title a < b open", holder.getText());
		Iterator it = holder.getPresentation().getAllStyleRangeIterator();
		StyleRange bold = (StyleRange) it.next();
		assertEquals(0, bold.start);
		assertEquals(5, bold.length);
		assertEquals(SWT.BOLD, bold.fontStyle);
		// An unclosed tag runs to the end of the text.
		StyleRange italic = (StyleRange) it.next();
		// Offsets: 'Title' fills 0 to 4, ' a < b ' brings the plain text to 12, and the unclosed
		// 'open' covers 12 to 15, a length of 4.
		assertEquals(12, italic.start);
		assertEquals(4, italic.length);
		assertEquals(SWT.ITALIC, italic.fontStyle);
	}
}
