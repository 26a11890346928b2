/*
 * Converts between Flag constants and their labels, and between Flag arrays and a comma-terminated
 * text form such as "public,private,". flagsToString writes that form and flagsFromString reads it
 * back, dropping any label it does not know.
 */
package com.lanrivia.assist.eclipse.analysis.javadoc.preferences;

import java.util.ArrayList;
import java.util.Collection;

public class FlagUtil {

	public static final Flag[] ALL_FLAGS = 
		new Flag[] {Flag.PUBLIC, Flag.PACKAGE, Flag.PROTECTED, Flag.PRIVATE};

	public static final Flag[] VISIBILITY_FLAGS =
		new Flag[] {	Flag.PUBLIC,
						Flag.PACKAGE,
						Flag.PROTECTED,
						Flag.PRIVATE
		};
	
	private FlagUtil() {}

	private static final char SEP_CHAR = ',';

	/**
	 * Returns null when no label equals name, including when name is null.
	 */
	public static Flag flagFromName(String name) {
		Flag result = null;
		for(int i = 0; i < ALL_FLAGS.length; i++) {
			Flag flag = ALL_FLAGS[i];
			if(flag.getLabel().equals(name))
			{
				result = flag;
				break;
			}
		}
		return result;
	}
	
	public static Flag[] toFlagArray(Collection coll) {
		return (Flag[]) coll.toArray(new Flag[coll.size()]);
	}

	public static Flag[] flagsFromString(String desc) {
		ArrayList result = new ArrayList(4);
		int begin = 0;
		int end;
		// Only text followed by a comma is read, so "public,private" yields just PUBLIC, and a
		// comma at position 0 ends the loop at once.
		while((end = desc.indexOf(SEP_CHAR, begin)) > 0) {
			Flag flag = flagFromName(desc.substring(begin, end));
			if(flag != null)
				result.add(flag);
			begin = end + 1;
		}
		return toFlagArray(result);
	}
	
	public static String flagsToString(Flag[] flags) {
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < flags.length; i++) {
			buffer.append(flags[i].getLabel()).append(SEP_CHAR);
		}
		return buffer.toString();
	}
}
