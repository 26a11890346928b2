/*
 * Finds Java types reached only through framework files, such as configuration or property files,
 * and reports them and their members as entry points. findEntryPoints runs four steps over a fixed
 * list of framework handlers: collect every source type under the scope, build one name searcher
 * over them, gather the sources each framework offers, and ask each source which elements it
 * references. A Request carries the scope and the searcher and is shared by all frameworks and
 * sources. Progress is split 40/20/40 across type collection, source gathering and reference
 * search, and cancellation returns whatever has been marked so far.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks;

import com.lanrivia.eclipse.analysis.deadcode.DeadCodePlugin;
import com.lanrivia.eclipse.analysis.deadcode.DescribedEntryPoints;
import com.lanrivia.eclipse.analysis.deadcode.IEntryPointFinder;
import com.lanrivia.eclipse.analysis.deadcode.finders.FullyQualifiedNameSearcher;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.sources.Source;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.GenericPropertyFileSupportFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.eclipse.EclipseFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.eclipse.OSGiFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.gwt.GWTFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.orm.HibernateFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.orm.IBatisFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.orm.OpenJPAFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web.JSFFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web.ServletFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web.SpringFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web.StrutsFramework;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.specific.web.VelocityFramework;
import org.eclipse.core.runtime.SubMonitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Finds cases where files containing java code can reside in the scope of
 * the search project/package/etc. but which themselves are outside. This can
 * be cases like struts XML files which reference the controller classes by
 * package name.
 */
public class FrameworksEntryPointFinder implements IEntryPointFinder {	

	@Override
	public DescribedEntryPoints findEntryPoints(Collection scope, IProgressMonitor monitor) {
		// Every scope element must be an IJavaElement, or the array copy throws
		// ArrayStoreException.
		return findEntryPoints(FRAMEWORKS, (IJavaElement[])scope.toArray(new IJavaElement[scope.size()]), monitor);
	}

	private static final Framework[] FRAMEWORKS = new Framework[] { 
		new GenericPropertyFileSupportFramework(),
		new EclipseFramework(),
		new GWTFramework(),
		new HibernateFramework(),
		new IBatisFramework(),
		new JSFFramework(),
		new OpenJPAFramework(),
		new OSGiFramework(),
		new ServletFramework(),
		new SpringFramework(),
		new StrutsFramework(),
		new VelocityFramework()
	};
	
	private DescribedEntryPoints findEntryPoints(Framework[] frameworks, IJavaElement[] scope, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		DescribedEntryPoints result = new DescribedEntryPoints();
		if (monitor.isCanceled()) {
			return result;
		}

		IType[] applicableTypes = findTypes(scope, progress.newChild(40));
		if (monitor.isCanceled()) {
			return result;
		}

		// The searcher is built from this array alone, so only types found here can later be
		// recognised in framework files.
		Request request = new Request(scope, new FullyQualifiedNameSearcher(applicableTypes));
		if (monitor.isCanceled()) {
			return result;
		}

		Source[] sources = findSources(frameworks, request, progress.newChild(20));
		if (monitor.isCanceled()) {
			return result;
		}
		
		findReferencedElements(sources, request, progress.newChild(40), result);
		return result;
	}
	
	private Source[] findSources(Framework[] frameworks, Request request, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, frameworks.length);
		// A set, so a Source offered by several frameworks is searched once, as far as Source
		// equality allows.
		Set sources = new HashSet();
		for (int i = 0; i < frameworks.length; i++) {
			Framework framework = frameworks[i];
			if (monitor.isCanceled()) {
				break;
			}
			Source[] found = framework.findSources(request, progress.newChild(1));
			sources.addAll(Arrays.asList(found));
		}
		return (Source[])sources.toArray(new Source[sources.size()]);
	}

	private void findReferencedElements(Source[] sources, Request request, IProgressMonitor monitor, DescribedEntryPoints result) {
		SubMonitor progress = SubMonitor.convert(monitor, sources.length);
		for (int i = 0; i < sources.length; i++) {
			// A fresh set per source, so each source's entries are marked with that source's
			// description.
			Set referencedElements = new HashSet();
			Source source = sources[i];
			if (monitor.isCanceled()) {
				break;
			}
			
			IJavaElement[] elements = source.findReferencedElements(request, progress.newChild(1));
			
			referencedElements.addAll(Arrays.asList(elements));
			// A referenced type also marks all of its members as referenced
			for (int a = 0; a < elements.length; a++) {
				if (elements[a] instanceof IType) {
					IType t = (IType)elements[a];
					try {
						// Only direct children are added, so members of a nested type are not
						// covered by the outer type's reference; if the children cannot be read,
						// the error is logged and the type's own entry stays.
						referencedElements.addAll(Arrays.asList(t.getChildren()));
					} catch (JavaModelException e) {
						DeadCodePlugin.getPlugin().getLog().log(e.getStatus());
					}
				}
			}
			
			result.markSetAsEntryPoints(referencedElements, source.getDescription());
		}
	}

	/**
	 * Gives each scope element one tick and gathers every source type beneath it, the element
	 * itself included if it is a type; a type reached from two scope elements, such as a project
	 * and one of its packages, is listed twice.
	 */
	private IType[] findTypes(IJavaElement[] scope, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, scope.length);
		List types = new ArrayList();
		for (int i = 0; i < scope.length; i++) {
			IJavaElement el = scope[i];
			searchTypes(el, types, progress.newChild(1));
		}
		return (IType[])types.toArray(new IType[types.size()]);
	}
	
	/**
	 * Depth-first walk: children are visited before the element itself is added, so a nested type
	 * enters the list before its enclosing type, and a cancelled monitor stops descent at any
	 * level.
	 */
	private void searchTypes(IJavaElement element, List types, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return;
		}
		if (element instanceof IParent) {
			SubMonitor progress = SubMonitor.convert(monitor);
			progress.subTask(element.getElementName());
			try {
				IJavaElement[] children = ((IParent)element).getChildren();
				IJavaElement[] newChildren = new IJavaElement[children.length];
				int count = 0;
				// Kept children are packed into the front of newChildren, with count telling how
				// many; for example children [source root, binary root, source root] leave count
				// 2.
				for (int i = 0; i < children.length; i++) {
					IJavaElement el = children[i];
					// Skip class files, import containers and binary package fragment roots
					if (!(el.getElementType() == IJavaElement.CLASS_FILE 
							|| el.getElementType() == IJavaElement.IMPORT_CONTAINER
							|| (el.getElementType() == IJavaElement.PACKAGE_FRAGMENT_ROOT && ((IPackageFragmentRoot)el).getKind() == IPackageFragmentRoot.K_BINARY))) {
						newChildren[count++] = el;
					}
				}
				// Spreads the remaining work evenly over the kept children only, so skipped
				// children take no share of the progress.
				progress.setWorkRemaining(count);
				for (int i = 0; i < count; i++) {
					searchTypes(newChildren[i], types, progress.newChild(1));
				}
			} catch (JavaModelException e) {
				Logger.log(e);
			}
		}
		// Types are also IParent, so they were descended into above, which picks up member types.
		if (element instanceof IType) {
			IType t = (IType)element;
			types.add(t);
		}
	}
}
