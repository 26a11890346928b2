/*
 * Adds a @value tag to the comment of a static field that passes the field visibility preferences.
 * It acts only when the add-value preference is on and the comment has no @value tag yet. Existing
 * @value tags are left untouched.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.FieldJavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A JavadocEditor that adds and removes a @value tag
 * to add and remove @value tags where needed.
 */
public class EditValueTag extends AbstractJavaDocEditor {
	
	/**
	 * Creates new EditValueTag instance
	 */
	public EditValueTag() {
	}
	
	@Override
	public String getName() {
		return "Edit @value"; //$NON-NLS-1$
	}

	@Override
	public int rank() {
		return 50;
	}

	@Override
	public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
		try {
			// Only static fields qualify. If the flags cannot be read, the field is treated as not
			// appropriate.
			if (element instanceof IField && Flags.isStatic(((IMember)element).getFlags())
				&& MemberPreferences.isAllowed(prefs, (IMember)element))
				return true;
			else
				return false;
		} catch (JavaModelException e) {
			return false;
		}
	}		

	@Override
	public void edit(JavadocPreferences prefs, JavadocInfo info) {
		if (!prefs.getAddValueTag())
			return;
		FieldJavadocInfo fieldInfo = (FieldJavadocInfo)info;
		TagInfo[] tags = fieldInfo.getTags(prefs, new String[]{"@value"});
		IField field = (IField)fieldInfo.getElement();
		// The new tag is built from the field's simple name and placed at rank 50.
		if (tags.length == 0) {
			TagInfo newTag = fieldInfo.createValueTag(prefs, field.getElementName());
			new AddTag(newTag, rank(), info).addTo(info);
		}
	}
}
