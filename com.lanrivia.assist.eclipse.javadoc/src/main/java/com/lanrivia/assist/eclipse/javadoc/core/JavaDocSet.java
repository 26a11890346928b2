package com.lanrivia.assist.eclipse.javadoc.core;

/**
 * JavaDocSet holds an array of <code>JavaDocEditor</code>s
 * that are applied by a <code>JavaDocEditSet</code>.
 */
public class JavaDocSet {
	protected JavaDocEditor[] contents;
/**
 * Answer an initialized instance of the receiver.
 */
public JavaDocSet(JavaDocEditor[] editors){
	// The array is kept as given, and getContents returns that same array.
	contents = editors;
}
public JavaDocEditor[] getContents(){
	return contents;
}
}
