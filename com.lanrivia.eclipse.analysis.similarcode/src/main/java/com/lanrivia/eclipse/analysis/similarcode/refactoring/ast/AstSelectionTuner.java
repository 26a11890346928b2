/*
 * Narrows a character selection to the statements or method declarations that lie fully inside it
 * and share one parent. As the tree is walked, preVisit keeps each acceptable node inside the
 * selection and takes the parent of the first kept node as the common parent. After that it
 * rejects nodes under any other parent, so statements nested in a kept node are skipped. The
 * covered range grows to span the kept nodes and is read back through getMinStart and getMaxEnd,
 * which stay -1 when nothing was kept.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import com.lanrivia.assist.eclipse.analysis.util.GenericVisitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;

public class AstSelectionTuner extends GenericVisitor {
    ArrayList nodeList = new ArrayList();

    private int start, length, end;

    private ICompilationUnit cu;

    int minStart = -1;

    int maxEnd = -1;

    ASTNode commonParent = null;

    /**
     * Each class is resolved by name once and cached in its static field; the initializer block of
     * this anonymous list adds both.
     */
    List allowedList = new ArrayList() {
        {
            add(statementClass == null ? (statementClass = lookupClass("org.eclipse.jdt.core.dom.Statement"))
                            : statementClass);
            add(methodDeclarationClass == null ? (methodDeclarationClass = lookupClass("org.eclipse.jdt.core.dom.MethodDeclaration"))
                            : methodDeclarationClass);
        }
    };

    /**
     * Empty as shown, so denied returns false for every class.
     */
    List deniedList = new ArrayList() {
    };

    static Class statementClass;

    static Class methodDeclarationClass;

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public AstSelectionTuner(ICompilationUnit cu, int start, int length) {
        this.cu = cu;
        this.start = start;
        this.length = length;
        this.end = start + length;
    }

    /**
     * isAssignableFrom also accepts subclasses, so IfStatement or Block passes through Statement.
     */
    boolean allowed(Class cls) {
        for (int i = 0; i < allowedList.size(); i++) {
            Class c = (Class) allowedList.get(i);
            if (c.isAssignableFrom(cls))
                return true;
        }
        return false;
    }

    boolean denied(Class cls) {
        for (int i = 0; i < deniedList.size(); i++) {
            Class c = (Class) deniedList.get(i);
            if (c.isAssignableFrom(cls))
                return true;
        }
        return false;
    }

    boolean isAcceptableNodeClass(Class cls) {
        if (!denied(cls) && allowed(cls))
            return true;
        return false;
    }

    /**
     * 
     * @param n1
     * @param n2
     * @return true if n1 inside of n2
     */
    boolean insideOf(ASTNode n1, ASTNode n2) {
        int end1 = n1.getStartPosition() + n1.getLength();
        int end2 = n2.getStartPosition() + n2.getLength();

        // Equal bounds count as inside; the end is start plus length.
        if (n1.getStartPosition() >= n2.getStartPosition() && end1 <= end2)
            return true;

        return false;
    }

    /**
     * 
     * @param n1
     * @param start
     * @param length
     * @return true if n1 inside of the region
     */
    boolean insideOf(ASTNode n1, int start, int length) {
        int end1 = n1.getStartPosition() + n1.getLength();
        int end2 = start + length;

        if (n1.getStartPosition() >= start && end1 <= end2)
            return true;

        return false;
    }

    /**
     * 
     * @param n1
     * @return true if n1 inside of selection
     */
    boolean insideSelection(ASTNode n1) {
        // With start 10 and length 40, a node at [12, 20) is inside and one at [45, 55) is not.
        int end1 = n1.getStartPosition() + n1.getLength();

        if (n1.getStartPosition() >= start && end1 <= end)
            return true;

        return false;
    }

    /**
     * The parent test runs before the class test, and commonParent is set only after a node is
     * kept. For a selection 10..50 holding two statements at [12,20) and [25,40) in one block,
     * both are kept, giving minStart 12 and maxEnd 40. An expression inside the first statement
     * fails the parent test.
     */
    public void preVisit(ASTNode node) {
        if (!insideSelection(node))
            return;
        // only accept nodes whose parent is the current common parent
        ASTNode parent = node.getParent();
        if (commonParent != null && parent != commonParent)
            return;

        if (!isAcceptableNodeClass(node.getClass()))
            return;

        nodeList.add(node);

        // widen the covered range and fix the common parent
        int nodeStart = node.getStartPosition();
        int nodeEnd = nodeStart + node.getLength();
        if (minStart < 0 || nodeStart < minStart)
            minStart = nodeStart;
        if (maxEnd < 0 || nodeEnd > maxEnd)
            maxEnd = nodeEnd;
        if (commonParent == null)
            commonParent = node.getParent();
    }

    public ArrayList getNodeList() {
        return nodeList;
    }

    public int getMinStart() {
        return minStart;
    }

    public int getMaxEnd() {
        return maxEnd;
    }

    public ASTNode getCommonParent() {
        return commonParent;
    }

}
