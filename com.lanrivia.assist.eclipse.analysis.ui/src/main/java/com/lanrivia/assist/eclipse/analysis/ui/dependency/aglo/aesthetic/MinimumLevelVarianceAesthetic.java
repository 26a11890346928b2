/*
 * Adds to the x component of each node's gradient a term that grows with the cube of its
 * horizontal offset from the mean x of its level; y components are left unchanged. evaluate makes
 * two passes over the graph's level lists, one for the means and one for the gradient updates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.Aesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;

/**
 * Implements minimum level variance: the nodes of each level are pulled
 * toward the average x position of that level.
 * 
 * @see Aesthetic
 */
public class MinimumLevelVarianceAesthetic extends Aesthetic {

    public MinimumLevelVarianceAesthetic(double w) {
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
        int levelnodes_sizes[] = g.getLevelNodesSizes();
        int levelnodes[][] = g.getLevelNodes();
        double level_distance_sum[] = new double[number_of_nodes];
        // initialize level_distance_sum
        for (int i = 0; i < number_of_nodes; i++) {
            level_distance_sum[i] = 0.0d;
        }
        // find the average center per level
        int l = 0;
        // Levels are read in order until the first one of size zero, so the level sizes must end
        // with a zero entry; each level's slot in level_distance_sum becomes its mean center x.
        while (levelnodes_sizes[l] > 0) {
            for (int i = 0; i < levelnodes_sizes[l]; i++) {
                level_distance_sum[l] +=
                    state_vector[levelnodes[l][i]].getCenter().getX();
            }
            level_distance_sum[l] /= levelnodes_sizes[l];
            l++;
        }

        // now actually balance nodes using the average level distance
        l = 0;
        while (levelnodes_sizes[l] > 0) {
            for (int i = 0; i < levelnodes_sizes[l]; i++) {

                double distance =
                    level_distance_sum[l]
                        - state_vector[levelnodes[l][i]].getCenter().getX();
                double force = Math.abs(distance);

                if (force > 0.0d) {
                    // force_delta equals distance cubed with its sign kept: for a level with nodes
                    // at x 0 and 4 the mean is 2, giving +8 for the first node and -8 for the
                    // second.
                    double force_delta = force * force * distance;
                    gradient_vector[levelnodes[l][i]].setX((
                        gradient_vector[levelnodes[l][i]]).getX()
                        + force_delta);
                }

            }
            l++;
        }
    }
}
