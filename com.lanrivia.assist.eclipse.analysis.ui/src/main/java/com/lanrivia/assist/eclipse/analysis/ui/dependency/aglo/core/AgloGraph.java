package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.CentripetalAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.MinimizeEdgeLengthAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.MinimumEdgeIntersectionAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.NoEdgeIntersectionAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.NodeEdgeRepulsionAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.NodeRepulsionAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.NonOverlappingNodesAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloDimension;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecord;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloMonitor;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloParams;

/**
 * Graph layout and temporal model with support for progress monitoring and
 * abort.
 */
public class AgloGraph
{

	/**
	 * instance-specific parameters (values are provided by defaults here)
	 */
	protected AgloParams params = new AgloParams();

	/**
	 * monitor for the layout processing
	 */
	protected AgloMonitor monitor;

	/**
	 * abort flag for layout processing
	 */
	protected boolean layoutAbort = false;

	/**
	 * the Aesthetics that compose the energy function for this graph's layout
	 */
	protected Aesthetic[] aesthetics;

	/**
	 * the graph structure, the edgeTable is the fundamental format we use.
	 * Set in constructor only.
	 */
	protected AgloEdgeRecordSet[] edgeTable;

	/**
	 * the value (size) of this graph
	 */
	protected int nodeCount;

	/**
	 * the state vector contains the bounding rect for each node in this
	 * graph. This is not the energy minimization vector, it is the state
	 * vector for the graph with shape and layout.
	 */
	protected AgloRectangle[] stateVector;

	/**
	 * unique id's incremented after each state or graph change
	 */
	protected long aglo_graph_sequence; // we have changed the graph structure

	protected long aglo_state_sequence; // we have changed the graph layout

	/**
	 * things for monitor operation
	 */
	protected long start_time; // when this instance started running

	protected long next_time; // when this instance should do its next frame update

	/**
	 * these caches are use in different Aesthetics
	 */
	protected int[] at_node_level; // the level of each node in the matrix

	protected int[][] at_level_nodes; // nodes at the level

	protected int[] at_level_nodes_size; // size of the level

	protected boolean[] at_node_level_assigned; // set while doing the

												// assignment

	protected AgloPoint cached_centroid = new AgloPoint();

	protected long at_state_sequence = 0; // timestamp

	protected long at_graph_sequence = 0; // timestamp

	/**
	 * Default aesthetic parameters. These must never be changed.
	 */
	public static final Aesthetic[] DEFAULT_AESTHETICS = { new NodeRepulsionAesthetic(1.0),
			new MinimizeEdgeLengthAesthetic(1.0), new CentripetalAesthetic(1.0), new NodeEdgeRepulsionAesthetic(1.0),
			new MinimumEdgeIntersectionAesthetic(1.0), new NoEdgeIntersectionAesthetic(1.0), };

	/**
	 * @param edgeTabl
	 *            graph structure
	 * @param dimensions
	 *            size for each node in the graph
	 * @param monitr
	 *            use period
	 */
	public AgloGraph(AgloEdgeRecordSet[] edgeTabl, AgloDimension[] dimensions, AgloMonitor monitr)
	{
		// Sequences of 0 make the centroid and level caches recompute on every call until
		// findLayout advances the counters.
		this(edgeTabl, dimensions, monitr, 0, 0, DEFAULT_AESTHETICS);
	}

	/**
	 * @param edgeTabl graph structure
	 * @param initialLocations initial locations for each node in the graph
	 * @param monitr use period
	 */
	public AgloGraph(AgloEdgeRecordSet[] edgeTabl, AgloRectangle[] initialLocations, AgloMonitor monitr)
	{
		this(edgeTabl, initialLocations, monitr, 0, 0, DEFAULT_AESTHETICS);
	}

	/**
	 * fundamental constructor
	 * 
	 * @param edgeTabl
	 *            graph structure
	 * @param dimensions
	 *            node sizes for each node in the graph
	 * @param monitr
	 *            use period
	 * @param GS
	 *            initial value for graph_sequence
	 * @param AS
	 *            initial value for aglo_state_sequence
	 * @param aesthetics
	 */
	public AgloGraph(AgloEdgeRecordSet[] edgeTabl, AgloDimension[] dimensions, AgloMonitor monitr, long GS, long AS,
			Aesthetic[] aesthetics)
	{
		this.edgeTable = edgeTabl;
		this.monitor = monitr;
		this.aglo_graph_sequence = GS;
		this.aglo_state_sequence = AS;
		this.aesthetics = aesthetics;
		// edgeTable must be assigned before this call, because both createLocations and initialize
		// size their arrays from edgeTable.length.
		initialize(createLocations(dimensions));
	}

	/**
	 * fundamental constructor
	 * 
	 * @param edgeTabl
	 *            graph structure
	 * @param initialLocations
	 *            initial locations for each node in the graph
	 * @param monitr
	 *            use period
	 * @param GS
	 *            initial value for graph_sequence
	 * @param AS
	 *            initial value for aglo_state_sequence
	 * @param aesthetics
	 */
	public AgloGraph(AgloEdgeRecordSet[] edgeTabl, AgloRectangle[] initialLocations, AgloMonitor monitr, long GS,
			long AS, Aesthetic[] aesthetics)
	{
		this.edgeTable = edgeTabl;
		this.monitor = monitr;
		this.aglo_graph_sequence = GS;
		this.aglo_state_sequence = AS;
		this.aesthetics = aesthetics;
		initialize(initialLocations);
	}

	protected AgloRectangle[] createLocations(AgloDimension[] dimensions)
	{
		int locationCount = edgeTable.length;
		AgloRectangle[] initialLocations = new AgloRectangle[locationCount];
		// Nodes are scattered uniformly over a square of side 2*sqrt(n) centred on the origin. For
		// example, 16 nodes land in [-4, 4) on each axis. One node or none still gets a half-width
		// of 1.
		double placement_size = Math.max(Math.sqrt(locationCount), 1.0);
		for (int i = 0; i < locationCount; i++)
		{
			double x = (Math.random() - 0.5) * 2.0 * placement_size;
			double y = (Math.random() - 0.5) * 2.0 * placement_size;
			// dimensions needs at least one entry per row of edgeTable.
			initialLocations[i] = new AgloRectangle(new AgloPoint(x, y), dimensions[i]);
		}
		return initialLocations;
	}
	
	protected void initialize(AgloRectangle[] initialLocations)
	{
		nodeCount = edgeTable.length;
		// The caller's array is kept as the state vector itself, so layout moves and
		// update_monitor rewrite the rectangles the caller passed in.
		stateVector = initialLocations;
		at_node_level = new int[nodeCount];
		// The matrix is nodeCount x nodeCount because in the worst case every node sits on its own
		// level, or all nodes share one level.
		at_level_nodes = new int[nodeCount][nodeCount]; // matrix of level x
														// nodes
		at_level_nodes_size = new int[nodeCount];
		at_node_level_assigned = new boolean[nodeCount];
	}

	public AgloEdgeRecordSet[] getEdgeTable()
	{
		return edgeTable;
	}

	public AgloRectangle[] getNodeLocations()
	{
		return stateVector;
	}

	/**
	 * normalize the nodeLocations so that negative coordinates are shifted
	 * into the positive range and then offset by xOffset, yOffset.
	 * 
	 * @param xOffset the offset added to the x coordinate of each node
	 * @param yOffset the offset added to the y coordinate of each node
	 * @return the normalized locations
	 */
	public AgloRectangle[] getNormalizedNodeLocations(int xOffset, int yOffset)
	{
		AgloRectangle[] locations = getNodeLocations();
		int count = locations.length;
		AgloRectangle[] normalizedLocations = new AgloRectangle[count];
		// Starting the minimum at 0 means only negative coordinates cause a shift. The shift uses
		// left/top edges but moves centres, so the leftmost edge lands at xOffset. For example, a
		// left of -30 adds 30 to every x.
		double minX = 0;
		double minY = 0;
		for (int i = 0; i < count; i++)
		{
			minX = Math.min(minX, locations[i].getLeft());
			minY = Math.min(minY, locations[i].getTop());
		}
		for (int i = 0; i < count; i++)
		{
			AgloPoint center = locations[i].getCenter();
			double newX = center.getX() - minX + xOffset;
			double newY = center.getY() - minY + yOffset;
			AgloPoint normalizedCenter = new AgloPoint(newX, newY);
			normalizedLocations[i] = new AgloRectangle(normalizedCenter, locations[i].getDimensions());
		}
		return normalizedLocations;
	}

	public int[] getNodeLevels()
	{
		synchronized (this)
		{
			if (at_node_level == null)
				at_setup_node_level();
			return at_node_level;
		}
	}

	public int[][] getLevelNodes()
	{
		synchronized (this)
		{
			if (at_level_nodes == null)
				at_setup_node_level();
			return at_level_nodes;
		}
	}

	public int[] getLevelNodesSizes()
	{
		synchronized (this)
		{
			if (at_level_nodes_size == null)
				at_setup_node_level();
			return at_level_nodes_size;
		}
	}

	/**
	 * the centroid of the graph
	 * 
	 * @param state
	 *            state vector
	 * @return centroid of the graph
	 */
	public AgloPoint getCenterOfGraph(AgloRectangle[] state)
	{
		// The cache is keyed only on aglo_state_sequence, not on the state argument. The returned
		// point is the shared cache object.
		if (at_state_sequence < aglo_state_sequence || aglo_state_sequence == 0)
		{
			at_state_sequence = aglo_state_sequence;
			cached_centroid.zero();
			for (int i = 0; i < nodeCount; i++)
			{
				cached_centroid.add(cached_centroid, state[i].getCenter());
			}
			cached_centroid.scalar_mult(1.0 / nodeCount, cached_centroid);
		}
		return cached_centroid;

	}

	/**
	 * This is the main algorithm for all layout.
	 */
	public void findLayout()
	{
		AgloPoint[] gradient = createPointArray(nodeCount);
		// Advancing the graph sequence makes at_setup_node_level recompute the level cache on its
		// next use.
		aglo_graph_sequence++;
		// Dividing temp by k_lambda once per iteration takes it from k_begin_temp to k_end_temp in
		// k_iterations steps. For example, 100 to 1 over 2 iterations gives a lambda of 10, so
		// temp goes 100, 10, 1.
		double k_lambda = Math.pow(params.k_begin_temp / params.k_end_temp, 1 / (double) params.k_iterations);
		double temp = params.k_begin_temp;
		do_aesth_setup();
		if (monitor != null)
		{
			start_time = System.currentTimeMillis();
			// The monitor period grows with the number of aesthetics. With 6 aesthetics and
			// mon_delay 10, updates are 1200 ms apart.
			next_time = start_time + 20 * aesthetics.length * params.mon_delay;
			update_monitor();
		}
		//number of consecutive iterations without any change in the gradient
		int interationsWithoutChange = 0;
		for (long i = 1; i <= params.k_iterations && !layoutAbort; i++)
		{
			// Advancing the state sequence invalidates the cached centroid for this iteration's
			// aesthetics.
			aglo_state_sequence++;
			calculate_aesth_forces(gradient); //sets up minimum energy gradient
			// Layout ends on the 4th consecutive all-zero gradient. Any nonzero gradient resets
			// the count.
			if (allZero(gradient))
			{
				//early out logic on change
				interationsWithoutChange++;
				//nominal number of 3 times currently
				if (interationsWithoutChange > 3)
					break;
			}
			else
				interationsWithoutChange = 0;

			// Only the weighted aesthetic forces are clamped by temperature. The overlap
			// correction below is applied at full strength after the clamp.
			limit_displacement(temp, gradient); //limit total displacement to temp
			make_move(stateVector, gradient); //move to new point
			jitter(stateVector, nodeCount); //randomly move points ever so slightly

			// The gradient is cleared so the overlap pass starts from zero instead of re-applying
			// the forces already moved.
			zeroPointArray(gradient); //reset gradient
			//preserve the structure of the graph vertically, 
			//by making NON_OVERLAPPING_NODES the final loved Aesthetic
			new NonOverlappingNodesAesthetic(1.0).evaluate(this, stateVector, gradient);
			make_move(stateVector, gradient); //move to new point

			temp /= k_lambda;
			if (monitor != null && System.currentTimeMillis() >= next_time)
			{
				next_time += 20 * aesthetics.length * params.mon_delay;
				update_monitor();
			}
			if (layoutAbort)
			{
				//yes, this abort is a little ugly
				break;
			}
		}
		if (monitor != null)
		{
			//update display one last time (processing or aborting)
			update_monitor();
		}
	}

	/**
	 * @param gradient
	 * @return true if every component of the gradient is exactly zero
	 */
	protected boolean allZero(AgloPoint[] gradient)
	{
		for (int i = 0; i < gradient.length; i++)
		{
			if (gradient[i].getX() != 0 || gradient[i].getY() != 0)
				return false;
		}
		return true;
	}

	/**
	 * find the bounds of the graph.
	 */
	public void state_frame_points(AgloPoint minFrame, AgloPoint maxFrame)
	{
		// Reads node 0 unconditionally, so the graph needs at least one node.
		double minX = stateVector[0].getLeft();
		double minY = stateVector[0].getTop();
		double maxX = stateVector[0].getRight();
		double maxY = stateVector[0].getBottom();
		for (int i = 1; i < nodeCount; i++)
		{
			minX = Math.min(minX, stateVector[i].getLeft());
			minY = Math.min(minY, stateVector[i].getTop());
			maxX = Math.max(maxX, stateVector[i].getRight());
			maxY = Math.max(maxY, stateVector[i].getBottom());
		}
		minFrame.setX(minX);
		minFrame.setY(minY);
		maxFrame.setX(maxX);
		maxFrame.setY(maxY);
	}

	public void update_monitor()
	{
		//normalizing the graph at each update
		normalize_state(stateVector, stateVector);
		monitor.reset();
	}

	protected AgloPoint[] createPointArray(int size)
	{
		AgloPoint[] pointArray = new AgloPoint[size];
		for (int i = 0; i < size; i++)
			pointArray[i] = new AgloPoint();
		return pointArray;
	}

	protected void zeroPointArray(AgloPoint[] pointArray)
	{
		for (int i = 0; i < pointArray.length; i++)
		{
			pointArray[i].zero();
		}
	}

	/**
	 * -determine vertical levels of nodes -frees harmonic series for other
	 * aesthetics -strongly suggests layered approach to graph aesthetic
	 * Aesthetic methods -powerful auxiliary aesthetic for DAG folding and
	 * unfolding
	 */

	/**
	 * Compute the vertical levels of nodes
	 */
	public int at_node_level_tree(int v)
	{
		// Follows forward edges recursively. A node with no forward edges gets level 0, and a
		// parent gets one less than its lowest child. A chain a->b->c gives c=0, b=-1, a=-2.
		// Marking the node assigned with level 0 before recursing makes a revisit during a cycle
		// return 0.
		int kid_level = 1;
		if (at_node_level_assigned[v])
			return at_node_level[v];
		at_node_level_assigned[v] = true;
		at_node_level[v] = 0;
		//can be passed in for enhancement
		for (int i = 0; i < edgeTable[v].getSize(); i++)
		{
			AgloEdgeRecord p = edgeTable[v].getEdge(i);
			if (p.getForward() == true)
			{
				int k = at_node_level_tree(p.getTail());
				if (k < kid_level)
					kid_level = k;
			}
		}
		return (at_node_level[v] = kid_level - 1);
	}

	public void at_contract_node_level_tree()
	{
		// Repeats until stable. Each node is pulled to one below its deepest parent (backward
		// edges), and levels only ever decrease here.
		boolean changed = true;
		while (changed)
		{
			changed = false;
			for (int i = 0; i < nodeCount; i++)
			{
				int max_p_level = java.lang.Integer.MIN_VALUE;
				for (int k = 0; k < edgeTable[i].getSize(); k++)
				{
					AgloEdgeRecord p = edgeTable[i].getEdge(k);
					//even invisible edges don't get to attract or repel here
					//we continue to hope for vertical hierarchy
					//other aesthetics may defeat it
					if (p.getForward() == false)
					{
						/*
						 * only looking up graph we know this aesthetic and nothings else.
						 */
						if (max_p_level < at_node_level[p.getTail()])
						{
							max_p_level = at_node_level[p.getTail()];
						}
					}
				}
				if (max_p_level != java.lang.Integer.MIN_VALUE)
				{
					++max_p_level;
					if (max_p_level < at_node_level[i])
					{
						at_node_level[i] = max_p_level;
						changed = true;
					}
				}
			}
		}
	}

	public void at_make_node_level_lists(int level)
	{
		// at_level_nodes_size must be all zero on entry; it is only incremented here.
		int list = 0;
		int vcount = 0;
		for (int i = 0; i < nodeCount; i++)
			at_node_level[i] -= level;
		level = 0;
		while (true)
		{
			for (int i = 0; i < nodeCount; i++)
			{
				if (at_node_level[i] == level)
				{
					at_level_nodes[list][at_level_nodes_size[list]++] = i;
					++vcount;
				}
			}
			// Stops once every node is bucketed. With no nodes this exits after the first pass.
			if (vcount == nodeCount)
				break;
			level++;
			list++;
		}
	}

	/**
	 * calculate the levels in the graph
	 * <p>
	 * [[This is currently tied to the edge direction of the edge table - we
	 * should be using the directed graph model and tree sorting it for a
	 * different level assignation.}
	 */
	public void at_calculate_node_level()
	{
		int min_level = java.lang.Integer.MAX_VALUE;
		for (int i = 0; i < nodeCount; i++)
		{
			at_node_level_assigned[i] = false;
			at_level_nodes_size[i] = 0;
		}
		//only supports trees
		/*
		 * -code needs to be developed to sort the graph into trees -and then
		 * the aesthetic forces can be used to lay out the trees -this actually
		 * implies a different herarchy with separate nodelist for each tree -so
		 * that the offset and repulsion applies to each overall shape -but then
		 * the attraction of a remote edge ought to be a strong as possible -the
		 * repulsion within a small tree must be as weak as possible for even
		 * small tree containment -it also suggests that attractions of edges
		 * similar for both children and parents for this strategy
		 */
		for (int i = 0; i < nodeCount; i++)
		{
			int lev = at_node_level_tree(i);

			if (lev < min_level)
			{
				min_level = lev;
			}
		}
		at_contract_node_level_tree();
		at_make_node_level_lists(min_level);
	}

	/**
	 * give the level for each node in the graph
	 */
	public void at_setup_node_level()
	{
		// Recomputes only when the graph sequence has advanced, or always while it is 0.
		if (at_graph_sequence < aglo_graph_sequence || aglo_graph_sequence == 0)
		{
			at_graph_sequence = aglo_graph_sequence;
			at_calculate_node_level();
		}
	}

	public void calculate_aesth_forces(AgloPoint[] gradient)
	{
		zeroPointArray(gradient);

		// Each aesthetic is evaluated into a cleared buffer and scaled by its own weight before
		// being summed, so no aesthetic sees another's forces.
		AgloPoint[] a_gradient = createPointArray(nodeCount);
		for (int j = 0; j < aesthetics.length; j++)
		{
			//zero on first call ok. just here for completeness
			zeroPointArray(a_gradient);
			aesthetics[j].evaluate(this, stateVector, a_gradient);
			double weight = aesthetics[j].getWeight();
			for (int i = 0; i < nodeCount; i++)
			{
				a_gradient[i].scalar_mult(weight, a_gradient[i]);
				gradient[i].inc(a_gradient[i]);
			}
		}
	}

	/**
	 * used to limit the overall move of the nodes in the graph per cycle
	 */
	public void limit_displacement(double t, AgloPoint[] gradient)
	{
		double sum_sqr = 0;
		for (int i = 0; i < nodeCount; i++)
		{
			sum_sqr += Math.pow(gradient[i].mag2(), 2);
		}
		double mag = Math.sqrt(sum_sqr);
		// All gradients are scaled by the same factor, which keeps directions and ratios between
		// nodes. A total of 50 with t=10 scales every vector by 0.2.
		if (mag > t)//clamp
		{
			mag = t / mag;
			for (int i = 0; i < nodeCount; i++)
			{
				gradient[i].scalar_mult(mag, gradient[i]);
			}
		}
	}

	/**
	 * move to new point
	 * 
	 * @param state
	 * @param gradient
	 */
	public void make_move(AgloRectangle[] state, AgloPoint[] gradient)
	{
		for (int i = 0; i < nodeCount; i++)
		{
			state[i].inc(gradient[i]);
		}
	}

	/**
	 * jitter ever so slightly to break symmetries
	 * 
	 * @param state
	 * @param size
	 */
	public void jitter(AgloRectangle[] state, int size)
	{
		if (size <= 0)
			return;
		// l falls in 0..230. The node index, axis and sign all come from l. The axis and sign
		// share l%2, so x moves are always -1e-5 and y moves +1e-5. For example, l=7 with size 5
		// moves node 2 by +1e-5 in y.
		long l = (long) (Math.random() * 230.9);
		int i = ((int) l % size);
		int j = ((int) l % 2);
		int sign = (-1 + 2 * ((int) l % 2));
		double offset = sign * 1.0e-5;
		if (j == 0)
		{
			state[i].incX(offset);
		}
		else
		{
			state[i].incY(offset);
		}
	}

	/**
	 * do the setup for all aesthetics
	 * <p>
	 * setup is expected to handle graph & state changes
	 */
	public void do_aesth_setup()
	{
		for (int i = 0; i < aesthetics.length; i++)
			aesthetics[i].setup();
	}

	/**
	 * the normalized_state is the isotropic_state projected into a bloated
	 * rectangle of the physical screen (default) note : this should be
	 * extremely efficient !!!
	 */
	protected void normalize_state(AgloRectangle[] norm_state, AgloRectangle[] state)
	{
		AgloPoint min_frame = new AgloPoint();
		AgloPoint max_frame = new AgloPoint();
		AgloPoint min_iso_frame = new AgloPoint();
		AgloPoint max_iso_frame = new AgloPoint();
		AgloPoint normalizedCenter = new AgloPoint();

		state_frame_points(min_frame, max_frame);
		min_iso_frame.iso_frame(min_iso_frame, max_iso_frame, min_frame, max_frame);
		double iso_frame_size = max_iso_frame.diffx(min_iso_frame);
		for (int i = 0; i < nodeCount; i++)
		{
			normalizedCenter.sub(state[i].getCenter(), min_iso_frame);
			// A zero-sized frame skips scaling to avoid dividing by zero; centres are then only
			// translated.
			if (iso_frame_size > 0)
			{
				normalizedCenter.scalar_mult(1 / iso_frame_size, normalizedCenter);
			}
			norm_state[i].setCenter(normalizedCenter);
		}
	}

	/**
	 * debug method
	 */
	protected void dumpState(String label)
	{
		System.out.print(label);
		for (int i = 0; i < stateVector.length; i++)
		{
			if (i > 0)
				System.out.print("  ");
			dumpPoint(stateVector[i].getCenter());
		}
		System.out.println();
	}

	/**
	 * debug method
	 */
	protected void dumpGradient(AgloPoint[] gradient)
	{
		for (int i = 0; i < gradient.length; i++)
		{
			if (i > 0)
				System.out.print("  ");
			dumpPoint(gradient[i]);
		}
		System.out.println();
	}

	/**
	 * debug method
	 */
	protected void dumpPoint(AgloPoint point)
	{
		String x = Long.toString(Math.round(point.getX()));
		String y = Long.toString(Math.round(point.getY()));
		// Left-pads each coordinate to a width of 3 characters.
		for (int j = x.length(); j < 3; j++)
			System.out.print(' ');
		System.out.print(x);
		System.out.print(',');
		for (int j = y.length(); j < 3; j++)
			System.out.print(' ');
		System.out.print(y);
	}
}
