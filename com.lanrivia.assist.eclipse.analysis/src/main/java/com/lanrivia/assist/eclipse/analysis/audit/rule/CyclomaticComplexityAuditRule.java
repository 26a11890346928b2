package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.IntStack;

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Measures the cyclomatic complexity of fields, initializers, methods and
 * constructors by counting their branch points, and reports those whose
 * complexity exceeds the configured maximum.
 * 
 * @see org.eclipse.jdt.core.dom.CompilationUnit
 * @see org.eclipse.jdt.core.dom.Statement
 * @see org.eclipse.jdt.core.dom.MethodDeclaration
 * @see org.eclipse.jdt.core.dom.Block
 */
public class CyclomaticComplexityAuditRule extends CompilationUnitAuditRule {

	/**
	 * Accessing the cyclomatic complexity of a method type is controlled by this suffix.
	 * 
	 * @see #getMaxComplexity()
	 * @see #setMaxComplexity(int)
	 */
	protected static final String	MAX_COMPLEXITY_PREFERENCE_SUFFIX = ".maxComplexity"; //$NON-NLS-1$

	/**
	 * Accessing the case clause flag is controlled by this suffix.
	 * 
	 * @see #getIncludeCaseClauses()
	 * @see #setIncludeCaseClauses(boolean)
	 */
	protected static final String INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX = ".includeCaseClauses"; //$NON-NLS-1$

	/**
	 * Accessing the catch clause flag is controlled by this suffix.
	 * 
	 * @see #getIncludeCatchClauses()
	 * @see #setIncludeCatchClauses(boolean)
	 */
	protected static final String INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX = ".includeCatchClauses"; //$NON-NLS-1$

	/**
	 * Accessing the conditional operator flag is controlled by this suffix.
	 * 
	 * @see #getIncludeConditionalOperator()
	 * @see #setIncludeConditionalOperator(boolean)
	 */
	protected static final String INCLUDE_CONDITIONAL_OPERATOR_PREFERENCE_SUFFIX = ".includeConditionalOperator"; //$NON-NLS-1$

	/**
	 * Accessing the conditional logic operators flag is controlled by this suffix.
	 * 
	 * @see #getIncludeConditionalLogicOperators()
	 * @see #setIncludeConditionalLogicOperators(boolean)
	 */
	protected static final String INCLUDE_CONDITIONAL_LOGIC_OPERATORS_PREFERENCE_SUFFIX = ".includeConditionalLogicOperators"; //$NON-NLS-1$

	/**
	 * Returns the maximum detected cyclomatic complexity of a method beyond which code
	 * audit will occur for the method.
	 * 
	 * @see #setMaxComplexity(int)
	 * 
	 * @return The maximum complexity value
	 */
	public int getMaxComplexity() {
		// The key is the rule's preference identifier plus this suffix. The default is registered
		// on every read, so the default of 10 holds even when nothing else has set it.
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
			append(MAX_COMPLEXITY_PREFERENCE_SUFFIX).toString();
		// A count is only reported when it is strictly greater than this value, so with the
		// default of 10 a declaration needs 11 branch points to be reported.
		getPreferenceStore().setDefault(preferenceName,10);
	    return getPreferenceStore().getInt(preferenceName);
	}

	/**
	 * Sets the maximum detected cyclomatic complexity of a method beyond which code
	 * audit will occur for the method.
	 * 
	 * @see #getMaxComplexity()
	 * 
	 * @param max The maximum complexity value
	 */
	public void setMaxComplexity(int max) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
	        append(MAX_COMPLEXITY_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName,max);
	}

	/**
	 * Returns the flag indicating whether case clause branches will be counted.
	 *  
	 * @see #setIncludeCaseClauses(boolean)
	 * 
	 * @return The flag indicating whether case clause branches will be counted
	 */
	public boolean getIncludeCaseClauses() {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
	        append(INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preferenceName, true);
	    return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the flag indicating whether case clause branches will be counted.
	 *  
	 * @see #getIncludeCaseClauses()
	 * 
	 * @param allowed The flag indicating whether case clause branches will be counted
	 */
	public void setIncludeCaseClauses(boolean allowed) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
	        append(INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/**
	 * Returns the flag indicating whether catch clause branches will be counted.
	 *  
	 * @see #setIncludeCatchClauses(boolean)
	 * 
	 * @return The flag indicating whether catch clause branches will be counted
	 */
	public boolean getIncludeCatchClauses() {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
			append(INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preferenceName, true);
	    return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the flag indicating whether catch clause branches will be counted.
	 *  
	 * @see #getIncludeCatchClauses()
	 * 
	 * @param allowed The flag indicating whether catch clause branches will be counted
	 */
	public void setIncludeCatchClauses(boolean allowed) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
        	append(INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName, allowed);
	}

	/**
	 * Returns the flag indicating whether conditional operator branches will be counted.
	 *  
	 * @see #setIncludeConditionalOperator(boolean)
	 * 
	 * @return The flag indicating whether conditional operator branches will be counted
	 */
	public boolean getIncludeConditionalOperator() {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
        	append(INCLUDE_CONDITIONAL_OPERATOR_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preferenceName, true);
	    return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the flag indicating whether conditional operator branches will be counted.
	 *  
	 * @see #getIncludeConditionalOperator()
	 * 
	 * @param included The flag indicating whether conditional operator branches will be counted
	 */
	public void setIncludeConditionalOperator(boolean included) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
        	append(INCLUDE_CONDITIONAL_OPERATOR_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName, included);
	}

	/**
	 * Returns the flag indicating whether conditional logic operator branches will be counted.
	 *  
	 * @see #setIncludeConditionalLogicOperators(boolean)
	 * 
	 * @return The flag indicating whether conditional logic operator branches will be counted
	 */
	public boolean getIncludeConditionalLogicOperators() {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
			append(INCLUDE_CONDITIONAL_LOGIC_OPERATORS_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setDefault(preferenceName, true);
	    return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets the flag indicating whether conditional logic operator branches will be counted.
	 *  
	 * @see #getIncludeConditionalLogicOperators()
	 * 
	 * @param included The flag indicating whether conditional logic operator branches will be counted
	 */
	public void setIncludeConditionalLogicOperators(boolean included) {
		String preferenceName = new StringBuffer().append(getPreferenceIdentifier()).
			append(INCLUDE_CONDITIONAL_LOGIC_OPERATORS_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceName, included);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((targetType instanceof CompilationUnitAnalysisTargetType) ||
			(targetType instanceof JSPDeclarationAnalysisTargetType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof CompilationUnitAnalysisTarget) ||
			(target instanceof JSPDeclarationAnalysisTarget)) {
			return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule is passed twice: once as the rule whose preferences are read, and once as the
		// item the violations belong to.
		return new CyclomaticComplexityCodeAuditor(this, context, this);
	}

    /**
     * CyclomaticComplexityCodeAuditor is the code auditor for the CyclomaticComplexityAuditRule.
     */
    public static class CyclomaticComplexityCodeAuditor extends AbstractCodeAuditor {

        // The complexity values of the nodes which form a stack.
        protected IntStack complexities;

        final CyclomaticComplexityAuditRule rule;
        
        /**
         * Constructs an instance of this class for the given context and rule.
         */
        public CyclomaticComplexityCodeAuditor(
            CyclomaticComplexityAuditRule rule,
            AnalysisContext context,
            AnalysisItem item) {
        	super(context, item);
        	this.rule = rule;
            complexities = new IntStack();
        }
        
		/*
		 * {@inheritDoc}
		 */
		public boolean visit(VariableDeclarationFragment node) {
            // A frame is pushed only for field fragments. Branches in a local variable initializer
            // are added to the enclosing method's frame. This test must stay identical to the one
            // in endVisit so that every push is matched by exactly one pop.
            if (node.getParent() instanceof FieldDeclaration) {
                // Counting starts at 0, not 1, so the value reported is the number of branch
                // points. A declaration with no branches reports 0.
                complexities.push(0);
                return true;
            } else {
                return true;
            }
		}

		/*
		 * {@inheritDoc}
		 */
        public void endVisit(VariableDeclarationFragment node) {
            if (node.getParent() instanceof FieldDeclaration) {
                // The popped value covers only the branches counted while this frame was on the
                // stack. An anonymous class method inside the initializer pushes its own frame, so
                // its branches are kept separate.
                int complexity = complexities.pop();
	            if (complexity > rule.getMaxComplexity()) {
	                int startIndex = node.getStartPosition();
	                // The end equals the start, so the violation is a zero-length marker at the
	                // start of the fragment.
	                int endIndex = startIndex;
	                addViolation(new AuditViolationImpl(
		                "com.lanrivia.assist.eclipse.audit.cyclomaticComplexity.complexField", //$NON-NLS-1$
	                    getContext(), startIndex, endIndex, new String[] {
							Integer.toString(complexity) }));
                }
            }
		}
		
        /*
         * {@inheritDoc}
         */
        public boolean visit(Initializer node) {
            complexities.push(0);
            return true;
        }
		
        /*
         * {@inheritDoc}
         */
        public void endVisit(Initializer node) {
        	int complexity = complexities.pop();
            if (complexity > rule.getMaxComplexity()) {
            	String source = getAuditContext().getSource();
                // The marker is placed at the first non-whitespace character of the initializer.
                // If skipping runs to the end of the source, the node's own start is used instead.
                int startIndex = skipWhiteSpace(source, node.getStartPosition());
                if (startIndex == source.length()) {
                    startIndex = node.getStartPosition();
                }
                int endIndex = startIndex;
                addViolation(new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.cyclomaticComplexity.complexInitializer", //$NON-NLS-1$
                    getContext(), startIndex, endIndex, new int[] {
           				node.getStartPosition() }, new String[] {
						Integer.toString(complexity) }));
            }
        }
		
		/*
		 * {@inheritDoc}
		 */
        public boolean visit(MethodDeclaration node) {
            complexities.push(0);
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public void endVisit(MethodDeclaration node) {
            // Every MethodDeclaration pushes a frame, constructors included. A method of a local
            // or anonymous class is counted apart from the method that encloses it.
            int complexity = complexities.pop();
            if (complexity > rule.getMaxComplexity()) {
                // Only the method name is highlighted, not the whole declaration.
                int startIndex = node.getName().getStartPosition();
                int endIndex = startIndex + node.getName().getLength();
				String identifier;
            	if (node.isConstructor()) {
					identifier = "com.lanrivia.assist.eclipse.audit.cyclomaticComplexity.complexConstructor"; //$NON-NLS-1$
            	} else {
					identifier = "com.lanrivia.assist.eclipse.audit.cyclomaticComplexity.complexMethod"; //$NON-NLS-1$
            	}
                addViolation(new AuditViolationImpl(identifier,
                    getContext(), startIndex, endIndex, new int[] {
           				node.getStartPosition() }, new String[] {
						Integer.toString(complexity) }));
            }
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(CatchClause node) {
            // Each catch clause adds one branch, and the flag is read again for every clause that
            // is visited.
            if (rule.getIncludeCatchClauses()) {
                complexities.increment(1);
            }
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(ConditionalExpression node) {
            if (rule.getIncludeConditionalOperator()) {
                complexities.increment(1);
            }
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(DoStatement node) {
            complexities.increment(1);
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(EnhancedForStatement node) {
            complexities.increment(1);
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(ForStatement node) {
            complexities.increment(1);
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(IfStatement node) {
            complexities.increment(1);
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(InfixExpression node) {
            if (rule.getIncludeConditionalLogicOperators()) {
            	InfixExpression.Operator operator = node.getOperator();
            	if ((operator == InfixExpression.Operator.CONDITIONAL_AND) ||
            		(operator == InfixExpression.Operator.CONDITIONAL_OR)) {
	                // A chain such as `a && b && c` is one InfixExpression with one extended
	                // operand, so it adds 1 + 1 = 2, one per operator. A mixed chain such as `a &&
	                // b || c` is split into nested expressions, and each is counted on its own
	                // visit.
	                complexities.increment(1 + node.extendedOperands().size());
            	}
            }
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(SwitchCase node) {
            // The default label is also a SwitchCase. A switch with three cases and a default
            // therefore adds 4 here, compared with 1 when case clauses are excluded.
            if (rule.getIncludeCaseClauses()) {
                complexities.increment(1);
            }
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(SwitchStatement node) {
            // Counted once per switch only when the individual cases are not counted
            if (!rule.getIncludeCaseClauses()) {
                complexities.increment(1);
            }
            return true;
        }

		/*
		 * {@inheritDoc}
		 */
        public boolean visit(WhileStatement node) {
            complexities.increment(1);
            return true;
        }
    }
}
