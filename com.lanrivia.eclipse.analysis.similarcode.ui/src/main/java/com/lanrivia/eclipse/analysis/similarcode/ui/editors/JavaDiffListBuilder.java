/*
 * Specializes DiffListBuilder so that each compared string is split into tokens by a
 * JavaTokenComparator; JavaMergeViewer creates it when it builds the diff list.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.ui.internal.JavaTokenComparator;

import org.eclipse.compare.contentmergeviewer.ITokenComparator;

public class JavaDiffListBuilder extends DiffListBuilder {

	public JavaDiffListBuilder(SideBySideProvider sideBySideProvider) {
		super(sideBySideProvider);
	}

	protected ITokenComparator createTokenComparator(String s) {
		return new JavaTokenComparator(s, true);
	}

}
