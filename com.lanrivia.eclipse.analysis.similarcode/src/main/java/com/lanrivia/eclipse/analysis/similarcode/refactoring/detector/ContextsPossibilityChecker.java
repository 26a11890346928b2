/*
 * Applies one IContextChecker to every context in a list and reports success only if each context
 * passes.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.CheckResult;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IPossibilityChecker;

import java.util.List;

public class ContextsPossibilityChecker implements IPossibilityChecker {
	/**
	 * Elements are cast to Context, so the list must hold only Context objects.
	 */
	List contexts;
	private final IContextChecker checker;
	
	public ContextsPossibilityChecker(List contexts, IContextChecker checker) {
		this.contexts = contexts;
		this.checker = checker;
	}		
	
	/**
	 * Stops at the first failing context; an empty list yields an OK result.
	 */
	public CheckResult check() {
		for( int i=0; i<contexts.size(); i++ ) {
			Context context = (Context)contexts.get(i);
			if( !checker.checkContext( context ) )
				return new CheckResult( false );
		}
		return new CheckResult( true );
	}
	public void setContext(Context context) {}
}
