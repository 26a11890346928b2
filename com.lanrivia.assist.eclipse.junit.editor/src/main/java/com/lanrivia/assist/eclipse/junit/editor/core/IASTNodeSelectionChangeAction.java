package com.lanrivia.assist.eclipse.junit.editor.core;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * interface for action listening for CodeProTestsEditor selection
 */
public interface IASTNodeSelectionChangeAction {
    /**
     * Receives the AST node now selected in the editor.
     */
    public abstract void setSelection(ASTNode astnode);
}
