/*
 * Computes, for each node of a Java syntax tree, what is known about the nullness of variables at
 * that point, and hands these results to the node visitor. When the assistant's preVisit meets a
 * node that has no stored result, it runs a TreeDecorator over that node's subtree. The decorator
 * tracks per-variable states (NOT_NULL, ONLY_NULL, EITHER, array element states) through
 * assignments, dereferences and conditions, and stores on every node it reaches the context in
 * effect there. Conditions split the state into true and false contexts through a stack of
 * MultipleVariableStates. Loops are repeated until their state stops changing, and break and
 * continue paths are merged through two ExitPathManagers. The assistant pushes each node's stored
 * context on preVisit, serves the top through getCurrentContext, and pops and clears it on
 * postVisit.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

// TODO: Check for final method and field variables in VariableState.
// TODO: Handle qualified outer declarations such as Outer.this.outerVar.
public class VariableStateAssistant extends CompilationUnitAnalysisAssistant
{
    //
    //=====================================================================
    // Variables
    //=====================================================================
    //
    private SimpleStack<VariableStateContext> contextStack = new SimpleStack<VariableStateContext>();
    
    /**
     * Key under which TreeDecorator stores, on each node, the context in effect when that node was
     * pre-visited. The outer preVisit reads it back and postVisit removes it, so the assistant's
     * own traversal owns its lifetime.
     */
    private static final String CONTEXT_PROPERTY = "com.lanrivia.property.variableStateContext";

    /**
     * Walks a subtree while carrying currentContext forward. setState and assignState wrap
     * currentContext in a new VariableStateContext before changing it, so the object already
     * attached to earlier nodes is not the one that receives the change. Visits that return false
     * handle their children by hand, so that condition splits and loop repetition happen in the
     * right order.
     */
    public static class TreeDecorator extends ASTVisitor
    {
        //
        //-----------------------------------------------------------------
        // Variables
        //-----------------------------------------------------------------
        //
        private VariableStateContext currentContext = new VariableStateContext();
        /**
         * One entry per condition being processed; inCondition is true exactly when it is
         * non-empty. Each entry's true and false contexts start empty and collect only what the
         * condition itself reveals. exitCondition then lays them over currentContext.
         */
        private SimpleStack<MultipleVariableStates> conditionStack = new SimpleStack<MultipleVariableStates>();
        /**
         * Collects the states at break statements for the loop or switch being visited.
         */
        private ExitPathManager exitPathManager = new ExitPathManager();
        /**
         * Collects the states at continue statements for the loop being visited.
         */
        private ExitPathManager continuePathManager = new ExitPathManager();
        
        //
        //=================================================================
        // Methods
        //=================================================================
        //
        @Override
        public void preVisit(ASTNode node)
        {
            // Runs before the node's own visit, so the stored context is the state on entry to the
            // node. Loop bodies are visited several times, and each pass overwrites the property,
            // so the context from the last pass is what remains on the node.
            node.setProperty(CONTEXT_PROPERTY, currentContext);
        }
        
        @Override
        public boolean visit(AnnotationTypeDeclaration node)
        {
            // Don't descend into a nested type that can be created independent of
            // this one.
            return false;
        }

        @Override
        public boolean visit(AnonymousClassDeclaration node)
        {
            // Don't descend into a nested type that can be created independent of
            // this one.
            return false;
        }

        @Override
        public void endVisit(ArrayAccess node)
        {
            // Indexing dereferences the array, so afterwards the array variable is NOT_NULL.
            // resolveVariable returns null for anything but a name, field access, cast or
            // parenthesis, and setState ignores null, so `getArr()[0]` changes nothing.
            setState(resolveVariable(node.getArray()), VariableState.NOT_NULL);
        }

        @Override
        public boolean visit(AssertStatement node)
        {
            // The message is evaluated only when the assertion fails, so it is visited in the
            // false context. Execution continues only when the assertion held, so the true context
            // follows. Returning false keeps the default traversal from visiting the expression a
            // second time.
            Expression message = node.getMessage();
            MultipleVariableStates states = processCondition(node.getExpression());
            currentContext = states.getFalseContext();
            if (message != null)
            {
                message.accept(this);
            }
            currentContext = states.getTrueContext();
            
            return false;
        }

        @Override
        public void endVisit(Assignment node)
        {
            // endVisit runs after both sides have been visited, so dereferences inside the
            // right-hand side are already in currentContext when its state is read. Only reference
            // types are tracked. assignState replaces the whole state, so `arr = other;` drops the
            // element states of the earlier array.
            IVariableBinding variable = resolveVariable(node.getLeftHandSide());
            if (variable != null)
            {
                ITypeBinding variableType = variable.getType();
                if (!variableType.isPrimitive())
                {
                    assignState(variable, getExpressionState(node.getRightHandSide()));
                }
                else if (ITypeBindingUtilities.isBoolean(variableType))
                {
                    // Do something special with booleans?
                }
            }
        }

        @Override
        public void endVisit(BreakStatement node)
        {
            // Records the state at the break, with its label or null, so that the enclosing loop
            // or switch can merge it into its state after exit.
            exitPathManager.addExitPaths(node.getLabel(), currentContext);
        }

        @Override
        public void endVisit(ContinueStatement node)
        {
            // Records the state at the continue, which acceptBody joins to the state at the end of
            // the loop body.
            continuePathManager.addExitPaths(node.getLabel(), currentContext);
        }

        @Override
        public boolean visit(CatchClause node)
        {
            // The exception declaration is visited first so its node gets a context. The caught
            // variable is then marked NOT_NULL before the body is visited, so the body sees it as
            // non-null. Returning false avoids a second default visit of both children.
            SingleVariableDeclaration exception = node.getException();
            exception.accept(this);
            setState(exception.resolveBinding(), VariableState.NOT_NULL);
            node.getBody().accept(this);
            return false;
        }

        @Override
        public boolean visit(ConditionalExpression node)
        {
            // The then-branch sees the true context and the else-branch the false one, and the
            // value's state afterwards is their union. For `s != null ? s.length() : 0`, the call
            // in the then-branch is made with s already NOT_NULL.
            MultipleVariableStates states = processCondition(node.getExpression());
            currentContext = states.getTrueContext();
            node.getThenExpression().accept(this);
            VariableStateContext trueContext = currentContext;
            currentContext = states.getFalseContext();
            node.getElseExpression().accept(this);
            currentContext = trueContext.union(currentContext);
            return false;
        }

        @Override
        public boolean visit(DoStatement node)
        {
            // enter here and the exit() at the end bracket the break paths recorded for this loop.
            // Nested loops open their own scope in between.
            exitPathManager.enter(node);
            
            Expression condition = node.getExpression();
            Statement body = node.getBody();
            
            // The body runs once before the first test, starting from the entry state. Each
            // further pass starts from the union of the entry state and the true state of the
            // previous test, and the loop stops when a pass yields the same true state it started
            // from. falseContext collects the false side of every test.
            VariableStateContext initialContext = currentContext;
            VariableStateContext previousContext = initialContext;
            acceptBody(node, body);
            MultipleVariableStates states = processCondition(condition);

            currentContext = states.getTrueContext();
            VariableStateContext falseContext = states.getFalseContext();
            
            while (!currentContext.sameAs(previousContext))
            {
                // Breaks recorded in the previous pass are dropped, so only the breaks of the last
                // pass are merged on exit.
                exitPathManager.clear();
                previousContext = currentContext;
                currentContext = currentContext.union(initialContext);
                acceptBody(node, body);
                states = processCondition(condition);
                currentContext = states.getTrueContext();
                falseContext = falseContext.union(states.getFalseContext());
            }
            
            // Leaving the loop happens through a false condition or through a recorded break.
            currentContext = falseContext.unionAll(exitPathManager.exit());
            return false;
        }

        @Override
        public boolean visit(EnhancedForStatement node)
        {
            exitPathManager.enter(node);
            
            Expression expression = node.getExpression();
            Statement body = node.getBody();
            
            // The parameter and the iterated expression are evaluated once, before any pass.
            // Iterating dereferences the expression, so a plain variable there becomes NOT_NULL
            // for the body and for the state after the loop.
            node.getParameter().accept(this);
            expression.accept(this);
            
            IVariableBinding variable = resolveVariable(expression);
            setState(variable, VariableState.NOT_NULL);
            
            VariableStateContext initialContext = currentContext;
            VariableStateContext previousContext = initialContext;
            // There is no condition, so each pass starts from the union of the entry state and the
            // end of the previous pass, repeating until a pass ends where it began.
            acceptBody(node, body);
            
            while (!currentContext.sameAs(previousContext))
            {
                exitPathManager.clear();
                previousContext = currentContext;
                currentContext = currentContext.union(initialContext);
                acceptBody(node, body);
            }
            
            // Falling off the end of the last pass is recorded as one more exit. The result joins
            // it and the breaks with the entry state, which stands for zero iterations.
            exitPathManager.addExitPaths(null, currentContext);
            currentContext = initialContext.unionAll(exitPathManager.exit());
            return false;
        }

        @Override
        public boolean visit(EnumDeclaration node)
        {
            // Don't descend into a nested type that can be created independent of
            // this one.
            return false;
        }

        @Override
        public void endVisit(FieldAccess node)
        {
            setState(resolveVariable(node.getExpression()), VariableState.NOT_NULL);
        }

        @Override
        public boolean visit(ForStatement node)
        {
            exitPathManager.enter(node);
            
            List initializers = node.initializers();
            int initializerCount = initializers.size();
            Expression condition = node.getExpression();
            Statement body = node.getBody();
            List updaters = node.updaters();
            int updaterCount = updaters.size();
            
            // Initializers run once, so their state is part of the entry state for every pass.
            for (int i = 0;  i < initializerCount;  i++)
            {
                ((ASTNode)initializers.get(i)).accept(this);
            }
            VariableStateContext initialContext = currentContext;
            VariableStateContext previousContext = initialContext;
            
            VariableStateContext falseContext;
            // Without a condition, the state after the initializers serves as the false side. With
            // a condition, falseContext comes from the first test only; later tests update just
            // the true side.
            if (condition == null)
            {
                falseContext = currentContext;
            }
            else
            {
                MultipleVariableStates states = processCondition(condition);
                currentContext = states.getTrueContext();
                falseContext = states.getFalseContext(); 
            }
            
            acceptBody(node, body);
            
            // Updaters run after the body, including the continue paths merged by acceptBody, and
            // before the next test.
            for (int i = 0;  i < updaterCount;  i++)
            {
                ((ASTNode)updaters.get(i)).accept(this);
            }
            
            // Same fixed-point repetition as the other loops: union with the entry state, retest,
            // body, updaters, until the end state equals the one the pass started from.
            while (!currentContext.sameAs(previousContext))
            {
                exitPathManager.clear();
                previousContext = currentContext;
                currentContext = currentContext.union(initialContext);
                
                if (condition != null)
                {
                    MultipleVariableStates states = processCondition(condition);
                    currentContext = states.getTrueContext();
                }
                
                acceptBody(node, body);
                
                for (int i = 0;  i < updaterCount;  i++)
                {
                    ((ASTNode)updaters.get(i)).accept(this);
                }
            }
            
            // The result joins the false side of the first test, the end of the last pass and
            // every recorded break.
            exitPathManager.addExitPaths(null, currentContext);
            currentContext = falseContext.unionAll(exitPathManager.exit());
            return false;
        }

        @Override
        public boolean visit(IfStatement node)
        {
            // Example: for `if (x == null) return;` the then-branch cannot complete normally, so
            // neither union below applies. currentContext stays the false context, and x is
            // NOT_NULL after the statement.
            Expression condition = node.getExpression();
            Statement thenStatement = node.getThenStatement();
            Statement elseStatement = node.getElseStatement();
            
            MultipleVariableStates states = processCondition(condition);
            currentContext = states.getTrueContext();
            
            thenStatement.accept(this);
            VariableStateContext trueContext = currentContext;
            // Without an else, the false context itself is the state on the else path.
            currentContext = states.getFalseContext();

            if (elseStatement != null)
            {
                elseStatement.accept(this);
            }
            
            // Only paths that can fall out of a branch are joined. If the then-branch can, it is
            // joined with the else path when that path can also complete (a missing else always
            // can); otherwise the then-branch alone follows. If the then-branch cannot complete,
            // the else-path state already in currentContext stays.
            if (canTerminateNormally(thenStatement))
            {
                if ((elseStatement == null) || canTerminateNormally(elseStatement))
                {
                    currentContext = trueContext.union(currentContext);
                }
                else
                {
                    currentContext = trueContext;
                }
            }
            return false;
        }

        @Override
        public boolean visit(InfixExpression node)
        {
            InfixExpression.Operator operator = node.getOperator();
            // Short-circuit operators are handled here. Inside a condition their true and false
            // results go into the top condition entry; outside a condition they are wrapped in a
            // condition of their own.
            if (((operator == InfixExpression.Operator.CONDITIONAL_AND) ||
                 (operator == InfixExpression.Operator.CONDITIONAL_OR)) && !inCondition())
            {
                // Outside a condition, either outcome may follow, so the state afterwards combines
                // both.
                MultipleVariableStates states = processCondition(node);
                currentContext = states.getTrueContext().union(states.getFalseContext());
                return false;
            }
            if (operator == InfixExpression.Operator.CONDITIONAL_AND)
            {
                // For &&, each operand is tested in the true context of the ones before it, so `x
                // != null && x.isEmpty()` calls isEmpty with x NOT_NULL. The expression is false
                // if any operand fails, so the false sides are unioned. It is true only when the
                // last operand passes. currentContext is then restored, because the split lives
                // only in the condition entry.
                VariableStateContext originalContext = currentContext;
                
                MultipleVariableStates states = processCondition(node.getLeftOperand());
                currentContext = states.getTrueContext();
                setFalseState(states.getFalseContext());
                
                states = processCondition(node.getRightOperand());
                currentContext = states.getTrueContext();
                unionFalseStates(states.getFalseContext());
                
                List extendedOperands = node.extendedOperands();
                int count = extendedOperands.size();
                for (int i = 0;  i < count;  i++)
                {
                    states = processCondition((Expression)extendedOperands.get(i));
                    currentContext = states.getTrueContext();
                    unionFalseStates(states.getFalseContext());
                }
                
                setTrueState(currentContext);
                currentContext = originalContext;
                return false;
            }
            else if (operator == InfixExpression.Operator.CONDITIONAL_OR)
            {
                // For ||, each operand is tested in the false context of the ones before it, so in
                // `x == null || x.isEmpty()` the call sees x NOT_NULL. The true sides are unioned,
                // and the false state is the one after every operand failed. currentContext is
                // restored afterwards.
                VariableStateContext originalContext = currentContext;
                
                MultipleVariableStates states = processCondition(node.getLeftOperand());
                setTrueState(states.getTrueContext());
                currentContext = states.getFalseContext();
                
                states = processCondition(node.getRightOperand());
                unionTrueStates(states.getTrueContext());
                currentContext = states.getFalseContext();
                
                List extendedOperands = node.extendedOperands();
                int count = extendedOperands.size();
                for (int i = 0;  i < count;  i++)
                {
                    states = processCondition((Expression)extendedOperands.get(i));
                    unionTrueStates(states.getTrueContext());
                    currentContext = states.getFalseContext();
                }
                
                setFalseState(currentContext);
                currentContext = originalContext;
                return false;
            }
            else if (operator == InfixExpression.Operator.EQUALS)
            {
                // A comparison with a boolean literal inverts the other operand: in `(x != null)
                // == false` the true branch gets the operand's false context, so x is ONLY_NULL.
                // Returning true lets the default traversal and endVisit handle every other
                // equality.
                IVariableBinding leftVariable = resolveVariable(node.getLeftOperand());
                IVariableBinding rightVariable = resolveVariable(node.getRightOperand());
                if ((leftVariable == null) || (rightVariable == null))
                {
                    // At least one isn't a simple name, so we don't know if they
                    // point to the same thing but we still need to handle the 
                    // special case of a check against a boolean literal
                    if (isFalse(node.getRightOperand()))
                    {
                        MultipleVariableStates states = processCondition(node.getLeftOperand());
                        setTrueState(states.getFalseContext());
                        setFalseState(states.getTrueContext());
                        return false;
                    }
                    else if (isFalse(node.getLeftOperand()))
                    {
                        MultipleVariableStates states = processCondition(node.getRightOperand());
                        setTrueState(states.getFalseContext());
                        setFalseState(states.getTrueContext());
                        return false;
                    }
                }
            }
            else if (operator == InfixExpression.Operator.NOT_EQUALS)
            {
                // Mirror of the equality case: `cond != true` is true exactly when cond is false,
                // so the operand's two contexts are swapped.
                IVariableBinding leftVariable = resolveVariable(node.getLeftOperand());
                IVariableBinding rightVariable = resolveVariable(node.getRightOperand());
                if ((leftVariable == null) || (rightVariable == null))
                {
                    // At least one isn't a simple name, so we don't know if they
                    // point to the same thing but we still need to handle the 
                    // special case of a check against a boolean literal
                    if (isTrue(node.getRightOperand()))
                    {
                        MultipleVariableStates states = processCondition(node.getLeftOperand());
                        setTrueState(states.getFalseContext());
                        setFalseState(states.getTrueContext());
                        return false;
                    }
                    else if (isTrue(node.getLeftOperand()))
                    {
                        MultipleVariableStates states = processCondition(node.getRightOperand());
                        setTrueState(states.getFalseContext());
                        setFalseState(states.getTrueContext());
                        return false;
                    }
                }
            }
            
            // Other operators, and comparisons not matched above, are visited normally. endVisit
            // then reads what their operands left behind.
            return true;
        }

        @Override
        public void endVisit(InfixExpression node)
        {
            InfixExpression.Operator operator = node.getOperator();
            if (operator == InfixExpression.Operator.EQUALS)
            {
                // The null test runs after the operands were visited. isNull looks at the
                // expression state, so both a null literal and a variable already known ONLY_NULL
                // count. For `x == null` the true branch gets x ONLY_NULL and the false branch
                // NOT_NULL. Outside a condition, setTrueState and setFalseState do nothing.
                IVariableBinding leftVariable = resolveVariable(node.getLeftOperand());
                IVariableBinding rightVariable = resolveVariable(node.getRightOperand());
                if ((leftVariable == null) || (rightVariable == null))
                {
                    // At least one isn't a simple name, so we don't know if they
                    // point to the same thing.
                    if ((leftVariable != null) && isNull(node.getRightOperand()))
                    {
                        setTrueState(leftVariable, VariableState.ONLY_NULL);
                        setFalseState(leftVariable, VariableState.NOT_NULL);
                    }
                    else if ((rightVariable != null) && isNull(node.getLeftOperand()))
                    {
                        setTrueState(rightVariable, VariableState.ONLY_NULL);
                        setFalseState(rightVariable, VariableState.NOT_NULL);
                    }
                }
                else
                {
                    // When both sides are variables, equality means they refer to the same value,
                    // so in the true branch both take the and of their current states. The false
                    // branch learns nothing.
                    VariableState leftState = currentContext.getState(leftVariable);
                    VariableState rightState = currentContext.getState(rightVariable);
                    setTrueState(leftVariable, leftState.and(rightState));
                    setTrueState(rightVariable, leftState.and(rightState));
                }
            }
            else if (operator == InfixExpression.Operator.NOT_EQUALS)
            {
                // The reverse of the equality case: for `x != null` the true branch gets x
                // NOT_NULL and the false branch ONLY_NULL.
                IVariableBinding leftVariable = resolveVariable(node.getLeftOperand());
                IVariableBinding rightVariable = resolveVariable(node.getRightOperand());
                if ((leftVariable == null) || (rightVariable == null))
                {
                    // At least one isn't a simple name, so we don't know if they
                    // point to the same thing.
                    if ((leftVariable != null) && isNull(node.getRightOperand()))
                    {
                        setTrueState(leftVariable, VariableState.NOT_NULL);
                        setFalseState(leftVariable, VariableState.ONLY_NULL);
                    }
                    else if ((rightVariable != null) && isNull(node.getLeftOperand()))
                    {
                        setTrueState(rightVariable, VariableState.NOT_NULL);
                        setFalseState(rightVariable, VariableState.ONLY_NULL);
                    }
                }
                else
                {
                    // When `a != b` is false the two refer to the same value, so only the false
                    // branch is narrowed, with the and of both states.
                    VariableState leftState = currentContext.getState(leftVariable);
                    VariableState rightState = currentContext.getState(rightVariable);
                    setFalseState(leftVariable, leftState.and(rightState));
                    setFalseState(rightVariable, leftState.and(rightState));
                }
            }
        }

        @Override
        public void endVisit(InstanceofExpression node)
        {
            // An instanceof test can only be true for a non-null value.
            setTrueState(resolveVariable(node.getLeftOperand()), VariableState.NOT_NULL);
        }

        @Override
        public void endVisit(MethodInvocation node)
        {
            // Calling a method on a variable dereferences it. Arguments were already visited, so
            // they still see the earlier state. Static calls through a type name resolve to a
            // non-variable binding, so they change nothing.
            setState(resolveVariable(node.getExpression()), VariableState.NOT_NULL);
        }

        @Override
        public boolean visit(PrefixExpression node)
        {
            PrefixExpression.Operator operator = node.getOperator();
            // Inside a condition, negation swaps the operand's true and false contexts into the
            // current entry, so `!(x == null)` behaves like `x != null`. Outside a condition, the
            // operand is traversed normally.
            if (operator == PrefixExpression.Operator.NOT && inCondition())
            {
                MultipleVariableStates states = processCondition(node.getOperand());
                setTrueState(states.getFalseContext());
                setFalseState(states.getTrueContext());
                return false;
            }
            return true;
        }

        @Override
        public void endVisit(QualifiedName node)
        {
            // In `a.b` the qualifier a is dereferenced. Qualifiers that name packages or types
            // have no variable binding and are ignored.
            setState(resolveVariable(node.getQualifier()), VariableState.NOT_NULL);
        }

        @Override
        public boolean visit(TypeDeclaration node)
        {
            // Don't descend into a nested type that can be created independent of
            // this one.
            return false;
        }

        @Override
        public void endVisit(SingleVariableDeclaration node)
        {
            // Parameters and catch variables normally have no initializer, so this mostly covers
            // declarations that carry one. setState is used here, so earlier array element states
            // of the variable are kept, unlike with assignState.
            Expression initializer = node.getInitializer();
            if (initializer != null)
            {
                setState(node.resolveBinding(), getExpressionState(initializer));
            }
        }

        @Override
        public boolean visit(SwitchStatement node)
        {
            exitPathManager.enter(node);
            
            // The selector is evaluated once, and its state is where every case label can be
            // entered from.
            node.getExpression().accept(this);
            VariableStateContext initialContext = currentContext;
            List statements = node.statements();
            int statementCount = statements.size();
            boolean hasDefault = false;
            for (int i = 0;  i < statementCount;  i++)
            {
                Statement statement = (Statement)statements.get(i);
                // A case label can also be reached directly from the switch expression.
                if (statement instanceof SwitchCase)
                {
                    // At each label, the state joins fall-through from the previous group with a
                    // direct jump from the selector.
                    hasDefault = hasDefault || ((SwitchCase)statement).isDefault();
                    currentContext = currentContext.union(initialContext);
                }
                statement.accept(this);
                // A statement that cannot complete normally, such as break, return or throw, ends
                // its path: its state is recorded as an exit, and the next group starts over from
                // the selector's state. Example: in `case 1: x = null; break; default: x = "a";`
                // the exit carries x ONLY_NULL, and the default group ends with x NOT_NULL.
                if (!canTerminateNormally(statement))
                {
                    exitPathManager.addExitPaths(null, currentContext);
                    currentContext = initialContext;
                }
            }
            
            // The state after the switch combines falling off the last statement, skipping every
            // case when there is no default, and every recorded exit.
            if (!hasDefault)
            {
                // Without a default label, a selector that matches no case skips the body, so the
                // entry state is one more way out.
                currentContext = currentContext.union(initialContext);
            }
            currentContext = currentContext.unionAll(exitPathManager.exit());
            return false;
        }

        @Override
        public void endVisit(SynchronizedStatement node)
        {
            setState(resolveVariable(node.getExpression()), VariableState.NOT_NULL);
        }

        @Override
        public boolean visit(TryStatement node)
        {
            // terminationContext gathers every state the try can leave with. It starts with the
            // entry state and adds the body's end state; when there are no catch clauses, that
            // union is the result.
            VariableStateContext terminationContext = currentContext;
            node.getBody().accept(this);
            VariableStateContext nonExceptionContext = currentContext;
            terminationContext = terminationContext.union(currentContext);
            
            List catchClauses = node.catchClauses();
            int catchCount = catchClauses.size();
            boolean continuesAfterCatch = (catchCount == 0);
            for (int i = 0; i < catchCount;  i++)
            {
                // Each catch clause is analysed from a new, empty VariableStateContext, not from
                // any state of the body. Only clauses whose body can complete normally add their
                // end state.
                currentContext = new VariableStateContext();
                CatchClause catchClause = (CatchClause)catchClauses.get(i);
                catchClause.accept(this);
                if (canTerminateNormally(catchClause.getBody()))
                {
                    continuesAfterCatch = true;
                    terminationContext = terminationContext.union(currentContext);
                }
            }
            
            // When catch clauses exist but none can complete normally, the try continues only from
            // the end of its body, so that state alone is kept and the entry state is dropped.
            if (!continuesAfterCatch)
            {
                terminationContext = nonExceptionContext;
            }
            
            Block finallyBlock = node.getFinally();
            if (finallyBlock != null)
            {
                // The finally block runs on the gathered state. Its end state is joined to that
                // state only when the block can complete normally.
                currentContext = terminationContext;
                finallyBlock.accept(this);
                if (canTerminateNormally(finallyBlock))
                {
                    terminationContext = terminationContext.union(currentContext);
                }
            }
            
            currentContext = terminationContext;
            return false;
        }

        @Override
        public void endVisit(VariableDeclarationFragment node)
        {
            Expression initializer = node.getInitializer();
            if (initializer != null)
            {
                // Covers declarators such as `String a = null, b = "x";`, one fragment at a time.
                // Each initializer's state replaces the variable's whole state. Fragments without
                // an initializer leave the variable untracked.
                assignState(node.resolveBinding(), getExpressionState(initializer));
            }
        }

        @Override
        public boolean visit(WhileStatement node)
        {
            exitPathManager.enter(node);
            
            Expression condition = node.getExpression();
            Statement body = node.getBody();
            
            // The condition is tested before the body. Example: with x NOT_NULL on entry, `while
            // (c) { x = null; }` ends pass one with x ONLY_NULL. That differs from the entry, so
            // pass two starts from the union of the two. It ends with ONLY_NULL again, matching
            // the start of pass two, so the repetition stops.
            VariableStateContext initialContext = currentContext;
            VariableStateContext previousContext = initialContext;
            MultipleVariableStates states = processCondition(condition);
            currentContext = states.getTrueContext();
            // The false side of the first test covers zero iterations. The false side of the last
            // test covers leaving after the last pass, and it is recorded as an exit next to the
            // breaks.
            VariableStateContext initialFalseContext = states.getFalseContext();
            VariableStateContext finalFalseContext = states.getFalseContext();
            acceptBody(node, body);
            
            while (!currentContext.sameAs(previousContext))
            {
                exitPathManager.clear();
                previousContext = currentContext;
                currentContext = currentContext.union(initialContext);
                states = processCondition(condition);
                currentContext = states.getTrueContext();
                finalFalseContext = states.getFalseContext();
                acceptBody(node, body);
            }
            
            exitPathManager.addExitPaths(null, finalFalseContext);
            currentContext = initialFalseContext.unionAll(exitPathManager.exit());
            return false;
        }
        
        /**
         * A continue leads to the next pass, so the states at the continue statements of the body
         * join the state at its end.
         */
        private void acceptBody(Statement loop, Statement body)
        {
            // Each loop opens its own continue scope. The states at its continue statements join
            // the end of the body, since a continue leads to the next pass just like falling off
            // the end.
            continuePathManager.enter(loop);
            body.accept(this);
            currentContext = currentContext.unionAll(continuePathManager.exit());
        }
        
        private MultipleVariableStates processCondition(Expression condition)
        {
            // A fresh entry is pushed so that the nested operators and comparisons write what they
            // learn into it. Dereferences inside the condition still change currentContext
            // directly, so exitCondition carries them into both results.
            enterCondition();
            condition.accept(this);
            return exitCondition();
        }
        
        private boolean inCondition()
        {
            return !conditionStack.isEmpty();
        }
        
        private void enterCondition()
        {
            conditionStack.push(new MultipleVariableStates());
        }
        
        private MultipleVariableStates exitCondition()
        {
            MultipleVariableStates conditionStates = conditionStack.pop();
            // Both results start from the state after evaluation, with the learned states laid
            // over it. Example: with x EITHER and condition `x != null`, the entry holds x
            // NOT_NULL on the true side and ONLY_NULL on the false side, and so do the returned
            // contexts.
            VariableStateContext trueContext = new VariableStateContext(currentContext);
            trueContext.setState(conditionStates.getTrueContext());
            VariableStateContext falseContext = new VariableStateContext(currentContext);
            falseContext.setState(conditionStates.getFalseContext());
            return new MultipleVariableStates(trueContext, falseContext);
        }
        
        private void setState(IVariableBinding variable, VariableState state)
        {
            if (variable != null)
            {
                currentContext = new VariableStateContext(currentContext);
                VariableState previousState = currentContext.getState(variable);
                // An array keeps its element states when only its own nullness changes. After `arr
                // = new String[3]`, a later `arr[0]` marks arr NOT_NULL while its elements stay
                // ONLY_NULL. A uniform element state is used when there are no per-element states.
                if (previousState instanceof ArrayVariableState)
                {
                    ArrayVariableState arrayState = (ArrayVariableState)previousState;
                    VariableState[] elementStates = arrayState.getElementStates();
                    if (elementStates == null)
                    {
                        state = new ArrayVariableState(state, arrayState.getElementState());
                    }
                    else
                    {
                        state = new ArrayVariableState(state, elementStates);
                    }
                }
                currentContext.setState(variable, state);
            }
        }
        
        /**
         * Replaces the whole state of an assigned variable, so no element states of an earlier
         * array value are carried over.
         */
        private void assignState(IVariableBinding variable, VariableState state)
        {
            if (variable != null)
            {
                currentContext = new VariableStateContext(currentContext);
                currentContext.setState(variable, state);
            }
        }
        
        private void setTrueState(IVariableBinding variable, VariableState state)
        {
            // Writes into the true side of the innermost condition. Outside any condition nothing
            // happens, which is what makes null tests inert in plain expressions.
            if ((variable != null) && !conditionStack.isEmpty())
            {
                MultipleVariableStates conditionStates = conditionStack.peek();
                conditionStates.getTrueContext().setState(variable, state);
            }
        }
        
        private void setTrueState(VariableStateContext context)
        {
            // Lays a whole context over the true side of the innermost condition.
            if (!conditionStack.isEmpty())
            {
                MultipleVariableStates conditionStates = conditionStack.peek();
                conditionStates.getTrueContext().setState(context);
            }
        }
        
        private void unionTrueStates(VariableStateContext context)
        {
            // Replaces the true side with its union, used where any of several operands can make
            // the condition true.
            if (!conditionStack.isEmpty())
            {
                MultipleVariableStates conditionStates = conditionStack.peek();
                conditionStates.setTrueContext(conditionStates.getTrueContext().union(context));
            }
        }

        private void setFalseState(IVariableBinding variable, VariableState state)
        {
            // Same as setTrueState, but for the false side of the innermost condition.
            if ((variable != null) && !conditionStack.isEmpty())
            {
                MultipleVariableStates conditionStates = conditionStack.peek();
                conditionStates.getFalseContext().setState(variable, state);
            }
        }
        
        private void setFalseState(VariableStateContext context)
        {
            // Lays a whole context over the false side of the innermost condition.
            if (!conditionStack.isEmpty())
            {
                MultipleVariableStates conditionStates = conditionStack.peek();
                conditionStates.getFalseContext().setState(context);
            }
        }

        private void unionFalseStates(VariableStateContext context)
        {
            // Replaces the false side with its union, used where any of several operands can make
            // the condition false.
            if (!conditionStack.isEmpty())
            {
                MultipleVariableStates conditionStates = conditionStack.peek();
                conditionStates.setFalseContext(conditionStates.getFalseContext().union(context));
            }
        }

        /**
         * A syntactic estimate that guides state merging; it never evaluates conditions. It
         * answers true for any statement kind not listed, such as expression statements and
         * declarations.
         */
        private boolean canTerminateNormally(Statement statement)
        {
            if (statement instanceof Block)
            {
                // Only the last statement decides. An empty block completes normally.
                List statements = ((Block)statement).statements();
                int statementCount = statements.size();
                if (statementCount == 0)
                {
                    return true;
                }
                return canTerminateNormally((Statement)statements.get(statementCount - 1));
            }
            else if (statement instanceof BreakStatement)
            {
                return false;
            }
            else if (statement instanceof ContinueStatement)
            {
                return false;
            }
            else if (statement instanceof DoStatement)
            {
                // A break or continue anywhere in the body can lead past the loop, so the loop
                // counts as completing normally.
                return true;
            }
            else if (statement instanceof EnhancedForStatement)
            {
                // The loop ends normally once the elements run out.
                return true;
            }
            else if (statement instanceof ForStatement)
            {
                // The loop ends normally when its condition is false or a break leaves it.
                return true;
            }
            else if (statement instanceof IfStatement)
            {
                // Without an else, the false path always gets past the statement. With an else,
                // one completing branch is enough.
                Statement elseStatement = ((IfStatement)statement).getElseStatement();
                if (elseStatement == null)
                {
                    return true;
                }
                if (canTerminateNormally(((IfStatement)statement).getThenStatement()) ||
                    canTerminateNormally(elseStatement))
                {
                    return true;
                }
                return false;
            }
            else if (statement instanceof LabeledStatement)
            {
                // A labeled statement completes exactly when its body does.
                return canTerminateNormally(((LabeledStatement)statement).getBody());
            }
            else if (statement instanceof ReturnStatement)
            {
                return false;
            }
            else if (statement instanceof SwitchStatement)
            {
                // An empty switch completes normally.
                List statements = ((SwitchStatement)statement).statements();
                int statementCount = statements.size();
                if (statementCount == 0)
                {
                    return true;
                }
                // The switch can complete normally if any statement group right before a following
                // case label can. Groups that end in a normal statement fall through, and groups
                // that end in a break, also inside a block, leave the switch normally.
                Statement previousStatement = (Statement)statements.get(0);
                // The loop looks only at the statement right before each label that follows a
                // non-label statement, meaning the last statement of each group.
                for (int i = 1;  i < statementCount;  i++)
                {
                    statement = (Statement)statements.get(i);
                    if ((statement instanceof SwitchCase) &&
                        !(previousStatement instanceof SwitchCase))
                    {
                        if (canTerminateNormally(previousStatement) || endsInBreak(previousStatement))
                        {
                            return true;
                        }
                    }
                    previousStatement = statement;
                }
                // The switch can also complete normally when it ends on a bare case label or when
                // its last statement can or ends in a break.
                return (previousStatement instanceof SwitchCase) || canTerminateNormally(previousStatement) ||
                    endsInBreak(previousStatement);
            }
            else if (statement instanceof SynchronizedStatement)
            {
                // A synchronized statement completes exactly when its body does.
                return canTerminateNormally(((SynchronizedStatement)statement).getBody());
            }
            else if (statement instanceof ThrowStatement)
            {
                return false;
            }
            else if (statement instanceof TryStatement)
            {
                // The try can complete normally when its body or any catch clause can.
                boolean bodyOrCatchCompletes = canTerminateNormally(((TryStatement)statement).getBody());
                List catchClauses = ((TryStatement)statement).catchClauses();
                for (int i = 0;  i < catchClauses.size();  i++)
                {
                    bodyOrCatchCompletes = bodyOrCatchCompletes ||
                        canTerminateNormally(((CatchClause)catchClauses.get(i)).getBody());
                }
                Block finallyBlock = ((TryStatement)statement).getFinally();
                if (finallyBlock == null)
                {
                    return bodyOrCatchCompletes;
                }
                // With a finally block, the finally block must also be able to complete normally.
                if (bodyOrCatchCompletes &&
                    canTerminateNormally(finallyBlock))
                {
                    return true;
                }
                return false;
            }
            else if (statement instanceof WhileStatement)
            {
                // The loop ends normally when its condition is false or a break leaves it.
                return true;
            }
            else
            {
                return true;
            }
        }

        /**
         * A group that ends in a break, also inside a trailing block, leaves the switch normally.
         */
        private boolean endsInBreak(Statement statement)
        {
            // Follows the last statement through nested blocks. For `{ foo(); { break; } }` it
            // reaches the break and returns true, while an empty block ends the descent and
            // returns false.
            while ((statement instanceof Block) && !((Block)statement).statements().isEmpty())
            {
                List statements = ((Block)statement).statements();
                statement = (Statement)statements.get(statements.size() - 1);
            }
            return statement instanceof BreakStatement;
        }
        
        private boolean isTrue(Expression expression)
        {
            // Only the literal `true` matches; constants and expressions that evaluate to true do
            // not.
            if ((expression instanceof BooleanLiteral) &&
                ((BooleanLiteral)expression).booleanValue())
            {
                return true;
            }
            return false;
        }
        
        private boolean isFalse(Expression expression)
        {
            // Only the literal `false` matches.
            if ((expression instanceof BooleanLiteral) &&
                !((BooleanLiteral)expression).booleanValue())
            {
                return true;
            }
            return false;
        }
        
        private boolean isNull(Expression expression)
        {
            // True when the expression's state rules out a non-null value, such as the null
            // literal, a cast of it, or a variable known ONLY_NULL.
            return !(getExpressionState(expression).canBeNonNull());
        }
        
        private VariableState getExpressionState(Expression expression)
        {
            // Reads the element state of a tracked array. An array expression that is not a
            // variable, or has no element states, gives EITHER.
            if (expression instanceof ArrayAccess)
            {
                IVariableBinding variable = resolveVariable(((ArrayAccess)expression).getArray());
                if (variable != null)
                {
                    VariableState state = currentContext.getState(variable);
                    if (state instanceof ArrayVariableState)
                    {
                        return ((ArrayVariableState)state).getElementState();
                    }
                }
                return VariableState.EITHER;
            }
            else if (expression instanceof ArrayCreation)
            {
                ArrayCreation arrayCreation = (ArrayCreation)expression;
                ArrayInitializer initializer = arrayCreation.getInitializer();
                if (initializer == null)
                {
                    // An array created by size alone, such as `new String[3]`, has a NOT_NULL
                    // array whose elements are ONLY_NULL.
                    return new ArrayVariableState(VariableState.NOT_NULL, VariableState.ONLY_NULL);
                }
                return getArrayState(initializer);
            }
            else if (expression instanceof ArrayInitializer)
            {
                return getArrayState((ArrayInitializer)expression);
            }
            else if (expression instanceof Assignment)
            {
                // An assignment expression has the value of its right-hand side, so `(a = b)`
                // takes b's state.
                return getExpressionState(((Assignment)expression).getRightHandSide());
            }
            else if (expression instanceof CastExpression)
            {
                return getExpressionState(((CastExpression)expression).getExpression());
            }
            else if (expression instanceof ClassInstanceCreation)
            {
                return VariableState.NOT_NULL;
            }
            else if (expression instanceof NullLiteral)
            {
                return VariableState.ONLY_NULL;
            }
            else if (expression instanceof ParenthesizedExpression)
            {
                return getExpressionState(((ParenthesizedExpression)expression).getExpression());
            }
            else if (expression instanceof StringLiteral)
            {
                // A string literal is never null.
                return VariableState.NOT_NULL;
            }
            else
            {
                // Any other expression is looked up as a variable. Method calls, `this` and
                // literals other than null and strings give EITHER.
                IVariableBinding variable = resolveVariable(expression);
                if (variable != null)
                {
                    return currentContext.getState(variable);
                }
                return VariableState.EITHER;
            }
        }
        
        private VariableState getArrayState(ArrayInitializer initializer)
        {
            if (initializer != null)
            {
                // Builds one state per initializer expression; nested initializers give nested
                // array states. For `{"a", null}` the elements are NOT_NULL and ONLY_NULL, and the
                // array itself is NOT_NULL.
                List initializers = initializer.expressions();
                int size = initializers.size();
                VariableState[] elementStates = new VariableState[size];
                for (int i = 0;  i < size;  i++)
                {
                    elementStates[i] = getExpressionState((Expression)initializers.get(i));
                }
                return new ArrayVariableState(VariableState.NOT_NULL, elementStates);
            }
            return VariableState.NOT_NULL;
        }

        /**
         * A pair of contexts for the true and false outcomes of a condition. The no-argument form
         * creates the empty entries pushed by enterCondition, and the setters let the union
         * helpers replace a side.
         */
        public static class MultipleVariableStates
        {
            //
            //-------------------------------------------------------------
            // Variables
            //-------------------------------------------------------------
            //
            private VariableStateContext trueContext;
            private VariableStateContext falseContext;
            
            //
            //=============================================================
            // Methods
            //=============================================================
            //
            public MultipleVariableStates()
            {
                trueContext = new VariableStateContext();
                falseContext = new VariableStateContext();
            }

            public MultipleVariableStates(VariableStateContext trueContext, VariableStateContext falseContext)
            {
                this.trueContext = trueContext;
                this.falseContext = falseContext;
            }
            
            public VariableStateContext getTrueContext()
            {
                return trueContext;
            }
            
            public void setTrueContext(VariableStateContext context)
            {
                this.trueContext = context;
            }

            public VariableStateContext getFalseContext()
            {
                return falseContext;
            }
            
            public void setFalseContext(VariableStateContext context)
            {
                this.falseContext = context;
            }
            
            public String toString()
            {
                // Renders the true context and then the false context, each printed by printOn
                // after its label.
                StringBuffer buffer = new StringBuffer();
                buffer.append("true ");
                trueContext.printOn(buffer);
                buffer.append("\nfalse ");
                falseContext.printOn(buffer);
                return buffer.toString();
            }
        }
    }
    
    //
    //=====================================================================
    // Methods
    //=====================================================================
    //
    public VariableStateContext getCurrentContext()
    {
        // Null before any node is pre-visited or after all have been post-visited. Otherwise the
        // top holds the context of the innermost node currently being visited.
        if(contextStack.isEmpty()) return null;
        return contextStack.peek();
    }
    
    /**
     * Finds the variable an expression names, looking through casts and parentheses, so `((String)
     * s)` gives s. Any other expression, including method calls and array accesses, gives null, as
     * does a name bound to a type or package.
     */
    public static IVariableBinding resolveVariable(Expression expression)
    {
        if (expression instanceof Name)
        {
            IBinding binding = ((Name)expression).resolveBinding();
            if (binding instanceof IVariableBinding)
            {
                return (IVariableBinding)binding;
            }
        }
        else if (expression instanceof FieldAccess)
        {
            return ASTNodeUtilities.resolveFieldBinding((FieldAccess)expression);
        }
        else if (expression instanceof CastExpression)
        {
            return resolveVariable(((CastExpression)expression).getExpression());
        }
        else if (expression instanceof ParenthesizedExpression)
        {
            return resolveVariable(((ParenthesizedExpression)expression).getExpression());
        }
        else if (expression instanceof SuperFieldAccess)
        {
            return ASTNodeUtilities.resolveFieldBinding((SuperFieldAccess)expression);
        }
        return null;
    }

    @Override
    public void preVisit(ASTNode node)
    {
        // A node decorated earlier, as a descendant of a node where decoration started, already
        // carries its context. Otherwise decoration starts here, with an empty context, and covers
        // this node and every descendant it reaches. Nested type declarations are skipped by the
        // decorator, so they are decorated afresh when the traversal reaches them.
        VariableStateContext context = (VariableStateContext)node.getProperty(CONTEXT_PROPERTY);
        if (context == null)
        {
            TreeDecorator treeDecorator = new TreeDecorator();
            node.accept(treeDecorator);
            context = (VariableStateContext)node.getProperty(CONTEXT_PROPERTY);
        }
        // One push per preVisit; postVisit pops it, so the two calls must stay paired.
        contextStack.push(context);
    }

    @Override
    public void postVisit(ASTNode node)
    {
        // The property is cleared as each node is left. After a full traversal no node keeps a
        // context, and a later traversal decorates again from scratch.
        contextStack.pop();
        node.setProperty(CONTEXT_PROPERTY, null);
    }
}
