package com.lanrivia.eclipse.analysis.similarcode.parameters;

/**
 * Mutable token-normalization flags read by the source parser.
 */
public class RawSourceParserParameters implements SourceParserParameters
{
	private boolean mergingConstants;
	private boolean mergingIdentifiers;
	private boolean mappingToMetaType;
	private boolean normalizingArrayDeclarations;
	private boolean ignoringParenthesesInExpressions;
	private boolean usingBindings;
	
	/**
	 * Both Strictness variants overwrite every flag except normalizingArrayDeclarations.
	 * Parameters built through HighLevelParameters therefore keep only that default from here.
	 */
	public RawSourceParserParameters()
	{
		this.mergingConstants = true;
		this.mergingIdentifiers = true;
		this.mappingToMetaType = true;
		this.normalizingArrayDeclarations = true;
	    this.ignoringParenthesesInExpressions = false;
	    this.usingBindings = false;
	}
	
	//Whether to ignore parentheses within Expressions
	public boolean isIgnoringParenthesesInExpressions()
	{
		return ignoringParenthesesInExpressions;
	}
	public void setIgnoringParenthesesInExpressions(boolean ignoringParenthesesInExpressions)
	{
		this.ignoringParenthesesInExpressions = ignoringParenthesesInExpressions;
	}
	
	//whether to map tokens to a metatype
	public boolean isMappingToMetaType()
	{
	    return mappingToMetaType;
	}
	public void setMappingToMetaType(boolean mappingToMetaType)
	{
	    this.mappingToMetaType = mappingToMetaType;
	}
	//whether to merge constants (numbers and strings)
	public boolean isMergingConstants()
	{
	    return mergingConstants;
	}
	public void setMergingConstants(boolean mergingConstants)
	{
	    this.mergingConstants = mergingConstants;
	}
	//whether to merge all identifiers
	public boolean isMergingIdentifiers()
	{
	    return mergingIdentifiers;
	}
	public void setMergingIdentifiers(boolean mergingIdentifiers)
	{
	    this.mergingIdentifiers = mergingIdentifiers;
	}      
	//whether to normalize array declarations (ie int[][][] to int[]..[])
	public boolean isNormalizingArrayDeclarations()
	{
	    return normalizingArrayDeclarations;
	}
	public void setNormalizingArrayDeclarations(boolean normalizingArrayDeclarations)
	{
	    this.normalizingArrayDeclarations = normalizingArrayDeclarations;
	
	}

	//whether to resolve bindings when constructing the AST
	public boolean isUsingBindings()
	{
	    return usingBindings;
	}
	public void setUsingBindings(boolean usingBindings)
	{
	    this.usingBindings = usingBindings;
	}
}
