package com.lanrivia.eclipse.model.jsp.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of nodes: the top nodes of a page, or the children of a node.
 */
public class Nodes
{
    private final List<Node> nodes = new ArrayList<Node>();

    public int size()
    {
        return nodes.size();
    }

    public Node getNode(int index)
    {
        return nodes.get(index);
    }

    /**
     * Appends the node; used by the parser.
     */
    public void add(Node node)
    {
        nodes.add(node);
    }
}
