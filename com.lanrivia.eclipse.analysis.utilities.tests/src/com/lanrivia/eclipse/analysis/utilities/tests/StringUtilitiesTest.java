/*
 * Pins the behaviour of StringUtilities that callers depend on. This covers splitting with and
 * without trimming or empty pieces, merging, Java escape encoding, whole-string wildcard matching,
 * English plural forms and assorted text edits. Each test states its input and expected output
 * directly.
 */
package com.lanrivia.eclipse.analysis.utilities.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.junit.Test;

public class StringUtilitiesTest
{
	@Test
	public void splitKeepsEmptyPiecesUnlessAskedNotTo()
	{
		// preference readers rely on "" giving one empty piece, and on the four-argument form
		// dropping it
		assertArrayEquals(new String[] {""}, StringUtilities.splitString("", ",", true));
		// With true the pieces come back trimmed, " a " becoming "a", and the empty piece between
		// the two commas stays.
		assertArrayEquals(new String[] {"a", "", "b"}, StringUtilities.splitString(" a ,, b", ",", true));
		// The four-argument form with false, true neither trims nor drops, so the spaces around a
		// and b survive.
		assertArrayEquals(new String[] {" a ", "", " b"}, StringUtilities.splitString(" a ,, b", ",", false, true));
		// With true, false the pieces are trimmed and the empty ones are dropped, including the
		// one after the trailing comma.
		assertArrayEquals(new String[] {"a", "b"}, StringUtilities.splitString(" a ,, b,", ",", true, false));
		// With empty pieces dropped, an empty input gives no pieces at all, unlike the one empty
		// piece above.
		assertArrayEquals(new String[0], StringUtilities.splitString("", ",", false, false));
	}

	@Test
	public void splitRangeEndIsExclusiveAndSeparatorsMayBeSeveral()
	{
		// "high+medium>10" up to the '>' gives both severities
		String threshold = "high+medium>10";
		// indexOf gives 11 and the end is exclusive, so only "high+medium" is split.
		assertArrayEquals(new String[] {"high", "medium"},
			StringUtilities.splitString(threshold, 0, threshold.indexOf('>'), "+", true, false));
		String pattern = "foo AND bar+baz";
		// The final false drops the empty pieces that fall between adjacent separators, such as a
		// space next to AND, leaving just the three words.
		assertArrayEquals(new String[] {"foo", "bar", "baz"}, StringUtilities.splitString(pattern, 0,
			pattern.length(), new String[] {" ", "+", "&", "AND"}, true, false));
	}

	@Test
	public void mergeIsUndoneBySplit()
	{
		String[] names = {"java.lang.String", "", "java.util.*"};
		String merged = StringUtilities.mergeStrings(names, ";");
		assertEquals("java.lang.String;;java.util.*", merged);
		// Splitting with false keeps the empty middle name, so the three names come back
		// unchanged.
		assertArrayEquals(names, StringUtilities.splitString(merged, ";", false));
	}

	@Test
	public void escapesRoundTripAsJavaLiteral()
	{
		String value = "say \"hi\"\\\n\t\u00e9";
		String encoded = StringUtilities.encodeEscapes(value);
		// Each quote and backslash gains a backslash, newline and tab become their two-character
		// escapes, and the non-ASCII letter becomes a unicode escape with four hex digits.
		assertEquals("say \\\"hi\\\"\\\\\\n\\t\\u00e9", encoded);
		assertEquals(value, StringUtilities.decodeEscapes(encoded));
		// an unknown escape and a short unicode escape are kept as written
		assertEquals("a\\qb\\u12", StringUtilities.decodeEscapes("a\\qb\\u12"));
	}

	@Test
	public void wildcardsMatchWholeStringWithOtherCharactersLiteral()
	{
		assertTrue(StringUtilities.matches("*.xsd", "types.xsd"));
		// Plain matching is case-sensitive; matchesIgnoreCase is the case-blind form.
		assertFalse(StringUtilities.matches("*.xsd", "types.XSD"));
		assertTrue(StringUtilities.matchesIgnoreCase("*.xsd", "types.XSD"));
		// The pattern must cover the whole string, so text after .xsd makes it fail.
		assertFalse(StringUtilities.matches("*.xsd", "types.xsd.bak"));
		// The ? takes exactly the V, and the trailing * takes "At".
		assertTrue(StringUtilities.matches("get?alue*", "getValueAt"));
		// Brackets and the exclamation mark match only themselves, not as character classes.
		assertTrue(StringUtilities.matches("*<![CDATA[*", "x<![CDATA[y"));
		// The string ends in b rather than c, so no way of filling the two stars can match.
		assertFalse(StringUtilities.matches("a*b*c", "abxc b"));
		assertTrue(StringUtilities.matchesAny(new String[] {"*.txt", "/tmp/*"}, "/TMP/x", true));
	}

	@Test
	public void pluralRules()
	{
		// Only a count of one keeps the singular: zero and three both take the plural, with -ss
		// becoming -sses and -y becoming -ies.
		assertEquals("1 rule", StringUtilities.printPlural(1, "rule"));
		assertEquals("3 unused classes", StringUtilities.printPlural(3, "unused class"));
		assertEquals("0 properties", StringUtilities.printPlural(0, "property"));
		// Irregular plurals are known, and a word such as status that ends in s but is singular is
		// left as it is.
		assertEquals("children", StringUtilities.pluralize("child"));
		assertEquals("value", StringUtilities.singularize("values"));
		assertEquals("box", StringUtilities.singularize("boxes"));
		assertEquals("status", StringUtilities.singularize("status"));
		assertTrue(StringUtilities.isPlural("entries"));
		assertFalse(StringUtilities.isPlural("entry"));
		assertTrue(StringUtilities.isSingular("entry"));
	}

	@Test
	public void textRules()
	{
		// Everything between '<' and its matching '>' is removed, nested pairs included, which
		// strips the generic arguments from a type signature.
		assertEquals("Ljava/util/Map;", StringUtilities.removeEnclosedSubstrings("Ljava/util/Map<TK;Ljava/util/List<TV;>;>;", '<', '>'));
		// Each ".." is replaced by one dot, scanning left to right.
		assertEquals("a.b.c", StringUtilities.replaceAll("a..b..c", "..", "."));
		// Replaces the one character at offset 4, the A of testA.
		assertEquals("testB()", StringUtilities.replace("testA()", 4, 1, "B"));
		assertEquals(2, StringUtilities.occurencesOf("java.util.x", "."));
		// Whitespace is ignored entirely rather than collapsed, so "x = 1" equals "x=1 " and the
		// trailing newline does not count.
		assertTrue(StringUtilities.equalIgnoringWhitespace("int x = 1;", "int x=1 ;\n"));
		// Each ampersand is doubled.
		assertEquals("Fish && Chips", StringUtilities.encodeAmps("Fish & Chips"));
		assertEquals("By Severity", StringUtilities.toTitleCase("by severity"));
	}
}
