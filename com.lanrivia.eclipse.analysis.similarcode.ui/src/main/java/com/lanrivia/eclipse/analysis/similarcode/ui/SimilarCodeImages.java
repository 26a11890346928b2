/*
 * Keeps one static JFace image registry for the plug-in's icons, keyed by each icon's path inside
 * the plug-in. The registry is filled once when the class is initialised, and callers look up
 * images or descriptors by the same path constants.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Manages the creation and caching of images.
 * 
 */
public class SimilarCodeImages {

	private static final ImageRegistry imageRegistry = new ImageRegistry();
	
	public static final String T_OBJ = "obj16/"; //$NON-NLS-1$
	public static final String GIF = ".gif";
	
	public static final String OBJ_JAVA_PACKAGE = T_OBJ + "package_obj"+ GIF;
	public static final String OBJ_JAVA_PROJECT = T_OBJ + "prj_obj" + GIF;
	
	public static final String OBJ_MATCH = T_OBJ + "match_obj" + GIF;
	public static final String OBJ_LOCATION = T_OBJ + "location_obj" + GIF;

	public static final String OBJ_SNIPPET = T_OBJ + "segment_obj" + GIF;

	// registers an image for every public static String constant named OBJ_*
	static {
		Class clazz = SimilarCodeImages.class;
		Field[] fields = clazz.getFields();
		Class stringClass = java.lang.String.class;
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// getFields returns only public fields, so an icon constant must be public, static and
			// String-typed; T_OBJ and GIF are skipped by the name check below.
			if((field.getModifiers() & Modifier.STATIC) != 0
				&& field.getType() == stringClass){
				String name = field.getName();
				if(name.startsWith("OBJ_")){
					String value;
					try {
						value = (String) field.get(null);
					} catch (Exception e) {
						SimilarCodeAnalyzer.log(e);
						continue;
					}
					// Example: OBJ_MATCH registers the descriptor for "obj16/match_obj.gif" under
					// that same string as its key.
					imageRegistry.put(value, SCAnalyzerUIPlugin.getImageDescriptor(value));
				}
			}
		}
	}
	
	/**
	 * The registry creates the Image from its descriptor on first request and returns null for a
	 * key that was never registered.
	 */
	public static final Image getImage(String key) {
		return imageRegistry.get(key);
	}
	
	public static final ImageDescriptor getDescriptor(String key) {
		return imageRegistry.getDescriptor(key);
	}
	
	
}
