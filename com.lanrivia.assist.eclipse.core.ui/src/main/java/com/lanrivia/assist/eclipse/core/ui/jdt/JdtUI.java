package com.lanrivia.assist.eclipse.core.ui.jdt;

import com.lanrivia.assist.eclipse.core.ui.EditorUtil;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * This class contains general utility methods for working with JDT.
 */
public class JdtUI {
	/**
	 * Do not allow the JdtUI class to be constructed
	 */
	private JdtUI() { 
		// Nothing to construct
	}
	
    /**
     * Returns the Eclipse Java Development Tools plug in.
     * @return the Java plug in
     */
    public static Plugin getJavaPlugin() {
        // Returns null when the JDT UI plug-in is not present; the two methods below dereference
        // the result directly, so they require that plug-in.
        return Platform.getPlugin("org.eclipse.jdt.ui");
    }
    
    /**
     * Returns the Eclipse Java Development Tools repository and cache for preferences
     * @return Preferences for the Java plug in
     */
    public static Preferences getJavaPluginPreferences() {
        return getJavaPlugin().getPluginPreferences();
    }

    /**
     * Returns the URL for where the java plugin was installed
     * @return the URL for the java plugin.
     */
    public static URL getJavaPluginInstallURL() {
        return getJavaPlugin().getBundle().getEntry("/");
    }
    
    /**
     * Returns the active Java element in the active editor
     * @return the active java element
     */
    public static IJavaElement getActiveEditorJavaInput() {
    	IEditorPart part = EditorUtil.getActiveEditor();
    	if (part == null) return null;
		IEditorInput editorInput = part.getEditorInput();
		if ( editorInput == null ) return null;
		
		// The IJavaElement class is looked up by name once and then cached; a missing class is
		// rethrown as NoClassDefFoundError. The result is null when the editor input does not
		// adapt to a Java element.
		Class adapterClass = javaElementClass;
		if( adapterClass == null ) {
			try {
				adapterClass = Class.forName("org.eclipse.jdt.core.IJavaElement");
			} catch(ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			javaElementClass = adapterClass;
		}
		return (IJavaElement)editorInput.getAdapter(adapterClass);
    }
    static private Class javaElementClass;
}
