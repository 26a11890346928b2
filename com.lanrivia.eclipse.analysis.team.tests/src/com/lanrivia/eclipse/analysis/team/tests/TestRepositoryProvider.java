/*
 * Supplies a team repository provider whose file history gives every resource exactly two
 * revisions. The first is the workspace file, stamped NEW_TIME. The second is an older revision,
 * stamped OLD_TIME, whose contents are the UTF-8 bytes of the mutable static OLD_TEXT.
 * getFileRevisions asks the enclosing history provider for the workspace revision and appends an
 * old Revision that holds no file. Revision.getStorage hands back the held file when there is one.
 * Otherwise it returns a read-only storage that reads OLD_TEXT at each getContents call, so a test
 * must set OLD_TEXT before the old contents are read.
 */
package com.lanrivia.eclipse.analysis.team.tests;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.history.IFileHistory;
import org.eclipse.team.core.history.IFileHistoryProvider;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.history.provider.FileHistory;
import org.eclipse.team.core.history.provider.FileHistoryProvider;
import org.eclipse.team.core.history.provider.FileRevision;

/**
 * A repository whose history of every file holds the workspace text at NEW_TIME and the text of
 * OLD_TEXT at OLD_TIME.
 */
public class TestRepositoryProvider extends RepositoryProvider
{
  static final String ID = "com.lanrivia.eclipse.analysis.team.tests.history";
  static final long OLD_TIME = 946728000000L; // 2000-01-01
  static final long NEW_TIME = 1577880000000L; // 2020-01-01
  /**
   * Not final, so tests can assign the old revision's text; each getContents call reads the value
   * current at that moment.
   */
  static String OLD_TEXT = "";

  public String getID() { return ID; }
  public void configureProject() {}
  public void deconfigure() {}

  public IFileHistoryProvider getFileHistoryProvider()
  {
    return new FileHistoryProvider() {
      public IFileHistory getFileHistoryFor(final IResource resource, int flags, IProgressMonitor monitor)
      {
        return new FileHistory() {
          public IFileRevision[] getFileRevisions()
          {
            // The workspace revision comes first and the older one second;
            // getWorkspaceFileRevision casts the resource to IFile, so a resource that is not a
            // file throws ClassCastException here.
            return new IFileRevision[] { getWorkspaceFileRevision(resource), new Revision(resource, OLD_TIME, null) };
          }
          // Lookups by id, contributors and targets find nothing; only the full revision list
          // carries data.
          public IFileRevision getFileRevision(String id) { return null; }
          public IFileRevision[] getContributors(IFileRevision revision) { return new IFileRevision[0]; }
          public IFileRevision[] getTargets(IFileRevision revision) { return new IFileRevision[0]; }
        };
      }
      // The workspace revision keeps the resource as its file, which makes getStorage serve the
      // live workspace contents.
      public IFileRevision getWorkspaceFileRevision(IResource resource) { return new Revision(resource, NEW_TIME, (IFile) resource); }
      public IFileHistory getFileHistoryFor(IFileStore store, int flags, IProgressMonitor monitor) { return null; }
    };
  }

  /**
   * A revision fixed by its resource and timestamp, and by the file whose contents it serves when
   * one is held.
   */
  private static class Revision extends FileRevision
  {
    private final IResource resource;
    private final long time;
    private final IFile current;

    Revision(IResource resource, long time, IFile current) { this.resource = resource; this.time = time; this.current = current; }
    public String getName() { return resource.getName(); }
    public long getTimestamp() { return time; }
    public boolean isPropertyMissing() { return false; }
    public IFileRevision withAllProperties(IProgressMonitor monitor) { return this; }

    /**
     * For the old revision a new storage is built on each call, and each getContents opens a fresh
     * stream, so the text can be read repeatedly.
     */
    public IStorage getStorage(IProgressMonitor monitor)
    {
      if (current != null) return current;
      return new IStorage() {
        public InputStream getContents() { return new ByteArrayInputStream(OLD_TEXT.getBytes(StandardCharsets.UTF_8)); }
        public IPath getFullPath() { return resource.getFullPath(); }
        public String getName() { return resource.getName(); }
        public boolean isReadOnly() { return true; }
        public <T> T getAdapter(Class<T> adapter) { return null; }
      };
    }
  }
}
