package com.lanrivia.assist.eclipse.core.ant.util;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * {@link LeadupStructure} defines the different leadup trees provided for Resources.
 * <p>
 * For the purposes of this documentation, we rely on the following terms:
 * <dl>
 * <dt> Parent Resource Level</dt>
 * <dd> The  resource level after which item specific tree structure below it is included.
 * <dl>
 * <dt>Example:</dt>
 * <dd>Given the Java package "com/lanrivia/foo/util" below the source folder, one 
 * element                                                                              
 * which should belong to the Parent Resource Level is <i>util</i>.  In order to 
 * provide access                                                                       
 * to the resources within the provided directory & subdirectories.</dd>               
 * </dl>
 * <dt>Required Path</dt>
 * <dd>The tree structure from the specified item to the Parent Resource 
 * Level.  The structure does not include the Parent Resource Level itself & is primarily 
 * to create valid patterns.
 * <dl>
 * <dt>Example:</dt>
 * <dd> Given the Java package "com/lanrivia/foo/util" below the source folder, one 
 * element                                                                                 
 * which should belong to the Parent Resource Level is <i>util</i>.  In order to           
 * provide access                                                                          
 * to the resources within the provided directory & subdirectories, the Required Path is   
 * "com/lanrivia/foo".</dd>                                                          
 * </dl>
 * <dt>Adjusted Resource</dt>
 * <dd>Once we have considered the Parent Resource Level & Required Path for a given 
 * element, we create the Adjusted Resource, which states what the resource would have been if 
 * it had started at the Parent Resource Level.  For containers, we can move up the 
 * structure safely.  For resources, we need to append a <i>**&#47*&#47*</i> to represent that 
 * it is included as well as any resources below it.</dd>
 * <dl>
 * <dt>Example:</dt>
 * <dd> Given the Java package "com/lanrivia/foo/util" below the source folder, one 
 * element                                                                                 
 * which should belong to the Parent Resource Level is <i>util</i>.  In order to           
 * provide access                                                                          
 * to the resources within the provided directory & subdirectories, the Adjusted Resource is   
 * "com/lanrivia/foo/util<b>**&#47*&#47*</b>".</dd>                                                          
 * </dl>
 * </dl>
 * </p>
 * 
 */
public abstract class LeadupStructure {

  //----- CLASS VARIABLES -----------------------------------------------------

  /**
   * The "Full" leadup structure shows the adjusted resource from the Eclipse root.
   * <dl>
   * <dt>Example:</dt>
   * <dd> Given the Java package "com/lanrivia/foo/util" below the source folder, one 
   * element within the util directory which should belong to the Parent Resource Level is <i>util</i>.  
   * <ul>
   * <li>In order to provide access to the resources within the provided directory & 
   * subdirectories, the Full resource is "com/lanrivia/foo/util<b>**&#47*&#47*</b>".</li>
   * <li>In order to provide access to one and only one resource in the provided directory, the Full 
   * resource is "com/lanrivia/foo/util/bar.java".</li>
   * </ul>
   * </dd>
   * </dl>
   */
  public static final LeadupStructure FULL = new LeadupStructure("FULL") {
    // Include paths are measured from the workspace root location, or from the parent of the
    // project location when the project is stored outside the workspace directory.
    IPath getDirLoc(IResource res) {
      IPath rootLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation();
      if (rootLoc.isPrefixOf(res.getLocation())) {
        return rootLoc;
      }
      return res.getProject().getLocation().removeLastSegments(1);
    }
  };

  /**
   * The "Package" leadup structure stops the leadup at the level of the
   * root where the project is bound to Java.  That is, for source packages, only the
   * source package is displayed.  For any other directory outside the source package,
   * full tree is provided and the non-package content is unadjusted.
   * <dl>
   * <dt>Example:</dt>
   * <dd> Given the Java package "com/lanrivia/foo/util" below the source folder, one 
   * element within the util directory which should belong to the Parent Resource Level is <i>util</i>.  
   * <ul>
   * <li>In order to provide access to the resources within the provided directory & 
   * subdirectories, the Package resource is "util<b>**&#47*&#47*</b>".</li>
   * <li>In order to provide access to one and only one resource in the provided directory, the Package 
   * resource is "util/bar.java".</li>
   * </ul>
   * </dd>
   * </dl>
   */
  public static final LeadupStructure PACKAGE = new LeadupStructure("PACKAGE") {
    IPath getDirLoc(IResource res) {
      IJavaProject javaProject = JavaCore.create(res.getProject());
      if (javaProject != null) {
        // When a package fragment root is found, include paths start at the package, e.g.
        // "com/foo/Bar.java".
        IPackageFragmentRoot pkgRoot = findPackageFragmentRoot(javaProject, res);
        if (pkgRoot != null) {
          return pkgRoot.getResource().getLocation();
        } else {
          IPath binLoc;
          try {
            // A Java model failure becomes a BuildException, which fails the Ant build instead of
            // silently falling back.
            binLoc = javaProject.getOutputLocation();
          } catch (JavaModelException e) {
            throw new BuildException("Failed to get output location for java project: "+javaProject);
          }
          // The output folder is used as the base only when it is a prefix of the resource
          // path. Otherwise control falls through to the project location.
          if (binLoc.isPrefixOf(res.getFullPath())) {
            return ResourcesPlugin.getWorkspace().getRoot().findMember(binLoc).getLocation();
          }
        }
      }
      // This fallback is reached both when no Java project is available and when the resource is
      // in neither a source root nor the output folder.
      return res.getProject().getLocation();
    }
  };

  /**
   * The "None" leadup structure shows the adjusted item from the parent resource level.
   * <dl>
   * <dt>Example:</dt>
   * <dd> Given the Java package "com/lanrivia/foo/util" below the source folder, one 
   * element within it which should belong to the Parent Resource Level is <i>util</i>.  
   * <ul>
   * <li>In order to provide access to the resources within the util directory 
   * & subdirectories, the None structure is <b>**&#47*&#47*</b>".</li>
   * <li>In order to provide access to one and only one resource in the provided directory, the None 
   * resource is "bar.java".</li>
   * </ul>
   * </dd>
   * </dl>
   */
  public static final LeadupStructure NONE = new LeadupStructure("NONE") {
    IPath getDirLoc(IResource res) {
      return res.getLocation().removeLastSegments(1);
    }
  };

  
  //----- INSTANCE VARIABLES --------------------------------------------------
  
  /**
   * The print name of this LeadupStructure
   */
  private final String printName;
  

  //----- CONSTRUCTORS --------------------------------------------------------

  /**
   * Constructs a new LeadupStructure with the provided name
   * 
   * @param name the name of this leadup structure, which is printed in the 
   *    {@link #toString()} method
   */
  private LeadupStructure(String name) {
    // Only toString reads this name. The constructor is private, so FULL, PACKAGE and NONE are the
    // only instances.
    printName = name;
  }
  
  
  //----- ABSTRACT METHODS ----------------------------------------------------
  
  /**
   * Defines the directory location to process the resource
   * 
   * @param res the resource representing this object
   * @return the {@link IPath} representing the directory location which marks the location 
   *    as it would be if this were the parent resource level
   */
  abstract IPath getDirLoc(IResource res);

  /**
   * Finds the innermost package fragment root of the project containing the resource.
   * 
   * @return the containing package fragment root, or null if there is none
   */
  private static IPackageFragmentRoot findPackageFragmentRoot(IJavaProject javaProject,
      IResource res) {
    IPackageFragmentRoot found = null;
    try {
      IPackageFragmentRoot[] roots = javaProject.getPackageFragmentRoots();
      for (int i = 0; i < roots.length; i++) {
        IResource rootRes = roots[i].getResource();
        if (rootRes != null && rootRes.getFullPath().isPrefixOf(res.getFullPath())
            && (found == null || found.getResource().getFullPath().segmentCount()
                < rootRes.getFullPath().segmentCount())) {
          found = roots[i];
        }
      }
    } catch (JavaModelException e) {
      throw new BuildException("Failed to get package fragment roots for java project: "+javaProject);
    }
    return found;
  }
  

  //----- STANDARD OBJECT/METHODS ---------------------------------------------
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return printName;
  }


  //----- NON-ACCESSOR METHODS ------------------------------------------------

  /**
   * Creates the equivalent {@link FileSet} for the given {@link IResource} using
   * this leadup structure.
   * 
   * @param project the Ant {@link Project}
   * @param res {@link IResource} to create a {@link FileSet} for
   * @param fileset the {@link FileSet} to set the parameters on to make it 
   *    equivalent to the given {@link IResource}
   */
  public final void convert(Project project, IResource res, FileSet fileset) {
    
    // The base location must be a prefix of the resource location, because the include path is cut
    // by segment count alone.
    IPath dirLoc = getDirLoc(res);
    // Example: base "C:/ws/p/src" has 3 segments, so "C:/ws/p/src/com/foo/Bar.java" gives
    // "com/foo/Bar.java". The device is dropped so no "C:" appears in the pattern.
    String includePathStr = 
      res.getLocation().setDevice(null).removeFirstSegments(dirLoc.segmentCount()).toString();
  
    // anything other than a file includes everything below it
    if (res.getType() != IResource.FILE) {
      includePathStr += "/**/*";
    }
  
    // The base is set as a file system directory, and the pattern is relative to it.
    fileset.setDir(dirLoc.toFile());
    fileset.setIncludes(includePathStr);
    project.log(
        "\t\tto <fileSet dir=\""+dirLoc.toFile().getPath()+"\" includes=\""+includePathStr+"\">",
        Project.MSG_VERBOSE);
  }
}
