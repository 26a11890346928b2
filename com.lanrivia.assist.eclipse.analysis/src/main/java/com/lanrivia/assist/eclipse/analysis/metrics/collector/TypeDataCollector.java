/*
 * Walks the Java model and builds a tree of ScopedDataHolder objects for project, package fragment
 * and compilation unit scopes, with one holder carrying a TypeData for each source type. Visiting
 * a container pushes a fresh holder onto holderStack, and the matching endVisit pops it, so visits
 * must arrive in properly nested pairs. A popped holder is attached through saveData only when
 * hasData reports data. Callers read the finished tree from getRootDataHolder.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;

import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;

public class TypeDataCollector extends JDTAnalysisAssistant {


    protected ScopedDataHolder rootDataHolder;
    protected Stack holderStack;


    public TypeDataCollector() {
        holderStack = new Stack();
        rootDataHolder = new ScopedDataHolder(null);
        // A TypeData is created with the root as its owner; the reference itself is not kept here.
        new TypeData(rootDataHolder);
        holderStack.push(rootDataHolder);
    }


    /**
     * Returns the root data holder which has all real analysis data stored in a hierarchy.
     */
    public ScopedDataHolder getRootDataHolder() {
        return rootDataHolder;
    }


    // Type holders are never nested; they are added to the nearest non-type holder.
    protected void saveData(ScopedDataHolder dataHolder) {
        // When both the top holder and the new one are type-scoped, the top is popped, the save is
        // retried one level down, and the top is pushed back, so the stack is unchanged for the
        // matching endVisit.
        ScopedDataHolder top = (ScopedDataHolder)holderStack.peek();
        if (top.getScope() instanceof IType && dataHolder.getScope() instanceof IType) {
            holderStack.pop();
            saveData(dataHolder);
            holderStack.push(top);
        } else {
            top.addChild(dataHolder);
        }
    }


    public boolean visit(IJavaProject node) {
        holderStack.push(new ScopedDataHolder(node));
        return true;
    }

    public void endVisit(IJavaProject node) {
        ScopedDataHolder dataHolder = (ScopedDataHolder)holderStack.pop();
        if (dataHolder.hasData())
            saveData(dataHolder);
    }


    public boolean visit(IPackageFragment node) {
        holderStack.push(new ScopedDataHolder(node));
        return true;
    }

    public void endVisit(IPackageFragment node) {
        ScopedDataHolder dataHolder = (ScopedDataHolder)holderStack.pop();
        if (dataHolder.hasData())
            saveData(dataHolder);
    }


    public boolean visit(ICompilationUnit node) {
        holderStack.push(new ScopedDataHolder(node));
        return true;
    }

    public void endVisit(ICompilationUnit node) {
        ScopedDataHolder dataHolder = (ScopedDataHolder)holderStack.pop();
        if (dataHolder.hasData())
            saveData(dataHolder);
    }


    public boolean visit(IType node) {
        // Binary types have no compilation unit and are skipped; returning true still lets the
        // walk reach nested types.
        if (node.getCompilationUnit() != null) {
            ScopedDataHolder dataHolder = new ScopedDataHolder(node);
            TypeData data = new TypeData(dataHolder);
            data.addDataForType(node);
            saveData(dataHolder);
        }
        return true;
    }

}
