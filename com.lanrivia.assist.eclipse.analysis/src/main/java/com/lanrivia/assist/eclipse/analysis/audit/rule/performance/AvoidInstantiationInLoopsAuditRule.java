/*
 * Reports object and array allocations that would run on every pass of the innermost enclosing
 * loop. Three parallel stacks track the traversal. inLoop says whether the innermost scope is a
 * loop, lastLoopStack holds the innermost loop node, and allowedAnyway marks return, throw and
 * catch regions where allocations are tolerated. Loops push all three; type declarations push a
 * not-in-loop state onto inLoop and allowedAnyway only; return, throw and catch push onto
 * allowedAnyway. Each push is undone in the matching endVisit. Allocation visits ask
 * wouldHappenRepeatedly, which for a for statement also tells its once-only initializers from its
 * repeating parts.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Recommends against looping over a constructor or other allocation-causing call.
 */
public class AvoidInstantiationInLoopsAuditRule extends CompilationUnitAuditRule {

	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		if ((!(targetType instanceof CompilationUnitAnalysisTargetType)) &&
			(!(targetType instanceof JSPDeclarationAnalysisTargetType))) return false;
		return true;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((!(target instanceof CompilationUnitAnalysisTarget)) && 
			(!(target instanceof JSPDeclarationAnalysisTarget))) return false;
		return true;
	}

	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new AvoidInstantiationInLoopsCodeAuditor(this, context, this);
	}

	public static class AvoidInstantiationInLoopsCodeAuditor extends AbstractCodeAuditor {
		final AvoidInstantiationInLoopsAuditRule rule;
		/**
		 * Only the tops of inLoop and allowedAnyway are read; both start with a false entry so
		 * peek works before any loop or type is entered.
		 */
		private BooleanStack inLoop, allowedAnyway;
		/**
		 * Its top is read only while inLoop's top is true, and only beginLoop pushes true. That
		 * entry and the loop it pushed here always match, so the initial null is never consulted.
		 */
		private SimpleStack lastLoopStack;
		
		public AvoidInstantiationInLoopsCodeAuditor(AvoidInstantiationInLoopsAuditRule rule, AnalysisContext context, 
											  	AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			inLoop = new BooleanStack();
			inLoop.push(false);
			lastLoopStack = new SimpleStack();
			lastLoopStack.push(null);
			allowedAnyway = new BooleanStack();
			allowedAnyway.push(false);
		}
		// Notice a for statement.
		public boolean visit(ForStatement node) {
			return beginLoop(node);
		}		

		public void endVisit(ForStatement node) {
			endLoop();
		}

	
		// Notice a do statement.
		public boolean visit(DoStatement node) {
			return beginLoop(node);
		}		

		public void endVisit(DoStatement node) {
			endLoop();
		}


		// Notice a while statement.
		public boolean visit(WhileStatement node) {
			return beginLoop(node);
		}		

		public void endVisit(WhileStatement node) {
			endLoop();
		}


		// Record node for the loop.
		public boolean beginLoop(ASTNode node) {
			inLoop.push(true);
			lastLoopStack.push(node);
			// A new loop clears any exemption, so a loop inside a catch block or return expression
			// still has its allocations reported.
			allowedAnyway.push(false);
			return true;
		}			

		public void endLoop() {
			inLoop.pop();
			lastLoopStack.pop();
			allowedAnyway.pop();
		}
	

		// Inner types start outside of any loop
		public boolean visit(TypeDeclaration node) {
			return beginType(node);
		}		

		public void endVisit(TypeDeclaration node) {
			endType(node);
		}

		public boolean visit(EnumDeclaration node) {
			return beginType(node);
		}		

		public void endVisit(EnumDeclaration node) {
			endType(node);
		}

		
		public boolean visit(AnnotationTypeDeclaration node) {
			return beginType(node);
		}		

		public void endVisit(AnnotationTypeDeclaration node) {
			endType(node);
		}

		public boolean visit(AnonymousClassDeclaration node) {
			return beginType(node);
		}		

		public void endVisit(AnonymousClassDeclaration node) {
			endType(node);
		}

		// push down a state of "not in loop" for inner types
		public boolean beginType(ASTNode node) {
			// lastLoopStack is left unchanged; it is not read while this false entry is on top.
			inLoop.push(false);
			allowedAnyway.push(false);
			return true;
		}			

		public void endType(ASTNode node) {
			// Pops exactly what beginType pushed; lastLoopStack was not pushed and must not be
			// popped here.
			inLoop.pop();
			allowedAnyway.pop();
		}

		
		// Allocations inside return/throw/catch are allowed, since these usually leave the loop.
		public boolean visit(ReturnStatement node) {
			return beginException(node);
		}

		public void endVisit(ReturnStatement node) {
			endException();	
		}

		
		public boolean visit(ThrowStatement node) {
			return beginException(node);
		}

		public void endVisit(ThrowStatement node) {
			endException();	
		}

		
		public boolean visit(CatchClause node) {
			return beginException(node);
		}

		public void endVisit(CatchClause node) {
			endException();	
		}

		
		public boolean beginException(ASTNode node) {
			// Only the exemption changes and inLoop keeps its value; a loop or type nested inside
			// pushes false again.
			allowedAnyway.push(true);
			return true;
		}		
		
		public void endException() {
			allowedAnyway.pop();
		}


		// Notice a class instance creation

		public boolean visit(ClassInstanceCreation node) {
			// Returning true also visits the constructor arguments, so new A(new B()) in a loop
			// gives two violations.
			if (wouldHappenRepeatedly(node)) {
				addViolation(makeViolation(node));
			}
			return true;
		}		

		// Notice an array instance creation

		public boolean visit(ArrayCreation node) {
			// Returning false skips the dimensions and the initializer, so an array creation gives
			// one violation, and its ArrayInitializer child is never visited on its own.
			if (wouldHappenRepeatedly(node)) {
				addViolation(makeArrayViolation(node));
			}
			return false;
		}		
		
		// An array initializer belonging to an array creation is reported with the creation.
		public boolean visit(ArrayInitializer node) {
			// This reaches bare initializers such as int[] a = {1, 2}. Returning false means
			// nested initializers and anything inside them are not visited.
			if (!(node.getParent() instanceof ArrayCreation) &&
					wouldHappenRepeatedly(node)) {
				addViolation(makeArrayViolation(node));
			}
			return false;
		}

	
		
		// Look for nodes that would happen again for the innermost loop.
		public boolean wouldHappenRepeatedly(ASTNode allocationCausingNode) {
			// Outside a loop, inside an inner type, or under a return, throw or catch, nothing
			// counts as repeated.
			if (inLoop.peek() && !allowedAnyway.peek()) {
				ASTNode lastLoop = (ASTNode) lastLoopStack.peek();
				// special case only in for loops
				if (lastLoop instanceof ForStatement) {
					// The loop state is pushed before the for statement's children are visited, so
					// its initializers are also seen as in the loop; this branch tells them apart.
					// Example: in for (Object o = new Object(); i < n; x = new X()) { y = new Y();
					// } the Y in the body and the X in the updater are reported, while the Object
					// in the initializer is not.
					if (ASTNodeUtilities.isEqualOrParentOf(((ForStatement) lastLoop).getBody(), allocationCausingNode)) {
						return true; // It is in the body, so for loop would cause it repeatedly.
					} else {
						// Initializers in the head of the loop run only once
						Iterator initIt = ((ForStatement) lastLoop).initializers().iterator();
						while (initIt.hasNext()) {
							ASTNode initializer = (ASTNode) initIt.next();
							if (ASTNodeUtilities.isEqualOrParentOf(initializer, allocationCausingNode)) {
								return false;
							}
						}
						// A node in neither the body nor an initializer lies in the condition or
						// an updater, both of which run on every iteration.
						return true;
					}
				}
				return true; // This is not a "for" loop, so it's sure to happen repeatedly.
			}
			return false;
		}

		private AuditViolationImpl makeViolation(ClassInstanceCreation node) {
			// The range covers the whole creation expression, arguments included; the message
			// parameter is the source of its type node.
			String typeName = getSource(node.getType());
			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.avoidInstantiationInLoops.construction",
					getContext(), 
					node.getStartPosition(), node.getStartPosition() + node.getLength(),
					new String [] {typeName});
			return violation;
		}

		private AuditViolationImpl makeArrayViolation(ASTNode node) {
			// Takes an ASTNode because it serves both ArrayCreation and bare ArrayInitializer
			// nodes, and it carries no message parameters.
			AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.avoidInstantiationInLoops.array",
					getContext(), 
					node.getStartPosition(), node.getStartPosition() + node.getLength(),
					AbstractAuditRule.EMPTY_PARAMETERS);
			return violation;
		}

	}
}
