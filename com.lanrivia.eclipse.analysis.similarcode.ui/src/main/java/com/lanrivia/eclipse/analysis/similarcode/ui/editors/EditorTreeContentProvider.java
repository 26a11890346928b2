/*
 * Supplies the editor's tree of similar-code locations in levels. The result set yields the
 * projects with matches, a project yields its packages with matches, and a package yields one
 * location item for each matched sequence in each of its files. Groupings are fetched from the
 * ProjectGroupingProvider on every call, so the tree follows its current grouping. Location items
 * are leaves and are cached per sequence, so repeated expansions return the same objects.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;

public class EditorTreeContentProvider extends SimilarCodeBaseContentProvider
{
  private final ProjectGroupingProvider projectGroupingProvider;
  /**
   * Maps each SCSequence to its EditorTreeLocationItem; an entry is added on the first request for
   * that sequence.
   */
  private final Map sequenceToItem = new HashMap();

  public EditorTreeContentProvider(ContentProviderCallback presentationProvider, ProjectGroupingProvider projectGroupingProvider)
  {
    super(presentationProvider);
    this.projectGroupingProvider = projectGroupingProvider;
  }

  public Object[] getChildrenUnsafe(Object parentElement) throws Exception{
    if (parentElement instanceof SimilarCodeResultSet) {
      return getProjectGrouping().getProjectsWithMatches();
    }
    else if (parentElement instanceof IProject) {
      IProject project = (IProject)parentElement;
      return getProjectGrouping().getPackagesWithMatches(project);
    }
    else if (parentElement instanceof IPackageFragment) {
      IPackageFragment fragment = (IPackageFragment)parentElement;
      SimilarCodeResourceInfo[] resources = getProjectGrouping().getFilesWithMatches(fragment);
      Collection items = new ArrayList();

      for (int i = 0; i < resources.length; i++)
      {
        SimilarCodeResourceInfo resource = resources[i];
        addItemsFromResource(items, resource);
		}
      return items.toArray();
    }
    else {
      // Any other element, including a location item, has no children.
      return EMPTY_ARRAY;
    }
  }
  
  private ProjectGrouping getProjectGrouping() {
    return projectGroupingProvider.getProjectGrouping();
  }

  private void addItemsFromResource(Collection items, SimilarCodeResourceInfo resource)
  {
    SimilarCodeMatch[] matches = resource.getMatches();
    for (int i = 0; i < matches.length; i++)
    {
      SimilarCodeMatch match = matches[i];
      CPMinerSequence[] sequences = match.getSequences();
      for (int j = 0; j < sequences.length; j++)
      {
        // Every sequence here must be an SCSequence, or the cast throws ClassCastException.
        SCSequence sequence = (SCSequence)sequences[j];
        // TODO: this is not a very good check
        if (sequence.getSequenceSource().getResource().equals(resource.getFile())) {
          items.add(getItem(sequence));
        }
			}
		}
  }
  
  public EditorTreeLocationItem getItem(SCSequence sequence) {
    // The lookup uses the sequence's equals and hashCode, so equal sequences share one item.
    EditorTreeLocationItem item = (EditorTreeLocationItem)sequenceToItem.get(sequence);
    if (item == null) {
      IFile file = (IFile)sequence.getSequenceSource().getResource();
      // The resource info comes from the resource grouping, not from the project grouping.
      SimilarCodeResourceInfo fileInfo = projectGroupingProvider.getResourceGrouping().getInfo(file);
      item = new EditorTreeLocationItem(fileInfo, sequence);
      sequenceToItem.put(sequence, item);
    }
    return item;
  }

  public SimilarCodeMatch getMatchFromTreeSelection(Object selection)
  {
    // No node in this tree is a match, so there is no match to return.
    return null;
  }

  public SCSequence getSequenceFromTreeSelection(Object selection)
  {
    if (selection instanceof EditorTreeLocationItem) {
      EditorTreeLocationItem item = (EditorTreeLocationItem)selection;
      return item.getSequence();
    }
    else
      return null;
  }
  
	public boolean hasChildren(Object element) {
    // the location item is the leaf node of the editor tree
    return !(element instanceof EditorTreeLocationItem);
  }
}
