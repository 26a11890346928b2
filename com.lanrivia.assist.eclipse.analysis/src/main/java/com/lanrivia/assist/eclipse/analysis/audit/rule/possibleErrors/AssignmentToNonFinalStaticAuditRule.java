/*
 * Reports assignments, increments and decrements of static fields when they occur in instance
 * code. Two preferences shape the check: one limits it to constructors, and the other, honored
 * only when the first is on, exempts ++ and --. The auditor reads both once at construction. It
 * then walks the tree with two BooleanStacks, recording whether the innermost method, field or
 * initializer is static and whether it is a constructor; each is pushed on visit and popped in the
 * matching endVisit. Assignment, prefix and postfix visits pass their target to process, which
 * checks the stacks and the target's binding and reports the field name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SuperFieldAccess;

/**AssignmentToNonFinalStatic
 * reports assignments to static fields made from non-static code
 */
public class AssignmentToNonFinalStaticAuditRule extends CompilationUnitAuditRule {
	
	/**
	 * Suffix appended to the rule's preference identifier to form the key of the constructors-only
	 * preference, and the line below does the same for the prefix/postfix exemption.
	 */
	protected static final String ONLY_CHECK_CONSTRUCTORS = ".onlyCheckConstructors";
	protected static final String ALLOW_PREFIX_POSTFIX = ".allowPrefixAndPostfix";
	
	public int getDefaultSeverity () {
		return LOW_SEVERITY;
	}
	
	/**
	 * Registers false as the default before reading, so an unset preference reads as false.
	 */
	public boolean getOnlyCheckConstructors () {
		String preferenceName = getPreferenceIdentifier() + ONLY_CHECK_CONSTRUCTORS;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);	
	}
	
	/**
	 * Stored values only affect auditors created afterwards, because the auditor copies both
	 * preferences in its constructor.
	 */
	public void setOnlyCheckConstructors (boolean check) {
		String preferenceName = getPreferenceIdentifier() + ONLY_CHECK_CONSTRUCTORS;
		getPreferenceStore().setValue(preferenceName, check);	
	}
	
	public boolean getAllowPrefixPostfix () {
		String preferenceName = getPreferenceIdentifier() + ALLOW_PREFIX_POSTFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);	
	}
	
	public void setAllowPrefixPostfix (boolean allow) {
		String preferenceName = getPreferenceIdentifier() + ALLOW_PREFIX_POSTFIX;
		getPreferenceStore().setValue(preferenceName, allow);	
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AssignmentToNonFinalStaticCodeAuditor(this, context, this);
	}
	
	public static class AssignmentToNonFinalStaticCodeAuditor extends AbstractCodeAuditor {
		/**
		 * True while inside a static method, static field declaration or static initializer. It is
		 * pushed and popped in step with inConstructor.
		 */
		private BooleanStack inStaticContext;
		private BooleanStack inConstructor;
		private final boolean onlyCheckConstructors;
		private final boolean allowPrefixPostfix;
		final AssignmentToNonFinalStaticAuditRule rule;

		public AssignmentToNonFinalStaticCodeAuditor(AssignmentToNonFinalStaticAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.inStaticContext = new BooleanStack();
			this.inConstructor = new BooleanStack();
			// The initial false gives inConstructor a value to peek before any method has been
			// entered.
			this.inConstructor.push(false);
			this.onlyCheckConstructors= rule.getOnlyCheckConstructors();
			if (onlyCheckConstructors) {
				// The prefix/postfix exemption only applies in constructors-only mode; otherwise
				// increments and decrements are always checked.
				allowPrefixPostfix = rule.getAllowPrefixPostfix();
			} else {
				allowPrefixPostfix = false;
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node) {
			// Static methods are pushed and then not descended into, so nothing in their bodies is
			// reported. JDT still calls endVisit for a node whose visit returned false, which
			// keeps both stacks balanced.
			this.inStaticContext.push(Modifier.isStatic(node.getModifiers()));
			this.inConstructor.push(node.isConstructor());
			// don't visit the bodies of static methods
			if (this.inStaticContext.peek()) {
				return false;
			} else {
				return true;
			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
		 */
		public boolean visit(FieldDeclaration node) {
			// Field declarations and initializer blocks are never descended into, so assignments
			// in field initializers and in static or instance initializer blocks are not reported.
			this.inStaticContext.push(Modifier.isStatic(node.getModifiers()));
			this.inConstructor.push(false);
			// treat this like a static context change only - since field declarations
			// like this weren't assignments
			return false;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Initializer)
		 */
		public boolean visit(Initializer node) {
			this.inStaticContext.push(Modifier.isStatic(node.getModifiers()));
			this.inConstructor.push(false);
			// treat this like a static context change only - initializer blocks
			// are not checked
			return false;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public void endVisit(MethodDeclaration node) {
			this.inStaticContext.pop();
			this.inConstructor.pop();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.FieldDeclaration)
		 */
		public void endVisit(FieldDeclaration node) {
			this.inStaticContext.pop();
			this.inConstructor.pop();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Initializer)
		 */
		public void endVisit(Initializer node) {
			this.inStaticContext.pop();
			this.inConstructor.pop();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Assignment)
		 */
		public boolean visit(Assignment node) {
			// The left side may be a simple or qualified name, this.x or super.x, and process
			// handles each of these forms.
			return process(node.getLeftHandSide());
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PrefixExpression)
		 */
		public boolean visit(PrefixExpression node) {
			// Only ++ and -- reach process. When the exemption is on, the short-circuit skips
			// process and the operand is not reported.
			if (node.getOperator().equals(PrefixExpression.Operator.INCREMENT) || node.getOperator().equals(PrefixExpression.Operator.DECREMENT)) {
				if (allowPrefixPostfix || process(node.getOperand())) {
					return true;
				}
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PostfixExpression)
		 */
		public boolean visit(PostfixExpression node) {
			// A postfix expression can only be ++ or --, so no operator test is needed before the
			// same exemption check.
			if (allowPrefixPostfix || process(node.getOperand())) {
				return true;
			}
			return false;
		}
		
		/**
		 * Reports the assigned name if it refers to a static member and the current
		 * context is one that is checked.
		 */
		private boolean process(Expression ex) {
			// Checks run only in non-static code and, in constructors-only mode, only when the
			// innermost method is a constructor. Example: with that mode on, count = 0 is reported
			// in a constructor but not in an ordinary instance method.
			if (!this.inStaticContext.peek() && (this.inConstructor.peek() || !onlyCheckConstructors)) {
				if (ex instanceof Name) {
					IBinding binding = ((Name) ex).resolveBinding();
					// A null binding means the name did not resolve, and such names are skipped.
					// Local variables and parameters cannot be static, so only static fields pass
					// the test below.
					if (binding != null) {
						int modifiers = binding.getModifiers();
						if (Modifier.isStatic(modifiers)) {
							this.makeViolation((Name) ex, binding);
						}
					}
				} else if (ex instanceof FieldAccess) {
					// this.count and super.count are reduced to their name, so they are reported
					// at the same span as a bare count.
					process(((FieldAccess)ex).getName());
				} else if (ex instanceof SuperFieldAccess) {
					process(((SuperFieldAccess)ex).getName());
				}
			}
			// Always returns true, so the walk continues into the operand and the right-hand side.
			return true;
		}
		
		/**
		 * The violation covers the field's name and carries the field's simple name both as the
		 * message parameter and as "recommendationParam1".
		 */
		private void makeViolation(Name name, IBinding binding) {
			AuditViolationImpl violation = 
				new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.assignmentToNonFinalStatic.found", 
										  getContext(), 
										  name.getStartPosition(), 
										  name.getStartPosition() + name.getLength(),
										  new String[] {binding.getName()});
			violation.setResolutionParameter("recommendationParam1",binding.getName());
			this.addViolation(violation);
		}
	}
}
