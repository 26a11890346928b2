/*
 * Turns similar-code sequences into contexts and narrows them down. getContexts maps each sequence
 * through getContext, which resolves its resource to a compilation unit and gathers the top AST
 * nodes in its range. filterContexts keeps the contexts that pass a checker, and findMaxMatch
 * groups contexts by a matcher and returns the largest group.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.IContextChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.IRefactoringCaseDetector;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IContextMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.ASTNode;

public abstract class RefactoringCaseDetector implements IRefactoringCaseDetector {

	/**
	 * Keeps the input order and drops contexts that fail the checker.
	 */
	public List filterContexts(List contexts, IContextChecker checker) {
		ArrayList result = new ArrayList();
		for( int i=0; i<contexts.size(); i++ ) {
			Context context = (Context)contexts.get(i);
			if( checker.checkContext(context) ) result.add(context);
		}		
		return result;
	}	
	
	//todo make separate class
	public List findMaxMatch(List contexts, IContextMatcher matcher) {
		HashMap matchs = new HashMap(); 
		List pool = new ArrayList();
		pool.addAll(contexts);
		int maxsize = 0;
		ArrayList maxset = new ArrayList();
		// Greedy grouping: each pass takes the first pooled context as founder and moves out of
		// the pool every context the founder matches, so each context ends up in exactly one
		// group; members are compared only with the founder, never with each other.
		while( pool.size()>0 ) {
			Context founder = (Context)pool.remove(0);
			
			ArrayList cset = new ArrayList();
			cset.add(founder);
			// pos advances only when nothing was removed, because a removal shifts the next
			// element into pos.
			for( int pos = 0; pos<pool.size(); ) {
				Context context = (Context)pool.get(pos);
				if( matcher.match(founder, context) ) {
					cset.add(context);
					pool.remove(pos);
				}
				else {
					pos++;
				}
			}
			matchs.put(founder, cset);
			// Strict less-than keeps the earliest group on ties, so group sizes 2, 3, 3 return the
			// first size-3 group; empty input returns an empty list.
			if( maxsize<cset.size() ) {
				maxsize = cset.size();
				maxset = cset;
			}
		}
		return  maxset;
	}	
	
	/**
	 * Resolves the sequence's resource to a compilation unit and collects the top nodes within its
	 * range.
	 */
	public Context getContext(SCSequence seq) {
		IResource res = seq.getSequenceSource().getResource();		
		// The cast requires the resource to be a Java compilation unit.
		ICompilationUnit cu = (ICompilationUnit)JavaCore.create(res);
		ASTNode[] nodes = AstUtil.getTopNodesInRange(cu, seq.getStartPosition(), seq.getLength());
		return new Context(seq, cu, nodes);
	}
	
	public List getContexts(SCSequence[] sequences) {
		List result = new ArrayList();
		// One context per sequence, in array order.
		for( int i=0; i<sequences.length; i++ ) {
			SCSequence seq = sequences[i];
			Context context = getContext(seq);
			result.add(context);
		}		
		return result;
	}

}
