/*
 * Names the four Java visibility levels and tests whether a modifier bit set belongs to one.
 * Package access has no bit of its own, so it is held as 0 and matched by the absence of public,
 * protected and private.
 */
package com.lanrivia.assist.eclipse.analysis.javadoc.preferences;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.Modifier;

public class Flag {

	
	private static int PACKAGE_FLAG = 0;
	
	public static final Flag[] EMPTY = new Flag[0];
	public static final Flag PUBLIC = new Flag("public", Modifier.PUBLIC);
	public static final Flag PACKAGE = new Flag("package", PACKAGE_FLAG);
	public static final Flag PROTECTED = new Flag("protected", Modifier.PROTECTED);
	public static final Flag PRIVATE = new Flag("private", Modifier.PRIVATE);

	private String _label;
	private int _javaFlags;
	
	private Flag(String label, int javaFlags) {
		_label = label;
		_javaFlags = javaFlags;
	}
	
	public String getLabel() {
		return _label;
	}
	
	public boolean isMemberOf(int flags) {
		if(_javaFlags == PACKAGE_FLAG) {
			return (!Flags.isPublic(flags) && !Flags.isProtected(flags) && !Flags.isPrivate(flags));
		}
		else if((_javaFlags & flags) != 0) {
				// Any shared bit is enough, so flags with public and static both set still match
				// PUBLIC.
				return true;
		}
		return false;
	}
}
