package com.lanrivia.eclipse.analysis.audit.utils;

import java.util.List;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A collection of utility methods for working with nodes in JDT AST trees.
 */
public class JavaASTUtils
{
   static Class methodDeclarationClass;
   static Class typeDeclarationClass;
   
   private JavaASTUtils() {
   };
   
   /**
    * Traverses a node to see if any of its parents (including itself) are
    * an instance of the specified class, if so return that parent. If not
    * return null. 
    */
   public static ASTNode getSpecificParent( ASTNode node, Class klass ) {
      // Returns the node itself when it already matches, null when node is null or no ancestor
      // matches.
      while( node != null && !klass.isInstance(node) )
         node = node.getParent();
      return node;
   }

   /**
    * Gets the name of the method that contains the given node. Note: that if it can't find the enclosing method it returns the string "<unknown method>".
    */
   public static String getMethodNameSafely( ASTNode node ) {
      // The class is looked up once by name and cached in the static field, so later calls skip
      // the lookup.
      Class clazz = methodDeclarationClass;
      if( clazz == null )
         try {
            clazz = methodDeclarationClass = Class.forName("org.eclipse.jdt.core.dom.MethodDeclaration");
         } catch (ClassNotFoundException e) {
            // The user doesn't have jdt ast loaded
            throw new NoClassDefFoundError( e.getMessage() );
         }
      MethodDeclaration method =
         (MethodDeclaration)getSpecificParent( node, clazz );
      return method == null ? "<unknown method>" : method.getName().getIdentifier();
   }

   /**
    * Gets the name of the class that contains the given node. Note: that if it can't find the enclosing class it returns the string "<unknown class>".
    */
   public static String getTypeNameSafely( ASTNode node ) {
      Class clazz = typeDeclarationClass;
      if( clazz == null )
         try {
            clazz = typeDeclarationClass = Class.forName("org.eclipse.jdt.core.dom.TypeDeclaration");
         } catch (ClassNotFoundException e) {
            // The user doesn't have jdt ast loaded
            throw new NoClassDefFoundError( e.getMessage() );
         }
      TypeDeclaration type =
         (TypeDeclaration)getSpecificParent( node, clazz );
      return type == null ? "<unknown class>" : type.getName().getIdentifier();
   }

   /**
    * Checks if a method is a getter. This method assumes that all the parts
    * of the method declaration are valid (eg. a method doesn't return both void
    * and a value).
    */
   public static boolean isGetterRelaxed( MethodDeclaration method ) {
      String name = method.getName().getIdentifier();
      Type returnType = ASTNodeUtilities.getReturnType(method);
      // Index 3 is the first character after "get" and index 2 the first after "is".
      int length_3 = 3;
      int length_4 = 4;
      // The length checks keep charAt in range: "get" needs at least 4 characters and "is" at
      // least 3. A bare "get" skips this branch, fails the "is" test and returns false.
      if( name.startsWith("get") && name.length() >= length_4 ) {
         if( !Character.isUpperCase( name.charAt(length_3) ) )
            return false;
         if( ASTNodeUtilities.isVoid(returnType) )
            return false;
      } else if( name.startsWith("is") && name.length() >= length_3 ) {
         // "isX" counts only with a boolean return, while "getX" accepts any non-void type.
         if( !Character.isUpperCase( name.charAt(2) ) )
            return false;
         if( !ASTNodeUtilities.isBoolean(returnType) )
            return false;
      } else
         return false;
      if( !method.parameters().isEmpty() )
         return false;
      Block body = method.getBody();
      // A method with no body, such as an abstract or interface method, is not counted as a
      // getter.
      if( body == null )
         return false;
      return true;
   }

   /**
    * Checks if a method is a setter. A setter starts with set followed by
    * an uppercase character, has a return type of void, takes exactly one
    * parameter and has a body. This method assumes that all the parts
    * of the method declaration are valid (eg. a method doesn't return both void
    * and a value).
    */
   public static boolean isSetterRelaxed( MethodDeclaration method ) {
      String name = method.getName().getIdentifier();
      // The length test comes first so that charAt(3) cannot go out of range when &&
      // short-circuits.
      if( name.length() >= 4 && name.startsWith("set") && Character.isUpperCase( name.charAt(3) ) ) {
         if( ASTNodeUtilities.isVoid( ASTNodeUtilities.getReturnType(method) ) ) {
            List parameters = method.parameters();
            if( parameters.size() == 1 ) {
               Block body = method.getBody();
               if( body == null )
                  return false;
               else
                  return true;
            }
         }
      }
      return false;
   }

   public static Object resolveConstantExpressionValue( Expression expression ) {
      return expression.resolveConstantExpressionValue();
   }
   
   public static boolean isStaticStringOrNullLiteral( Expression expression ) {
      // A null literal has no constant value, so it is tested before constant resolution, which
      // yields null for non-constant expressions.
      if( expression instanceof NullLiteral )
         return true;
      return (resolveConstantExpressionValue(expression) instanceof String);
   }

}
