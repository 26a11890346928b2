/*
 * Adjusts the endpoints of crossing edges: evaluate enumerates pairs of edges with four distinct
 * endpoints and hands each pair to ae_intersection1. That method tests for a crossing with the
 * inherited intersect and, if one is found, applies a unit vector along the line between the two
 * edge midpoints to all four endpoint gradients, with opposite calls for the two edges.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecord;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;

/**
 * Minimize the number of edge intersections.
 * 
 * @see Aesthetic
 */
public class MinimumEdgeIntersectionAesthetic extends Aesthetic {

    public MinimumEdgeIntersectionAesthetic(double w) {
        super(w);
    }

    public void setup() {
    }

    public void evaluate(
        AgloGraph g,
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[]) {
        AgloEdgeRecordSet edge_table[] = g.getEdgeTable();
        int number_of_nodes = edge_table.length;

        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = 0; j < edge_table[i].getSize(); j++) {
                AgloEdgeRecord r1 = edge_table[i].getEdge(j);
                if (i < r1.getTail()) {
                    // Four checks together make all four endpoints distinct: l starts at i + 1, l
                    // is below its tail, l differs from the first tail, and the two tails differ.
                    // So edges sharing a node are never tested, and each pair of edges with
                    // different lower endpoints is seen once; the nested scans cost about the
                    // square of the edge count.
                    for (int l = i + 1; l < number_of_nodes; l++) {
                        if (l != r1.getTail()) {
                            for (int m = 0; m < edge_table[l].getSize(); m++) {
                                AgloEdgeRecord r2 = edge_table[l].getEdge(m);
                                if (l < r2.getTail()) {
                                    if (r1.getTail() != r2.getTail()) {
                                        ae_intersection1(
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

    public void ae_intersection1(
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

        if (intersect(e11, e12, e21, e22)) {
            AgloPoint point1 = new AgloPoint();
            AgloPoint point2 = new AgloPoint();
            AgloPoint delta = new AgloPoint();
            AgloPoint force_delta = new AgloPoint();
            point1.midpoint(e11, e12);
            point2.midpoint(e21, e22);

            // With midpoints (0,0) and (0,2), delta is (0,2), force is 2 and force_delta is (0,1),
            // a unit vector applied with dec to the first edge's ends and inc to the second's.
            // When the midpoints coincide, delta is zero and the 1e-08 clamp only prevents a
            // division by zero, giving no adjustment.
            delta.sub(point2, point1);
            double force = delta.mag();
            force = Math.max(force, 1e-08);
            force_delta.scalar_mult(1.0 / force, delta);
            gradient_vector[n11].dec(force_delta);
            gradient_vector[n12].dec(force_delta);
            gradient_vector[n21].inc(force_delta);
            gradient_vector[n22].inc(force_delta);
        }
    }
}
