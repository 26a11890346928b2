/*
 * A Javadoc rule for type declarations. appliesToKind selects every AbstractTypeDeclaration.
 * checkComment is given the type together with its Javadoc and reports through the auditor any
 * missing author and version tags. Whether those tags are needed depends on the integer levels and
 * on whether the type is top-level. It also reports missing param tags for the type parameters of
 * classes and interfaces. The tag levels and the param switch are rule preferences read on each
 * call.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeParameter;

/**
 * Checks the Javadoc comments of classes, interfaces, enums and annotation types: as configured,
 * they need an author tag and a version tag (0: on no type, 1: on top-level types, 2: on all
 * types) and a param tag for each type parameter.
 */
public class TypeJavadocAuditRule extends JavadocAuditRule
{
	protected static final String AUTHOR_TAG_REQUIREMENT_SUFFIX = ".authorTagRequirement";
	protected static final String VERSION_TAG_REQUIREMENT_SUFFIX = ".versionTagRequirement";
	protected static final String REQUIRES_PARAM_TAGS_SUFFIX = ".requiresParamTags";

	/**
	 * This is a comma-separated list of tag names.
	 */
	public String getDefaultKnownTags()
	{
		return "author,deprecated,generated,generatedBy,inv,invariant,param,pattern,see,serial,since,version";
	}

	/**
	 * The author level defaults to 2, meaning every type, and the version level defaults to 1,
	 * meaning top-level types only. See isRequired.
	 */
	public int getAuthorTagRequirement() { return getIntPreference(AUTHOR_TAG_REQUIREMENT_SUFFIX, 2); }

	public void setAuthorTagRequirement(int requirement) { setIntPreference(AUTHOR_TAG_REQUIREMENT_SUFFIX, requirement, 2); }

	public int getVersionTagRequirement() { return getIntPreference(VERSION_TAG_REQUIREMENT_SUFFIX, 1); }

	public void setVersionTagRequirement(int requirement) { setIntPreference(VERSION_TAG_REQUIREMENT_SUFFIX, requirement, 1); }

	public boolean getRequiresParamTags() { return getBooleanPreference(REQUIRES_PARAM_TAGS_SUFFIX, true); }

	public void setRequiresParamTags(boolean requires) { setBooleanPreference(REQUIRES_PARAM_TAGS_SUFFIX, requires, true); }

	protected boolean appliesToKind(BodyDeclaration node)
	{
		return node instanceof AbstractTypeDeclaration;
	}

	protected void checkComment(JavadocCodeAuditor auditor, BodyDeclaration node, Javadoc comment)
	{
		AbstractTypeDeclaration type = (AbstractTypeDeclaration) node;
		// A member type's parent is another type declaration, not the compilation unit, so under
		// level 1 it needs neither tag.
		boolean topLevel = type.getParent() instanceof CompilationUnit;
		// A zero-length tag array means the tag is absent. The violation marks the type name and
		// passes its identifier.
		if (isRequired(getAuthorTagRequirement(), topLevel) && getTags(comment, TagElement.TAG_AUTHOR).length == 0) {
			auditor.report("com.lanrivia.assist.eclipse.audit.typeJavadoc.missingAuthor", type.getName(), type.getName().getIdentifier());
		}
		if (isRequired(getVersionTagRequirement(), topLevel) && getTags(comment, TagElement.TAG_VERSION).length == 0) {
			auditor.report("com.lanrivia.assist.eclipse.audit.typeJavadoc.missingVersion", type.getName(), type.getName().getIdentifier());
		}
		// Only TypeDeclaration has type parameters here, so enums and annotation types skip this
		// check.
		if (getRequiresParamTags() && type instanceof TypeDeclaration) {
			TagElement[] paramTags = getTags(comment, TagElement.TAG_PARAM);
			List parameters = ((TypeDeclaration) type).typeParameters();
			for (int i = 0; i < parameters.size(); i++) {
				String name = ((TypeParameter) parameters.get(i)).getName().getIdentifier();
				// A type parameter is documented as "@param <T>", so the name is compared wrapped
				// in angle brackets: T becomes "<T>". The violation marks the TypeParameter node
				// itself.
				if (!hasArgument(auditor, paramTags, "<" + name + ">")) {
					auditor.report("com.lanrivia.assist.eclipse.audit.typeJavadoc.missingParam", (TypeParameter) parameters.get(i), name);
				}
			}
		}
	}

	private static boolean isRequired(int requirement, boolean topLevel)
	{
		// && binds tighter than ||. Level 2 is always required, level 1 only for top-level types,
		// and 0 or any other value never. For example, (1, false) gives false.
		return requirement == 2 || requirement == 1 && topLevel;
	}

	static boolean hasArgument(JavadocCodeAuditor auditor, TagElement[] tags, String argument)
	{
		// If getArgument returns null, String.equals gives false, and an empty tag array also
		// gives false.
		for (int i = 0; i < tags.length; i++) {
			if (argument.equals(auditor.getArgument(tags[i]))) return true;
		}
		return false;
	}
}
