/*
 * Flags anonymous class declarations that appear inside a do, for or while loop within the same
 * method, field or initializer. The auditor keeps a stack of loop counts. Entering a method, field
 * declaration or initializer pushes a fresh zero, and the matching endVisit pops it. Each loop
 * adds one on entry and takes one away on exit, so a loop that encloses a nested body does not
 * count inside that body. An anonymous class is reported when the current count is above zero. The
 * rule covers compilation units and JSP scriptlets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.IntStack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Informs the user when an anonymous class is being created in a loop.
 */
public class AnonymousClassInLoopAuditRule extends CompilationUnitAuditRule {

	/**
	 * Both overloads return true only for compilation-unit and JSP-scriptlet targets.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((!(targetType instanceof CompilationUnitAnalysisTargetType)) &&
			(!(targetType instanceof JSPScriptletAnalysisTargetType))) return false;
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((!(target instanceof CompilationUnitAnalysisTarget)) && 
			(!(target instanceof JSPScriptletAnalysisTarget))) return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AnonymousClassInLoopCodeAuditor(this, context, this);
	}

	/** Stores and flags anonymous classes being created in loops. */
	public static class AnonymousClassInLoopCodeAuditor extends AbstractCodeAuditor {
		final AnonymousClassInLoopAuditRule rule;
		/**
		 * Each entry counts the loops open in the current method, field or initializer; the visit
		 * and endVisit pairs must stay balanced, or every later count is off.
		 */
		private IntStack loopDepth;
		
		public AnonymousClassInLoopCodeAuditor(AnonymousClassInLoopAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.loopDepth = new IntStack();
			// The base zero lets peek succeed for code outside any method, field or initializer.
			this.loopDepth.push(0);
		}
		
		public boolean visit(AnonymousClassDeclaration node) {
			// Example: a new Runnable() { ... } inside a while inside a for has count 2 and is
			// reported. The same expression inside a method of an anonymous class within that loop
			// sees the method's fresh zero and is not reported.
			if (loopDepth.peek() > 0) {
				ASTNode parent = node.getParent();
				int startIndex, endIndex;
				// The marker prefers the created type's name, so only that name is underlined;
				// other parents, such as an enum constant with a body, mark the whole declaration.
				if (parent instanceof ClassInstanceCreation) {
					try {
						// ClassInstanceCreation.getName belongs to the JLS2 AST and throws
						// UnsupportedOperationException on ASTs of later levels, which the catch
						// below handles.
						Name name = ((ClassInstanceCreation) parent).getName();
						startIndex = name.getStartPosition();
						endIndex = startIndex + name.getLength();
					} catch (UnsupportedOperationException e) {
						// fall back to the whole declaration when the name is unavailable
						startIndex = node.getStartPosition();
						endIndex = startIndex + node.getLength();
					}
				} else {
					startIndex = node.getStartPosition();
					endIndex = startIndex + node.getLength();
				}
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.anonymousClassInLoop.inLoop",
						getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			// Returning true visits the anonymous body, so its methods push their own counts and
			// nested anonymous classes are checked too.
			return true;
		}
		// loops deepen the current depth; method, field and initializer bodies start a new one
		public boolean visit(DoStatement node) {
			loopDepth.increment(1);
			return true;
		}

		public void endVisit(DoStatement node) {
			loopDepth.increment(-1);
		}
		
		public boolean visit(FieldDeclaration node) {
			// A field declaration restarts the count, so a loop outside it does not make anonymous
			// classes in its initializer count as in a loop.
			loopDepth.push(0);
			return true;
		}
		
		public void endVisit(FieldDeclaration node) {
			loopDepth.pop();
		}
		
		public boolean visit(ForStatement node) {
			loopDepth.increment(1);
			return true;
		}

		public void endVisit(ForStatement node) {
			loopDepth.increment(-1);
		}
		
		public boolean visit(Initializer node) {
			loopDepth.push(0);
			return true;
		}
		
		public void endVisit(Initializer node) {
			loopDepth.pop();
		}
		
		public boolean visit(MethodDeclaration node) {
			loopDepth.push(0);
			return true;
		}
		
		public void endVisit(MethodDeclaration node) {
			loopDepth.pop();
		}
				
		public boolean visit(WhileStatement node) {
			loopDepth.increment(1);
			return true;
		}

		public void endVisit(WhileStatement node) {
			loopDepth.increment(-1);
		}

	}
}
