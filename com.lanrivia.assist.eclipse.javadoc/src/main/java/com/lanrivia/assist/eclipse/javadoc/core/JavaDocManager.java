/*
 * Singleton registry of Javadoc editors and of the edit sets currently in use. The first
 * getDefinedEdits call loads every javadocEdit element contributed to the javadoc_cleanup
 * extension point. It instantiates each element's class by reflection and keeps the editors that
 * load. createJavaDocSetFor then filters these down to the enabled ones. The result-set list is
 * maintained through add and remove calls.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jdt.core.IJavaElement;

public class JavaDocManager {

	/**
	 * Filled on first use and never reloaded, so extensions added later are not seen.
	 */
	protected JavaDocEditor[] definedEdits;
	protected ArrayList resultSets = new ArrayList();
	/**
	 * Created eagerly when the class loads; the private constructor prevents other instances.
	 */
	protected final static JavaDocManager UniqueInstance = new JavaDocManager();	
	/**
	 * Caches the JavaDocEditor Class object after its first reflective lookup.
	 */
	static Class javaDocEditorClass;

private JavaDocManager(){
	super();
	}
public static JavaDocManager getInstance() {
	return UniqueInstance;
	}

public JavaDocEditor[] getDefinedEdits(){
	if (definedEdits == null){
		definedEdits = discoverEdits();
		}
	return definedEdits;
}

public JavaDocEditSet[] getResultSets(){
	return (JavaDocEditSet[]) resultSets.toArray(new JavaDocEditSet[resultSets.size()]);
}

public void addResultSet(JavaDocEditSet resultSet){
	resultSets.add(resultSet);
}
public void completedResultSet(JavaDocEditSet resultSet){
}

public void removeResultSet(JavaDocEditSet resultSet){
	resultSets.remove(resultSet);
}

public void removeAllResultSets(){
	resultSets.clear();
}

public JavaDocSet createJavaDocSetFor(IJavaElement[] elements){
	
	// all enabled edits are included
	JavaDocEditor[] edits = getDefinedEdits();
	
	ArrayList editList = new ArrayList();
	for (int i = 0; i < edits.length; i++ ) {
		// Enablement is read at call time, so each new set reflects the current settings.
		if (edits[i].isEnabled()) {
			editList.add(edits[i]);
		}
	}
	return new JavaDocSet((JavaDocEditor[]) editList.toArray(new JavaDocEditor[editList.size()]));
}

protected JavaDocEditor[] discoverEdits(){
	ArrayList editorList = new ArrayList();
	IExtensionPoint extensionPoint =
		ExtensionPointUtilities.getExtensionPoint(
			"com.lanrivia.assist.eclipse.javadoc",
			"javadoc_cleanup");
	if (extensionPoint != null){
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++ ) {
			IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configurationElements.length; j++ ) {
				IConfigurationElement element = configurationElements[j];
				// Configuration elements with any other name are ignored.
				if (element.getName().equals("javadocEdit")) {
					final String identifier = element.getAttribute("id");
					final String className = element.getAttribute("class");
					JavaDocEditor editor = JavaDocManager.this.createEditorOfClass(className);
					// Classes that fail to load or instantiate are skipped with a console message,
					// so the returned array holds only usable editors.
					if (editor != null) {
						editor.setPreferenceIdentifier(identifier);
						editorList.add(editor);
					}
				}
			}
		}
	}
	return (JavaDocEditor[])editorList.toArray(new JavaDocEditor[editorList.size()]);
}
	
protected JavaDocEditor createEditorOfClass(String className){
	if (className == null)
		return null;
	try {
		// Class.forName(String) resolves through this class's own loader, so the class must be
		// visible to it.
		Class editorClass = Class.forName(className);
		Class interfaceClass = javaDocEditorClass;
		if (interfaceClass == null) {
			try {
				interfaceClass = Class.forName("com.lanrivia.assist.eclipse.javadoc.core.JavaDocEditor");
			} catch (ClassNotFoundException ee) {
				throw new NoClassDefFoundError(ee.getMessage());
			}
			javaDocEditorClass = interfaceClass;
		}
		// Rejects any class that does not implement JavaDocEditor before an instance is created.
		if (!interfaceClass.isAssignableFrom(editorClass)) {
			System.out.println("Class does not implement JavadocEditor: "+className);
			return null;
		}
		try {
			// newInstance needs an accessible no-argument constructor; otherwise an
			// IllegalAccessException or InstantiationException is caught below.
			return (JavaDocEditor) editorClass.newInstance();
		}
		catch (InstantiationException e){
			System.out.println("Instance could not be created: "+className);
			return null;
		}
		catch (IllegalAccessException e) {
			System.out.println("Instance could not be created: "+className);
			return null;
		}
	} catch (ClassNotFoundException e) {
		System.out.println("Class not found: "+className);
		return null;			
	}
}
}
