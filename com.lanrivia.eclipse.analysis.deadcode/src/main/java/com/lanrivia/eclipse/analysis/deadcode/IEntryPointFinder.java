/*
 * Lets a finder choose entry points from given elements and record each one's reason.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IEntryPointFinder  {
	DescribedEntryPoints findEntryPoints(Collection referencedElements, IProgressMonitor monitor);
}
