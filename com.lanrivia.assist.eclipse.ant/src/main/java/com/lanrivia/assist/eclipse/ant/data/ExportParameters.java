/*
 * Named parameter list for Ant export. It is a NameValueList whose entries may lack a value, so a
 * bare name line is stored with a null value. Its tag name is ExportParameters.
 */
package com.lanrivia.assist.eclipse.ant.data;

public class ExportParameters
   extends NameValueList
{
//------------------------------------------------------------------------------
//
//  Overriden methods
//
//------------------------------------------------------------------------------

   public String getListName() { return("Parameters"); }
   
   public String getDefaultName() { return("Parameter"); }
   
   /**
    * A null default fits with isNullValueAllowed returning true.
    */
   public String getDefaultValue() { return(null); }
   
   public boolean isNullValueAllowed() { return(true); }
   
   public String getTagName() { return(TASK_TAG); }
   
//------------------------------------------------------------------------------
//
//  Class constants
//
//------------------------------------------------------------------------------

   public final String TASK_TAG = "ExportParameters";
}
