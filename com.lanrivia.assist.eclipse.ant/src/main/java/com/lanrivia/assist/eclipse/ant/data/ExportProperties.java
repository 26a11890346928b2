/*
 * Named property list for Ant export. It is a NameValueList that disallows null values, offers
 * "Property" and "value" as the default name and value, and uses the tag ExportProperties.
 */
package com.lanrivia.assist.eclipse.ant.data;

public class ExportProperties
   extends NameValueList
{
//------------------------------------------------------------------------------
//
//  Overriden methods
//
//------------------------------------------------------------------------------

   public String getListName() { return("Properties"); }
   
   public String getDefaultName() { return("Property"); }
   
   /**
    * The default is non-null because isNullValueAllowed is false here.
    */
   public String getDefaultValue() { return("value"); }
   
   public boolean isNullValueAllowed() { return(false); }
   
   public String getTagName() { return(TASK_TAG); }
   
//------------------------------------------------------------------------------
//
//  Class constants
//
//------------------------------------------------------------------------------

   public final String TASK_TAG = "ExportProperties";
}
