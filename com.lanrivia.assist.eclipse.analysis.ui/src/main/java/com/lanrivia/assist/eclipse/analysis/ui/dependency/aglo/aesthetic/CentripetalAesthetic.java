package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;

/**
 * Repels each node from the centroid of the graph, inversely to the squared
 * distance between them.
 * 
 * @see Aesthetic
 */
public class CentripetalAesthetic extends Aesthetic {

    /**
     * w is the weight handed to Aesthetic.
     */
    public CentripetalAesthetic(double w) {
        super(w);
    }

    public void setup() {
    }

    public void evaluate(
        AgloGraph g,
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[]) {

        // find centroid
        AgloEdgeRecordSet edge_table[] = g.getEdgeTable();
        int number_of_nodes = edge_table.length;
        AgloPoint graph_centroid = g.getCenterOfGraph(state_vector);

        AgloPoint delta = new AgloPoint();
        AgloPoint force_delta = new AgloPoint();

        // iterate over each node
        for (int j = 0; j < number_of_nodes; j++) {
            // find distance between node and graph centroid
            delta.sub(state_vector[j].getCenter(), graph_centroid);
            double mag2 = delta.mag2();
            // The floor avoids dividing by zero when a node sits exactly on the centroid.
            mag2 = Math.max(mag2, 1e-08);

            // centroid repulsion is just the reciprocal of the squared distance
            // between the node and graph centroid
            double force = 1.0d / mag2;

            // increment appropriate node
            force_delta.scalar_mult(force, delta);
            gradient_vector[j].add(gradient_vector[j], force_delta);
        }
    }
}
