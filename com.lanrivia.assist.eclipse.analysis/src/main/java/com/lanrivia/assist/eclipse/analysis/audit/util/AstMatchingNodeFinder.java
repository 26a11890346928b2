package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * Finds the nodes of a tree that match a given node structurally.
 */
public class AstMatchingNodeFinder
{
    /**
     * Return the nodes of the tree under the root (the root included) that match the pattern.
     */
    public static ASTNode[] findMatchingNodes(ASTNode root, final ASTNode pattern)
    {
        final List matches = new ArrayList();
        final ASTMatcher matcher = new ASTMatcher();
        root.accept(new ASTVisitor(true)
        {
            public void preVisit(ASTNode node)
            {
                if (node.subtreeMatch(matcher, pattern))
                {
                    matches.add(node);
                }
            }
        });
        return (ASTNode[]) matches.toArray(new ASTNode[matches.size()]);
    }
}
