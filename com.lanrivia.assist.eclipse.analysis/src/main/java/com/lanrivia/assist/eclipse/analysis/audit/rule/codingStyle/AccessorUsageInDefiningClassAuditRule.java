/*
 * Reports calls, made with no receiver or on this, to methods named as an accessor prefix followed
 * by a field declared in the enclosing type. Prefixes live in the preference store under the
 * rule's identifier plus ".accessorPrefixes", default to a comma-separated list, and are cached
 * after the first read. setAccessorPrefixes writes both the store and the cache. The auditor's
 * visit(MethodInvocation) filters by receiver, and getFieldAccessedBy matches the name to a field.
 * The violation spans only the method identifier.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.ThisExpression;

/**
 * Audits for accessors being called on itself rather than accessing the field directly.
 * 
 * The violations are as follows:
 * <uL>
 * <li>com.lanrivia.assist.eclipse.audit.accessorUsageInDefiningClass.invocation Method invocation of accessor is occurring on itself</li>
 * </uL>
 */
public class AccessorUsageInDefiningClassAuditRule extends CompilationUnitAuditRule
{
	protected String[] accessorPrefixes;

	protected static final String ACCESSOR_PREFIXES_PREFERENCE_SUFFIX = ".accessorPrefixes";

	/**
	 * Return the name prefixes that denote accessors
	 * 
	 * @return
	 *        the accessor prefixes in use
	 */
	public String[] getAccessorPrefixes()
	{
		// Lazy cache: once filled, later changes made to the store by other code are not seen.
		// Only setAccessorPrefixes replaces the cache.
		if (accessorPrefixes == null)
		{
			String preferenceId = getPreferenceIdentifier() + ACCESSOR_PREFIXES_PREFERENCE_SUFFIX;
			// Registering the default before reading means an unset preference returns the default
			// list rather than an empty string.
			getPreferenceStore().setDefault(preferenceId, getDefaultAccessorPrefixes());
			String prefixesString = getPreferenceStore().getString(preferenceId);
			// An empty stored value yields no prefixes, so no invocation can match.
			if (prefixesString.length() == 0)
				accessorPrefixes = new String[0];
			else
				accessorPrefixes = StringUtilities.splitString(prefixesString, ",", true);
		}
		return accessorPrefixes;
	}
	
	public String getDefaultAccessorPrefixes()
	{
		// Prefixes are tried in this order, and the first that leads to a matching field wins.
		return new StringBuffer()
			.append("can").append(",")
			.append("equal").append(",")
			.append("get").append(",")
			.append("has").append(",")
			.append("have").append(",")
			.append("is").append(",")
			.append("needs").append(",")
			.append("should").append(",")
			.append("was").toString();
	}

	/**
	 * Set the name prefixes used to denote accessors
	 */
	public void setAccessorPrefixes(String[] prefixes)
	{
		String preferenceId = getPreferenceIdentifier() + ACCESSOR_PREFIXES_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceId, StringUtilities.mergeStrings(prefixes, ","));
		// The given array itself becomes the cache.
		accessorPrefixes = prefixes;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AccessorUsageInDefiningClassCodeAuditor(this, context, this);
	}

	public static class AccessorUsageInDefiningClassCodeAuditor extends AbstractCodeAuditor
	{
		final AccessorUsageInDefiningClassAuditRule rule;

		public AccessorUsageInDefiningClassCodeAuditor(AccessorUsageInDefiningClassAuditRule rule, AnalysisContext context, AnalysisItem auditItem)
		{
			super(context, auditItem);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			Expression expression = node.getExpression();
			// Only implicit or this receivers count. Calls such as super.getName() or
			// other.getName() are never flagged.
			if ((expression == null) || (expression instanceof ThisExpression))
			{
				SimpleName methodName = node.getName();
				String simpleMethodName = methodName.getIdentifier();
				String accessedField = getFieldAccessedBy(node);
				if (accessedField != null)
				{
					String source = getSource(methodName);
					// The identifier is located inside the name's source so that the span starts
					// exactly at the method name.
					int start = methodName.getStartPosition() + source.indexOf(simpleMethodName);
					int end = start + simpleMethodName.length();
					AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.accessorUsageInDefiningClass.invocation", 
																	  getContext(), 
																	  start, end, 
																	  new String[] { simpleMethodName });
					addViolation(violation);
				}
			}
			return true;
		}
		
		protected String getFieldAccessedBy(MethodInvocation node)
		{
			ITypeBinding typeBinding = ASTNodeUtilities.getEnclosingTypeBinding(node);
			// Without a type binding, such as when bindings are not resolved, no field can be
			// matched and nothing is reported.
			if (typeBinding == null)
				return null;
			// Only fields declared directly in the enclosing type are considered; inherited fields
			// are not.
			IVariableBinding[] fields = typeBinding.getDeclaredFields();
			String methodName = node.getName().getIdentifier();

			String[] prefixes = rule.getAccessorPrefixes();
			for (int i = 0; i < prefixes.length; i++)
			{
				if (methodName.startsWith(prefixes[i]))
				{
					// For "getName" and prefix "get", the remainder is "Name". It matches a field
					// "name" ignoring case, and the declared spelling "name" is returned.
					String field = methodName.substring(prefixes[i].length());
					for (int j = 0; j < fields.length; j++)
					{
						if (fields[j].getName().equalsIgnoreCase(field))
							return fields[j].getName();
					}
				}
			}
			return null;
		}
	}
}
