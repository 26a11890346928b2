/*
 * Abstract strategy deciding whether two flat node lists from two compilation units match.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;

public abstract class AstFlatNodeListComparator {
    public abstract boolean compare(ICompilationUnit cu1, ICompilationUnit cu2,
            List nodes1, List nodes2);
}
