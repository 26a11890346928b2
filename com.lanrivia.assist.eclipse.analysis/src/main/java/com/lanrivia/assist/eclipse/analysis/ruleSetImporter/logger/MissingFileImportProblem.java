/*
 * Declares an empty class with no members or supertypes.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger;

public class MissingFileImportProblem
{
}
