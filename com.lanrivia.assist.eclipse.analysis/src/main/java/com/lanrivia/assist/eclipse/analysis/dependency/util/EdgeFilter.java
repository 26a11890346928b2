/*
 * Predicate on a directed edge from source to target. Edges it rejects are skipped when successors
 * are found.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;

public interface EdgeFilter {
	boolean includes(NodeInformation source, NodeInformation target);
}
