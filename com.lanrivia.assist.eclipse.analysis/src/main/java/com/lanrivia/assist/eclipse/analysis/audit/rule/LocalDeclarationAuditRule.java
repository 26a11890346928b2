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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * This class is an <code>AuditRule</code> that helps verify <code>CompilationUnit</code>s contain local declarations
 * that follow certain defined policies.
 */
public class LocalDeclarationAuditRule extends CompilationUnitAuditRule
{
	/**
	 * This is the code auditor for local declarations
	 */
	public static class LocalDeclarationCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * This is the current declaration scope for the traversal
		 */
		protected DeclarationScope	currentScope;
		/**
		 * If <code>true</code>, report variable declarations that are not at the start of a block
		 */
		protected final boolean		varDeclsFirstInBlock;
		/**
		 * If <code>true</code>, report variable declarations that are not at the start of a method
		 */
		protected final boolean		varDeclsFirstInMethod;
		/**
		 * If <code>true</code>, report variable declarations that do not explicitly initialize the variable
		 */
		protected final boolean		explicitlyInitVars;
		/**
		 * If <code>true</code>, report variable declaration statements that declare more than one fragment
		 */
		protected final boolean		declareVarsSeparately;
		/**
		 * This is the local declaration audit rule from which this code auditor was created
		 */
		final LocalDeclarationAuditRule	rule;

		/**
		 * Construct a new instance of this class
		 * <p>
		 * @param rule      The local declaration audit rule whose settings are used
		 * @param context   The context in which this instance is part of the processing 
		 * @param source    The source of this audit. The source is the interface that defined the policies (rules) for
		 *                  auditing local declarations
		 */
		public LocalDeclarationCodeAuditor(LocalDeclarationAuditRule rule, AnalysisContext context, AnalysisItem source)
		{
			super(context, source);
			this.rule                 = rule;
			// The root scope is OTHER_SCOPE, so currentScope is never null even when traversal
			// does not begin at a CompilationUnit. The outward walk in inMethod also ends there
			// with false.
			currentScope              = new DeclarationScope(null, DeclarationScope.OTHER_SCOPE);
			// Settings are read once here. A later preference change reaches only auditors that
			// createAnalyzer builds afterwards.
			varDeclsFirstInBlock      = rule.getVarDeclsFirstInBlock();
			varDeclsFirstInMethod     = rule.getVarDeclsFirstInMethod();
			explicitlyInitVars        = rule.getExplicitlyInitializeVariables();
			declareVarsSeparately     = rule.getDeclareVariablesSeparately();
		}

		/**
		 * Enter a new scope.
		 * <p>
		 * @param type The type of scope being entered
		 */
		protected void enterScope(int type)
		{
			// Enter a new scope
			currentScope = new DeclarationScope(currentScope, type);
		}

		/**
		 * Leave the current scope for the previous one
		 */
		protected void exitScope()
		{
			// Exit the scope
			currentScope = currentScope.getOuterScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node)
		{
			// Type bodies are OTHER_SCOPE. Field fragments seen here are skipped by both
			// block-only checks, and the scope stops the walk in inMethod.
			enterScope(DeclarationScope.OTHER_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node)
		{
			// Each enterScope in a visit must be matched by exitScope in the corresponding
			// endVisit, or every later declaration is judged in the wrong scope.
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node)
		{
			enterScope(DeclarationScope.OTHER_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node)
		{
			enterScope(DeclarationScope.OTHER_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AssertStatement)
		 */
		public boolean visit(AssertStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Block)
		 */
		public boolean visit(Block node)
		{
			// Marked before entering the new scope, so a nested block counts as a statement of the
			// enclosing scope. A declaration after "{ ... }" is reported there, while the new
			// scope starts with no statement found.
			currentScope.markStatementFound();
			// Only a block directly under a method becomes METHOD_BLOCK_SCOPE. Blocks of if, try,
			// loop bodies and initializers (whose parent scope is the type's OTHER_SCOPE) all
			// become LOCAL_SCOPE.
			enterScope(
				currentScope.getKind() == DeclarationScope.METHOD_SCOPE 
					? DeclarationScope.METHOD_BLOCK_SCOPE 
					: DeclarationScope.LOCAL_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Block)
		 */
		public void endVisit(Block node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BreakStatement)
		 */
		public boolean visit(BreakStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CatchClause)
		 */
		public boolean visit(CatchClause node)
		{
			currentScope.markStatementFound();
			// The exception parameter is checked in this STATEMENT_SCOPE, which is neither block
			// kind, so it is never reported for placement or a missing initializer.
			enterScope(DeclarationScope.STATEMENT_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CatchClause)
		 */
		public void endVisit(CatchClause node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit)
		 */
		public boolean visit(CompilationUnit node)
		{
			// Resets the stack for each compilation unit, discarding any scopes or statement marks
			// left from earlier traversal.
			currentScope = new DeclarationScope(null, DeclarationScope.OTHER_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConstructorInvocation)
		 */
		public boolean visit(ConstructorInvocation node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ContinueStatement)
		 */
		public boolean visit(ContinueStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.DoStatement)
		 */
		public boolean visit(DoStatement node)
		{
			currentScope.markStatementFound();
			// The body block opens under STATEMENT_SCOPE and so becomes LOCAL_SCOPE, with its own
			// statement tracking.
			enterScope(DeclarationScope.STATEMENT_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.DoStatement)
		 */
		public void endVisit(DoStatement node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnhancedForStatement)
		 */
		public boolean visit(EnhancedForStatement node)
		{
			currentScope.markStatementFound();
			// The loop variable is checked in STATEMENT_SCOPE and so escapes the placement and
			// initializer checks.
			enterScope(DeclarationScope.STATEMENT_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnhancedForStatement)
		 */
		public void endVisit(EnhancedForStatement node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EmptyStatement)
		 */
		public boolean visit(EmptyStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ExpressionStatement)
		 */
		public boolean visit(ExpressionStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ForStatement)
		 */
		public boolean visit(ForStatement node)
		{
			currentScope.markStatementFound();
			// Declarations in the for initializer land in this STATEMENT_SCOPE and escape the
			// placement and initializer checks. The body block becomes LOCAL_SCOPE.
			enterScope(DeclarationScope.STATEMENT_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ForStatement)
		 */
		public void endVisit(ForStatement node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement)
		 */
		public boolean visit(IfStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.LabeledStatement)
		 */
		public boolean visit(LabeledStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node)
		{
			// Parameters are SingleVariableDeclarations seen in METHOD_SCOPE, so both block-only
			// checks skip them. The body block that follows becomes METHOD_BLOCK_SCOPE.
			enterScope(DeclarationScope.METHOD_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public void endVisit(MethodDeclaration node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ReturnStatement)
		 */
		public boolean visit(ReturnStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SingleVariableDeclaration)
		 */
		public boolean visit(SingleVariableDeclaration node)
		{
			// Overload resolution picks the VariableDeclaration form, which applies the placement
			// and initializer checks.
			verifyDeclaration(node);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(SuperConstructorInvocation)
		 */
		public boolean visit(SuperConstructorInvocation node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchCase)
		 */
		public boolean visit(SwitchCase node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchStatement)
		 */
		public boolean visit(SwitchStatement node)
		{
			// A switch opens no scope, so declarations among its cases are judged in the enclosing
			// scope, which this call has already marked.
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SynchronizedStatement)
		 */
		public boolean visit(SynchronizedStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThrowStatement)
		 */
		public boolean visit(ThrowStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TryStatement)
		 */
		public boolean visit(TryStatement node)
		{
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node)
		{
			enterScope(DeclarationScope.OTHER_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclarationStatement)
		 */
		public boolean visit(TypeDeclarationStatement node)
		{
			// Marks the enclosing block. The TypeDeclaration inside then opens its own
			// OTHER_SCOPE.
			currentScope.markStatementFound();
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node)
		{
			exitScope();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationExpression)
		 */
		public boolean visit(VariableDeclarationExpression node)
		{
			// Returning true lets each fragment reach visit(VariableDeclarationFragment), so
			// fragments are checked one by one.
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationFragment)
		 */
		public boolean visit(VariableDeclarationFragment node)
		{
			// Each fragment is checked on its own. In "int a; foo(); int b, c;" both b and c are
			// reported as not first.
			verifyDeclaration(node);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationStatement)
		 */
		public boolean visit(VariableDeclarationStatement node)
		{
			// This applies only the multi-fragment check and does not mark a statement found, so a
			// run of declarations at the start of a block is not reported. Placement and
			// initializer checks happen per fragment.
			verifyDeclaration(node);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.WhileStatement)
		 */
		public boolean visit(WhileStatement node)
		{
			currentScope.markStatementFound();
			enterScope(DeclarationScope.STATEMENT_SCOPE);
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.WhileStatement)
		 */
		public void endVisit(WhileStatement node)
		{
			exitScope();
		}

		/**
		 * Reports a declaration for the current reporting policy
		 * <p>
		 * @param node The node to report as a declaration
		 */
		protected void verifyDeclaration(VariableDeclaration node)
		{
			// Only declarations directly within a block are checked for placement
			if (varDeclsFirstInBlock && (currentScope.getKind() == DeclarationScope.LOCAL_SCOPE
					|| currentScope.getKind() == DeclarationScope.METHOD_BLOCK_SCOPE))
			{
				// A statement precedes this declaration, so report it as not being first
				if (currentScope.wasStatementFound())
				{
					// varDeclsFirstInMethod takes effect only while varDeclsFirstInBlock is on,
					// because both checks sit under that flag. When it is on, the method-level
					// message key is used even for a declaration inside a nested block.
					addViolation
					(
						new AuditViolationImpl
						(
							varDeclsFirstInMethod 
								? "com.lanrivia.assist.eclipse.audit.localDeclaration.varDeclsFirstInMethod" 
								: "com.lanrivia.assist.eclipse.audit.localDeclaration.varDeclsFirstInBlock",
							getContext(),
							node.getStartPosition(),
							node.getStartPosition() + node.getLength(),
							new String[]{node.getName().getIdentifier()}
						)
					);
				}
				// This declaration is within a nested block of the method, not in the method block itself
				else if (varDeclsFirstInMethod && currentScope.getKind() == DeclarationScope.LOCAL_SCOPE
						&& currentScope.inMethod())
				{
					// Reached only when nothing precedes the declaration in its own block. For
					// example, in "void m() { if (c) { int b = 0; } }" b is first in its block yet
					// reported. Blocks of initializers are excluded because inMethod stops at the
					// type's OTHER_SCOPE.
					addViolation
					(
						new AuditViolationImpl
						(
							"com.lanrivia.assist.eclipse.audit.localDeclaration.varDeclsFirstInMethod",
							getContext(),
							node.getStartPosition(),
							node.getStartPosition() + node.getLength(),
							new String[]{node.getName().getIdentifier()}
						)
					);
				}
			}

			// This declaration is not initialized in-line
			if (explicitlyInitVars && currentScope.isBlock() && node.getInitializer() == null)
			{
				// Report the description
				addViolation
				(
					new AuditViolationImpl
					(
						"com.lanrivia.assist.eclipse.audit.localDeclaration.explicitlyInitVars",
						getContext(),
						node.getStartPosition(),
						node.getStartPosition() + node.getLength(),
						new String[]{node.getName().getIdentifier()}
					)
				);
			}
		}

		/**
		 * Reports a variable declaration statement for the current reporting policy
		 * <p>
		 * @param node The node to report as a declaration
		 */
		private void verifyDeclaration(VariableDeclarationStatement node)
		{
			// Only local declaration statements are checked here. Field declarations and
			// for-initializer expressions with several fragments are never reported.
			if (declareVarsSeparately)
			{
				List fragments = node.fragments();
				// A null or single-fragment list has nothing to report.
				if (fragments == null || fragments.size() <= 1) return;
				Iterator iter = fragments.iterator();
				// The first fragment is allowed and each later one is reported at its own range.
				// "int a, b, c;" gives two violations, for b and c.
				iter.next();	// Skip the first fragment;
				while (iter.hasNext())
				{
					VariableDeclarationFragment fragment = (VariableDeclarationFragment) iter.next();
					addViolation
					(
						new AuditViolationImpl
						(
							"com.lanrivia.assist.eclipse.audit.localDeclaration.declareVarsSeparately",
							getContext(),
							fragment.getStartPosition(),
							fragment.getStartPosition() + fragment.getLength(),
							new String[]{fragment.getName().getIdentifier()}
						)
					);
				}
			}
		}
	}

	/**
	 * This is the scope within a declaration that affects or is of interest to the traversal
	 */
	protected static class DeclarationScope
	{
		/**
		 * This is the declaration scope within which this scope is contained
		 */
		protected DeclarationScope	outerScope;
		/**
		 * This is the kind of this declaration scope (see the constants defined in this class)
		 */
		protected int				kind;
		/**
		 * <code>true</code> if a statement has been found within the scope
		 */
		protected boolean			statementFound;
		/**
		 * This kind of declaration scope applies to statement blocks found within methods and initializers.
		 * Any declarations in one of these scopes applies to any statements in any statement blocks within the scope
		 */
		public static final int		LOCAL_SCOPE = 0;
		/**
		 * This kind of declaration scope applies to statements who had blocks and can declare statement scope
		 * variables. For example <code>catch</code> clauses, <code>do</code> statements, 
		 * <code>enhanced for</code> statements, <code>for</code> statements, and 
		 * <code>while</code> statements.
		 */
		public static final int		STATEMENT_SCOPE = 1;
		/**
		 * This is the kind of scope signifying the block of a method or initializer
		 */
		public static final int		METHOD_BLOCK_SCOPE = 2;
		/**
		 * This is the kind of scope signifying the contents of a method or initializer, but not including
		 * its block
		 */
		public static final int		METHOD_SCOPE = 3;
		/**
		 * This kind of declaration scope applies to all other types of declaration scoping units
		 */
		public static final int		OTHER_SCOPE = 4;
		
		/**
		 * Construct a new instance of this class
		 * <p>
		 * @param outerScope The outer declaration scope in which this scope is contained or <code>null</code> 
		 *                   if none
		 * @param kind       The kind of declaration scope to create (see the constants defined in this class)
		 */
		public DeclarationScope(DeclarationScope outerScope, int kind)
		{
			this.outerScope = outerScope;
			this.kind = kind;
			// statementFound only ever goes from false to true. Once a statement is seen, every
			// later declaration in this scope fails the placement check.
			statementFound = false;
		}
		
		/**
		 * Returns the outer scope in which this scope is contained
		 * <p>
		 * @return This scope's outer scope or <code>null</code> if none
		 */
		public DeclarationScope getOuterScope()
		{
			return outerScope;
		}
		
		/**
		 * Returns the kind of this scope ({@link #LOCAL_SCOPE}, {@link #STATEMENT_SCOPE}, 
		 * {@link #METHOD_BLOCK_SCOPE}, {@link #METHOD_SCOPE}, or {@link #OTHER_SCOPE})
		 * <p>
		 * @return The kind of this scope
		 */
		public int getKind()
		{
			return kind;
		}
		
		/**
		 * Returns <code>true</code> if a statement was found within this scope
		 * <p>
		 * @return Whether a statement was found
		 */
		public boolean wasStatementFound()
		{
			return statementFound;
		}
		
		/**
		 * Indicates whether the kind of this scope supports local variable declaration
		 * <p>
		 * @return  <code>true</code> if local variable declarations are permitted in this scope;
		 *          <code>false</code> if not
		 */
		private boolean isBlock()
		{
			// Only the two block kinds receive the placement and initializer checks. A new kind
			// constant must be added here and in inMethod, or it falls to the default, is logged
			// and is treated as not a block.
			switch (kind)
			{
				case LOCAL_SCOPE :
				case METHOD_BLOCK_SCOPE :
					return true;
				case STATEMENT_SCOPE :
				case METHOD_SCOPE :
				case OTHER_SCOPE :
					return false;
				default :
					Logger.logStackTrace("Unknown declaration scope type: " + kind);
					return false;
			}
		}

		/**
		 * Indicates whether this scope is contained within a method scope
		 * <p>
		 * @return  <code>true</code> if this scope is within a method scope;
		 *          <code>false</code> if not
		 */
		private boolean inMethod()
		{
			// Walks outward through local and statement scopes until a method kind answers true or
			// an OTHER_SCOPE answers false. A method of a local or anonymous class therefore
			// answers for its own method, not the enclosing one.
			DeclarationScope scope = this;
			while (scope != null)
			{
				switch (scope.getKind())
				{
					case LOCAL_SCOPE :
					case STATEMENT_SCOPE :
						scope = scope.getOuterScope();
						break;
					case METHOD_BLOCK_SCOPE :
					case METHOD_SCOPE :
						return true;
					case OTHER_SCOPE :
						return false;
					default :
						Logger.logStackTrace("Unknown declaration scope type: " + scope.getKind());
						return false;
				}
			}
			// Reached only if the chain ends without an OTHER_SCOPE. The root scope the auditor
			// creates is OTHER_SCOPE, so this is a fallback.
			return false;
		}

		/**
		 * Note that a statement has been found within this scope
		 */
		public void markStatementFound()
		{
			statementFound = true;
		}
	}
	
	// Preferences
	/**
	 * The last segment of the preference from which to retrieve whether to report declarations that are not
	 * first in a block or method.
	 */
	protected static final String VAR_DECLS_FIRST_IN_BLOCK_PREFERENCE_SUFFIX = ".varDeclsFirstInBlock";
	/**
	 * The last segment of the preference from which to retrieve whether to report declarations that are not
	 * first in a method.
	 */
	protected static final String VAR_DECLS_FIRST_IN_METHOD_PREFERENCE_SUFFIX = ".varDeclsFirstInMethod";
	/**
	 * The last segment of the preference from which to retrieve whether to report declarations that are not
	 * explicitly initialized in-line.
	 */
	protected static final String EXPLICITLY_INIT_VARS_PREFERENCE_SUFFIX = ".explicitlyInitVars";
	/**
	 * The last segment of the preference from which to retrieve whether to report multi-fragment declarations.
	 */
	protected static final String DECLARE_VARS_SEPARATELY_PREFERENCE_SUFFIX = ".declareVarsSeparately";

	/**
	 * Returns the default severity of violations reported by this rule
	 * 
	 * @return	The default severity
	 */
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}

	/**
	 * Returns whether this rule should report declarations that are not first in a block or method.
	 * 
	 * @return	The setting for reporting declarations that are not first in a block
	 */
	public boolean getVarDeclsFirstInBlock()
	{
		String key = getPreferenceIdentifier() + VAR_DECLS_FIRST_IN_BLOCK_PREFERENCE_SUFFIX;
		// setDefault runs on every read so the default is registered before getBoolean. Defaults
		// are true for block placement, initialization and separate declarations, and false for
		// method placement.
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether this rule should report declarations that are not first in a block.
	 * 
	 * @param reported	The new setting for reporting declarations that are not first in a block
	 */
	public void setVarDeclsFirstInBlock(boolean reported)
	{
		String key = getPreferenceIdentifier() + VAR_DECLS_FIRST_IN_BLOCK_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, reported);
	}

	/**
	 * Returns whether this rule should report declarations that are not first in a method.
	 * 
	 * @return	The setting for reporting declarations that are not first in a method
	 */
	public boolean getVarDeclsFirstInMethod()
	{
		String key = getPreferenceIdentifier() + VAR_DECLS_FIRST_IN_METHOD_PREFERENCE_SUFFIX;
		// Defaults to false, so method-level placement is not checked unless it is set.
		getPreferenceStore().setDefault(key, false);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether this rule should report declarations that are not first in a method.
	 * 
	 * @param reported	The new setting for reporting declarations that are not first in a method
	 */
	public void setVarDeclsFirstInMethod(boolean reported)
	{
		String key = getPreferenceIdentifier() + VAR_DECLS_FIRST_IN_METHOD_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, reported);
	}

	/**
	 * Returns whether this rule should report declarations that are not explicitly initialized in-line.
	 * 
	 * @return	The setting for reporting declarations that are not explicitly initialized in-line
	 */
	public boolean getExplicitlyInitializeVariables()
	{
		String key = getPreferenceIdentifier() + EXPLICITLY_INIT_VARS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether this rule should report declarations that are not explicitly initialized in-line.
	 * 
	 * @param reported	The new setting for reporting declarations that are not explicitly initialized in-line
	 */
	public void setExplicitlyInitializeVariables(boolean reported)
	{
		String key = getPreferenceIdentifier() + EXPLICITLY_INIT_VARS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, reported);
	}

	/**
	 * Returns whether this rule should report declarations that declare more than one fragment.
	 * 
	 * @return	The setting for reporting multi-fragment variable declaration statements
	 */
	public boolean getDeclareVariablesSeparately()
	{
		String key = getPreferenceIdentifier() + DECLARE_VARS_SEPARATELY_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether this rule should report declarations that declare more than one fragment.
	 * 
	 * @param reported	The new setting for reporting multi-fragment variable declaration statements
	 */
	public void setDeclareVariablesSeparately(boolean reported)
	{
		String key = getPreferenceIdentifier() + DECLARE_VARS_SEPARATELY_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, reported);
	}
	
	/**
	 * Indicates whether this rule is, by default, enabled for use in an analysis engine
	 * <p>
	 * @return	<code>true</code> if the rule should be enabled by default and <code>false</code>
	 *          otherwise
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Indicates whether this rule is appropriate for use in an analysis engine based on a particular type of
	 * analysis target.
	 * <p>
	 * @param targetType The type of <code>AnalysisTarget</code> being processed
	 * @return	<code>true</code> if the rule can be used in an analysis engine processing analysis targets of
	 *          the type specified and <code>false</code> if not
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Accepts JSP scriptlets as well as compilation units. The target-based overload below
		// must accept the same kinds.
		return targetType instanceof CompilationUnitAnalysisTargetType 
				|| targetType instanceof JSPScriptletAnalysisTargetType;
	}

	/**
	 * Indicates whether this rule is appropriate for use in an analysis engine based on a particular analysis
	 * target.
	 * <p>
	 * @param target The <code>AnalysisTarget</code> being processed
	 * @return	<code>true</code> if the rule can be used in an analysis engine processing the analysis target
	 *          specified and <code>false</code> if not
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return target instanceof CompilationUnitAnalysisTarget
				|| target instanceof JSPScriptletAnalysisTarget;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// A new auditor per context, with this rule as both settings holder and analysis source.
		return new LocalDeclarationCodeAuditor(this, context, this);
	}
}
