/*
 * Treats two flat node lists as equal when they have the same size and each pair at the same index
 * matches under JDT's default ASTMatcher.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;

public class AstFlatNodeListEqualsComparator extends
        AstFlatNodeListComparator {
    ASTMatcher matcher = new ASTMatcher();

    public boolean compare(ICompilationUnit cu1, ICompilationUnit cu2,
            List nodes1, List nodes2) {
        if (nodes1.size() != nodes2.size())
            return false;
        // After the size check, min equals the size of both lists.
        int min = Math.min(nodes1.size(), nodes2.size());
        for (int i = 0; i < min; i++) {
            ASTNode n1 = (ASTNode) nodes1.get(i);
            ASTNode n2 = (ASTNode) nodes2.get(i);
            if (!n1.subtreeMatch(matcher, n2))
                return false;
        }
        return true;
    }
}
