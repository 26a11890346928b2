package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.data.ExportSetContext;
import com.lanrivia.assist.eclipse.ant.ui.model.InitExportPropertiesAntModel;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the context's property names to the viewer. For InitExportPropertiesAntModel, Ant
 * parameters and properties come first and the rest are sorted alphabetically.
 */
public class ExportSetPropertyListContentProvider implements IStructuredContentProvider {

	private static final Object[] NO_CHILDREN = new Object[0];

	public Object[] getElements(Object object) {

		if (!(object instanceof ExportSetContext))
			return NO_CHILDREN;

		// want the properties (i.e., names) sorted, except with Ant
		// parameters and properties at top of list

		final ExportSetContext context = (ExportSetContext) object;
		TreeSet sorted;

		// if this is for InitExportProperties, create a sorted set with
		// parameters placed at the top of the list

		if (context instanceof InitExportPropertiesAntModel) {
			final InitExportPropertiesAntModel exportProps = (InitExportPropertiesAntModel) context;
			sorted =
				new TreeSet(new Comparator() {

					// Both groups sort alphabetically within themselves. The result is 0 only for
					// equal strings, so the TreeSet never drops a distinct name.
					public int compare(Object o1, Object o2) {
						final String name1 = (String) o1;
						final String name2 = (String) o2;

						// put params at top of list

						if (exportProps.isParameterOrProperty(name1)) {
							if (!exportProps.isParameterOrProperty(name2))
								return -1;
						}
						else
							if (exportProps.isParameterOrProperty(name2))
								return 1;

						// sort alphabetically
						return name1.compareTo(name2);
					}
				});
		}
		else
			sorted = new TreeSet();

		// If sorting throws, for example on a null or non-String name, the exception is logged and
		// the names are returned unsorted.
		try {
			sorted.addAll(context.getNames());
			return sorted.toArray();
		}
		catch (Exception ex) {
			Logger.log(ex);
		}

		//just return the unsorted list
		return context.getNames().toArray();

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	public void dispose() {}

}
