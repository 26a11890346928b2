/*
 * Finds GWT module files ending in .gwt.xml and wraps each one in an XML source that narrows what
 * it references. The base source supplies the candidate Java elements; the override keeps only
 * types and replaces each with its methods named onModuleLoad.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.gwt;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodePlugin;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.IFileFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.XmlFileSource;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

@SuppressWarnings("unchecked")
public class GWTFramework extends Framework
{
	@Override
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new GWTFileFilter(), monitor));
	}

	/**
	 * Within this class the call in addSources resolves here and not to the inherited helper, so
	 * every file becomes a GWTFileSource rather than a plain XML source.
	 */
	protected static void addXmlFileSources(Collection sources, IFile[] files)
	{
		for (int i = 0; i < files.length; i++)
			sources.add(new GWTFileSource(files[i]));
	}

	private static class GWTFileFilter implements IFileFilter
	{
		public boolean accept(IFile file)
		{
			String fileName = file.getName();
			// The suffix test is case-sensitive: App.gwt.xml passes, while App.GWT.XML and app.xml
			// do not.
			return fileName.endsWith(".gwt.xml");
		}
	}

	private static class GWTFileSource extends XmlFileSource
	{
		public GWTFileSource(IFile file)
		{
			super(file);
		}

		@Override
		public IJavaElement[] findReferencedElements(Request request, IProgressMonitor monitor)
		{
			// Non-type elements from the base result are dropped, and a type yields every overload
			// of onModuleLoad but never the type itself. For example, [TypeA, a field], where
			// TypeA declares onModuleLoad(), gives [TypeA.onModuleLoad].
			IJavaElement[] possibleResults = super.findReferencedElements(request, monitor);
			int count = possibleResults.length;
			ArrayList actualResults = new ArrayList(count);
			for (int i = 0; i < count; i++)
			{
				if (possibleResults[i] instanceof IType)
				{
					IType type = (IType) possibleResults[i];
					try
					{
						IMethod[] methods = type.getMethods();
						for (int j = 0; j < methods.length; j++)
							if (methods[j].getElementName().equals("onModuleLoad"))
								actualResults.add(methods[j]);
					}
					catch (JavaModelException exception)
					{
						// A type whose methods cannot be read is logged and skipped, and the loop
						// goes on with the remaining elements.
						DeadCodePlugin.getPlugin().getLog().log(exception.getStatus());
					}
				}
			}
			return (IJavaElement[]) actualResults.toArray(new IJavaElement[actualResults.size()]);
		}
	}
}
