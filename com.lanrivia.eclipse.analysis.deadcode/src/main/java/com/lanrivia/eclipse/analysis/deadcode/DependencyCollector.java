/*
 * Given elements chosen for deletion, gathers the Java elements linked to them through the
 * indexer's subclass and reference queries. runAnalysis first walks the to-delete elements and
 * their descendants. For each type found, it adds the type, its subclasses (recursively) and every
 * element that references it to dependents. It then walks the initial elements' descendants and
 * marks each method that a to-delete or dependent method references, directly or through a chain.
 * The visited set is shared by both passes. At the end the to-delete elements are removed from
 * dependents, so the two sets do not overlap.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexer;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexerResult;
import com.lanrivia.eclipse.analysis.indexer.index.configuration.IndexConfigurationInstance;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.JavaElementLocationImpl;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;
import com.lanrivia.eclipse.analysis.indexer.locations.java.TypeLocation;
import com.lanrivia.eclipse.analysis.indexer.standard.StandardDriver;
import com.lanrivia.eclipse.analysis.indexer.workspace.driver.WorkspaceIndexingDriver;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class DependencyCollector {

	private HashSet toDelete;
	private HashSet dependents = new HashSet();
	private HashSet initialElements = new HashSet();
	private HashSet visited = new HashSet();
	
	public DependencyCollector(Collection toDelete, HashSet initialElements) {
		// Copies the input, so later changes to the caller's collection do not affect the
		// analysis.
		this.toDelete = new HashSet(toDelete);
		this.initialElements.addAll(initialElements);
	}

	WorkspaceIndexingDriver instance = StandardDriver.instance();
	IndexConfigurationInstance config = instance.getConfiguration();
		
	public void runAnalysis(IProgressMonitor monitor) throws JavaModelException {	
		// Every to-delete entry must be an IJavaElement, or this array copy throws
		// ArrayStoreException.
		IJavaElement[] elements = (IJavaElement[]) toDelete.toArray(new IJavaElement[toDelete.size()]);
		processElements(elements,monitor);
		IJavaElement[] els = (IJavaElement[]) initialElements.toArray(new IJavaElement[initialElements.size()]);
		try {
			// Runs after the type pass, because check treats any method already in dependents as a
			// reason to mark the method that references it.
			processJava(els,monitor);
		} catch (InterruptedException e) {
		}
		// Needed because collectTypeHierarchy puts to-delete types themselves into dependents.
		dependents.removeAll(toDelete);
	}

	/**
	 * Descends into each element's children before checking the element itself, and only methods
	 * not being deleted are checked. An index that is temporarily unavailable is logged, and that
	 * method stays unmarked.
	 */
	private void processJava(IJavaElement[] els, IProgressMonitor monitor) throws InterruptedException {
		for (int i = 0; i < els.length; i++) {
			IJavaElement javaElement = els[i];
			processJava(javaElement,monitor);
			if (javaElement instanceof IMethod) {
				try {
					if (!toDelete.contains(javaElement)) {
						boolean check = check((IMethod) javaElement, monitor);
						if (check) {
							dependents.add(javaElement);
						}
					}
				} catch (IndexTemporarilyNonOperational e) {
					Logger.log(e);
				}
			}
		}		
	}

	/**
	 * Marks a method when any method referencing it is being deleted, is already a dependent, or
	 * is itself marked by a recursive check. Results are remembered through visited, so a cycle
	 * ends: if a references b and b references a, the second visit to a returns false because a is
	 * not yet a dependent.
	 */
	private boolean check(IMethod javaElement, IProgressMonitor monitor) throws IndexTemporarilyNonOperational, InterruptedException {
		if (visited.contains(javaElement)) {
			return dependents.contains(javaElement);
		}
		visited.add(javaElement);	
		JavaIndexerResult result = JavaIndexer.getReferences(javaElement, monitor);
		Location[] references = result.getResult();
		for (int i = 0; i < references.length; i++) {
			Location location = references[i];
			if (location instanceof MethodLocation) {
				MethodLocation methodLocation = (MethodLocation) location;
				IMethod method = methodLocation.getMethod();
				// The cheap set lookups come first, so the recursive index query runs only when
				// both fail.
				if (toDelete.contains(method) || dependents.contains(method) || check(method,monitor)) {
					dependents.add(javaElement);
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Only IParent elements have children. If reading them fails, the error is logged and that
	 * subtree is skipped.
	 */
	private void processJava(IJavaElement javaElement, IProgressMonitor monitor) throws InterruptedException {
		if (javaElement instanceof IParent) {
			IParent parent = (IParent) javaElement;
			try {
				processJava(parent.getChildren(),monitor);
			} catch (JavaModelException e) {
				Logger.log(e);
			}
		}
	}
	
	/**
	 * Stops the walk at this level when the monitor is canceled or the hierarchy walk is
	 * interrupted. A JavaModelException on one element is logged, and the loop moves on to the
	 * next element.
	 */
	private boolean processElements(IJavaElement[] scope, IProgressMonitor monitor) throws JavaModelException {
		boolean alive = false;
		for (int i = 0; i < scope.length; i++) {
			try {
				if (monitor.isCanceled()) {
					return true;
				}
				IJavaElement javaElement = scope[i];
				if (javaElement instanceof IType) {
					IType type = (IType) javaElement;
					try {
						collectTypeHierarchy(type,monitor);
					} catch (InterruptedException e) {
						return true;
					}
				} 
				if (javaElement instanceof IParent) {
					IParent parent = (IParent) javaElement;
					processElements(parent.getChildren(),monitor);
				}
			} catch (JavaModelException e) {
				Logger.log(e);
			}
		}
		return alive;
	}

	private void collectTypeHierarchy(IType type, IProgressMonitor monitor) throws InterruptedException   {
	    try {
	        // visited.add records the type as a side effect, so a to-delete type is expanded at
	        // most once. Other types rely on the dependents check below instead.
	        if (toDelete.contains(type) && !visited.add(type)) {       
	            return;
	        }
	        if (dependents.contains(type)) {
	            return;
	        }
	        dependents.add(type); // cut off cyclic recursion
	        // spawn our dependents 
	        
	        JavaIndexerResult result = JavaIndexer.getSubclasses(type,monitor);
	        Location[] subclasses = result.getResult();
	        for (int i = 0; i < subclasses.length; i++) {
	            // Assumes the indexer returns only TypeLocation entries for subclass queries.
	            TypeLocation tl = (TypeLocation) subclasses[i];
	            collectTypeHierarchy(tl.getType(),monitor);
	            }
	        // -- and our references
	        result = JavaIndexer.getReferences(type,monitor);
	        Location[] references = result.getResult();
	        for (int i = 0; i < references.length; i++) { 
	            // Each referencing element is added as it is, without recursing into what
	            // references it in turn.
	            JavaElementLocationImpl jl = (JavaElementLocationImpl) references[i];
	            dependents.add(jl.getJavaElement());
	        }
	    } catch (IndexTemporarilyNonOperational e) {
	        Logger.log(e);
	    }
	}

	public HashSet getToDelete() {
		return toDelete;
	}

	public HashSet getDependents() {
		return dependents;
	}

	/**
	 * Builds a new set on each call, so changing the result leaves both source sets untouched.
	 */
	public HashSet getAll() {
		HashSet result = new HashSet();
		result.addAll(toDelete);
		result.addAll(dependents);
		return result;
	}
}
