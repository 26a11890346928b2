/*
 * Turns each web.xml file into an XML source whose referenced elements are narrowed to servlet
 * entry points. The base source supplies the candidate elements. For each type among them, the
 * override returns its constructors and any method whose name is in names.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodePlugin;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Framework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.filefiltering.NameFileFilter;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.XmlFileSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

@SuppressWarnings("unchecked")
public class ServletFramework extends Framework
{
	@Override
	protected void addSources(Collection sources, Request request, IProgressMonitor monitor)
	{
		addXmlFileSources(sources, request.findFiles(new NameFileFilter("web.xml"), monitor));
	}

	/**
	 * Names are matched on the name alone, whatever the parameters. The static block fills the set
	 * once, when the class is initialised.
	 */
	static HashSet names = new HashSet();
	static
	{
		names.add("init");
		names.add("getServletConfig");
		names.add("service");
		names.add("getServletInfo");
		names.add("destroy");

		names.add("doDelete");
		names.add("doGet");
		names.add("doHead");
		names.add("doOptions");
		names.add("doPost");
		names.add("doPut");
		names.add("doTrace");
		names.add("getLastModified");
	}

	/**
	 * Within this class the call in addSources resolves here and not to the inherited helper, so
	 * each file gets the anonymous source below. file is final so that the anonymous class can
	 * capture it.
	 */
	protected static void addXmlFileSources(Collection sources, IFile[] files)
	{
		for (int i = 0; i < files.length; i++)
		{
			final IFile file = files[i];

			sources.add(new XmlFileSource(file)
			{
				@Override
				public IJavaElement[] findReferencedElements(Request request,
					IProgressMonitor monitor)
				{
					IJavaElement[] findReferencedElements = super.findReferencedElements(request,
						monitor);

					ArrayList actualResults = new ArrayList();
					for (int a = 0; a < findReferencedElements.length; a++)
					{
						if (findReferencedElements[a] instanceof IType)
						{
							IType t = (IType) findReferencedElements[a];

							try
							{
								IMethod[] methods = t.getMethods();
								for (int b = 0; b < methods.length; b++)
								{
									// Every constructor of a referenced type is kept. For example,
									// a class with a no-argument constructor, doGet and a helper
									// method named process yields the constructor and doGet, and
									// process is dropped.
									if (methods[b].isConstructor())
										actualResults.add(methods[b]);
									else if (names.contains(methods[b].getElementName()))
										actualResults.add(methods[b]);
								}
							}
							catch (JavaModelException e)
							{
								// A type whose methods cannot be read is logged and skipped, and
								// the remaining types are still processed.
								DeadCodePlugin.getPlugin().getLog().log(e.getStatus());
							}
						}
					}
					return (IJavaElement[]) actualResults.toArray(new IJavaElement[actualResults
						.size()]);
				}
			});

		}
	}
}
