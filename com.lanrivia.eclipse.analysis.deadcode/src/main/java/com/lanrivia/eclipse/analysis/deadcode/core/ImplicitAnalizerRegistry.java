/*
 * Loads IDeadCodeImlicitReferenceAnalizer implementations from an extension point on first use and
 * answers whether any of them reports an element as referenced. The array is built once and kept
 * in a static field. Each isReferenced overload first calls getAnalizers, then stops at the first
 * analyzer that answers true. DeadCodeVisitor uses these answers to keep types, methods and fields
 * live without querying the index.
 */
package com.lanrivia.eclipse.analysis.deadcode.core;

import com.lanrivia.eclipse.analysis.indexer.internal.Activator;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

@SuppressWarnings("unchecked")
public final class ImplicitAnalizerRegistry {
	
	private static final String EXTENSION_POINT_ID = "com.lanrivia.eclipse.analysis.deadcode.implicitPointFinder";

	
private ImplicitAnalizerRegistry(){}
	
	/**
	 * Stays null until getAnalizers runs; getAnalizers builds it only while it is null, so
	 * extensions registered afterwards are not picked up.
	 */
	static IDeadCodeImlicitReferenceAnalizer[] analizers ;
	
	public static IDeadCodeImlicitReferenceAnalizer[] getAnalizers() {
		if ( analizers == null ) {
			ArrayList result = new ArrayList();

			// Get the configuration elements
			IConfigurationElement[] configElements = Platform.getExtensionRegistry()
					.getConfigurationElementsFor( EXTENSION_POINT_ID );
			for ( int j = 0 ; j < configElements.length; j++ ) {
				try {
					// An extension whose class cannot be created is logged and skipped, so the
					// remaining analyzers still take part.
					result.add( configElements[j].createExecutableExtension( "class" ) );
				} catch ( CoreException e ) {
					Activator.unexpectedError( e );
				}

			}
			analizers = (IDeadCodeImlicitReferenceAnalizer[]) result.toArray(new IDeadCodeImlicitReferenceAnalizer[result.size()]);
		}
		return analizers;
		
	}
	
	/**
	 * With no registered analyzers the loop does nothing and the answer is false, which leaves the
	 * decision to the index.
	 */
	public static boolean isReferenced( IMethod method ) {
		getAnalizers();
		for ( int i=0; i < analizers.length; i++) {
			if (analizers[i].isReferenced(method))
				return true;
		}
		return false;
	}
	
	public static boolean isReferenced(IType type) {
		getAnalizers();
		for ( int i=0; i < analizers.length; i++) {
			if (analizers[i].isReferenced(type))
				return true;
		}
		return false;		
	}
	
	public static boolean isReferenced(IField field) {
		getAnalizers();
		for ( int i=0; i < analizers.length; i++) {
			if (analizers[i].isReferenced(field))
				return true;
		}
		return false;		
	}
}
