package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.assist.eclipse.core.ant.util.AntTaskUtils;
import com.lanrivia.assist.eclipse.core.ant.util.LeadupStructure;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

/**
 * Task for exporting resources to file-system.
 */
public class ExportToFileSystemAntTask extends Copy
{
// fields

   protected Resources _resources;

   /**
    * The exclude patterns.
    */
   protected String _excludes;

   /**
    * The file containing exclude patterns.
    */
   protected File _excludesfile;

   /**
    * The include patterns.
    */
   protected String _includes;

   /**
    * The file containing include patterns.
    */
   protected File _includesfile;

   /**
    * Indicator of whether we create structure that will lead up to the destination directory.
    */
   protected boolean _createLeadupStructure = true;


   /**
    * Only one nested Resources element is allowed; a second one fails while the task is being
    * configured.
    */
   public void addResources( Resources resources )
   {
      if ( _resources != null )
      {
         throw new BuildException( "Cannot have multiple <Resource> definitions" );
      }
      _resources = resources;
   }

   /**
    * destinationPath is Copy's todir, relative to the workspace like the other export paths.
    */
   public void setDestinationPath( String destDir )
   {
      setTodir( AntTaskUtils.decodePath( destDir ).toFile() );
   }

   public void setCreateLeadupStructure( boolean createLeadupStructure )
   {
      _createLeadupStructure = createLeadupStructure;
   }

   /**
    * The attribute is accepted but only logs a warning; leading directories are controlled by
    * createLeadupStructure instead.
    */
   public void setCreateContainerDirectories( boolean createContainerDirectories )
   {
      log( "createContainerDirectories is not supported", Project.MSG_WARN );
   }

   public void setExcludes( String excludes )
   {
      _excludes = excludes;
   }

   public void setExcludesfile( File excludesfile )
   {
      _excludesfile = excludesfile;
   }

   public void setIncludes( String includes )
   {
      _includes = includes;
   }

   public void setIncludesfile( File includesfile )
   {
      _includesfile = includesfile;
   }

   /**
    * This maps onto Copy's own overwrite setting.
    */
   public void setOverwriteFiles( boolean overwrite )
   {
      setOverwrite( overwrite );
   }


   /**
    * Not supported; only logs a warning.
    *
    * @param value ignored
    */
   public void setLogErrors( boolean value )
   {
      log( "logErrors is not supported", Project.MSG_WARN );
   }

   /**
    * Not supported; only logs a warning.
    *
    * @param value ignored
    */
   public void setLogWarnings( boolean value )
   {
      log( "logWarnings is not supported", Project.MSG_WARN );
   }

   /**
    * Not supported; only logs a warning.
    *
    * @param value ignored
    */
   public void setHaltOnError( boolean value )
   {
      log( "haltOnError is not supported", Project.MSG_WARN );
   }

   /**
    * Not supported; only logs a warning.
    *
    * @param value ignored
    */
   public void setHaltOnWarning( boolean value )
   {
      log( "haltOnWarning is not supported", Project.MSG_WARN );
   }

   public void execute() throws BuildException
   {
      // The task name is logged at Ant's default info level.
      log (getTaskName() );
      AntTaskUtils.checkTaskName( getProject(), getTaskName() );

      // create the FileSet objects that represent resources
      // and assign them to our super class.
      FileSet[] fileSets = AntTaskUtils.asFileSets(
         getProject(),
         _resources,
         ( _createLeadupStructure ? LeadupStructure.FULL : LeadupStructure.NONE ),
         _excludes,
         _excludesfile,
         _includes,
         _includesfile);

      // The file sets are built only at execute time, after every attribute and nested element has
      // been set, so their order in the build file does not matter. They must be added before
      // super.execute so that Copy sees them.
      for( int i=0; i<fileSets.length; i++ )
      {
         addFileset( fileSets[i] );
      }

      // Copy then does the copy, using the todir and overwrite values set through the setters
      // above.
      super.execute();
   }
}
