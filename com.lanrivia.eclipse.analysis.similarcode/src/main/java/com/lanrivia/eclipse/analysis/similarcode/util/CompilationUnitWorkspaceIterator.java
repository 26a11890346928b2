/*
 * Visits every source compilation unit of every project in the workspace, parses each into an AST
 * and passes both to the callback; each unit's name is printed to standard output.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class CompilationUnitWorkspaceIterator implements ICompilationUnitIterator
{

	public void iterate(ICompilationUtitIteration iteration)
	{
		final IWorkspace ws = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = ws.getRoot();
		final IProject[] projects = root.getProjects();
		for (int i = 0; i < projects.length; i++)
		{
			final IProject project = projects[i];
			try
			{
				final IJavaProject jproject = JavaCore.create(project);
				final IPackageFragment[] packages = jproject.getPackageFragments();
				for (int k = 0; k < packages.length; k++)
				{
					final IPackageFragment mypackage = packages[k];
					// Only package fragments whose kind is K_SOURCE are walked, so fragments from
					// binary roots are skipped.
					if (mypackage.getKind() == IPackageFragmentRoot.K_SOURCE)
					{
						final ICompilationUnit[] units = mypackage.getCompilationUnits();
						for (int n = 0; n < units.length; n++) {
							final ICompilationUnit unit = units[n];
							System.out.println("Unit: " + unit.getElementName());
							// Each unit is parsed just before its callback runs, so one AST is
							// built per visit.
							CompilationUnit cu = AstParser.parseCompilationUnitNode(unit);
							iteration.run(unit, cu);
						}
					}
				}
			}
			catch (CoreException ce)
			{
				// An error ends the walk of the current project only, and the loop goes on with
				// the next project.
				ce.printStackTrace();
			}
		}
	}
}
