/*
 * Groups nodes that a depth-first walk over filtered references links through cycles, and returns
 * only groups of two or more. findSCCs runs initialize, computeSCCs and buildSCCs in that order.
 * They share arrays indexed by each node's position in the input. Each visited node gets a visit
 * number and a root equal to it, and the current path is kept on a stack. Whenever an edge reaches
 * a node already visited, the roots of the affected nodes are merged down to their minimum. Nodes
 * that end with the same root form one group. The print methods write a tabular trace of this
 * state to standard output.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;

import java.util.ArrayList;

public class StronglyConnectedComponentFinder {
	protected NodeInformation[] nodes;
	protected EdgeFilter edgeFilter;
	
	protected boolean[] visited;
	/**
	 * root starts equal to number and only ever decreases through merges, so it stays below
	 * nextNumber. buildSCCs relies on this when it sizes its array.
	 */
	protected int[] number;
	protected int[] root;
	protected boolean[] inComponent;
	
	/**
	 * Holds the indices on the current depth-first path: scc pushes its node on entry and pops it
	 * on exit.
	 */
	protected IntegerStack stack;
	protected int nextNumber;

	/**
	 * Default filter that accepts every edge.
	 */
	public static final EdgeFilter ALL_EDGES_FILTER = new EdgeFilter() {
		public boolean includes(NodeInformation source, NodeInformation target) {
			return true;
		}
	};

	public StronglyConnectedComponentFinder() {
		this(ALL_EDGES_FILTER);
	}

	public StronglyConnectedComponentFinder(EdgeFilter edgeFilter) {
		this.edgeFilter = edgeFilter;
	}

	/**
	 * Each call replaces the shared arrays, so one finder holds the state of only one search at a
	 * time.
	 */
	public StronglyConnectedComponent[] findSCCs(NodeInformation[] nodes) {
		initialize(nodes);
		computeSCCs();
		return buildSCCs();
	}

	protected void initialize(NodeInformation[] nodes) {
		this.nodes = nodes;
		int nodeCount = nodes.length;
		this.visited = new boolean[nodeCount];
		this.number = new int[nodeCount];
		this.root = new int[nodeCount];
		this.inComponent = new boolean[nodeCount];
		this.stack = new IntegerStack(nodeCount);
		this.nextNumber = 0;
	}

	protected void computeSCCs() {
		int nodeCount = this.nodes.length;
		// A walk starts from each unvisited index, which covers nodes that earlier walks cannot
		// reach. The shared nextNumber keeps visit numbers unique across walks.
		for (int i = 0; i < nodeCount; i++)
			if (!this.visited[i])
				scc(i);
	}

	protected void scc(int nodeIndex) {
		int[] root = this.root;
		int[] number = this.number;
		// Post-increment: this node takes the current value and the counter moves on, so the first
		// node visited gets 0.
		int nextNumber = this.nextNumber++;
		number[nodeIndex] = nextNumber;
		root[nodeIndex] = nextNumber;
		this.stack.push(nodeIndex);
		this.visited[nodeIndex] = true;
		
		int[] successors = getSuccessors(nodeIndex);
       	for (int i = 0; i < successors.length; i++) {
			int successorIndex = successors[i];
			if (!this.visited[successorIndex])
				scc(successorIndex);
			else {
				// See if the target is still on the stack
				int[] elements;
				// A visited successor still on the stack closes a cycle along the current path. A
				// finished successor is joined only through stack entries that share its root.
				if (!this.stack.contains(successorIndex))
					elements = elementsToAddToComponent(this.root[successorIndex]);
				else
					elements = this.stack.getElementsAtOrAbove(successorIndex);
				// Example with edges 0->1 and 1->0: scc(0) sets root 0, then scc(1) sets root 1.
				// Edge 1->0 finds 0 on the stack, so the elements are 0 and 1, and newRoot is
				// min(0, 0, 1) = 0. Every node with root 1 is relabelled 0, so both nodes end in
				// group 0.
				if (elements.length > 0) {
					int newRoot = this.root[successorIndex];
					for (int j = 0; j < elements.length; j++)
						newRoot = Math.min(newRoot, this.root[elements[j]]);
					for (int j = 0; j < elements.length; j++) {
						int elementRoot = this.root[elements[j]];
						// Relabelling scans the whole root array, so nodes that are already popped
						// but share the old root move too. Each merged root costs one pass over
						// all nodes.
						if (newRoot < elementRoot)
							for (int k = 0; k < this.root.length; k++)
								if (this.root[k] == elementRoot)
									this.root[k] = newRoot;
					}
				}
			}
		}

		// Pushes and pops are balanced by the recursion, so the entry on top here is nodeIndex.
		this.stack.pop();
	}

	/**
	 * Treats the last element as the top and scans downward for the first entry whose root equals
	 * rootIndex, then returns that entry and everything above it. Example: with stack 0, 2, 5 and
	 * root[2] matching, it returns 2, 5. If no entry matches, it returns an empty array and no
	 * merge happens.
	 */
	protected int[] elementsToAddToComponent(int rootIndex) {
		int[] elements = this.stack.getElements();
		int count = elements.length;
		int index = count - 1;
		while (index >= 0 && this.root[elements[index]] != rootIndex)
			index--;
		if (index < 0)
			return new int[0];
		
		int[] toAdd = new int[count - index];
		System.arraycopy(elements, index, toAdd, 0, toAdd.length);
		return toAdd;
	}

	/**
	 * Maps referenced nodes to indices, skipping edges the filter rejects and targets not in the
	 * input array. temp is sized for the case where all are kept, then trimmed to the kept count.
	 */
	protected int[] getSuccessors(int nodeIndex) {
		NodeInformation source = this.nodes[nodeIndex];
		NodeInformation[] successors = source.getReferencedNodes();
		int count = successors.length;
		int[] temp = new int[count];
		int index = 0;
		for (int i = 0; i < count; i++) {
			if (this.edgeFilter.includes(source, successors[i])) {
				int successorIndex = findIndex(successors[i]);
				if (successorIndex >= 0)
					temp[index++] = successorIndex;
			}
		}
		
		int[] indices = new int[index];
		System.arraycopy(temp, 0, indices, 0, index);
		return indices;
	}

	/**
	 * Linear search by ==, so each lookup costs one pass, and equal but distinct objects are not
	 * matched.
	 */
	protected int findIndex(NodeInformation node) {
       	for (int i = 0; i < this.nodes.length; i++)
			if (this.nodes[i] == node)
				return i;
		return -1;
	}

	/**
	 * Roots are visit numbers below nextNumber, so nextNumber lists are enough. Groups with one
	 * node are dropped, including a node that references only itself.
	 */
	protected StronglyConnectedComponent[] buildSCCs() {
		// Declare one ArrayList for each component
		ArrayList[] sccElements = new ArrayList[this.nextNumber];
		// For each node, find its component and add the node to that component
		int nodeCount = this.nodes.length;
		for (int i = 0; i < nodeCount; i++) {
			int sccIndex = this.root[i];
			if (sccElements[sccIndex] == null)
				sccElements[sccIndex] = new ArrayList();
			sccElements[sccIndex].add(this.nodes[i]);
		}
		// Now convert each component to a StronglyConnectedComponent
		// and collect those which have at least two elements
		ArrayList sccList = new ArrayList();
		for (int i = 0; i < this.nextNumber; i++) {
			ArrayList scc = sccElements[i];
			if (scc != null && scc.size() > 1)
				sccList.add(new StronglyConnectedComponent((NodeInformation[]) scc.toArray(new NodeInformation[scc.size()])));
		}
		return (StronglyConnectedComponent[]) sccList.toArray(new StronglyConnectedComponent[sccList.size()]);
	}
	
	/**
	 * debugLevel sets the trace indentation in steps of three spaces. DEBUG is a constant false.
	 */
	protected int debugLevel = 0;
	protected static final boolean DEBUG = false;

	/**
	 * Prints each index beside its node name, with indices right-aligned to the digit width of the
	 * node count, for example width 2 for 12 nodes.
	 */
	protected void printNodeInformation() {
		int count = this.nodes.length;
		int width = Integer.toString(count).length();
		for (int i = 0; i < count; i++) {
			printInt(i, width);
			System.out.print(" = ");
			System.out.println(this.nodes[i].getName());
		}
	}

	/**
	 * Prints the visited, number and root arrays as columns one wider than the node count's digit
	 * width. When nodeIndex >= 0 it also prints a caret, the successors and the stack from index 0
	 * to top, reading the stack's elements and top fields directly.
	 */
	protected void printState(int nodeIndex, int[] successors) {
		int count = this.nodes.length;
		int width = Integer.toString(count).length() + 1;
		System.out.println();
		printChars(' ', this.debugLevel * 3);
		printChars('-', width * count + 8);
		System.out.println();
		printChars(' ', this.debugLevel * 3 + 8);
		for (int i = 0; i < count; i++)
			printInt(i, width);
		System.out.println();
		printChars(' ', this.debugLevel * 3);
		System.out.print("visited ");
		for (int i = 0; i < count; i++) {
			printChars(' ', width - 1);
			System.out.print(this.visited[i] ? 't' : 'f');
		}
		System.out.println();
		printChars(' ', this.debugLevel * 3);
		System.out.print("number  ");
		for (int i = 0; i < count; i++)
			printInt(this.number[i], width);
		System.out.println();
		printChars(' ', this.debugLevel * 3);
		System.out.print("root    ");
		for (int i = 0; i < count; i++)
			printInt(this.root[i], width);
		System.out.println();

		if (nodeIndex >= 0) {
			// The row labels take 8 characters, so 7 + width * (nodeIndex + 1) puts the caret
			// under the last character of that node's column.
			printChars(' ', this.debugLevel * 3 + 7 + width * (nodeIndex + 1));
			System.out.println('^');

			System.out.println();
			printChars(' ', this.debugLevel * 3);
			System.out.println("nodeIndex  = " + nodeIndex);
			printChars(' ', this.debugLevel * 3);
			System.out.print("successors = ");
			for (int i = 0; i < successors.length; i++) {
				if (i > 0)
					System.out.print(", ");
				System.out.print(successors[i]);
			}
			System.out.println();

			int[] elements = this.stack.elements;
			printChars(' ', this.debugLevel * 3);
			System.out.print("stack      = ");
			for (int i = 0; i <= this.stack.top; i++) {
				if (i > 0)
					System.out.print(", ");
				System.out.print(elements[i]);
			}
			System.out.println();
		}
	}

	protected void printElements(int[] array) {
		printChars(' ', this.debugLevel * 3);
		System.out.print("elements   = ");
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				System.out.print(", ");
			System.out.print(array[i]);
		}
		System.out.println();
	}
	
	protected void printAction(String action) {
		printChars(' ', this.debugLevel * 3);
		System.out.print("-> ");
		System.out.println(action);
	}

	/**
	 * If the number is longer than fieldWidth, printChars gets a negative count and prints
	 * nothing, so the number is never cut.
	 */
	protected void printInt(int value, int fieldWidth) {
		String number = Integer.toString(value);
		printChars(' ', fieldWidth - number.length());
		System.out.print(number);
	}

	protected void printChars(char character, int count) {
		for (int i = 0; i < count; i++)
			System.out.print(character);
	}
}
