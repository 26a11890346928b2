package com.lanrivia.assist.eclipse.junit.generation.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This ASTVisitor traverses the members of a particular type, finding
 * unqualified method invocations and constructor invocations of that type,
 * and recording which members invoke which methods. The results are then
 * used to sort the methods so that callees come before their callers.
 * Only direct calls are taken into account, ignoring invocations on
 * other objects.
 */
public class CallGraphVisitor extends ASTVisitor
{
  private ITypeBinding targetType;
  // maps members (FieldDeclaration|Initializer|MethodDeclaration) to HashSet of methods (IMethodBinding)
  private HashMap invocationMap = new HashMap(); 
  /**
   * The top of the stack is the innermost member being visited. Calls are recorded against that
   * member, including calls inside members of nested anonymous classes.
   */
  private Stack memberStack = new Stack();


  /**
   * Creates a CallGraphVisitor that will record the methods
   * of the given type invoked by the visited members.
   */
  public CallGraphVisitor(ITypeBinding targetType)
  {
    this.targetType = targetType;
  }


  /**
   * Sorts the list of methods for the given type.
   * The sorting is based on the calling relationship discovered
   * by visiting all of the method declarations (callers) and determining
   * which methods of the type they invoke.
   * Methods that invoke no unsorted methods are listed first; if a
   * cycle prevents this, the remaining methods are appended as they are.
   *
   * @param  targetType  the type to be searched
   * @param  methodList  a list (ArrayList<MethodDeclaration>) of methods
   * @return  a list (ArrayList<MethodDeclaration>) of methods in which
   *          callees appear before their callers
   */
  public static ArrayList sortMethods(ITypeBinding targetType, ArrayList methodList)
  {
    int methodCount = methodList.size();

    // visit all method bodies to build the invocation map
    CallGraphVisitor visitor = new CallGraphVisitor(targetType);
    ArrayList unsortedMethods = new ArrayList(methodCount);
    for (int i = 0; i < methodCount; i++)
    {
      MethodDeclaration method = (MethodDeclaration)methodList.get(i);
      // A single visitor gathers the calls from every method into one shared map.
      method.accept(visitor);
      unsortedMethods.add(method);
    }
    HashMap invocationMap = visitor.getInvocationMap();

    // repeatedly move the methods that no longer invoke any
    // unsorted method to the sorted list
    ArrayList sortedMethods = new ArrayList(methodCount);
    while (!unsortedMethods.isEmpty())
    {
      // find any leaf methods
      boolean found = false;
      for (Iterator methods = unsortedMethods.iterator(); methods.hasNext();)
      {
        MethodDeclaration method = (MethodDeclaration)methods.next();
        // The binding, not the declaration, is removed from the callers' sets, because the map
        // records invoked methods as IMethodBinding.
        IMethodBinding methodBinding = method.resolveBinding();
        HashSet invokedMethods = (HashSet)invocationMap.get(method);
        // A method with no recorded calls, or whose callees have all been sorted, is a leaf.
        if (invokedMethods == null || invokedMethods.isEmpty())
        {
          // found a leaf, so add it to the list of sorted
          // methods and remove it from the unsorted list
          sortedMethods.add(method);
          // Removing through the iterator lets one pass move several leaves. A method freed by a
          // leaf later in this same pass can be moved in that pass too.
          methods.remove();
          found = true;

          // traverse the values in the map to remove the entry
          // for the invoked leaf method, since it is now processed
          Iterator callerLists = invocationMap.values().iterator();
          while (callerLists.hasNext())
          {
            invokedMethods = (HashSet)callerLists.next();
            invokedMethods.remove(methodBinding);
          }
        }
      }

      // couldn't find any leaf method because we have a recursive set
      // of methods, so add the rest of the unsorted methods to the
      // end of the list of sorted methods and exit
      if (!found)
      {
        sortedMethods.addAll(unsortedMethods);
        unsortedMethods.clear();
      }
    }
    return sortedMethods;
  }
  
  
  /**
   * Returns the complete invocation map for the members visited by
   * the visitor. The keys to the map are MethodDeclarations,
   * FieldDeclarations and Initializers. Each entry in the map represents
   * a caller, and maps to a HashSet of IMethodBinding objects representing
   * the set of local methods invoked by the caller.
   */
  public HashMap getInvocationMap()
  {
    return invocationMap;
  }


  /**
   * Records this(...) calls to constructors of the target type, so constructors order after the
   * constructors they delegate to.
   */
  public boolean visit(ConstructorInvocation node)
  {
    // ignore the cases where the target of the invocation cannot be resolved
    IMethodBinding invokedConstructor = node.resolveConstructorBinding();
    // Declaring classes are compared by identity, so only bindings from the same AST as targetType
    // match.
    if (invokedConstructor != null && invokedConstructor.getDeclaringClass() == targetType)
    {
      Object member = memberStack.peek();
      HashSet invokedMethods = (HashSet)invocationMap.get(member);
      if (invokedMethods == null)
      {
        invokedMethods = new HashSet();
        invocationMap.put(member, invokedMethods);
      }
      invokedMethods.add(invokedConstructor);
    }
    return true;
  }


  public boolean visit(FieldDeclaration node)
  {
    memberStack.push(node);
    return true;
  }


  public void endVisit(FieldDeclaration node)
  {
    memberStack.pop();
  }


  public boolean visit(Initializer node)
  {
    memberStack.push(node);
    return true;
  }


  public void endVisit(Initializer node)
  {
    memberStack.pop();
  }


  public boolean visit(MethodDeclaration node)
  {
    memberStack.push(node);
    return true;
  }


  public void endVisit(MethodDeclaration node)
  {
    memberStack.pop();
  }


  public boolean visit(MethodInvocation node)
  {
    // ignore any with explicit qualifiers - they may refer to local methods, but they may also
    // refer to methods on other objects, so don't even try to figure it out
    if (node.getExpression() != null) return true;

    // ignore the cases where the target of the invocation cannot be resolved
    IMethodBinding invokedMethod = node.resolveMethodBinding();
    if (invokedMethod != null && invokedMethod.getDeclaringClass() == targetType)
    {
      Object member = memberStack.peek();
      HashSet invokedMethods = (HashSet)invocationMap.get(member);
      if (invokedMethods == null)
      {
        invokedMethods = new HashSet();
        invocationMap.put(member, invokedMethods);
      }
      invokedMethods.add(invokedMethod.getMethodDeclaration());
    }
    return true;
  }

}
