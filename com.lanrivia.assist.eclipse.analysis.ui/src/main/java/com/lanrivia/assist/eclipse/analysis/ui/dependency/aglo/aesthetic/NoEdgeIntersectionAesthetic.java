package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecord;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;

/**
 * No edge intersection aesthetic tries to spread all the node pairs where one pair of nodes is only on one
 * side of the edge formed with the second node pair.  In this way, edges do not intersect.
 * 
 * @see Aesthetic
 */
public class NoEdgeIntersectionAesthetic extends Aesthetic {

    /**
     * No edge intersection aesthetic tries to spread all the node pairs where one pair of nodes is only on one
     * side of the edge formed with the second node pair.
     * 
     * @param weight the weight of this aesthetic
     * @see Aesthetic#Aesthetic(double)
     */
    public NoEdgeIntersectionAesthetic(double weight) {
        // weight scales this aesthetic against the others, as held by Aesthetic.
        super(weight);
    }

    /*
     * (non-Javadoc)
     * @see Aesthetic#setup()
     */
    public void setup() {
    }

    /*
     * (non-Javadoc)
     * @see Aesthetic#evaluate(AgloGraph, AgloRectangle[], AgloPoint[])
     */
    public void evaluate(
        AgloGraph g,
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[]) {

        AgloEdgeRecordSet edge_table[] = g.getEdgeTable();
        int number_of_nodes = edge_table.length;

        // The loop runs over each unordered pair of edges once. The first edge is taken from its
        // lower end i, the second from a lower end l > i.
        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = 0; j < edge_table[i].getSize(); j++) {
                AgloEdgeRecord r1 = edge_table[i].getEdge(j);
                if (i < r1.getTail()) {
                    for (int l = i + 1; l < number_of_nodes; l++) {
                        // With the check below, edges sharing an endpoint are skipped, since
                        // adjacent edges meet at a node and do not count as crossing.
                        if (l != r1.getTail()) {
                            for (int m = 0; m < edge_table[l].getSize(); m++) {
                                AgloEdgeRecord r2 = edge_table[l].getEdge(m);
                                if (l < r2.getTail()) {
                                    if (r1.getTail() != r2.getTail()) {
                                        ae_intersection2(
                                            state_vector,
                                            gradient_vector,
                                            i,
                                            r1.getTail(),
                                            l,
                                            r2.getTail());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Attempts to force the nodes apart so that they are positioned on either side of the edge described by
     * the other endpoints.
     * 
     * @param state_vector the positions of the nodes in the graph
     * @param gradient_vector the updates to be applied to the current positions
     * @param n11 the index of the first node of the first pair
     * @param n12 the index of the second node of the first pair
     * @param n21 the index of the first node of the second pair
     * @param n22 the index of the second node of the second pair
     */
    public void ae_intersection2(
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[],
        int n11,
        int n12,
        int n21,
        int n22) {

        AgloPoint e11 = state_vector[n11].getCenter();
        AgloPoint e12 = state_vector[n12].getCenter();
        AgloPoint e21 = state_vector[n21].getCenter();
        AgloPoint e22 = state_vector[n22].getCenter();
        // intersect is inherited from Aesthetic. Non-crossing pairs contribute nothing.
        if (intersect(e11, e12, e21, e22)) {
            AgloPoint point1 = new AgloPoint();
            AgloPoint point2 = new AgloPoint();
            AgloPoint delta = new AgloPoint();

            point1.midpoint(e11, e12);
            point2.midpoint(e21, e22);

            delta.sub(point2, point1);
            double force = delta.mag();
            force = Math.max(force, 1e-08);

            // Both ends of the first edge move one way and both ends of the second the other, so
            // the edges slide apart as units.
            gradient_vector[n11].dec(delta);
            gradient_vector[n12].dec(delta);
            gradient_vector[n21].inc(delta);
            gradient_vector[n22].inc(delta);
        }
    }
}
