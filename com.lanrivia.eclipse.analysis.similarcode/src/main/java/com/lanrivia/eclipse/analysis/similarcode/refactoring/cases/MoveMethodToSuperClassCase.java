package com.lanrivia.eclipse.analysis.similarcode.refactoring.cases;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.MoveMethodToCommonSuperclassPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.DeleteMethodProcessor;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.processors.InsertMethodProcessor;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Move method to common superclass.
 * This is implementation of "Should be a method defined in superclass of classes A,B..".
 * The idea of transformation is that by creating a method in superclass we can
 *   make some classes share more common code.
 * Transformation scheme:
 * ----------------------
 * <pre>
 *    // Original hierarchy:
 *    class Base { 
 *    }; 
 *    class A extends Base { 
 *       method X(); 
 *    }; 
 *    class B extends Base { 
 *       method X(); 
 *    }; 
 *    
 *    // Transformed code:
 *    class Base { 
 *       method X(); 
 *    }; 
 *    class A extends Base { 
 *    }; 
 *    class B extends Base { 
 *    };  
 * </pre> 
 */
public class MoveMethodToSuperClassCase implements IRefactoringCase
{
	public MoveMethodToSuperClassCase()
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
		ChangeManager changeManager = new ChangeManager();

		MoveMethodToCommonSuperclassPossibility possibility = (MoveMethodToCommonSuperclassPossibility)somePossibility;

		int useClassIndex = variant.getIndex();

		// Here the variant index selects the superclass from the possibility's types, not a
		// location.
		ITypeBinding type = (ITypeBinding)possibility.getTypes().get( useClassIndex );
		MethodDeclaration methodDeclaration = possibility.getMethodDeclaration();
		
		//Parse superclass.
		//Insert method.
		IType itype = (IType)type.getJavaElement();
		ICompilationUnit iunit = itype.getCompilationUnit();
		CompilationUnit unit = AstParser.parseCompilationUnitNode( iunit );

		// The unit is switched to recording modifications before the method is inserted.
		AstParser.modify( unit );
		
		InsertMethodProcessor insertMethodProcessor = 
			new InsertMethodProcessor( iunit, unit, type, methodDeclaration );
		insertMethodProcessor.process();
		insertMethodProcessor.apply( unit );

		List locations = possibility.getLocations();
		
		// Every location loses its copy, since the superclass now declares the method for all of
		// them.
		for( int i=0; i<locations.size(); i++ )
		{
			RefactoringLocation location = (RefactoringLocation)locations.get( i );
			MethodDeclaration method = location.getMethod();

			DeleteMethodProcessor deleteMethodProcessor = 
				new DeleteMethodProcessor( location.getCompilationUnit(), AstParser.parseCompilationUnitNode( location.getCompilationUnit() ), method );
			deleteMethodProcessor.process();
		}

		// The insertion and all deletions are committed together into one ChangeManager.
		AstParser.commitChanges( changeManager );
		AstParser.clearCache();
		
		return changeManager.getChanges();
	}	  	
}
