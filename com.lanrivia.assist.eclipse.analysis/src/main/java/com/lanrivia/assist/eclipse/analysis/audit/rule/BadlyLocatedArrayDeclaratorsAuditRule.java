/*
 * Flags variable declarations whose array brackets follow the variable name, as in `int a[]`,
 * instead of the type. The rule accepts Java compilation units and JSP scriptlets. createAnalyzer
 * builds an auditor that walks the syntax tree. For single variable declarations, such as
 * parameters, the auditor finds the brackets by scanning the raw source. For declaration
 * fragments, such as fields and locals, it reports the whole fragment. Both cases use the same
 * message key.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

public class BadlyLocatedArrayDeclaratorsAuditRule extends CompilationUnitAuditRule
{
/**
 * isEnabledByDefault
 *
 * @return boolean
 */
   
public boolean isEnabledByDefault()
{
	return true;
}

/**
 * getDefaultSeverity
 *
 * @return int
 */

public int getDefaultSeverity()
{
	return LOW_SEVERITY;
}

/**
 * isAppropriateFor
 *
 * @param targetType AnalysisTargetType
 * @return boolean
 */

public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	// Only compilation-unit and JSP scriptlet target types pass; every other target type is
	// rejected.
	if( !(targetType instanceof CompilationUnitAnalysisTargetType) && 
			!(targetType instanceof JSPScriptletAnalysisTargetType) )
		return false;

	return true;
}

/**
 * isAppropriateFor
 *
 * @param target AnalysisTarget
 * @return boolean
 */

public boolean isAppropriateFor(AnalysisTarget target)
{
	if( !(target instanceof CompilationUnitAnalysisTarget) && 
			!(target instanceof JSPScriptletAnalysisTarget) )
		return false;

	return true;
}

/**
 * createAnalyzer
 *
 * @param context AnalysisContext
 * @return Analyzer
 */

public Analyzer createAnalyzer(AnalysisContext context)
{
	// The rule is passed twice: once as the rule whose settings the auditor may read, and once as
	// the analysis item handed to the base auditor.
	return new BadlyLocatedArrayDeclaratorsCodeAuditor(this, context, this);
}

public static class BadlyLocatedArrayDeclaratorsCodeAuditor extends AbstractCodeAuditor
{
	final BadlyLocatedArrayDeclaratorsAuditRule rule;

public BadlyLocatedArrayDeclaratorsCodeAuditor(BadlyLocatedArrayDeclaratorsAuditRule rule, AnalysisContext context, AnalysisItem item)
{
	super(context, item);
	this.rule = rule;
}

public boolean visit(org.eclipse.jdt.core.dom.SingleVariableDeclaration node)
{
	// Extra dimensions count only the brackets written after the name, so `int[] a` gives zero and
	// needs no report.
	if ( node.getExtraDimensions() == 0 )
		return true;
		
	String source = getAuditContext().getSource();
	// The bracket search needs the source text; without it the node is skipped, and returning true
	// still visits its children.
	if ( source == null )
		return true;

	int nodeStart = node.getStartPosition();
	int nodeEnd = nodeStart + node.getLength();
	int index = node.getName().getStartPosition();
	// Searches for one '[' per extra dimension after the name, each search starting after the previous hit. index
	// ends at the last bracket found.
	for (int i = 0, n = node.getExtraDimensions(); i < n; ++i)
	{
		// Example: in `String args[][]` with the name at offset 10, the first search from 11 finds
		// `[` at 14, and the second search from 15 finds `[` at 16.
		index = source.indexOf('[', index + 1);
	}
	// A violation is only reported when that last bracket lies within the node.
	if ( index >= 0 && index < nodeEnd )
	{
		// The reported range runs from the name through the first `]` after the last `[`, so for
		// `args[][]` it covers exactly `args[][]`, and that slice becomes the message argument.
		int rightBracketIndex = source.indexOf("]", index + 1);
		int startIndex = node.getName().getStartPosition();
		int endIndex = rightBracketIndex + 1;
		addViolation(new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.badlyLocatedArrayDeclarators.withType", 
				getContext(), 
				startIndex, 
				endIndex,
				new String[] { new String(source.substring(startIndex, endIndex)) }));
	}
	
	return true;
}

public boolean visit(org.eclipse.jdt.core.dom.VariableDeclarationFragment node)
{
	if (node.getExtraDimensions() > 0)
	{
		// A fragment spans its name, its extra brackets and any initializer, so `x[] = null` is
		// reported as a whole.
		int startIndex = node.getStartPosition();
		int endIndex = startIndex + node.getLength();
		addViolation(new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.audit.badlyLocatedArrayDeclarators.withType", 
				getContext(), 
				startIndex, 
				endIndex,
				new String[] { getSource(node) }));
	}
	return true;
}
}
}
