package com.lanrivia.assist.eclipse.analysis.general.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/** A helper class for tracking the assignments and reads of a single variable. */
public class VariableInformation
{
  /** The variable that is being referenced. */
  private SimpleName variableName;

  /** The nodes where the variable is being assigned. */
  private List assignments = new ArrayList();

  /** The nodes where the variable is being read. */
  private List references = new ArrayList();

  /** A list of unassigned constructors (used for instance variables). */
  private List unassignedConstructors = EMPTY_LIST;

  /** An empty list - use this to avoid unnecessary object allocations. */
  private static final List EMPTY_LIST = new ArrayList();

  /**
   * Construct a variable information using the given variable name.
   * 
   * @param name the name of the variable to track
   */
  public VariableInformation(SimpleName name)
  {
    variableName = name;
  }

  /**
   * Construct a variable information using the given variable name and list of constructors.
   * 
   * @param name the name of the variable to track
   * @param constructors a list of IMethodBinding representing the constructors
   */
  public VariableInformation(SimpleName name, List constructors)
  {
    this(name);
    // The given list is kept as it is, not copied; wasAssigned removes entries from it, so the
    // caller's list changes too.
    unassignedConstructors = constructors;
  }

  /**
   * Return the name of the variable being tracked.
   * 
   * @return the name of the variable being tracked
   */
  public SimpleName getVariableName()
  {
    return variableName;
  }

  /**
   * Return the number of times that the variable has been assigned a value.
   * 
   * @return the number of times that the variable has been assigned a value
   */
  public int getAssignmentCount()
  {
    return assignments.size();
  }

  /**
   * Return the number of times that the variable has been read.
   * 
   * @return the number of times that the variable has been read
   */
  public int getReferencesCount()
  {
    return references.size();
  }

  /**
   * Return the nodes representing where the variable is being assigned.
   * 
   * @return the nodes representing where the variable is being assigned
   */
  public SimpleName[] getAssignments()
  {
    return (SimpleName[]) assignments.toArray(new SimpleName[assignments.size()]);
  }

  /**
   * Return the nodes representing where the variable is being read.
   * 
   * @return the nodes representing where the variable is being read
   */
  public SimpleName[] getReferences()
  {
    return (SimpleName[]) references.toArray(new SimpleName[references.size()]);
  }

  /**
   * Return the the nodes representing the last time that the variable is being assigned a value.
   * 
   * @return the the nodes representing the last time that the variable is being assigned a value
   */
  public SimpleName getLastAssignment()
  {
    int count = assignments.size();
    // This is the last assignment in the order recorded, or null if there is none.
    return count == 0 ? null : (SimpleName) assignments.get(count - 1);
  }

  /**
   * Return true if and only if the variable has neither been assigned nor been read.
   * 
   * @return true if and only if the variable has neither been assigned nor been read
   */
  public boolean neitherAssignedNorReferenced()
  {
    return assignments.size() == 0 && references.size() == 0;
  }

  /**
   * Return true if and only if the variable has been assigned a value at least once. The value does not have to be read
   * before anything else is assigned to the variable.
   * 
   * @return true if and only if the variable has been assigned a value at least once
   */
  public boolean isAssigned()
  {
    return assignments.size() > 0;
  }

  /**
   * Return true if and only if the variable has been assigned a value but no subsequent reads.
   *           
   * @return true if and only if the variable has been assigned a value but no subsequent reads
   */
  public boolean isAssignedButNotReferenced()
  {
    return assignments.size() > 0 && references.size() == 0;
  }

  /**
   * Return true if and only if the variable has been assigned or referenced.
   * @return true if and only if the variable has been assigned or referenced
   */
  public boolean isAssignedOrReferenced()
  {
    return assignments.size() > 0 || references.size() > 0;
  }

  /**
   * Return true if and only if the variable is assigned exactly once.  This first looks at the variable declaration
   * and then checks all assignments and make sure that the variable is always assigned in the constructor.
   * @return true if and only if the variable is assigned exactly once
   */
  public boolean isAssignedExactlyOnce()
  {
    SimpleName variableDeclaration = getVariableName();
    SimpleName[] assignments = getAssignments();
    int assignmentCount = assignments.length;
    
    if (assignmentCount == 1)
    {
      // The single recorded assignment is the declaration itself, i.e. its initializer.
      if (assignments[0] == variableDeclaration)
      {
        return true;
      }
      ASTNode parent = variableDeclaration.getParent();
      if (parent instanceof VariableDeclarationFragment)
      {
        VariableDeclarationFragment vdf = (VariableDeclarationFragment) parent;
        // A single assignment to a variable declared without an initializer counts as exactly
        // once, wherever it happens.
        if (vdf.getInitializer() == null)
        {
          return true;
        }
      }
    }
    
    // Each assignment adds its enclosing body declaration, duplicates kept; a constructor that
    // assigns twice, or a loop assignment recorded twice, leaves an extra entry and the result is
    // false.
    List assignmentInMethod = new ArrayList();
    for (int i=0;i < assignmentCount;i++)
    {
      BodyDeclaration bd = ASTNodeUtilities.getEnclosingBodyDeclaration(assignments[i]);
      if (bd != null)
      {
        assignmentInMethod.add(bd);
      }
    }
    
    ASTNode typeDeclaration = ASTNodeUtilities.getEnclosingType(variableDeclaration);
    MethodDeclaration[] constructors;
    if (typeDeclaration instanceof TypeDeclaration)
    {
      constructors = ((TypeDeclaration)typeDeclaration).getMethods();
    }
    else if (typeDeclaration instanceof AnonymousClassDeclaration)
    {
      constructors = ASTNodeUtilities.getMethods(((AnonymousClassDeclaration)typeDeclaration));
    }
    else
    {
      // Any other enclosing type, such as an enum, is never judged assigned exactly once.
      return false;
    }
    
    for (int i=0;i < constructors.length;i++)
    {
      if (constructors[i].isConstructor())
      {
        // Every constructor must hold an assignment, and each one uses up one entry.
        if (assignmentInMethod.contains(constructors[i]))
        {
          assignmentInMethod.remove(constructors[i]);
        }
        else
        {
          return false;
        }
      }
    }
    
    // Entries left over are assignments outside constructors or repeats; a type with no
    // constructors and no assignments also gives true here.
    return assignmentInMethod.isEmpty();
  }
  
  /**
   * Return true if and only if there is no unassigned constructor in which the variable isn't assigned.
   * 
   * @return true if and only if there is no unassigned constructor in which the variable isn't assigned
   */
  public boolean isAssignedInAllConstructors()
  {
    // Also true when no constructor list was given, since the shared empty list is used then.
    return unassignedConstructors.isEmpty();
  }

  /**
   * Return true if and only if the variable is declared as private.
   * 
   * @return true if and only if the variable is declared as private
   */
  public boolean isPrivate()
  {
    return Modifier.isPrivate(getModifiers());
  }

  /**
   * Return true if and only if the variable is declared as final.
   * 
   * @return true if and only if the variable is declared as final
   */
  public boolean isFinal()
  {
    return Modifier.isFinal(getModifiers());
  }

  /**
   * Return true if and only if the variable is declared as static.
   * 
   * @return true if and only if the variable is declared as static
   */
  public boolean isStatic()
  {
    return Modifier.isStatic(getModifiers());
  }

  /**
   * Return the modifiers for the variable that is being tracked.
   * 
   * @return the modifiers for the variable that is being tracked
   */
  public int getModifiers()
  {
    ASTNode nameNode = variableName.getParent();
    // This covers parameters and other single variable declarations.
    if (nameNode instanceof SingleVariableDeclaration)
    {
      return ((SingleVariableDeclaration) nameNode).getModifiers();
    }
    else if (nameNode instanceof VariableDeclarationFragment)
    {
      VariableDeclarationFragment vdf = (VariableDeclarationFragment) nameNode;
      nameNode = vdf.getParent();
      if (nameNode instanceof FieldDeclaration)
      {
        return ((FieldDeclaration) nameNode).getModifiers();
      }
      else if (nameNode instanceof VariableDeclarationStatement)
      {
        return ((VariableDeclarationStatement) nameNode).getModifiers();
      }
      else if (nameNode instanceof VariableDeclarationExpression)
      {
        return ((VariableDeclarationExpression) nameNode).getModifiers();
      }
      // An unexpected parent is logged, and 0 is returned.
      Logger.logStackTrace("VariableDeclarationFragment parent = " + vdf.getParent().getClass());
    }
    // A result of 0 means isPrivate, isFinal and isStatic all report false.
    return 0;
  }

  /**
   * Record that the variable was assigned a value at the given node.
   * 
   * @param assignment the node at which the variable was assigned a value
   */
  public void wasAssigned(SimpleName assignment)
  {
    assignments.add(assignment);
    if (isInLoop(assignment) && !isDeclaration(assignment))
    {
      // An assignment (other than a declaration) inside a loop is recorded twice, so it counts as more than one assignment;
      // e.g. x = i in a for body gives a count of 2.
      assignments.add(assignment);
    }
    if (isDeclaration(assignment))
    {
      // Any declaration counts as assigning in every constructor, so isAssignedInAllConstructors
      // becomes true.
      unassignedConstructors.clear();
    }
    else
    {
      MethodDeclaration enclosingMethod = ASTNodeUtilities.getEnclosingMethod(assignment);
      if (enclosingMethod != null)
      {
        // The list holds method bindings, so the constructor is removed by its binding, not its
        // node; assignments in other methods match nothing.
        unassignedConstructors.remove(enclosingMethod.resolveBinding());
      }
    }
  }

  /**
   * Record that the variable was read at the given node.
   * 
   * @param reference the node at which the variable was read
   */
  public void wasReferenced(SimpleName reference)
  {
    references.add(reference);
  }

  /** Return true if the given name is also a declaration. */
  private boolean isDeclaration(SimpleName variableName)
  {
    ASTNode nameNode = variableName.getParent();
    return nameNode instanceof SingleVariableDeclaration || nameNode instanceof VariableDeclarationFragment;
  }

  /** Return true if the given name is within an iterating statement but is not in the initializer of the for statement. */
  private boolean isInLoop(SimpleName assignment)
  {
    ASTNode node = assignment;
    ASTNode parent = node.getParent();
    while (parent != null)
    {
      // Only the initializer of this particular for loop is exempt; the walk goes on, so a loop
      // further out still counts.
      if (isLoopStatement(parent) && !isInForInitializer(node))
      {
        return true;
      }
      node = parent;
      parent = node.getParent();
    }
    return false;
  }

  /** Returns true if the given node is one of the loop statements (do, enhanced for, for, while). */
  private boolean isLoopStatement(ASTNode parent)
  {
    return parent instanceof DoStatement || parent instanceof EnhancedForStatement
      || parent instanceof ForStatement || parent instanceof WhileStatement;
  }

  /**
   * Returns true if the node is within the for statement initializers.
   *  
   * @return true if the node is within the for statement initializers
   */
  public boolean isInForInitializer(ASTNode node)
  {
    if (!(node.getParent() instanceof ForStatement))
    {
      return false;
    }

    ForStatement forStatement = (ForStatement) node.getParent();
    // Only direct children are checked; isInLoop passes the child of the loop at each level.
    return forStatement.initializers().contains(node);
  }
}
