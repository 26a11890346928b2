/*
 * Runs an XPath expression, taken from the rule's "xpath" parameter, over a compilation unit's AST
 * and reports each selected node. The enabled and severity defaults also come from parameters.
 * createAnalyzer builds an auditor that parses the expression with an ASTNavigator over the
 * audited source and binds every configuration parameter as an XPath variable. It then adds one
 * violation per selected ASTNode, passing the node's source text as the only message argument. A
 * SAXPathException is logged and produces no violations.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.xpath.ASTNavigator;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.ConfigurationParameter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.jaxen.SimpleVariableContext;
import org.jaxen.VariableContext;
import org.jaxen.XPath;
import org.jaxen.saxpath.SAXPathException;

/**
 * XPathAuditRule reports every AST node selected by the XPath expression given in the
 * rule's "xpath" parameter.
 * 
 * @see CompilationUnitAuditRule
 */
public class XPathAuditRule extends CompilationUnitAuditRule
{
	private static final String XPATH_PARAMETER = "xpath";
	private static final String DEFAULT_SEVERITY_PARAMETER = "defaultSeverity";
	private static final String ENABLED_BY_DEFAULT_PARAMETER = "enabledByDefault";

	public String getXPath()
	{
		return getParameter(XPATH_PARAMETER);
	}

	public boolean isEnabledByDefault()
	{
		String enabledByDefaultString = getParameter(ENABLED_BY_DEFAULT_PARAMETER);
		// A missing parameter means disabled. Boolean.valueOf is true only for "true" in any case,
		// so a value such as "yes" also gives false.
		if(enabledByDefaultString == null)
		{
			return false;
		}
		return Boolean.valueOf(enabledByDefaultString).booleanValue();
	}

	/**
	 * Return the default severity that violations of this rule should have, taken
	 * from the "defaultSeverity" parameter ("high" or "low"); 1 otherwise.
	 * 
	 * @return
	 *        the default severity of violations of this audit rule.
	 */
	public int getDefaultSeverity()
	{
		String defaultSeverityString = getParameter(DEFAULT_SEVERITY_PARAMETER);
		if(defaultSeverityString == null)
		{
			return 1;
		}
		// The comparisons are case-sensitive, so "High" falls through to the middle value 1.
		if(defaultSeverityString.equals("high"))
		{
			return 2;
		}
		if(defaultSeverityString.equals("low"))
		{
			return 0;
		}
		return 1;
	}

	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new BadlyLocatedArrayDeclaratorsCodeAuditor(this, context, this);
	}

	/**
	 * The auditor that reports the nodes selected by the rule's XPath expression
	 */
	public static class BadlyLocatedArrayDeclaratorsCodeAuditor extends AbstractCodeAuditor
	{
		final XPathAuditRule rule;

		public BadlyLocatedArrayDeclaratorsCodeAuditor(XPathAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(CompilationUnit parsedCode)
		{
			// The navigator is built over the audited source text, and the XPath is parsed through
			// it.
			ASTNavigator navigator = new ASTNavigator(getAuditContext().getSource());
			try
			{
				XPath xpath = navigator.parseXPath(rule.getXPath());
				
				// Variables must be bound before selectNodes so that references such as $name in
				// the expression resolve to parameter values.
				xpath.setVariableContext(createVariableContext());
				
				List violations = xpath.selectNodes(parsedCode);
				Iterator violationIter = violations.iterator();
				// The violation id is looked up only when at least one result exists, so a rule
				// with no matches never reads its descriptor.
				if(violationIter.hasNext())
				{
					String violationId = getViolationId();
					while (violationIter.hasNext())
					{
						Object violation = violationIter.next();
						// Results that are not AST nodes are skipped without a report.
						if (violation instanceof ASTNode)
						{
							ASTNode violatingNode = (ASTNode)violation;
							int violationStart = violatingNode.getStartPosition();
							// For a node starting at 50 with length 12, the violation spans 50 to
							// 62.
							int violationEnd = violationStart + violatingNode.getLength();
							addViolation(new AuditViolationImpl(violationId, 
																getContext(), 
																violationStart, violationEnd, 
																new String[] { getSource(violatingNode) }));
						}
					}
					return true;
				}
				
			}
			catch(SAXPathException ex)
			{
				// Parse failures are logged under the rule's preference identifier instead of
				// being rethrown, so one bad expression does not stop the audit.
				Logger.log("Could not parse XPath for rule " + rule.getPreferenceIdentifier(), ex);
			}
			
			// Both paths return true, so traversal continues whether or not anything matched.
			return true;
		}

		private String getViolationId()
		{
			// The descriptor is cast to AuditRuleDescriptor. The first declared violation id is
			// used. With none declared, the id falls back to the preference identifier plus
			// ".violation".
			AuditViolationDescriptor[] violationDescriptors = ((AuditRuleDescriptor) rule.getDescriptor()).getViolations();
			if(violationDescriptors.length > 0)
			{
				return violationDescriptors[0].getIdentifier();
			}
			return rule.getPreferenceIdentifier() + ".violation";
		}
		
		private VariableContext createVariableContext()
		{
			ConfigurationParameter[] parameters = rule.getDescriptor().getConfigurationParameters();
			SimpleVariableContext context = new SimpleVariableContext();
			for (int i = 0; i < parameters.length; i++)
			{
				// Each variable is named by the parameter's preference suffix and holds that
				// parameter's current value for this rule.
				context.setVariableValue(parameters[i].getPreferenceSuffix(), 
										 parameters[i].getParameterValue(rule));
			}
			return context;
		}
	}
}
