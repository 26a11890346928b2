/*
 * LTK refactoring that turns a chosen refactoring possibility into one composite change. Callers
 * set the possibility, and optionally a variant, before the refactoring runs. createCase picks the
 * case class from the possibility's runtime type. checkInitialConditions stops the run with a
 * fatal status when there is no possibility, no matching case, or neither a chosen variant nor any
 * variant to fall back on. createChange then asks a fresh case for its changes for the chosen
 * variant, or the first one, and wraps them all under the refactoring's name.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.integration;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.ExtractStaticMethodCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.IRefactoringCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.MergeStaticMethodsCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.cases.MoveMethodToSuperClassCase;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Possibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Variant;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.IdenticalStaticMethodsPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.MoveMethodToCommonSuperclassPossibility;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.possibility.StaticMethodExtractionPossibility;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Carries out a refactoring possibility found in the similar code, for the chosen variant, as
 * one change of all the files it touches.
 */
public class MultiFileRefactoring extends Refactoring {

	/**
	 * Both stay null until set; getName, the condition check and the wizard all test for a missing
	 * possibility.
	 */
	private Possibility possibility;
	private Variant variant;

	public Possibility getPossibility() {
		return possibility;
	}

	public void setPossibility(Possibility possibility) {
		this.possibility = possibility;
	}

	public Variant getVariant() {
		return variant;
	}

	public void setVariant(Variant variant) {
		this.variant = variant;
	}

	@Override
	public String getName() {
		// Falls back to a fixed name so the wizard and the composite change have a title before
		// any possibility is set.
		return possibility != null ? possibility.getName() : "Refactoring"; //$NON-NLS-1$
	}

	/** The case that refactors the possibility, or null for an unknown kind. */
	static IRefactoringCase createCase(Possibility possibility) {
		// The tests run in this order and the first match wins, so a possibility that is an
		// instance of more than one of these types gets the earlier case.
		if (possibility instanceof IdenticalStaticMethodsPossibility)
			return new MergeStaticMethodsCase();
		if (possibility instanceof StaticMethodExtractionPossibility)
			return new ExtractStaticMethodCase();
		if (possibility instanceof MoveMethodToCommonSuperclassPossibility)
			return new MoveMethodToSuperClassCase();
		return null;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// An unknown kind is rejected here, so createChange can call refactor on createCase's
		// result without a null check.
		if (possibility == null || createCase(possibility) == null)
			return RefactoringStatus.createFatalErrorStatus("No refactoring is selected.");
		// A chosen variant is accepted even when the possibility lists none; otherwise at least
		// one variant must exist for createChange to fall back on.
		if (variant == null && possibility.getVariants().isEmpty())
			return RefactoringStatus.createFatalErrorStatus("The refactoring has no variant to carry out.");
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	/** Without a chosen variant, the first one of the possibility is carried out. */
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// get(0) relies on checkInitialConditions having found at least one variant when none was
		// chosen.
		Variant chosen = variant != null ? variant : (Variant) possibility.getVariants().get(0);
		// Every element of the returned collection must be a Change, or toArray into a Change
		// array throws ArrayStoreException.
		Collection changes = createCase(possibility).refactor(possibility, chosen);
		return new CompositeChange(getName(), (Change[]) changes.toArray(new Change[changes.size()]));
	}
}
