/*
 * Decides whether two node arrays are structurally equal. It flattens each array with
 * AstUtil.flatten and passes both lists, with their compilation units, to an equality-based list
 * comparator.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;

public class AstComparator {
    AstFlatNodeListComparator comparator = new AstFlatNodeListEqualsComparator();
    
    public boolean compare(ICompilationUnit cu1, ICompilationUnit cu2, ASTNode[] n1, ASTNode[] n2) {
        List flatNodes1 = AstUtil.flatten(n1);
        List flatNodes2 = AstUtil.flatten(n2);
        return comparator.compare(cu1,cu2,flatNodes1, flatNodes2);
    }
}
