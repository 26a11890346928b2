/*
 * Loads workspace files in two phases. install first walks every project and calls loadFile on
 * each file that isLoadable accepts, and only then registers this object for resource change
 * events. After that, each post-change event gathers the added or changed loadable files into a
 * list and hands it to the job returned by createJob. That job calls loadFile on each file in list
 * order under a workspace-root rule. Subclasses supply the file filter, the loading and the job.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class FileLoader implements IResourceChangeListener
{
/**
 * Install a listener on the resource workspace
 * and load the files into memory.
 */
public void install()
{
	IWorkspace workspace = ResourcesPlugin.getWorkspace();
	scanWorkspace( workspace );
	// Listening starts only after the synchronous initial scan has returned.
	workspace.addResourceChangeListener( this );
}
protected abstract boolean isLoadable( IFile file );
protected abstract FileLoadingJob createJob( ArrayList filesToLoad );
protected abstract void loadFile( IFile file );
/**
 * Scan the workspace for files.
 */
private void scanWorkspace( IWorkspace workspace )
{
	IProject[] projects = workspace.getRoot().getProjects();
	for( int i = 0; i < projects.length; i++ )
		scanProject( projects[ i ] );
}
/**
 * Scan a project for files
 */
private void scanProject( IProject project )
{
	try
	{
		project.accept( new IResourceVisitor() {
			public boolean visit( IResource resource ) throws CoreException
			{
				if( resource instanceof IFile )
				{
					IFile file = (IFile)resource;
					if( isLoadable( file ) )
						loadFile( file );
				}
				// Returning true lets the visitor descend into folders, so loadable files at any
				// depth are reached.
				return true;
			}
		} );
	}
	catch( CoreException e )
	{
	}
}
/**
 * Handle a change in the resource
 */
public void resourceChanged( IResourceChangeEvent evt )
{
	// Bit test on the event type; any event without the POST_CHANGE bit is ignored.
	if( ( evt.getType() & IResourceChangeEvent.POST_CHANGE ) != 0 )
	{
		final ArrayList filesToLoad = new ArrayList();
		try
		{
			// The visitor fills filesToLoad, so the list is complete only after accept returns and
			// before the job is created.
			evt.getDelta().accept( new IResourceDeltaVisitor() {
				public boolean visit( IResourceDelta delta )
				{
					IResource resource = delta.getResource();
					if( resource instanceof IFile )
					{
						switch( delta.getKind() )
						{
							case IResourceDelta.ADDED:
							case IResourceDelta.CHANGED:
								IFile file = (IFile)resource;
								if( isLoadable( file ) )
									filesToLoad.add( file );
								break;
							// Removed files and other delta kinds are not queued.
							default:
								// no interest
						}
					}
					return true;
				}
			} );
			
			// A job is scheduled even when no loadable file changed; an empty list gives a task of
			// zero units.
			FileLoadingJob job = createJob( filesToLoad );
			job.schedule();
		}
		catch( CoreException e )
		{
			Logger.log( "Could not process delta: some files might not be loaded", e );
		}
	}
}

protected static class FileLoadingJob extends WorkspaceJob
{
	private String jobFamily;
	private String pluginId;
	private ArrayList filesToLoad;
	final FileLoader fileLoader;
	public FileLoadingJob( FileLoader fileLoader, String name, String jobFamily, String pluginId, ArrayList filesToLoad )
	{
		super( name );
		this.fileLoader = fileLoader;
		// The workspace root rule makes this job exclusive with other jobs holding any workspace
		// resource rule, and setSystem marks it as a system job.
		setRule( ResourcesPlugin.getWorkspace().getRoot() );
		setSystem( true );
		this.jobFamily = jobFamily;
		this.pluginId = pluginId;
		this.filesToLoad = filesToLoad;
	}
	public boolean belongsTo( Object family )
	{
		// Callers can find or cancel these jobs through the job manager by passing the same
		// jobFamily string.
		return jobFamily.equals( family );
	}
	
	public IStatus runInWorkspace( IProgressMonitor monitor ) throws CoreException
	{
		try
		{
			loadFiles( monitor );
		}
		finally
		{
			// done is reached even if a loadFile call throws.
			monitor.done();
		}
		return new Status( IStatus.OK, pluginId, IStatus.OK, "ok", null );
	}
	private void loadFiles( IProgressMonitor monitor )
	{
		int numberOfFiles = filesToLoad.size();
		// Each file counts as one unit of work, so progress reaches the total after the last file.
		monitor.beginTask( "Loading...", numberOfFiles );
		for( int i = 0; i < numberOfFiles; i++ )
		{
			IFile file = (IFile)filesToLoad.get( i );
			monitor.setTaskName( new StringBuffer( "Loading " ).append( file.getFullPath() ).toString() );
			fileLoader.loadFile( file );
			monitor.worked( 1 );
		}
	}
}
}
