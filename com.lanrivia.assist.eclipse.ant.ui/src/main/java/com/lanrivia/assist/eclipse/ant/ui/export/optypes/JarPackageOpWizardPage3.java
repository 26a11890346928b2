/*
 * JAR manifest page that keeps paths with ${ property references relative and always counts as
 * complete, with any error message cleared.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.jarpackager.CPJarManifestWizardPage;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;

public class JarPackageOpWizardPage3 extends CPJarManifestWizardPage
{
	public JarPackageOpWizardPage3(final JarPackageData jarPackageData)
	{
		super(jarPackageData);
	}

  protected IPath getPathFromString(String string)
  {
  	IPath path = new Path(string);
  	// Example: "lib/x.jar" becomes "/lib/x.jar", while "${lib}/x.jar" is left as parsed.
  	if (string.indexOf("${") < 0)
  		path = path.makeAbsolute();
  	return path;
  }

  public boolean computePageCompletion()
  {
  	setErrorMessage(null);
  	return true;
  }
}
