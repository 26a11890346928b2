package com.lanrivia.eclipse.analysis.flowpath.builder;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;

import java.util.HashMap;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Provide methods for tracking flow paths for methods in an AST.
 * The methods are tracked in order to manage the optional inlining of method code
 * when generating the flow paths for a method.
 */
public class FlowPathCoordinator {
	/**
	 * Shared options for every builder run this coordinator starts; the reference is kept as
	 * given.
	 */
	private FlowPathOptions options;
	/**
	 * Maps a binding key or computed signature to that method's flow paths, or to the in-progress
	 * marker while they are being built.
	 */
	private HashMap flowPathMap = new HashMap();
	/**
	 * Told apart by identity, so a real empty result from the builder is never mistaken for the
	 * marker.
	 */
	private static final FlowPath[] IN_PROGRESS_MARKER = new FlowPath[0];
	
	/**
	 * Construct an instance of a flow path coordinator.
	 * @param options the flow path options used by the coordinator.
	 */
	public FlowPathCoordinator(FlowPathOptions options) {
		this.options = options;
	}
	
	/**
	 * Get the flow paths for the given method.
	 * The coordinator assumes that the method declaration is part of a compilation
	 * unit AST that may need to be inlined to compute the full flow paths.
	 * The computed flow paths are cached by the method's binding key, or by its
	 * computed signature if the binding cannot be resolved.
	 * 
	 * @param method the method for which to get the flow paths.
	 * 
	 * @return the flow paths for the method; null if the flow paths for the
	 * method are still being computed (recursion).
	 */
	public FlowPath[] getFlowPaths(MethodDeclaration method) {
		IMethodBinding methodBinding = method.resolveBinding();

		String key;
		if (methodBinding == null) {
			// Without a binding, methods whose computed signatures match share one cache entry.
			key = ASTNodeUtilities.computeSignature(method);
		} else {
			key = methodBinding.getKey();
		}
		FlowPath[] flowPaths = (FlowPath[])flowPathMap.get(key);
		if (flowPaths == null) {
			// The marker goes in before computing, so a recursive request for the same method gets
			// null instead of recursing without end.
			flowPathMap.put(key, IN_PROGRESS_MARKER);
			flowPaths = FlowPathBuilder.computePaths(options, this, method);
			// A null result is stored as null, so the next lookup recomputes it.
			flowPathMap.put(key, flowPaths);
		}
		if (flowPaths == IN_PROGRESS_MARKER) { return null; }
		return flowPaths;
	}
}
