/*
 * Walks the Java model like the type collector but records inheritance metrics. For each source
 * type it measures superclass depth and direct subtype count against one shared hierarchy, and
 * stores a TypeHierarchyData in a holder of the type's own. Project, package fragment and
 * compilation unit visits push holders onto holderStack, and their endVisit calls pop them,
 * attaching only holders that report data. The objectHierarchy field is filled on first use and
 * reused for every later type, so the first visited type's project decides which hierarchy is
 * cached.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisAssistant;

import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;

public class TypeHierarchyDataCollector extends JDTAnalysisAssistant {


    protected ScopedDataHolder rootDataHolder;
    protected Stack holderStack;
    /**
     * Null until the first successful getObjectHierarchy call, and never reset afterwards.
     */
    protected ITypeHierarchy objectHierarchy;


    public TypeHierarchyDataCollector() {
        holderStack = new Stack();
        rootDataHolder = new ScopedDataHolder(null);
        new TypeHierarchyData(rootDataHolder);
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
        ScopedDataHolder top = (ScopedDataHolder)holderStack.peek();
        if (top.getScope() instanceof IType && dataHolder.getScope() instanceof IType) {
            // Removes a type-scoped top so the holder is attached lower down; the push afterwards
            // restores the stack.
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
        // A JavaModelException from any lookup drops only this type, and true is still returned so
        // nested types are visited.
        try {
            if (node.getCompilationUnit() != null) {
                ScopedDataHolder dataHolder = new ScopedDataHolder(node);
                TypeHierarchyData data = new TypeHierarchyData(dataHolder);
                ITypeHierarchy hierarchy = getObjectHierarchy(node);
                data.addDataForType(node, hierarchy);
                saveData(dataHolder);
            }
        } catch (JavaModelException e) {
        }
        return true;
    }
    
    
    // Caches the hierarchy of java.lang.Object; falls back to the type's own hierarchy on failure.
    protected ITypeHierarchy getObjectHierarchy(IType type) throws JavaModelException {
        if (objectHierarchy == null) {
            try {
                IType objectType = type.getJavaProject().findType("java.lang.Object");
                // Built once from Object and then reused, so later types skip a per-type hierarchy
                // build.
                objectHierarchy = objectType.newTypeHierarchy(null);
            } catch (JavaModelException e) {
                // This fallback result is not cached, so the next call tries the Object lookup
                // again.
                return type.newTypeHierarchy(null);
            }
        }
        return objectHierarchy;
    }

}
