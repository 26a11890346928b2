/*
 * Stores edges of one kind twice, forward from source to destinations and reverse from destination
 * to sources, so each direction is a single map lookup. Every method that touches the maps holds
 * the layer's lock, and addEdge updates both maps under it. Reads return new arrays in insertion
 * order, and an edge added twice is stored once, as far as Location equality allows.
 */
package com.lanrivia.eclipse.analysis.indexer.index.layers;

import com.lanrivia.eclipse.analysis.indexer.locations.Location;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One kind of edge between locations, kept in both directions.
 */
public class Layer
{
	private final LayerId id;
	private final Map<Location, Set<Location>> forward = new HashMap<Location, Set<Location>>();
	private final Map<Location, Set<Location>> reverse = new HashMap<Location, Set<Location>>();

	public Layer(LayerId id)
	{
		this.id = id;
	}

	public LayerId getId()
	{
		return id;
	}

	/**
	 * After addEdge(caller, callee), getDestinations(caller) gives [callee] and getSources(callee)
	 * gives [caller]; a reader never sees only one direction.
	 */
	public synchronized void addEdge(Location source, Location destination)
	{
		add(forward, source, destination);
		add(reverse, destination, source);
	}

	public synchronized void clear()
	{
		forward.clear();
		reverse.clear();
	}

	public synchronized Location[] getDestinations(Location source)
	{
		return get(forward, source);
	}

	public synchronized Location[] getSources(Location destination)
	{
		return get(reverse, destination);
	}

	private static void add(Map<Location, Set<Location>> map, Location key, Location value)
	{
		Set<Location> values = map.get(key);
		if (values == null)
			map.put(key, values = new LinkedHashSet<Location>());
		values.add(value);
	}

	private static Location[] get(Map<Location, Set<Location>> map, Location key)
	{
		Set<Location> values = map.get(key);
		// An unknown key gives the shared empty array; otherwise the caller gets a copy, so
		// changing it leaves the layer unchanged.
		return values == null ? Location.EMPTY_ARRAY : values.toArray(new Location[values.size()]);
	}
}
