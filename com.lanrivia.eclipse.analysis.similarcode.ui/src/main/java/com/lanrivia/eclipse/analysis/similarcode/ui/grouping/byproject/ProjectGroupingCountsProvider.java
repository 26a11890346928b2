/*
 * Computes how many matches stay visible under the current filter for each project, package and
 * file node of the project-grouped tree. A project's count is built from its packages and each
 * package's count from its files, with the per-file count done by the inherited array overload.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject;

import com.lanrivia.eclipse.analysis.similarcode.core.RawSimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.AbstractVisibleCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.VisibleCountsProviderCallback;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;

public class ProjectGroupingCountsProvider extends AbstractVisibleCountsProvider
{

   public ProjectGroupingCountsProvider( VisibleCountsProviderCallback presentationProvider )
   {
      super( presentationProvider );
   }

   /**
    * Dispatches on node type; any other element, such as a match, yields null rather than a zero
    * count.
    */
   protected SimilarCodeCounts calculateCounts( Object object )
   {
      if( object instanceof SimilarCodeResourceInfo )
         return countVisibleMatches( (SimilarCodeResourceInfo) object );
      if( object instanceof IProject )
         return countVisibleMatches( (IProject) object );
      if( object instanceof IPackageFragment )
         return countVisibleMatches( (IPackageFragment) object );
      return null;
   }

   private SimilarCodeCounts countVisibleMatches( IProject project )
   {
      IPackageFragment[] packages = getResultSet().getProjectGrouping().getPackagesWithMatches( project );
      int visibleCount = 0;
      for( int i = 0; i < packages.length; i++ )
      {
         IPackageFragment package_ = packages[ i ];
         // Packages the filter rejects contribute nothing. For example, two packages with 3 and 5
         // visible matches, where the second package is hidden, give a project count of 3.
         if( presentationProvider.select( package_  ) )
            visibleCount += countVisibleMatches( package_ ).getMatchCount();
      }
      return new RawSimilarCodeCounts( visibleCount, 0 );
   }

   private SimilarCodeResultSet getResultSet()
   {
      return presentationProvider.getResultSetPresentation().getResultSet();
   }

   private SimilarCodeCounts countVisibleMatches( IPackageFragment package_ )
   {
      SimilarCodeResourceInfo[] resources = getResultSet().getProjectGrouping().getFilesWithMatches( package_ );
      return countVisibleMatches( resources );
  }

  
   
}
