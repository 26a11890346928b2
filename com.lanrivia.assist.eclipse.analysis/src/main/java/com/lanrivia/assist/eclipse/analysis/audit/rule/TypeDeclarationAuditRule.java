/*
 * An audit rule whose auditor walks the JDT syntax tree of a compilation unit and reports type
 * declarations in the wrong order. visit(CompilationUnit) first reports any top-level type after
 * the first one that has the file's name. Then both visit methods pass a list of declarations to
 * checkPublicFirst, which reports public types that follow a non-public one. Each check reads the
 * rule's boolean preferences when it runs, and every hit goes through report, which marks the
 * type's name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Checks the order of type declarations: the primary type, named like its file, comes first in the
 * file, and public types come before the others, in the file and among the member types of a type.
 */
public class TypeDeclarationAuditRule extends CompilationUnitAuditRule
{
	protected static final String PRIMARY_TYPE_NOT_FIRST_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.typeDeclaration.primaryTypeNotFirst"; //$NON-NLS-1$
	protected static final String PUBLIC_TYPE_NOT_FIRST_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.typeDeclaration.publicTypeNotFirst"; //$NON-NLS-1$

	/**
	 * The suffixes name the two preferences, and true is passed as the default for both.
	 */
	public boolean getPublicTypesBeforeOthers() { return getBooleanPreference(".publicTypesBeforeOthers", true); } //$NON-NLS-1$
	public void setPublicTypesBeforeOthers(boolean check) { setBooleanPreference(".publicTypesBeforeOthers", check, true); } //$NON-NLS-1$
	public boolean getPrimaryTypeFirst() { return getBooleanPreference(".primaryTypeFirst", true); } //$NON-NLS-1$
	public void setPrimaryTypeFirst(boolean check) { setBooleanPreference(".primaryTypeFirst", check, true); } //$NON-NLS-1$

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the source of preferences and once as the analysis
		// item the violations belong to.
		return new TypeDeclarationCodeAuditor(this, context, this);
	}

	public static class TypeDeclarationCodeAuditor extends AbstractCodeAuditor
	{
		final TypeDeclarationAuditRule rule;

		public TypeDeclarationCodeAuditor(TypeDeclarationAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(CompilationUnit node)
		{
			List types = node.types();
			// Without a compilation unit element there is no file name to compare, so only the
			// public-first check runs.
			if (rule.getPrimaryTypeFirst() && getCompilationUnit() != null) {
				// The anchored pattern strips only a trailing ".java", so "Foo.java" gives "Foo".
				String primaryName = getCompilationUnit().getElementName().replaceFirst("\\.java$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Index 0 is where the primary type belongs, so the scan starts at 1. For example,
				// in Foo.java the types [Helper, Foo] report Foo at index 1. With zero or one type
				// the loop does not run.
				for (int i = 1; i < types.size(); i++) {
					SimpleName name = ((AbstractTypeDeclaration) types.get(i)).getName();
					if (name.getIdentifier().equals(primaryName))
						report(PRIMARY_TYPE_NOT_FIRST_VIOLATION_ID, name);
				}
			}
			// This runs whether or not the primary-type check ran.
			checkPublicFirst(types);
			// Returning true lets the visitor reach each TypeDeclaration, so their member types
			// are checked too.
			return true;
		}

		public boolean visit(TypeDeclaration node)
		{
			// Body declarations mix fields, methods and member types, and checkPublicFirst skips
			// everything that is not a type. Only class and interface bodies arrive here, not enum
			// or annotation bodies.
			checkPublicFirst(node.bodyDeclarations());
			return true;
		}

		/**
		 * Flags each public type that follows a type that is not public.
		 */
		private void checkPublicFirst(List declarations)
		{
			if (!rule.getPublicTypesBeforeOthers())
				return;
			// Once set, the flag stays set. For example, [public A, B, public C, public D] reports
			// C and D.
			boolean afterNonPublic = false;
			for (int i = 0; i < declarations.size(); i++) {
				// Fields, methods and initializers neither set the flag nor get reported.
				if (!(declarations.get(i) instanceof AbstractTypeDeclaration))
					continue;
				AbstractTypeDeclaration type = (AbstractTypeDeclaration) declarations.get(i);
				if (!Modifier.isPublic(type.getModifiers()))
					afterNonPublic = true;
				else if (afterNonPublic)
					report(PUBLIC_TYPE_NOT_FIRST_VIOLATION_ID, type.getName());
			}
		}

		private void report(String violationId, SimpleName name)
		{
			// The range covers only the type's name, and the identifier is the only message
			// parameter.
			addViolation(new AuditViolationImpl(violationId, getContext(), name.getStartPosition(),
				name.getStartPosition() + name.getLength(), new String[] { name.getIdentifier() }));
		}
	}
}
