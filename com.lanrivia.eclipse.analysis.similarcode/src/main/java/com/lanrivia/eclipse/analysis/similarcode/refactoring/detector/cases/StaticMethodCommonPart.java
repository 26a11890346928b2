/*
 * Finds code fragments repeated inside static methods and proposes extracting them into one new
 * static method. The class acts as its own filter and matcher: checkContext keeps fragments whose
 * enclosing method is static, and match pairs contexts whose parts are all equal. detect feeds
 * both to the inherited helpers and turns the matched group into a
 * StaticMethodExtractionPossibility.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.MatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.RefactoringLocation;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.ContextsPossibilityChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.IContextChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.AllPartsAreEqual;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IContextMatcher;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IsStaticMethod;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.StaticMethodExtractionPossibility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class StaticMethodCommonPart extends RefactoringCaseDetector implements IContextMatcher, IContextChecker {
	public boolean checkContext(Context context) {
		ASTNode[] nodes = context.getNodes();
		ASTNode node = nodes.length==0?null:nodes[0];
		if( node==null ) return false;
		// A selection that is itself a method declaration is rejected, so only fragments within a
		// method reach the static test.
		if( node instanceof MethodDeclaration) return false;
		
		MethodDeclaration methodDeclaration = AstUtil.getEnclosingMethod(node);
		return new IsStaticMethod(methodDeclaration).check().isOK(); 
	}
	
	public boolean match(final Context context1, final Context context2) {
		// The anonymous ArrayList subclass fills a two-element list so AllPartsAreEqual can
		// compare exactly this pair.
		List contexts = new ArrayList(){{
				add(context1);
				add(context2);
		}};
		// Equality of all parts alone decides the match; the result is true whenever that check
		// passes.
		if( !new AllPartsAreEqual(contexts).check().isOK()) return false;
		
		new ContextsPossibilityChecker(contexts, new IContextChecker() {
			public boolean checkContext(Context context) {
				MethodDeclaration md = AstUtil.getEnclosingMethod(context.getFirstNode());
				return new IsStaticMethod(md).check().isOK();
			}});
		
		return true;
	}
	
	public void detect(List possibilities, SCSequence[] sequences) {
		List contexts = getContexts(sequences);	
		contexts = filterContexts(contexts, this);
		List maxMatch = findMaxMatch(contexts, this);
		
		if( maxMatch.size()<2 ) return;

		// The new method name is fixed as "extracted" for every match.
		StaticMethodExtractionPossibility possibility = new StaticMethodExtractionPossibility("extracted");
		for( int i=0; i<maxMatch.size(); i++ ) {
			Context c = (Context)maxMatch.get(i);
			
			ASTNode[] n = c.getNodes();
			ICompilationUnit cu = c.getCompilationUnit();
			// Each location records the enclosing method rather than the selected node, while the
			// region still covers only the sequence.
			MethodDeclaration method = AstUtil.getEnclosingMethod(n[0]);			
			SCSequence seq = c.getSequence();
			IMatchedRegion region = new MatchedRegion(seq.getStartPosition(),seq.getLength());
			possibility.addRefactoringLocation(new RefactoringLocation(cu, c, region, method));
		}
		
		possibilities.add( possibility );
	}

}
