package org.eclipse.jdt.internal.ui.javaeditor;

/**
 * Helper class to access package internal CompilationEditor methods
 */
public class CPCompilationUnitEditorHelper {

    /**
     * This class shares the editor's package so it can read and write the package-visible
     * fSavePolicy field directly.
     */
    public static void setSavePolicy(CompilationUnitEditor editor, ISavePolicy aPolicy) {
        editor.fSavePolicy = aPolicy;
    }
    public static ISavePolicy getSavePolicy(CompilationUnitEditor editor) {
        return editor.fSavePolicy; 
    }
}
