package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The base of the rules that check the Javadoc comments of one kind of declaration (methods,
 * fields or types) with the chosen visibilities: a comment must be present, and its block tags
 * must be among the known tags. Subclasses add the checks of their own kind.
 */
public abstract class JavadocAuditRule extends CompilationUnitAuditRule
{
	protected static final String APPLIES_TO_PUBLIC_SUFFIX = ".appliesToPublic";
	protected static final String APPLIES_TO_PROTECTED_SUFFIX = ".appliesToProtected";
	protected static final String APPLIES_TO_PACKAGE_SUFFIX = ".appliesToPackage";
	protected static final String APPLIES_TO_PRIVATE_SUFFIX = ".appliesToPrivate";
	protected static final String KNOWN_TAGS_SUFFIX = ".knownTags";

	public boolean getAppliesToPublic() { return getBooleanPreference(APPLIES_TO_PUBLIC_SUFFIX, true); }

	public void setAppliesToPublic(boolean applies) { setBooleanPreference(APPLIES_TO_PUBLIC_SUFFIX, applies, true); }

	public boolean getAppliesToProtected() { return getBooleanPreference(APPLIES_TO_PROTECTED_SUFFIX, true); }

	public void setAppliesToProtected(boolean applies) { setBooleanPreference(APPLIES_TO_PROTECTED_SUFFIX, applies, true); }

	public boolean getAppliesToPackage() { return getBooleanPreference(APPLIES_TO_PACKAGE_SUFFIX, true); }

	public void setAppliesToPackage(boolean applies) { setBooleanPreference(APPLIES_TO_PACKAGE_SUFFIX, applies, true); }

	public boolean getAppliesToPrivate() { return getBooleanPreference(APPLIES_TO_PRIVATE_SUFFIX, true); }

	public void setAppliesToPrivate(boolean applies) { setBooleanPreference(APPLIES_TO_PRIVATE_SUFFIX, applies, true); }

	/**
	 * Return the names (without the at sign) of the tags known by default, separated by commas.
	 */
	public abstract String getDefaultKnownTags();

	public String[] getKnownTags()
	{
		String name = getPreferenceIdentifier() + KNOWN_TAGS_SUFFIX;
		getPreferenceStore().setDefault(name, getDefaultKnownTags());
		return StringUtilities.splitString(getPreferenceStore().getString(name), ",", true);
	}

	public void setKnownTags(String[] tags)
	{
		String name = getPreferenceIdentifier() + KNOWN_TAGS_SUFFIX;
		getPreferenceStore().setDefault(name, getDefaultKnownTags());
		getPreferenceStore().setValue(name, StringUtilities.mergeStrings(tags, ","));
	}

	/**
	 * Return true if declarations with the modifiers are checked. Members of interfaces and
	 * annotation types are public.
	 */
	protected boolean appliesTo(BodyDeclaration node)
	{
		int modifiers = node.getModifiers();
		ASTNode parent = node.getParent();
		boolean inInterface = (parent instanceof TypeDeclaration && ((TypeDeclaration) parent).isInterface())
			|| parent instanceof AnnotationTypeDeclaration;
		if (Modifier.isPublic(modifiers) || inInterface && !Modifier.isPrivate(modifiers)) return getAppliesToPublic();
		if (Modifier.isProtected(modifiers)) return getAppliesToProtected();
		if (Modifier.isPrivate(modifiers)) return getAppliesToPrivate();
		return getAppliesToPackage();
	}

	/**
	 * Check the declaration, whose comment is present, for the problems of its kind.
	 */
	protected abstract void checkComment(JavadocCodeAuditor auditor, BodyDeclaration node, Javadoc comment);

	/**
	 * Return true if a declaration without a Javadoc comment is still acceptable.
	 */
	protected boolean mayOmitComment(JavadocCodeAuditor auditor, BodyDeclaration node)
	{
		return false;
	}

	/**
	 * Return true if the declaration is not checked at all.
	 */
	protected boolean isIgnored(BodyDeclaration node)
	{
		return false;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new JavadocCodeAuditor(this, context, this);
	}

	/**
	 * Finds the declarations of the rule's kind and reports their problems.
	 */
	public static class JavadocCodeAuditor extends AbstractCodeAuditor
	{
		final JavadocAuditRule rule;

		public JavadocCodeAuditor(JavadocAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(TypeDeclaration node) { check(node); return true; }

		public boolean visit(EnumDeclaration node) { check(node); return true; }

		public boolean visit(AnnotationTypeDeclaration node) { check(node); return true; }

		public boolean visit(MethodDeclaration node) { check(node); return true; }

		public boolean visit(FieldDeclaration node) { check(node); return true; }

		/**
		 * Local and anonymous declarations are not checked.
		 */
		public boolean visit(AnonymousClassDeclaration node) { return false; }

		public boolean visit(TypeDeclarationStatement node) { return false; }

		private void check(BodyDeclaration node)
		{
			if (!rule.appliesToKind(node) || !rule.appliesTo(node) || rule.isIgnored(node)) return;
			Javadoc comment = node.getJavadoc();
			if (comment == null) {
				if (!rule.mayOmitComment(this, node)) report(rule.getPreferenceIdentifier() + ".missing", nameOf(node), getName(node));
				return;
			}
			List known = Arrays.asList(rule.getKnownTags());
			List tags = comment.tags();
			for (int i = 0; i < tags.size(); i++) {
				String tagName = ((TagElement) tags.get(i)).getTagName();
				if (tagName != null && !known.contains(tagName.substring(1))) {
					report(rule.getPreferenceIdentifier() + ".unknownTag", (ASTNode) tags.get(i), tagName);
				}
			}
			rule.checkComment(this, node, comment);
		}

		/**
		 * Add a violation over the node with the single message argument.
		 */
		public void report(String violationId, ASTNode node, String argument)
		{
			addViolation(new AuditViolationImpl(violationId, getContext(), node.getStartPosition(),
				node.getStartPosition() + node.getLength(), new String[] { argument }));
		}

		public String getCompilationUnitSource()
		{
			return getAuditContext().getSource();
		}

		/**
		 * Return the first word after the tag name, such as the name after "@param" or the type
		 * parameter "&lt;T&gt;".
		 */
		public String getArgument(TagElement tag)
		{
			String text = getSource(tag);
			if (text == null) return "";
			int start = tag.getTagName() == null ? 0 : tag.getTagName().length();
			while (start < text.length() && Character.isWhitespace(text.charAt(start))) start++;
			int end = start;
			while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
			return text.substring(start, end);
		}

		static ASTNode nameOf(BodyDeclaration node)
		{
			if (node instanceof AbstractTypeDeclaration) return ((AbstractTypeDeclaration) node).getName();
			if (node instanceof MethodDeclaration) return ((MethodDeclaration) node).getName();
			if (node instanceof FieldDeclaration && !((FieldDeclaration) node).fragments().isEmpty()) {
				return ((VariableDeclarationFragment) ((FieldDeclaration) node).fragments().get(0)).getName();
			}
			return node;
		}

		static String getName(BodyDeclaration node)
		{
			ASTNode name = nameOf(node);
			return name == node ? "" : name.toString();
		}
	}

	/**
	 * Return true if declarations of this kind are checked by the rule.
	 */
	protected abstract boolean appliesToKind(BodyDeclaration node);

	/**
	 * Return the block tags of the comment with the name, such as "@param".
	 */
	protected static TagElement[] getTags(Javadoc comment, String tagName)
	{
		java.util.ArrayList result = new java.util.ArrayList();
		List tags = comment.tags();
		for (int i = 0; i < tags.size(); i++) {
			if (tagName.equals(((TagElement) tags.get(i)).getTagName())) result.add(tags.get(i));
		}
		return (TagElement[]) result.toArray(new TagElement[result.size()]);
	}

}
