/*
 * Adds @see tags that point a method at each superinterface that declares a matching method, and
 * moves existing @see tags into rank order. It returns early when the add-see preference is off,
 * when an allowed solo or non-Javadoc solo @see tag is present, or when @inheritDoc is in the body
 * and @see is not allowed with it.
 */
package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.core.JavadocInfo;
import com.lanrivia.assist.eclipse.javadoc.core.MethodJavadocInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A JavadocEditor that adds and removes a @see tag
 * to add and remove @see tags where needed.
 */
public class EditSeeTag extends AbstractJavaDocEditor {
	
	/**
	 * Creates new Edit See Tag instance
	 */
	public EditSeeTag() {
	}
	
	@Override
	public String getName() {
		return "Edit @see"; //$NON-NLS-1$
	}

	@Override
	public int rank() {
		return 1000;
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
		if (!prefs.getAddSeeTag())
			return;
		MethodJavadocInfo methodInfo = (MethodJavadocInfo)info;
		if (prefs.getAllowNonJavadocSoloSeeTag() && methodInfo.hasNonJavadocSoloSeeTag(prefs))
			return;
		if (prefs.getAllowSoloSeeTag() && methodInfo.hasSoloSeeTag(prefs))
			return;
		if (!prefs.getAllowSeeTagWithInheritDoc() && methodInfo.hasInheritDocInCommentBody())
			return;
		TagInfo[] tags = methodInfo.getTags(prefs, new String[]{"@see"});
		IMethod method = methodInfo.getMethod();
		boolean isConstructor = false;
		ArrayList definers = new ArrayList();
		try {
			IType type = method.getDeclaringType();
			if (type == null)
				return;
			// The hierarchy is built without a progress monitor. Only superinterfaces are
			// searched, so a method inherited from a superclass alone gets no definer.
			ITypeHierarchy hierarchy = type.newSupertypeHierarchy(null);
			IType[] supers = hierarchy.getAllSuperInterfaces(type);
			for (int i = 0; i < supers.length; i++) {
				IType inter = supers[i];
				// An interface counts as a definer when findMethods returns at least one match for
				// this method.
				IMethod[] defs = inter.findMethods(method);
				if (defs != null && defs.length > 0)
					definers.add(inter);
			}
			isConstructor = method.isConstructor();
		} catch (JavaModelException e) {
			System.out.println("JavaModelException");//$NON-NLS-1$
			return;
		}
		
		// New tags are made only when the comment has no @see tag and the method is not a
		// constructor. Each definer gets a tag built from its fully qualified name and the
		// method's name and signature. If one definer fails, the rest are still processed.
		if (tags.length == 0 && !isConstructor) {
			Iterator iter = definers.iterator();
			while (iter.hasNext()) {
				IType type = (IType)iter.next();
				try {
					TagInfo newTag = methodInfo.createSeeTag(prefs,
						type.getFullyQualifiedName(), 
						method.getElementName(), 
						method.getSignature()
					);
					new AddTag(newTag, rank(), info).addTo(info);		
				} catch (JavaModelException e) {
					System.out.println("JavaModelException in EditSee");//$NON-NLS-1$
				}		
			}
		}
		else {
			// Existing tags keep their relative order: tag i is re-added at rank 1000 + i, so the
			// third lands at 1002, and its old copy is removed.
			for (int i = 0; i < tags.length; i++) {
				new AddTag(tags[i], rank() + i, info).addTo(info);
				new RemoveTag(tags[i], info).addTo(info);
			}
		}
	}
}
