/*
 * Represents one matched sequence as a leaf in the editor tree, paired with the resource info of
 * its file. It builds a presentation for the sequence at construction and uses it for the label.
 * It passes the warning state through from the sequence, and adapts to IFile or IResource as the
 * sequence's source resource.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchResourcePresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;

import org.eclipse.core.runtime.IAdaptable;

public class EditorTreeLocationItem implements IWarningsContainer, IAdaptable
{
  private SimilarCodeResourceInfo resource;
  private SCSequence sequence;
  private SCSequencePresentation presentation;

  public EditorTreeLocationItem(SimilarCodeResourceInfo resource, SCSequence sequence)
  {
    this.resource = resource;
    this.sequence = sequence;
    // The resource presentation is given only the resource info, with no match.
    SCMatchResourcePresentation rpres = new SCMatchResourcePresentation(null, resource);
    this.presentation = new SCSequencePresentation(rpres, sequence);
  }

  public SimilarCodeResourceInfo getResource()
  {
    return resource;
  }

  public SCSequence getSequence()
  {
    return sequence;
  }

  public String toString()
  {
    String displayName = presentation.getResourcePresentation().getDisplayName();
    int startLine = presentation.getStartLine();
    return startLine < 0 
      ? displayName 
      : displayName + " (line " + startLine + ")";
  }

  public boolean hasWarnings()
  {
    return sequence.hasWarnings();
  }

  /**
   * Cached Class objects for IFile and IResource, looked up by name on first use in getAdapter.
   */
  static Class fileClass;
  static Class resourceClass;

  public Object getAdapter(Class adapter)
  {
    Class fileType = fileClass;
    if (fileType == null)
    {
      try
      {
        fileType = Class.forName("org.eclipse.core.resources.IFile");
      }
      catch (ClassNotFoundException e)
      {
        // A missing class is rethrown as an error rather than returning null.
        throw new NoClassDefFoundError(e.getMessage());
      }
      fileClass = fileType;
    }

    if (adapter == fileType)
    {
      // IFile and IResource requests both return the same source resource.
      return sequence.getSequenceSource().getResource();
    }

    Class resourceType = resourceClass;
    if (resourceType == null)
    {
      try
      {
        resourceType = Class.forName("org.eclipse.core.resources.IResource");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      resourceClass = resourceType;
    }

    if (adapter == resourceType)
    {
      return sequence.getSequenceSource().getResource();
    }

    // Any other adapter type gets null.
    return null;
  }

}
