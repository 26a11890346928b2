/*
 * JAR destination page that lets the destination and other paths hold property references such as
 * ${name}. createDestinationGroup captures the destination combo so that getDestinationValue can
 * return property text unchanged.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.jarpackager.CPJarPackageWizardPage;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class JarPackageOpWizardPage1 extends CPJarPackageWizardPage
{
	private Combo _destinationField;

	public JarPackageOpWizardPage1(final JarPackageData jarPackage, final IStructuredSelection selection)
	{
		super(jarPackage, selection);
	}

	protected void createDestinationGroup(final Composite parent)
	{
		super.createDestinationGroup(parent);
		
		// the destination combo is the second to last child of the last group created by the superclass
		Control children[] = parent.getChildren();
		Composite destinationSelectionGroup = (Composite) children[children.length-1];
		children = destinationSelectionGroup.getChildren();
		// This depends on the superclass widget layout; if that layout changes, the cast can fail
		// or pick the wrong widget.
		_destinationField = (Combo) children[children.length-2];
	}
	
  // paths containing property references stay relative
  protected IPath getPathFromString(String string)
  {
  	IPath path = new Path(string);
  	// Example: "out/app.jar" becomes "/out/app.jar", while "${build}/app.jar" stays relative.
  	if (string.indexOf("${") < 0)
  		path = path.makeAbsolute();
  	return path;
  }

	protected String getDestinationValue()
  {
  	if (_destinationField != null)
  	{
  		String value = _destinationField.getText().trim();
  		// Text ending in a closing brace, such as ${dest.jar}, is returned unchanged. Anything
  		// else, or a combo that has not been captured yet, goes to the superclass.
  		if (value.endsWith("}"))
  			return value;
  	}
  	
  	return super.getDestinationValue();
  }
	
}
