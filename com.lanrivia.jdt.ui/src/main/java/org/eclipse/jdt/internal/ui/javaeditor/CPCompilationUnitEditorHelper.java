package org.eclipse.jdt.internal.ui.javaeditor;

import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * Helper class to access package internal CompilationEditor methods
 */
public class CPCompilationUnitEditorHelper {

    /** The policy last set; the document provider that holds it has no getter. */
    private static ISavePolicy savePolicy;

    /**
     * The save policy now sits on the compilation unit document provider that all Java editors share,
     * so setting it for one editor sets it for all.
     */
    public static void setSavePolicy(CompilationUnitEditor editor, ISavePolicy aPolicy) {
        savePolicy = aPolicy;
        JavaPlugin.getDefault().getCompilationUnitDocumentProvider().setSavePolicy(aPolicy);
    }
    public static ISavePolicy getSavePolicy(CompilationUnitEditor editor) {
        return savePolicy; 
    }
}
