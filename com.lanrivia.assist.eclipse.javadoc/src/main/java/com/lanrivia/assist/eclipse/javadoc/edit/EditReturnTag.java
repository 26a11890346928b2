/*
 * Keeps a method's @return tag in line with its return type. When the add-return preference is on,
 * it queues removals and additions on the method's Javadoc info, so a non-void method ends with
 * one @return tag and a void method with none.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A JavadocEditor that adds and removes a @return tag
 * to add and remove @returns tags where needed.
 */
public class EditReturnTag extends AbstractJavaDocEditor {
	
	/**
	 * Creates new Edit Return Tag instance
	 */
	public EditReturnTag() {
	}
	
	@Override
	public String getName() {
		return "Edit @return";
	}

	@Override
	public int rank() {
		return 50;
	}

	@Override
	public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
		if (element instanceof IMethod && MemberPreferences.isAllowedMethod(prefs, (IMethod)element))
			return true;
		else
			return false;
	}
	
	@Override
	public void edit(JavadocPreferences prefs, JavadocInfo info) {
		if (!prefs.getAddReturnTag())
			return;
		MethodJavadocInfo methodInfo = (MethodJavadocInfo)info;
		TagInfo[] tags = methodInfo.getTags(prefs, new String[]{"@return"});
		String returnType = null;
		IMethod method = methodInfo.getMethod();
		boolean isVoid = false;
		try {
			returnType = method.getReturnType();
			// Return types are JDT type signatures, in which "V" means void. A JavaModelException
			// ends the edit with nothing queued.
			isVoid = method.getReturnType().equals("V"); //$NON-NLS-1$
		} catch (JavaModelException e) {
			return;
		}
		if (tags.length == 0) {
			if (!isVoid) {
				TagInfo newTag = methodInfo.createReturnTag(prefs, returnType);
				new AddTag(newTag, rank(), info).addTo(info);
			}
			return;
		}
		else if (tags.length > 1){
			// Extra tags are removed from the last one down to index 1, so only the first is kept.
			// With three tags, indices 2 and 1 are removed.
			for (int i = tags.length - 1; i > 0; i--) {
				new RemoveTag(tags[i], info).addTo(info);
			}
		}
		TagInfo tag = tags[0];
		// The first tag is removed and then re-added at this editor's rank, which moves it into
		// place. A void method gets nothing back.
		new RemoveTag(tag, info).addTo(info);
		if (isVoid)
			return;
		TagInfo newTag = tag;
		// A tag with no argument is replaced by a new one built from the return type.
		if (tag.getArgument() == null)
			newTag = methodInfo.createReturnTag(prefs, returnType);
		new AddTag(newTag, rank(), info).addTo(info);
	}
}
