/*
 * Decides which Java model elements are dead code by a recursive walk, collecting them in
 * deadCode. isDeadElement skips imports and binary roots and sends members to isDeadMember.
 * Containers are marked dead only when every processed child is dead. isDeadMember remembers its
 * answers through visited and keeps entry points and implicitly referenced types, methods and
 * fields live; other members go to the abstract per-kind hooks that a subclass supplies. Those
 * hooks share visited, previsited and deadCode with this class and query the workspace index
 * through hasInstances and getOverriden.
 */
package com.lanrivia.eclipse.analysis.deadcode.core;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJobManager;
import org.eclipse.core.runtime.SubMonitor;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.index.configuration.IndexConfigurationInstance;
import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerId;
import com.lanrivia.eclipse.analysis.indexer.index.layers.bidirectional_edges.BidirectionalEdgesLayerForwardEdgesQuery;
import com.lanrivia.eclipse.analysis.indexer.index.layers.bidirectional_edges.BidirectionalEdgesLayerReverseEdgesQuery;
import com.lanrivia.eclipse.analysis.indexer.internal.Activator;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;
import com.lanrivia.eclipse.analysis.indexer.locations.java.TypeLocation;
import com.lanrivia.eclipse.analysis.indexer.standard.StandardDriver;
import com.lanrivia.eclipse.analysis.indexer.workspace.driver.WorkspaceIndexingDriver;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

@SuppressWarnings({ "unchecked", "deprecation" })
public abstract class DeadCodeVisitor {

	// The driver that executes the index queries in hasInstances and getOverriden; the layers
	// below are looked up from its configuration by id when the visitor is constructed.
	WorkspaceIndexingDriver instance = StandardDriver.instance();
	IndexConfigurationInstance config = instance.getConfiguration();
	// Layer read by getOverriden: its forward edges lead from a method to the methods it
	// overrides.
	Layer methodHierarchy = instance.getConfiguration().getLayer( new LayerId(
	"com.lanrivia.eclipse.analysis.indexer.methodHierarchyLayer" ) );
	// Layer read by hasInstances: a type with any reverse edge here counts as directly
	// instantiated.
	Layer newINstance = instance.getConfiguration().getLayer( new LayerId(
	"com.lanrivia.eclipse.analysis.indexer.newInstanceLayer" ) );

	// Elements found dead. addToDeadCode adds to it under its own lock and hands the whole set to
	// DeadCodeJobManager.fireChanged for each new entry.
	protected HashSet deadCode = new HashSet();

	// Members whose check has finished; a repeated query for one of them is answered from deadCode
	// instead of being recomputed.
	protected HashSet visited = new HashSet();

	// Members whose check is still running in a subclass hook. It is used to break reference
	// cycles and is cleared again in isDeadMember's finally block.
	protected HashSet previsited = new HashSet();

	// Elements treated as live roots. Any element that is in this set, or has an ancestor in it,
	// is never reported dead.
	protected HashSet entryPoints = new HashSet();

	// Stores the caller's set by reference, so later changes the caller makes to that set are seen
	// here.
	public void setEntryPoints(HashSet entryElements) {
		this.entryPoints = entryElements;
	}

	/**
	 * Performs static evaluation to determine if the specified java element is
	 * dead code.
	 * 
	 * @param element
	 *            a java element for which to determine if it is dead code
	 * @return <code>true</code> if the specified element is dead otherwise
	 *         <code>false</code> is returned
	 */
	public boolean isDeadElement(IJavaElement element, IProgressMonitor monitor) {
		// A cancelled run reports live, so nothing further is marked dead.
		if ( monitor.isCanceled() ) {
			return false;
		}
		//don't traverse import statements
		if (element instanceof IImportContainer) {
			return false;
		}

		//don't traverse binary roots
		if (element instanceof IPackageFragmentRoot) {
			IPackageFragmentRoot root = (IPackageFragmentRoot) element;
			try {
				if (root.getKind() == IPackageFragmentRoot.K_BINARY) {
					return false;
				}
			} catch (JavaModelException e) {
				// If getKind fails, the error is logged and the root is then treated as an
				// ordinary container in the IParent branch below.
				Activator.unexpectedError(e);
			}
		}

		// Members get the remembered per-kind test; other containers, such as compilation units or
		// packages, are judged by their children.
		if ( element instanceof IMember ) {
			return isDeadMember(element,monitor);
		}
		if ( element instanceof IParent ) {
			//see if this element is an entry point
			if (isEntryPoint(element)) {
				return false;
			}
			IParent pr = (IParent) element;
			try {
				IJavaElement[] children = pr.getChildren();
				// An empty container counts as live, so an empty file or package is not reported.
				if ( children.length == 0 ) {
					return false;
				}		
				boolean allDead = true;
				// Package declarations and imports are skipped both when counting and when
				// visiting, so the sub-monitor gets exactly one unit per child that is processed.
				int countOfChildrenToProcess = 0;
				for (int i = 0; i < children.length; i++) {
					IJavaElement child = children[i];
					if (!(child instanceof IPackageDeclaration)
							&& !(child instanceof IImportContainer)) {
						countOfChildrenToProcess++;
					}
				}
				SubMonitor progress = SubMonitor.convert( monitor );
				progress.setWorkRemaining( countOfChildrenToProcess );
				for ( int i = 0; i < children.length; i++ ) {	
					IJavaElement child = children[i];
					if( child instanceof IPackageDeclaration || child instanceof IImportContainer ) {
						continue;
					}
					// The &= operator does not short-circuit, so every child is still checked
					// after a live one is found, and its dead descendants are recorded.
					allDead &= isDeadElement( child,progress.newChild( 1 ) );
				}
				if (allDead) {
					addToDeadCode((IJavaElement) pr);
				} 

				return allDead;			
			} catch (JavaModelException e) {
				// If the children cannot be read, the container is reported dead but is not added
				// to deadCode.
				Activator.unexpectedError(e);
				return true;
			}
		} else {
			// Elements that are neither members nor containers are reported dead without being
			// recorded.
			return true;
		}		
	}

	// Walks up the parent chain, so for example a method inside an entry-point type is also an
	// entry point; the walk ends when getParent returns null.
	protected boolean isEntryPoint(IJavaElement element) {
		if (element == null) {
			return false;
		} else if (entryPoints.contains(element)) {
			return true;
		} else {
			return isEntryPoint(element.getParent());
		}
	}

	private boolean isDeadMember(IJavaElement element, IProgressMonitor monitor) {
		// A visited element is dead exactly when it was recorded in deadCode.
		if (visited.contains(element)) {
			return deadCode.contains(element);
		}
		SubMonitor progress = SubMonitor.convert( monitor,1);
		// The progress label uses the resource name, or the element name when the element has no
		// resource.
		progress.subTask("checking "+((element.getResource() == null) ? element.getElementName() : element.getResource().getName()));
		try {
			// Stays false for entry points, for implicitly referenced members and when a hook
			// fails, so all of these count as live.
			boolean isDead = false;
			//see if this element is an entry point
			if (!isEntryPoint(element)) {
				try {
					if (element instanceof IType) {
						IType type = (IType) element;
						if (!ImplicitAnalizerRegistry.isReferenced(type)) {
							isDead = (isDeadType(type,progress.newChild( 1,1 )));
						} 
					} else if (element instanceof IMethod) {
						IMethod m = (IMethod) element;
						if (!ImplicitAnalizerRegistry.isReferenced(m)) {
							isDead = isDeadMethod(m,progress.newChild( 1,1 ));
						} 
					} else if (element instanceof IField) {
						IField f = (IField) element;
						if (!ImplicitAnalizerRegistry.isReferenced(f)) {
							isDead = isDeadField(f,progress.newChild( 1,1 ));
						} 
					} else if (element instanceof IInitializer) {
						IInitializer init = (IInitializer) element;
						isDead = isDeadInitializer(init,progress.newChild( 1,1 ));
					}
				} catch (Exception e) {
					Activator.unexpectedError(e);
				}
			} 
			// A dead member is recorded only if it is not still in previsited; recurentlyAdd then
			// marks its whole subtree dead.
			if (isDead && !previsited.contains(element)) {
				addToDeadCode(element);
				recurentlyAdd((IParent) element);
			}
			return isDead;
		} finally {
			// Runs even when the method returns early or throws, so later queries reuse this
			// answer; previsited is cleared here as well.
			visited.add(element);
			previsited.remove(element);			
			traceMemoryUsage();
		}	
	}


	// Returns true only for an element not already recorded, and only then notifies, so duplicate
	// adds from recurentlyAdd and isDeadElement fire nothing.
	private boolean addToDeadCode(IJavaElement element) {
		boolean add = false;
		synchronized ( deadCode ) {
			add = deadCode.add(element);
		}
		traceMemoryUsage();
		
		if ( add ) {
			DeadCodeJobManager.getInstance().fireChanged( deadCode );		
		}
		return add;
	}

	protected abstract boolean isDeadType( IType type, IProgressMonitor monitor ) throws IndexTemporarilyNonOperational, InterruptedException;

	protected abstract boolean isDeadMethod( IMethod method, IProgressMonitor monitor ) throws IndexTemporarilyNonOperational, InterruptedException;

	protected abstract boolean isDeadField( IField field, IProgressMonitor monitor ) throws IndexTemporarilyNonOperational, InterruptedException;

	protected abstract boolean isDeadInitializer( IInitializer init, IProgressMonitor monitor ) throws IndexTemporarilyNonOperational, InterruptedException;

	// Marks the element and, depth first, every descendant dead; a failure to read children is
	// logged and stops that branch.
	protected void recurentlyAdd(IParent element) {
		addToDeadCode( (IJavaElement) element );	
		try {
			IJavaElement[] children = element.getChildren();
			for (int i = 0; i < children.length; i++) {
				recurentlyAdd( (IParent) children[i] );
			}
		} catch (JavaModelException e) {
			Activator.unexpectedError(e);
		}

	}

	// Asks the index for reverse edges into the type in the new-instance layer; any source means
	// the type is instantiated. If the index is temporarily unavailable, it logs the error and
	// answers false.
	protected boolean hasInstances(IType javaElement) {
		BidirectionalEdgesLayerReverseEdgesQuery bidirectionalEdgesLayerReverseEdgesQuery = new BidirectionalEdgesLayerReverseEdgesQuery(
				new TypeLocation( javaElement ),
				newINstance );
		try {
			this.instance.execute( bidirectionalEdgesLayerReverseEdgesQuery );
		} catch (IndexTemporarilyNonOperational e) {
			Activator.unexpectedError(e);
			return false;
		}
		Location[] sources = bidirectionalEdgesLayerReverseEdgesQuery.getSources();
		if ( sources != null && sources.length > 0 ) {
			return true;
		}

		return false;
	}  

	// Returns the methods this one overrides, taken from the forward edges in the hierarchy layer.
	// Null destinations become an empty array, but an unavailable index returns null.
	protected Location[] getOverriden(IMethod javaElement) {
		BidirectionalEdgesLayerForwardEdgesQuery query = new BidirectionalEdgesLayerForwardEdgesQuery(
				new MethodLocation(javaElement), methodHierarchy);
		try {
			this.instance.execute(query);
			Location[] sources = query.getDestinations();
			if (sources != null) {
				return sources;
			} else {
				return Location.EMPTY_ARRAY;
			}
		} catch (IndexTemporarilyNonOperational exception) {
			Activator.unexpectedError(exception);
			return null;
		}
	}

	protected void traceMemoryUsage() {
		if ( Tracer.isTracing( "com.lanrivia.eclipse.analysis.deadcode/debug/memoryUsage" ) ) {
			int deadCodeSize = deadCode.size();
			int visitedSize = visited.size();
			int previsitedSize = previsited.size();
			int count = deadCodeSize + visitedSize + previsitedSize;
			// Traces only when the combined size of the three sets is a multiple of 100, for
			// example 60+30+10, so the log is sampled rather than written on every change.
			if ( count % 100 == 0 ) {
				PrintStringWriter writer = new PrintStringWriter();
				writer.print("dead code size = " );
				writer.println( deadCodeSize );
				writer.print( "visited size = " );
				writer.println( visitedSize );
				writer.print( "pre-visited size = " );
				writer.println( previsitedSize );
				Tracer.trace( "com.lanrivia.eclipse.analysis.deadcode/debug/memoryUsage",
						writer.toString() );
			}		
		}
	}
}
