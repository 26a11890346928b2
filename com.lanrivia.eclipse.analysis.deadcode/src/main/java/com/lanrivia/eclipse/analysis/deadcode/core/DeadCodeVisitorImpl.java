/*
 * Supplies the concrete dead-code rules, built on the index. A field, method or type is dead only
 * when every indexed reference resolves to a Java element that is itself dead or still under
 * check; a reference the index cannot map to a Java element keeps the member live. A method also
 * stays live when its type is instantiated and it overrides a binary method or a live one. Methods
 * of anonymous classes take the verdict of the enclosing element. Instance initializers depend on
 * constructors and instantiation, while static initializers are marked dead only together with
 * their type.
 */
package com.lanrivia.eclipse.analysis.deadcode.core;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexer;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexerResult;
import com.lanrivia.eclipse.analysis.indexer.internal.Activator;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.JavaElementLocation;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;

import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class DeadCodeVisitorImpl extends DeadCodeVisitor {

	/**
	 * Caches isInstantiated answers for the life of this visitor; nothing in this class clears it.
	 */
	protected HashMap<IType, Boolean> instantiatiatedTypes = new HashMap<IType, Boolean>();
		
	public DeadCodeVisitorImpl() {
			
	}
			
	public boolean isInstantiated(IType t) {
		if (instantiatiatedTypes.containsKey(t)) {
			return instantiatiatedTypes.get(t);
		}
		boolean internalCalculateInstantiated = internalCalculateInstantiated(t);
		instantiatiatedTypes.put(t, internalCalculateInstantiated ? Boolean.TRUE
				: Boolean.FALSE);
		return internalCalculateInstantiated;
	}
	
	/**
	 * A type counts as instantiated if the index shows direct instances or if any subclass is
	 * instantiated. Subclasses are checked through isInstantiated, so each of their answers is
	 * cached too. Locations that are not Java elements are skipped, and an unavailable index
	 * counts as instantiated, which keeps dependent code live.
	 */
	private boolean internalCalculateInstantiated(IType t) {
		if (hasInstances(t)) {
			return true;
		}
		try {
			JavaIndexerResult subclassesWithStatus = JavaIndexer.getSubclasses(t);
			Location[] result = subclassesWithStatus.getResult();
			for (int i = 0; i < result.length; i++) {
				if (result[i] instanceof JavaElementLocation) {
					JavaElementLocation loc = (JavaElementLocation) result[i];
					IType tp = (IType) loc.getJavaElement();
					if (isInstantiated(tp)) {
						return true;
					}
				}
			}
		} catch (IndexTemporarilyNonOperational e) {
			Activator.unexpectedError(e);
			return true;
		}
		return false;
	}
	
	/**
	 * Shared reference test. The first pass rejects the whole set if any location is not a
	 * JavaElementLocation; the second pass requires every referring element to be dead or in
	 * previsited. An empty result means dead.
	 */
	private boolean isDead(JavaIndexerResult referencesWithStatus,
			org.eclipse.jdt.core.IMember member, IProgressMonitor monitor) {
		if ( monitor.isCanceled() ) {
			return false;
		};
		Location[] result = referencesWithStatus.getResult();
		// we permit only certain type of locations & exit if any of
		// locations are
		// incapable of being processed
		for (int i = 0; i < result.length; i++) {
			if (!(result[i] instanceof JavaElementLocation)) {
				return false;
			}
		}
		for (int i = 0; i < result.length; i++) {
			if ( monitor.isCanceled() ) {
				return false;
			};
			if (result[i] instanceof JavaElementLocation) {
				JavaElementLocation location = (JavaElementLocation) result[i];
				IJavaElement javaElement = location.getJavaElement();
				// Referrers still in previsited count as dead, which breaks cycles. For example,
				// two methods that only call each other both come out dead.
				if ((!previsited.contains(javaElement)) && (!isDeadElement(javaElement,monitor))) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	} 

	protected boolean isDeadField(IField f, IProgressMonitor monitor) throws IndexTemporarilyNonOperational, InterruptedException {
        // A field that is already under check reports live on this path.
        if (previsited.contains(f)) {
            return false;
        }
        if ( monitor.isCanceled() ) {
			return false;
		};
        try {
	        // Marks the field as under check for the whole reference walk; the finally block
	        // removes the mark even if the walk throws.
	        previsited.add(f);
	        traceMemoryUsage();
	        JavaIndexerResult referencesWithStatus = JavaIndexer.getReferences(f,monitor);
	        return isDead(referencesWithStatus,f,monitor);
        } finally {
        	previsited.remove(f);
        }
	}

	protected boolean isDeadInitializer( IInitializer init, IProgressMonitor monitor ) throws IndexTemporarilyNonOperational, InterruptedException {
		if ( monitor.isCanceled() ) {
			return false;
		};
		try {
	        boolean isInitialiserDead = false;
	        // An instance initializer is live if any constructor of its type is live; otherwise it
	        // is dead only when the type is not instantiated.
	        if (!Flags.isStatic(init.getFlags())) {
	            //if not static we need to examine constructors
	            IType type = init.getDeclaringType();
	            IMethod[] methods = type.getMethods();
	            for (int i = 0; i < methods.length; i++) {
	                if (methods[i].isConstructor()) {
	                    if (!isDeadElement(methods[i],monitor)) {
	                        return false;
	                    }
	                }
	            }
	            IType declaringType = init.getDeclaringType();
	            if (!isInstantiated(declaringType)) {
	                isInitialiserDead = true;
	            }
	            return isInitialiserDead;
	        } else {
	            //a static initializer is never dead code
	            return false;
	        }   
        } catch( JavaModelException e ) {
        	Activator.unexpectedError(e);
        	return false;
        }
	}

	protected boolean isDeadMethod(IMethod method, IProgressMonitor monitor) throws IndexTemporarilyNonOperational, InterruptedException {
		// A method that is already under check reports dead, so recursive call chains can close.
		if (previsited.contains(method)) {
			return true;
		}
		if ( monitor.isCanceled() ) {
			return false;
		};

		//make sure the implicit reference analizers are loaded
		ImplicitAnalizerRegistry.getAnalizers();

		try {
			// A method of an anonymous class takes the verdict of the element returned by
			// getParent on the anonymous type.
			boolean anonymous = method.getDeclaringType().isAnonymous();
			if (anonymous) {
				return isDeadElement(method.getDeclaringType().getParent(),monitor);
			}
			
		} catch (JavaModelException exception) {
			// If isAnonymous fails, the error is logged and the method is checked as an ordinary
			// one.
			Activator.unexpectedError(exception);
		}
		Location[] overridenMethods = getOverriden(method);
		// check if a method override
		for (int i = 0; i < overridenMethods.length; i++) {
			IJavaElement overridenMethod = ((MethodLocation) overridenMethods[i])
					.getJavaElement();
			IPackageFragmentRoot ancestor = (IPackageFragmentRoot) overridenMethod.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
			// The override rules apply only when the declaring type is instantiated; the answer
			// comes from the instantiatiatedTypes cache after the first lookup.
			if (isInstantiated(method.getDeclaringType())) {
				boolean dead = false;
				try {
					dead = (ancestor.getKind()==IPackageFragmentRoot.K_BINARY);
				} catch (JavaModelException exception1) {
					Activator.unexpectedError(exception1);
				}
				if (dead) {
					//a method overriding a binary method can't be dead
					return false;
				} 
				if (!isDeadElement(overridenMethod,monitor)) {
					//if the overridden method is alive, this method is alive too
					return false;
				}				
			}
		}
		
		// References are fetched before the method enters previsited, so during the walk in isDead
		// this method is seen as under check.
		JavaIndexerResult referencesWithStatus = JavaIndexer.getReferences(method);

        previsited.add(method);		
        try {
			traceMemoryUsage();
			return isDead(referencesWithStatus, method,monitor);
        } finally {
        	previsited.remove(method);
        }
	}

	protected boolean isDeadType(IType type, IProgressMonitor monitor) throws IndexTemporarilyNonOperational, InterruptedException {
		// A type is dead only if no child other than a static initializer is live, no resolvable
		// reference comes from a live element, and no subclass is live.
		boolean liveChild = false;
		try {

			//all children except static initializers are examined first
			IJavaElement[] children = type.getChildren();
			for (int i = 0; i < children.length; i++) {
		        if ( monitor.isCanceled() ) {
					return false;
				};
				IJavaElement element = children[i];
				// Visits everything except static initializers, and keeps going after a live child
				// is found so that every child's result is recorded.
				if (!(element instanceof IInitializer)
						|| !Flags.isStatic(((IInitializer) element).getFlags())) {
					if (!isDeadElement(element,monitor)) {
						liveChild = true;
					}
				}
			}
		} catch (JavaModelException e) {
			Activator.unexpectedError(e);
			return false;
		}
		if (liveChild) {
			return false;
		}

		JavaIndexerResult referencesWithStatus = JavaIndexer.getReferences(type);
		boolean dead = isDead(referencesWithStatus, type,monitor);
		// Subclasses are run through the same test as references, so a live subclass keeps the
		// type live.
		JavaIndexerResult subclassesWithStatus = JavaIndexer.getSubclasses(type);
		if (dead) {
			if (isDead(subclassesWithStatus, type,monitor)) {
				try {
					IJavaElement[] children = type.getChildren();
					for (int i = 0; i < children.length; i++) {
				        if ( monitor.isCanceled() ) {
							return false;
						};
					    // Static initializers were skipped above and isDeadInitializer does not
					    // report a static one dead, so they are marked dead only here, together
					    // with their type.
					    if (children[i] instanceof IInitializer) {
							IMember t = (IMember) children[i];
							if (Flags.isStatic(t.getFlags())) {
								recurentlyAdd((IParent) t);
							}
						}
					}
					return true;
				} catch (JavaModelException e) {
					// If the children cannot be read here, the type is still reported dead, but
					// its static initializers are not marked.
					Activator.unexpectedError(e);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the working set itself, the same object addToDeadCode locks and adds to.
	 */
	public HashSet getDeadCode() {
		return deadCode;
	}

	public void setDeadCode(HashSet deadCode) {
		this.deadCode = deadCode;
	}
}
