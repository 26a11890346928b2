package com.lanrivia.assist.eclipse.junit.generation.parser.flowgraph;

import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * This class is responsible for computing reverse execution paths through
 * Java expressions.  These paths represent what must be true to reach an
 * expression.  These paths can then be inverted in order to determine
 * what must be false to get to other expressions.  The paths represent
 * a similar concept to a control flow graph.  Since a flow graph is a
 * directed graph, the paths represent the portion of a flow graph leading
 * to the expression that is being visited.
 */
public class FlowPathBuilder
extends ASTVisitor
{
    /**
     * Used to keep track of the continue and break statements along with the
     * labels associated with the continue and break statements.  These are
     * used to contribute to block flow paths that are important for branch
     * coverage.
     */
    private ExitPathManager exitPathManager = new ExitPathManager();

    /**
     * This contains the flow paths for the completed statements.
     */
    private ArrayList flowPaths;

    /**
     * This contains the execution paths that lead to the current location
     * in the AST.
     */
    private ArrayList currentPaths;

    /**
     * This will compute the execution paths of a method reversed through the
     * decision points that affect this flow.
     *
     * @param  method  The method to compute the paths for.
     *
     * @return  The computed flow paths.
     */
    public static FlowPath[] computePaths( MethodDeclaration method )
    {
        FlowPathBuilder flowPathBuilder = new FlowPathBuilder();

        // Each call uses a fresh builder, and computePathsInNode resets every field, so nothing
        // carries over between methods.
        flowPathBuilder.computePathsInNode( method );

        return flowPathBuilder.getPaths();
    }

    /**
     * This will compute the execution paths of an expression reversed through the
     * decision points that affect this flow.
     *
     * @param  expression  The expression to compute the paths for.
     *
     * @return  The computed flow paths.
     */
    public static FlowPath[] computePaths( Expression expression )
    {
        FlowPathBuilder flowPathBuilder = new FlowPathBuilder();

        flowPathBuilder.computePathsInNode( expression );

        return flowPathBuilder.getPaths();
    }

    /**
     * This will get the paths computed by this path builder.
     *
     * @return  The reversed path through the visited expression.
     */
    public FlowPath[] getPaths()
    {
        // Valid only after computePathsInNode has run, since that creates flowPaths. Each saved
        // FlowPath is one route to a return, a throw, a failed assert or the end of the node.
        return (FlowPath[])flowPaths.toArray( new FlowPath[ flowPaths.size() ] );
    }

    /**
     * This will not allow visiting the members of an annotation.  The members
     * are not part of normal execution paths.
     *
     * @param  node  This ignores the node.
     *
     * @return  Indicates false so that the annotation's members are not
     *            visited.
     */
    public boolean visit( AnnotationTypeDeclaration node )
    {
        return false;
    }

    /**
     * This will not allow visiting the members of an anonymous class.  Anonymous
     * classes are not part of normal execution paths.
     *
     * @param  node  This ignores the node.
     *
     * @return  Indicates false so that the anonymous class' body is not
     *            visited.
     */
    public boolean visit( AnonymousClassDeclaration node )
    {
        return false;
    }

    /**
     * This will indicate that the visitor should not descend into this node.
     * The assert is covered if its expression is covered.
     *
     * @param node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( AssertStatement node ){
        // First, see what true and false paths result from evaluating the
        // expression.
        TrueAndFalsePathBuilder trueAndFalsePathBuilder =
            TrueAndFalsePathBuilder.buildPaths( currentPaths, node.getExpression() );

        // Save off the false paths in case there's an assert message.  The
        // message is optional and is only run when there is a failure.
        currentPaths = trueAndFalsePathBuilder.getFalsePaths();

        // This visiting needs to be explicit because the message is optional
        // depending upon what the expression resolves to.
        Expression assertMessageExpression = node.getMessage();

        // The message runs only when the assert fails, so it is walked on the false paths alone.
        if ( assertMessageExpression != null ) {
            assertMessageExpression.accept( this );
        }

        // A failed assert leaves the method. The false paths, with any decisions from the message,
        // are saved as finished routes and cleared here.
        savePaths();

        // Set up the original paths with the direct, "all's OK" reverse
        // execution paths for the code following this entire expression.
        currentPaths = trueAndFalsePathBuilder.getTruePaths();

        return false;
    }

    /**
     * This will register the current paths as exit paths of the statement
     * the break refers to (by label, or the innermost one) and start over
     * with an empty set of paths.
     *
     * @param  node
     *        The breakStatement to visit.
     *
     * @return
     *        Indicates true so that the children are visited.
     */
    public boolean visit( BreakStatement node )
    {
        // The paths reaching the break end here for this block. They go to the loop or switch
        // being left and rejoin when that statement exits.
        this.exitPathManager.addExitPaths( node.getLabel(), currentPaths );

        // This is one empty path, not an empty list. Code after the break in the same block is
        // still walked, just with no recorded decisions.
        currentPaths = createEmptyPaths();

        return true;
    }

    /**
     * This will add the conditional expression as a branch to each of the
     * executions paths and then visit the expressions of the "then" part
     * and "else" part of the conditional expression.
     *
     * @param  node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( ConditionalExpression node ){
        // First, see what true and false paths result from evaluating the
        // conditional expression.
        TrueAndFalsePathBuilder trueAndFalsePathBuilder =
            TrueAndFalsePathBuilder.buildPaths( currentPaths, node.getExpression() );

        // Set up the original paths with the true, "then" reverse
        // execution paths.
        currentPaths = trueAndFalsePathBuilder.getTruePaths();

        // Compute the paths through the then expression.
        node.getThenExpression().accept( this );

        // Now, setup for visiting the "else" part of the ternary expression.
        // Hold onto the results of the true, "then" results.
        ArrayList truePaths = currentPaths;

        // Use the calculated false paths to setup for the else part.
        currentPaths = trueAndFalsePathBuilder.getFalsePaths();

        // Compute the paths through the "else" part of the ternary.
        node.getElseExpression().accept( this );

        // Combine the true and false paths to form a complete
        // reverse execution path.
        currentPaths.addAll( truePaths );

        // The condition was walked only by TrueAndFalsePathBuilder, and both branches were walked
        // explicitly above. Returning false keeps their decisions from being added twice. The
        // result lists the "else" paths first, then the "then" paths.
        return false;
    }

    /**
     * This will register the current paths as exit paths of the statement
     * the continue refers to (by label, or the innermost one) and start over
     * with an empty set of paths.
     *
     * @param  node
     *        The continueStatement to visit.
     *
     * @return
     *        Indicates true so that the children are visited.
     */
    public boolean visit( ContinueStatement node )
    {
        // Handled the same way as break: the paths go to the targeted loop or switch record, and a
        // single empty path continues.
        this.exitPathManager.addExitPaths( node.getLabel(), currentPaths );

        currentPaths = createEmptyPaths();

        return true;
    }

    /**
     * This will visit the body of the do-while statement and the expression
     * of the do-while statement.  The decision flow paths for the body will
     * be added to the set of flow paths leading to the do-while statement.
     *
     * @param  node
     *        The do-statement to visit.
     *
     * @return
     *        Indicates false to prevent this visitor from descending into the
     *        do-statements fields.
     */
    public boolean visit( DoStatement node )
    {
        // Save off the break and continue execution paths for this statement
        // by registering it with the execution path manager.
        exitPathManager.enter( node );

        // Compute the paths for the body.
        node.getBody().accept( this );

        // Compute the true and false paths of the expression...
        TrueAndFalsePathBuilder trueAndFalsePathBuilder =
            TrueAndFalsePathBuilder.buildPaths( currentPaths, node.getExpression() );

        // Both the true and the false paths of the expression lead past
        // the do-while statement.
        currentPaths = trueAndFalsePathBuilder.getTruePaths();
        // Both outcomes of the condition continue past the loop, so the result is every true path
        // followed by every false path. The body is walked once, and no back edge to it is
        // modeled.
        currentPaths.addAll( trueAndFalsePathBuilder.getFalsePaths() );

        // Get the preceeding, non-exception causing continue and break
        // statement paths.
        currentPaths.addAll( exitPathManager.exit() );

        return false;
    }

    /**
     * This will visit the expression of the enhanced for statement and the body
     * of the enhanced for statement.  The decision flow paths for the body will
     * be added to the set of flow paths leading to the enhanced-for statement.
     *
     * @param  node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( EnhancedForStatement node )
    {
        // Save off the break and continue execution paths for this statement
        // by registering it with the execution path manager.
        exitPathManager.enter( node );

        // Compute the paths for the array expression.  Do it first
        // because it always executes.
        Expression expression = node.getExpression();

        // The iterated expression runs once, before any iteration, so its decisions go on every
        // outgoing path.
        expression.accept( this );

        // Needs an AST with resolved bindings. The type decides between array and iterator
        // decision points.
        boolean isArray = expression.resolveTypeBinding().isArray();

        // Keep a copy of the paths leading to the loop for the branch
        // where the body is not run.
        ArrayList originalPaths = copyPaths( currentPaths );

        // Indicate that the paths through the body execute when the
        // expression has at least one value.
        if ( isArray ) {
            // Appended in place to the current path lists, while the copy taken above stays free
            // of this decision. The same instance is shared by every path.
            addDecisionPoint( currentPaths, new EmptyArrayDecisionPoint( expression, true ) );
        } else {
            addDecisionPoint( currentPaths, new EmptyIteratorDecisionPoint( expression, true ) );
        }

        // Compute the paths for body of the enhanced for statement.
        node.getBody().accept( this );

        // Hold onto the paths through the body and continue with the
        // paths leading to the loop.
        ArrayList bodyPaths = currentPaths;
        // From here the branch where the body does not run continues from the untouched copy.
        currentPaths = originalPaths;

        // Build paths for the branch where the body is not run.
        if ( isArray ) {
            addDecisionPoint( currentPaths, new EmptyArrayDecisionPoint( expression, false ) );
        } else {
            addDecisionPoint( currentPaths, new EmptyIteratorDecisionPoint( expression, false ) );
        }

        // Combine the true and false paths to form a complete
        // reverse execution path.
        currentPaths.addAll( bodyPaths );

        // Get the preceeding, non-exception causing continue and break
        // statement paths.
        currentPaths.addAll( exitPathManager.exit() );

        // Resulting order: skip paths, then body paths, then the exit paths of breaks and
        // continues aimed at this loop.
        return false;
    }

    /**
     * This is called for enums declared inside of methods.  This will opt to
     * not visit any of the children.  The enum should not affect execution
     * flow.
     *
     * @param  node  This ignores the node.
     *
     * @return  Indicates false so that the enum's children are not visited.
     */
    public boolean visit( EnumDeclaration node )
    {
        return false;
    }

    /**
     * This will visit the expression of the for statement and the body
     * of the for statement.  The decision flow paths for the body will
     * be added to the set of flow paths leading to the for statement.
     *
     * @param  node
     *        The for statement to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the for
     *        statement.
     */
    public boolean visit( ForStatement node )
    {
        // Stays null for a loop without a condition, such as for(;;). In that case no decision is
        // added and no false path leaves the loop.
        TrueAndFalsePathBuilder trueAndFalsePathBuilder = null;

        // Save off the break and continue execution paths for this statement
        // by registering it with the execution path manager.
        exitPathManager.enter( node );

        // This visits the initializers.
        List initializers = node.initializers();
        int  count        = initializers.size();

        // Initializers run once, before the condition, so their decisions come before it on every
        // path.
        for( int i=0; i<count; i++ ){
            Expression initializer = (Expression)initializers.get( i );

            initializer.accept( this );
        }

        // Compute the paths for expressions that specify how long the loop
        // executes.
        Expression expression = node.getExpression();

        if ( expression != null ) {
            trueAndFalsePathBuilder = TrueAndFalsePathBuilder.buildPaths( currentPaths, expression );

            currentPaths = trueAndFalsePathBuilder.getTruePaths();
        }

        List updaters = node.updaters();
        int  updatersCount = updaters.size();

        // Updaters are walked before the body, so any decisions inside them come before the body's
        // decisions on each path.
        for( int i=0; i<updatersCount; i++ ){
            Expression updater = (Expression)updaters.get( i );

            updater.accept( this );
        }

        // Compute the paths for body of the for statement.
        node.getBody().accept( this );

        // Combine the execution paths for when the for-statement exits.
        if ( expression != null ) {
            // The paths leaving the loop are the body paths, followed by the paths on which the
            // condition is false straight from the loop entry.
            currentPaths.addAll( trueAndFalsePathBuilder.getFalsePaths() );
        }

        // Get the preceeding, non-exception causing continue and break
        // statement paths.
        currentPaths.addAll( exitPathManager.exit() );

        return false;
    }

    /**
     * This will add the if-statement as a branch to each of the
     * executions paths and then visit the expressions of the "then" part
     * and "else" part of the if-statement.
     *
     * @param  node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( IfStatement node )
    {
        // First, see what true and false paths result from evaluating the
        // expression.
        TrueAndFalsePathBuilder trueAndFalsePathBuilder =
            TrueAndFalsePathBuilder.buildPaths( currentPaths, node.getExpression() );

        // Set up the original paths with the true, "then" reverse
        // execution paths.
        currentPaths = trueAndFalsePathBuilder.getTruePaths();

        // Compute the paths through the then expression.
        node.getThenStatement().accept( this );

        // Handle the case where there is an "else" statement.
        Statement elseStatement = node.getElseStatement();

        // With an else, the else paths come first, then the "then" paths. Without one, the "then"
        // paths are followed by the false paths that skip the statement.
        if ( elseStatement != null ) {
            // Hold onto the true results from the true, "then" statement.
            ArrayList truePaths = currentPaths;

            // Use the calculated false paths to setup for the else part.
            currentPaths = trueAndFalsePathBuilder.getFalsePaths();

            // Compute the paths through the "else" statement of the if-statement.
            elseStatement.accept( this );

            // Combine the true and false paths to form a complete
            // reverse execution path.
            currentPaths.addAll( truePaths );
        } else {
            // Setup the results for the false paths.
            currentPaths.addAll( trueAndFalsePathBuilder.getFalsePaths() );
        }

        return false;
    }

    /**
     * This is called for parameterized types declared inside of methods.
     * This will opt to not visit any of the children.  Parameterized types
     * should not affect execution flow.
     *
     * @param  node  This ignores the node.
     *
     * @return  Indicates false so that the parameterized types children are
     *            not visited.
     */
    public boolean visit( ParameterizedType node )
    {
        return false;
    }

    /**
     * This handles extracting a decision from the return expression.  In this
     * case, the true and false paths are calculated instead of a decision
     * point that must be true.  This prevents the return statement from being
     * associated with the last decision point evaluated in the return
     * expression.
     *
     * @param  node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( ReturnStatement node )
    {
        Expression expression = node.getExpression();

        if ( expression != null ) {
            // Only values that ITypeBindingUtilities.isBoolean accepts are split into true and
            // false outcomes. Other values are walked normally, so ternaries inside them still
            // branch.
            if ( ITypeBindingUtilities.isBoolean( expression.resolveTypeBinding() ) ) {
                // No forced decision here, so a plain "return flag;" does not end with {flag} ==
                // true or {flag} == false.
                TrueAndFalsePathBuilder trueAndFalsePathBuilder =
                    TrueAndFalsePathBuilder.buildPaths( currentPaths, expression, false );

                // hasDifferences is set only when a conditional && or || is reached in the
                // expression. A ternary on its own leaves it false.
                if ( trueAndFalsePathBuilder.getHasDifferences() ) {
                    // If there are differences between the paths leading to the
                    // true and false paths of the return expression, then pass
                    // along those results.
                    currentPaths = trueAndFalsePathBuilder.getTruePaths();
                    // Both outcomes reach the return, and the savePaths call below records each
                    // one as its own route.
                    currentPaths.addAll( trueAndFalsePathBuilder.getFalsePaths() );
                } else {
                    // Otherwise, just visit the expression to get regular decisions.
                    expression.accept( this );
                }
            } else {
                expression.accept( this );
            }
        }

        // Save off the paths as the method's ended.
        savePaths();

        // savePaths left the current list empty. Statements after the return in the same block
        // therefore add decisions to no path.
        return false;
    }

    /**
     * This will visit the expression followed by a statement.  Each of the
     * statements within the "switch" statement will be visited with each
     * of the execution paths preceding the case.  The idea is to have the
     * same execution paths through the statements unless the result of the
     * the expression is something that will break out of the switch
     * statement.
     *
     * @param  node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( SwitchStatement node )
    {
        // Save off the break and continue execution paths for this statement
        // by registering it with the execution path manager.
        exitPathManager.enter( node );

        // Visit the expression of the switch-statement.
        Expression switchExpression = node.getExpression();

        // The switch expression is evaluated once, before any case, so its decisions go on the
        // paths of every case.
        switchExpression.accept( this );

        ArrayList carryOverPaths     = null;
        // This is an untouched copy of the entry paths. Each case starts from it, and it is copied
        // again after each use because addDecisionPoint changes path lists in place.
        ArrayList originalPathsCopy  = copyPaths( currentPaths );

        // Get a collection containing all of the case values for the switch statement.
        ArrayList caseValues = new ArrayList();
        List statements      = node.statements();
        int  statementCount  = statements.size();

        // A first pass gathers every explicit case value so default can be stated as "none of
        // these". This includes values that appear after default in the source. The default
        // label's null expression is skipped.
        for( int i=0; i<statementCount; i++ ){
            Statement statement = (Statement)statements.get( i );

            if ( statement instanceof SwitchCase ) {
                Expression caseValue = ((SwitchCase)statement).getExpression();

                if ( caseValue != null ) {
                    caseValues.add( caseValue );
                }
            }
        }

        // Visit each of the statements, updating the current paths associated
        // with each of the paths.
        for( int i=0; i<statementCount; i++ ){
            Statement whichStatement = (Statement)statements.get( i );

            // This walks case labels as well as ordinary statements. The switch to new paths
            // happens only at a label.
            whichStatement.accept( this );

            if ( whichStatement instanceof SwitchCase ) {
                Expression caseValue = ((SwitchCase)whichStatement).getExpression();

                // The paths at the end of the previous case become carry-over paths, and the new
                // case starts from a fresh copy of the entry paths.
                carryOverPaths     = currentPaths;
                currentPaths       = originalPathsCopy;
                originalPathsCopy  = copyPaths( currentPaths ); // copy because in- and out-bound paths may merge.

                // NOTE: This needs to add the absolute decision point for the case value
                //       because the flow paths are used to evaluate when a decision is
                //       a decision to enter the statements within a case.
                if ( caseValue == null ) {
                    // Example: with case 1, case 2 and default, the default's paths end with {x}
                    // != {1, 2}.
                    addDecisionPoint( currentPaths, new NotAnyDecisionPoint( switchExpression, caseValues ) );
                } else {
                    // Example: the paths of case 2 end with {x} == 2.
                    addDecisionPoint( currentPaths, new ValueDecisionPoint( switchExpression, caseValue ) );
                }

                // A case ending in break or continue leaves one empty path, and one ending in
                // return or throw leaves none. notEmpty skips both, so only real fall-through is
                // carried over. Example: with "case 1: a(); case 2: b();", b() is reached with {x}
                // == 2 and also, by fall-through, with {x} == 1.
                if ( notEmpty( carryOverPaths ) ) {
                    currentPaths.addAll( carryOverPaths );
                }
            }
        }

        // Get the preceeding, non-exception causing continue and break
        // statement paths.
        currentPaths.addAll( exitPathManager.exit() );

        // Result: the paths at the end of the last case, followed by the paths of every break that
        // targets this switch.
        return false;
    }

    /**
     * This class will visit the expression of the statement and then save the
     * built up paths so that all paths associated with the method are saved
     * regardless.
     *
     * @param  node
     *        The node to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the node.
     */
    public boolean visit( ThrowStatement node )
    {
        // Visit the expression to the throw statement.
        node.getExpression().accept( this );

        // Save the execution paths so that the edges are associated with
        // the nodes where the method exits.
        savePaths();

        // The throw ends the method along these paths, so they are saved as finished routes and
        // cleared, as with return.
        return false;
    }

    /**
     * This will visit the children of a try statement normally.
     *
     * @param  node  The node to visit.
     *
     * @return  Indicates true so that the try statement's children are visited.
     */
    public boolean visit( TryStatement node )
    {
        // The try body, the catch bodies and the finally block are walked one after another on the
        // same paths. No decision point marks entry to a catch clause.
        return true;
    }

    /**
     * This will not allow visiting the members of a type declaration in a
     * statement.  If types are declared within a statement, they should not
     * affect its flow.
     *
     * @param  node  This ignores the node.
     *
     * @return  Indicates false so that the type's children are not visited.
     */
    public boolean visit( TypeDeclarationStatement node )
    {
        return false;
    }

    /**
     * This will visit the expression of the while statement and the body
     * of the while statement.  The decision flow paths for the body will
     * be added to the set of flow paths leading to the while statement.
     *
     * @param  node
     *        The while statement to visit.
     *
     * @return
     *        Indicates false to not descend into the children of the
     *        while statement.
     */
    public boolean visit( WhileStatement node )
    {
        // Save off the break and continue execution paths for this statement
        // by registering it with the execution path manager.
        exitPathManager.enter( node );

        // Compute the paths for the expression of the while statement.
        TrueAndFalsePathBuilder trueAndFalsePathBuilder =
            TrueAndFalsePathBuilder.buildPaths( currentPaths, node.getExpression() );

        // The body runs only when the condition is true.
        currentPaths = trueAndFalsePathBuilder.getTruePaths();

        // Compute the paths that are true once around the loop.
        node.getBody().accept( this );

        // Combine the false paths and the true paths from the expression
        // for this resulting paths.
        currentPaths.addAll( trueAndFalsePathBuilder.getFalsePaths() );

        // Get the preceeding, non-exception causing continue and break
        // statement paths.
        currentPaths.addAll( exitPathManager.exit() );

        // Result: paths through one pass of the body, then paths where the condition is false from
        // the loop entry, then break and continue paths. The loop's back edge is not modeled.
        return false;
    }

    /**
     * This will compute the reverse paths for an expression or a method
     * declaration.
     *
     * @param  node  Either the expression to compute paths for or the method
     *                 declaration containing the expression to compute
     *                 paths for.
     */
    private void computePathsInNode( ASTNode node )
    {
        // Starts with one empty path so the first decision has a path to attach to. An empty list
        // would mean nothing is reachable.
        flowPaths    = new ArrayList();
        currentPaths = createEmptyPaths();

        // Set up to determine where continue and break events occur.
        this.exitPathManager = new ExitPathManager();

        // Compute the execution paths overcoming and contributing to the
        // methods edges.
        node.accept( this );

        // Save off the paths as the method's ended.
        savePaths();

        // Clean up...
        exitPathManager = null;
        // Only flowPaths survives the computation. The working state is dropped once the final
        // paths are saved.
        currentPaths    = null;
    }

    /**
     * This makes a copy of the given execution paths with a shallow
     * copy of all the decision points inside each execution path.
     *
     * @param  paths  The execution paths.
     *
     * @return  A copy of the paths.
     */
    private static ArrayList copyPaths( ArrayList paths )
    {
        // Copies the outer list and every path list, so decisions added to the copy never reach
        // the original. The DecisionPoint objects themselves are shared.
        int count = paths.size();
        ArrayList newPaths = new ArrayList( count );

        for( int i=0; i<count; i++ ){
           ArrayList path = (ArrayList)paths.get( i );

            newPaths.add( copyPath( path ) );
        }

        return newPaths;
    }

    /**
     * This makes a copy of the given execution path with a shallow
     * copy of all the decision points inside the execution path.
     *
     * @param  path  The execution path.
     *
     * @return  A copy of the path.
     */
    private static ArrayList copyPath( ArrayList path )
    {
        int count = path.size();
        ArrayList newPath = new ArrayList( count );

        newPath.addAll( path );

        return newPath;
    }

    /**
     * This will add the given decision point to the end of the given execution
     * paths.
     *
     * @param  paths
     *        The concurrent execution paths.
     *
     * @param  decisionPoint
     *        The decision point to append to the paths.
     */
    private static void addDecisionPoint( ArrayList       paths,
                                          DecisionPoint   decisionPoint
                                        )
    {
        // Changes each path list in place and puts the same decision instance on every path.
        // Callers that still need the paths without it copy them first.
        int count = paths.size();

        for( int i=0; i<count; i++ ){
            ((ArrayList)paths.get( i )).add( decisionPoint );
        }
    }

    /**
     * This will add the collected flow paths to the master lists of flow
     * paths.
     */
    private void savePaths()
    {
        // Each path becomes a FlowPath whose array keeps the path's order. The list is then
        // cleared to zero paths, so nothing after this point is reachable until paths are set
        // again. The clear also empties any other reference to the same list.
        int count = currentPaths.size();

        // Copy the paths and compile them into DecisionPoint[]s.
        for( int i=0; i<count; i++ ){
            ArrayList path = (ArrayList)currentPaths.get( i );

            flowPaths.add(
                new FlowPath( (DecisionPoint[])path.toArray( new DecisionPoint[ path.size() ] ) )
            );
        }

        // Prepare for the next set of paths...
        currentPaths.clear();
    }

    /**
     * This will indicate whether the given paths contain any decision points.
     * It returns <b>true</b> if there is more than one path or if the only
     * path is not empty.  This is not the same value as
     * <code>!paths.isEmpty()</code>.
     */
    private boolean notEmpty( ArrayList paths )
    {
        // Examples: no paths gives false, one empty path gives false, one path [a] gives true, and
        // two empty paths give true.
        int count = paths.size();

        if ( count == 0 ) {
            return false;
        }

        if ( count > 1 ) {
            return true;
        }

        ArrayList path = (ArrayList)paths.get( 0 );

        return !path.isEmpty();
    }

    /**
     * This creates an empty paths collection that has a single paths container
     * in it.
     *
     * @return	The created collection.
     */
    private ArrayList createEmptyPaths()
    {
        // One path with no decisions means reachable with no conditions. An empty list, by
        // contrast, means unreachable.
        ArrayList paths = new ArrayList();

        paths.add( new ArrayList() );

        return paths;
    }

    /**
     * This builds paths leading the to the true decision points and the
     * false decision points of a given boolean expression.
     */
    private static class TrueAndFalsePathBuilder
    extends ASTVisitor
    {
        /**
         * The flow paths along which the boolean expression evaluates to
         * true.  The paths include the directed portion of the graph that
         * is part of the boolean expression.
         */
        private ArrayList truePaths;

        /**
         * The flow paths along which the boolean expression evaluates to
         * false.  The paths include the directed portion of the graph that
         * is part of the boolean expression.
         */
        private ArrayList falsePaths;

        /**
         * Indicates whether or there was a difference encountered between the
         * true and false paths.  If there was a difference, then the paths
         * are the result decisions made in a boolean expression.
         */
        private boolean hasDifferences;

        /**
         * Constructs a new true and false path builder with copies of the
         * given execution paths to start with.
         *
         * @param  baseExecutionPaths
         *        The paths leading up to the boolean expression so far.
         */
        private TrueAndFalsePathBuilder( ArrayList baseExecutionPaths )
        {
            // These are two independent copies, so decisions on the true side never show on the
            // false side or in the caller's paths.
            truePaths      = copyPaths( baseExecutionPaths );
            falsePaths     = copyPaths( baseExecutionPaths );
            hasDifferences = false;
        }

        /**
         * This will build true and false paths leading from the given
         * boolean expression forcing a boolean decision point if there
         * is no evaluation of a decision in the expression.
         *
         * @param  originalExecutionPaths
         *        The paths leading up to the boolean expression so far.
         *
         * @param  expression
         *        The expression to compute the true and false paths for.
         *
         * @return
         *        A new instance of the TrueAndFalsePathBuilder containing
         *        the computed path results.
         */
        public static TrueAndFalsePathBuilder buildPaths( ArrayList   originalExecutionPaths,
                                                          Expression expression
                                                        )
        {
            // Forcing is the default, so a condition with no && or || still gets {expr} == true
            // and {expr} == false decisions.
            return buildPaths( originalExecutionPaths, expression, true );
        }

        /**
         * This will build true and false paths leading from the given
         * boolean expression.
         *
         * @param  originalExecutionPaths
         *        The paths leading up to the boolean expression so far.
         *
         * @param  expression
         *        The expression to compute the true and false paths for.
         *
         * @param  forceBooleanDecisionPoint
         *        This indicates whether or not to force a boolean decision
         *        point if the given expression doesn't result in any
         *        decisions being made.  The decision will be made at the
         *        end of the generated paths.  In other words, if the flow
         *        goes one direction, then the forced decision point will be
         *        true; if it goes the other way, then the forced decision
         *        point will be false.
         *
         * @return
         *        A new instance of the TrueAndFalsePathBuilder containing
         *        the computed path results.
         */
        public static TrueAndFalsePathBuilder buildPaths( ArrayList                   originalExecutionPaths,
                                                          Expression                  expression,
                                                          boolean                     forceBooleanDecisionPoint
                                                        )
        {
            TrueAndFalsePathBuilder newBuilder = new TrueAndFalsePathBuilder( originalExecutionPaths );

            newBuilder.buildPaths( expression, forceBooleanDecisionPoint );

            return newBuilder;
        }

        /**
         * This will get the flow paths along which the boolean expression
         * being processed evaluates to true.  The paths include the directed
         * portion of the graph that is part of the expression.
         *
         * @return  All true flow paths through the boolean expression.
         */
        public ArrayList getTruePaths()
        {
            return truePaths;
        }

        /**
         * This will get the flow paths along which the boolean expression
         * being processed evaluates to false.  The paths include the directed
         * portion of the graph that is part of the expression.
         *
         * @return  All false flow paths through the boolean expression.
         */
        public ArrayList getFalsePaths()
        {
            return falsePaths;
        }

        /**
         * This will get <b>true</b> if there are different decision points for
         * each of the true and false paths.
         *
         * @return
         *        Indicates whether or not there are differences in the decision
         *        paths.
         */
        public boolean getHasDifferences()
        {
            return hasDifferences;
        }

        /**
         * This will not allow visiting the members of an anonymous class.  Anonymous
         * classes are not part of normal execution paths.
         *
         * @param  node  This ignores the node.
         *
         * @return  Indicates false so that the anonymous class' body is not
         *            visited.
         */
        public boolean visit( AnonymousClassDeclaration node )
        {
            return false;
        }

        /**
         * This handles computing the true and false decision flow paths for
         * a conditional expression by updating the truePaths and falsePaths
         * fields.
         *
         * @param  node
         *        The node to visit.
         *
         * @return
         *        Indicates false since the paths have been built here and
         *        children should not be visited.
         */
        public boolean visit( ConditionalExpression node )
        {
            // Resolve the possible boolean paths to the decision flow of the
            // conditional expression.
            FlowPath newPaths[] = FlowPathBuilder.computePaths( (Expression)node );
            // A ternary inside a boolean expression is walked by a separate FlowPathBuilder that
            // starts from one empty path. Each of its paths is appended to every true path and
            // every false path. Example: 2 true paths and a ternary with 2 paths give 4 true
            // paths.
            int      pathCount  = newPaths.length;

            // Fix the instance variables so that they have hold the new paths
            // being calculated, but still hold onto the original values so that
            // the true and false paths can be generated.
            ArrayList originalTruePaths = this.truePaths;
            ArrayList originalFalsePaths = this.falsePaths;

            // The capacity is the product of the counts, which is exactly the number of paths
            // produced.
            this.truePaths = new ArrayList( this.truePaths.size() * pathCount );
            this.falsePaths = new ArrayList( this.falsePaths.size() * pathCount );

            // Add the paths extended by each of the computed paths to the
            // true and to the false paths; only the last one reuses the
            // original paths without copying.
            for( int i=pathCount-1; i>=0; i-- ){
                // Counting down matters. The copies for i > 0 are made before i == 0 appends to
                // the original path lists in place, so no copy picks up another ternary path's
                // decisions.
                this.truePaths.addAll(
                    addDecisionPointsToAllPaths( originalTruePaths,
                                                 newPaths[ i ].getDecisionPoints(),
                                                 i > 0
                                               )
                );

                this.falsePaths.addAll(
                    addDecisionPointsToAllPaths( originalFalsePaths,
                                                 newPaths[ i ].getDecisionPoints(),
                                                 i > 0
                                               )
                );
            }

            // hasDifferences is left unchanged, so a ternary on its own still receives a forced
            // decision for the whole expression.
            return false;
        }

        /**
         * This handles computing the true and false decision paths for an
         * infix expression.  The paths will be assigned to the truePaths and
         * falsePaths fields of this class.
         *
         * @param  node
         *        The node to visit.
         *
         * @return
         *        Indicates false if the infix expression is handled by this
         *        visitor method and true otherwise.
         */
        public boolean visit( InfixExpression node )
        {
            InfixExpression.Operator operator = node.getOperator();

            // Other operators return true, so the visitor descends into their operands. A && or ||
            // met there is processed the same way.
            if ( operator == InfixExpression.Operator.CONDITIONAL_AND ) {
                processConditionalAnd( node );

                return false;
            } else if ( operator == InfixExpression.Operator.CONDITIONAL_OR ) {
                processConditionalOr( node );

                return false;
            }

            return true;
        }

        /**
         * This computes the true and false decision points associated with
         * a boolean expression.
         *
         * @param  expression
         *        The expression to find the decision flows for.
         *
         * @param  forceBooleanDecisionPoint
         *        This indicates whether or not to force a boolean decision
         *        point if the expression doesn't result in any decisions
         *        being made.  The decision will be made at the end of the
         *        generated paths.  In other words, if the flow goes one
         *        direction, then the forced decision point will be true;
         *        if it goes the other way, then the forced decision point
         *        will be false.
         */
        private void buildPaths( Expression expression,
                                 boolean    forceBooleanDecisionPoint
                               )
        {
            // Example: "a" gives true [{a} == true] and false [{a} == false]. "a && b" gives true
            // [{a} == true, {b} == true] and false [{a} == false] and [{a} == true, {b} == false].
            expression.accept( this );

            // With && or ||, each operand already received its own forced decision from a nested
            // builder, so none is added for the whole expression.
            if ( !this.hasDifferences && forceBooleanDecisionPoint ) {
                addDecisionPoint( this.truePaths, BooleanDecisionPoint.mustBeTrue( expression ) );
                addDecisionPoint( this.falsePaths, BooleanDecisionPoint.mustBeFalse( expression ) );
            }
        }

        /**
         * This processes the conditional and operator to form true and false
         * decision paths.
         *
         * @param  node
         *        The infix expression to visit.
         */
        private void processConditionalAnd( InfixExpression node )
        {
            // Every false path comes from exactly one operand turning false, so the starting false
            // copy is dropped and rebuilt.
            this.falsePaths = new ArrayList();

            // Compute the paths for the left operand of the conditional
            // "and" operator.
            TrueAndFalsePathBuilder newTrueAndFalsePathBuilder =
                buildPaths( this.truePaths, node.getLeftOperand() );

            // Each later operand starts only from paths where all earlier operands were true,
            // matching short-circuit evaluation. For a && b && c, the false paths are [a false],
            // [a true, b false] and [a true, b true, c false].
            this.falsePaths.addAll( newTrueAndFalsePathBuilder.getFalsePaths() );

            // Compute the paths from the mustBeTrue paths for the right operator.
            newTrueAndFalsePathBuilder =
                buildPaths( newTrueAndFalsePathBuilder.getTruePaths(),
                            node.getRightOperand()
                          );

            this.falsePaths.addAll( newTrueAndFalsePathBuilder.getFalsePaths() );

            // Compute the paths for any additional operators.
            List expressions = node.extendedOperands();
            // JDT stores the third and later operands of a chain like a && b && c in
            // extendedOperands.
            int  count       = expressions.size();

            for( int i=0; i<count; i++ ){
                Expression whichExpression = (Expression)expressions.get( i );

                // Compute the paths from the mustBeTrue paths for the operator.
                newTrueAndFalsePathBuilder =
                    buildPaths( newTrueAndFalsePathBuilder.getTruePaths(),
                                whichExpression
                              );

                // With k entry paths and n operands, this gives k true paths and k times n false
                // paths.
                this.falsePaths.addAll( newTrueAndFalsePathBuilder.getFalsePaths() );
            }

            // The paths that exist after all expressions to the conditional
            // and execute true produce flow to that follows the expression.
            this.truePaths = newTrueAndFalsePathBuilder.getTruePaths();

            // Indicate that the false paths are different than the true paths.
            this.hasDifferences = true;
        }

        /**
         * This processes the conditional "or" operator to form true and false
         * decision paths.
         *
         * @param  node
         *        The infix expression to visit.
         */
        private void processConditionalOr( InfixExpression node )
        {
            // Mirror of the && case: every true path comes from one operand turning true, and each
            // later operand starts from paths where all earlier ones were false. For a || b, the
            // true paths are [a true] and [a false, b true], and the false path is [a false, b
            // false].
            this.truePaths = new ArrayList();

            // Compute the paths for the left operand of the conditional
            // "or" operator.
            TrueAndFalsePathBuilder newTrueAndFalsePathBuilder =
                buildPaths( this.falsePaths,
                            node.getLeftOperand()
                          );

            this.truePaths.addAll( newTrueAndFalsePathBuilder.getTruePaths() );

            // Compute the paths from the false paths for the right operator.
            newTrueAndFalsePathBuilder =
                buildPaths( newTrueAndFalsePathBuilder.getFalsePaths(),
                            node.getRightOperand()
                          );

            this.truePaths.addAll( newTrueAndFalsePathBuilder.getTruePaths() );

            // Compute the paths for any additional operators.
            List expressions = node.extendedOperands();
            int  count       = expressions.size();

            for( int i=0; i<count; i++ ){
                Expression whichExpression = (Expression)expressions.get( i );

                // Compute the paths from the false paths for the operator.
                newTrueAndFalsePathBuilder =
                    buildPaths( newTrueAndFalsePathBuilder.getFalsePaths(),
                                whichExpression
                              );

                this.truePaths.addAll( newTrueAndFalsePathBuilder.getTruePaths() );
            }

            // The paths that exist after all expressions to the conditional
            // or execute false produce the false flow of the expression.
            this.falsePaths = newTrueAndFalsePathBuilder.getFalsePaths();

            // Indicate that the false paths are different than the true paths.
            this.hasDifferences = true;
        }

        /**
         * This will add the decision points to the path, either to the path
         * itself or to a copy of it, and return the resulting path.
         * <p>
         * The decision point instances are not copied; the references are
         * shared across paths.
         *
         * @param  path
         *        The path to add the decision points to.
         *
         * @param  decisionPoints
         *        The decision points to append to the path.
         *
         * @param  copy
         *        This indicates whether or not to make a copy of the given
         *        path.
         *
         * @return
         *        The path with the decision points added.
         */
        private ArrayList addDecisionPointsToPath( ArrayList             path,
                                                   DecisionPoint         decisionPoints[],
                                                   boolean               copy
                                                 )
        {
            ArrayList newPath;

            // Without a copy, the caller's path list is changed in place and returned.
            if ( copy ) {
                newPath = copyPath( path );
            } else {
                newPath = path;
            }

            int decisionCount = decisionPoints.length;

            for( int j=0; j<decisionCount; j++ ){
                newPath.add( decisionPoints[ j ] );
            }

            return newPath;
        }

        /**
         * This will add the decision points to all of the target paths.
         * <p>
         * The decision point instances are not copied; the references are
         * shared across paths.
         *
         * @param  paths
         *        The paths to add the decisions to.
         *
         * @param  decisionPoints
         *        The decision points to append to each path.
         *
         * @param  copy
         *        This indicates whether or not to make a copy of the given
         *        paths.
         *
         * @return
         *        The paths with the decision points added.
         */
        private ArrayList addDecisionPointsToAllPaths( ArrayList             paths,
                                                       DecisionPoint         decisionPoints[],
                                                       boolean               copy
                                                     )
        {
            // The outer list is always new, but the path lists inside are the originals when copy
            // is false.
            int pathCount = paths.size();
            ArrayList newPaths = new ArrayList( pathCount );

            for( int i=0; i<pathCount; i++ ){
                newPaths.add(
                    addDecisionPointsToPath( (ArrayList)paths.get( i ), decisionPoints, copy )
                );
            }

            return newPaths;
        }
    }

    /**
     * This keeps track of the labels of each of the nested statements.  This
     * is used by the algorithm to attribute the the execution paths leading
     * break and continue statements to the correct statement in the AST.
     */
    private static class ExitPathManager
    {
        /**
         * The statement execution paths that have break or continue
         * statements.
         */
        private StatementRecord statements[] = new StatementRecord[ 20 ];

        /**
         * The top of the statements stack.
         */
        private int top = 0;

        /**
         * This registers the statement's entry to access the
         * 'break' and 'continue' statements that occur within it.
         *
         * @param  statement
         *        The statement being entered.
         */
        public void enter( Statement statement )
        {
            // A label counts only when a LabeledStatement directly wraps the loop or switch, as in
            // "outer: for (...)".
            ASTNode parent = statement.getParent();
            String  label = null;

            if ( parent instanceof LabeledStatement ) {
                label = ((LabeledStatement)parent).getLabel().getIdentifier();
            }

            this.push( new StatementRecord( label ) );
        }

        /**
         * This adds the given paths to the exit paths of the statement with
         * the given label, or of the latest statement.
         *
         * @param  labelName
         *        The label of the break or continue statement, or <b>null</b>.
         *
         * @param  paths
         *        The paths leading to the break or continue statement.
         */
        public void addExitPaths( SimpleName labelName, ArrayList paths )
        {
            String label;
            if ( labelName == null ) {
                label = null;
            } else {
                label = labelName.getIdentifier();
            }

            // Paths from a bare break or continue go to the innermost entered loop or switch.
            // Labeled ones go to the nearest enclosing record with that label.
            StatementRecord record = findRecord( label );

            // The path lists themselves are stored, not copies. The break and continue visitors
            // then replace currentPaths with a new list.
            record.exitPaths.addAll( paths );
        }

        /**
         * This will indicate when a statement is exited.
         *
         * @return
         *        The execution paths leading to the break and continue
         *        statements of the statement.
         */
        public ArrayList exit()
        {
            // Every enter must be matched by one exit, innermost first. The caller merges the
            // returned exit paths into the paths that follow the statement.
            return pop().exitPaths;
        }

        /**
         * This pushes the record onto the end of the stack so that the latest
         * statement is at the end of the list.
         *
         * @param  record
         *        The record to push onto the stack.
         */
        private void push( StatementRecord record )
        {
            int currentLength = statements.length;

            // Starts at 20 slots and grows by 10 when full, so nesting depth has no fixed limit.
            if ( top >= currentLength ) {
                StatementRecord newStatements[] = new StatementRecord[ currentLength  + 10 ];

                System.arraycopy( statements, 0, newStatements, 0, currentLength );

                statements = newStatements;
            }

            statements[ top ] = record;

            top++;
        }

        /**
         * This will remove the last statement made from the stack and
         * return it.
         */
        private StatementRecord pop()
        {
            top--;

            StatementRecord record = statements[ top ];

            // Clears the slot so the stack does not keep popped records.
            statements[ top ] = null;

            return record;
        }

        /**
         * This finds the statement record associated with the given label.
         *
         * @param  label
         *        The label of the record to find.  Or <b>null</b> for the
         *        latest statement.
         */
        private StatementRecord findRecord( String label )
        {
            if ( label == null ) {
                return statements[ top - 1 ];
            }

            for( int i=top-1; i>=0; i-- ){
                if( label.equals( statements[ i ].label ) ){
                    return statements[ i ];
                }
            }

            // A label that matches no entered statement falls back to the innermost record.
            return statements[ top - 1 ];
        }

        /**
         * This record that holds the label associated with a statement and
         * the paths that lead to the break or continue statements with the
         * associated label.
         */
        private static class StatementRecord
        {
            /**
             * The label for the statement being analyzed.  Note that the
             * label can be <b>null</b>.  In that case, the continue and break
             * statements apply to the most recent statement being tracked.
             */
            private String label;

            /**
             * These are the flow paths leading to break and continue
             * statements that reference the statement.
             */
            private ArrayList exitPaths = new ArrayList();

            /**
             * Constructs the statement record with the given label.
             *
             * @param  label
             *        The label for the statement.
             */
            private StatementRecord( String label )
            {
                // This is null when the statement has no label. findRecord then reaches the record
                // only through the innermost fallback.
                this.label = label;
            }
        }
    }
}
