/*
 * Read-only view of the source parser's six flags, implemented by RawSourceParserParameters.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

public interface SourceParserParameters
{
	public boolean isMergingConstants();
	public boolean isMergingIdentifiers();
	public boolean isMappingToMetaType();
	public boolean isNormalizingArrayDeclarations();
	public boolean isIgnoringParenthesesInExpressions();
	public boolean isUsingBindings();
}
