/*
 * Proposes moving a non-static method whose copies match into a superclass they share. Each
 * context must pass every requirement class and no rejection class, checked through a fresh
 * RequireRejectPossibilityChecker. Survivors are grouped by equal nodes combined with a
 * common-superclass matcher. The declaring class of the first grouped method then determines which
 * superclasses are offered as variants.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.MatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.IContextChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.CommonSuperclassMatcher;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.CompositeMatcher;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IContextMatcher;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IsMethodDeclarationNodeSelected;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IsSingleNodeSelected;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IsStaticMethod;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.NoLocalRefs;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.NodesAreEqualMatcher;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.SuperclassExists;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.MoveMethodToCommonSuperclassPossibility;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class MoveMethodToCommonSuperclassDetector extends RefactoringCaseDetector implements IContextChecker {
	/**
	 * Each class is instantiated reflectively for every context, so it needs an accessible
	 * no-argument constructor and must implement IPossibilityChecker.
	 */
	final static Class[] requirements = {			
			IsSingleNodeSelected.class,
			IsMethodDeclarationNodeSelected.class,
			NoLocalRefs.class,
			SuperclassExists.class
	}; 
	
	/**
	 * A context whose method is static is rejected even when every requirement passes.
	 */
	final static Class[] rejections = {
			IsStaticMethod.class
	};
	
	
	
	public boolean checkContext(Context context) {
		return new RequireRejectPossibilityChecker( context, requirements, rejections ).check().isOK();
	}
	
	public void detect(List possibilities, SCSequence[] sequences) {
		List contexts = getContexts(sequences);
		contexts = filterContexts(contexts, this);		
		List maxMatch = findMaxMatch(contexts, new CompositeMatcher(new IContextMatcher[]{new NodesAreEqualMatcher(), new CommonSuperclassMatcher()}));
		
		if( maxMatch.size()<2 ) return;

		Context founder = (Context)maxMatch.get(0);
		MethodDeclaration md = (MethodDeclaration)founder.getNodes()[0];

		MoveMethodToCommonSuperclassPossibility poss = new MoveMethodToCommonSuperclassPossibility(md);
		for( int i=0; i<maxMatch.size(); i++ ) {
			Context c = (Context)maxMatch.get(i);
			
			ASTNode[] n = c.getNodes();
			ICompilationUnit cu = c.getCompilationUnit();
			MethodDeclaration method = (MethodDeclaration)n[0];			
			SCSequence seq = c.getSequence();
			IMatchedRegion region = new MatchedRegion(seq.getStartPosition(),seq.getLength());
			poss.addRefactoringLocation(new RefactoringLocation(cu, c, region, method));
		}

		// Candidates come only from the founder's declaring class, which needs binding resolution
		// on its AST.
		ITypeBinding declaringClass = md.resolveBinding().getDeclaringClass();
		
		// Walks upward and stops before the root class, whose superclass is null. For C extends B
		// extends A, where A directly extends Object, the variants are "Move to class B" then
		// "Move to class A", with indices 0 and 1, and each type is added in the same order as its
		// variant.
		for(ITypeBinding superClass = declaringClass.getSuperclass(); superClass!=null&&superClass.getSuperclass()!=null; superClass = superClass.getSuperclass() ) {
			String text = "Move to class " + superClass.getName();
			Variant variant = new Variant(poss, text);
			poss.addVariant(variant);
			poss.addType(superClass);
		}
		
		// The possibility is added even when the walk produced no variants.
		possibilities.add( poss );
	}
}
