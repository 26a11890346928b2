/*
 * Supplies icons and labels for the resource-grouped tree. Images are fixed icons chosen by node
 * type: files go through getImageFor and unhandled types go to the base class. Projects, packages
 * and files are labelled with a name decorated by match counts taken from the result set's project
 * grouping. A sequence is labelled project/package.class from its presentation, and other types
 * get null text.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byresource;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeCounts;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.SimilarCodeImages;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.swt.graphics.Image;

public class ResourceGroupingLabelProvider extends SimilarCodeBaseLabelProvider {

	public ResourceGroupingLabelProvider(LabelProviderCallback presentationProvider) {
		super(presentationProvider);
	}


	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider#getImageUnsafe(java.lang.Object)
	 */
	public Image getImageUnsafe(Object element) throws Exception {
		if (element instanceof SimilarCodeResourceInfo) {
			SimilarCodeResourceInfo presentation = (SimilarCodeResourceInfo)element;
			// File nodes get their icon from the inherited getImageFor helper rather than a fixed
			// path.
			return getImageFor(presentation);
	
		} else if (element instanceof IPackageFragment) {
			return SimilarCodeImages.getImage("obj16/package_obj.gif");

		} else if (element instanceof IProject) {
			return SimilarCodeImages.getImage("obj16/prj_obj.gif");

		} else if (element instanceof SimilarCodeMatch || 
			element instanceof SCOverviewMatchPresentation) {
			// Raw matches and their overviews share one icon.
			return SimilarCodeImages.getImage("obj16/match_obj.gif");
			
		}
		// Types not handled above, such as snippets and sequences, fall back to the base class.
		return super.getImageUnsafe(element);
	}

	/*
	 * @see com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider#getTextUnsafe(java.lang.Object, boolean)
	 */
	public String getTextUnsafe(Object element, boolean allowCountsProvider) {
		if (element instanceof SCSequence) {
			SCSequence sequence = (SCSequence)element;
			SCSequencePresentation sp = 
				presentationProvider.getResultSetPresentation().getSequencePresentation(sequence);
			// For project "core", package "a.b" and class "C" this builds "core/a.b.C";
			// String.valueOf turns a null project name into "null" instead of throwing.
			return new StringBuffer(String.valueOf(sp.getFile().getProject().getName()))
				.append("/")
				.append(sp.getResourcePresentation().getResourcePresentation().getPackageName())
				.append(".")
				.append(sp.getResourcePresentation().getResourcePresentation().getClassName())
				.toString();
		}
		if (element instanceof SimilarCodeResourceInfo) {
			SimilarCodeResourceInfo presentation = (SimilarCodeResourceInfo)element;
			// The file info is passed as its own counts, so the decoration uses the totals it
			// carries.
			return decorateWithCounts2(presentation.getClassName(), presentation);
		}
		
		if (element instanceof IProject) {
			IProject project = (IProject)element;
			SimilarCodeCounts counts = getResultSet().getProjectGrouping().getCounts(project);
			// The project name comes from the workbench label provider; the counts are those the
			// grouping keeps for this project.
			return decorateWithCounts2(workbenchProvider.getText(element), counts);
		}


		if (element instanceof IPackageFragment) {
			IPackageFragment fragment = (IPackageFragment)element;
			SimilarCodeCounts counts = getResultSet().getProjectGrouping().getCounts(fragment);
			// Packages use their element name with the per-package counts from the grouping.
			return decorateWithCounts2(fragment.getElementName(), counts);
		}
		// Any other type yields null text.
		return null;
	}

	protected String decorateWithCounts2(String name, SimilarCodeCounts counts) {
		// Delegates to the base decoration with null as the third argument.
		return super.doDecorateWithCounts(name, counts, null);
	}

	
}
