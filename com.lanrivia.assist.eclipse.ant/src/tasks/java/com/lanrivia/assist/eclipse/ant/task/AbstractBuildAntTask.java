package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.ant.CodeProAntConstants;
import com.lanrivia.assist.eclipse.core.ant.util.AntTaskUtils;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IStatus;

/**
 * AbstractBuildAntTask is an abstract base class
 * for Ant build tasks.  The main feature is
 * a template method execute that does the following:
 * validates task name and then sets up, logs, validates and executes
 * an operation, logging any runtime exception.
 */
public abstract class AbstractBuildAntTask extends Task implements CodeProAntConstants
{
// public

   /**
    * Run the operation provided by allowing the derived tasks to setup,
    * log, validate, and execute the operation.
    */
   public void execute() throws BuildException
   {
      // The hooks run in a fixed order: setup comes before logging so the logged values include
      // it, and validation comes before execution so bad settings stop the task before any work is
      // done.
      try
      {
         // The task name is checked first, so no hook runs if this check throws.
         AntTaskUtils.checkTaskName( getProject(), getTaskName() );
         // these steps do nothing by default, see each task
         // for its specific customization.
         setupOperation();
         logOperation();
         validateOperation();
         executeOperation();
      }
      catch( BuildException ex )
      {
         // rethrow the build exception to let another handler downstream deal with it.
         throw ex;
      }
      catch( RuntimeException ex )
      {
        // Runtime failures other than BuildException are written to the plug-in log, then rethrown
        // unchanged so Ant still sees the failure.
        Logger.log( "Exception during " + getTaskName(), ex );
        throw ex;
      }
   }

//protected

   /**
    * Set up operation-specific state.  This should be empty for most
    * users of this class.
    */
   protected void setupOperation()
   {
   }

   /**
    * Log parameters for this implementation.  This allows the owner
    * to decide if and how much of the logging will occur.  This should
    * be empty for most owners.
    */
   protected void logOperation()
   {
   }


   /**
    * Validate the parameters for this implementation.  This allows the owner
    * to perform actions like validate the data before getting to the execute
    * part.  This should be empty for most owners.
    */
   protected void validateOperation() throws BuildException
   {
   }

   /**
    * Execute the implementation.  This carries out the action
    * that this task owner was created for.  This should be empty for
    * most owners.
    */
   protected void executeOperation() throws BuildException
   {
   }

   /**
    * Callers pass values that are already formatted, so this only adds a tab indent and the "name
    * = value" shape.
    */
   private void logAttributeNoQuotes( String name, String value, int type )
   {
      log( "\t" + name + " = " + value, type );
   }

   /**
    * Without an explicit level the attribute goes to verbose output, which Ant shows only when run
    * with -verbose or -debug.
    */
   private void logAttributeNoQuotes( String name, String value )
   {
      log( "\t" + name + " = " + value, Project.MSG_VERBOSE );
  }

   protected void logAttribute( String name, boolean value, int type )
   {
      logAttributeNoQuotes( name, value ? "true" : "false", type );
   }

   protected void logAttribute( String name, boolean value )
   {
      logAttributeNoQuotes( name, value ? "true" : "false" );
   }

   protected void logAttribute( String name, int value, int type )
   {
      logAttributeNoQuotes( name, Integer.toString( value ), type );
   }

   protected void logAttribute( String name, int value )
   {
      logAttributeNoQuotes( name, Integer.toString( value ) );
   }

   protected void logAttribute( String name, String value, int type )
   {
      // The quotes keep an empty string visible as "" and distinct from null, which is shown as
      // <null>.
      logAttributeNoQuotes( name, value != null ? ( "\"" + value + "\"" ) : "<null>", type );
   }

   protected void logAttribute( String name, String value )
   {
      logAttributeNoQuotes( name, value != null ? ( "\"" + value + "\"" ) : "<null>" );
   }

   protected void logAttribute( String name, File file, int type )
   {
      logAttributeNoQuotes( name, file != null ? file.getPath() : "<null>", type );
      if ( file != null )
      {
         // The nested names carry their own tab, so with the tab added by logAttributeNoQuotes
         // they appear one level deeper than the file entry.
         logAttribute( "\tfull path", file.getAbsolutePath(), type );
         // Existence is checked at the moment of logging, not when the attribute was set.
         logAttribute( "\texists", file.exists(), type );
      }
   }

   protected void logAttribute( String name, File file )
   {
      logAttributeNoQuotes( name, file != null ? file.getPath() : "<null>" );
      if ( file != null )
      {
         logAttribute( "\tfull path", file.getAbsolutePath() );
         logAttribute( "\texists", file.exists() );
      }
   }

   protected void logOperation( String message, int type )
   {
      log( message, type );
   }

   protected void logOperation( String message )
   {
      log( message, Project.MSG_INFO );
   }

   protected void logOperation( File file, int type )
   {
      logOperation( file != null ? file.getPath() : "<null>", type );
   }

   protected void logOperation( File file )
   {
      logOperation( file != null ? file.getPath() : "<null>" );
   }

   /**
    * The message and any exception trace are logged at error level, then every child status is
    * logged depth first. A status with null or empty children ends the recursion.
    */
   protected void logStatus( IStatus status, int indent )
   {
      log( status.getMessage(), Project.MSG_ERR );
      if ( status.getException() != null )
      {
         log( getStackTrace( status.getException() ), Project.MSG_ERR );
      }
      IStatus[] childStatus = status.getChildren();
      if ( childStatus != null )
      {
         int i;
         for ( i = 0; i < childStatus.length; i++ )
         {
            logStatus( childStatus[i], indent + 1 );
         }
      }
   }
   
   /**
    * Gets the stack trace from a Throwable as a String.
    *
    * @param ex
    * @return the stack trace as generated by the exception's
    * printStackTrace(PrintWriter ()) method.
    */
   public static String getStackTrace(Throwable ex)
   {
     // A null throwable yields an empty string rather than a trace.
     if ( ex == null )
     {
       return "";
     }
     // 1000 is only the starting buffer size; the writer grows for longer traces.
     StringWriter str = new StringWriter(1000);
     PrintWriter printer = new PrintWriter( str );
     ex.printStackTrace( printer );
     return str.toString();
   }

}
