/*
 * Makes sure a type comment carries a @version tag filled from the version preference. It acts
 * only on a comment with a header, and the style preference can switch it off or limit it to
 * top-level types. A missing tag is added. If every existing tag lacks an argument, all of them
 * are replaced by one new tag. Any filled tag leaves the comment unchanged.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.TypeJavadocInfo;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

/**
 * A JavadocEditor that adds and removes a @version tag
 * to add and remove @version tags where needed.
 */
public class EditVersionTag extends AbstractJavaDocEditor {
	
	/**
	 * Creates new EditVersionTag instance
	 */
	public EditVersionTag() {
	}

	@Override
	public String getName() {
		return "Edit @version"; //$NON-NLS-1$
	}

	@Override
	public int rank() {
		return 10;
	}

	@Override
	public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
		if (element instanceof IType && MemberPreferences.isAllowedType(prefs, (IType)element))
			return true;
		else
			return false;
	}

	@Override
	public void edit(JavadocPreferences prefs, JavadocInfo info) {
		if (!info.hasCommentHeader())
			return;
		int style = prefs.getAddVersionTagStyle();
		if (style == JavadocPreferences.ADD_VERSION_TAG_TO_NONE) //no version tag
			return;
		// A type whose parent is a compilation unit is top-level. Under this style a class nested
		// inside another class is skipped.
		if (style == JavadocPreferences.ADD_VERSION_TAG_TO_TOP_LEVEL	//version tag only for types, not inner classes
				&& !(info.getElement().getParent() instanceof ICompilationUnit))
			return;
		TagInfo[] tags = info.getTags(prefs, new String[]{"@version"});
		String version = prefs.getVersionString();
		if (tags.length != 0) {
			int count = 0;
			// This counts the tags with no argument. With two tags where one has an argument,
			// count is 1, not 2, so nothing changes.
			for (int i = 0; i < tags.length; i++)
				if (tags[i].getArgument() == null)
					count += 1;
			if (count == tags.length) { //all @version tags are empty
				for (int i = 0; i < tags.length; i++)
					new RemoveTag(tags[i], info).addTo(info);
				TagInfo newTag = ((TypeJavadocInfo)info).createVersionTag(prefs, version);
				new AddTag(newTag, rank(), info).addTo(info);
			}
		}
		else {
			// With no @version tag present, one is added at rank 10, filled with the configured
			// version string.
			TagInfo newTag = ((TypeJavadocInfo)info).createVersionTag(prefs, version);
			new AddTag(newTag, rank(), info).addTo(info);
		}
	}
}
