/*
 * Ant task that exports selected workspace elements to a jar file. Attribute setters write into
 * one JarPackageData; the excludes setter writes into the JarFileExportOperation built over that
 * data. The base class template then runs in order: logOperation logs the settings,
 * validateOperation checks the description and manifest locations and the unknown items, and
 * executeExport fills in the elements and the sealed and unsealed packages and runs the operation.
 * The parent reads the operation's status through getExecutionStatus to decide whether to log or
 * halt.
 */
package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.ant.data.SealedPackages;
import com.lanrivia.assist.eclipse.ant.data.UnsealedPackages;
import com.lanrivia.assist.eclipse.ant.jar.JarFileExportOperation;
import com.lanrivia.assist.eclipse.ant.jar.JarPackageData;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;

/**
 * Task for exporting elements to a jar file.  Only elements selected with the
 * Resources sub-element are exported to the jar file.
 */
public class ExportToJarFileAntTask extends ExportResourcesAntTask
{
// constants

   public static final String DESCRIPTION_LOCATION_DEFAULT = "";
   /**
    * An empty location means "not given". It is compared with the decoded path's text, and
    * decoding "" yields an empty Path whose text is also "".
    */
   public static final String MANIFEST_LOCATION_DEFAULT    = "";

// fields

   /** Export operation for this task */
   private final JarFileExportOperation _model;
   /** Properties of the Jar File that should be exported to disk. */
   private final JarPackageData _jarPackage;
   /** Packages to be sealed in the jar. */
   private SealedPackages _sealedPkgs;
   /** Packages to be unsealed in the jar. */
   private UnsealedPackages _unsealedPkgs;

// public

   public ExportToJarFileAntTask()
   {
      // The package data is created first because the operation is built over it; both fields are
      // final, so every setter changes the same objects the operation will use.
      super();
      _jarPackage = new JarPackageData ();
      _model = new JarFileExportOperation( _jarPackage );
   }

   /* Methods about the manifest */
   public void setManifestVersion( String value )
   {
      _jarPackage.setManifestVersion( value );
   }

   /**
    * The value is accepted and ignored.
    */
   public void setIsUsedToInitialize( boolean value )
   {
      // do nothing
   }

   /* Methods about the jar file */
   public void setExportClassFiles( boolean value )
   {
      _jarPackage.setExportClassFiles( value );
   }

   public void setExportJavaFiles( boolean value )
   {
      _jarPackage.setExportJavaFiles( value );
   }

   public void setJarLocation( String value )
   {
      // Uses decodePath, which keeps any device; a relative name is placed under the workspace
      // root location.
      _jarPackage.setJarLocation( decodePath( value ) );
   }

   public void setOverwrite( boolean value )
   {
      _jarPackage.setOverwrite( value );
   }

   public void setCompress( boolean value )
   {
      _jarPackage.setCompress( value );
   }

   public void setDescriptionLocation( String value )
   {
      _jarPackage.setDescriptionLocation( decodePathWithoutDevice( value ) );
      // Saving is turned on for any non-empty attribute value, judged on the raw text and not on
      // the decoded path; "" turns it off.
      _jarPackage.setSaveDescription( !DESCRIPTION_LOCATION_DEFAULT.equals( value ) );
   }

   /**
    * This setter and setManifestLocation each check the other's state, so saveManifest becomes
    * true once generation is on and a location is set, in whichever order Ant calls them. Neither
    * setter ever sets these flags back to false.
    */
   public void setGenerateManifest( boolean value )
   {
      _jarPackage.setGenerateManifest( value );
      if ( isManifestGenerated() )
      {
         _jarPackage.setUsesManifest( true );
         if ( isManifestLocationDefined() )
         {
            _jarPackage.setSaveManifest( true );
         }
      }
   }

   /**
    * The location is stored without a device that matches the root's, so that it can pass the
    * "absolute with no device" check in validateOperation.
    */
   public void setManifestLocation( String value )
   {
      _jarPackage.setManifestLocation( decodePathWithoutDevice( value ) );
      if ( isManifestLocationDefined() )
      {
         _jarPackage.setUsesManifest( true );
         if ( isManifestGenerated() )
         {
            _jarPackage.setSaveManifest( true );
         }
      }
   }

   private boolean isManifestGenerated()
   {
      return _jarPackage.isManifestGenerated();
   }

   private boolean isManifestLocationDefined()
   {
      return !MANIFEST_LOCATION_DEFAULT.equals( _jarPackage.getManifestLocation().toString() );
   }

   public void setSealJar( boolean value )
   {
      _jarPackage.setSealJar( value );
   }

   /**
    * Only one SealedPackages element is allowed; a second fails the build.
    */
   public void addSealedPackages( SealedPackages sealedPkgs )
   {
      if ( _sealedPkgs != null )
      {
         throw new BuildException( "Cannot have multiple <SealedPackages> definitions" );
      }
      _sealedPkgs = sealedPkgs;
   }

   /**
    * Only one UnsealedPackages element is allowed; a second fails the build.
    */
   public void addUnsealedPackages( UnsealedPackages unsealedPkgs )
   {
      if ( _unsealedPkgs != null )
      {
         throw new BuildException( "Cannot have multiple <UnsealedPackages> definitions" );
      }
      _unsealedPkgs = unsealedPkgs;
   }

   /**
    * An empty value is ignored. Otherwise the value is a workspace path to a source file. For
    * example, "proj/src/pkg/Main.java" gives the type name "Main", which is looked up in that
    * compilation unit. If the path is not a compilation unit, or the type does not exist, the
    * build fails.
    */
   public void setMainClass( String value )
   {
      if (value.length()==0) return;

      IPath path = new Path(value);
      IFile mainFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
      IJavaElement mainElem = JavaCore.create(mainFile);

      if (mainElem instanceof ICompilationUnit) {
          ICompilationUnit compUnit = (ICompilationUnit)mainElem;
          // the main type name is the file name without its extension
          String mainTypeName = value.substring(value.lastIndexOf('/') + 1,value.lastIndexOf('.'));
          IType mainType = compUnit.getType(mainTypeName);
          if (mainType != null && mainType.exists()) {
              _jarPackage.setManifestMainClass(mainType);
              return;
          }
      }
      throw new BuildException("MainClass is either unknown or not a valid java type:\n  "+value);
   }

   /**
    * The value is accepted and ignored.
    */
   public void setDownloadExtensionsPath( String downloadExtensionsPath )
   {
   }

   public void setExportErrors( boolean value )
   {
      _jarPackage.setExportErrors( value );
   }

   public void setExportWarnings( boolean value )
   {
      _jarPackage.setExportWarnings( value );
   }

   /**
    * Excludes are kept on the operation; executeExport reads them back and splits them on commas.
    */
   public void setExcludes( String excludes )
   {
      _model.setExcludes(excludes);
   }

// protected

   protected void logOperation()
   {
      // The jar location is logged at info level, and every attribute after it at verbose level
      // through the no-level logAttribute overloads.
      logOperation( _jarPackage.getJarLocation().toString() );
      logAttribute( "manifestVersion", _jarPackage.getManifestVersion() );
      logAttribute( "exportClassFiles", _jarPackage.areClassFilesExported() );
      logAttribute( "exportJavaFiles", _jarPackage.areJavaFilesExported() );
      logAttribute( "jarLocation", _jarPackage.getJarLocation().toString() );
      logAttribute( "overwrite", _jarPackage.allowOverwrite() );
      logAttribute( "compress", _jarPackage.isCompressed() );
      logAttribute( "descriptionLocation", _jarPackage.getDescriptionLocation().toString() );
      logAttribute( "saveDescription", _jarPackage.isDescriptionSaved() );
      logAttribute( "generateManifest", _jarPackage.isManifestGenerated() );
      logAttribute( "usesManifest", _jarPackage.usesManifest() );
      logAttribute( "saveManifest", _jarPackage.isManifestSaved() );
      logAttribute( "manifestLocation", _jarPackage.getManifestLocation().toString() );
      // The main class appears in the log only when one was set.
      IType mainClass = _jarPackage.getManifestMainClass();
      if (mainClass != null)
      {
         logAttribute( "mainClass", mainClass.getFullyQualifiedName() );
      }
      logAttribute( "exportErrors", _jarPackage.areErrorsExported() );
      logAttribute( "exportWarnings", _jarPackage.exportWarnings() );
      logAttribute( "excludes", _model.getExcludes() );
      logAttribute( "sealJar", _jarPackage.isJarSealed() );

      logKnownItems( "SealedPackages", _sealedPkgs );
      logKnownItems( "UnsealedPackages", _unsealedPkgs );
      logKnownItems( "Resources", _resources );
   }

   /**
    * Unknown items in Resources, SealedPackages or UnsealedPackages fail the build. The location
    * checks apply only to the files that will actually be saved.
    */
   protected void validateOperation() throws BuildException
   {
      super.validateOperation();

      ensureNoUnknownItems( _sealedPkgs );
      ensureNoUnknownItems( _unsealedPkgs );

      if ( _jarPackage.isDescriptionSaved() )
      {
         IPath location = _jarPackage.getDescriptionLocation();
         // An empty description location skips the checks even when saving is on; a manifest being
         // saved, by contrast, must have a location.
         if ( location.toString().length() > 0 )
         {
            // path must be absolute
            if ( ! location.isAbsolute() || location.getDevice() != null )
            {
               throw new BuildException( "Description file location must be absolute with no device: " + location );
            }

            // file must not exist in workspace as directory
            IResource resource = findResource(location);
            // A path that is missing is allowed, since the file will be created; a path that
            // already holds a folder or project is refused.
            if (resource != null && resource.getType() != IResource.FILE)
            {
               throw new BuildException( "Description file location must not be existing directory: " + location );
            }

            // parent directory must exist in workspace as directory
            resource = findResource(location.removeLastSegments(1));
            // The parent must already be a folder, project or root in the workspace; a missing
            // parent, or a parent that is a file, fails the build.
            if (resource == null || resource.getType() == IResource.FILE)
            {
               throw new BuildException( "Directory containing Description file must exist in workspace: "
               + location );
            }

         }
      }

      if ( _jarPackage.isManifestGenerated() &&
           _jarPackage.isManifestSaved() )
      {
         IPath location = _jarPackage.getManifestLocation();
         if ( location.toString().length() == 0 )
         {
            throw new BuildException( "Missing Manifest file location" );
         }
         else
         {
            // path must be absolute
            if ( ! location.isAbsolute() || location.getDevice() != null )
            {
               throw new BuildException( "Manifest file location must be absolute with no device: " + location );
            }

            // file must not exist in workspace as directory
            IResource resource = findResource(location);
            if (resource != null && resource.getType() != IResource.FILE)
            {
               throw new BuildException( "Manifest file location must not be existing directory: " + location );
            }

            // parent directory must exist in workspace as directory
            resource = findResource(location.removeLastSegments(1));
            if (resource == null || resource.getType() == IResource.FILE)
            {
               throw new BuildException( "Directory containing Manifest file location must exist in workspace: "
               + location );
            }


         }
      }
   }

   private IResource findResource ( IPath path)
   {
      IWorkspace workspace=ResourcesPlugin.getWorkspace();
      // null means either that the text is not a valid workspace path for any resource type or
      // that nothing exists there.
      IStatus result = workspace.validatePath(path.toString(),
         IResource.FILE | IResource.FOLDER | IResource.PROJECT | IResource.ROOT);

      if (result.isOK() && workspace.getRoot().exists(path)) {
         return workspace.getRoot().findMember(path);
      }

      return null;
   }

   /**
    * Configure the data that will be used for the execution of the task
    * and run the export operation.
    */
   protected void executeExport() throws Exception
   {
      // Without a Resources element, no elements are set on the package data.
      if ( _resources != null )
      {
         // The resources are expanded with the comma-split excludes, then turned into Java
         // elements, and only the known ones are exported.
         _resources.expandExcluding(
            StringUtilities.splitString( _model.getExcludes(), ",", true ) );
         _resources.convertToJavaElements();
         _jarPackage.setElements( _resources.getKnown().toArray() );
      }
      if ( _sealedPkgs != null )
      {
         _jarPackage.setPackagesToSeal( _sealedPkgs.getKnownPackages() );
      }
      if ( _unsealedPkgs != null )
      {
         _jarPackage.setPackagesToUnseal( _unsealedPkgs.getKnownPackages() );
      }
      // Runs at once with no progress reporting; any exception goes to executeOperation, which
      // wraps it in a BuildException.
      _model.run( new NullProgressMonitor() );
   }

   /**
    * Returns the status of the export operation.
    */
   protected IStatus getExecutionStatus()
   {
      // The operation's status after run; the parent maps its severity to logging and halting.
      return _model.getStatus();
   }

}
