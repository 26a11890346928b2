package com.lanrivia.eclipse.analysis.similarcode.refactoring.cases;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.ReplaceMethodCallProcessor;
import com.lanrivia.eclipse.analysis.similarcode.util.ICompilationUtitIteration;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Iterates through all compilation units and replaces all method references
 *   of inferior method in given class with method references of superior method.
 * It is used by MergeStaticMethodsCase.
 */
public class MergeStaticMethodCompilationUnitIteration implements ICompilationUtitIteration
{
	/**
	 * Superior method.
	 */
	private final MethodDeclaration keptMethod;

	/**
	 * The inferior method whose call sites are redirected to keptMethod.
	 */
	MethodDeclaration methodToReplace;
	
	/**
	 * Constructor.
	 */
	public MergeStaticMethodCompilationUnitIteration( MethodDeclaration keptMethod, MethodDeclaration methodToReplace )
	{
		this.keptMethod = keptMethod;
		this.methodToReplace = methodToReplace;
	}

	/**
	 * Method of iterator. We should override it to perform desired operations 
	 * on given compilation unit.
	 *   
	 * @param iunit is the AST which is subject to iteration. iunit is not modified.
	 * @param unit is modifiable representation of the same AST (their content is exactly same).
	 */
	public void run( ICompilationUnit iunit, CompilationUnit unit )
	{
		// Switch compilation unit to overwriting mode.
		AstParser.modify( unit );

		// Bindings are passed, so calls are identified by resolved method rather than by name.
		ReplaceMethodCallProcessor processor = new ReplaceMethodCallProcessor( iunit, unit, methodToReplace.resolveBinding(), keptMethod.resolveBinding() );
		processor.process();
		// apply must follow process, which finds the calls to replace.
		processor.apply( unit );
	}
}
