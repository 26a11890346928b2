/*
 * Base class for audit rules that apply only to XML files: both isAppropriateFor overloads accept
 * a target or target type only when it is the XML-file kind. Subclasses still supply the analyzer.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.xml.XMLFileAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.xml.XMLFileAnalysisTargetType;

public abstract class XMLFileAuditRule extends AbstractAuditRule
{
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		return targetType instanceof XMLFileAnalysisTargetType;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return target instanceof XMLFileAnalysisTarget;
	}
}
