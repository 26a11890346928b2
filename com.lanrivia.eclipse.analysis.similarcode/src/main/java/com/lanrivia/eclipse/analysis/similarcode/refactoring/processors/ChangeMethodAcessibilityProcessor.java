/*
 * Rewrites the access modifier of one method declaration in a compilation unit's AST and returns
 * the resulting text edit. The constructor keeps the method's binding and checks the requested
 * modifier. process then finds the declaration in unit by binding key, replaces its first public,
 * protected or private keyword or inserts one at the front, and hands the tree to apply.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.text.edits.TextEdit;

/**
 * Changes access of methods f(.., ) to the requested access (public, protected or private).
 * 
 */
public class ChangeMethodAcessibilityProcessor extends AstProcessor {

	private IMethodBinding method;
	private final int modifier;

	public ChangeMethodAcessibilityProcessor(ICompilationUnit iunit, CompilationUnit unit,
			MethodDeclaration method, int modifier) {
		super(iunit, unit);
		this.method = method.resolveBinding();
		this.modifier = modifier;
		// Only a single access flag passes; a combined value such as Modifier.PUBLIC |
		// Modifier.STATIC equals none of the three and is rejected.
		if (modifier == Modifier.PROTECTED || modifier == Modifier.PRIVATE || modifier == Modifier.PUBLIC) {
		}
		else {
			throw new IllegalArgumentException("public/protected/private required");
		}
	}

	public static void test() {
	}
	
	/**
	 * Gives the method the requested access, replacing its current access modifier if any
	 */
	public TextEdit process() {
		TextEdit edit = null;
		AST ast = unit.getAST();

		MethodFinder finder = new MethodFinder(method);
		unit.accept(finder);
		MethodDeclaration method = finder.getMethod();

		if (method == null) {
			System.out.println("Method " + method + " not found in unit " + iunit.getElementName());
			return null;
		}
		
		List modifiers = method.modifiers();
		Modifier old = null;
		for (int i = 0; i < modifiers.size(); i++) {
			// The modifiers list can also hold annotations, which are skipped here.
			if (!(modifiers.get(i) instanceof Modifier)) continue;
			Modifier m = (Modifier) modifiers.get(i);
			if (m.isPublic() || m.isProtected() || m.isPrivate()) {
				old = m;
				break;
			}
		}

		AstParser.modify(unit);
		Modifier pub = ast.newModifier(Modifier.ModifierKeyword.fromFlagValue(modifier));
		if (old == null) {
			// Index 0 puts the keyword before the other modifiers, so static void f() becomes
			// private static void f().
			modifiers.add(0, pub);
		}
		else {		
			modifiers.set(modifiers.indexOf(old), pub);
		}
		
		edit = apply(unit);
		return edit;
	}

}
