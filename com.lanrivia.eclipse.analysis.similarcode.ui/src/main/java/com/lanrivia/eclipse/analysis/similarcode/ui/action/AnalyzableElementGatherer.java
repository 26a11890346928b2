/*
 * Collects Java elements picked from a selection for similar-code analysis. Compilation units are
 * stored directly and class files are skipped. Package declarations, imports, types, fields,
 * initializers and methods are not stored; each hands its parent element to the inherited
 * beAcceptedBy. Callers read the result with getElements after visiting.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.action;

import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;

import java.util.HashSet;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IType;

/**
 * Helper class used to collect elements that can be accepted for
 * similar code analysis.
 */
class AnalyzableElementGatherer extends AbstractJDTVisitor {

    /**
     * A HashSet, so an element reached more than once is stored only once, and insertion order is
     * lost.
     */
    protected HashSet elements = new HashSet();


    public AnalyzableElementGatherer() {
        super();
    }


    /**
     * Copies the set into an array sized to match; with nothing gathered this is a zero-length
     * array.
     */
    public IJavaElement[] getElements() {
        return (IJavaElement[])this.elements.toArray(
                new IJavaElement[this.elements.size()]);
    }

    /**
     * Class files add nothing to the set.
     */
    public boolean visit(IClassFile node) {
        return false;
    }

    public boolean visit(ICompilationUnit node) {
        this.elements.add(node);
        return false;
    }

    public boolean visit(IPackageDeclaration node) {
        beAcceptedBy(node.getParent());
        return false;
    }

    public boolean visit(IImportContainer node) {
        beAcceptedBy(node.getParent());
        return false;
    }

    public boolean visit(IImportDeclaration node) {
        beAcceptedBy(node.getParent());
        return false;
    }

    public boolean visit(IType node) {
        beAcceptedBy(node.getParent());
        return false;
    }

    public boolean visit(IField node) {
        beAcceptedBy(node.getParent());
        return false;
    }

    public boolean visit(IInitializer node) {
        beAcceptedBy(node.getParent());
        return false;
    }

    public boolean visit(IMethod node) {
        beAcceptedBy(node.getParent());
        return false;
    }

} //~ End Class
