/*
 * Checks the Javadoc of each method and constructor against settings kept in the rule set's
 * preferences. Each setting's key is getPreferenceIdentifier() plus one of the suffixes below, and
 * each setting is read again on every call, so a check always sees the current value.
 * appliesToKind limits the rule to MethodDeclaration nodes, and isIgnored exempts accessors and
 * overriding methods when configured. mayOmitComment accepts a plain block comment holding a see
 * tag in place of Javadoc. checkComment reports problems in a fixed order: only see tags,
 * exception tags, the special tag, parameters, return value, then declared and extra throws.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.Type;

/**
 * Checks the Javadoc comments of methods and constructors: as configured, a param tag for each
 * parameter, a return tag for a value, a throws tag for each declared exception, no throws tags
 * for undeclared exceptions, no exception tags, a required special tag, and whether a comment
 * holding only see tags (or a non-Javadoc comment holding only see tags) is enough. Overriding
 * and accessor methods may be left out.
 */
public class MethodJavadocAuditRule extends JavadocAuditRule
{
	/**
	 * Each suffix is appended to the rule's preference identifier to form a key. Defaults are true
	 * for the param, return, throws and extra throws settings, and false for the rest.
	 */
	protected static final String REQUIRED_SPECIAL_TAG_SUFFIX = ".requiredSpecialTag";
	protected static final String REQUIRES_PARAM_TAGS_SUFFIX = ".requiresParamTags";
	protected static final String REQUIRES_RETURN_TAG_SUFFIX = ".requiresReturnTag";
	protected static final String REQUIRES_THROWS_TAGS_SUFFIX = ".requiresThrowsTags";
	protected static final String ALLOWS_EXTRA_THROWS_TAGS_SUFFIX = ".allowsExtraThrowsTags";
	protected static final String ALLOWS_EXCEPTION_TAGS_SUFFIX = ".allowsExceptionTags";
	protected static final String ALLOWS_ONLY_SEE_TAG_SUFFIX = ".allowsOnlySeeTag";
	protected static final String ALLOWS_NON_JAVADOC_ONLY_SEE_TAG_SUFFIX = ".allowsNonJavadocOnlySeeTag";
	protected static final String IGNORE_OVERRIDING_METHODS_SUFFIX = ".ignoreOverridingMethods";
	protected static final String IGNORE_ACCESSOR_METHODS_SUFFIX = ".ignoreAccessorMethods";

	public String getDefaultKnownTags()
	{
		// Tag names are listed without the "@" and separated by commas.
		return "deprecated,exception,generated,generatedBy,param,pre,post,return,see,serialData,since,throws";
	}

	public String getRequiredSpecialTag()
	{
		// Setting the default to an empty string before each read makes an unset key come back as
		// blank. checkComment treats a blank value as "no special tag required".
		String name = getPreferenceIdentifier() + REQUIRED_SPECIAL_TAG_SUFFIX;
		getPreferenceStore().setDefault(name, "");
		return getPreferenceStore().getString(name);
	}

	public void setRequiredSpecialTag(String tag)
	{
		String name = getPreferenceIdentifier() + REQUIRED_SPECIAL_TAG_SUFFIX;
		// The tag may be stored with a leading "@" and surrounding spaces, because checkComment
		// trims the value and strips the "@".
		getPreferenceStore().setValue(name, tag);
	}

	/**
	 * Each getter and its setter pass the same default, so they agree on the value an unset key
	 * has.
	 */
	public boolean getRequiresParamTags() { return getBooleanPreference(REQUIRES_PARAM_TAGS_SUFFIX, true); }

	public void setRequiresParamTags(boolean value) { setBooleanPreference(REQUIRES_PARAM_TAGS_SUFFIX, value, true); }

	public boolean getRequiresReturnTag() { return getBooleanPreference(REQUIRES_RETURN_TAG_SUFFIX, true); }

	public void setRequiresReturnTag(boolean value) { setBooleanPreference(REQUIRES_RETURN_TAG_SUFFIX, value, true); }

	public boolean getRequiresThrowsTags() { return getBooleanPreference(REQUIRES_THROWS_TAGS_SUFFIX, true); }

	public void setRequiresThrowsTags(boolean value) { setBooleanPreference(REQUIRES_THROWS_TAGS_SUFFIX, value, true); }

	public boolean getAllowsExtraThrowsTags() { return getBooleanPreference(ALLOWS_EXTRA_THROWS_TAGS_SUFFIX, true); }

	public void setAllowsExtraThrowsTags(boolean value) { setBooleanPreference(ALLOWS_EXTRA_THROWS_TAGS_SUFFIX, value, true); }

	public boolean getAllowsExceptionTags() { return getBooleanPreference(ALLOWS_EXCEPTION_TAGS_SUFFIX, false); }

	public void setAllowsExceptionTags(boolean value) { setBooleanPreference(ALLOWS_EXCEPTION_TAGS_SUFFIX, value, false); }

	public boolean getAllowsOnlySeeTag() { return getBooleanPreference(ALLOWS_ONLY_SEE_TAG_SUFFIX, false); }

	public void setAllowsOnlySeeTag(boolean value) { setBooleanPreference(ALLOWS_ONLY_SEE_TAG_SUFFIX, value, false); }

	public boolean getAllowsNonJavadocOnlySeeTag() { return getBooleanPreference(ALLOWS_NON_JAVADOC_ONLY_SEE_TAG_SUFFIX, false); }

	public void setAllowsNonJavadocOnlySeeTag(boolean value) { setBooleanPreference(ALLOWS_NON_JAVADOC_ONLY_SEE_TAG_SUFFIX, value, false); }

	public boolean getIgnoreOverridingMethods() { return getBooleanPreference(IGNORE_OVERRIDING_METHODS_SUFFIX, false); }

	public void setIgnoreOverridingMethods(boolean value) { setBooleanPreference(IGNORE_OVERRIDING_METHODS_SUFFIX, value, false); }

	public boolean getIgnoreAccessorMethods() { return getBooleanPreference(IGNORE_ACCESSOR_METHODS_SUFFIX, false); }

	public void setIgnoreAccessorMethods(boolean value) { setBooleanPreference(IGNORE_ACCESSOR_METHODS_SUFFIX, value, false); }

	protected boolean appliesToKind(BodyDeclaration node)
	{
		// MethodDeclaration covers constructors as well as methods.
		return node instanceof MethodDeclaration;
	}

	protected boolean isIgnored(BodyDeclaration node)
	{
		MethodDeclaration method = (MethodDeclaration) node;
		// The accessor test comes first because it needs no binding.
		if (getIgnoreAccessorMethods() && (ASTNodeUtilities.isGetter(method) || ASTNodeUtilities.isSetter(method))) return true;
		// The binding is null when it cannot be resolved; the overriding exemption then cannot
		// apply, and the method is checked.
		IMethodBinding binding = method.resolveBinding();
		return getIgnoreOverridingMethods() && binding != null && ASTNodeUtilities.overridesMethod(binding);
	}

	/**
	 * A block comment right before the method that holds a see tag is enough when the rule allows
	 * it, as in "(non-Javadoc) @see Type#method()".
	 */
	protected boolean mayOmitComment(JavadocCodeAuditor auditor, BodyDeclaration node)
	{
		// The comment list exists only on a CompilationUnit root, so a node in any other tree
		// never qualifies.
		if (!getAllowsNonJavadocOnlySeeTag() || !(node.getRoot() instanceof CompilationUnit)) return false;
		List comments = ((CompilationUnit) node.getRoot()).getCommentList();
		String source = auditor.getCompilationUnitSource();
		for (int i = 0; i < comments.size(); i++) {
			Comment comment = (Comment) comments.get(i);
			int end = comment.getStartPosition() + comment.getLength();
			// The end <= start test keeps the substring bounds from running backwards for comments
			// that lie after the method.
			if (comment instanceof BlockComment && end <= node.getStartPosition()
				&& source.substring(end, node.getStartPosition()).trim().length() == 0) {
				return source.substring(comment.getStartPosition(), end).indexOf(TagElement.TAG_SEE) >= 0;
			}
		}
		return false;
	}

	protected void checkComment(JavadocCodeAuditor auditor, BodyDeclaration node, Javadoc comment)
	{
		MethodDeclaration method = (MethodDeclaration) node;
		String prefix = "com.lanrivia.assist.eclipse.audit.methodJavadoc";
		List tags = comment.tags();
		TagElement[] seeTags = getTags(comment, TagElement.TAG_SEE);
		// In JDT, text before the first tag is held as a tag element with no name. A comment with
		// a description plus one see tag therefore has two tags and is not "only see". The method
		// returns here whether or not it reports, so no other check runs on such a comment.
		if (seeTags.length > 0 && seeTags.length == tags.size()) {
			if (!getAllowsOnlySeeTag()) auditor.report(prefix + ".onlySeeTag", method.getName(), method.getName().getIdentifier());
			return;
		}
		// The exception tags are collected even when they are allowed, because the throws check
		// also accepts them.
		TagElement[] exceptionTags = getTags(comment, TagElement.TAG_EXCEPTION);
		if (!getAllowsExceptionTags()) {
			for (int i = 0; i < exceptionTags.length; i++) auditor.report(prefix + ".exceptionTag", exceptionTags[i], auditor.getArgument(exceptionTags[i]));
		}
		// A value of " @generated " becomes "generated" and is then looked up as "@generated".
		// Because this runs before the inheritDoc test, the special tag is required even for
		// inherited documentation.
		String special = getRequiredSpecialTag().trim();
		if (special.startsWith("@")) special = special.substring(1);
		if (special.length() > 0 && getTags(comment, "@" + special).length == 0) {
			auditor.report(prefix + ".missingSpecialTag", method.getName(), special);
		}
		// An inheritDoc tag, even one nested inline in the text, exempts the method from the
		// parameter, return and throws checks.
		if (inheritsDoc(comment)) return;
		if (getRequiresParamTags()) {
			TagElement[] paramTags = getTags(comment, TagElement.TAG_PARAM);
			List parameters = method.parameters();
			for (int i = 0; i < parameters.size(); i++) {
				SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(i);
				// Each parameter without a matching param tag is reported at its own declaration.
				// Param tags that name no parameter are not checked.
				if (!TypeJavadocAuditRule.hasArgument(auditor, paramTags, parameter.getName().getIdentifier())) {
					auditor.report(prefix + ".missingParam", parameter, parameter.getName().getIdentifier());
				}
			}
		}
		// getReturnType2 is null for constructors, and void methods are excluded below, so only
		// methods that return a value need a return tag.
		Type returnType = method.getReturnType2();
		if (getRequiresReturnTag() && !method.isConstructor() && returnType != null
			&& !(returnType.isPrimitiveType() && ((PrimitiveType) returnType).getPrimitiveTypeCode() == PrimitiveType.VOID)
			&& getTags(comment, TagElement.TAG_RETURN).length == 0) {
			auditor.report(prefix + ".missingReturn", method.getName(), method.getName().getIdentifier());
		}
		TagElement[] throwsTags = getTags(comment, TagElement.TAG_THROWS);
		// From JLS8 on, thrown exceptions are Type nodes from thrownExceptionTypes, and the older
		// thrownExceptions call is unsupported at those levels. Before JLS8 they are Name nodes.
		// Both kinds are AST nodes, so the cast in the report works either way.
		List thrown = method.getAST().apiLevel() >= AST.JLS8 ? method.thrownExceptionTypes() : method.thrownExceptions();
		if (getRequiresThrowsTags()) {
			for (int i = 0; i < thrown.size(); i++) {
				// Names are compared by simple name: a declared "java.io.IOException" matches
				// "@throws IOException", and the reverse also holds. An exception tag also
				// satisfies the check, even when such tags are reported as disallowed.
				String name = simpleName(thrown.get(i).toString());
				if (!documents(auditor, throwsTags, name) && !documents(auditor, exceptionTags, name)) {
					auditor.report(prefix + ".missingThrows", (ASTNode) thrown.get(i), name);
				}
			}
		}
		// Each throws tag whose simple name matches no declared exception is reported. For
		// example, documenting an undeclared IllegalArgumentException is reported. Exception tags
		// are not checked here.
		if (!getAllowsExtraThrowsTags()) {
			for (int i = 0; i < throwsTags.length; i++) {
				String name = simpleName(auditor.getArgument(throwsTags[i]));
				boolean declared = false;
				// The inner loop stops at the first declared exception that matches.
				for (int j = 0; j < thrown.size() && !declared; j++) declared = name.equals(simpleName(thrown.get(j).toString()));
				if (!declared) auditor.report(prefix + ".extraThrows", throwsTags[i], name);
			}
		}
	}

	private static boolean documents(JavadocCodeAuditor auditor, TagElement[] tags, String exceptionName)
	{
		for (int i = 0; i < tags.length; i++) {
			// With an empty tag array the loop never runs and the result is false.
			if (exceptionName.equals(simpleName(auditor.getArgument(tags[i])))) return true;
		}
		return false;
	}

	private static String simpleName(String name)
	{
		// When there is no dot, lastIndexOf gives -1, so the whole name is kept; "a.b.C" gives
		// "C".
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static boolean inheritsDoc(ASTNode comment)
	{
		// A one-element array lets the anonymous visitor set a result that the enclosing method
		// can read.
		final boolean[] found = new boolean[1];
		// Passing true to ASTVisitor makes it visit doc tags. Returning true lets it descend into
		// nested inline tags.
		comment.accept(new org.eclipse.jdt.core.dom.ASTVisitor(true) {
			public boolean visit(TagElement node)
			{
				if (TagElement.TAG_INHERITDOC.equals(node.getTagName())) found[0] = true;
				return true;
			}
		});
		return found[0];
	}
}
