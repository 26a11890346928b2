/*
 * Builds a Java project with a source folder and the default JRE on its classpath, then creates
 * D.java from SOURCE. It parses D with bindings and decorates the tree once, before any test, with
 * path sensitivity and expression decoration turned on. Most tests read the value sets attached to
 * the expression of a method's first return through returnedValues, with one value per flow path.
 * The other tests build value sets, variables and regular expressions directly and check single
 * operations on them.
 */
package com.lanrivia.eclipse.analysis.dataflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.dataflow.decoration.ExpressionDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decoration.PathBasedExpressionDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decorator.CompilationUnitDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.DataflowOptions;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.helpers.StringHelper;
import com.lanrivia.eclipse.analysis.dataflow.helpers.ValidateableActionHelper;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpression;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.util.DataflowExtensionManager;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.FloatValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.NullAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataflowTest {

    /**
     * Each method of D serves one test. For example, nullOnOnePath leaves s null when b is false
     * and sets it to "x" when b is true.
     */
    private static final String SOURCE = "package p;\n\npublic class D {\n"
        + "    int nullOnOnePath(boolean b) {\n        String s = null;\n        if (b) {\n            s = \"x\";\n        }\n        return s.length();\n    }\n"
        + "    String knownUpperCase() {\n        String t = \"abc\";\n        return t.toUpperCase();\n    }\n"
        + "    int refinedByCondition(int x) {\n        if (x > 5) {\n            return x;\n        }\n        return 0;\n    }\n"
        + "    int incrementedMaximum() {\n        int x = Integer.MAX_VALUE;\n        x++;\n        return x;\n    }\n"
        + "    boolean emptyAfterAdd() {\n        java.util.List l = new java.util.ArrayList();\n        l.add(\"x\");\n        return l.isEmpty();\n    }\n"
        + "    char unboxedCharacter() {\n        Character c = Character.valueOf('a');\n        return c;\n    }\n"
        + "    float boxedFloat() {\n        Float b = 1.5f;\n        return b.floatValue();\n    }\n"
        + "}\n";

    /**
     * The decorations are stored as properties on this tree's nodes, so every test must read from
     * this same tree.
     */
    private static CompilationUnit ast;

    /** Decorates D as the audit's dataflow assistant does. */
    @BeforeClass
    public static void decorate() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("dataflow");
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // Giving the project the Java nature lets JavaCore.create treat it as a Java project.
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.setDescription(description, null);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        IJavaProject javaProject = JavaCore.create(project);
        // The default JRE container lets the calls to Integer, Character, Float and java.util
        // types in D resolve.
        javaProject.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry()}, null);
        ICompilationUnit unit = javaProject.getPackageFragmentRoot(src).createPackageFragment("p", true, null)
            .createCompilationUnit("D.java", SOURCE, true, null);

        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(unit);
        // Bindings are resolved, so the parsed nodes carry type information for the decorator.
        parser.setResolveBindings(true);
        ast = (CompilationUnit) parser.createAST(null);

        DataflowOptions options = new DataflowOptions();
        options.setAssumeTrueInvariants(true);
        options.setAssumeTruePreconditions(true);
        // returnedValues reads the decoration stored on each expression, which this option
        // requests.
        options.setDecorateExpressions(true);
        // With path sensitivity on, each flow path gets its own decoration. nullOnOnePath relies
        // on this to yield two values.
        options.setPathSensitive(true);
        // The decorator attaches its results to the nodes of ast.
        new CompilationUnitDecorator(options, javaProject).decorateCompilationUnit(unit, ast);
    }

    /** The values, one per flow path, of the expression of the first return of the given method. */
    private static List returnedValues(final String method, final boolean receiver) {
        // The anonymous visitor fills this list and stops using later returns once it holds
        // anything.
        final List values = new ArrayList();
        ast.accept(new ASTVisitor() {
            public boolean visit(ReturnStatement node) {
                // Returns are visited in order. A return of the method whose decorations were all
                // left out keeps values empty, so the next return is tried.
                if (!values.isEmpty())
                    return false;
                ASTNode declaration = node;
                // Walks up from the return to its enclosing method declaration.
                while (!(declaration instanceof org.eclipse.jdt.core.dom.MethodDeclaration))
                    declaration = declaration.getParent();
                if (!((org.eclipse.jdt.core.dom.MethodDeclaration) declaration).getName().getIdentifier().equals(method))
                    return false;
                Expression expression = node.getExpression();
                // In receiver mode the return expression must be a method invocation, and its
                // receiver is read instead, for example s in s.length().
                if (receiver)
                    expression = ((org.eclipse.jdt.core.dom.MethodInvocation) expression).getExpression();
                PathBasedExpressionDecoration decoration =
                    (PathBasedExpressionDecoration) expression.getProperty(MemberDecorator.DECORATION_PROPERTY);
                ExpressionDecoration[] all = decoration.getAllDecorations();
                for (int i = 0; i < all.length; i++)
                    if (!all[i].getFinalStates().hasVariableWithEmptyValue())
                        values.add(all[i].getValue().getValue());
                return false;
            }
        });
        return values;
    }

    @Test
    public void referenceIsNullOnTheBranchThatSkipsTheAssignment() {
        List values = returnedValues("nullOnOnePath", true);
        // The b-true path gives s = "x" and the b-false path leaves s null, so there is exactly
        // one value for each.
        assertEquals(2, values.size());
        int onlyNull = 0, onlyNonNull = 0;
        for (int i = 0; i < values.size(); i++) {
            ReferenceValueSet value = (ReferenceValueSet) values.get(i);
            if (value.canOnlyBeNull()) onlyNull++;
            if (value.canOnlyBeNonNull()) onlyNonNull++;
        }
        assertEquals(1, onlyNull);
        assertEquals(1, onlyNonNull);
    }

    @Test
    public void helpersRegisteredOnTheExtensionPointModelLibraryCalls() {
        DataflowExtensionManager manager = DataflowExtensionManager.getInstance();
        // The counts match what is registered on the extension point: eighteen member helpers and
        // one type helper. Adding or removing a registration changes them.
        assertEquals(18, manager.getMemberDecoratorHelpers().length);
        assertEquals(1, manager.getTypeDecoratorHelpers().length);
        assertTrue(manager.getTypeDecoratorHelpers()[0] instanceof ValidateableActionHelper);
        boolean stringHelper = false;
        for (int i = 0; i < manager.getMemberDecoratorHelpers().length; i++)
            stringHelper |= manager.getMemberDecoratorHelpers()[i] instanceof StringHelper;
        assertTrue(stringHelper);

        // String.toUpperCase() of a known string is known through the string helper
        List values = returnedValues("knownUpperCase", false);
        assertEquals(1, values.size());
        // "abc".toUpperCase() yields the single known value "ABC".
        StringValueSet upper = (StringValueSet) values.get(0);
        assertTrue(upper.hasOnlyKnownValues());
        assertEquals(Arrays.asList(new String[] {"ABC"}), Arrays.asList(upper.getKnownValues()));
    }

    @Test
    public void conditionNarrowsTheValueOnItsBranch() {
        List values = returnedValues("refinedByCondition", false);
        assertEquals(1, values.size());
        IntegerValueSet x = (IntegerValueSet) values.get(0);
        // The first return is inside if (x > 5), so for an int x the set narrows to 6 through
        // Integer.MAX_VALUE.
        assertEquals(6, x.getMinValue());
        assertEquals(Integer.MAX_VALUE, x.getMaxValue());
    }

    @Test
    public void incrementOfTheMaximumWrapsToTheMinimumOnly() {
        List values = returnedValues("incrementedMaximum", false);
        assertEquals(1, values.size());
        IntegerValueSet x = (IntegerValueSet) values.get(0);
        // MAX_VALUE plus one wraps to MIN_VALUE, so both bounds must be MIN_VALUE, not a range.
        assertEquals(Integer.MIN_VALUE, x.getMinValue());
        assertEquals(Integer.MIN_VALUE, x.getMaxValue());
    }

    @Test
    public void unboxedCharacterIsItsChar() {
        List values = returnedValues("unboxedCharacter", false);
        assertEquals(1, values.size());
        // Unboxing Character.valueOf('a') on return gives an integer set holding only 'a', which
        // is 97.
        assertTrue(((IntegerValueSet) values.get(0)).isSingleton('a'));
    }

    @Test
    public void boxedFloatIsANonNullReferenceHoldingTheFloat() {
        List receivers = returnedValues("boxedFloat", true);
        assertEquals(1, receivers.size());
        // The receiver b comes from boxing 1.5f, so it can only be non-null.
        assertTrue(((ReferenceValueSet) receivers.get(0)).canOnlyBeNonNull());
        List values = returnedValues("boxedFloat", false);
        assertEquals(1, values.size());
        // 1.5 is exact in float, so the float result compares equal to the double 1.5.
        assertTrue(((FloatValueSet) values.get(0)).isSingleton(1.5));
    }

    @Test
    public void castToFloatLeavesTheDoubleSetAsItWas() {
        // The upper bound 1e39 lies above the float maximum of about 3.4e38.
        FloatValueSet doubles = new FloatValueSet(FloatValueSet.TYPE_DOUBLE, 0, 1e39);
        doubles.castToFloat();
        // A delta of zero demands exactly 1e39 as the upper bound of the first range after
        // castToFloat.
        assertEquals(1e39, doubles.getValidRanges()[0][1], 0);
    }

    @Test
    public void negatingOnlyNegativeInfinityGivesPositiveInfinity() {
        // Negating the set that holds only negative infinity must give the set that holds only
        // positive infinity.
        FloatValueSet negated = (FloatValueSet) FloatValueSet.forDouble(Double.NEGATIVE_INFINITY).negated();
        assertTrue(negated.isSingleton(Double.POSITIVE_INFINITY));
    }

    @Test
    public void greaterThanOrEqualToZeroKeepsZero() {
        FloatValueSet x = new FloatValueSet(FloatValueSet.TYPE_DOUBLE, -1, 1);
        // On the range -1 to 1, the comparison with zero must keep its boundary, zero, in the
        // result.
        assertTrue(((FloatValueSet) x.greaterThanOrEqual(FloatValueSet.forDouble(0))).contains(0));
    }

    @Test
    public void lessThanOrEqualToZeroKeepsZero() {
        FloatValueSet x = new FloatValueSet(FloatValueSet.TYPE_DOUBLE, -1, 1);
        assertTrue(((FloatValueSet) x.lessThanOrEqual(FloatValueSet.forDouble(0))).contains(0));
    }

    @Test
    public void collectionMayBeNonEmptyAfterAdd() {
        List values = returnedValues("emptyAfterAdd", false);
        // A non-empty list ensures that the loop below checks at least one path.
        assertFalse(values.isEmpty());
        for (int i = 0; i < values.size(); i++)
            assertFalse(((BooleanValueSet) values.get(i)).isOnlyTrue());
    }

    @Test
    public void pseudoVariableHoldingItsOwnContainerIsNamedByItsValue() {
        ReferenceValueSet value = new ReferenceValueSet();
        PseudoVariable next = new PseudoVariable(new NullAccessor(null, "next"), value);
        VariableStates states = new VariableStates();
        // The states map next to the very value set it was built with, so naming it through the
        // states refers back to itself.
        states.setValue(next, value);
        // Naming through the states must give the same text as plain toString().
        assertEquals(next.toString(), next.toString(states));
    }

    /**
     * The group can match the empty string. The ten-second timeout makes a match that never ends
     * fail the test instead of hanging it.
     */
    @Test(timeout = 10000)
    public void repeatedGroupThatMatchesEmptyEndsOnAMismatch() throws Exception {
        assertFalse(RegularExpression.fromPattern("(a?)*b").matches("c"));
        // Two a's followed by b must still match.
        assertTrue(RegularExpression.fromPattern("(a?)*b").matches("aab"));
    }

    @Test
    public void eachAlternativeStartsWhereTheAlternationStarts() throws Exception {
        // "ad" matches only the third alternative, which has to start from the first character
        // once "ab" and "ac" fail at 'd'.
        assertTrue(RegularExpression.fromPattern("ab|ac|ad").matches("ad"));
    }
}
