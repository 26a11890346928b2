/*
 * Deletes the statements that lie at the top level of a matched source range from the block that
 * holds them, editing the parsed tree in place. It gets the outermost nodes of the range from
 * AstUtil and treats the first node's parent as the enclosing block. It then removes each node
 * from that block's statement list, and it returns null in every case.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.text.edits.TextEdit;

public class ReplaceNodesInRangeProcessor extends AstProcessor
{
    private IMatchedRegion  region;
    private final IMethodBinding     method;
    
    public ReplaceNodesInRangeProcessor(ICompilationUnit iunit, CompilationUnit unit, 
                                        IMatchedRegion region, IMethodBinding method)
    {
        super(iunit,unit);
        this.region = region;
        this.method = method;
    }
    
    public TextEdit process()
    {
        ASTNode[] nodes = AstUtil.getTopNodesInRange(iunit, unit, region.getStartPosition(), region.getLength());
        // An empty range leaves the tree untouched.
        if (nodes.length == 0)
        {
            System.out.println("No nodes");
            return null;
        }
        
        ASTNode fnode = nodes[0];
        System.out.println(new StringBuffer("Node  : ")
                           .append(fnode.getClass())
                           .toString()
                           );
        System.out.println(new StringBuffer("Parent: ")
                           .append(fnode.getParent().getClass())
                           .toString());
        // The first node must sit directly in a Block; any other parent type makes this cast throw
        // ClassCastException.
        Block block = (Block)fnode.getParent();
        block.statements().indexOf(fnode);
        for(int i = 0;i<nodes.length;i++)
        {
            ASTNode node = nodes[i];
            // ASTNode equality is identity, so removal succeeds only for nodes that are direct
            // statements of this same block; any other node is reported and left in place.
            boolean removed = block.statements().remove(node);
            if(!removed) System.out.println("Failed to remove node");
        }
        
        return null;
    }
}
