/*
 * Redirects every call to one method so that it is made through the class that declares another
 * method, and returns the edit from apply. A nested visitor first collects all invocations whose
 * resolved binding key matches the method to replace. Then an import for the new class is added if
 * needed, and each call's receiver is set to that class's simple name.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.text.edits.TextEdit;

public class ReplaceMethodCallProcessor extends AstProcessor {

	private final IMethodBinding methodToReplace;
	private final IMethodBinding replacingMethod;

	public ReplaceMethodCallProcessor(ICompilationUnit iunit, CompilationUnit unit,
			IMethodBinding methodToReplace, IMethodBinding replacingMethod) {
		super(iunit, unit);
		this.methodToReplace = methodToReplace;
		this.replacingMethod = replacingMethod;
	}

	public TextEdit process() {
		MethodCallFinder finder = new MethodCallFinder(this, methodToReplace);
		unit.accept(finder);
		List calls = finder.getMethodInvocations();
		AST ast = unit.getAST();
		
		// The import is added only when at least one call was found and the declaring class has a
		// package. It is the qualified name of the declaring class, e.g. "p.Util" or "p.Outer.Util".
		if (calls.size() > 0 && !replacingMethod.getDeclaringClass().getPackage().isUnnamed()) {
			String qname = replacingMethod.getDeclaringClass().getQualifiedName();
			AstUtil.addImport(unit, qname);
		}
		// All calls are collected before any change is made, so the visitor never walks a tree
		// that is being altered.
		for (int i = 0; i < calls.size(); i++) {
			MethodInvocation call = (MethodInvocation) calls.get(i);
			
			// Only the receiver changes, not the method name or the arguments: f(x) or a.f(x)
			// becomes Util.f(x), using the simple name even for a nested class.
			call.setExpression(ast.newSimpleName(replacingMethod.getDeclaringClass().getName()));
		}
	
		return apply(unit);
	}
	static class MethodCallFinder extends ASTVisitor {
		List methodInvocations;
		private final IMethodBinding method;
		final ReplaceMethodCallProcessor processor;

		public MethodCallFinder(ReplaceMethodCallProcessor processor, IMethodBinding method) {
			this.processor = processor;
			this.methodInvocations = new ArrayList();
			this.method = method;
		}

		public boolean visit(MethodInvocation node) {
			// A call whose binding cannot be resolved gives null and is skipped.
			IMethodBinding mb = node.resolveMethodBinding();

			if (mb != null && mb.getKey().equals(method.getKey())) {
				methodInvocations.add(node);
			}
			return super.visit(node);
		}

		public List getMethodInvocations() {return methodInvocations;}
	}
}
