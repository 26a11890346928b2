package com.lanrivia.assist.eclipse.ant.jar;

import org.eclipse.jdt.internal.ui.jarpackager.JarPackageOp;

/**
 * Exports a {@link JarPackageData} to its jar without a shell: JDT's jar export operation with the
 * excludes of the task, whose status ({@link #getStatus()}) holds the errors and warnings found.
 */
public class JarFileExportOperation extends JarPackageOp
{
   public JarFileExportOperation(JarPackageData jarPackage)
   {
      super(jarPackage);
   }
}
