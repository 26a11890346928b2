/*
 * Applies the JDT extract-method refactoring to one selection, given as a start offset and length
 * in a compilation unit, and names the new method. process runs the steps in the order the
 * refactoring and its change need: initial-condition check, change creation, validation, perform,
 * then dispose. Every failure is printed and returned as false instead of thrown.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.internal.corext.refactoring.code.ExtractMethodRefactoring;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class ExtractMethodProcessor {

	private final ICompilationUnit cu;
	private final int start;
	private final int length;
	private final String name;
	
	public ExtractMethodProcessor(ICompilationUnit cu, int start, int length, String name){
		this.cu = cu;
		this.start = start;
		this.length = length;
		this.name = name;
	}
	
	static void printEmptyLine(){
		System.out.println();
	}
	
	public boolean process(){
		try{
			ExtractMethodRefactoring refactoring = new ExtractMethodRefactoring(cu, start, length);
			refactoring.setMethodName(name);
			
			NullProgressMonitor pm = new NullProgressMonitor();

			RefactoringStatus status = refactoring.checkInitialConditions(pm);
			// Any severity other than OK aborts before a change is built, so a warning or info
			// status also stops the extraction.
			if(status.getSeverity() != RefactoringStatus.OK){
				System.out.println("Status: "
						+ status.getMessageMatchingSeverity(status.getSeverity()));
				return false;
			}
			
			Change change = refactoring.createChange(pm);
			
			try {
				change.initializeValidationData(pm);
				
				if(!change.isEnabled()){
					System.out.println("Change is not enabled");
					return false;
				}
				RefactoringStatus valid = change.isValid(pm);
				if(valid.hasFatalError()){
					System.out.println("Fatal errors");
					return false;
				}
				change.perform(pm);
				System.out.println("Change applyed");
			} finally {
				// Runs in finally so the change is disposed on every exit from the inner block,
				// including the early returns.
				change.dispose();
			}
			return true;
		} catch(Throwable x){
			x.printStackTrace();
			return false;
		}
	}
}
