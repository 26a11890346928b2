/*
 * Wraps a string; equality and hash come from that string, so two ids made from the same text name
 * the same layer.
 */
package com.lanrivia.eclipse.analysis.indexer.index.layers;

/**
 * Names a layer of the index.
 */
public final class LayerId
{
	private final String id;

	public LayerId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public boolean equals(Object object)
	{
		return object instanceof LayerId && id.equals(((LayerId) object).id);
	}

	public int hashCode()
	{
		return id.hashCode();
	}

	public String toString()
	{
		return id;
	}
}
