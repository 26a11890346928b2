package com.lanrivia.eclipse.analysis.similarcode.refactoring.cases;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.IdenticalStaticMethodsPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.ChangeMethodAcessibilityProcessor;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.DeleteMethodProcessor;
import com.lanrivia.eclipse.analysis.similarcode.util.CompilationUnitUsingMethodIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * This is implementation of "Merge Identical Static Methods" test case.
 * It represents solution for "Should be a single method defined in class X"  
 */
public class MergeStaticMethodsCase implements IRefactoringCase
{
	public MergeStaticMethodsCase()
	{
	}

	/**
	 * Perform refactoring (i.e. modify source in appropriate files)
	 * @param somePossibility is a possibility (contains list of locations)
	 * @param variant is a variant (contains preferences)
	 * @return collection of TextFileChange. It is than used by Eclipse to perform actual changes in files and
	 *   to support undo/redo.  
	 */
	public Collection refactor( Possibility somePossibility, Variant variant )
	{
		// The parser cache is cleared before and after, so units parsed by an earlier run are not
		// reused.
		AstParser.clearCache();
		IdenticalStaticMethodsPossibility possibility = (IdenticalStaticMethodsPossibility)somePossibility;

		// The variant index selects the surviving method; every other location's method is
		// removed.
		int useClassIndex = variant.getIndex();

		List locations = possibility.getLocations();

		RefactoringLocation keptLocation = (RefactoringLocation)locations.get( useClassIndex );
		MethodDeclaration keptMethod = keptLocation.getMethod();

		// Class name of a winner.
		AstUtil.getMethodClassQualifiedName(keptMethod);
		
		ChangeManager changeManager = new ChangeManager();
		Collection methods = new ArrayList();

		// Replace usages of inferior methods with usages of superior method.				
		for( int i=0; i<locations.size(); i++ )
		{
			if( i != useClassIndex )
			{
				RefactoringLocation location = (RefactoringLocation)locations.get( i );
				MethodDeclaration method = location.getMethod();
				methods.add( method );

				MergeStaticMethodCompilationUnitIteration replaceMethodReferencesIteration = new MergeStaticMethodCompilationUnitIteration( keptMethod, method );
				// Runs the replacement iteration in each compilation unit that uses this method.
				CompilationUnitUsingMethodIterator iterator = new CompilationUnitUsingMethodIterator( method );
				iterator.iterate( replaceMethodReferencesIteration );
			}
		}

		// Now remove all inferior methods.
		for( int i=0; i<locations.size(); i++ )
		{
			if( i != useClassIndex )
			{
				RefactoringLocation location = (RefactoringLocation)locations.get( i );
				MethodDeclaration method = location.getMethod();

				new MergeStaticMethodCompilationUnitIteration( keptMethod, method );
				ICompilationUnit iunit = location.getCompilationUnit();
				// The deletion is recorded on the unit returned by AstParser and committed with
				// the other changes at the end.
				CompilationUnit unit = AstParser.parseCompilationUnitNode( iunit );

				DeleteMethodProcessor deleteMethodProcessor = new DeleteMethodProcessor( iunit, unit, method );
				deleteMethodProcessor.process();
			}
		}

		// Make the kept method public.
		ICompilationUnit iunit = keptLocation.getCompilationUnit();
		// The kept method is made public so that the redirected callers in other classes can reach
		// it.
		CompilationUnit unit = AstParser.parseCompilationUnitNode( iunit );

		ChangeMethodAcessibilityProcessor changeAccessProcessor = 
			new ChangeMethodAcessibilityProcessor( keptLocation.getCompilationUnit(), unit, keptMethod, Modifier.PUBLIC );
		changeAccessProcessor.process();

		// Every unit touched by the three passes is turned into text changes at once.
		AstParser.commitChanges( changeManager );
		AstParser.clearCache();
		
		return changeManager.getChanges();
	}
}
