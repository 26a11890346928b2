package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.text.edits.TextEdit;

/**
 * Builds a public static void method with no parameters from copies of the given nodes, and
 * appends it to the class enclosing a given method.
 */
public class CreateMethodProcessor extends AstProcessor {

	private final String methodName;
	private final IMethodBinding methodBindingWithinClassOfInterest;
	private final ASTNode[] statements;
	private MethodDeclaration methodDeclaration;
	private TypeDeclaration type;

	/**
	 * Creates method declaration with the given name, containing the given
	 * statements. The method is created as public static in
	 * <code>type</code> class. <code>methodBindingWithinClassOfInterest</code>
	 * must be the method within <code>type</code> which ASTNodes belong to.
	 */
	public CreateMethodProcessor(ICompilationUnit iunit, CompilationUnit unit,
			IMethodBinding methodBindingWithinClassOfInterest, String methodName, ASTNode[] nodes) {
		super(iunit, unit);
		this.methodBindingWithinClassOfInterest = methodBindingWithinClassOfInterest;
		this.methodName = methodName;
		this.statements = nodes;
	}

	public TextEdit process() {
		AST ast = unit.getAST();
		// The method is located by binding key, so the target class is the one in this unit's AST
		// and not in the AST the nodes came from.
		MethodFinder finder = new MethodFinder(methodBindingWithinClassOfInterest);
		unit.accept(finder);
		MethodDeclaration md = finder.getMethod();
		// When the method is not in this unit, nothing is created, and getType and
		// getMethodDeclaration stay null.
		if (md == null) {
			System.out.println("Method not found: " + methodBindingWithinClassOfInterest);
			return null;
		}
		
		type = AstUtil.getEnclosingClass(md);
		methodDeclaration = ast.newMethodDeclaration();
		methodDeclaration.setConstructor(false);
		List modifiers = methodDeclaration.modifiers();
		modifiers.add(ast.newModifier(Modifier.ModifierKeyword.PUBLIC_KEYWORD));
		modifiers.add(ast.newModifier(Modifier.ModifierKeyword.STATIC_KEYWORD));
		methodDeclaration.setName(ast.newSimpleName(methodName));
		// The new method takes no parameters and returns nothing. The copied statements cannot use
		// locals of the original method or hand back a value.
		methodDeclaration.setReturnType2(ast.newPrimitiveType(PrimitiveType.VOID));
		Block body = ast.newBlock();
		for (int i = 0; i < statements.length; i++) {
			ASTNode node = statements[i];
			// A node can have only one parent and must belong to the same AST. Copying leaves the
			// original statements in place.
			body.statements().add(ASTNode.copySubtree(ast, node));
		}
		methodDeclaration.setBody(body);
		
		// The AST is changed directly and the new method becomes the last body declaration. null
		// is returned, so callers reach the result through the getters.
		type.bodyDeclarations().add(methodDeclaration);
		
		return null;
	}
	
	/**
	 * Returns created method declaration. Do not use before
	 * {@link #process()} succesfully completed.
	 */
	public MethodDeclaration getMethodDeclaration() {
		return methodDeclaration;
	}
	
	/**
	 * Returns class, which new method has been added to. Do not use before
	 * {@link #process()} succesfully completed.
	 */
	public TypeDeclaration getType() {
		return type;
	}
}
