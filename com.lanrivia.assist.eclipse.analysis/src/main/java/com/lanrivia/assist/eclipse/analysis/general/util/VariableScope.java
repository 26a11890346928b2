package com.lanrivia.assist.eclipse.analysis.general.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The variables defined in one scope of a compilation unit, with the assignments and reads of
 * each, as built by the VariableInformationAssistant. The kind of a scope is 0 for the compilation
 * unit and its types (fields), 1 for methods and catch clauses (parameters) and 2 for blocks and
 * loops (local variables). A name is looked up from a scope outwards, through the outer scopes.
 */
public class VariableScope
{
  private VariableScope outerScope;
  private ASTNode definingNode;
  private String name;
  private int kind;
  private boolean isLoopScope;
  private boolean isStatic;
  private ITypeBinding typeBinding;

  /** Identifier to VariableInformation, in the order of definition. */
  private LinkedHashMap variables = new LinkedHashMap();

  /** The inner scopes of kind 0 (the compilation unit's types), for getScopeForType. */
  private List innerScopes = new ArrayList();

  /** Identifier to the count of definitions of that name now in progress in this scope. */
  private HashMap definitionsInProgress = new HashMap();

  public VariableScope(VariableScope outerScope, ASTNode definingNode, String name, int kind,
    boolean isLoopScope, boolean isStatic)
  {
    this.outerScope = outerScope;
    this.definingNode = definingNode;
    this.name = name;
    this.kind = kind;
    this.isLoopScope = isLoopScope;
    this.isStatic = isStatic;
  }

  /** A scope of kind 0 for the fields of a type, named by the type's qualified name. */
  public VariableScope(VariableScope outerScope, ASTNode definingNode, ITypeBinding typeBinding,
    boolean isStatic)
  {
    this(outerScope, definingNode, ASTNodeUtilities.getFullyQualifiedName(typeBinding), 0, false,
      isStatic);
    this.typeBinding = typeBinding;
  }

  public VariableScope getOuterScope()
  {
    return outerScope;
  }

  public ASTNode getDefiningNode()
  {
    return definingNode;
  }

  public String getName()
  {
    return name;
  }

  public int getKind()
  {
    return kind;
  }

  public boolean isLoopScope()
  {
    return isLoopScope;
  }

  public boolean isStatic()
  {
    return isStatic;
  }

  public void addInnerScope(VariableScope scope)
  {
    innerScopes.add(scope);
  }

  /** Called when the scope is left: definitions still marked in progress are ended. */
  public void exitingScope()
  {
    definitionsInProgress.clear();
  }

  /** Release everything recorded in this scope and the scopes within it. */
  public void clear()
  {
    for (Iterator iter = innerScopes.iterator(); iter.hasNext();)
    {
      ((VariableScope) iter.next()).clear();
    }
    innerScopes.clear();
    variables.clear();
    definitionsInProgress.clear();
  }

  // Definitions

  public void enterDefinition(String identifier)
  {
    Integer count = (Integer) definitionsInProgress.get(identifier);
    definitionsInProgress.put(identifier, new Integer(count == null ? 1 : count.intValue() + 1));
  }

  public void exitDefinition(String identifier)
  {
    Integer count = (Integer) definitionsInProgress.get(identifier);
    if (count == null || count.intValue() <= 1)
    {
      definitionsInProgress.remove(identifier);
    }
    else
    {
      definitionsInProgress.put(identifier, new Integer(count.intValue() - 1));
    }
  }

  /** Return true if a variable of that name is being defined in this scope. */
  public boolean isDefining(String identifier)
  {
    return definitionsInProgress.containsKey(identifier);
  }

  /**
   * Record the definition of the variable in this scope. A field of a type scope also tracks the
   * constructors of the type that do not assign it.
   */
  public void defined(SimpleName variable)
  {
    VariableInformation info;
    if (typeBinding != null && variable.getParent() instanceof VariableDeclarationFragment)
    {
      List constructors = new ArrayList();
      IMethodBinding[] methods = typeBinding.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++)
      {
        if (methods[i].isConstructor() && !methods[i].isDefaultConstructor())
        {
          constructors.add(methods[i]);
        }
      }
      info = new VariableInformation(variable, constructors);
    }
    else
    {
      info = new VariableInformation(variable);
    }
    variables.put(variable.getIdentifier(), info);
  }

  /** Record an assignment to the variable the name refers to, in the scope that defines it. */
  public void assigned(SimpleName variable)
  {
    VariableInformation info = findVariable(variable);
    if (info != null)
    {
      info.wasAssigned(variable);
    }
  }

  /** Record a read of the variable the name refers to, in the scope that defines it. */
  public void referenced(SimpleName variable)
  {
    VariableInformation info = findVariable(variable);
    if (info != null)
    {
      info.wasReferenced(variable);
    }
  }

  /** Mark every variable of this scope as both assigned and read. */
  public void allAssignedAndReferenced()
  {
    for (Iterator iter = variables.values().iterator(); iter.hasNext();)
    {
      VariableInformation info = (VariableInformation) iter.next();
      info.wasAssigned(info.getVariableName());
      info.wasReferenced(info.getVariableName());
    }
  }

  /**
   * The variable a name refers to: the innermost definition of its identifier, from this scope
   * outwards. A name bound to something other than a variable (a method or type name) refers to
   * none.
   */
  private VariableInformation findVariable(SimpleName variable)
  {
    IBinding binding = variable.resolveBinding();
    if (binding != null && binding.getKind() != IBinding.VARIABLE)
    {
      return null;
    }
    String identifier = variable.getIdentifier();
    for (VariableScope scope = this; scope != null; scope = scope.outerScope)
    {
      VariableInformation info = (VariableInformation) scope.variables.get(identifier);
      if (info != null)
      {
        return info;
      }
    }
    return null;
  }

  // Queries

  /**
   * Return the scope, from this one outwards, that defines the variable the name refers to, or
   * null. A definition still in progress does not count, so for a name being defined the answer
   * is the scope of the variable it hides.
   */
  public VariableScope getScopeDefining(SimpleName variable)
  {
    String identifier = variable.getIdentifier();
    for (VariableScope scope = this; scope != null; scope = scope.outerScope)
    {
      if (scope.variables.containsKey(identifier) && !scope.isDefining(identifier))
      {
        return scope;
      }
    }
    return null;
  }

  /** Return the information of the variable the name refers to (see getScopeDefining), or null. */
  public VariableInformation getStateFor(SimpleName variable)
  {
    VariableScope scope = getScopeDefining(variable);
    return scope == null ? null : (VariableInformation) scope.variables.get(variable.getIdentifier());
  }

  /**
   * Return true if the name, seen from this scope, refers to a parameter or local variable rather
   * than to a field.
   */
  public boolean shadowsField(SimpleName fieldName)
  {
    String identifier = fieldName.getIdentifier();
    for (VariableScope scope = this; scope != null; scope = scope.outerScope)
    {
      if (scope.variables.containsKey(identifier))
      {
        return scope.kind != 0;
      }
    }
    return false;
  }

  /**
   * Return the scope of the type with the given qualified name among the type scopes of the
   * compilation unit, or null.
   */
  public VariableScope getScopeForType(String qualifiedName)
  {
    VariableScope root = this;
    while (root.outerScope != null)
    {
      root = root.outerScope;
    }
    return root.findInnerScope(qualifiedName);
  }

  private VariableScope findInnerScope(String qualifiedName)
  {
    for (Iterator iter = innerScopes.iterator(); iter.hasNext();)
    {
      VariableScope scope = (VariableScope) iter.next();
      if (scope.typeBinding != null && scope.name.equals(qualifiedName))
      {
        return scope;
      }
      VariableScope found = scope.findInnerScope(qualifiedName);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * Return true if the node lies outside the body of the innermost loop around this scope (or if
   * there is no such loop).
   */
  public boolean declaredOutsideLoopBody(ASTNode node)
  {
    for (VariableScope scope = this; scope != null; scope = scope.outerScope)
    {
      if (scope.isLoopScope)
      {
        return !ASTNodeUtilities.isEqualOrParentOf(scope.definingNode, node);
      }
    }
    return true;
  }

  /** Return the VariableInformation of the variables defined in this scope. */
  public Iterator getDefinedVariables()
  {
    return variables.values().iterator();
  }

  /** The variables of this scope that were neither assigned nor read. */
  public SimpleName[] getNeitherAssignedNorReferenced()
  {
    List result = new ArrayList();
    for (Iterator iter = variables.values().iterator(); iter.hasNext();)
    {
      VariableInformation info = (VariableInformation) iter.next();
      if (info.neitherAssignedNorReferenced())
      {
        result.add(info.getVariableName());
      }
    }
    return toArray(result);
  }

  /** The variables of this scope that were assigned but never read. */
  public SimpleName[] getUnreferenced()
  {
    List result = new ArrayList();
    for (Iterator iter = variables.values().iterator(); iter.hasNext();)
    {
      VariableInformation info = (VariableInformation) iter.next();
      if (info.isAssignedButNotReferenced())
      {
        result.add(info.getVariableName());
      }
    }
    return toArray(result);
  }

  /** The variables of this scope that are not final and were never assigned. */
  public SimpleName[] getUnassignedNonFinalVariables()
  {
    List result = new ArrayList();
    for (Iterator iter = variables.values().iterator(); iter.hasNext();)
    {
      VariableInformation info = (VariableInformation) iter.next();
      if (!info.isFinal() && !info.isAssigned())
      {
        result.add(info.getVariableName());
      }
    }
    return toArray(result);
  }

  /**
   * The parameters and local variables of this scope that are not final and are given a value only
   * where they are declared, or, declared without one, are assigned exactly once (an assignment in
   * a loop counts twice).
   */
  public SimpleName[] getPotentiallyFinalVariables()
  {
    List result = new ArrayList();
    for (Iterator iter = variables.values().iterator(); iter.hasNext();)
    {
      VariableInformation info = (VariableInformation) iter.next();
      if (info.isFinal())
      {
        continue;
      }
      SimpleName declaration = info.getVariableName();
      SimpleName[] assignments = info.getAssignments();
      boolean onlyAtDeclaration = true;
      for (int i = 0; i < assignments.length; i++)
      {
        if (assignments[i] != declaration)
        {
          onlyAtDeclaration = false;
        }
      }
      boolean declaredWithoutValue = declaration.getParent() instanceof VariableDeclarationFragment
        && ((VariableDeclarationFragment) declaration.getParent()).getInitializer() == null;
      if (onlyAtDeclaration && !(declaredWithoutValue && assignments.length == 0)
        || declaredWithoutValue && assignments.length == 1)
      {
        result.add(declaration);
      }
    }
    return toArray(result);
  }

  /** The private fields of this scope that are not final and are assigned exactly once. */
  public SimpleName[] getPotentiallyFinalFields()
  {
    List result = new ArrayList();
    for (Iterator iter = variables.values().iterator(); iter.hasNext();)
    {
      VariableInformation info = (VariableInformation) iter.next();
      if (!info.isFinal() && info.isPrivate() && info.isAssigned() && info.isAssignedExactlyOnce())
      {
        result.add(info.getVariableName());
      }
    }
    return toArray(result);
  }

  private static SimpleName[] toArray(List names)
  {
    return (SimpleName[]) names.toArray(new SimpleName[names.size()]);
  }

  public String toString()
  {
    return "VariableScope(" + name + ", kind " + kind + ")";
  }
}
