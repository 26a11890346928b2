/*
 * Replaces each matched code region with a call to one new static method. The variant picks which
 * location hosts the method. Each location's unit is parsed through AstParser's cache and switched
 * to modifying mode. Its matched statements are removed and a call statement is inserted in their
 * place. In the host location the removed nodes also become the body of the new method. AstParser
 * then commits all modified units into a ChangeManager, whose TextFileChanges are returned.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.cases;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.StaticMethodExtractionPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.CreateMethodProcessor;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.DeleteNodesInRangeProcessor;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ExtractStaticMethodCase implements IRefactoringCase
{
	public ExtractStaticMethodCase()
	{
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.IRefactoringCase#refactor(com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility, com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant)
	 */
	public Collection refactor( Possibility somePpossibility, Variant variant )
	{
		// Start from an empty parser cache so units parsed by an earlier refactoring are not
		// reused with stale edits.
		AstParser.clearCache();
		ChangeManager changeManager = new ChangeManager();
		
		StaticMethodExtractionPossibility possibility = (StaticMethodExtractionPossibility)somePpossibility;

		int useClassIndex = variant.getIndex();

		List locations = possibility.getLocations();

		RefactoringLocation targetLocation = (RefactoringLocation)locations.get( useClassIndex );
		// Binding of the method at the chosen location; CreateMethodProcessor receives it to place
		// the new method.
		IMethodBinding methodBinding = targetLocation.getMethod().resolveBinding();
		targetLocation.getCompilationUnit();

		// The call qualifier comes from the type that directly declares the chosen method, so
		// every location calls the same class.
		TypeDeclaration typeDeclaration = (TypeDeclaration)( targetLocation.getMethod().getParent() );

		for( int i=0; i<locations.size(); i++ )
		{
			RefactoringLocation location = (RefactoringLocation)locations.get( i );
			IMatchedRegion region = location.getRegion();

			CompilationUnit unit = AstParser.parseCompilationUnitNode( location.getCompilationUnit() );
			AstParser.modify( unit );

			location.getMethod();
			DeleteNodesInRangeProcessor deleteNodesProcessor = new DeleteNodesInRangeProcessor( location.getCompilationUnit(), unit, region );
			deleteNodesProcessor.process();
			ASTNode[] nodes = deleteNodesProcessor.getNodes();
			AST ast = unit.getAST();
			ExpressionStatement expressionStatement = AstUtil.createMethodInvocation( ast, typeDeclaration, possibility.getMethodName() );
			Block block = deleteNodesProcessor.getBlock();
			// The call goes into the same block at the index reported by the delete processor, so
			// it takes the place of the removed statements.
			block.statements().add( deleteNodesProcessor.getIndex(), expressionStatement );
			
			// Only the chosen location gets the new method built from the removed nodes; there the
			// create processor's apply runs instead of the delete processor's.
			if( i == useClassIndex )
			{
				CreateMethodProcessor createMethodProcessor = new CreateMethodProcessor( location.getCompilationUnit(), unit, methodBinding, possibility.getMethodName(), nodes ); 
				createMethodProcessor.process();
				createMethodProcessor.apply( unit );
			}
			else
			{
				deleteNodesProcessor.apply( unit );
			}
		}
		
		// Collects the edits of every unit modified above into the change manager, then empties
		// the cache so later runs parse fresh trees.
		AstParser.commitChanges(changeManager);
		AstParser.clearCache();
		
		return changeManager.getChanges();
	}
}
