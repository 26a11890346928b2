/*
 * Reads file history through the Eclipse Team API for a resource. It finds the history provider of
 * the repository provider mapped to the resource's project. It then fetches revisions, first along
 * a single line of descent and, if that gives nothing, the full history. Finally it picks the
 * revision with the latest timestamp. Every failure path returns null and traces the cause under
 * the TEAM debug option.
 */
package com.lanrivia.eclipse.analysis.utilities.team;

import com.lanrivia.eclipse.analysis.utilities.debug.UtilitiesDebugOptions;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.history.IFileHistory;
import org.eclipse.team.core.history.IFileHistoryProvider;
import org.eclipse.team.core.history.IFileRevision;

public final class TeamUtilities
{
	////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////

	private TeamUtilities()
	{
		// Do not allow creation of this class since it should only contain static utility methods
	}

	////////////////////////////////////////////////////////////////////////////////
	// TeamUtilities: public methods
	////////////////////////////////////////////////////////////////////////////////

	public static IFileHistoryProvider getHistoryProvider(IResource resource)
	{
		// A project that is not shared with any repository has no provider, giving null.
		RepositoryProvider repositoryProvider = RepositoryProvider.getProvider(resource.getProject());
		if( repositoryProvider == null)
		{
			return null; 
		}
		return repositoryProvider.getFileHistoryProvider();
	}

	public static IFileRevision[] getRevisions(IResource resource, IProgressMonitor monitor)
	{
		// Callers must treat null as no history available.
		IFileHistoryProvider historyProvider = getHistoryProvider(resource);
		if (historyProvider == null)
		{
			Tracer.trace(UtilitiesDebugOptions.TEAM, "Could not get a history provider for " + resource.getLocation().toString()); //$NON-NLS-1$
			return null;
		}

		IFileRevision[] revisions;

		// Any exception here, including a null history, is traced and leads on to the full-history
		// attempt rather than failing.
		try
		{
			// First try a shorter single-line-of-decent history, the main trunk
			IFileHistory history = historyProvider.getFileHistoryFor(resource, IFileHistoryProvider.SINGLE_LINE_OF_DESCENT, monitor);
			revisions = history.getFileRevisions();
		} 
		catch (Exception exception)
		{
			Tracer.trace(UtilitiesDebugOptions.TEAM, "Could not get single-line-of-decent CVS file history for " + resource.getLocation().toString(), exception); //$NON-NLS-1$
			revisions = null;
		}

		// This fallback runs when the first attempt threw or gave an empty array.
		if (revisions == null || revisions.length == 0)
		{
			try
			{
				// If no trunk or main-line-of-decent, then it's on a branch.  So now get the full history.
				IFileHistory history = historyProvider.getFileHistoryFor(resource, IFileHistoryProvider.NONE, monitor);
				revisions = history.getFileRevisions();
			} catch (Exception exception)
			{
				Tracer.trace(UtilitiesDebugOptions.TEAM, "Could not get full CVS file history for " + resource.getLocation().toString(), exception); //$NON-NLS-1$
				return null;
			}

			// An empty full history gives null, so a returned array always has at least one
			// element.
			if (revisions.length == 0)
			{
				return null;
			}
		}

		return revisions;
	}

	public static IFileRevision getMostRecentRevision(IResource resource, IProgressMonitor monitor)
	{
		IFileRevision [] revisions = getRevisions(resource, monitor);
		if (revisions == null)
		{
			return null;
		}

		// Starting at -1, any revision whose timestamp is not above -1 is never chosen, so the
		// result can be null.
		long mostRecentTimestamp = -1;
		IFileRevision mostRecentRevision = null;
		for (int i = revisions.length - 1; i >= 0; --i)
		{
			long datestamp = revisions[i].getTimestamp();
			// Walking from the end with a strict comparison, ties go to the higher index:
			// timestamps 5, 9, 9 select the element at index 2.
			if (datestamp > mostRecentTimestamp)
			{
				mostRecentTimestamp = datestamp;
				mostRecentRevision = revisions[i];
			}
		}

		return mostRecentRevision;
	}
}
