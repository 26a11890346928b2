/*
 * Gives labels and icons for the editor tree. A location item shows its own string and its
 * resource's image, a project uses the workbench label, and a package shows its element name.
 * Elements of any other type get null text, and images for anything other than a location item
 * come from the base class.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.swt.graphics.Image;

public class EditorTreeLabelProvider extends SimilarCodeBaseLabelProvider
{

  public EditorTreeLabelProvider(LabelProviderCallback presentationProvider)
  {
    super(presentationProvider);
  }

  public Image getImageUnsafe(Object element) throws Exception
  {
    if (element instanceof EditorTreeLocationItem)
    {
    	EditorTreeLocationItem item = (EditorTreeLocationItem) element;
      SimilarCodeResourceInfo presentation = item.getResource();
      return getImageFor(presentation);
    }
    else
    {
      return super.getImageUnsafe(element);
    }
  }

  public String getTextUnsafe(Object element, boolean allowCountsProvider)
  {
    if (element instanceof EditorTreeLocationItem) // The sequence level
    {
      return element.toString();
    }
    else if (element instanceof IProject) // The project level
    {
      return workbenchProvider.getText(element);
    }
    else if (element instanceof IPackageFragment) // The package level
    {
      IPackageFragment pkg = (IPackageFragment)element;
      return pkg.getElementName();
    }
    else {
      // Elements of any other type get no text.
      return null;
    }
  }
}
