package com.lanrivia.assist.eclipse.javadoc.edit;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.Flag;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Utility class to check whether a member should be included.
 */
public class MemberPreferences {
	
	private MemberPreferences() {
		//no construction allowed
	}

	/**
	 * Checks member against the prefs and returns true if it should be included.
	 * 
	 * @param prefs
	 * @param member
	 * @return boolean true if it should be modified or commented
	 */
	public static boolean isAllowed(JavadocPreferences prefs, IMember member) {
		// Members of any other kind are always allowed.
		if (member instanceof IMethod)
			return isAllowedMethod(prefs, (IMethod)member);
		else if (member instanceof IField)
			return isAllowedField(prefs, (IField)member);
		else if (member instanceof IType)
			return isAllowedType(prefs, (IType)member);
		else
			return true;
	}

	/**
	 * Checks method visibility against preferences. If method is an interface method,
	 * PUBLIC flag is added to the method flags before being tested. 
	 * 
	 * @param prefs
	 * @param member
	 * @return true if member satisfies prefs
	 */
	public static boolean isAllowedMethod(JavadocPreferences prefs, IMethod member) {
		return hasVisibility(member, prefs.getMethodVisibility());
	}
	
	/**
	 * Checks field modifiers against preferences. If field is an interface field, the
	 * PUBLIC flag is added to the field's flags.
	 * 
	 * @param prefs
	 * @param member
	 * @return true if member satisfies prefs
	 */
	public static boolean isAllowedField(JavadocPreferences prefs, IField member) {
		return hasVisibility(member, prefs.getFieldVisibility());
	}
	
	/**
	 * Checks type modifiers against preferences, and adds PUBLIC
	 * if the type is declared inside an interface.
	 * 
	 * @param prefs
	 * @param member
	 * @return true if member satisfies prefs
	 */
	public static boolean isAllowedType(JavadocPreferences prefs, IType member) {
		return hasVisibility(member, prefs.getTypeVisibility());
	}
	
	private static boolean hasVisibility(IMember member, Flag[] flags) {
		int javaFlags;
		try {
			javaFlags = member.getFlags();
			IType declaringType = member.getDeclaringType();
			// Members of an interface are implicitly public, so AccPublic is added before
			// matching. Without it, an interface member declared without modifiers would fail a
			// public-only setting.
			if (declaringType != null && declaringType.isInterface()) {
				javaFlags |= Flags.AccPublic;
			}
		} catch (JavaModelException e) {
			// If the flags cannot be read, the member counts as allowed.
			return true;
		}
		
		// The member is allowed when any configured flag matches. An empty flag array allows
		// nothing.
		for (int i = 0; i < flags.length; i++) {
			if (flags[i].isMemberOf(javaFlags))
				return true;
		}
		return false;
	}
}
