package com.lanrivia.assist.eclipse.core.jdt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.Signature;

/**
 * Simple structure describing the elements of a @see link.
 *
 */
public class SeeTagMemberInfo
{
   private String _packageName = "";
   private String _className = "";
   private String _methodName = "";
   /**
    * Shared immutable empty list until fromArgument sets a real one.
    */
   private List _parameterTypeNames = Collections.EMPTY_LIST;

  /**
   * Returns a package, type, and member info for the given @see tag argument,
   * or null if the argument cannot be parsed.
   * <p>
   * Only links to methods are supported at this time.
   * Reference:
   * "int foo.bar.Vector.linearSearch(Object[], Object) throws ClassNotFoundException"
   * 
   * @param seeArg the text of the argument for a @see tag
   * @return the member info found in the tag's arguments
   */
   public static SeeTagMemberInfo fromArgument(String seeArg) 
   {
      // For example, "java.util.Vector#add(int, Object)" gives package java.util, class Vector,
      // method add and parameters [int, Object].
      int firstIndex = 0;
      int lastIndex = seeArg.length() - 1;
      if (lastIndex < firstIndex) {
         return null;
      }
      int hashIndex = seeArg.indexOf('#');
      // require a hash for member links 
      if (hashIndex < firstIndex || hashIndex >= lastIndex) {
      	 return null;
      }
      int leftParenIndex = seeArg.indexOf('(', hashIndex + 1);
      // The '(' must come after the '#' and may not be the last character.
      if (leftParenIndex < firstIndex || leftParenIndex >= lastIndex) {
      	 return null;
      }
      int rightParenIndex = seeArg.indexOf(')', leftParenIndex + 1);
      // A ')' must follow. Any text after it, such as a throws clause, is ignored.
      if (rightParenIndex < firstIndex) {
      	 return null;
      }

      // The method name is exactly the text between '#' and '(', spaces included.
      SeeTagMemberInfo result = new SeeTagMemberInfo(seeArg.substring(hashIndex + 1, leftParenIndex));
      // With a leading '#', as in "#foo()", class and package stay empty.
      if (hashIndex > firstIndex) {
         // get the type and package name
         int dotIndex = seeArg.lastIndexOf('.', hashIndex - 1);
         if (dotIndex >= firstIndex) {
            result.setClassName(seeArg.substring(dotIndex + 1, hashIndex));
            result.setPackageName(seeArg.substring(firstIndex, dotIndex));
         }
         else {
            result.setClassName(seeArg.substring(firstIndex, hashIndex));
         }
      }

      // get the parameter list
      List paramTypeNames = new ArrayList();
      int paramStartIndex = leftParenIndex + 1;
      int paramSepIndex = 0;
      // The separator is the next comma before the next ')', otherwise that ')'. "()" yields an empty list because
      // the ')' sits at the start index.
      while ((paramSepIndex = indexOfParamSeparator(seeArg, paramStartIndex)) >= firstIndex && paramSepIndex > paramStartIndex) {
         // skip white space
         int nonWhiteIndex = indexOfWhite(seeArg, paramStartIndex, paramSepIndex, false);
         if (nonWhiteIndex >= 0) {
         	paramStartIndex = nonWhiteIndex;
         }
         // find the end of the type name
         int paramTypeEndIndex = indexOfWhite(seeArg, paramStartIndex, paramSepIndex, true);
         if (paramTypeEndIndex < 0) {
         	paramTypeEndIndex = paramSepIndex;
         }
         // add the type name to the list
         String typeName = seeArg.substring(paramStartIndex, paramTypeEndIndex);
         paramTypeNames.add(typeName);
			paramStartIndex = paramSepIndex + 1;
		   }
		   result.setParameterTypeNames(paramTypeNames);
         
      return result;
   }
   
   // a @see argument can span comment lines, so white space can be any of:
   // ' ', '\t', '\n', '\r', and/or leading '*'
   private static int indexOfWhite(String string, int startIndex, int endIndex, boolean findWhite)
   {
      // Returns the first index in [startIndex, endIndex) whose whiteness equals findWhite, or -1.
      for (int i = startIndex; i < endIndex; i++) {
      	 char ch = string.charAt(i);
      	 boolean isWhite = ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '*';
      	 if (isWhite == findWhite) {
      	 	return i;
      	 }
      }
      return -1;
   }
   
   private static int indexOfParamSeparator(String string, int startIndex)
   {
   	  // Prefers the next comma before the next ')', otherwise that ')'. Returns -1 when no ')'
   	  // follows startIndex.
   	  int rightParen = string.indexOf(')', startIndex);
   	  int result = string.indexOf(',', startIndex);
   	  if (result < 0 || result > rightParen) {
   	  	result = rightParen;
   	  }
   	  return result;
   }
   
   private SeeTagMemberInfo(String methodName)
   {
   	  // Package, class and parameters keep their empty defaults until set.
   	  _methodName = methodName;
   }
   

   /**
    * Returns true if this method has the given parameter types.
    * 
    * @param otherNames the list of parameter type names
    * @return true if and only if this method has parameters of the given type names
    */
   public boolean hasParameterTypeNames(List otherNames)
   {
      // Names are compared pairwise in order, and both lists must have the same length.
      List myNames = getParameterTypeNames();
      int count = myNames.size();
      if (count != otherNames.size()) {
         return false;
      }
      for (int i = 0; i < count; i++) {
         String myName = (String)myNames.get(i);
         String otherName = (String)otherNames.get(i);
         if (!isSameTypeName(myName, otherName)) {
            return false;
         }
      }
      return true;
   }
   
   private static boolean isSameTypeName(String leftType, String rightType)
   {
   	  // signatures must have the same array count  
   	  if (Signature.getArrayCount(leftType) != Signature.getArrayCount(rightType)) {
   	     return false;
   	  }
   	  
   	  // strip the signatures and check for equality
   	  leftType = stripSignature(leftType);
   	  rightType = stripSignature(rightType);
   	  if (leftType.equals(rightType)) {
   	     return true;
   	  }
   	  
   	  // types look equivalent except for package names,
   	  // the leading types with package names must end with the following
   	  int index = leftType.lastIndexOf('.');
   	  if (index < 0) {
   	     index = rightType.lastIndexOf('.');
   	     if (index < 0) {
   	        // neither exist
   	     	return false;
   	     }
   	     return rightType.endsWith(new StringBuffer().append('.').append(leftType).toString());
   	   }
   	   else {
   	   	  // both can't exist
   	   	  if (rightType.lastIndexOf('.') >= 0) {
   	   	  	 return false;
   	   	  }
   	   }
   	   return leftType.endsWith(new StringBuffer().append('.').append(rightType).toString());
   }
   
   /**
    * Drops leading '[' markers and everything between the first '<' and the last '>'. For example,
    * "[[Ljava.util.List<Ljava.lang.String;>;" becomes "Ljava.util.List;".
    */
   private static String stripSignature(String signature)
   {
   	  // find the base type name
   	  int length = signature.length();
   	  int first = 0;
   	  while (first < length && signature.charAt(first) == '[') {
   	  	first++;
   	  }
   	  int paramStart = signature.indexOf('<');
   	  // no type parameters found
   	  if (paramStart < first) {
   	     // strip array type indicators
   	  	return signature.substring(first);
   	  }
   	  int paramEnd = signature.lastIndexOf('>');
   	  // A '>' that is missing or before the '<' leaves the parameters in place.
   	  if (paramEnd < paramStart) {
   	  	// something wrong with finding the parameters
   	     return signature.substring(first);
   	  }
   	  // ignore parameters
   	  return new StringBuffer().append(signature.substring(first, paramStart)).append(signature.substring(paramEnd + 1)).toString();
   }

   /**
    * Returns the name of the method's declaring type.
    * 
    * @return the declaring type name, never null
    */
   public String getClassName() 
   {
      return _className;
   }

   /**
    * Returns the name of the method.
    * 
    * @return the method name, never null
    */
   public String getMethodName() 
   {
      return _methodName;
   }

   /**
    * Returns the method's package name.
    * 
    * @return the method's package name, never null
    */
   public String getPackageName() 
   {
      return _packageName;
   }

   /**
    * Returns the list of parameter type names for this method.
    * 
    * @return the list of parameter type names, never null
    */
   public List getParameterTypeNames() 
   {
      return _parameterTypeNames;
   }

   /**
    * Sets the method's declaring type name.
    * 
    * @param name the name to set as declaring type, cannot be null
    */
   public void setClassName(String name) 
   {
      _className = name;
   }

   /**
    * Sets the method's name.
    * 
    * @param name the name of the method, cannot be null
    */
   public void setMethodName(String name) 
   {
      _methodName = name;
   }

   /**
    * Sets the method's package name.
    * 
    * @param name the name of the package within which the method's type is declared, cannot be null
    */
   public void setPackageName(String name) 
   {
      _packageName = name;
   }

   /**
    * Sets the method's parameter type names.
    * 
    * @param names the names of the method's parameter types, cannot be null
    */
   public void setParameterTypeNames(List names) 
   {
      _parameterTypeNames = names;
   }

}
