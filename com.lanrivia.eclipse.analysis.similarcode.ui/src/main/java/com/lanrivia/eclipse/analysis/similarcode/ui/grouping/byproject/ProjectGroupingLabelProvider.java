/*
 * Produces icons and labels for the project-grouped similar-code tree. Files, projects and
 * packages get a name optionally followed by counts, and sequences get a qualified location label.
 * Counts combine the grouping's totals with the visible counts from the presentation's counts
 * provider, and the allowCountsProvider flag lets callers ask for the bare name.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.swt.graphics.Image;

public class ProjectGroupingLabelProvider extends SimilarCodeBaseLabelProvider
{

   /**
    * May be null, in which case project and package labels are shown without counts.
    */
   private final ProjectGroupingProvider projectGroupingProvider;

   public ProjectGroupingLabelProvider( 
         LabelProviderCallback presentationProvider,
         ProjectGroupingProvider projectGroupingProvider )
   {
      super( presentationProvider );
      this.projectGroupingProvider = projectGroupingProvider;
   }

   public Image getImageUnsafe( Object element ) throws Exception
   {
      // Files get the image the base class chooses for a resource; other elements fall back to the
      // base lookup.
      if( element instanceof SimilarCodeResourceInfo )
      {
         SimilarCodeResourceInfo presentation = (SimilarCodeResourceInfo) element;
         return getImageFor( presentation );
      }
      return super.getImageUnsafe( element );
   }

   /**
    * Returns null for element types it does not label, such as matches.
    */
   public String getTextUnsafe( Object element, boolean allowCountsProvider )
   {
      if( element instanceof SCSequence )
      {
         SCSequence sequence = (SCSequence) element;
         // Builds project/package.Class from the sequence's presentation, so a sequence in project
         // core, package a.b, class C is labelled core/a.b.C. The cast assumes the result set
         // presentation returns an SCSequencePresentation.
         SCSequencePresentation sp = (SCSequencePresentation) presentationProvider.getResultSetPresentation().getSequencePresentation( sequence );
         return new StringBuffer().append( sp.getFile().getProject().getName() ).append( "/" ).append( 
               sp.getResourcePresentation().getResourcePresentation().getPackageName() ).append( "." ).append( sp
               .getResourcePresentation().getResourcePresentation().getClassName() ).toString();
      }
      if( element instanceof SimilarCodeResourceInfo )
      {
         SimilarCodeResourceInfo resource = (SimilarCodeResourceInfo) element;
         String text = resource.getClassName();
         if( !allowCountsProvider )
            return text;
         return decorateWithCounts( text, resource );
      }
      if( element instanceof IProject )
      {
         IProject project = (IProject) element;
         // Project names come from the workbench label provider rather than from the project
         // itself.
         String text = workbenchProvider.getText( element );
         if( !allowCountsProvider )
            return text;
         return decorateWithCounts( text, project );
      }
      if( element instanceof IPackageFragment )
      {
         IPackageFragment fragment = (IPackageFragment) element;
         String text = fragment.getElementName();
         if( !allowCountsProvider )
            return text;
         return decorateWithCounts( text, fragment );
      }
      return null;
   }

   private String decorateWithCounts( String name, IProject project )
   {
      if( projectGroupingProvider == null )
      {
         return name;
      } else
      {
         // The grouping's counts are the totals, while the second set from the visible counts
         // provider reflects the current filter; both go to the shared formatter.
         SimilarCodeCounts counts = projectGroupingProvider.getProjectGrouping().getCounts( project );
         return doDecorateWithCounts( name, counts, presentationProvider.getVisibleCountsProvider().getCounts( project ) );
      }
   }

   private String decorateWithCounts( String name, IPackageFragment package_ )
   {
      if( projectGroupingProvider == null )
      {
         return name;
      } else
      {
         SimilarCodeCounts counts = projectGroupingProvider.getProjectGrouping().getCounts( package_ );
         return doDecorateWithCounts( name, counts, presentationProvider.getVisibleCountsProvider().getCounts( package_ ) );
      }
   }

}
