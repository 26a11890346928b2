package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;

/**
 * Repels every pair of nodes from each other, inversely to the distance between them.
 * 
 * @see Aesthetic
 */
public class NodeRepulsionAesthetic extends Aesthetic {

    public NodeRepulsionAesthetic(double w) {
        super(w);
    }

    public void setup() {
    }

    public void evaluate(
        AgloGraph g,
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[]) {

        int number_of_nodes = g.getEdgeTable().length;
        AgloPoint delta = new AgloPoint();
        AgloPoint force_delta = new AgloPoint();

        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = i + 1; j < number_of_nodes; j++) {
                delta.sub(state_vector[i].getCenter(), state_vector[j].getCenter());
                double mag2 = Math.max(delta.mag2(), 1e-08);
                // d / |d|^2 pushes with a strength of 1 / |d|, equal and opposite on the two nodes.
                force_delta.scalar_mult(1.0d / mag2, delta);
                gradient_vector[i].inc(force_delta);
                gradient_vector[j].dec(force_delta);
            }
        }
    }
}
