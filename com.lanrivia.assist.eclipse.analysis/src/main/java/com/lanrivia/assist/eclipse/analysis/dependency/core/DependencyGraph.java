package com.lanrivia.assist.eclipse.analysis.dependency.core;

import com.lanrivia.assist.eclipse.analysis.dependency.util.EdgeFilter;
import com.lanrivia.assist.eclipse.analysis.dependency.util.StronglyConnectedComponentFinder;

import java.util.HashMap;

/**
 * A DependencyGraph provides basic information about a graph of dependencies between
 * several iJava nodes.  All dependency graphs should define a full set of NodeInformation
 * objects (this set does allow for NodeInformation objects which refer to external
 * nodes).  Extenders may define other dependency graph information (e.g., package, project,
 * weak and strong component context information).  Some of this information may be set as
 * properties so that language neutral user interfaces can access the data without instantiating
 * a class specific to the type of information presented. 
 */
public class DependencyGraph {
    // The set of nodes represented in this dependency graph (note that
    // this set may include additional nodes found as other analyses were
    // performed).
    protected NodeInformation[] nodes;
    // The array of user-defined properties (it is used sparingly but defined
    // here as typically all dependency graphs have some properties we want to
    // remember but we don't want to have to define getters and setters for each
    // of the properties).
    protected HashMap nodeProperties = new HashMap();
    // This filter defines the edges between the nodes
    protected EdgeFilter edgeFilter;
    // Cache the information about the SCCs this is calculated lazily
    protected StronglyConnectedComponent[] stronglyConnectedComponents;

    // Constant filters which are useful with the graphs.
    public static final EdgeFilter ALL_EDGES =
        new EdgeFilter() {
            public boolean includes(NodeInformation source, NodeInformation target) {
                return true;
            }
        };
        
    public static final EdgeFilter PACKAGE_BOUNDRY_CROSSING_EDGES =
        new EdgeFilter() {
            // Only edges between two TypeInformation nodes whose types are in the same package
            // pass; any edge touching a package or project node is dropped.
            public boolean includes(NodeInformation source, NodeInformation target) {
            	// Only interested if it's a type to type edge that is between classes
            	// in the same package...
            	if (source instanceof TypeInformation && target instanceof TypeInformation) {
            		// Packages are compared by identity, so both types must share the same
            		// PackageInformation instance, not just an equal name.
            		if (((TypeInformation) source).getPackageInformation() == ((TypeInformation) target).getPackageInformation()) {
            			return true;
            		}
            	}
                return false;
            }
        };

    /**
     * Without a filter, every pair of nodes counts as an edge.
     */
    public DependencyGraph(NodeInformation[] nodes) {
        this(nodes, DependencyGraph.ALL_EDGES);
    }
    
    public DependencyGraph(NodeInformation[] nodes, EdgeFilter filter) {
        // The array is kept as given, and its contents are what the SCC search and containsNode
        // work on.
        this.nodes = nodes;
        this.edgeFilter = filter;
    }
    
    /**
     * Returns the full set of NodeInformation objects contained in this graph
     * of nodes.
     * 
     * @return The full set of NodeInformation objects contained in this graph of nodes
     */
    public NodeInformation[] getNodeInformation() {
        return nodes;
    }
    
    public boolean containsNode(NodeInformation node) {
        // Membership is by identity, not equals().
        for (int i=0; i < nodes.length; i++) {
            if (nodes[i] == node) {
                return true;
            }
        }
        return false;
    }
    
    public Object getNodeProperty(NodeInformation node, String propertyName) {
        // Properties live in one map per node. A node with no properties has no entry, so the
        // lookup answers null.
        HashMap propertyMap = (HashMap) nodeProperties.get(node);
        if (propertyMap == null) {
            return null;
        }
        return propertyMap.get(propertyName);
    }
    
    public void setNodeProperty(NodeInformation node, String propertyName, Object value) {
        HashMap propertyMap = (HashMap) nodeProperties.get(node);
        if (propertyMap == null) {
            propertyMap = new HashMap();
            nodeProperties.put(node, propertyMap);
        }
        // Setting a property to null removes it, and the node's map is dropped once empty. The map
        // never holds null values or empty per-node maps.
        if (value == null) {
            propertyMap.remove(propertyName);
            if (propertyMap.isEmpty()) {
                nodeProperties.remove(node);
            }
        } else {
            propertyMap.put(propertyName, value);
        }
    }
    
    public EdgeFilter getEdgeFilter() {
        return edgeFilter;
    }
    
    public StronglyConnectedComponent[] getStronglyConnectedComponents() {
        // The components are computed once, on first use, and the same array is returned
        // afterwards.
        if (stronglyConnectedComponents == null) {
            StronglyConnectedComponentFinder sccFinder = new StronglyConnectedComponentFinder(edgeFilter);
            stronglyConnectedComponents = sccFinder.findSCCs(getNodeInformation());
        }
        return stronglyConnectedComponents;
    }
    
    /**
     * Returns the first component whose nodes include this node by identity, or null if none does.
     */
    public StronglyConnectedComponent getStronglyConnectedComponentContaining(NodeInformation nodeInfo) {
        StronglyConnectedComponent[] sccs = getStronglyConnectedComponents();
        for (int i=0; i < sccs.length; i++) {
            if (sccs[i].contains(nodeInfo)) {
                return sccs[i];
            }
        }
        return null;
    }
}
