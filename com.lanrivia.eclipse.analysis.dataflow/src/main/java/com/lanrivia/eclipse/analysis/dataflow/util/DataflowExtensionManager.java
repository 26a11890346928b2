/*
 * Holds one process-wide instance that creates the decorator helpers contributed to the plug-in's
 * helper extension point when they are first requested. Each getter fills its array once by
 * scanning every extension's configuration elements for one element name, instantiating each class
 * attribute and keeping the instances that were created; later calls return the same array. Type
 * and member helpers are discovered and cached independently.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.decorator.TypeDecoratorHelper;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

/**
 * Manages the dataflow extensions that have been registered with the dataflow
 * framework.
 */
public class DataflowExtensionManager {
	
	/**
	 * Null until the first getTypeDecoratorHelpers call; an empty result is still a non-null
	 * array, so discovery is not repeated.
	 */
	private TypeDecoratorHelper[] typeDecoratorHelpers;
	
	private MemberDecoratorHelper[] memberDecoratorHelpers;
	
	/**
	 * Created when the class is loaded, so getInstance needs no null check.
	 */
	private static final DataflowExtensionManager UniqueInstance = new DataflowExtensionManager();	
	
	/**
	 * Private, so getInstance is the only way to reach the manager.
	 */
	private DataflowExtensionManager() {}
	
	public static DataflowExtensionManager getInstance() {
		return UniqueInstance;
	}
	
	/**
	 * The first call scans the extension registry; later calls return the same array.
	 */
	public TypeDecoratorHelper[] getTypeDecoratorHelpers() {
		if (typeDecoratorHelpers == null) {
			typeDecoratorHelpers = discoverTypeDecoratorHelpers();
		}
		return typeDecoratorHelpers;
	}

	public MemberDecoratorHelper[] getMemberDecoratorHelpers() {
		if (memberDecoratorHelpers == null) {
			memberDecoratorHelpers = discoverMemberDecoratorHelpers();
		}
		return memberDecoratorHelpers;
	}
	
	/**
	 * Keeps only elements named typeDecorator; if the extension point is not found, the result is
	 * an empty array.
	 */
	private TypeDecoratorHelper[] discoverTypeDecoratorHelpers() {
		ArrayList helpers = new ArrayList();
		IExtensionPoint extensionPoint =
			ExtensionPointUtilities.getExtensionPoint("com.lanrivia.eclipse.analysis.dataflow", "helper");
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
				for (int j = 0; j < configurationElements.length; j++) {
					IConfigurationElement configurationElement = configurationElements[j];
					// Elements with other names, such as memberDecorator, are left to the member
					// discovery.
					if (configurationElement.getName().equals("typeDecorator")) {
						try {
							// The cast sits inside the try, so a class that cannot be created or
							// is not a TypeDecoratorHelper is traced and skipped without stopping
							// the scan.
							TypeDecoratorHelper generator =
								(TypeDecoratorHelper) configurationElement.createExecutableExtension("class");
							helpers.add(generator);
						} catch (Exception e) {
							Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", 
								 		 new StringBuffer("Could not create type decorator helper of class ").
								 		 append(configurationElement.getAttribute("class")).toString(), 
								 		 e);
						}
					}
				}
			}
		}
		
		// Order follows the extensions and elements as the registry returns them.
		TypeDecoratorHelper[] result = new TypeDecoratorHelper[helpers.size()];
		return (TypeDecoratorHelper[])helpers.toArray(result);
	}

	/**
	 * Mirrors the type discovery but keeps memberDecorator elements and casts to
	 * MemberDecoratorHelper.
	 */
	private MemberDecoratorHelper[] discoverMemberDecoratorHelpers() {
		ArrayList helpers = new ArrayList();
		IExtensionPoint extensionPoint =
			ExtensionPointUtilities.getExtensionPoint("com.lanrivia.eclipse.analysis.dataflow", "helper");
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
				for (int j = 0; j < configurationElements.length; j++) {
					IConfigurationElement configurationElement = configurationElements[j];
					if (configurationElement.getName().equals("memberDecorator")) {
						try {
							// A failure here is traced and only this element is skipped, as in the
							// type discovery.
							MemberDecoratorHelper generator =
								(MemberDecoratorHelper) configurationElement.createExecutableExtension("class");
							helpers.add(generator);
						} catch (Exception e) {
							Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/internalError", 
								 		 new StringBuffer("Could not create member decorator helper of class ").
								 		 append(configurationElement.getAttribute("class")).toString(), 
								 		 e);
						}
					}
				}
			}
		}
		
		// The array is sized to the helpers that were created, not to the number of elements
		// scanned.
		MemberDecoratorHelper[] result = new MemberDecoratorHelper[helpers.size()];
		return (MemberDecoratorHelper[])helpers.toArray(result);
	}
}
