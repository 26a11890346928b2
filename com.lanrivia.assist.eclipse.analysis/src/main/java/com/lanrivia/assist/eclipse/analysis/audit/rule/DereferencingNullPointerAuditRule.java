package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableInformation;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashMap;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * This is a subclass which implements the audit rule for dereferencing a variable
 * within the same boolean expression in which it is known to be null.
 */
public class DereferencingNullPointerAuditRule extends CompilationUnitAuditRule
{
    protected static final String DEREFNULL_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.dereferencingNullPointer.derefNull";
    protected static final String SHORTCIRCUIT_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.dereferencingNullPointer.shortCircuit";
    protected static final String CHANGECOMPARISONOP_PREFERENCE_SUFFIX = ".changeComparisonOp";
    protected static final String CHANGEBOOLEANOP_PREFERENCE_SUFFIX = ".changeBooleanOp";

    //  getChangeComparisonOp
    /**
     * Returns whether the rule changes the comparison operator, or only the boolean operator.
     */
    public boolean getChangeComparisonOp()
    {
        // String.valueOf turns a null identifier into the text "null" instead of throwing, so a
        // key is always built; the setter below must build the identical key.
        String	preferenceName  = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
                                                    .append(CHANGECOMPARISONOP_PREFERENCE_SUFFIX)
                                                    .toString();
        // The default is registered on every read, so an unset preference reads false here while
        // changeBooleanOp defaults to true.
        getPreferenceStore().setDefault(preferenceName, false);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    //  setChangeComparisonOp
    /**
     * Sets whether the rule changes the comparison operator, or only the boolean operator.
     */
    public void setChangeComparisonOp(boolean changeComparisonOp)
    {
        String	preferenceName  = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
                                                    .append(CHANGECOMPARISONOP_PREFERENCE_SUFFIX)
                                                    .toString();
        getPreferenceStore().setValue(preferenceName, changeComparisonOp);
    }

    //  getChangeBooleanOp
    /**
     * Returns whether the rule changes the boolean operator, or only the comparison operator.
     */
    public boolean getChangeBooleanOp()
    {
        String	preferenceName  = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
                                                    .append(CHANGEBOOLEANOP_PREFERENCE_SUFFIX)
                                                    .toString();
        // Defaults to true, so with nothing stored the boolean operator is the one changed.
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    //  setChangeBooleanOp
    /**
     * Sets whether the rule changes the boolean operator, or only the comparison operator.
     */
    public void setChangeBooleanOp(boolean changeBooleanOp)
    {
        String	preferenceName  = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
                                                    .append(CHANGEBOOLEANOP_PREFERENCE_SUFFIX)
                                                    .toString();
        getPreferenceStore().setValue(preferenceName, changeBooleanOp);
    }

    //  isEnabledByDefault
    /**
     * Returns true if the rule is enabled under default settings.
     */
    public boolean isEnabledByDefault()
    {
        return true;
    }

    //  getDefaultSeverity
    /**
     * Returns the default severity for the rule.
     */
    public int getDefaultSeverity()
    {
        return HIGH_SEVERITY;
    }

    //  createAnalyzer
    /**
     * Creates and returns the rule's analyzer.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new DereferencingNullPointerCodeAuditor(this, context, this);
    }

    /**
     * Shared by all rule and auditor instances; loaded on first use by whichever of the three
     * loaders below runs first.
     */
    private static Class assistantClass = null;
    
    //  createAnalysisAssistants
    /**
     * This work is actually obtained by instantiating the analysis assistant which 
     * analyzes variable usage.
     */
    public void createAnalysisAssistants(AnalysisContext context)
    {
    	if (assistantClass == null)
        {
    		try
            {
	            assistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
            }
            catch (ClassNotFoundException e)
            {
            	// Rethrown as an Error so a missing assistant class stops the analysis instead of
            	// leaving assistantClass null.
            	throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // registerForNotification and analysisEnded ask the context for an assistant of this same
        // class.
        context.createAnalysisAssistant(assistantClass);
    }

    // DereferencingNullPointerCodeAuditor
    /**
     * Inner class creating a audit task.
     */
    public static class DereferencingNullPointerCodeAuditor extends AbstractCodeAuditor
    										implements VariableScopeListener
    {
        // The current scope
        private VariableScope	currentScope;

        // Maps the bindings of variables tested against null to their null variable records
        private HashMap			nullVariables;
        
        //  Constructor
        public DereferencingNullPointerCodeAuditor(DereferencingNullPointerAuditRule rule,
                                                AnalysisContext context,
                                                AnalysisItem parentItem)
        {
            super(context, parentItem);
            nullVariables = new HashMap();
            // Registering here means scope events arrive from construction on; currentScope stays
            // null until the first enteringScope, and visit(InfixExpression) relies on it being
            // set.
            registerForNotification(context);
        }

        //  registerForNotification
        /**
         * Register with the VariableInformationAssistant so that notifications of visible
         * variable scopes can be used.
         */
        protected void registerForNotification(AnalysisContext context)
        {
            if (assistantClass == null)
            {
        		try
                {
    	            assistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
                }
                catch (ClassNotFoundException e)
                {
                	throw new NoClassDefFoundError(e.getMessage());
                }
            }
            VariableInformationAssistant assistant;
            assistant = 	(VariableInformationAssistant) context.createAnalysisAssistant(assistantClass);
            assistant.addScopeListener(this);
        }
        
        //  analysisEnded
        /**
         * Informs the AnalysisAssistant that the analysis is over.
         */
        public void analysisEnded()
        {
            if (assistantClass == null)
            {
        		try
                {
    	            assistantClass = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
                }
                catch (ClassNotFoundException e)
                {
                	throw new NoClassDefFoundError(e.getMessage());
                }
            }
            VariableInformationAssistant assistant;
            assistant = 	(VariableInformationAssistant)
                            context.createAnalysisAssistant(assistantClass);
            // The listener is removed from whatever this call returns, so it leaves the assistant
            // it was added to only if the context hands back the same instance.
            assistant.removeScopeListener(this);
            // Records from one analysis must not match bindings in the next.
            nullVariables.clear();
        }
        
        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#getAnalyzer()
         */
        public Analyzer getAnalyzer()
        {
            return this;
        }

        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#enteringScope(com.lanrivia.assist.eclipse.analysis.general.util.VariableScope)
         */
        public void enteringScope(VariableScope scope)
        {
            // Only the last entered scope is kept; exitingScope does nothing, so after a nested
            // scope ends currentScope still refers to it until another scope is entered.
            currentScope = scope;
        }

        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#exitingScope(com.lanrivia.assist.eclipse.analysis.general.util.VariableScope)
         */
        public void exitingScope(VariableScope scope)
        {
        }

        /* (non-Javadoc)
         * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#variableDefined(com.lanrivia.assist.eclipse.analysis.general.util.VariableScope, org.eclipse.jdt.core.dom.SimpleName)
         */
        public void variableDefined(VariableScope scope, SimpleName variable)
        {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CompilationUnit)
         */
        public void endVisit(CompilationUnit node)
        {
            // Clear all of the null variables
            nullVariables.clear();
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayAccess)
         */
        public boolean visit(ArrayAccess node)
        {
            // Get the array and see whether can find a simple name on which to check
            // our null variable hash table.
            Expression	array = node.getArray();
            
            // Indexing a[i] dereferences a.
            dereferenced(array);
            
            return true;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldAccess)
         */
        public boolean visit(FieldAccess node)
        {
            // Get the qualifying expression and see whether can find a simple name on 
            // which to check our null variable hash table.
            Expression	expr = node.getExpression();
            
            dereferenced(expr);
            
            return true;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
         */
        public boolean visit(MethodInvocation node)
        {
            // Get the qualifying expression and see whether can find a simple name on 
            // which to check our null variable hash table.
            Expression	expr = node.getExpression();
            
            // An unqualified call such as foo() has no expression; dereferenced ignores null.
            dereferenced(expr);
            
            return true;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.QualifiedName)
         */
        public boolean visit(QualifiedName node)
        {
            // Get the name and, if it is a simple name check to make sure that it
            // is not a null variable
            Name	name = node.getQualifier();
            
            // Only the leftmost part is checked here, e.g. x in x.length; for a.b.c the qualifier
            // a.b is itself a QualifiedName and is visited as a child, so a is checked there.
            if (name instanceof SimpleName)
            {
                // Check if this is a null variable
                dereferenced((SimpleName)name);
            }

            return true;
        }
        
        // visit
        /**
         * Visit a conditional expression.
         */
        public boolean visit(ConditionalExpression node)
        {
            // Ignore these.
            return true;
        }
        
        // visit
        /**
         * Visit an infix expression, which is where the interesting part happens.
         */
        public boolean visit(InfixExpression node)
        {
            // Only check certain boolean operators
            InfixExpression.Operator	op = node.getOperator();
            // & and | on booleans always evaluate both sides, so x == null & x.f() dereferences x;
            // && and || do so only for the matching combination worked out below.
            if ((op != InfixExpression.Operator.CONDITIONAL_AND) &&
                (op != InfixExpression.Operator.CONDITIONAL_OR) &&
                (op != InfixExpression.Operator.AND) &&
                (op != InfixExpression.Operator.OR))
            {
                return true;
            }
            
            // Expressions with extended operands are not checked
            if (node.extendedOperands().isEmpty() == false) return true;
            
            // Only the left operand may hold the null test, and expressions with more than two
            // operands (a && b && c) were skipped above; the test must come first, as in x == null
            // && x.f().
            Expression left = deparen(node.getLeftOperand());
            
            // check for a not
            boolean		invertTest = false;
            // One NOT is unwrapped, with parentheses on either side of it, so !(x != null) is
            // handled; any other prefix operator ends the check.
            if (left instanceof PrefixExpression)
            {
				PrefixExpression leftOp = (PrefixExpression)left;
	            if (leftOp.getOperator() != PrefixExpression.Operator.NOT)
	            	return true;
	            invertTest = true;
	            left = deparen(leftOp.getOperand());
            }
            
            // Only check equals and not equals
            if (left instanceof InfixExpression == false)
            	return true;
            
            SimpleName	var = null;
			InfixExpression leftExpr = (InfixExpression)left;
            InfixExpression.Operator condOp;
            InfixExpression.Operator leftOp = leftExpr.getOperator();
            // condOp is the short-circuit operator under which the right side runs exactly when x
            // is null: x != null || ..., x == null && ..., !(x != null) && ..., !(x == null) ||
            // ....
            if (leftOp == InfixExpression.Operator.NOT_EQUALS)
            {
                if (invertTest)
                    condOp = InfixExpression.Operator.CONDITIONAL_AND;
                else
                    condOp = InfixExpression.Operator.CONDITIONAL_OR;
            }
            else if (leftOp == InfixExpression.Operator.EQUALS)
            {
                if (invertTest)
                    condOp = InfixExpression.Operator.CONDITIONAL_OR;
                else
                    condOp = InfixExpression.Operator.CONDITIONAL_AND;
            }
            else
                return true;

            // & and | are accepted with any null comparison since both sides always run; && or ||
            // only when equal to condOp, so x != null && x.f() is not recorded.
            if (hasNull(leftExpr))
            {
                // For correct operators, get the variable being tested.
                if (op == condOp || op == InfixExpression.Operator.AND || op == InfixExpression.Operator.OR)
                    var = getVar(leftExpr);
            }
            
            // No variable when there is no null literal, the operator does not match, or the
            // tested operand is not a plain variable name, e.g. this.x == null.
            if (var == null)
            	return true;
            
            // Find the scope in which this variable is declared.  If can't find it,
            // then ignore it.
            VariableScope	definingScope = currentScope.getScopeDefining(var);
            // currentScope must be set here; a variable with no defining scope is skipped.
            if (definingScope == null) return true;

            // Create a null variable record and put it in the hash table under the simple 
            // name's binding
            NullVariableRecord	nv = new NullVariableRecord(var, definingScope, node, leftExpr, op, leftOp, invertTest);
            // Keyed by binding, so a later null test of the same variable replaces the record.
            // This visit runs before the operands are visited, so the record exists when the right
            // side's dereferences are reached.
            nullVariables.put(var.resolveBinding(), nv);
            
            return true;
        }

        /**
         * Remove parentheses from expressions.
         */
        private Expression deparen(Expression expr)
        {
            // Recursion strips nested parentheses, e.g. ((x)) becomes x.
            if (expr instanceof ParenthesizedExpression)
            	return deparen(((ParenthesizedExpression)expr).getExpression());
            return expr;
        }

        /**
         * Returns whether the comparison has a null literal as one of its operands.
         */
        private boolean hasNull(InfixExpression expr)
        {
            // Comparisons with extended operands are treated as containing a null.
            if (expr.extendedOperands().isEmpty() == false) return true;
            
            if (isNull(expr.getLeftOperand()) || isNull(expr.getRightOperand()))
                return true;
            else
                return false;
        }
        
        /**
         * Returns whether the expression is the null literal.
         */
        private boolean isNull(Expression expr)
        {
            return (expr instanceof NullLiteral);
        }
        
        /**
         * Returns the variable that is compared with null in a comparison.  An example
         * of this would be if you had (fred == null).  This would return fred.
         */
        private SimpleName getVar(InfixExpression expr)
        {
            // If neither operand is the null literal, op stays null, deparen returns null and the
            // method returns null.
            Expression op = null;

            // Get the non-null operand in the expression
            if (isNull(expr.getLeftOperand()))
                op = expr.getRightOperand();
			else if (isNull(expr.getRightOperand()))
			    op = expr.getLeftOperand();
			    
			op = deparen(op);

            // Return the operand if it is a simple name bound to a variable, otherwise null
			if (op instanceof SimpleName)
			{
				SimpleName	name = (SimpleName)op;
				IBinding binding = name.resolveBinding();
				// Only variables (locals, parameters, fields) qualify; a name bound to a type or
				// method, or with no binding, gives null.
				if ((binding != null) && (binding.getKind() == IBinding.VARIABLE))
					return name;
			}
			return null;
        }
        
        /**
         * Checks a dereferenced expression if it is a simple name.
         */
        private void dereferenced(Expression expression)
        {
            if (expression == null) return;
            
            Expression	expr = deparen(expression);
            if (expr instanceof SimpleName)
                dereferenced((SimpleName)expr);
        }

        /**
         * Reports a violation if the dereferenced name is a variable known to be null
         * within the expression that tested it.
         */
        private void dereferenced(SimpleName name)
        {
            // Get the binding for this simple name and see if it is in the hash table of 
            // null variables.   If not, then leave
            IBinding	binding = name.resolveBinding();
            // An unresolved name has a null binding; no record is stored under null because getVar
            // requires a binding.
            Object		nv = nullVariables.get(binding);
            if (nv == null) return;

            // Otherwise, get the null pointer record and make sure that our simple
            // name is inside the expression in which the null test occurred.  If not, then
            // just leave.
            NullVariableRecord	rec = (NullVariableRecord)nv;
            
            ASTNode p = ASTNodeUtilities.getCommonParent(name, rec.expression);
            // The name must lie inside the boolean expression holding the test, e.g. x.f() in x ==
            // null && x.f(); a dereference in a later statement shares only an outer ancestor and
            // is ignored, though the record stays in the map.
            if (p != rec.expression) return;

            // Get the variable information record for the scope in which the null
            // variable was defined and if this variable was re-assigned in scope, then leave.
            VariableInformation	info = rec.scope.getStateFor(rec.variable);
            // Without state for the variable in its defining scope, nothing is reported.
            if (info == null) return;
            SimpleName[] assigns = info.getAssignments();
            boolean		isAssigned = false; 
            for (int i=0; i<assigns.length; ++i)
            {
                // Any assignment inside the expression counts, whether it comes before or after
                // the dereference; the record is removed so later dereferences in the same
                // expression are not reported either.
                p = ASTNodeUtilities.getCommonParent(assigns[i], rec.expression);
                if (p != rec.expression) continue;
                
                // Otherwise, this variable was assigned to between the place where it was checked
                // as being null and now.   But keep looking for multiple assignments, since
                // they represent paths through the code.
                nullVariables.remove(binding);

                isAssigned = true;
            }
            // The record is kept after reporting, so each further dereference in the same
            // expression reports again.
            if (isAssigned) return;
            
            // Report that this was dereferenced
			createDerefNullViolation(rec);
        }
        
        /**
         * Writes out a violation for this dereference.
         */
        public void createDerefNullViolation(NullVariableRecord rec)
        {
            // Create the violation over the whole boolean expression.
            Expression	node = rec.expression;
            int	startIndex = node.getStartPosition();
            int	endIndex = startIndex + node.getLength();
            
            // Figure out if this is the derefencing variety or short circuit
            InfixExpression.Operator srcOp = rec.booleanOp;
            // && and || mean the dereference really runs on the null path; & and | give the
            // short-circuit violation, proposing the conditional operator.
            boolean deref = ((srcOp == InfixExpression.Operator.CONDITIONAL_AND) || (srcOp == InfixExpression.Operator.CONDITIONAL_OR));

            AuditViolationImpl violation =
                    new AuditViolationImpl(
                            deref ? DEREFNULL_VIOLATION_ID : SHORTCIRCUIT_VIOLATION_ID,
                            getContext(),
                            startIndex,
                            endIndex,
                            AbstractAuditRule.EMPTY_PARAMETERS);

            // getSource may throw JavaModelException; the violation is then still added, without
            // resolution parameters. The source is cut at the end of the expression so the
            // operator search cannot run past it.
            try
            {
            	// Get the source for the compilation unit.
                String source = getCompilationUnit()
                                        .getSource()
                                        .substring(0,endIndex);

                InfixExpression compExpr = rec.comparison;
                String	srcOpString = srcOp.toString();
                String	srcText = srcOpString;
                int	start = compExpr.getStartPosition() + compExpr.getLength();
                // The search starts just after the comparison, so the first match is the boolean
                // operator following it; e.g. "x == null" at offset 10 with length 9 gives start
                // 19, and "&&" is found at 20.
                int	repStart = source.indexOf(srcOpString, start);
                int	repLen = srcOpString.length();

                // Figure out what to replace the operator with
                String repText = null;
                
                // The conditional operators are swapped, so x == null && x.f() becomes x == null
                // || x.f(), which skips x.f() when x is null.
                if (srcOp == InfixExpression.Operator.CONDITIONAL_AND)
                {
                    repText = "||";
                }
                else if (srcOp == InfixExpression.Operator.CONDITIONAL_OR)
                {
                    repText = "&&";
                }
                else
                {
                    // For & and | the replacement is the conditional operator that skips the right
                    // side when x is null, e.g. x != null & x.f() gets &&, and !(x != null) |
                    // x.f() gets ||.
                    InfixExpression.Operator compOp = rec.comparisonOp;
                    if (compOp == InfixExpression.Operator.NOT_EQUALS)
                    {
                        repText = (rec.comparisonIsNegated) ? "||" : "&&";
                    }
                    else
                    {
                        repText = (rec.comparisonIsNegated) ? "&&" : "||";
                    }
                }
                
                if (repText == null) throw new NullPointerException();

                violation.setResolutionParameter("replacementStart", new Integer(repStart));
                // The end is inclusive: "&&" found at 20 gives start 20 and end 21.
                violation.setResolutionParameter("replacementEnd", new Integer(repStart+repLen-1));
                violation.setResolutionParameter("replacementText", repText);
                // The original operator text, then its replacement, for the recommendation
                // message.
                violation.setResolutionParameter("recommendationParam1", srcText);
                violation.setResolutionParameter("recommendationParam2", repText);
            }
            catch (JavaModelException e)
            {
            }
            
            // Add this as a violation.
            addViolation(violation);
        }
    }
    
    // NullVariableRecord
    /**
     * Records a variable tested against null and the boolean expression containing the test.
     */
    private static class NullVariableRecord
    {
        // The variable compared with null
        SimpleName			variable;

        // The scope in which this variable applies.
        VariableScope		scope;

        // The boolean expression containing the null test
        Expression			expression;
        
        // The comparison with null
        InfixExpression	comparison;

        // The boolean operator in which this applies
        InfixExpression.Operator	booleanOp;

        // The comparison operator in which this applies
        InfixExpression.Operator	comparisonOp;

        // Whether the comparison is negated
        boolean				comparisonIsNegated;

        // Constructor
        NullVariableRecord(SimpleName var,
                            VariableScope sc,
                            Expression expr,
                            InfixExpression cmp,
                            InfixExpression.Operator boolOp,
                            InfixExpression.Operator compOp,
                            boolean isNegated)
        {
            // Fields are read directly by the auditor; the AST nodes held here belong to the unit
            // being visited, and the map is cleared when that unit's visit ends.
            variable = var;
            scope = sc;
            expression = expr;
            comparison = cmp;
            booleanOp = boolOp;
            comparisonOp = compOp;
            comparisonIsNegated = isNegated;
        }
    }
}
