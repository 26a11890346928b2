/*
 * Wraps one extension configuration element that declares a metric result writer. It reads the
 * element's id, name and file extension, with fallbacks for missing or empty attributes, and
 * instantiates the writer class on demand. Attributes are read from the element on every call
 * rather than cached. Two comparators order descriptors: one by display name, the other by each
 * id's position in a fixed list of preferred ids and then by name.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class MetricResultWriterDescriptor
{
// -----------------------------------------------------------------------------------------------
// Constants
// -----------------------------------------------------------------------------------------------
   
   public static final Comparator SORT_BY_NAME = new Comparator() {
      public int compare(Object o1, Object o2) {
         // getName never returns null, because it falls back to the id and then to "unknown", so
         // compareTo always gets a string; the comparison is case-sensitive.
         String name1 = ((MetricResultWriterDescriptor)o1).getName();
         String name2 = ((MetricResultWriterDescriptor)o2).getName();
         return name1.compareTo(name2);
      }
   };
   
   public static final Comparator SORT_FOR_MENU = new Comparator() {
      public int compare(Object o1, Object o2) {
         // preferredIds is declared below this field but is read only when compare runs, after
         // static initialization has finished, so the order of the declarations doesn't matter.
         int index1 = JLibUtils.indexOfEqualArrayElement(
                         preferredIds, 
                         ((MetricResultWriterDescriptor) o1).getId(),
                         preferredIds.length);
         int index2 = JLibUtils.indexOfEqualArrayElement(
                         preferredIds,
                         ((MetricResultWriterDescriptor) o2).getId(),
                         preferredIds.length);
         // Different lookup results are ordered by their difference. Equal results, such as those
         // for two ids that share a lookup result, fall through to name order.
         if (index1 != index2) return (index1 - index2);
         else return SORT_BY_NAME.compare(o1, o2);
      }
   };
   
   /**
    * The ids for the results writers that always appear first in lists.
    */
   private static final String[] preferredIds =
   {
      "com.lanrivia.assist.eclipse.metrics.textResultWriter",
      "com.lanrivia.assist.eclipse.metrics.tabSeparatedDataResultWriter",
      "com.lanrivia.assist.eclipse.metrics.commaSeparatedDataResultWriter"   
   };
   
   public static final String DEFAULT_FILE_NAME_PREFIX = "MetricResults";
   
// -----------------------------------------------------------------------------------------------
// Static
// -----------------------------------------------------------------------------------------------
   
   private static final String ID_PREFIX = "com.lanrivia.assist.eclipse.metrics.";
   private static final String ID_SUFFIX = "ResultWriter";
   
// -----------------------------------------------------------------------------------------------
// Attributes
// -----------------------------------------------------------------------------------------------
   
   private final IConfigurationElement _configurationElement;
   
// -----------------------------------------------------------------------------------------------
// Constructor
// -----------------------------------------------------------------------------------------------
   
   public MetricResultWriterDescriptor(IConfigurationElement configurationElement)
   { 
      _configurationElement = configurationElement; 
   }
   
// -----------------------------------------------------------------------------------------------
// Query Methods
// -----------------------------------------------------------------------------------------------
   
   public String getId()
   {
      String result = _configurationElement.getAttribute("id");
      // A missing attribute and an empty one are both treated as absent.
      if (result != null && result.length() > 0) return result; else return "unknown";
   }
   
   public String getShortId()
   {
      String result = getId();
      // For example, "com.lanrivia.assist.eclipse.metrics.textResultWriter" becomes "text".
      // Ids without the prefix or suffix keep those parts.
      if (result.startsWith(ID_PREFIX)) {
         result = result.substring(ID_PREFIX.length());
      }
      if (result.endsWith(ID_SUFFIX)) {
         result = result.substring(0, result.length() - ID_SUFFIX.length());
      }    
      return result;
   }
   
   public String getName()
   {
      String result = _configurationElement.getAttribute("name");
      // Falls back to getId, so every descriptor has a non-empty display name.
      if (result != null && result.length() > 0) return result; else return getId();
   }
   
   public String getFileExtension()
   {
      String result = _configurationElement.getAttribute("fileExtension");
      // The default extension is returned without a leading dot.
      if (result != null && result.length() > 0) return result; else return "txt";
   }
   
   public MetricResultWriter createWriter()
   {
      try {
         // The extension registry creates a new instance of the class named by the class attribute
         // on each call.
         return (MetricResultWriter) _configurationElement.createExecutableExtension("class");
      }
      catch (CoreException e) {
         String className = _configurationElement.getAttribute("class");
         Logger.log("Failed to instantiate metric result writer: " + className);
         // Callers receive null when instantiation fails, after the class name has been logged.
         return null;
      }
   }
}
