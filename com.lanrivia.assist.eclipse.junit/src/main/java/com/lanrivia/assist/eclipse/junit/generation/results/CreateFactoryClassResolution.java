/*
 * Offers a fix that writes a factory class for one type through FactoryWriter, using the default
 * test generation preferences. If a compilation unit comes back, it is opened in an editor on the
 * display thread. Each execute call writes anew and then marks the resolution resolved, whether or
 * not a unit was produced.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.core.ui.EditorUtil;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.FactoryWriter;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.widgets.Display;

/**
 * Show the factory class to the user 
 */
public class CreateFactoryClassResolution extends TestGenerationIssueResolution {

	/**
	 * The type that the factory class is written for. The constructor guarantees it is non-null.
	 */
	private final IType type;

	/**
	 * 
	 * @param type must not be <code>null</code>.
	 */
	public CreateFactoryClassResolution(final IType type) {
		super();
		// Null is rejected here, so execute can hand the type to the writer without checking it.
		if (type == null) {
			throw new IllegalArgumentException();
		}
		this.type = type;
	}

	/**
	 * @see IssueResolution#getLabel()
	 */
	public String getLabel() {
		return "Create a factory class for constructing instances of this type.";
	}

	/**
	 * @see IssueResolution#getActionText()
	 */
	public String getActionText() {
		return "Create Factory Class";
	}

	/**
	 * @see IssueResolution#isExecutable()
	 */
	public boolean isExecutable() {
		// No precondition is checked, so the fix is always offered as runnable.
		return true;
	}

	/**
	 * @see IssueResolution#execute()
	 */
	public void execute() {
		final FactoryWriter writer = new FactoryWriter(TestGenerationPreferences.getDefault());
		ICompilationUnit factoryCompilationUnit;
		try {
			factoryCompilationUnit = writer.writeFactoryClass(type, new NullProgressMonitor());
		} catch (InterruptedException e) {
			// An interrupted write is treated as producing no unit, so no editor is opened, but
			// the resolution still ends resolved.
			factoryCompilationUnit = null;
		}
		if (factoryCompilationUnit != null) {
			// A final copy is needed so the anonymous Runnable can capture the unit.
			final ICompilationUnit fileToOpen = factoryCompilationUnit;
			// syncExec runs the editor call on the display thread and blocks until it finishes, so
			// execute may be called from another thread.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					EditorUtil.showInEditor(fileToOpen);
				}
			});
		}
		setResolved();
	}
}
