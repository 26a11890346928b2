package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecord;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;

/**
 * Implements node-edge repulsion in terms of nearest point on line to node.
 * 
 * @see Aesthetic
 */
public class NodeEdgeRepulsionAesthetic extends Aesthetic {

    public NodeEdgeRepulsionAesthetic(double w) {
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

        // Every node j is tested against every edge not touching it, so the cost is nodes times
        // edges.
        for (int j = 0; j < number_of_nodes; j++) {
            for (int i = 0; i < number_of_nodes; i++) {
                if (i != j) {
                    int number_of_edges = edge_table[i].getSize();
                    for (int k = 0; k < number_of_edges; k++) {
                        AgloEdgeRecord r = edge_table[i].getEdge(k);
                        // only want to consider each edge once
                        if (i < r.getTail()) {
                            // A node is never repelled from an edge it ends; j != i is already
                            // assured by the enclosing test.
                            if (j != r.getTail()) {
                                ae_point_linesegment_distance_2(
                                    state_vector,
                                    gradient_vector,
                                    j,
                                    i,
                                    r.getTail());
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Solves a1x+b1y+c1=0 and a2x+b2y+c2=0, writing the result into i.
     */
    protected void ae_line_line_intersection(
        double a1,
        double b1,
        double c1,
        double a2,
        double b2,
        double c2,
        AgloPoint i) {
        // line 1 is ax+by+c=0
        // when the lines are parallel they would solve to 0/0, so the
        // intersection is set to the origin instead.

        // special cases here, one of the lines is parallel to an axis
        // or both of the lines are parallel to an axis
        // test for this first.

        if (((a1 == 0.0d) && (b1 == 0.0d))
            || ((a2 == 0.0d) && (b2 == 0.0d))
            || ((a1 == 0.0d) && (a2 == 0.0d))) {
            // this line does not exist, points are the same OR
            // these lines are parallel to the x-axis
            i.setX(0.0);
            i.setY(0.0);
            return;
        }

        if (a1 == 0.0d) {
            i.setY(-c1 / b1);
        } else if (a2 == 0.0d) {
            i.setY(-c2 / b2);
        } else {
            // we now have a=1.0, a'=-a2/a1 and we can solve for y
            // in b'y + c' = 0
            double piv = -a2 / a1;
            double b = piv * b1 + b2;
            double c = piv * c1 + c2;
            i.setY(-c / b);
        }

        // y is now determined, but is b1 or b2 zero?
        if (b1 == 0.0d) {
            // this line is parallel to the y-axis
            i.setX(-c1 / a1);
        } else if (b2 == 0.0d) {
            // this line is parallel to the y-axis
            i.setX(-c2 / a2);
        } else if (a1 == 0.0d) {
            // this line is parallel to the x-axis
            i.setX(-(b2 * i.getY() + c2) / a2);
        } else {
            // both lines are not parallel to the x and y-axis'
            i.setX(-(b1 * i.getY() + c1) / a1);
        }
    }

    /**
     * Writes into v the vector from the foot of the perpendicular on line e1-e2 to p.
     */
    protected void ae_line_point_vector(
        AgloPoint e1,
        AgloPoint e2,
        AgloPoint p,
        AgloPoint v) {

        AgloPoint e1e2 = new AgloPoint();
        AgloPoint i = new AgloPoint();

        // line1 is line defined by two edge vectors
        double a1 = e2.getY() - e1.getY();
        double b1 = e1.getX() - e2.getX();
        // Line 1 passes through e1 and e2; substituting e1 into a1x+b1y+c1 gives zero.
        double c1 = e1.getY() * e2.getX() - e2.getY() * e1.getX();

        // line2 is orthogonal to line1, so parameters come from V as follows
        e1e2.sub(e2, e1);
        // V = e2 - e1
        // dot product and set to zero to create line2
        double a2 = e1e2.getX();
        double b2 = e1e2.getY();
        // Line 2 has normal e2 - e1 and passes through p, so it is the perpendicular from p.
        double c2 = -(e1e2.getY() * p.getY() + e1e2.getX() * p.getX());

        // calculate intersection of line1 and line2
        ae_line_line_intersection(a1, b1, c1, a2, b2, c2, i);

        // construct vector V
        // V = P - i
        v.sub(p, i);
    }

    /**
     * Repels node pn from the segment e1n-e2n, only when pn projects onto the segment's interior.
     */
    protected void ae_point_linesegment_distance_2(
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[],
        int pn,
        int e1n,
        int e2n) {

        AgloPoint e1p = new AgloPoint();
        AgloPoint e2p = new AgloPoint();
        AgloPoint e1e2 = new AgloPoint();
        AgloPoint e2e1 = new AgloPoint();

        e1p.sub(state_vector[pn].getCenter(), state_vector[e1n].getCenter());
        e2p.sub(state_vector[pn].getCenter(), state_vector[e2n].getCenter());

        e1e2.sub(state_vector[e2n].getCenter(), state_vector[e1n].getCenter());
        e2e1.scalar_mult(-1.0, e1e2);

        double dp_e2e1p = e1p.dotProduct(e1e2);
        double dp_e1e2p = e2p.dotProduct(e2e1);

        // Both dot products being non-negative means the projection of p lies between the
        // endpoints. Nodes beyond either end get no push.
        if (dp_e2e1p >= 0 && dp_e1e2p >= 0) {
            AgloPoint delta = new AgloPoint();
            AgloPoint force_delta = new AgloPoint();
            AgloPoint half_force_delta = new AgloPoint();

            ae_line_point_vector(
                state_vector[e1n].getCenter(),
                state_vector[e2n].getCenter(),
                state_vector[pn].getCenter(),
                delta);

            double force = delta.mag2();
            // The floor avoids dividing by zero when the node lies on the edge.
            force = Math.max(force, 1e-08);
            // Dividing by |d|^2 gives a push of length 1/|d|. A node 2 away gets 0.5, and each
            // endpoint gets 0.25 the opposite way.
            force_delta.scalar_mult(1.0 / force, delta);
            half_force_delta.scalar_mult(0.5, force_delta);
            gradient_vector[pn].inc(force_delta);
            gradient_vector[e1n].dec(half_force_delta);
            gradient_vector[e2n].dec(half_force_delta);
        }

    }
}
