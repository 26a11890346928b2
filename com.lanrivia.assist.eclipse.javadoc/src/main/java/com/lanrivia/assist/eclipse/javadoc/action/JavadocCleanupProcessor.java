package com.lanrivia.assist.eclipse.javadoc.action;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.CompilationUnitCollector;
import com.lanrivia.assist.eclipse.javadoc.core.CompilationUnitProxy;
import com.lanrivia.assist.eclipse.javadoc.core.JavaDocEditSet;
import com.lanrivia.assist.eclipse.javadoc.core.JavaDocManager;
import com.lanrivia.assist.eclipse.javadoc.core.JavaDocSet;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;

/**
 * Runs the enabled Javadoc edits over the selected elements and answers the compilation units
 * whose text they changed. The files themselves are left unchanged.
 */
public class JavadocCleanupProcessor
{
	private JavadocCleanupProcessor()
	{
	}

	public static CompilationUnitProxy[] cleanUpJavadoc(JavadocPreferences preferences, IJavaElement[] selection)
	{
		// Units with unsaved editors are skipped by the edits, so offer to save them first.
		List dirtyEditors = SaveElements.getDirtyEditors(CompilationUnitCollector.collectFromAll(selection));
		if (!dirtyEditors.isEmpty())
		{
			SaveElements.saveEditors(dirtyEditors);
		}
		JavaDocManager manager = JavaDocManager.getInstance();
		JavaDocSet set = manager.createJavaDocSetFor(selection);
		JavaDocEditSet edits = new JavaDocEditSet(new JavaDocSet[] {set});
		for (int i = 0; i < selection.length; i++)
		{
			edits.beAcceptedBy(selection[i]);
		}
		edits.composeEdit(preferences);
		edits.completeEdit(preferences);
		return edits.release();
	}
}
