package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * The declaration and assignments of one variable that may have given it its current value, each
 * with the block depth where it stands. An assignment at some depth supersedes the ones recorded at
 * that depth or deeper, since it runs after them whenever it runs; an assignment in a deeper block
 * may not run, so it supersedes nothing recorded at a shallower depth.
 */
class AssignmentSet
{
    private final ArrayList nodes = new ArrayList(2);

    private final ArrayList depths = new ArrayList(2);

    public void add(ASTNode node, int blockDepth)
    {
        for (int i = nodes.size() - 1; i >= 0; i--)
        {
            if (((Integer) depths.get(i)).intValue() >= blockDepth)
            {
                nodes.remove(i);
                depths.remove(i);
            }
        }
        nodes.add(node);
        depths.add(Integer.valueOf(blockDepth));
    }

    public ASTNode[] copyToArray()
    {
        return (ASTNode[]) nodes.toArray(new ASTNode[nodes.size()]);
    }
}
