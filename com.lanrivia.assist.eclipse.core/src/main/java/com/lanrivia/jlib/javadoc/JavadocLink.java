package com.lanrivia.jlib.javadoc;

import com.lanrivia.jlib.util.JLibUtils;

/**
 *	A link within a Javadoc comment.
 */
public class JavadocLink
		extends JLibUtils {

}
