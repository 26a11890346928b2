/*
 * Flags single-argument calls of equals, equalsIgnoreCase, compareTo, compareToIgnoreCase and
 * indexOf on String receivers in Java compilation units and JSP expressions. For the first four it
 * also attaches replacement text that routes the comparison through Collator.getInstance(). Each
 * of the five checks is switched on or off by a boolean preference, keyed by the rule's preference
 * identifier plus a per-check suffix. The nested auditor reads these flags through the rule for
 * every matching invocation it visits. createAnalyzer builds one auditor per analysis context and
 * passes the rule both as the rule and as the analysis item descriptor.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class StringMethodUsageAuditRule extends CompilationUnitAuditRule
{

	/**
	 * These identifiers are compared with the invoked method's simple name in visit.
	 */
	protected static final String EQUALS_METHOD = "equals";
	protected static final String EQUALS_IGNORE_CASE_METHOD = "equalsIgnoreCase";
	protected static final String COMPARE_TO_METHOD = "compareTo";
	protected static final String COMPARE_TO_IGNORE_CASE_METHOD = "compareToIgnoreCase";
	protected static final String INDEXOF_METHOD = "indexOf";
	/**
	 * Compared with ITypeBinding.getName(), which is a simple name, so any receiver type whose
	 * simple name is String passes the type test.
	 */
	protected static final String STRING_TYPE = "String";
	/**
	 * Each suffix is appended to getPreferenceIdentifier() to form one preference key per check.
	 */
	protected static final String CHECK_EQUALS_PREFERENCE_SUFFIX = ".checkEquals";
	protected static final String CHECK_EQUALS_IGNORE_CASE_PREFERENCE_SUFFIX = ".checkEqualsIgnoreCase";
	protected static final String CHECK_COMPARE_TO_PREFERENCE_SUFFIX = ".checkCompareTo";
	protected static final String CHECK_COMPARE_TO_IGNORE_CASE_PREFERENCE_SUFFIX = ".checkCompareToIgnoreCase";
	protected static final String CHECK_INDEX_OF_PREFERENCE_SUFFIX = ".checkIndexOf";
	
	/**
	 * Walks the AST of one analysis target and records violations through the AbstractCodeAuditor
	 * helpers, using the rule's current check flags.
	 */
	public static class StringMethodUsageCodeAuditor extends AbstractCodeAuditor
	{
		public StringMethodUsageCodeAuditor(StringMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem descriptor)
		{
			super(context, descriptor);
			this.rule = rule;
		}
		
		/**
		 * Consulted for the check flags; each getter reads the preference store on every call, so
		 * a flag is re-read for each matching invocation.
		 */
		final StringMethodUsageAuditRule rule;
		
		public boolean visit(MethodInvocation node)
		{
			// Do not check any method invocations that do not have an expression
			// - this is just a paranoia check, anyway.
			Expression expression = node.getExpression();
			if(expression == null)
				return true;

			// Do not check any method invocations on a non-String object...
			ITypeBinding expressionType = expression.resolveTypeBinding(); 
			// An unresolved binding (null) skips the node rather than guessing its type.
			if(expressionType == null || !expressionType.getName().equals(STRING_TYPE))
				return true;

			// Do not check any method invocations without the correct number of
			// arguments.
			List arguments = node.arguments();
			// Only one-argument calls are checked, so two-argument overloads such as indexOf(str,
			// fromIndex) are ignored.
			if(arguments.size() != 1)
				return true;
			Expression argument = (Expression) arguments.get(0);
			
			// Check if this is a method of interest...
			String name = node.getName().getIdentifier();
			int start = node.getStartPosition();
			// The end offset is exclusive: an invocation starting at 100 with length 12 yields the
			// range 100 to 112.
			int end = start + node.getLength();
			
			// At most one branch runs per invocation. Because of short-circuit evaluation, a
			// check's preference is read only when the method name already matches.
			if(name.equals(EQUALS_METHOD) && rule.getCheckEquals())
			{
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.stringMethodUsage.equals",
					getContext(),
					start,
					end,
					EMPTY_PARAMETERS);
				
				// The receiver and argument source are copied verbatim: a.equals(b) becomes
				// "Collator.getInstance().equals(a, b)".
				violation.setResolutionParameter(
					"replacementText",
					new StringBuffer()
						.append("Collator.getInstance().equals(")
						.append(getSource(expression))
						.append(", ")
						.append(getSource(argument))
						.append(")")
						.toString());
			
				addViolation(violation);
			}
			else if(name.equals(EQUALS_IGNORE_CASE_METHOD) && rule.getCheckEqualsIgnoreCase())
			{
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.stringMethodUsage.equalsIgnoreCase",
					getContext(),
					start,
					end,
					EMPTY_PARAMETERS);

				// s.equalsIgnoreCase(t) becomes "Collator.getInstance().equals(s.toLowerCase(),
				// t.toLowerCase())".
				violation.setResolutionParameter(
					"replacementText",
					new StringBuffer()
						.append("Collator.getInstance().equals(")
						.append(getSource(expression))
						.append(".toLowerCase(), ")
						.append(getSource(argument))
						.append(".toLowerCase())")
						.toString());
						
				addViolation(violation);
			}
			else if(name.equals(COMPARE_TO_METHOD) && rule.getCheckCompareTo())
			{
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.stringMethodUsage.compareTo",
					getContext(),
					start,
					end,
					EMPTY_PARAMETERS);

				// a.compareTo(b) becomes "Collator.getInstance().compare(a, b)".
				violation.setResolutionParameter(
					"replacementText",
					new StringBuffer()
						.append("Collator.getInstance().compare(")
						.append(getSource(expression))
						.append(", ")
						.append(getSource(argument))
						.append(")")
						.toString());

				addViolation(violation);
			}
			else if(name.equals(COMPARE_TO_IGNORE_CASE_METHOD) && rule.getCheckCompareToIgnoreCase())
			{
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.stringMethodUsage.compareToIgnoreCase",
					getContext(),
					start,
					end,
					EMPTY_PARAMETERS);

				// Same shape as the equalsIgnoreCase text, but with compare: both sides get
				// .toLowerCase() appended.
				violation.setResolutionParameter(
					"replacementText",
					new StringBuffer()
						.append("Collator.getInstance().compare(")
						.append(getSource(expression))
						.append(".toLowerCase(), ")
						.append(getSource(argument))
						.append(".toLowerCase())")
						.toString());

				addViolation(violation);
			}
			else if(name.equals(INDEXOF_METHOD) && rule.getCheckIndexOf())
			{
				// indexOf is reported without a replacementText resolution parameter.
				AuditViolationImpl violation = new AuditViolationImpl(
					"com.lanrivia.assist.eclipse.audit.stringMethodUsage.indexOf",
					getContext(),
					start,
					end,
					EMPTY_PARAMETERS);

				addViolation(violation);
			}
			
			// Returning true on every path lets the visitor descend into the receiver and
			// arguments, so nested invocations are checked as well.
			return true;
		}
	}

	/**
	 * The default of true is registered before reading, so a key that was never stored reads as
	 * enabled.
	 */
	public boolean getCheckEquals()
	{
		String key = getPreferenceIdentifier() + CHECK_EQUALS_PREFERENCE_SUFFIX;
		// ensure default value
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
		
	/**
	 * Writes under the same key that getCheckEquals reads.
	 */
	public void setCheckEquals(boolean check)
	{
		String key = getPreferenceIdentifier() + CHECK_EQUALS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, check);	
	}

	public boolean getCheckEqualsIgnoreCase()
	{
		String key = getPreferenceIdentifier() + CHECK_EQUALS_IGNORE_CASE_PREFERENCE_SUFFIX;
		// ensure default value
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
		
	public void setCheckEqualsIgnoreCase(boolean check)
	{
		String key = getPreferenceIdentifier() + CHECK_EQUALS_IGNORE_CASE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, check);	
	}
		
	public boolean getCheckCompareTo()
	{
		String key = getPreferenceIdentifier() + CHECK_COMPARE_TO_PREFERENCE_SUFFIX;
		// ensure default value
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
		
	public void setCheckCompareTo(boolean check)
	{
		String key = getPreferenceIdentifier() + CHECK_COMPARE_TO_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, check);	
	}		

	public boolean getCheckCompareToIgnoreCase()
	{
		String key = getPreferenceIdentifier() + CHECK_COMPARE_TO_IGNORE_CASE_PREFERENCE_SUFFIX;
		// ensure default value
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}
	
	public void setCheckCompareToIgnoreCase(boolean check)
	{
		String key = getPreferenceIdentifier() + CHECK_COMPARE_TO_IGNORE_CASE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, check);	
	}
	
	/**
	 * Unlike the other four checks, this one defaults to false, so indexOf calls are reported only
	 * after the preference is enabled.
	 */
	public boolean getCheckIndexOf()
	{
		String key = getPreferenceIdentifier() + CHECK_INDEX_OF_PREFERENCE_SUFFIX;
		// ensure default value
		getPreferenceStore().setDefault(key, false);
		return getPreferenceStore().getBoolean(key);
	}
			
	public void setCheckIndexOf(boolean check)
	{
		String key = getPreferenceIdentifier() + CHECK_INDEX_OF_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, check);	
	}		
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only valid for AnalysisTargets that are Java source.
		if( !(targetType instanceof CompilationUnitAnalysisTargetType) &&
		    !(targetType instanceof JSPExpressionAnalysisTargetType) )
		   return false;
		// Reached only for compilation-unit or JSP expression target types; the overload below
		// applies the same two-way test to target instances.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// Only valid for AnalysisTargets that are Java source.
		if( !(target instanceof CompilationUnitAnalysisTarget) &&
		    !(target instanceof JSPExpressionAnalysisTarget) )
		   return false;
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule serves both as the flag source and as the AnalysisItem descriptor passed to the
		// auditor.
		return new StringMethodUsageCodeAuditor(this, context, this);
	}

}
