/*
 * Tests FlowPathCoordinator's path listing by parsing small one-method classes with resolved
 * bindings, then counting or inspecting the FlowPath arrays returned. Each test covers one
 * construct: if/else followed by a loop, short-circuit operators, break, try/catch and uncaught
 * throw, switch, continue in a do loop, and the path limit together with per-method caching.
 */
package com.lanrivia.eclipse.analysis.flowpath.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.flowpath.builder.FlowPathCoordinator;
import com.lanrivia.eclipse.analysis.flowpath.builder.FlowPathOptions;
import com.lanrivia.eclipse.analysis.flowpath.core.BooleanDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.DecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.ExceptionThrownDecisionPoint;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.core.ReturnDecisionPoint;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.Test;

public class FlowPathTest {

    /** Parses a class A with the given body, with bindings against the running Java. */
    private static MethodDeclaration method(String body) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(("class A { " + body + " }").toCharArray());
        parser.setUnitName("A.java");
        // The empty class and source paths plus the final true include the running VM's system
        // classes, so names such as String and IllegalStateException resolve.
        parser.setEnvironment(new String[0], new String[0], null, true);
        parser.setResolveBindings(true);
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);
        // Takes the first method of the first type, so each test body must declare the method
        // under test first.
        return ((TypeDeclaration) unit.types().get(0)).getMethods()[0];
    }

    private static FlowPath[] paths(String body) {
        // A new coordinator on each call keeps cached results from passing between tests.
        return new FlowPathCoordinator(new FlowPathOptions()).getFlowPaths(method(body));
    }

    @Test
    public void ifElseThenLoopGivesEachBranchTimesZeroOrOnePass() {
        FlowPath[] paths = paths("int f(boolean b, int n) { int r; if (b) r = 1; else r = 2; "
            + "while (n > 0) { n--; } return r; }");
        // Two branches, each either skipping the loop or making one pass, give 2 × 2 = 4 paths.
        assertEquals(4, paths.length);
        Set distinct = new HashSet();
        for (int i = 0; i < paths.length; i++) {
            DecisionPoint[] points = paths[i].getDecisionPoints();
            assertTrue(points[0] instanceof BooleanDecisionPoint);
            assertEquals("b", points[0].getExpression().toString());
            assertTrue(points[points.length - 1] instanceof ReturnDecisionPoint);
            distinct.add(paths[i].toString());
        }
        // Distinct string forms show that the four paths are not duplicates.
        assertEquals(4, distinct.size());
    }

    @Test
    public void shortCircuitOperandsAreDecisionsOfTheirOwn() {
        // For a && b the paths are a false, a true with b false, and both true, giving 3; for ||
        // the roles of true and false swap.
        assertEquals(3, paths("void f(boolean a, boolean b) { if (a && b) return; }").length);
        assertEquals(3, paths("void f(boolean a, boolean b) { if (a || b) return; }").length);
    }

    @Test
    public void breakLeavesTheLoopAndCatchTakesTheThrownPath() {
        // skip the loop; run it and break; run it without breaking
        assertEquals(3, paths("void f(int n) { while (n > 0) { if (n == 3) break; n--; } }").length);
        // The throw is caught in the same try, so one path returns 1 and the other returns 2
        // through the catch, and neither ends with a thrown exception.
        FlowPath[] paths = paths("int f(String s) { try { if (s == null) throw new IllegalStateException(); return 1; }"
            + " catch (IllegalStateException e) { return 2; } }");
        assertEquals(2, paths.length);
        for (int i = 0; i < paths.length; i++)
            assertTrue(paths[i].getThrownException() == null);
        FlowPath[] thrown = paths("void f(boolean b) { if (b) throw new IllegalStateException(); }");
        // The uncaught throw ends one path with its thrown exception; the other falls off the end
        // of the method.
        assertEquals(2, thrown.length);
        int throwing = 0;
        for (int i = 0; i < thrown.length; i++)
            if (thrown[i].getThrownException() instanceof ExceptionThrownDecisionPoint) throwing++;
        assertEquals(1, throwing);
    }

    @Test
    public void aSwitchWithoutDefaultKeepsThePathWhereNoCaseMatches() {
        // Case 1 returns; with no default, a second path where k matches no case goes on to return
        // 0.
        assertEquals(2, paths("int f(int k) { switch (k) { case 1: return 1; } return 0; }").length);
        // An empty switch still yields one path, the one on which no case matches.
        assertEquals(1, paths("void f(int k) { switch (k) { } }").length);
    }

    @Test
    public void continueInADoLoopRunsOnToTheConditionOncePerPass() {
        // each of the two passes continues or not, then the condition ends the loop
        FlowPath[] paths = paths("void f(int n) { do { if (n == 1) continue; n--; } while (n > 0); }");
        Set distinct = new HashSet();
        for (int i = 0; i < paths.length; i++)
            distinct.add(paths[i].toString());
        // The first pass continues or not (2 paths); each then either exits (2) or runs a second
        // pass that again continues or not (4), giving 6.
        assertEquals(6, paths.length);
        assertEquals(6, distinct.size());
    }

    @Test
    public void tooManyPathsGiveNoneAndResultsAreCachedPerMethod() {
        FlowPathOptions options = new FlowPathOptions();
        // A limit of 1 against the 2 paths of one if gives an empty array, not a partial one.
        options.setMaximumPathCount(1);
        assertEquals(0, new FlowPathCoordinator(options).getFlowPaths(method("void f(boolean b) { if (b) return; }")).length);

        FlowPathCoordinator coordinator = new FlowPathCoordinator(new FlowPathOptions());
        MethodDeclaration m = method("void f(boolean b) { if (b) return; }");
        // Asking twice for the same declaration returns the identical array.
        assertSame(coordinator.getFlowPaths(m), coordinator.getFlowPaths(m));
    }
}
