package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * In an action class, any ActionForwards created with the same string literal arguments should be
 * globally defined
 * within the struts-config file and used from there instead.
 * <ul>
 *   <li>An example of a violation:<pre>
 *   ActionForward result = case1 ? new ActionForward("post") :
 *       new ActionForward("post","/doingSomething.jsp").</pre></li>
 *   <li>An example of code without a violation:<pre>
 *   ActionForward result = mapping.findForward("post");</pre></li>
 * </ul>
 */
public class UseGlobalForwardsAuditRule extends CompilationUnitAuditRule
{
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.struts.createGlobalForwards.globalForward";
    protected static final String ACTION_CLASS_NAME =  "org.apache.struts.action.Action";

    /**
     * Parallel stacks track nesting. actionClass and forwardStatementsStack get one entry per type
     * declaration. inExecuteMethod, forwardStack, literalStack and hasViolation get one entry per
     * method. Every visit pushes and the matching endVisit pops, so the stacks stay balanced for
     * nested and local classes.
     */
    public static class UseGlobalForwardsCodeAuditor extends AbstractCodeAuditor
    {
        private SimpleStack forwardStatementsStack;     //Map of StringLiterals and ASTNode stored
        //on the forwardStatementsStack
        private SimpleStack actionClass;                //ASTNode or null
        private BooleanStack inExecuteMethod;
        private BooleanStack hasViolation;              //could have more than 2 ActionForwards
        //used togather in an expression or test

        private SimpleStack forwardStack;               //stores current ActionForward on field,
        //variable or element of the stack
        private SimpleStack literalStack;               //stores ActionForward string name

        final UseGlobalForwardsAuditRule rule;

        public UseGlobalForwardsCodeAuditor(UseGlobalForwardsAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
        {
            super(context, analysisItem);
            this.rule = rule;
            forwardStatementsStack = new SimpleStack();
            actionClass = new SimpleStack();
            inExecuteMethod = new BooleanStack();
            hasViolation = new BooleanStack();
            forwardStack = new SimpleStack();
            literalStack = new SimpleStack();
        }

        /**
         * Set up information needed for this visit.
         */
        public boolean visit(AnnotationTypeDeclaration node) {
           // The pushed name is the first parameter of a violation, so only a SimpleName reports a
           // real class name.
           if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME)) {
              actionClass.push(node.getName());
           }
           else {
              actionClass.push(null);
           }
           forwardStatementsStack.push(null);//forwards are not collected outside of methods
           return true;
        }

        public void endVisit(AnnotationTypeDeclaration node) {
            forwardStatementsStack.pop();
            actionClass.pop();
        }

        /**
         * Record the anonymous class as the current action class if it extends Action.
         */
        public boolean visit(AnonymousClassDeclaration node){
           if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME)) {
              if (node.getParent() instanceof ClassInstanceCreation) {//anonymous class
                 ClassInstanceCreation classNode = (ClassInstanceCreation)node.getParent();
                 // ClassInstanceCreation.getName() exists only at JLS2 and getType() only at later
                 // levels. The pushed Type is not a SimpleName, so getName() reports it as
                 // "annonymous".
                 if (classNode.getAST().apiLevel() == AST.JLS2) {
                    actionClass.push(classNode.getName());
                 } else {
                    actionClass.push(classNode.getType());
                 }
              }
              else {
                 actionClass.push(node);
              }
           }
           else {
              actionClass.push(null);
           }
           forwardStatementsStack.push(null);//forwards are not collected outside of methods
           return true;
        }

        public void endVisit(AnonymousClassDeclaration node) {
            forwardStatementsStack.pop();
            actionClass.pop();
        }

        public boolean visit(EnumDeclaration node) {
           if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME)) {
              actionClass.push(node.getName());
           }
           else {
              actionClass.push(null);
           }
           forwardStatementsStack.push(null);//forwards are not collected outside of methods
           return true;
        }

        public void endVisit(EnumDeclaration node) {
            forwardStatementsStack.pop();
            actionClass.pop();
        }

        public boolean visit(TypeDeclaration node) {
           if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME)) {
              actionClass.push(node.getName());
           }
           else {
           	  //don't check outside the scope of the Action class
              actionClass.push(null);
           }
			  forwardStatementsStack.push(null);
           return true;
        }

        public void endVisit(TypeDeclaration node) {
            forwardStatementsStack.pop();
            actionClass.pop();
        }

        /**
         * Push a Map onto the stacks to start collecting them up. If we are in a class that
         * extends Action setup up information needed for this method.
         */
        public boolean visit(MethodDeclaration node) {
            // All five stacks are pushed before the early return false, because
            // endVisit(MethodDeclaration) still runs and pops them. A new map means each method,
            // including one in a nested class, starts with no forwards seen.
            forwardStatementsStack.push(new HashMap());
            inExecuteMethod.push(false);
            forwardStack.push(null);
            literalStack.push(null);
            hasViolation.push(false);
            //all of my information lays on each item of the stack which is justified after a new
            //method is called
            if (actionClass.peek() != null) {
               // The method is matched by name and parameter count only; parameter types are not
               // checked.
               if ( node.getName().getIdentifier().equals("execute") &&
                     node.parameters().size() == 4 ) //test for parms instead of getName()
               {
                  inExecuteMethod.replaceTop(true);
                  return true;
               }
            }
            //only the execute method of an action class is scanned
            return false;
        }

        /**
         * Report the violation found in this method, if any, and discard the information
         * collected for it.
         */
        public void endVisit(MethodDeclaration node) {
            // createViolation peeks literalStack, forwardStatementsStack and actionClass, so the
            // pops of those stacks must come after this call.
            if (hasViolation.pop()) {
               createViolation(node);
            }
            inExecuteMethod.pop();
            forwardStack.pop();
            literalStack.pop();
            forwardStatementsStack.pop();
        }

        /**
         * When a new ActionForward is created with a String literal as its first argument, the
         * literal is compared with the forwards seen so far in the method. The first occurrence is
         * added to the Map. For a repeated one, the literal is remembered and, if the forward is
         * assigned to a local variable or field, that variable is tracked so a later return of it
         * can be reported.
         */
        public boolean visit(ClassInstanceCreation node) {
            ITypeBinding type = node.resolveTypeBinding();
            if (ITypeBindingUtilities.isType(type, "org.apache.struts.action", "ActionForward"))
            {
              // Only a string literal as the first argument counts. A constant or a concatenated
              // name is never compared.
              if (!node.arguments().isEmpty() && node.arguments().get(0) instanceof StringLiteral ) {
                   StringLiteral literal = (StringLiteral) node.arguments().get(0);
                   Map forwardStatements = (Map) forwardStatementsStack.peek();
                   //if stack is null it is not in the execute method of an action class
                   if (forwardStatements != null) {
                      // Keys are literal values, not source text, so two spellings of the same
                      // string match.
                      if (forwardStatements.containsKey(literal.getLiteralValue())) { //string
                         //is already on the stack so must have a local variable or parameter or
                         //return
                         //replace it every time
                         literalStack.pop();
                         // Only the latest repeated literal is kept, and it is the one reported
                         // for the method.
                         literalStack.push(literal.getLiteralValue());
                         ASTNode parent = node.getParent();
                         while (parent instanceof ConditionalExpression) {
                            parent = parent.getParent();
                         }
                         IVariableBinding forwardVariable = null;
                         // The tracked variable changes only when the repeated creation, directly
                         // or as a branch of a conditional expression, initialises a declaration
                         // or is the right side of an assignment.
                         // Otherwise the previous tracked variable stays.
                         if (parent instanceof VariableDeclarationFragment) {
                            VariableDeclarationFragment local =
                                                          (VariableDeclarationFragment)parent;
                            forwardVariable = (IVariableBinding)local.getName().resolveBinding();
                            forwardStack.pop();
                            forwardStack.push(forwardVariable);
                         }
                         if (parent instanceof Assignment){
                            Assignment assign = ((Assignment)parent);
                            if (assign.getLeftHandSide() instanceof FieldAccess){
                               forwardVariable = (IVariableBinding)((FieldAccess)assign.
                                              getLeftHandSide()).getName().resolveBinding();
                               forwardStack.pop();
                               forwardStack.push(forwardVariable);
                            }
                            if (assign.getLeftHandSide() instanceof SimpleName){
                               forwardVariable = (IVariableBinding)((SimpleName)assign.
                                                      getLeftHandSide()).resolveBinding();
                               forwardStack.pop();
                               forwardStack.push(forwardVariable);
                            }
                         }
                      } else {
                         //it is the first time we have seen this one
                         forwardStatements.put(literal.getLiteralValue(),actionClass.peek());
                      }
                   }
                }
            }
            // Children are never visited, so a creation nested in the arguments of another is not
            // examined.
            return false;
        }

        /**
         * A return of a new ActionForward whose String literal was already seen in this method is
         * a violation. A return of the tracked variable or field (see peek() of forwardStack)
         * holding a repeated forward is a violation too; a return of any other variable or field
         * puts the tracked literal back into the Map.
         */
        public boolean visit(ReturnStatement node) {
            Expression expression = ASTNodeUtilities.unwrap(node.getExpression());
            if (expression instanceof ClassInstanceCreation) {
               ClassInstanceCreation forward = (ClassInstanceCreation)expression;
               ITypeBinding type = forward.resolveTypeBinding();
               if (ITypeBindingUtilities.isType(type, "org.apache.struts.action",
                                                "ActionForward")) {
                  if (!forward.arguments().isEmpty() && forward.arguments().get(0) instanceof StringLiteral ) {
                     StringLiteral literal = (StringLiteral)forward.arguments().get(0);
                     Map forwardStatements = (Map)forwardStatementsStack.peek();
                     if (forwardStatements != null) {
                        //in execute method and class extends action
                        if (forwardStatements.containsKey(literal.getLiteralValue())) {
                           //the same forward name was already created in this method
                           hasViolation.replaceTop(true);
                           // Returning here skips the tracked variable check below.
                           return true;
                        } else {
                           //it is the first time we have seen this one
                           forwardStatements.put(literal.getLiteralValue(),actionClass.peek());
                        }
                     }
                  }
               }
            }
            // A forward is tracked only after a repeated creation. literalStack is set at the same
            // time, so its top is the tracked literal here.
            if (forwardStack.peek() != null) {
               IVariableBinding binding = (IVariableBinding)forwardStack.peek();
               IBinding nameBinding = null;
               boolean correctSimpleBinding = false;
               if (expression instanceof SimpleName) {
            	   	nameBinding = (((SimpleName)expression).resolveBinding());
                  if (binding.equals(nameBinding)) {
                     correctSimpleBinding = true;
                  }
               } else if (expression instanceof FieldAccess) {
                  nameBinding = (((FieldAccess)expression).getName().resolveBinding());
                  if (binding.equals(nameBinding)) {
                     correctSimpleBinding = true;
                  }
               } else {
                  // Returns of other expressions, such as method calls or null, leave the tracking
                  // unchanged.
                  return true;
               }
               if (correctSimpleBinding) {
                  hasViolation.replaceTop(true);
                  return true;
               } else {
                  //put it back onto the Map so it continues to be tracked
                  Map forwardStatements;
                  forwardStatements = (Map)forwardStatementsStack.peek();
                  if (forwardStatements != null) {
                     forwardStatements.put(literalStack.peek(),actionClass.peek());
                  }
               }
            }
            return true;
        }

        /**
         * Creates a violation for the repeated ActionForward found in the method
         * @param node - method declaration that contains the repeated forward
         */
        private void createViolation(MethodDeclaration node)
        {
        	// Only a repeated creation sets literalStack. If the violation came from a returned
        	// new forward alone, this can be null or an earlier literal.
        	String literal = (String)literalStack.peek();
            int startPosition = highlight(node, literal).getStartIndex();
            int stopPosition = highlight(node, literal).getEndIndex();

            //fill information in for violation
            ASTNode duplicateNode = null;
            Map forwardStatements = (Map)forwardStatementsStack.peek();
            if (forwardStatements != null) {
                duplicateNode = (ASTNode)forwardStatements.get(literal);
            }

            // getName() turns null or any non-SimpleName into "annonymous", so both parameters are
            // always non-null.
            AuditViolationImpl av = new AuditViolationImpl(VIOLATION_ID, getContext(),
                        startPosition, stopPosition,
                        new String[] { getName((ASTNode)actionClass.peek()),
                                       getName(duplicateNode)});

        	addViolation(av);
        }

        /**
         * Gives "annonymous" for null as well, since instanceof is false.
         */
        private String getName(ASTNode node) {
           if (node instanceof SimpleName) {
              return ((SimpleName)node).getIdentifier();
           } else {
              return "annonymous";
           }
       }
    }

	/*********************************** accept methods ***************************************/
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed both as the owning rule and as the analysis item.
        return new UseGlobalForwardsCodeAuditor(this, context, this);
    }
}
