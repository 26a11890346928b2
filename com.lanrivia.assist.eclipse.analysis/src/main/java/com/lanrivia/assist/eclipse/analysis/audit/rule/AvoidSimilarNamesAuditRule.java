package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Flags a type, method, field or variable whose name is spelled like (or is the plural or singular
 * form of) an earlier name of the same kind in the compilation unit.
 */
public class AvoidSimilarNamesAuditRule extends NameComparisonAuditRule
{
	protected static final String SIMILAR_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.avoidSimilarNames.similar"; //$NON-NLS-1$
	protected static final String PLURAL_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.avoidSimilarNames.plural"; //$NON-NLS-1$

	/** The kinds of names, in the order of the editor's check boxes. */
	protected static final String[] KINDS = { "Type", "Method", "Field", "Variable" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public boolean getCheckTypeCase() { return getCheck(0, false); }
	public void setCheckTypeCase(boolean check) { setCheck(0, false, check); }
	public boolean getCheckMethodCase() { return getCheck(1, false); }
	public void setCheckMethodCase(boolean check) { setCheck(1, false, check); }
	public boolean getCheckFieldCase() { return getCheck(2, false); }
	public void setCheckFieldCase(boolean check) { setCheck(2, false, check); }
	public boolean getCheckVariableCase() { return getCheck(3, false); }
	public void setCheckVariableCase(boolean check) { setCheck(3, false, check); }
	public boolean getCheckTypePlural() { return getCheck(0, true); }
	public void setCheckTypePlural(boolean check) { setCheck(0, true, check); }
	public boolean getCheckMethodPlural() { return getCheck(1, true); }
	public void setCheckMethodPlural(boolean check) { setCheck(1, true, check); }
	public boolean getCheckFieldPlural() { return getCheck(2, true); }
	public void setCheckFieldPlural(boolean check) { setCheck(2, true, check); }
	public boolean getCheckVariablePlural() { return getCheck(3, true); }
	public void setCheckVariablePlural(boolean check) { setCheck(3, true, check); }

	/**
	 * Every check is on by default except the plural forms of variables.
	 */
	protected boolean getCheck(int kind, boolean plural)
	{
		return getBooleanPreference(getSuffix(kind, plural), !plural || kind != 3);
	}

	protected void setCheck(int kind, boolean plural, boolean check)
	{
		setBooleanPreference(getSuffix(kind, plural), check, !plural || kind != 3);
	}

	private static String getSuffix(int kind, boolean plural)
	{
		return ".check" + KINDS[kind] + (plural ? "Plural" : "Case"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Answers whether one name is the plural of the other, as StringUtilities.pluralize forms it.
	 */
	public static boolean isPluralOf(String name, String otherName)
	{
		return !name.equals(otherName)
			&& (StringUtilities.pluralize(name).equals(otherName) || StringUtilities.pluralize(otherName).equals(name));
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidSimilarNamesCodeAuditor(this, context, this);
	}

	public static class AvoidSimilarNamesCodeAuditor extends AbstractCodeAuditor
	{
		final AvoidSimilarNamesAuditRule rule;
		private final List[] names = { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };

		public AvoidSimilarNamesCodeAuditor(AvoidSimilarNamesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		/**
		 * An auditor is used for each compilation unit in turn, so the names are collected anew.
		 */
		public boolean visit(CompilationUnit node)
		{
			for (int kind = 0; kind < names.length; kind++)
				names[kind].clear();
			return true;
		}

		public void endVisit(TypeDeclaration node) { names[0].add(node.getName()); }

		public void endVisit(EnumDeclaration node) { names[0].add(node.getName()); }

		public void endVisit(MethodDeclaration node)
		{
			if (!node.isConstructor()) names[1].add(node.getName());
		}

		public void endVisit(VariableDeclarationFragment node)
		{
			names[node.getParent() instanceof FieldDeclaration ? 2 : 3].add(node.getName());
		}

		public void endVisit(SingleVariableDeclaration node) { names[3].add(node.getName()); }

		/**
		 * Each name is compared with the names of its kind declared before it, and reported once, at
		 * the first earlier name it resembles.
		 */
		public void endVisit(CompilationUnit node)
		{
			boolean[] checkCase = { rule.getCheckTypeCase(), rule.getCheckMethodCase(), rule.getCheckFieldCase(), rule.getCheckVariableCase() };
			boolean[] checkPlural = { rule.getCheckTypePlural(), rule.getCheckMethodPlural(), rule.getCheckFieldPlural(), rule.getCheckVariablePlural() };
			for (int kind = 0; kind < names.length; kind++) {
				List list = names[kind];
				for (int i = 1; i < list.size(); i++) {
					SimpleName name = (SimpleName) list.get(i);
					for (int j = 0; j < i; j++) {
						String other = ((SimpleName) list.get(j)).getIdentifier();
						String violationId = null;
						if (isPluralOf(name.getIdentifier(), other)) {
							if (checkPlural[kind]) violationId = PLURAL_VIOLATION_ID;
						} else if (checkCase[kind] && rule.areSimilar(name.getIdentifier(), other)) {
							violationId = SIMILAR_VIOLATION_ID;
						}
						if (violationId != null) {
							addViolation(new AuditViolationImpl(violationId, getContext(), name.getStartPosition(),
								name.getStartPosition() + name.getLength(), new String[] { name.getIdentifier(), other }));
							break;
						}
					}
				}
			}
		}
	}
}
