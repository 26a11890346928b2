/*
 * Runs the three case detectors over the same sequences and returns what they collected in one
 * list.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases.IdenticalStaticMethodDetector;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases.MoveMethodToCommonSuperclassDetector;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.cases.StaticMethodCommonPart;

import java.util.ArrayList;
import java.util.List;

public class RefactoringPossibilitiesDetector {
	/**
	 * Call order fixes list order: identical static methods, then static method extraction, then
	 * moving to a common superclass. Each detector adds at most one possibility, and none when
	 * fewer than two contexts match, so the result holds zero to three entries.
	 */
	public List detectPossibilities(SCSequence[] sequences) {
		//todo check: sequences are from suitable ast nodes
		List possibilities = new ArrayList();
		
		IdenticalStaticMethodDetector identicalStaticMethodDetector = new IdenticalStaticMethodDetector();
		identicalStaticMethodDetector.detect(possibilities, sequences);

		StaticMethodCommonPart staticMethodExtractor = new StaticMethodCommonPart();
		staticMethodExtractor.detect(possibilities,sequences);
		
		MoveMethodToCommonSuperclassDetector superClassMethodDetector = new MoveMethodToCommonSuperclassDetector() ;
		superClassMethodDetector.detect(possibilities,sequences);
		
		return possibilities;
	}
}
