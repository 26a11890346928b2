/*
 * Finds the fully qualified names of a fixed set of types inside arbitrary text using one
 * Aho-Corasick automaton built and prepared in the constructor. findIn encodes the text as UTF-8,
 * walks the matches, drops any match followed by an identifier character or a dot, and returns the
 * types registered for the rest.
 */
package com.lanrivia.eclipse.analysis.deadcode.finders;

import com.lanrivia.eclipse.analysis.deadcode.ahocorasic.AhoCorasick;
import com.lanrivia.eclipse.analysis.deadcode.ahocorasic.SearchResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jdt.core.IType;

/**
 * Finds fully qualified names in text. Not regex based.
 */
public class FullyQualifiedNameSearcher {
	
	private final AhoCorasick stringSearcher = new AhoCorasick();
	private final int typeCount;

	public FullyQualifiedNameSearcher(IType[] types) {
		for (int i = 0; i < types.length; i++) {
			IType type = types[i];
			stringSearcher.add(type.getFullyQualifiedName(), type);
		}
		stringSearcher.prepare();
		typeCount = types.length;
	}

	public IType[] findIn(String string) {
		Collection results = new ArrayList(typeCount);
		try {
			byte[] bytes = string.getBytes("utf-8");
			for (Iterator iterator1 = stringSearcher.search(bytes); iterator1.hasNext();) {
				SearchResult result = (SearchResult)iterator1.next();
				int byteIndex = result.getLastIndex();
				// The byte at getLastIndex is read as the one after the match, and a match ending
				// the text is kept; for example x.Foo in "new x.Foo()" passes, but in "x.FooBar"
				// the B rejects it.
				if (byteIndex < bytes.length) {
					char subseqChar = (char) bytes[byteIndex];
					if (Character.isJavaIdentifierPart(subseqChar) || subseqChar == '.') {
						// The match failed the boundary tests
						continue;
					}
				}
				results.addAll(result.getOutputs());
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return (IType[])results.toArray(new IType[results.size()]);
	}
}
