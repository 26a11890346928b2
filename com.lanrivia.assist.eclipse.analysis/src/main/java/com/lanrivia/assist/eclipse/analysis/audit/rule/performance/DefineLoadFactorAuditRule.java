/*
 * Flags every construction of a hash-based collection whose constructor is given neither a
 * capacity nor a load factor, or only an int capacity, and offers replacement text that spells out
 * the missing values. The rule accepts compilation-unit and JSP-expression targets and hands each
 * analysis context a fresh DefineLoadFactorCodeAuditor. The auditor visits each
 * ClassInstanceCreation, resolves its constructor binding and compares the declaring class name
 * with TYPES. When the class matches and the argument list is empty or a single int, it reports a
 * violation covering the argument list and attaches the text that replaces that span.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * A rule that validates a load factor is defined when certain constructors are used.
 */
public class DefineLoadFactorAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Compared by exact string equality with the fully qualified name of the constructor's
	 * declaring class, so a class not listed here, such as java.util.LinkedHashMap, is never
	 * flagged.
	 */
	private static final String[] TYPES = { "java.util.HashMap", "java.util.HashSet", "java.util.Hashtable", "java.util.WeakHashMap" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Source text placed in the replacement only when the constructor had no arguments at all.
	 */
	private static final String DEFAULT_CAPACITY = "32"; //$NON-NLS-1$
	/**
	 * Source text appended as the second argument in both flagged cases.
	 */
	private static final String DEFAULT_LOAD_FACTOR = "0.75f"; //$NON-NLS-1$

	/**
	 * Creates an instance of <code>DefineLoadFactorAuditRule</code>.
	 */
	public DefineLoadFactorAuditRule()
	{
		super();
	}
	
	/*
	 * @see QualityRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation-unit and JSP-expression target types are accepted; any other type is
		// rejected.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
				&& !(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
		else
			return true;
	}
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
				&& !(target instanceof JSPExpressionAnalysisTarget))
			return false;
		else
			return true;
	}
	/*
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule passes itself both as owner and as the analysis item whose violations the
		// auditor reports.
		return new DefineLoadFactorCodeAuditor(this, context, this);
	}

	/**
	 * An AST visitor that determines whether certain constructors are invoked without a load factor.
	 */
	public static class DefineLoadFactorCodeAuditor extends AbstractCodeAuditor
	{
		final DefineLoadFactorAuditRule owner;
		
		/*
		 * @see AbstractCodeAuditor
		 */
		public DefineLoadFactorCodeAuditor(DefineLoadFactorAuditRule owner, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.owner = owner;
		}
		/*
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
		 */
		public boolean visit(ClassInstanceCreation node)
		{
			// An unresolvable constructor yields null; the node is skipped but its children are
			// still visited.
			IMethodBinding methodBinding = node.resolveConstructorBinding();
			if (methodBinding == null)
				return true;
			String methodType = ASTNodeUtilities.getFullyQualifiedName(methodBinding.getDeclaringClass());
			if (requiresLoadFactor(methodType))
			{
				int argumentCount = node.arguments().size();
				if (argumentCount == 0)
				{
					// The span starts right after the type name, so for "new HashMap()" it covers
					// exactly "()".
					int simpleStart = node.getType().getStartPosition() + node.getType().getLength();
					// The violation spans the argument list after the type, which is exactly the
					// text the replacement substitutes.
					int simpleEnd = node.getAnonymousClassDeclaration() == null
						? node.getStartPosition() + node.getLength()
						: node.getAnonymousClassDeclaration().getStartPosition();
					String methodName = methodBinding.getName();
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.defineLoadFactor.notDefined", //$NON-NLS-1$
						getContext(),
						simpleStart,
						simpleEnd,
						new String[] { methodName });
					// With no arguments, "new HashMap()" becomes "new HashMap(32, 0.75f)". When an
					// anonymous body follows, the span ends where the body starts and so may
					// include the space before "{"; the trailing space in ") " keeps the two
					// apart.
					violation.setResolutionParameter(
						"replacementText", //$NON-NLS-1$
						new StringBuffer("(").append(DEFAULT_CAPACITY).append(", ").append(DEFAULT_LOAD_FACTOR).append(node.getAnonymousClassDeclaration() == null ? ")" : ") ").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					addViolation(violation);
				}
				else if (argumentCount == 1 && methodBinding.getParameterTypes()[0].getName().equals("int")) //$NON-NLS-1$
				{
					// A single int argument is kept as the capacity, so "new HashSet(n)" becomes
					// "new HashSet(n, 0.75f)". A single argument of any other type, or two or more
					// arguments, produces no violation.
					int simpleStart = node.getType().getStartPosition() + node.getType().getLength();
					int simpleEnd = node.getAnonymousClassDeclaration() == null
						? node.getStartPosition() + node.getLength()
						: node.getAnonymousClassDeclaration().getStartPosition();
					String methodName = methodBinding.getName();
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.defineLoadFactor.notDefined", //$NON-NLS-1$
						getContext(),
						simpleStart,
						simpleEnd,
						new String[] { methodName });
					violation.setResolutionParameter(
						"replacementText", //$NON-NLS-1$
						new StringBuffer("(").append(getSource((Expression) node.arguments().get(0))).append(", ").append(DEFAULT_LOAD_FACTOR).append(node.getAnonymousClassDeclaration() == null ? ")" : ") ").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					addViolation(violation);
				}					
			}

			// Always returns true so that creations nested in arguments or anonymous bodies are
			// visited as well.
			return true;
		}
		/**
		 * Return whether instances of the specified class should be created with an explicit load factor.
		 */
		private boolean requiresLoadFactor(String className)
		{
			// Linear scan; a null class name matches nothing and returns false.
			for (int i = 0; i < TYPES.length; i++)
			{
				if (TYPES[i].equals(className))
					return true;
			}

			return false;
		}
	}
}
