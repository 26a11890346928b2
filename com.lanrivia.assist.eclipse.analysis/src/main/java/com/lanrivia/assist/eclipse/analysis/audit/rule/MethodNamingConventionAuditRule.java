package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This class is an <code>AuditRule</code> that helps verify <code>CompilationUnit</code>s contain methods
 * that follow certain defined naming policies.
 */
public class MethodNamingConventionAuditRule extends NamingConventionAuditRule
{
	/**
	 * This is the code auditor for method names
	 */
	public static class MethodNamingConventionCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * This is the method naming convention audit rule from which this code auditor was created
		 */
		final MethodNamingConventionAuditRule rule;

		/**
		 * Construct a new instance of this class
		 * <p>
		 * @param rule      The method naming convention audit rule whose settings are used
		 * @param context   The context in which this instance is part of the processing 
		 * @param source    The source of this audit. The source is the interface that defined the policies (rules) for
		 *                  auditing method names
		 */
		public MethodNamingConventionCodeAuditor(MethodNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem source)
		{
			super(context, source);
			this.rule = rule;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node)
		{
			// Constructors carry the class name by definition and are skipped. Returning true
			// still visits types declared in their bodies.
			if (node.isConstructor()) return true;
			SimpleName nameNode = node.getName();
			String source = getSource(nameNode);
			String name = nameNode.getIdentifier();
			// The three checks are exclusive and ordered. A name equal to the class name is
			// reported only for that. The convention check runs only for names that neither match
			// the class nor are "assert".
			if (rule.getNotSameAsClassName() && name.equals(getDefiningClassName(node)))
			{
				// Offset of the identifier within the name node's source text. When that text
				// equals the name this adds 0, so "Foo" starting at 120 gives the range 120 to
				// 123.
				int start = nameNode.getStartPosition() + source.indexOf(name);
				int end = start + name.length();
				AuditViolationImpl violation = new AuditViolationImpl
				(
					"com.lanrivia.assist.eclipse.audit.methodNamingConvention.sameAsClassName",
					getContext(),
					start,
					end,
					new String[] {name}
				);
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				violation.setResolutionParameter("originalName", name);
				// Prefixes "create", so a method Widget in class Widget is offered the conforming
				// form of "createWidget".
				violation.setResolutionParameter("suggestedName", rule.getNamingConvention().createConformingName("create" + name));
				// JLS2 trees expose the return type through getReturnType and later levels through
				// getReturnType2. JDT does not support the other accessor at each level. Without
				// its return type, a method named after its class reads as a constructor
				// declaration.
				if (node.getAST().apiLevel() == AST.JLS2)
					addResolutionToDelete(violation, node.getReturnType());
				else
					addResolutionToDelete(violation, node.getReturnType2());
				addViolation(violation);
			}
			else if (rule.getNotAssert() && name.equals("assert"))
			{
				int start = nameNode.getStartPosition() + source.indexOf(name);
				int end = start + name.length();
				AuditViolationImpl violation = new AuditViolationImpl
				(
					"com.lanrivia.assist.eclipse.audit.methodNamingConvention.invalidName",
					getContext(),
					start,
					end,
					new String[] {name, " is a reserved word in JDK 1.4"}
				);
				violation.setResolutionParameter("elementToRename", getJavaElement(node));
				violation.setResolutionParameter("originalName", name);
				// The replacement name is fixed but still passed through the convention.
				violation.setResolutionParameter("suggestedName", rule.getNamingConvention().createConformingName("makeAssertion"));
				addViolation(violation);
			}
			else
			{
				NamingConvention.ConformanceResult result = rule.getNamingConvention().checkConformanceOf(name);
				if (!result.isConformant())
				{
					int start = nameNode.getStartPosition() + source.indexOf(name);
					int end = start + name.length();
					AuditViolationImpl violation = new AuditViolationImpl
					(
						"com.lanrivia.assist.eclipse.audit.methodNamingConvention.invalidName",
						getContext(),
						start,
						end,
						new String[] {name, result.getFailureReason()}
					);
					violation.setResolutionParameter("elementToRename", getJavaElement(node));
					violation.setResolutionParameter("originalName", name);
					// Offers the convention's conforming form of the offending name itself.
					violation.setResolutionParameter("suggestedName", rule.getNamingConvention().createConformingName(name));
					addViolation(violation);
				}
			}
			return true;
		}
		
		/**
		 * Returns the name of the class defining the given method
		 * <p>
		 * @param node The method declaration whose enclosing type is looked up
		 * @return The name of the nearest enclosing type declaration, or an empty string if there is none
		 */
		protected String getDefiningClassName(MethodDeclaration node)
		{
			// Stops at the nearest TypeDeclaration. Enum, annotation and anonymous class bodies
			// are passed over, so their methods are compared with an outer named class.
			for (ASTNode parent = node.getParent(); parent != null; parent = parent.getParent())
			{
				if (parent instanceof TypeDeclaration)
				{
					TypeDeclaration type = (TypeDeclaration) parent;
					return type.getName().getIdentifier();
				}
			}
			return "";
		}
	}
	
	/**
	 * The default naming convention to use to analyze method names
	 */
	protected static NamingConvention DefaultConvention;
	
	/**
	 * The last segment of the preference from which to retrieve whether to report method declarations 
	 * whose names are the same as their defining class names.
	 */
	protected static final String NOT_SAME_AS_CLASS_NAME_PREFERENCE_SUFFIX = ".notSameAsClassName";
	/**
	 * The last segment of the preference from which to retrieve whether to report method declarations 
	 * whose names are "<code>assert</code>" (new to JDK 1.4).
	 */
	protected static final String NOT_ASSERT_PREFERENCE_SUFFIX = ".notAssert";

	/**
	 * Returns whether this rule should report method declarations whose names are the same as their 
	 * defining class names.
	 * 
	 * @return	The setting for reporting method declarations whose names are the same as their 
	 * defining class names
	 */
	public boolean getNotSameAsClassName()
	{
		String key = getPreferenceIdentifier() + NOT_SAME_AS_CLASS_NAME_PREFERENCE_SUFFIX;
		// Defaults to true, as does the "assert" check, so both are reported unless turned off.
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether this rule should report method declarations whose names are the same as their 
	 * defining class names
	 * 
	 * @param notSame	The new setting for reporting method declarations whose names are the same as their 
	 * defining class names
	 */
	public void setNotSameAsClassName(boolean notSame)
	{
		String key = getPreferenceIdentifier() + NOT_SAME_AS_CLASS_NAME_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, notSame);
	}

	/**
	 * Returns whether this rule should report method declarations whose names are "<code>assert</code>" 
	 * (new to JDK 1.4).
	 * 
	 * @return	The setting for reporting method declarations whose names are "<code>assert</code>" 
	 * (new to JDK 1.4)
	 */
	public boolean getNotAssert()
	{
		String key = getPreferenceIdentifier() + NOT_ASSERT_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(key, true);
		return getPreferenceStore().getBoolean(key);
	}

	/**
	 * Sets whether this rule should report method declarations whose names are "<code>assert</code>" 
	 * (new to JDK 1.4)
	 * 
	 * @param notAssert	The new setting for reporting method declarations whose names are "<code>assert</code>" 
	 * (new to JDK 1.4)
	 */
	public void setNotAssert(boolean notAssert)
	{
		String key = getPreferenceIdentifier() + NOT_ASSERT_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(key, notAssert);
	}

	/**
	 * Returns the naming convention with which to construct this naming rule by default. By default, this returns
	 * a common <code>NamingConvention</code> object that is to be cloned to create a preference store default.
	 * 
	 * @return	The default value of a naming convention preference
	 */
	public NamingConvention getDefaultNamingConvention()
	{
		// One shared instance serves every instance of this rule and is meant to be cloned for a
		// default. Changing it would change the default for all of them.
		if (DefaultConvention == null)
		{
			DefaultConvention = new NamingConvention();
			DefaultConvention.setAllowedInitialCharacter(2);
		}
		return DefaultConvention;
	}
	
	/**
	 * Indicates whether this rule is, by default, enabled for use in an analysis engine
	 * <p>
	 * @return	<code>true</code> if the rule should be enabled by default and <code>false</code>
	 *          otherwise
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Indicates whether this rule is appropriate for use in an analysis engine based on a particular type of
	 * analysis target.
	 * <p>
	 * @param targetType The type of <code>AnalysisTarget</code> being processed
	 * @return	<code>true</code> if the rule can be used in an analysis engine processing analysis targets of
	 *          the type specified and <code>false</code> if not
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Accepts JSP declaration targets rather than scriptlets. The target-based overload below
		// must accept the same kinds.
		return targetType instanceof CompilationUnitAnalysisTargetType 
				|| targetType instanceof JSPDeclarationAnalysisTargetType;
	}

	/**
	 * Indicates whether this rule is appropriate for use in an analysis engine based on a particular analysis
	 * target.
	 * <p>
	 * @param target The <code>AnalysisTarget</code> being processed
	 * @return	<code>true</code> if the rule can be used in an analysis engine processing the analysis target
	 *          specified and <code>false</code> if not
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return target instanceof CompilationUnitAnalysisTarget 
				|| target instanceof JSPDeclarationAnalysisTarget;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new MethodNamingConventionCodeAuditor(this, context, this);
	}
}
