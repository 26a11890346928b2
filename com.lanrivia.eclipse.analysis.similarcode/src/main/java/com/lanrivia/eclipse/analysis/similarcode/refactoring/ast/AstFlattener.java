/*
 * Collects each node the visitor reaches into a list in pre-order, so a parent comes before its
 * children.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

public class AstFlattener extends ASTVisitor {
    ArrayList nodeList = new ArrayList();
    
    public void preVisit(ASTNode node) {
        nodeList.add(node);
    }
    
    public ArrayList getNodeList() {
        return nodeList;
    }
}
