/*
 * Flags dereferences of local variables and parameters that a variable-state assistant says may be
 * null at that point. The rule registers the assistant class with the analysis context, and each
 * auditor gets its assistant from the context when it is built. As the AST walk leaves an array
 * access, field access, method call, qualified name or synchronized statement, the auditor takes
 * the expression being dereferenced and resolves it to a variable. It reports the expression if
 * that variable is not a field and its current state can be null.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.VariableStateAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SynchronizedStatement;

public class PossibleNullPointerAuditRule extends CompilationUnitAuditRule {
	/**
	 * Shared by every rule and auditor instance and loaded by name on first use, from either
	 * createAnalysisAssistants or the auditor constructor.
	 */
	private static Class assistantClass;

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalysisAssistants(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		if (assistantClass == null) {
			Class jc = null;
			try {
				jc = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.VariableStateAssistant");	
			} catch (ClassNotFoundException e1) {
				// A missing assistant class is turned into an unchecked error, so the analysis
				// cannot continue without it.
				throw new NoClassDefFoundError(e1.getMessage());
			}
			assistantClass = jc;
		}

		// Runs on every call, even when the class was already cached.
		context.createAnalysisAssistant(assistantClass);
	}
	
	/**
	 * Returns the audit rule specific AST visitor
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The rule itself is passed as the analysis item.
		return new PossibleNullPointerCodeAuditor(this, context, this);		
	}
	
	public static class PossibleNullPointerCodeAuditor extends AbstractCodeAuditor {
		final PossibleNullPointerAuditRule rule;

		public PossibleNullPointerCodeAuditor(
				PossibleNullPointerAuditRule rule,
				AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			// Repeats the lazy load from createAnalysisAssistants so the constructor works even if
			// that method has not run first.
			Class jc = null;
			if (assistantClass == null) {
				try {
					jc = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.assistant.VariableStateAssistant");
				} catch (ClassNotFoundException e1) {
					throw new NoClassDefFoundError(e1.getMessage());
				}
				assistantClass = jc;
			} else {
				jc = assistantClass;
			}

			// The assistant returned by the context supplies the variable states queried in
			// dereferenced.
			stateAssistant = (VariableStateAssistant) context.createAnalysisAssistant(jc);
		}	
		
		/**
		 * Set once in the constructor and read on every dereference.
		 */
		private VariableStateAssistant stateAssistant;		

		/**
		 * The visitor dereferences the nodes, matching
		 * and directing to the <code>dereferenced</code>
		 * method below.
		 */	
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ArrayAccess)
		 */
		public void endVisit(ArrayAccess node) {
			// Each endVisit passes only the part being dereferenced: the array, the object before
			// a field, the method's target, the name's qualifier, or the lock expression.
			dereferenced(node.getArray());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.FieldAccess)
		 */
		public void endVisit(FieldAccess node) {
			dereferenced(node.getExpression());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodInvocation)
		 */
		public void endVisit(MethodInvocation node) {
			dereferenced(node.getExpression());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.QualifiedName)
		 */
		public void endVisit(QualifiedName node) {
			dereferenced(node.getQualifier());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SynchronizedStatement)
		 */
		public void endVisit(SynchronizedStatement node) {
			dereferenced(node.getExpression());
		}

		
		/**
		 * Main work method.  The <code>stateAssistant</code>
		 * is used to find the state of the variable
		 * checked.  Fields are not checked.
		 * 
		 * @param expression -- the expression to check
		 */
		private void dereferenced(Expression expression) {
			// A null binding from resolveVariable means nothing is checked.
			dereferenced(expression, VariableStateAssistant.resolveVariable(expression));
		}
		
		private void dereferenced(Expression expression, IVariableBinding binding) {
			// Fields are excluded, so only non-field variables such as locals and parameters are
			// reported.
			if (binding != null && !binding.isField()) {
				// see if state can be null
				if (stateAssistant.getCurrentContext().getState(binding).canBeNull())  {
					// The state comes from the assistant's current context, so the result depends
					// on where the walk is. The violation spans the whole dereferenced expression;
					// for a.length that is just the qualifier a.
					int sp = expression.getStartPosition();
					int ep = sp + expression.getLength();
					AuditViolationImpl violation = 
						new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.possibleNullPointer.couldBeNull", 
								getContext(), 
								sp, 
								ep, 
								new String[] { binding.getName() });
					addViolation(violation);
				}
			}
		}			
	}
}
