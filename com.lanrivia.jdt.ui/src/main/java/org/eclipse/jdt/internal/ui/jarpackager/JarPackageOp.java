/*
 * Holds the settings of one JAR export run on top of JarFileExportOperation. These are the package
 * data, an exclude string, lists of unknown resources and of sealed and unsealed packages, a main
 * class, and four log or halt flags that default to true. The main class is kept either as an
 * IType on the package data or as a raw path string, and getMainClass reads them in that order.
 * The nested Model is used by the no-argument constructor and checks that the target JAR can be
 * written.
 */
package org.eclipse.jdt.internal.ui.jarpackager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.swt.widgets.Shell;

/**
 * The model object for a runnable with progress that carries out an
 * jar packaging operation.
 */
public class JarPackageOp extends JarFileExportOperation {

  private final JarPackageData _jarPackage;
  private String _excludes;
  private List _unknownResources;
  private List _unknownSealedPackages;
  public List _unknownUnsealedPackages;
  private String _unknownMainClass;
  private boolean _logWarnings = true;
  private boolean _logErrors = true;
  private boolean _haltOnWarning = true;
  private boolean _haltOnError = true;
    
  public JarPackageOp() {
      this(new Model());
  }
  /**
   * Constructs a new JarPackageOperation for the
   * given jar package.
   * @param jarPackage
   */
  public JarPackageOp(JarPackageData jarPackage) {
      super(jarPackage, null);
      _jarPackage = jarPackage;
  }

  /**
   * Constructs a new JarPackageOperation for the
   * given jar package, copying the settings of the given model.
   * @param model
   * @param jarPackage
   */
  public JarPackageOp(JarPackageOp model, JarPackageData jarPackage) {
      this(jarPackage);
      // A null model leaves every setting at its default. The lists are shared by reference, so
      // adding to one op's list also changes the model's list.
      if (model != null) {
	    _excludes = model._excludes;
	    _unknownMainClass = model._unknownMainClass;
	    _unknownResources = model._unknownResources;
	    _unknownSealedPackages = model._unknownSealedPackages;
	    _unknownUnsealedPackages = model._unknownUnsealedPackages;
	    _logErrors = model._logErrors;
	    _logWarnings= model._logWarnings;
	    _haltOnError= model._haltOnError;
	    _haltOnWarning= model._haltOnWarning;
      }
  }

  public JarPackageData getJarPackage() {
      return _jarPackage;
  }

  public String getExcludes() {
      // A null exclude string is replaced by the empty string and stored, so this getter never
      // returns null.
      if (_excludes == null) {
          _excludes = "";
      }            
      return _excludes;
  }

  public void setExcludes(String excludes) {
      _excludes = excludes;
  }

  public List getUnknownResources() {
      // The list is created on first read and kept, so callers can add to the returned list
      // directly. The sealed and unsealed package getters below work the same way.
      if (_unknownResources == null) {
          _unknownResources = new ArrayList();
      }
      return _unknownResources;
  }
  public void setUnknownResources(List unknownResources) {
      _unknownResources = unknownResources;
  }

  public List getUnknownSealedPackages() {
      if (_unknownSealedPackages == null) {
          _unknownSealedPackages = new ArrayList();
      }
      return _unknownSealedPackages;
  }
  public void setUnknownSealedPackages(List unknownSealedPackages) {
      _unknownSealedPackages = unknownSealedPackages;
  }
  
  public List getUnknownUnsealedPackages() {
       if (_unknownUnsealedPackages == null) {
           _unknownUnsealedPackages = new ArrayList();
       }
       return _unknownUnsealedPackages;
   }
   public void setUnknownUnsealedPackages(List unsealedPackages) {
       _unknownUnsealedPackages = unsealedPackages;
   }
   
  public String getMainClass() {
      IType type = _jarPackage.getManifestMainClass();
      if (type != null) {
          try {
              // Returns the workspace path of the type's source file, such as
              // /proj/src/a/Main.java. If that lookup throws, the error is dropped and the unknown
              // main class is returned instead.
              return type.getCompilationUnit().getUnderlyingResource().getFullPath().toString();
          } catch (JavaModelException ex) {
          }             
      }
      return getUnknownMainClass();
  }
  public void setMainClass(final String pathname) {
      // An empty path leaves both the package data and the unknown main class unchanged.
      if (pathname.length() == 0) {
          return;
      }
      IPath mainPath = new Path(pathname);
      IFile mainFile = ResourcesPlugin.getWorkspace().getRoot().getFile(mainPath);
      IJavaElement mainElem = JavaCore.create(mainFile);   
      if (mainElem instanceof ICompilationUnit) {
          ICompilationUnit compUnit = (ICompilationUnit) mainElem; 
          // Takes the text between the last slash and the last dot as the type name, so
          // /proj/src/a/Main.java gives Main.
          String typeName = pathname.substring(pathname.lastIndexOf('/')+1, pathname.lastIndexOf('.'));
          IType type = compUnit.getType(typeName);
          if (type != null) {
              _jarPackage.setManifestMainClass(type);                
              return; 
          }
      }
      // Reached when no type was found for the path. The raw path is kept so that getMainClass can
      // still return it.
      setUnknownMainClass(pathname);
  }
  public String getUnknownMainClass() {
      return _unknownMainClass;
  }
  public void setUnknownMainClass(String unknownMainClass) {
      _unknownMainClass = unknownMainClass;
  }
  
  public static class Model extends JarPackageData {
  
      public boolean canCreateJar(Shell parent) {
          // An existing file is an error unless overwriting is allowed and the file is writable.
          // Either failure throws a RuntimeException whose message names the file path.
          File file = getJarLocation().toFile();
          if (file.exists()) {
              if (!allowOverwrite()) {
                  throw new RuntimeException("Jar file already exists: " + file.getPath());
              } else {
                  if (!file.canWrite()) {
                      throw new RuntimeException("Cannot write to jar file: " + file.getPath());
                  }
              }
          } 
          String path = file.getAbsolutePath();
          // Splits the absolute path at its last separator to find the parent folder, so
          // /tmp/out/a.jar gives /tmp/out. A missing folder is created with mkdirs, and the mkdirs
          // result is returned.
          int separatorIndex = path.lastIndexOf(File.separator);
          if (separatorIndex == -1) {
              return true;
          } else {
              File directory = new File(path.substring(0, separatorIndex));
              if (!directory.exists()) {
                  return directory.mkdirs();
              } else {
                  return true;
              }
          }            
      } 
  } /* Model */  
    
  public void setLogErrors(boolean value) {
      _logErrors= value;
  }
  public void setLogWarnings(boolean value) {
      _logWarnings= value;
  }   
  public void setHaltOnError(boolean value) {
      _haltOnError= value;
  }
  public void setHaltOnWarning(boolean value) {
      _haltOnWarning= value;
  }
    
  public boolean logErrors() {
      return _logErrors;
  }
  public boolean logWarnings() {
      return _logWarnings;
  }
  public boolean haltOnError() {
      return _haltOnError;
  }
  public boolean haltOnWarning() {
      return _haltOnWarning;
  }
} /* Op */
