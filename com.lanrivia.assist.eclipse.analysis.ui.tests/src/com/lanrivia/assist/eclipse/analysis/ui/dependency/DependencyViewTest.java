/*
 * Builds a project whose packages p and q import each other, runs the compute dependencies popup
 * action, and polls the active page until the dependency view shows a new graph edit part. The
 * checks walk the view's node and dependency edit parts, comparing cycle membership and figure
 * colors with the SCC color from the dependency preferences. They also render the graph through
 * the image maker. The last test uses no workbench: it runs the non-overlap aesthetic and one
 * graph move on two rectangles alone.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyManager;
import com.lanrivia.assist.eclipse.analysis.ui.TestProject;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.aesthetic.NonOverlappingNodesAesthetic;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.DependencyGraphEditPart;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.NodeDependencyEditPart;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.NodeEditPart;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.ImageMakerImpl;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The dependency job as the workbench runs it: the popup action computes the dependencies of a
 * project whose two packages use each other, and the dependency view shows both packages and
 * their references in the cycle color. Then the rule the layout ends each step with: overlapping
 * nodes are moved apart.
 */
public class DependencyViewTest
{
  @Test
  public void theViewShowsTheCycleOfTwoPackages() throws Exception
  {
    DependencyView view = computeDependencies(createProjectOfTwoPackages("dependencyview"));
    assertEquals("dependencyview", view.getDependencyAnalysis().getBaseName());
    NodeEditPart[] nodes = view.getGraphEditPart().getNodes();
    // Counts only the nodes named p or q; any other node is not checked.
    int inCycle = 0;
    for (NodeEditPart node : nodes)
    {
      String name = node.getNodeInformation().getName();
      if (name.equals("p") || name.equals("q"))
      {
        assertTrue(name, node.isInCycle());
        assertEquals(DependencyPreferencesImpl.getInstance().getSCCRGB(), node.getFigure().getForegroundColor().getRGB());
        inCycle++;
      }
    }
    // Both packages must have been found as nodes in the cycle.
    assertEquals(2, inCycle);
    int cycleEdges = 0;
    for (NodeDependencyEditPart dependency : view.getGraphEditPart().getDependencies())
    {
      // A dependency counts as a cycle edge only when its source and its target are both in the
      // cycle.
      if (dependency.getSource().isInCycle() && dependency.getTarget().isInCycle())
      {
        assertEquals(DependencyPreferencesImpl.getInstance().getSCCRGB(), dependency.getFigure().getForegroundColor().getRGB());
        cycleEdges++;
      }
    }
    // Two edges: p to q, because A uses B, and q to p, because B uses A.
    assertEquals(2, cycleEdges);
    // The graph as the HTML export draws it.
    Image image = new ImageMakerImpl(DependencyPreferencesImpl.getInstance()).getImageFor(view.getGraphEditPart().getDependencyGraph(), "");
    // More than 20 pixels each way, so an image with nothing drawn in it does not pass.
    assertTrue(image.getBounds().width > 20 && image.getBounds().height > 20);
    image.dispose();
  }

  /**
   * Computed again while the view shows a graph, the new graph replaces it, and its figure holds
   * every node's figure, so that the view draws them.
   */
  @Test
  public void theGraphFigureHoldsTheNodesWhenComputedAgain() throws Exception
  {
    IProject project = createProjectOfTwoPackages("dependencygraph");
    // The first run leaves a graph in the view; the second run must replace it, and
    // computeDependencies checks that with assertNotSame.
    computeDependencies(project);
    DependencyGraphEditPart graph = computeDependencies(project).getGraphEditPart();
    // The viewer applies its pending updates here, so the figure bounds read below are current.
    graph.getViewer().flush();
    // Exactly the two package nodes, p and q.
    assertEquals(2, graph.getNodes().length);
    for (NodeEditPart node : graph.getNodes())
      assertTrue(node.getFigure().getBounds() + " in " + graph.getFigure().getBounds(),
        graph.getFigure().getBounds().contains(node.getFigure().getBounds()));
  }

  private static IProject createProjectOfTwoPackages(String name) throws Exception
  {
    IProject project = TestProject.create(name);
    // Creates src/q so that B.java has a folder to go in; the force and local flags are true and
    // no monitor is passed.
    project.getFolder("src/q").create(true, true, null);
    // A creates a B and B holds a field of type A, so each package depends on the other and
    // together they form one cycle of two.
    TestProject.write(project, "src/p/A.java", "package p;\nimport q.B;\npublic class A { B b = new B(); }\n");
    TestProject.write(project, "src/q/B.java", "package q;\nimport p.A;\npublic class B { A a; }\n");
    return project;
  }

  /**
   * Runs the popup action on the project and waits until the dependency view shows a graph other
   * than the one it showed before.
   */
  private static DependencyView computeDependencies(IProject project) throws Exception
  {
    DependencyView view = findView();
    // The graph shown before the run, or null when there is no view yet; the loop waits for a
    // different one.
    DependencyGraphEditPart shown = view == null ? null : view.getGraphEditPart();
    TestProject.runAction("com.lanrivia.assist.eclipse.analysis.ui.computeDependencies", project,
      DependencyManager.DEPENDENCY_JOBS_FAMILY);
    // The polling stops after 60 seconds, even if no new graph has appeared.
    long end = System.currentTimeMillis() + 60000;
    while (System.currentTimeMillis() < end
      && (view == null || view.getGraphEditPart() == null || view.getGraphEditPart() == shown))
    {
      // Blocks until every job of the dependency family has finished, then runs pending UI events
      // so that the view can take the result.
      Job.getJobManager().join(DependencyManager.DEPENDENCY_JOBS_FAMILY, null);
      TestProject.flushEvents();
      // The view is looked up again each time, since it may only open once the job has finished.
      view = findView();
    }
    // Once the deadline has passed, these assertions report which of the loop's conditions still
    // held.
    assertNotNull(view);
    assertNotNull(view.getGraphEditPart());
    assertNotSame(shown, view.getGraphEditPart());
    return view;
  }

  private static DependencyView findView()
  {
    return (DependencyView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(DependencyView.VIEW_ID);
  }

  @Test
  public void overlappingNodesAreMovedApartAlongTheirSmallerOverlap()
  {
    AgloRectangle[] locations = { new AgloRectangle(0, 0, 0.2, 1), new AgloRectangle(0.05, 0.5, 0.25, 1.5) };
    // One edge record set per node, at the same index as its rectangle.
    AgloEdgeRecordSet[] edges = { new AgloEdgeRecordSet(), new AgloEdgeRecordSet() };
    AgloGraph graph = new AgloGraph(edges, locations, null);
    // One zeroed point per node; evaluate adds the aesthetic's push into it, and make_move then
    // applies it to locations.
    AgloPoint[] gradient = { new AgloPoint(), new AgloPoint() };
    new NonOverlappingNodesAesthetic(1.0).evaluate(graph, locations, gradient);
    graph.make_move(locations, gradient);
    // After a single step the two rectangles no longer share any area, within a tolerance of 1e-9.
    assertEquals(0.0, locations[0].intersection(locations[1]).getArea(), 1e-9);
    assertEquals(0.5, locations[0].getCenter().getX(), 1e-9);
    assertEquals(1.0, locations[1].getCenter().getX(), 1e-9);
  }
}
