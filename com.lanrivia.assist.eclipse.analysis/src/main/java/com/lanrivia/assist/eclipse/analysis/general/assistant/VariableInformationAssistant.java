/*
 * Walks a Java syntax tree and keeps a chain of VariableScope objects that mirrors its nesting,
 * recording which variables are defined, assigned and referenced in each scope. Each visit for a
 * compilation unit, type, method, catch clause, block or loop pushes a scope, and the matching
 * endVisit pops it through exitScope. Field uses are charged to the scope of the field's declaring
 * type, looked up by fully qualified name. Registered VariableScopeListeners hear about entered
 * and exited scopes and new definitions, but only those whose analyzer is among the context's
 * analyzers for the current target. setContext must run before any visit, because it installs the
 * root scope that the visit methods read through currentScope.
 */
package com.lanrivia.assist.eclipse.analysis.general.assistant;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

public class VariableInformationAssistant extends CompilationUnitAnalysisAssistant {

	/**
	 * Innermost open scope; every enter replaces it and exitScope restores its outer scope, so
	 * visits and endVisits must pair exactly.
	 */
	private VariableScope currentScope;
	/**
	 * Scopes of named types built ahead of the walk, keyed by fully qualified name, so entering a
	 * type reuses the scope already linked into the tree.
	 */
	private HashMap /* String, VariableScope */typeScopes = new HashMap();
	/**
	 * Notified in registration order on each scope change and definition.
	 */
	private List /* VariableScopeListener */listeners = new ArrayList();

	public VariableInformationAssistant() {}

	/**
	 * Setting currentScope to null first gives the new "<undefined>" root no outer scope, which
	 * exitScope uses to detect the end of a unit; kind 0 lets the compilation unit scope link
	 * under it.
	 */
	public void setContext(AnalysisContext newContext) {
		super.setContext(newContext);

		this.currentScope = null;
		enterScope(null, "<undefined>", 0, false, false);
	}

	/**
	 * Gets the current scope for the most recently visited node. For example, if the visit()
	 * method for a type or method declaration has been called, then the scope for that
	 * type or method will be returned.
	 * 
	 * @return the current scope
	 */
	public VariableScope getCurrentScope() {
		return currentScope;
	}

	public void addScopeListener(VariableScopeListener listener) {
		listeners.add(listener);
		// Listener count is traced to watch for listeners that are never removed.
		Tracer
			.trace("com.lanrivia.assist.eclipse.analysis/debug/memory/usage", "add: listeners.size() = " + listeners.size());
	}

	public void removeScopeListener(VariableScopeListener listener) {
		listeners.remove(listener);
		Tracer.trace(
			"com.lanrivia.assist.eclipse.analysis/debug/memory/usage",
			"remove: listeners.size() = " + listeners.size());
	}

	/**
	 * Three cases: a null binding gets a fresh static "<null>" scope; an anonymous class gets a
	 * new scope each time, neither cached nor linked as an inner scope; a named type reuses its
	 * cached scope, or builds one here when it was not reached from the unit's top-level types,
	 * such as a local class.
	 */
	private void enterTypeScope(ASTNode definingNode, ITypeBinding typeBinding) {
		VariableScope newScope;
		if (typeBinding == null) {
			newScope = new VariableScope(currentScope, definingNode, "<null>", 0, false, true);
		} else if (typeBinding.isAnonymous()) {
			newScope = new VariableScope(currentScope, definingNode, typeBinding, false);
		} else {
			String scopeName = ASTNodeUtilities.getFullyQualifiedName(typeBinding);
			newScope = (VariableScope) typeScopes.get(scopeName);
			if (newScope == null) {
				newScope = createTypeScope(currentScope, definingNode, typeBinding);
			}
		}

		// No addInnerScope call here; named types were linked when created, and the other two
		// cases stay reachable only through the outer-scope chain.
		currentScope = newScope;

		AnalysisContext context = getContext();
		for (int i = 0; i < listeners.size(); ++i) {
			VariableScopeListener listener = (VariableScopeListener) listeners.get(i);
			Analyzer analyzer = listener.getAnalyzer();
			// Listeners whose analyzer is not running on this target are skipped, and the context
			// names each listener's analyzer while its callback runs.
			if (context.getAnalyzersForTarget().contains(analyzer)) {
				context.setCurrentAnalyzer(analyzer);
				try {
					listener.enteringScope(currentScope);
				} catch (Throwable exception) {
					Logger.log("Exception while entering scope", exception);
				}
			}
		}
		// Reset so no later work is attributed to the last listener's analyzer.
		context.setCurrentAnalyzer(null);
	}

	/**
	 * Cached by fully qualified name. The scope is linked as an inner scope only under a kind-0
	 * parent. Member types are built recursively with a null defining node, which their scope keeps
	 * when the type is visited.
	 */
	private VariableScope createTypeScope(
		VariableScope parentScope,
		ASTNode definingNode,
		ITypeBinding typeBinding) {
		String scopeName = ASTNodeUtilities.getFullyQualifiedName(typeBinding);
		VariableScope newScope =
			new VariableScope(
				parentScope,
				definingNode,
				typeBinding,
				Modifier.isStatic(typeBinding.getDeclaredModifiers()));
		typeScopes.put(scopeName, newScope);
		if (parentScope != null && parentScope.getKind() == 0) {
			parentScope.addInnerScope(newScope);
		}
		// Recursion pre-builds every member type at any depth: for A containing B containing C,
		// three scopes are cached, with C linked under B only if B's kind is 0.
		ITypeBinding[] declaredTypes = typeBinding.getDeclaredTypes();
		for (int i = 0; i < declaredTypes.length; ++i) {
			createTypeScope(newScope, null, declaredTypes[i]);
		}
		return newScope;
	}

	/**
	 * A new scope becomes an inner scope only when both it and its parent have kind 0, e.g. the
	 * root and a compilation unit; method, catch, block and loop scopes are joined only by the
	 * outer-scope link.
	 */
	private void enterScope(ASTNode definingNode, String scopeName, int kind, boolean isLoopScope, boolean isStatic) {
		VariableScope newScope =
			new VariableScope(currentScope, definingNode, scopeName, kind, isLoopScope, isStatic);
		if (currentScope != null
			&& currentScope.getKind() == 0
			&& kind == 0) {
			currentScope.addInnerScope(newScope);
		}
		currentScope = newScope;
		AnalysisContext context = getContext();
		for (int i = 0; i < listeners.size(); ++i) {
			VariableScopeListener listener = (VariableScopeListener) listeners.get(i);
			Analyzer analyzer = listener.getAnalyzer();
			if (context.getAnalyzersForTarget().contains(analyzer)) {
				context.setCurrentAnalyzer(analyzer);
				try {
					listener.enteringScope(currentScope);
				} catch (Throwable exception) {
					// The message adds the audited resource's location so a failing listener can
					// be traced to a file.
					Logger.log(
						"Exception while entering scope, while auditing "
							+ getContext().getCurrentTarget().getResource().getLocation(),
						exception);
				}
			}
		}
		context.setCurrentAnalyzer(null);
	}

	private void exitScope() {
		AnalysisContext context = getContext();
		for (int i = 0; i < listeners.size(); ++i) {
			VariableScopeListener listener = (VariableScopeListener) listeners.get(i);
			Analyzer analyzer = listener.getAnalyzer();
			if (context.getAnalyzersForTarget().contains(analyzer)) {
				context.setCurrentAnalyzer(analyzer);
				try {
					// Listeners see the closing scope while it is still current, before it is told
					// it is exiting and popped.
					listener.exitingScope(currentScope);
				} catch (Throwable exception) {
					Logger.log("Exception while entering scope", exception);
				}
			}
		}
		context.setCurrentAnalyzer(null);
		currentScope.exitingScope();
		currentScope = currentScope.getOuterScope();
		// Back at the outermost scope: release everything collected for this unit
		if (currentScope != null && currentScope.getOuterScope() == null) {
			currentScope.clear();
			typeScopes.clear();
		}
	}

	/**
	 * True only for the assigned side itself, not for names nested inside it such as the array in
	 * a[i] = x.
	 */
	private boolean isAssignmentLHS(ASTNode node) {
		ASTNode parent = node.getParent();
		if (parent instanceof Assignment && ((Assignment) parent).getLeftHandSide() == node) {
			return true;
		}
		return false;
	}

	/**
	 * True when the name is the rightmost part of a qualified name, which
	 * referenced(QualifiedName) handles instead.
	 */
	private boolean isQualifiedNameName(SimpleName node) {
		ASTNode parent = node.getParent();
		if (parent instanceof QualifiedName && ((QualifiedName) parent).getName() == node) {
			return true;
		}
		return false;
	}

	private boolean isFieldAccessName(SimpleName node) {
		ASTNode parent = node.getParent();
		if (parent instanceof FieldAccess && ((FieldAccess) parent).getName() == node) {
			return true;
		}
		return false;
	}

	/**
	 * The scope records the definition before listeners are told, so they can query it; unlike the
	 * enter and exit paths, a listener exception here is not caught.
	 */
	private void defined(SimpleName variable) {
		AnalysisContext context = getContext();
		currentScope.defined(variable);
		for (int i = 0; i < listeners.size(); ++i) {
			VariableScopeListener listener = (VariableScopeListener) listeners.get(i);
			Analyzer analyzer = listener.getAnalyzer();
			if (context.getAnalyzersForTarget().contains(analyzer)) {
				context.setCurrentAnalyzer(analyzer);
				listener.variableDefined(currentScope, variable);
			}
		}
		context.setCurrentAnalyzer(null);
	}

	/**
	 * Simple names go to the current scope; a qualified name or field access is charged to its
	 * field's declaring type scope when that scope is found. Other targets, such as array
	 * elements, are ignored.
	 */
	public void assigned(Expression target) {
		if (target instanceof SimpleName) {
			currentScope.assigned((SimpleName) target);
		} else if (target instanceof QualifiedName) {
			IBinding binding = ((QualifiedName) target).resolveBinding();
			if (binding instanceof IVariableBinding) {
				IVariableBinding variable = (IVariableBinding) binding;
				if (variable.isField()) {
					VariableScope typeScope =
						currentScope.getScopeForType(
							ASTNodeUtilities.getFullyQualifiedName(variable.getDeclaringClass()));
					if (typeScope != null) {
						typeScope.assigned(((QualifiedName) target).getName());
					}
				}
			}
		} else if (target instanceof FieldAccess) {
			FieldAccess access = (FieldAccess) target;
			ITypeBinding typeBinding = access.getExpression().resolveTypeBinding();
			SimpleName fieldName = access.getName();
			IVariableBinding variable =
				ASTNodeUtilities.findField(typeBinding, fieldName.getIdentifier());
			if (variable != null) {
				VariableScope typeScope =
					currentScope.getScopeForType(
						ASTNodeUtilities.getFullyQualifiedName(variable.getDeclaringClass()));
				if (typeScope != null) {
					typeScope.assigned(fieldName);
				}
			}
		}
	}

	/**
	 * Records the field, then walks left through the qualifier: for a.b.c, c is charged to its
	 * declaring type, then a.b repeats the process for b, and a ends in the current scope as a
	 * simple name.
	 */
	public void referenced(QualifiedName node) {
		IBinding binding = node.resolveBinding();
		if (binding instanceof IVariableBinding) {
			IVariableBinding variable = (IVariableBinding) binding;
			if (variable.isField()) {
				ITypeBinding declaringClass = variable.getDeclaringClass();
				if (declaringClass != null) {
					String className = ASTNodeUtilities.getFullyQualifiedName(declaringClass);
					VariableScope typeScope = currentScope.getScopeForType(className);
					if (typeScope != null) {
						typeScope.referenced(node.getName());
					}
				}
			}
		}
		Name qualifier = node.getQualifier();
		if (qualifier instanceof SimpleName) {
			referenced((SimpleName) qualifier);
		} else if (qualifier instanceof QualifiedName) {
			referenced((QualifiedName) qualifier);
		}
	}

	public void referenced(SimpleName node) {
		currentScope.referenced(node);
	}

	/**
	 * Used when a name is bound and used implicitly, with no separate assignment or reference node
	 * in the tree.
	 */
	public void assignedAndReferenced(SimpleName name) {
		assigned(name);
		referenced(name);
	}

	// AST node visitation methods

	public boolean visit(AnnotationTypeDeclaration node) {
		enterTypeScope(node, node.resolveBinding());
		return true;
	}

	public void endVisit(AnnotationTypeDeclaration node) {
		exitScope();
	}

	public boolean visit(AnonymousClassDeclaration node) {
		enterTypeScope(node, node.resolveBinding());
		return true;
	}

	public void endVisit(AnonymousClassDeclaration node) {
		exitScope();
	}

	/**
	 * Recorded at endVisit so the right-hand side's references are seen before the target counts
	 * as assigned.
	 */
	public void endVisit(Assignment node) {
		assigned(node.getLeftHandSide());
	}

	public boolean visit(Block node) {
		// Blocks and loops inherit the static flag from the enclosing scope, so code in a static
		// method stays static.
		enterScope(node, "<block>", 2, false, currentScope.isStatic());
		return true;
	}

	public void endVisit(Block node) {
		exitScope();
	}

	public boolean visit(CatchClause node) {
		enterScope(node, "<catch>", 1, false, currentScope.isStatic());
		return true;
	}

	public void endVisit(CatchClause node) {
		// A catch parameter is always bound by the throw, so it is never reported as unassigned or
		// unused.
		assignedAndReferenced(node.getException().getName());
		exitScope();
	}

	public boolean visit(CompilationUnit node) {
		// Scopes for every top-level type and its members are built before descending; a type
		// without a binding is reported as an incomplete-bindings violation and skipped.
		enterScope(node, getContext().getCurrentTarget().getName(), 0, false, false);
		for (Iterator types = node.types().iterator(); types.hasNext();) {
			AbstractTypeDeclaration type = (AbstractTypeDeclaration) types.next();
			ITypeBinding typeBinding = type.resolveBinding();
			if (typeBinding == null) {
				((AuditContext) getContext()).addIncompleteBindingsViolation();
				continue;
			}
			createTypeScope(currentScope, type, typeBinding);
		}
		return true;
	}

	public void endVisit(CompilationUnit node) {
		exitScope();
	}

	public boolean visit(DoStatement node) {
		enterScope(node, "<do>", 2, true, currentScope.isStatic());
		return true;
	}

	public void endVisit(DoStatement node) {
		exitScope();
	}

	public boolean visit(EnhancedForStatement node) {
		enterScope(node, "<for>", 2, true, currentScope.isStatic());
		return true;
	}

	public void endVisit(EnhancedForStatement node) {
		// The loop variable is given a value and used by the loop on every pass, so both are
		// recorded.
		assigned(node.getParameter().getName());
		referenced(node.getParameter().getName());
		exitScope();
	}

	public boolean visit(EnumDeclaration node) {
		enterTypeScope(node, node.resolveBinding());
		return true;
	}

	public void endVisit(EnumDeclaration node) {
		exitScope();
	}

	public boolean visit(FieldAccess node) {
		// An assigned field access is left to endVisit(Assignment), so a write is not also counted
		// as a read.
		if (!isAssignmentLHS(node)) {
			ITypeBinding typeBinding = node.getExpression().resolveTypeBinding();
			SimpleName fieldName = node.getName();
			IVariableBinding variable =
				ASTNodeUtilities.findField(typeBinding, fieldName.getIdentifier());
			if (variable != null) {
				VariableScope typeScope =
					currentScope.getScopeForType(
						ASTNodeUtilities.getFullyQualifiedName(variable.getDeclaringClass()));
				if (typeScope != null) {
					typeScope.referenced(fieldName);
				}
			}
		}
		return true;
	}

	public boolean visit(ForStatement node) {
		enterScope(node, "<for>", 2, true, currentScope.isStatic());
		return true;
	}

	public void endVisit(ForStatement node) {
		exitScope();
	}

	public boolean visit(MethodDeclaration node) {
		enterScope(node, node.getName().getIdentifier(), 1, false, Modifier
			.isStatic(node.getModifiers()));
		return true;
	}

	public void endVisit(MethodDeclaration node) {
		// Abstract and native methods have no body, so their parameters are marked assigned and
		// referenced to avoid unused reports.
		if (ASTNodeUtilities.isAbstract(node) || Modifier.isNative(node.getModifiers())) {
			currentScope.allAssignedAndReferenced();
		}
		exitScope();
	}

	/**
	 * Increment and decrement operators count as assignments of their operand.
	 */
	public void endVisit(PostfixExpression node) {
		assigned(node.getOperand());
	}

	public void endVisit(PrefixExpression node) {
		assigned(node.getOperand());
	}

	public boolean visit(QualifiedName node) {
		// Only the outermost qualified name is handled, since referenced(QualifiedName) already
		// walks its qualifiers.
		if (!(node.getParent() instanceof QualifiedName) && !isAssignmentLHS(node)) {
			referenced(node);
		}
		return true;
	}

	public boolean visit(SimpleName node) {
		// Skipped names are covered elsewhere: qualified-name and field-access parts, the name now
		// being declared, and plain assignment targets.
		if (!isQualifiedNameName(node)
			&& !isFieldAccessName(node)
			&& !currentScope.isDefining(node.getIdentifier())
			&& !isAssignmentLHS(node)) {
			referenced(node);
		}
		return true;
	}

	public boolean visit(SingleVariableDeclaration node) {
		SimpleName name = node.getName();
		// enterDefinition keeps visit(SimpleName) from counting the declared name as a reference
		// until endVisit calls exitDefinition.
		currentScope.enterDefinition(name.getIdentifier());
		defined(name);
		if (node.getInitializer() != null) {
			assigned(name);
		}
		return true;
	}

	public void endVisit(SingleVariableDeclaration node) {
		currentScope.exitDefinition(node.getName().getIdentifier());
	}

	public boolean visit(TypeDeclaration node) {
		enterTypeScope(node, node.resolveBinding());
		return true;
	}

	public void endVisit(TypeDeclaration node) {
		exitScope();
	}

	public boolean visit(VariableDeclarationFragment node) {
		SimpleName name = node.getName();
		currentScope.enterDefinition(name.getIdentifier());
		defined(name);
		return true;
	}

	public void endVisit(VariableDeclarationFragment node) {
		// Handled at endVisit so the initializer's own references are recorded before the variable
		// counts as assigned.
		if (node.getInitializer() != null) {
			assigned(node.getName());
		}
		currentScope.exitDefinition(node.getName().getIdentifier());
	}

	public boolean visit(WhileStatement node) {
		enterScope(node, "<while>", 2, true, currentScope.isStatic());
		return true;
	}

	public void endVisit(WhileStatement node) {
		exitScope();
	}

}
