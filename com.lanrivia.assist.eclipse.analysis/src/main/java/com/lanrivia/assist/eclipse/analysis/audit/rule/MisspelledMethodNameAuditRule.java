package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Flags a method whose name is spelled like, but not the same as, a method with as many parameters
 * that its type inherits, such as "hashcode()" beside Object's "hashCode()": it was probably meant
 * to override it. The methods of interfaces are compared only when the rule says so.
 */
public class MisspelledMethodNameAuditRule extends NameComparisonAuditRule
{
	protected static final String MISSPELLED_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.misspelledMethodName.misspelled"; //$NON-NLS-1$
	protected static final String CHECK_INTERFACES_PREFERENCE_SUFFIX = ".checkInterfaces"; //$NON-NLS-1$

	public boolean getCheckInterfaces()
	{
		return getBooleanPreference(CHECK_INTERFACES_PREFERENCE_SUFFIX, false);
	}

	public void setCheckInterfaces(boolean check)
	{
		setBooleanPreference(CHECK_INTERFACES_PREFERENCE_SUFFIX, check, false);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new MisspelledMethodNameCodeAuditor(this, context, this);
	}

	public static class MisspelledMethodNameCodeAuditor extends AbstractCodeAuditor
	{
		final MisspelledMethodNameAuditRule rule;
		private final boolean checkInterfaces;

		public MisspelledMethodNameCodeAuditor(MisspelledMethodNameAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			checkInterfaces = rule.getCheckInterfaces();
		}

		public boolean visit(MethodDeclaration node)
		{
			IMethodBinding method = node.resolveBinding();
			if (method == null || node.isConstructor() || Modifier.isStatic(node.getModifiers()))
				return true;
			IMethodBinding similar = findSimilar(method, method.getDeclaringClass(), false);
			if (similar != null && similar != method) {
				SimpleName name = node.getName();
				addViolation(new AuditViolationImpl(MISSPELLED_VIOLATION_ID, getContext(), name.getStartPosition(),
					name.getStartPosition() + name.getLength(), new String[] { name.getIdentifier(),
						similar.getName(), similar.getDeclaringClass().getName() }));
			}
			return true;
		}

		/**
		 * Finds an inherited method with a similar name and as many parameters, or the method itself
		 * when it overrides one of that name, or null when none is found.
		 */
		private IMethodBinding findSimilar(IMethodBinding method, ITypeBinding type, boolean inherited)
		{
			if (type == null)
				return null;
			if (inherited && (!type.isInterface() || checkInterfaces)) {
				IMethodBinding[] methods = type.getDeclaredMethods();
				IMethodBinding similar = null;
				for (int i = 0; i < methods.length; i++) {
					IMethodBinding each = methods[i];
					if (each.isConstructor() || Modifier.isPrivate(each.getModifiers()) || Modifier.isStatic(each.getModifiers())
						|| each.getParameterTypes().length != method.getParameterTypes().length)
						continue;
					if (method.overrides(each))
						return method;
					if (similar == null && rule.areSimilar(method.getName(), each.getName()))
						similar = each;
				}
				if (similar != null)
					return similar;
			}
			IMethodBinding similar = findSimilar(method, type.getSuperclass(), true);
			ITypeBinding[] interfaces = type.getInterfaces();
			for (int i = 0; similar == null && i < interfaces.length; i++)
				similar = findSimilar(method, interfaces[i], true);
			return similar;
		}
	}
}
