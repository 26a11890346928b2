/*
 * Ant task that writes the values of the workspace's classpath variables to the build log at a
 * chosen message level. Only the execute step of the base class template is overridden. With no
 * variable name set, every defined variable is listed. With a name set, only that variable is
 * looked up. setLoglevel turns the attribute's text into the Ant message priority that all of
 * these messages use.
 */
package com.lanrivia.assist.eclipse.ant.task;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;

/**
 * Displays the path associated with the classpath variables
 * associated with the workspace.
 */
public class DisplayClasspathVariable extends AbstractBuildAntTask
{
// public

   public static class VerbosityLevelChoices extends EnumeratedAttribute
   {
      /**
       * setLoglevel compares these strings by their text, so the index comments serve only as
       * reference; Ant's EnumeratedAttribute refuses any value that is not in this list.
       */
      private static final String[] values =
      {
         "error", // 0
         "warn", // 1
         "info", // 2
         "verbose", // 3
         "debug" // 4
      };

      public String[] getValues()
      {
         return values;
      }
   }

// private

   private String classpathvar = null;

   /**
    * Defaults to Project.MSG_INFO and applies to every message executeOperation writes, including
    * the "could not find" message.
    */
   private int loglevel = Project.MSG_INFO;


// implementation

   /**
    * Logs the named classpath variable, or all of them if no name is set.
    */
   protected void executeOperation() throws BuildException
   {
      String[] vars;
      IPath path;
      // A null name and an empty name both choose the listing of all variables.
      if ((getClasspathvar() == null) || (getClasspathvar().length()<=0))
      {
         vars = JavaCore.getClasspathVariableNames();
         for (int i=0; i<vars.length; i++)
         {
            path = JavaCore.getClasspathVariable(vars[i]);
            // A variable with no path goes through logAttribute's String overload and prints as
            // <null>; a set path prints quoted, in OS form.
            logAttribute(vars[i], path==null?null:path.toOSString(), loglevel);
         }
      }
      else
      {
         path = JavaCore.getClasspathVariable(getClasspathvar());
         if (path == null)
         {
            // A missing variable is only logged, so the build carries on.
            log("could not find classpath variable " + getClasspathvar(), loglevel);
         }
         else
         {
             logAttribute(getClasspathvar(), path==null?null:path.toOSString(), loglevel);
         }
      }
   }

   /**
    * The text is matched without regard to case, so "Verbose" maps to Project.MSG_VERBOSE; text
    * that matches none of the five leaves loglevel unchanged.
    */
   public void setLoglevel( VerbosityLevelChoices value )
   {
      String lev = value.getValue();
      if ( lev.equalsIgnoreCase( "error" ) )
      {
         loglevel = Project.MSG_ERR;
      }
      else if ( lev.equalsIgnoreCase( "warn" ) )
      {
         loglevel = Project.MSG_WARN;
      }
      else if ( lev.equalsIgnoreCase( "info" ) )
      {
         loglevel = Project.MSG_INFO;
      }
      else if ( lev.equalsIgnoreCase( "verbose" ) )
      {
         loglevel = Project.MSG_VERBOSE;
      }
      else if ( lev.equalsIgnoreCase( "debug" ) )
      {
         loglevel = Project.MSG_DEBUG;
      }
   }


   /**
    * @return Returns the classpathvar.
    */
   public String getClasspathvar()
   {
      return classpathvar;
   }

   /**
    * @param classpathvar The classpathvar to set.
    */
   public void setClasspathvar( String classpathvar )
   {
      this.classpathvar = classpathvar;
   }
}
