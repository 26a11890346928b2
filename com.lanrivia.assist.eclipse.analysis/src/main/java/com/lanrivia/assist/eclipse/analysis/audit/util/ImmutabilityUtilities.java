/*
 * Decides whether a type's instances count as immutable for audit rules. It combines a structural
 * check of declared fields with a class-name list stored as one ';'-separated string in the rule's
 * analysis item set preference store. Readers register a built-in default under the same key
 * before reading, so a never-written store yields the wrapper types, Object and String.
 * isImmutable is the entry point; the other public methods read or rewrite the stored list.
 */
package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * A module for maintaining a list of immutable classes.  This list of classes is used by several audit rules.
 * 
 * Instances of the classes in this list are considered immutable.  All primitive types, and most classes in the java.lang package 
 * are considered immutable by default.
 */
public class ImmutabilityUtilities
{      
   private static final String IMMUTABLE_CLASSES_PREFERENCE_NAME = "global.immutableClasses";
   private static final String[] EMPTY_CLASS_LIST = new String[0];
   
   private ImmutabilityUtilities()
   {
      // non-instantiable
   }
   
   /**
    * The default is re-registered on every call before the read; an empty encoding returns
    * EMPTY_CLASS_LIST instead of being split.
    */
   public static String[] getImmutableClasses(AuditRule auditRule)
   {     
      final Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();      
      preferences.setDefault(IMMUTABLE_CLASSES_PREFERENCE_NAME, getDefaultClassNamesEncoding());
      
      final String classNamesEncoding = preferences.getString(IMMUTABLE_CLASSES_PREFERENCE_NAME);
      if (classNamesEncoding.length() == 0)
      {
         return EMPTY_CLASS_LIST;
      }      
      return StringUtilities.splitString(classNamesEncoding, 0, classNamesEncoding.length(), ";", false, false);
   }

   /**
    * Parses the built-in encoding directly and never touches a preference store.
    */
   public static String[] getDefaultImmutableClasses()
   {      
      final String classNamesEncoding = getDefaultClassNamesEncoding();      
      return StringUtilities.splitString(classNamesEncoding, 0, classNamesEncoding.length(), ";", false, false);
   }
   
   /**
    * Replaces the whole stored list, joining names with ';', the separator getImmutableClasses
    * splits on.
    */
   public static void setImmutableClasses(AuditRule auditRule, String[] classNames)
   {      
      final String classNamesEncoding = StringUtilities.mergeStrings(classNames, ";");
      final Preferences preferences = auditRule.getAnalysisItemSet().getPreferenceStore();
      preferences.setValue(IMMUTABLE_CLASSES_PREFERENCE_NAME, classNamesEncoding);
   }
   
   /**
    * Inserts className before the first stored name that compares greater under String.compareTo,
    * or appends it if none does. For example, adding "java.lang.Object" to [java.lang.Long,
    * java.lang.String] gives Long, Object, String. A list that was sorted stays sorted.
    */
   public static void addImmutableClass(AuditRule auditRule, String className)
   {
      final String[] prevClassNames = getImmutableClasses(auditRule);
      final int count = prevClassNames.length;
      for (int i = 0; i < count; i++)
      {
         if (prevClassNames[i].compareTo(className) > 0)
         {
            final String[] postClassNames = new String[count + 1];
            System.arraycopy(prevClassNames, 0, postClassNames, 0, i);
            postClassNames[i] = className;
            System.arraycopy(prevClassNames, i, postClassNames, i + 1, count - i);
            setImmutableClasses(auditRule, postClassNames);
            return;
         }         
      }
      final String[] postClassNames = new String[count + 1];      
      System.arraycopy(prevClassNames, 0, postClassNames, 0, count);      
      postClassNames[count] = className;      
      setImmutableClasses(auditRule, postClassNames);
   }
   
   /**
    * The structural check runs first, so the preference store is read only when that check fails.
    */
   public static boolean isImmutable(AuditRule auditRule, ITypeBinding typeBinding)
   {
      if (typeBinding == null)
      {
         return false;
      }
      else if (typeBinding.isPrimitive())
      {
         return true;
      }
      return isInherantlyImmutable(typeBinding) || isInImmutableList(auditRule, typeBinding);
   }
   
   private static String getDefaultClassNamesEncoding()
   {
      return "java.lang.Boolean;java.lang.Byte;java.lang.Character;java.lang.Double;java.lang.Float;java.lang.Integer;java.lang.Long;" +
             "java.lang.Short;java.lang.Object;java.lang.String";
   }
   
   /**
    * Every field declared by the type and by each superclass must be final. Only the modifier is
    * checked, not whether the field's own type is immutable. Interfaces and arrays fail at once,
    * and the recursion ends with true when getSuperclass returns null, as it does for
    * java.lang.Object.
    */
   private static boolean isInherantlyImmutable(ITypeBinding type)
   {       
      if (type.isInterface() || type.isArray())
      {
         return false;
      }
      IVariableBinding[] fields = type.getDeclaredFields();
      for (int i = 0; i < fields.length; i++)
      {
         if (!Modifier.isFinal(fields[i].getModifiers()))
         {
            return false;
         }
      }
      ITypeBinding superclass = type.getSuperclass();
      if (superclass == null)
      {
         return true;
      }
      return isInherantlyImmutable(superclass);
   }
   
   /**
    * Reads the store again on every call and tests the binding against each configured name with
    * ITypeBindingUtilities.isType.
    */
   private static boolean isInImmutableList(AuditRule auditRule, ITypeBinding type)
   {
      String[] immutableClasses = getImmutableClasses(auditRule);
      for (int i = 0; i < immutableClasses.length; i++)
      {
         if (ITypeBindingUtilities.isType(type, immutableClasses[i]))
         {
            return true;
         }
      }
      return false;
   }
}
