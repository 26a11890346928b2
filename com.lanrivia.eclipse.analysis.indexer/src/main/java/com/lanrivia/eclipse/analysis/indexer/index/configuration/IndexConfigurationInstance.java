/*
 * Builds the index configuration once, when it is constructed. It reads every extension of
 * CONTRIBUTORS_POINT, creates the class named by its "class" attribute as a JavaContributor, and
 * pairs that contributor with the layer named by its "layer" attribute. Layers are created on
 * demand by getLayer and then shared, so a contributor and a later query that use the same id
 * reach the same Layer object. clear empties every layer but keeps the layers and the
 * contributors.
 */
package com.lanrivia.eclipse.analysis.indexer.index.configuration;

import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaContributor;
import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerId;
import com.lanrivia.eclipse.analysis.indexer.internal.Activator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The layers of the index and the contributors registered to fill them.
 */
public class IndexConfigurationInstance
{
	public static final String CONTRIBUTORS_POINT = "com.lanrivia.eclipse.analysis.indexer.javaContributors";

	/**
	 * Keyed by LayerId, whose equality is that of its string, so equal ids find one entry.
	 */
	private final Map<LayerId, Layer> layers = new HashMap<LayerId, Layer>();

	/**
	 * Filled only in the constructor, in the order the registry returns the extensions.
	 */
	private final Map<JavaContributor, Layer> contributors = new LinkedHashMap<JavaContributor, Layer>();

	public IndexConfigurationInstance()
	{
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(CONTRIBUTORS_POINT);
		for (int i = 0; i < elements.length; i++)
		{
			try
			{
				// If an extension cannot be created, the error is reported and that contributor is
				// skipped; the others are still loaded.
				Object contributor = elements[i].createExecutableExtension("class");
				contributors.put((JavaContributor) contributor, getLayer(new LayerId(elements[i].getAttribute("layer"))));
			}
			catch (CoreException exception)
			{
				Activator.unexpectedError(exception);
			}
		}
	}

	/**
	 * The layer with the id; a layer that no contributor fills stays empty.
	 */
	public synchronized Layer getLayer(LayerId id)
	{
		// Synchronized so that two callers asking for a new id at once do not create two layers.
		Layer layer = layers.get(id);
		if (layer == null)
			layers.put(id, layer = new Layer(id));
		return layer;
	}

	public Map<JavaContributor, Layer> getContributors()
	{
		return contributors;
	}

	public synchronized void clear()
	{
		for (Layer layer : layers.values())
			layer.clear();
	}
}
