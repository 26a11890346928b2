package com.lanrivia.assist.eclipse.analysis.audit.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Records, for each variable reached from the start node, the declarations and assignments seen so
 * far. Each later name or field access gets them as LAST_ASSIGNMENT_PROPERTY. Start at one
 * MethodDeclaration, Initializer or TypeDeclaration, and call reset() before reusing the instance.
 */
public class LastAssignedASTVisitor extends ASTVisitor
{
 /**
  * Keys are binding keys, so every reference to the same variable shares one entry even though the
  * AST nodes differ.
  */
 private HashMap /*<binding key, AssignmentSet>*/      lastAssignedHashMap;

 /**
  * This value represents the depth inside a block or statement
  * that a field is in.
  * <li>0 - The outermost block (the method body).
  * <li>1 - An embedded block (or similar statement), such as those declared by if, do,
  *           for, try, switch and while statements.
  * <li>2 - A block that is inside another.
  */
 private int       blockDepth;
 
 /** Track when the visitor has started its actual search. */
 private boolean   startedVisit;
 
 /** Track when the first node is a TypeDeclaration.  If so, then initializers and methods are not visited. */
 private boolean   visitingTD; 

 /** Track when the first node is an Initializer.  If so, then methods are not visited. */
 private boolean   visitingI; 

 /** The name of the field and array nodes to set to correspond to their last assignment. */
 public static final String LAST_ASSIGNMENT_PROPERTY=
                        "com.lanrivia.assist.eclipse.analysis.audit.util.lastAssigned";

 /**
  * Construct the visitor.
  */
 public LastAssignedASTVisitor()
 {
  reset();
 } // constructor

 /** Reset to allow reuse of this instance. */
 public void reset()
 {
  if (lastAssignedHashMap != null)
   lastAssignedHashMap.clear();

  lastAssignedHashMap= new HashMap(3);
  blockDepth= 0;
  startedVisit= false;
  visitingTD= false;
  visitingI= false;
 } // reset

 /**
  * Starting here seeds the fields and makes later methods and initializers skip, so only field
  * declarations are walked.
  */
 public boolean visit(TypeDeclaration node)
 {
  startedVisit= true;
  visitingTD= true;
  visitFieldsInDeclaredType(node);
  return true;
 } // visit

 /**
  * Under a TypeDeclaration start, initializer bodies are skipped.
  */
 public boolean visit(Initializer node)
 {
  if (visitingTD)
   return false;
  startedVisit= true;
  visitingI= true;
  visitFieldsInDeclaredType(node);
  return true;
 } // visit

 /**
  * The first method visited starts the search and requires an empty map. A later method under an
  * Initializer start is skipped. Any other second method, such as one in a local class, throws.
  */
 public boolean visit(MethodDeclaration node)
 {
  // Don't visit methods when the visit started at a type declaration
  if (visitingTD)
   return false;

  if (!startedVisit)  // When this visitor first starts, get all the fields
  {
   startedVisit= true;

   // The visitor should not be used on multiple statements without a call to reset()
   if (!lastAssignedHashMap.isEmpty())
    throw new IllegalStateException("The lastAssignedHashMap should be empty ");

   // Find all of the variable declarations
   visitFieldsInDeclaredType(node);
  } // if
  else if (startedVisit && visitingI)
   return false;
  else
   throw new IllegalStateException("Reached a second method declaration " +
                                    node.getName().getIdentifier() + ", but " +
                                   "LastAssignedASTVisitor is meant only to visit a " +
                                   "single MethodDeclaration.");
  return true;
 } // visit

 /** Find all of the field declarations in the types enclosing the given node. */
 private void visitFieldsInDeclaredType(ASTNode node)
 {
  TypeDeclaration typeDeclaration;

  if (node instanceof TypeDeclaration)
   typeDeclaration= (TypeDeclaration)node;
  else
   typeDeclaration= ASTNodeUtilities.getEnclosingTypeDeclaration(node);
  // Walks outward through every enclosing type, so fields of outer classes are also seeded at the
  // current depth.
  while (typeDeclaration != null)
  {
   FieldDeclaration fieldDeclarations[]= typeDeclaration.getFields();
   for (int i= 0; i < fieldDeclarations.length; i++)
   {
    List     fragments= fieldDeclarations[i].fragments();
    Iterator iter= fragments.iterator();
    while (iter.hasNext())
    {
     VariableDeclarationFragment variableDeclarationFragment=
                                      (VariableDeclarationFragment)iter.next();
     visitVariableDeclaration(variableDeclarationFragment);
    } // while
   } // for
   typeDeclaration= ASTNodeUtilities.getEnclosingTypeDeclaration(typeDeclaration);
  } // while
 } // visitFieldsInDeclaredType

 public boolean visit(SingleVariableDeclaration singleVariableDeclaration)
 {
  return visitVariableDeclaration(singleVariableDeclaration);
 } // visit

 public boolean visit(VariableDeclarationFragment variableDeclarationFragment)
 {
  return visitVariableDeclaration(variableDeclarationFragment);
 } // visit

 private boolean visitVariableDeclaration(VariableDeclaration variableDeclaration)
 {
  IVariableBinding variableBinding= variableDeclaration.resolveBinding();
  if (variableBinding == null)
   return true;
  String key= variableBinding.getKey();
  // The first entry wins. Fields seeded at the start are not reset when their fragments are
  // visited again during the traversal.
  if (lastAssignedHashMap.containsKey(key))  // We've already visited this variable
  {
   return true;
  } // if

  // Make the initial entry
  AssignmentSet assignmentSet= new AssignmentSet();
  assignmentSet.add(variableDeclaration, blockDepth);

  lastAssignedHashMap.put(key, assignmentSet);
  return true;
 } // visitVariableDeclaration

 /**
  * Recorded at endVisit so that names inside the assignment still see only earlier assignments. In
  * x = x + 1, the right-hand x does not see this assignment.
  */
 public void endVisit(Assignment node) // Find all of the assignments
 {
  // Assigning an array element counts as an assignment to the array variable.
  Expression        lhsExpression= ASTNodeUtilities.unwrapArrayAccess(node.getLeftHandSide());
  IVariableBinding  variableBinding= ASTNodeUtilities.getVariableBinding(lhsExpression);
  if (variableBinding == null)
   return;

  // Record the assignment for the assigned variable
  String        variableBindingKey= variableBinding.getKey();
  AssignmentSet assignmentSet= (AssignmentSet)lastAssignedHashMap.get(variableBindingKey);
  // A variable whose declaration was never visited, such as a field of another type, gets its set
  // on its first assignment.
  if (assignmentSet == null)   // We haven't already visited this variable declaration
  {
   assignmentSet= new AssignmentSet();
   lastAssignedHashMap.put(variableBinding.getKey(), assignmentSet);
  } // if    

  assignmentSet.add(node, blockDepth);
 } // endVisit

 // Check for field and array accesses
 public boolean visit(SimpleName simpleName)
 {
  return processField(simpleName);
 } // visit

 public boolean visit(QualifiedName QualifiedName)
 {
  return processField(QualifiedName);
 } // visit

 public boolean visit(FieldAccess node)
 {
  return processField(node);
 } // visit

 public boolean visit(SuperFieldAccess node)
 {
  return processField(node);
 } // visit

 // The following methods track statements that change the block depth ====

 public boolean visit(DoStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(DoStatement node)
 {
  blockDepth--;
 } // endVisit

 public boolean visit(EnhancedForStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(EnhancedForStatement node)
 {
  blockDepth--;
 } // endVisit

 public boolean visit(IfStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(IfStatement node)
 {
  blockDepth--;
 } // endVisit

 public boolean visit(Block node)
 {
  if (doIncrementBlock(node))
   blockDepth++;
  return true;
 } // visit

 public void endVisit(Block node)
 {
  if (doIncrementBlock(node))
   blockDepth--;
 } // endVisit

 /**
  * Only a Block that is the else body of an if adds a level, so statements in that else sit one
  * deeper than the then branch. Running the same test at visit and endVisit keeps the count
  * balanced.
  */
 private boolean doIncrementBlock(Block node)
 {
  if (node.getParent() instanceof IfStatement)  // An else body gets one more level than the if statement
  {
   IfStatement ifStatement= (IfStatement)node.getParent();
   if (ASTNodeUtilities.isEqualOrParentOf(ifStatement.getElseStatement(), node))
    return true;
  } // if
  return false;
 } // doIncrementBlock

 public boolean visit(ForStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(ForStatement node)
 {
  blockDepth--;
 } // endVisit

 public boolean visit(SwitchStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(SwitchStatement node)
 {
  blockDepth--;
 } // endVisit

 public boolean visit(TryStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(TryStatement node)
 {
  blockDepth--;
 } // endVisit

 public boolean visit(WhileStatement node)
 {
  blockDepth++;
  return true;
 } // visit

 public void endVisit(WhileStatement node)
 {
  blockDepth--;
 } // endVisit

 // End of methods that change the block depth. ====

 // Don't descend into anonymous classes
 public boolean visit(AnonymousClassDeclaration node)
 {
  // Assignments inside anonymous class bodies are neither recorded nor annotated.
  return false;
 } // visit

 // Set the last assigned property, or an empty array if it was never assigned

 private boolean processField(Expression expression)
 {
  // Returning false keeps child names from being processed separately, so in a.b only the whole
  // expression gets the property.
  expression= ASTNodeUtilities.unwrapArrayAccess(expression);

  IVariableBinding variableBinding= ASTNodeUtilities.getVariableBinding(expression);
  if (variableBinding == null)
   return false;
  AssignmentSet        assignmentSet=
                        (AssignmentSet)lastAssignedHashMap.get(variableBinding.getKey());
  ASTNode[]            lastAssignmentNodes;
  // When no declaration or assignment was seen, the property is an empty array, never null.
  if (assignmentSet == null)
   lastAssignmentNodes= new ASTNode[0];
  else
   lastAssignmentNodes= assignmentSet.copyToArray();
  expression.setProperty(LAST_ASSIGNMENT_PROPERTY, lastAssignmentNodes);
  return false;
 } // processField
} // LastAssignedASTVisitor
