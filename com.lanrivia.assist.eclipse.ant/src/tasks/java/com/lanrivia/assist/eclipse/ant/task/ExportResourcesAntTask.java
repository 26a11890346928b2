/*
 * Shared base for export tasks. It holds exactly one Resources element and four flags that control
 * logging and halting. Validation fails the build when the resource list has unknown items.
 * executeOperation runs the subclass's executeExport and turns any failure into a BuildException.
 * It then reads the subclass's status and logs it or halts according to its severity. Static
 * helpers convert paths to and from a form relative to the workspace root location.
 */
package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.core.ant.data.ItemList;
import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Abstract task which provides the functionality shared by all build tasks
 * that export resources.
 *
 * <p>Resources to export are specified with a single Resources sub-element.
 * After the export, the execution status is logged and, depending on the
 * logErrors, logWarnings, haltOnError and haltOnWarning settings, may stop the build.</p>
 */
public abstract class ExportResourcesAntTask extends AbstractBuildAntTask implements JLibConstants
{
// fields

   protected Resources _resources;
   /**
    * All four flags default to true, so by default warnings and errors are both logged and stop
    * the build.
    */
   private boolean _logWarnings = true;
   private boolean _logErrors = true;
   private boolean _haltOnWarning = true;
   private boolean _haltOnError = true;

// public

   public void setLogErrors( boolean value )
   {
      _logErrors = value;
   }

   public void setLogWarnings( boolean value )
   {
      _logWarnings = value;
   }

   public void setHaltOnError( boolean value )
   {
      _haltOnError = value;
   }

   public void setHaltOnWarning( boolean value )
   {
      _haltOnWarning = value;
   }

   public void addResources( Resources resources )
   {
      // Adding a second Resources element fails at once, which keeps exactly one list.
      if ( _resources != null )
      {
         throw new BuildException( "Cannot have multiple <Resource> definitions" );
      }
      _resources = resources;
   }

// protected

   protected void logKnownItems( String tagName, ItemList resources )
   {
      log( tagName + ":", Project.MSG_VERBOSE );
      if ( resources != null )
      {
         // Each known item is printed by its workspace full path; a null list or an empty known
         // set prints "none" instead, and the return skips that line.
         Iterator iter = resources.getKnown().iterator();
         if ( iter.hasNext() )
         {
            while ( iter.hasNext() )
            {
               IResource res = (IResource)iter.next();
               log( "    " + res.getFullPath().toString(), Project.MSG_VERBOSE );
            }
            return;
         }
      }
      log( "    none", Project.MSG_VERBOSE );
   }

   protected void validateOperation() throws BuildException
   {
      // Only the Resources list is checked here; subclasses call ensureNoUnknownItems for their
      // own lists.
      ensureNoUnknownItems( _resources );
   }

   protected void ensureNoUnknownItems( ItemList resources )
   {
      if ( resources == null )
      {
         return;
      }
      // A list with no unknown entries passes quietly; otherwise each unknown entry is logged at
      // error level before the build fails.
      Iterator iter = resources.getUnknown().iterator();
      if ( !iter.hasNext() )
      {
         return;
      }
      log( getTaskName() + " Unknown " + resources.getTagName() + ":", Project.MSG_ERR );
      while ( iter.hasNext() )
      {
         log( "    " + iter.next(), Project.MSG_ERR );
      }
      throw new BuildException( "Unknown " + resources.getTagName() );
   }

   protected void executeOperation() throws BuildException
   {
      try
      {
         executeExport();
      }
      catch ( BuildException ex )
      {
         // A BuildException is rethrown unchanged, so the general Exception clause below does not
         // wrap it again; that clause has to stay last.
         throw ex;
      }
      catch ( InterruptedException e )
      {
         // An interrupted export is reported as a cancel and fails the build.
         String msg = getTaskName() + " canceled";
         log( msg, Project.MSG_ERR );
         throw new BuildException( msg );
     }
      catch ( InvocationTargetException ex )
      {
         // The message comes from the wrapped target exception; when that message is null or
         // empty, a class name is used instead.
         String msg = ex.getTargetException().getMessage();
         if ( msg == null || msg.length()==0 )
         {
            msg = ex.getClass().getName();
         }
         msg = getTaskName() + " error: " + msg;
         Logger.log(msg, ex.getTargetException());
         log( msg, Project.MSG_ERR );
         throw new BuildException( msg, ex );
      }
      catch ( Exception ex )
      {
         // Same fallback as above: an exception with no message is reported by its class name.
         String msg = ex.getMessage();
         if ( msg == null || msg.length()==0 )
         {
           msg = ex.getClass().getName();
         }
         msg = getTaskName() + " error: " + msg;
         Logger.log(msg, ex);
         log( msg, Project.MSG_ERR );
         throw new BuildException( msg, ex );
      }
      // do we have to issue a message ?
      IStatus status = getExecutionStatus();
      // This is reached only when executeExport returned normally; a null status means there is
      // nothing to report.
      if ( status != null )
      {
         boolean log;
         boolean halt;
         String msg;
         int logLevel;

         // Severity decides whether to log and whether to halt. OK never logs. INFO logs under
         // _logWarnings and never halts. WARNING uses _logWarnings and _haltOnWarning. Every other
         // severity is treated as an error.
         switch ( status.getSeverity() )
         {
            case IStatus.OK :
               log = false;
               halt = false;
               msg = "OK";
               logLevel = Project.MSG_VERBOSE;
               break;

            case IStatus.INFO :
               log = _logWarnings;
               halt = false;
               msg = "Info";
               logLevel = Project.MSG_INFO;
               break;

            case IStatus.WARNING :
               log = _logWarnings;
               halt = _haltOnWarning;
               msg = "Warning";
               logLevel = Project.MSG_WARN;
               break;

            default :
               log = _logErrors;
               halt = _haltOnError;
               msg = "ERROR";
               logLevel = Project.MSG_ERR;
               break;
         }

         // When halting, the message is logged even if the matching log flag is false; for
         // example, a WARNING with _logWarnings false and _haltOnWarning true is still logged
         // before the build fails.
         if ( log || halt )
         {
            msg = msg + " [" + getTaskName() + "]: " + status.getMessage();
            log( msg, logLevel );
            // logStatus writes the status message, its exception and all child statuses at error
            // level, whatever logLevel was chosen.
            logStatus( status, 1 );
            if ( halt )
            {
               throw new BuildException( msg );
            }
         }
      }
   }



   /**
    * Configure the data that will be used for the execution of the task
    * and run the export.
    */
   protected abstract void executeExport() throws Exception;

   /**
    * Returns the status of the execution, or null if there is none.
    */
   protected abstract IStatus getExecutionStatus();


   /**
    * Makes a path relative to the workspace root location when it has no device or the same device
    * as the root. Example: with root /ws/a, the path /ws/b/x shares one segment, becomes b/x, and
    * the loop adds one "..", giving "../b/x". A path with a different device is returned
    * unchanged. A null or empty path gives "".
    */
   public static String encodePath( IPath absoluteOrRelativePath )
   {
      IPath path = absoluteOrRelativePath;
      IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
      if (path == null || path.isEmpty())
      {
         return "";
      }
      String device = path.getDevice();
      if ( device == null || device.equals( root.getDevice() ) )
      {
         // The device is cleared so that matchingFirstSegments compares only segments; when no
         // segment matches, the result is the absolute path without its device.
         path = path.setDevice( null );
         int count = path.matchingFirstSegments( root );
         if (count > 0)
         {
           path = path.removeFirstSegments( count );
           for (int i = count; i < root.segmentCount(); ++i)
           {
              path = new Path("..").append(path);
           }
         }
      }
      return path.toString();
   }

   /**
    * Decodes the path relative to the workspace root location.
    */
   public static IPath decodePath( String pathname )
   {
      IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
      return decodePath( root, pathname );
   }

   /**
    * Decodes the path relative to the workspace root location
    * and removes the device if it matches the root's device.
    */
   public static IPath decodePathWithoutDevice( String pathname )
   {
      // Same result as decodePath, except that a device equal to the root's is removed; the jar
      // task's location checks require paths with no device.
      IPath root = ResourcesPlugin.getWorkspace().getRoot().getLocation();
      IPath result = decodePath( root, pathname );
      String device = result.getDevice();
      if ( device != null && device.equals( root.getDevice() ) )
      {
         result = result.setDevice( null );
      }
      return result;
   }

   /**
    * Empty input gives an empty Path. Input starting with "${", or input with a device, is
    * returned as it is. A relative name is appended to root, so with root /ws, "lib/a.jar" gives
    * /ws/lib/a.jar. An absolute path takes the root's device.
    */
   public static IPath decodePath( IPath root, String pathname )
   {
      if (pathname == null || pathname.length()==0)
      {
         return new Path("");
      }

      IPath path = new Path( pathname );
      if ( pathname.startsWith( "${" ) || path.getDevice() != null )
      {
         // assume macro but this may fail the later validation test
         return path;
      }

      if ( ! path.isAbsolute() )
      {
         return root.append( path );
      }

      // the path is rooted
      return path.setDevice( root.getDevice() );
   }
}
