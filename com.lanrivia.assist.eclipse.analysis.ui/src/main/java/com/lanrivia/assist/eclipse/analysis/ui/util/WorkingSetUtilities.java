/*
 * Replaces each working set in a selection, whether given directly or obtained as an adapter from
 * an IAdaptable, with the elements it contains, expanding nested working sets recursively.
 */
package com.lanrivia.assist.eclipse.analysis.ui.util;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkingSet;

	public class WorkingSetUtilities {
		/**
		 * Lazily cached Class object for IWorkingSet, used as the adapter key in getAdapter.
		 */
		static Class workingSetClass;
		
		private WorkingSetUtilities() {
		}
		
		/**
		 * Keeps element order and leaves other elements as they are, so [A, set{B, C}] yields [A,
		 * B, C]; when no working set is found, the same input array is returned rather than the
		 * new list's copy.
		 */
		public static Object[] expandWorkingSets(Object[] selectedElements) {
			boolean foundWorkingSet = false;
			
			int elementCount = selectedElements.length;
			ArrayList i_list = new ArrayList(elementCount);
			
			for (int i = 0; i < elementCount; i++) {
				if (selectedElements[i] instanceof IWorkingSet) {
					foundWorkingSet = true;
					Object[] elements = expandWorkingSets(((IWorkingSet)selectedElements[i]).getElements());
					for (int j = 0; j < elements.length; j++)
						i_list.add(elements[j]);
				} else if (selectedElements[i] instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable)selectedElements[i];
					
					Class cls = workingSetClass;
					if (cls == null) {
						try {
							cls = Class.forName("org.eclipse.ui.IWorkingSet");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						// The class is stored after the first successful lookup, so later
						// adaptable elements skip Class.forName.
						workingSetClass = cls;
					}
					IWorkingSet workingSet = (IWorkingSet)adaptable.getAdapter(cls);
					if (workingSet != null) {
						foundWorkingSet = true;
						Object[] elements = expandWorkingSets(workingSet.getElements());
						for (int j = 0; j < elements.length; j++)
							i_list.add(elements[j]);
					} else
						i_list.add(selectedElements[i]);
				} else
					i_list.add(selectedElements[i]);
			}
			
			if (foundWorkingSet)
				return i_list.toArray();
			else
				return selectedElements;
		}
	}
