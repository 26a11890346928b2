/*
 * Each test parses a small source with bindings resolved against the running JVM's boot classpath
 * only, with no project, classpath or source path. It then checks what ASTNodeUtilities returns
 * for the nodes and bindings of that tree. useIn locates the argument of a use call inside a named
 * method, which is the starting point for the assignment lookups.
 */
package com.lanrivia.assist.eclipse.core.tests;

import static org.junit.Assert.*;

import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.junit.Test;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

/**
 * The branches of ASTNodeUtilities that its main callers (audit rules, data flow, test
 * generation) rest on.
 */
public class ASTNodeUtilitiesTest {

	private static CompilationUnit parse(String source) {
		// JLS latest with 17 compliance lets the parser accept any syntax the sources use.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		parser.setCompilerOptions(options);
		// Empty class and source paths plus true (the running VM's boot classpath) are what let
		// java.util and java.lang types resolve to bindings.
		parser.setEnvironment(new String[0], new String[0], null, true);
		// A unit name is required to resolve bindings for a source string; it matches the
		// top-level class A.
		parser.setUnitName("A.java");
		parser.setResolveBindings(true);
		parser.setSource(source.toCharArray());
		return (CompilationUnit) parser.createAST(null);
	}

	/** The latest earlier assignment wins, inside a nested block and inside a called method, but not inside a loop. */
	@Test
	public void mostRecentAssignment() {
		// In m, v is declared as 1, set to 2 in the if block and to 3 in the while loop, so the
		// expected answer is the assignment of 2. In n, x = 1 comes before set(), which assigns 5,
		// so 5 is expected. In o, w is declared with no initializer.
		CompilationUnit unit = parse("class A { int x;"
			+ " void m() { int v = 1; if (x > 0) { v = 2; } while (x > 1) { v = 3; } use(v); }"
			+ " void n() { x = 1; set(); use(x); }"
			+ " void o() { int w; use(w); }"
			+ " void set() { x = 5; } void use(int i) {} }");
		ASTNode v = ASTNodeUtilities.getMostRecentAssignment(useIn(unit, "m"));
		assertTrue(v instanceof Assignment);
		assertEquals("2", ((Assignment) v).getRightHandSide().toString());
		ASTNode x = ASTNodeUtilities.getMostRecentAssignment(useIn(unit, "n"));
		assertEquals("5", ((Assignment) x).getRightHandSide().toString());
		// With no assignment at all, the declaration fragment of w is the answer, even though it
		// has no initializer.
		assertTrue(ASTNodeUtilities.getMostRecentAssignment(useIn(unit, "o")) instanceof VariableDeclarationFragment);
	}

	private static SimpleName useIn(CompilationUnit unit, final String method) {
		final SimpleName[] found = new SimpleName[1];
		unit.accept(new ASTVisitor() {
			public boolean visit(MethodInvocation node) {
				// Only calls named use count, and only those whose enclosing method has the given
				// name; each method in the source has one such call.
				if (node.getName().getIdentifier().equals("use") && ASTNodeUtilities.getEnclosingMethod(node).getName().getIdentifier().equals(method))
					found[0] = (SimpleName) node.arguments().get(0);
				return true;
			}
		});
		// Null if no match; the cast above assumes the argument is a plain name.
		return found[0];
	}

	/** Methods are found by the signature forms the callers write, through supertypes; names are qualified without type arguments. */
	@Test
	public void signaturesAndNames() {
		// Field order matters: getFields()[0], [1] and [2] are e, c and l.
		CompilationUnit unit = parse("import java.util.*; class A { Map.Entry<String, List<String>>[] e; Calendar c; ArrayList<String> l; }");
		TypeDeclaration type = (TypeDeclaration) unit.types().get(0);
		ITypeBinding entries = type.getFields()[0].getType().resolveBinding();
		// Both type arguments are dropped but the array brackets stay: Map.Entry<String,
		// List<String>>[] becomes java.util.Map.Entry[].
		assertEquals("java.util.Map.Entry[]", ASTNodeUtilities.getFullyQualifiedName(entries));
		ITypeBinding calendar = type.getFields()[1].getType().resolveBinding();
		// "I" is the descriptor letter for int. Calendar has set(int, int) but no one-argument
		// set(int), so the second lookup is null.
		assertNotNull(ASTNodeUtilities.findMethod(calendar, "set(I,I)"));
		assertNull(ASTNodeUtilities.findMethod(calendar, "set(I)"));
		ITypeBinding list = type.getFields()[2].getType().resolveBinding();
		// On ArrayList<String>, add's declaration takes the erased element type, so its signature
		// is written with java.lang.Object.
		assertEquals("add(java.lang.Object)", ASTNodeUtilities.computeSignature(ASTNodeUtilities.findMethod(list, "add(java.lang.Object)").getMethodDeclaration()));
		// The Q...; form, a JDT unresolved type signature, is accepted for the parameter as well.
		assertNotNull(ASTNodeUtilities.findMethod(list, "indexOf(Qjava.lang.Object;)"));
		assertEquals("size()", ASTNodeUtilities.computeSignature(ASTNodeUtilities.findMethod(list, "size()"), false));
		// Collection is not ArrayList's direct superclass, so the search must climb through its
		// supertypes.
		assertNotNull(ASTNodeUtilities.findSupertype(list, "java.util.Collection"));
		assertTrue(ASTNodeUtilities.overridesMethod(ASTNodeUtilities.findMethod(list, "size()")));
	}
}
