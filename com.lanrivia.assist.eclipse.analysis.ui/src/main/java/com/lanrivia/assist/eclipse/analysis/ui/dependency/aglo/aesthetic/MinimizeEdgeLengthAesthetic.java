/*
 * Adds, for each edge, a term scaled by the squared distance between the endpoint centers to the
 * gradient entries of both endpoints, accumulating in place onto the caller's gradient_vector.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecord;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;

/**
 * Implements the concept of reducing edge length, as in Force-directed graph minimization.
 * 
 * @see Aesthetic
 */
public class MinimizeEdgeLengthAesthetic extends Aesthetic {

    public MinimizeEdgeLengthAesthetic(double w) {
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

        AgloPoint delta = new AgloPoint();
        AgloPoint force_delta = new AgloPoint();

        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = 0; j < edge_table[i].getSize(); j++) {
                AgloEdgeRecord r = edge_table[i].getEdge(j);
                int head = r.getTail();
                // Only records whose tail index is above i are handled, so self-loops are skipped
                // and an edge stored under both of its endpoints contributes once.
                if (i < head) {
                    delta.sub(
                        state_vector[i].getCenter(),
                        state_vector[head].getCenter());
                    // For centers (0,0) and (3,4), delta is (-3,-4), force is 5 and force_delta is
                    // (-15,-20); the clamp only raises magnitudes below 1e-08, and coincident
                    // centers still give a zero force_delta because delta multiplies it.
                    double force = delta.mag();
                    force = Math.max(force, 1e-08);
                    force_delta.scalar_mult(force, delta);
                    gradient_vector[i].dec(force_delta);
                    gradient_vector[head].inc(force_delta);
                }
            }
        }
    }
}
