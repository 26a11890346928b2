/*
 * Pushes apart each pair of overlapping node rectangles for the aglo layout. The overlap is split
 * on its narrower axis: the first node is pushed by minus half and the second by plus half.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;

/**
 * Moves overlapping nodes apart: each overlapping pair is separated along the axis on which it
 * overlaps least, each node taking half of the overlap.
 * 
 * @see Aesthetic
 */
public class NonOverlappingNodesAesthetic extends Aesthetic {

    public NonOverlappingNodesAesthetic(double w) {
        super(w);
    }

    public void setup() {
    }

    public void evaluate(
        AgloGraph g,
        AgloRectangle state_vector[],
        AgloPoint gradient_vector[]) {

        // The node count comes from the graph's edge table, so state_vector and gradient_vector
        // must have at least that many entries.
        int number_of_nodes = g.getEdgeTable().length;
        for (int i = 0; i < number_of_nodes; i++) {
            for (int j = i + 1; j < number_of_nodes; j++) {
                AgloRectangle first = state_vector[i];
                AgloRectangle second = state_vector[j];
                AgloRectangle overlap = first.intersection(second);
                double overlapX = overlap.getWidth();
                double overlapY = overlap.getHeight();
                // Rectangles that only touch or do not meet give no push.
                if (overlapX <= 0 || overlapY <= 0)
                    continue;
                // The lower-indexed node goes left (or up) when the centres coincide.
                double dx = second.getCenter().getX() - first.getCenter().getX();
                double dy = second.getCenter().getY() - first.getCenter().getY();
                AgloPoint half = new AgloPoint();
                // Ties go to x. Example: an overlap 4 wide and 6 high is split on x; with the
                // second centre to the right, the first node gets -2 and the second +2 in x.
                if (overlapX <= overlapY) {
                    half.setX((dx < 0 ? -1 : 1) * overlapX / 2.0);
                } else {
                    half.setY((dy < 0 ? -1 : 1) * overlapY / 2.0);
                }
                gradient_vector[i].dec(half);
                gradient_vector[j].inc(half);
            }
        }
    }
}
