/*
 * Finds whole static methods that occur identically in several places and turns them into a single
 * merge possibility. detect gathers contexts from the sequences, keeps those accepted by
 * checkContext, groups them with NodesAreEqualMatcher through the inherited findMaxMatch, and
 * records one refactoring location for each context in that group.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.MatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.IContextChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IsStaticMethod;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.NodesAreEqualMatcher;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.IdenticalStaticMethodsPossibility;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class IdenticalStaticMethodDetector extends RefactoringCaseDetector implements IContextChecker {

	/**
	 * Only the first node is judged; an empty selection passes null to IsStaticMethod.
	 */
	public boolean checkContext(Context context) {
		//todo make context checker class
		ASTNode[] nodes = context.getNodes();
		ASTNode node = nodes.length==0?null:nodes[0];
		return new IsStaticMethod(node).check().isOK();
	}
	
	public void detect(List possibilities, SCSequence[] sequences) {
		List contexts = getContexts(sequences);
	
		contexts = filterContexts(contexts, this);
		List maxMatch = findMaxMatch(contexts, new NodesAreEqualMatcher());
		
		// A single context is not a duplicate, so fewer than two matches adds nothing.
		if( maxMatch.size()<2 ) return;

		// The first matched context supplies the method name for the whole possibility.
		Context founder = (Context)maxMatch.get(0);
		MethodDeclaration md = (MethodDeclaration)founder.getNodes()[0];
		String methodName = md.getName().toString();
		IdenticalStaticMethodsPossibility possibility = new IdenticalStaticMethodsPossibility(methodName);
		for( int i=0; i<maxMatch.size(); i++ ) {
			Context c = (Context)maxMatch.get(i);
			
			ASTNode[] n = c.getNodes();
			ICompilationUnit cu = c.getCompilationUnit();
			MethodDeclaration method = (MethodDeclaration)n[0];			
			SCSequence seq = c.getSequence();
			// The region spans the sequence's own offsets, not the method declaration's.
			IMatchedRegion region = new MatchedRegion(seq.getStartPosition(),seq.getLength());
			possibility.addRefactoringLocation(new RefactoringLocation(cu, c, region, method));
		}
		
		possibilities.add( possibility );
	}
}
