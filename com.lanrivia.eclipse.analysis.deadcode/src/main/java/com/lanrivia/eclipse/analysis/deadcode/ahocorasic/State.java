package com.lanrivia.eclipse.analysis.deadcode.ahocorasic;

import java.util.HashSet;
import java.util.Set;

/**
 * A node of the keyword trie: its edges, its failure link and the outputs of every keyword that
 * ends here.
 */
public class State
{
	private final EdgeList edges = new SparseEdgeList();
	private final Set outputs = new HashSet();
	private State fail;

	State()
	{
	}

	State extend(byte b)
	{
		State next = edges.get(b);
		if (next == null)
			edges.put(b, next = new State());
		return next;
	}

	State get(byte b)
	{
		return edges.get(b);
	}

	byte[] keys()
	{
		return edges.keys();
	}

	State getFail()
	{
		return fail;
	}

	void setFail(State fail)
	{
		this.fail = fail;
	}

	void addOutput(Object output)
	{
		outputs.add(output);
	}

	public Set getOutputs()
	{
		return outputs;
	}
}
