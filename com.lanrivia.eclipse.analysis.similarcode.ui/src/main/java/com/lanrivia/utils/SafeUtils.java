/*
 * Runs a Runnable and logs any RuntimeException; runSafely rethrows it after logging, while
 * runOptional swallows it and returns false.
 */
package com.lanrivia.utils;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;

public class SafeUtils {

    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (RuntimeException e) {
        	SimilarCodeAnalyzer.log(e);
            throw e;
        }
    }

    public static boolean runOptional(Runnable runnable) {
        try {
            runnable.run();
            return true;
        } catch (RuntimeException e) {
        	SimilarCodeAnalyzer.log(e);
            return false;
        }
    }
}
