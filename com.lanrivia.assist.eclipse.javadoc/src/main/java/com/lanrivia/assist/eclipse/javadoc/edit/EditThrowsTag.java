package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * A JavadocEditor that adds and removes a @throws tag
 * to add and remove @throws tags where needed.
 */
public class EditThrowsTag extends AbstractJavaDocEditor {
	
	/**
	 * Creates new Edit Throws Tag instance
	 */
	public EditThrowsTag() {
	}
	
	@Override
	public String getName() {
		return "Edit @throws"; //$NON-NLS-1$
	}

	@Override
	public int rank() {
		return 100;
	}

	@Override
	public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element) {
		if (element instanceof IMethod && MemberPreferences.isAllowedMethod(prefs, (IMethod)element))
			return true;
		else
			return false;
	}


	/*
	 * Matches the existing @throws and @exception tags against the declared
	 * exception types. Missing tags are created, matching tags are re-added in
	 * declaration order, and tags that match no declared exception are removed
	 * unless extra throws tags are allowed.
	 */
	@Override
	public void edit(JavadocPreferences prefs, JavadocInfo info) {
		MethodJavadocInfo methodInfo = (MethodJavadocInfo)info;
		String[] paramTypes = null;
		TagInfo[] tags = methodInfo.getTags(prefs, new String[]{"@throws", "@exception"});
		IMethod method = methodInfo.getMethod();
		try {
			paramTypes = method.getExceptionTypes();
		} catch (JavaModelException e) {
			return;
		}
		// Every tag starts out unmatched. Matched tags are taken out below, so only the leftovers
		// remain.
		HashSet badTags = new HashSet(tags.length);
		for (int i = 0; i < tags.length; i++) {
			badTags.add(tags[i]);
		}
		int i = 0;
		if (prefs.getAddThrowsTags())
			for (i = 0; i < paramTypes.length; i++) {
				// Tags are matched by argument against the type name from Signature.toString, e.g.
				// "QIOException;" gives "IOException". A matched slot is cleared, so a second
				// declaration of the same type needs a second tag.
				TagInfo tag = findTagNamed(Signature.toString(paramTypes[i]), tags);
				if (tag == null) {
					TagInfo newTag = methodInfo.createExceptTag(prefs, paramTypes[i]);
					new AddTag(newTag, rank() + i, info).addTo(info);
				}
				else {
					badTags.remove(tag);
					// When exception tags are replaced by throws tags, a matched @exception tag is
					// removed and not re-added.
					if (!prefs.getReplaceExceptionWithThrows()
						|| !tag.getName().equals("@exception"))	//$NON-NLS-1$
						new AddTag(tag, rank() + i, info).addTo(info);
					new RemoveTag(tag, info).addTo(info);
				}
			}
		// The counter i carries on from the declared-exception ranks, so kept extra tags come
		// after them. HashSet order is unspecified, so the extra tags among themselves have no
		// fixed order.
		for (Iterator iter = badTags.iterator(); iter.hasNext(); ) {
			TagInfo tag = (TagInfo)iter.next();
			if (prefs.getAllowExtraThrowsTags())
				new AddTag(tag, rank() + i++, info).addTo(info);
			new RemoveTag(tag, info).addTo(info);
		}
	}
	
	
	/**
	 * Returns the first tag whose argument equals name, and nulls that slot in the caller's array
	 * so it is never returned twice. A null name or no match gives null.
	 */
	static TagInfo findTagNamed(String name, TagInfo[] tags) {
		if (name == null) return null;
		String[] tagNames = new String[tags.length];
		for (int i = 0; i < tagNames.length; i++)
			if (tags[i] != null)
				tagNames[i] = tags[i].getArgument();
		for (int i = 0; i < tagNames.length; i++) {
			if (name.equals(tagNames[i])) {
				TagInfo result = tags[i];
				tags[i] = null;	//so we don't find it later in the array
				return result;
			}
		}
		return null;
	}		
}
