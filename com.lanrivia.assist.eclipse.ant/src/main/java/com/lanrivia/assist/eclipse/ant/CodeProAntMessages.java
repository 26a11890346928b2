package com.lanrivia.assist.eclipse.ant;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static access to the message bundle named after this class. The bundle is loaded once, in the
 * static initializer. If it cannot be found, loading the class fails, not each lookup.
 */
public class CodeProAntMessages
{
//------------------------------------------------------------------------------
//
//  Class constants
//
//------------------------------------------------------------------------------

   private static final String RESOURCE_BUNDLE = CodeProAntMessages.class.getName();
   
//------------------------------------------------------------------------------
//
//  Initialize the static attributes
//
//------------------------------------------------------------------------------

   static { _resourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE); }
   
//------------------------------------------------------------------------------
//
//  Private constructor
//
//------------------------------------------------------------------------------

   /**
    * Constructor does nothing;  the class methods should all be invoked via
    * the class name.
    */
   private CodeProAntMessages() {}
   
//------------------------------------------------------------------------------
//
//  Public methods
//
//------------------------------------------------------------------------------

   /**
    * Returns the specified string from the <code>RESOURCE_BUNDLE</code> resource
    * bundle.
    *
    * @param id
    * ID for the string whose value should be returned.
    * @return
    * String value for the specified key, or an informational string if the key
    * is not present in the resource bundle.
    */
   public static String getString(String id) 
   {
      try
      {
         return _resourceBundle.getString(id);
      }
      catch (MissingResourceException ex)
      {
         // A missing key gives back the id between exclamation marks, e.g. "!task.error!", so a
         // missing message shows up in the output instead of throwing.
         return ("!" + id + "!");
      }
   }
   
   /**
    * Returns the specified string from the <code>RESOURCE_BUNDLE</code> resource
    * bundle and formats it using <code>MessageFormat</code> with the specified
    * argument.
    *
    * @param id
    * ID for the string whose value should be returned.
    *
    * @param arg
    * Argument to be used in formatting the string.
    *
    * @return
    * String value for the specified key, or an informational string if the key
    * is not present in the resource bundle.
    */
   public static String getFormattedString(String id, Object arg) 
   {
      String formatString = null;
      // Only the lookup is inside the try. A malformed pattern still makes MessageFormat.format
      // throw IllegalArgumentException.
      try { formatString = _resourceBundle.getString(id); }
      catch (MissingResourceException ex) { return ("!" + id + "!"); }
      
      // A null argument is swapped for an empty string, so "{0}" formats as nothing, not as
      // "null".
      return MessageFormat.format(formatString, (arg != null) ? arg : "");
   }
   
   /**
    * Returns the specified string from the <code>RESOURCE_BUNDLE</code> resource
    * bundle and formats it using <code>MessageFormat</code> with the specified
    * arguments.
    *
    * @param id
    * ID for the string whose value should be returned.
    *
    * @param arg1
    * First argument to be used in formatting the string.
    *
    * @param arg2
    * Second argument to be used in formatting the string.
    *
    * @return
    * String value for the specified key, or an informational string if the key
    * is not present in the resource bundle.
    */
   public static String getFormattedString(String id, Object arg1, Object arg2) 
   {
      String formatString = null;
      try { formatString = _resourceBundle.getString(id); }
      catch (MissingResourceException ex) { return ("!" + id + "!"); }
      
      // Each null argument is replaced on its own. The other argument keeps its value.
      return MessageFormat.format(formatString,
         (arg1 != null) ? arg1 : "",
         (arg2 != null) ? arg2 : "");
   }
   
   /**
    * Returns the specified string from the <code>RESOURCE_BUNDLE</code> resource
    * bundle and formats it using <code>MessageFormat</code> with the specified
    * <code>boolean</code> argument.
    *
    * @param id
    * ID for the string whose value should be returned.
    *
    * @param arg
    * Argument to be used in formatting the string.
    *
    * @return
    * String value for the specified key, or an informational string if the key
    * is not present in the resource bundle.
    */
   public static String getFormattedString(String id, boolean arg) 
   {
      String formatString = null;
      try { formatString = _resourceBundle.getString(id); }
      catch (MissingResourceException ex) { return ("!" + id + "!"); }
      
      // The boolean is boxed so it can be passed as a format argument. It formats as "true" or
      // "false".
      return MessageFormat.format(formatString, new Boolean(arg));
   }
   
//------------------------------------------------------------------------------
//
//  Private attributes
//
//------------------------------------------------------------------------------

   private static ResourceBundle _resourceBundle;
}
