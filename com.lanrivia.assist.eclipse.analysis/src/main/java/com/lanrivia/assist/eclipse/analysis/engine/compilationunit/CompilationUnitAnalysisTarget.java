package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.CompilationUnitInfo;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Subtype of AnalysisTarget used
 * to specify a compilation unit to be 
 * analyzed.
 */
public class CompilationUnitAnalysisTarget extends AnalysisTarget {

	private ICompilationUnit compilationUnit;
	private IResource resource;
	
	/**
	 * Workspace root used as a marker value; getResource answers null whenever the stored resource
	 * is this object.
	 */
	private static final IResource NO_RESOURCE = ResourcesPlugin.getWorkspace().getRoot();
	/**
	 * Create a new compilation unit analysis target.
	 * @param type the analysis target type.
	 * @param compilationUnit the compilation unit.
	 */
	public CompilationUnitAnalysisTarget(AnalysisTargetType type, ICompilationUnit compilationUnit) {
		// With no resource given, getResource looks it up from the compilation unit on demand.
		this(type, compilationUnit, null);
	}

	/**
	 * Create a new compilation unit analysis target.
	 * @param type the analysis target type.
	 * @param compilationUnit the compilation unit.
	 * @param resource the compilation unit's resource.
	 */
	public CompilationUnitAnalysisTarget(AnalysisTargetType type, ICompilationUnit compilationUnit, IResource resource) {
		super(type);
		this.compilationUnit = compilationUnit;
		this.resource = resource;
	}

	/**
	 * Returns the name to refer to this target by -- it will
	 * either be the human-friendly resource name (ProjectName/src/...) or
	 * the compilation unit name.  Use getName() if you
	 * are trying to find the name of the target, use getResource() or
	 * getCompilationUnit() if you don't want the fallback to the CU name.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget#getName()
	 */
	public String getName() {
		// Full path when a resource exists, e.g. "/Proj/src/a/B.java"; otherwise only the element
		// name, e.g. "B.java".
		IResource resource = getResource();
		if (resource == null) {
			return compilationUnit.getElementName();
		}
		return resource.getFullPath().toString();
	}
	
	/**
	 * Answer the underlying resource for this compilation,
	 * if there is one
	 * @return the underlying resource, or null if there's no
	 * underlying resource.
	 */
	public IResource getResource() {
		// The resource is looked up only while the stored value is null, so one passed to the
		// constructor is never replaced.
		if (resource == null) {
			resource = computeResource();
		}
		if (resource == NO_RESOURCE) {
			return null;
		}
		return resource;
	}

	/**
	 * Returns the compilation unit for this target
	 * @return the compilation unit for this target
	 */
	public ICompilationUnit getCompilationUnit() {
		return compilationUnit;
	}
	
	public String getContents() {
		ICompilationUnit nonWorkingCopy = compilationUnit;
		// For a working copy the source is read from its primary unit; if the primary is not an
		// ICompilationUnit, the working copy itself is read.
		if (compilationUnit.isWorkingCopy()) {
			IJavaElement original = compilationUnit.getPrimary();
			if (original instanceof ICompilationUnit) {
				nonWorkingCopy = (ICompilationUnit) original;
			}
		}
		try {
			return nonWorkingCopy.getSource();
		} catch (JavaModelException e) {
			// Callers get null, not an exception, when the source cannot be read.
			return null;
		}
	}


	/**
	 * Create an analyzer that does no analysis of its own
	 * @param context the analysis context
	 * @param item the analysis item
	 * @return a compilation unit-specific null analyzer
	 */	
	public Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem item) {
		return new NullCompilationUnitAnalyzer(context, item);
	}

	/**
	 * Analyze this Compilation unit with the Context.
	 * @param context the analysis context
	 */
	public void analyzeUsing(AnalysisContext context) throws Exception {
		// Each call builds a new coordinator around the given context; no coordinator state
		// carries between calls.
		CompilationUnitAnalysisCoordinator coordinator = new CompilationUnitAnalysisCoordinator(context);
		coordinator.analyze(compilationUnit);
	}

	/**
	 * Does the work to compute the underlying resource for this
	 * target.
	 * 
	 * @return the underlying resource, or null if no resource is found.
	 */
	private IResource computeResource() {
		try {
			// For working copies the resource is taken from the primary unit rather than from the
			// copy.
			if (compilationUnit.isWorkingCopy()) {
				IJavaElement original = compilationUnit.getPrimary();
				if (original instanceof ICompilationUnit) {
					return original.getUnderlyingResource();
				}
			}
			return compilationUnit.getUnderlyingResource();
		} catch (JavaModelException e) {
			// A failed lookup is reported the same way as a unit with no resource.
			return null;
		}
	}

	protected ResourceInfo createResourceInfo() {
		try {
			// Unlike getContents, this reads the source of the compilation unit itself, even when
			// it is a working copy.
			return new CompilationUnitInfo(compilationUnit.getSource());
		} catch (JavaModelException jme) {
			// The failure is logged only while debugging; otherwise it is silently replaced by the
			// default info.
			if (Tracer.isDebugging()) {
				Logger.log("Could not access author information for " + compilationUnit.getElementName(), jme);
			}
			return super.createResourceInfo(); //default
		}
	}
}
