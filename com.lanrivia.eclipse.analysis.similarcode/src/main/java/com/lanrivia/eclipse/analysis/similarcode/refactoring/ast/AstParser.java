/*
 * Parses compilation units into JDT DOM trees with bindings resolved and keeps them in a static
 * cache, so each unit is parsed once until clearCache resets it. Units about to be changed go
 * through modify, which turns on modification recording. commitChanges later turns each recorded
 * tree into a TextEdit through apply and registers it with a ChangeManager. The cache and the
 * modification set are static and shared by all callers.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.ChangeManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

public class AstParser {
    static HashMap cache = new HashMap();

    
    static HashSet modifications = new HashSet();

    public static CompilationUnit parseCompilationUnitNode(ICompilationUnit cu) {
        CompilationUnit node = (CompilationUnit) cache.get(cu);
        if (node != null) {
            return node;
        }
        // Uses the JLS3 language level; createAST gets a null progress monitor.
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setSource(cu);
        parser.setResolveBindings(true);
        node = (CompilationUnit) parser.createAST(null);
        cache.put(cu, node);
        return node;
    }

    public static void clearCache() {
        cache.clear();
        modifications.clear();
    }

    /**
     * JDT requires recordModifications before the tree is first changed; the set keeps it to one
     * call per unit.
     */
    public static void modify(CompilationUnit unit) {
        if (modifications.contains(unit))
            return;
        unit.recordModifications();
        modifications.add(unit);
    }

    public static HashSet getModifications() {
        return modifications;
    }

    public static TextEdit apply(CompilationUnit root) {
        ICompilationUnit iunit = (ICompilationUnit) root.getJavaElement();
        ITextFileBufferManager bufferManager = FileBuffers
                .getTextFileBufferManager();
        // The file buffer is connected so its document can be read, and disconnected in finally
        // even when rewriting fails. Errors print a stack trace and return null.
        IPath path = iunit.getPath();

        try {
            bufferManager.connect(path, null);

            ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(
                    path);

            IDocument document = textFileBuffer.getDocument();

            // rewrite computes edits against the current document text without applying them.
            return root.rewrite(document, null);
        } catch (CoreException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedTreeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bufferManager.disconnect(path, null);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    public static void commitChanges(ChangeManager changeManager) {

        HashSet units = getModifications();
        Iterator i = units.iterator();
        while (i.hasNext()) {
            CompilationUnit unit = (CompilationUnit) i.next();
            TextEdit edit = apply(unit);
            // A null edit stops the commit; edits already registered for earlier units stay
            // registered.
            if (edit == null) {
                throw new IllegalStateException("Could not compute changes for "
                        + unit.getJavaElement().getElementName());
            }
            changeManager.registerEdit((ICompilationUnit) unit.getJavaElement(), "Unit changes", edit);
        }
    }
}
