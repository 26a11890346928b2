/*
 * Accepts a context only if every requirement rule passes and no rejection rule passes. Rule
 * classes are instantiated by reflection, given the context through setContext and then asked to
 * check, so the context must be set before check runs; checkContext does both in that order. Null
 * arrays become empty, and an empty requirement list passes.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.IContextChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.CheckResult;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.ContextPossibilityChecker;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.check.IPossibilityChecker;

class RequireRejectPossibilityChecker extends ContextPossibilityChecker implements IContextChecker {
	
	private Class[] requirements = new Class[0];
	private Class[] rejections = new Class[0];

	public RequireRejectPossibilityChecker(Context context, Class[] requirements, Class[] rejections) {
		super(context);
		if( requirements!=null ) this.requirements = requirements;
		if( rejections!=null ) this.rejections = rejections;
	}
	public RequireRejectPossibilityChecker(Context context, Class[] requirements) {
		this( context, requirements, null );
	}

	Class[] getRequirements() {
		return requirements;
	}
	Class[] getRejections() {
		return rejections;
	}
	
	/**
	 * Short-circuits on the first failing rule; each rule gets a new instance.
	 */
	public CheckResult checkRequirements(Class[] ruls) throws InstantiationException, IllegalAccessException {
		for( int i=0; i<ruls.length; i++ ) {
			Class requirement = ruls[i];
			IPossibilityChecker rule = (IPossibilityChecker)requirement.newInstance();
			rule.setContext(context);
			boolean result = rule.check().isOK(); 
			if( !result ) return new CheckResult( false );
		}
		return new CheckResult( true );
	}
	
	/**
	 * The test is inverted: any rule that passes makes the result fail, and an empty array passes.
	 */
	public CheckResult checkRejections(Class[] ruls) throws InstantiationException, IllegalAccessException {
		for( int i=0; i<ruls.length; i++ ) {
			Class requirement = ruls[i];
			IPossibilityChecker rule = (IPossibilityChecker)requirement.newInstance();
			rule.setContext(context);
			boolean result = rule.check().isOK(); 
			if( result) return new CheckResult( false );
		}
		return new CheckResult( true );
	}

	/**
	 * Requirements run first, so rejection rules are instantiated only for contexts that already
	 * meet every requirement.
	 */
	public CheckResult check() {
		Class[] requirements = getRequirements();
		Class[] rejections = getRejections();
		
		try {
			if( !checkRequirements(requirements).isOK() ) return new CheckResult( false );
			if( !checkRejections(rejections).isOK() ) return new CheckResult( false );
			return new CheckResult( true );
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Reached only when a rule class could not be instantiated or accessed; the context then
		// fails.
		return new CheckResult( false );
	}

	public boolean checkContext(Context context) {
		setContext(context);
		return check().isOK();
	}
}
