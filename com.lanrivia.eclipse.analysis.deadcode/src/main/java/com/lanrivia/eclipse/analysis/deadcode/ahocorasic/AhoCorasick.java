package com.lanrivia.eclipse.analysis.deadcode.ahocorasic;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds all occurrences of many keywords in one pass over UTF-8 bytes (Aho-Corasick automaton).
 * Keywords are added first, then prepare() is called once before searching.
 */
public class AhoCorasick
{
	private final State root = new State();
	private boolean prepared;

	public void add(String keyword, Object output)
	{
		if (prepared)
			throw new IllegalStateException("add after prepare");
		State state = root;
		byte[] bytes = keyword.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
			state = state.extend(bytes[i]);
		state.addOutput(output);
	}

	/**
	 * Sets the failure links breadth first and gives each state the outputs of its failure state.
	 */
	public void prepare()
	{
		Queue queue = new Queue();
		queue.add(root);
		while (!queue.isEmpty())
		{
			State state = queue.pop();
			byte[] keys = state.keys();
			for (int i = 0; i < keys.length; i++)
			{
				State child = state.get(keys[i]);
				State fail = state.getFail();
				while (fail != null && fail.get(keys[i]) == null)
					fail = fail.getFail();
				child.setFail(fail == null ? root : fail.get(keys[i]));
				child.getOutputs().addAll(child.getFail().getOutputs());
				queue.add(child);
			}
		}
		prepared = true;
	}

	/**
	 * Returns a {@link SearchResult} for each position where at least one keyword ends; its last
	 * index is the position just after the match.
	 */
	public Iterator search(byte[] bytes)
	{
		if (!prepared)
			throw new IllegalStateException("search before prepare");
		List results = new ArrayList();
		State state = root;
		for (int i = 0; i < bytes.length; i++)
		{
			while (state != root && state.get(bytes[i]) == null)
				state = state.getFail();
			State next = state.get(bytes[i]);
			state = next == null ? root : next;
			if (!state.getOutputs().isEmpty())
				results.add(new SearchResult(state, bytes, i + 1));
		}
		return results.iterator();
	}
}
