/*
 * Passes a method declaration only when it refers to no field declared by the method's own class.
 * The method's binding gives that class. A RefsChecker visitor walks the whole declaration and
 * collects variable bindings of that class's fields, and an empty collection means success. Any
 * other node fails.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Checks whether a selected node is a method declaration node and that it does
 * not refer to local class variables.
 * 
 */
public class NoLocalRefs extends NodePossibilityChecker {

	public NoLocalRefs() {
	}

	public NoLocalRefs(ASTNode node) {
		super(node);
	}

	/**
	 * @see IPossibilityChecker#check()
	 */
	public CheckResult check() {
		if (node != null && node instanceof MethodDeclaration) {
			MethodDeclaration method = (MethodDeclaration) node;

			// The AST must have been built with binding resolution. The declaring class found here
			// is what each field reference is compared against.
			IMethodBinding methodBinding = method.resolveBinding();
			ITypeBinding localClass = methodBinding.getDeclaringClass();

			RefsChecker refsChecker = new RefsChecker(this, localClass);

			method.accept(refsChecker);

			List localRefs = refsChecker.getLocalRefs();
			return new CheckResult(localRefs.size() == 0);
		}
		return new CheckResult(false);
	}

	static class RefsChecker extends ASTVisitor {
		List localRefs;
		ITypeBinding localClass;
		final NoLocalRefs owner;

		public RefsChecker(NoLocalRefs refs, ITypeBinding localClass) {
			this.owner = refs;
			this.localRefs = new ArrayList();
			this.localClass = localClass;
		}

		public boolean visit(SimpleName node) {
			IBinding binding = node.resolveBinding();
			if (!(binding instanceof IVariableBinding)) {
				return true;
			}
			IVariableBinding varBinding = (IVariableBinding) binding;
			// A field inherited from a superclass reports that superclass here, so it does not
			// count as local.
			ITypeBinding declaringClass = varBinding.getDeclaringClass();
			//not a field, e.g. a local variable or parameter
			if (declaringClass == null) {
				return true;
			}
			// Every occurrence is added, so a field used twice appears twice. check only tests
			// whether the list is empty.
			if (declaringClass.equals(localClass)) {
				localRefs.add(varBinding);
				System.out.println("  local binding found: " + varBinding);
			}
			return true;
		}

		public List getLocalRefs() {
			return localRefs;
		}
	}
}
