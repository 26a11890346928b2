/*
 * Central palette for metric graphs: a fixed bar colour, colour sets for known percentage
 * breakdowns, and a default set. getColorsFor joins a PercentageDetail's names with commas and
 * looks that key up in a table filled once at class load, falling back to the defaults.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.viewer;

import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

class ColorHelper
{
	private static final RGB BAR_COLOR;

	private static final RGB CLASS_COLOR;
	private static final RGB INTERFACE_COLOR;

	private static final RGB PUBLIC_COLOR;
	private static final RGB PROTECTED_COLOR;
	private static final RGB PACKAGE_COLOR;
	private static final RGB PRIVATE_COLOR;

	private static final RGB ABSTRACT_COLOR;
	
	private static final RGB END_OF_LINE_COLOR;
	private static final RGB MULTI_LINE_COLOR;
	private static final RGB JAVADOC_COLOR;

	/**
	 * Maps a comma-joined, order-sensitive name list to its colour array; the arrays are built
	 * once here, while the public getters build a new array per call.
	 */
	private static Map percentageColors;
	
	static {
		BAR_COLOR = new RGB(20, 124, 181);
		
		CLASS_COLOR = new RGB(89, 153, 97);
		INTERFACE_COLOR = new RGB(93, 74, 161);

		PUBLIC_COLOR = new RGB(89, 153, 97);
		PROTECTED_COLOR = new RGB(255, 222, 125);
		PACKAGE_COLOR = new RGB(65, 119, 175);
		PRIVATE_COLOR = new RGB(231, 96, 97);
		
		ABSTRACT_COLOR = new RGB(124, 213, 135);
		
		END_OF_LINE_COLOR = new RGB(192, 192, 192);
		MULTI_LINE_COLOR = new RGB(89, 153, 97);
		JAVADOC_COLOR = new RGB(65, 119, 175);
		
		percentageColors = new HashMap();
		
		percentageColors.put("abstract,concrete", getAbstractConcreteColors());
		percentageColors.put("end-of-line,multi-line,javadoc", getCommentColors());
		percentageColors.put("public,protected,package,private", getAccessColors());
		percentageColors.put("interface,class", getInterfaceClassColors());
		percentageColors.put("instance,static", getInstanceStaticColors());
	}
	
	private ColorHelper() {}
	
	public static RGB getBarColor() { return BAR_COLOR; }
		
	public static RGB[] getAbstractConcreteColors() {
		return new RGB[]{ ABSTRACT_COLOR, CLASS_COLOR };
	}

	public static RGB[] getCommentColors() {
		return new RGB[]{ END_OF_LINE_COLOR, MULTI_LINE_COLOR, JAVADOC_COLOR };
	}

	public static RGB[] getAccessColors() {
		return new RGB[]{ PUBLIC_COLOR, PROTECTED_COLOR, PACKAGE_COLOR, PRIVATE_COLOR };
	}

	public static RGB[] getInterfaceClassColors() {
		return new RGB[]{ INTERFACE_COLOR, CLASS_COLOR };
	}

	public static RGB[] getInstanceStaticColors() {
		// Reuses the public and private colours for the two instance/static wedges.
		return new RGB[]{ PUBLIC_COLOR, PRIVATE_COLOR };
	}

	public static RGB[] getColorsFor(PercentageDetail detail) {

		StringBuffer buf = new StringBuffer();
		String[] names = detail.getNames();
		// For example, names {"interface","class"} give the key "interface,class" and the
		// interface/class colours, while {"class","interface"} misses and gets the defaults.
		for (int i = 0; i < names.length; i++) {
			if (i > 0) buf.append(',');
			buf.append(names[i]);
		}
		String key = buf.toString();

		if (percentageColors.get(key) != null) {
			return (RGB[]) percentageColors.get(key);
		}	

		// Unknown or empty name lists get the eight default colours.
		return getDefaultColors();
	
	}
	
	public static RGB[] getDefaultColors() {
		return new RGB[] {
			PUBLIC_COLOR,
			PROTECTED_COLOR,
			PACKAGE_COLOR,
			PRIVATE_COLOR,
			new RGB(160, 160, 160),
			INTERFACE_COLOR,
			ABSTRACT_COLOR,
			
			BAR_COLOR
		};	
	}
	
}
