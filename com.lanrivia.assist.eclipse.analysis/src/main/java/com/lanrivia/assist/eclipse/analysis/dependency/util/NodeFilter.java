/*
 * Predicate that decides whether a single node is included.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;

public interface NodeFilter {
	boolean includes(NodeInformation node);
}
