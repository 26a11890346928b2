/*
 * Builds a plan for setting every declared field of a small class and checks the steps it picks
 * and their order. Point offers a no-argument and a one-argument constructor, a setter, an adder
 * on a list, an incrementer and a public field, plus a final field. The expected plan starts with
 * the constructor that covers x, then handles the other fields one step each. Secret has only a
 * package-private constructor. The test expects an empty plan when Secret is asked about from
 * package "tests" and one step when asked from "shapes", so the last argument decides which
 * members count as accessible.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.junit.generation.values.FieldInitializationPlan;
import com.lanrivia.assist.eclipse.junit.generation.values.InitializationTechnique;
import com.lanrivia.assist.eclipse.junit.generation.values.TypeInfo;
import com.lanrivia.assist.eclipse.junit.generation.values.TypeInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.Test;

/**
 * How an object with given field values is built: the accessible constructor that sets most of them,
 * then a setter, adder, incrementer or assignment for each other field.
 */
public class InitializationPlanTest
{
    @Test
    public void planCreatesWithBestConstructorThenSetsRemainingFields() throws Exception
    {
        IJavaProject project = TestProjects.create("Plans", "17");
        ICompilationUnit point = TestProjects.addSource(project, "shapes", "Point",
            "package shapes;\npublic class Point {\n  private int x;\n  private int y;\n  public String label;\n"
                + "  private java.util.List<String> tags = new java.util.ArrayList<String>();\n  private int moves;\n  private final int fixed = 0;\n"
                + "  public Point() {}\n  public Point(int x) { this.x = x; }\n  public void setY(int value) { y = value; }\n"
                + "  public void tag(String tag) { tags.add(tag); }\n  public void move() { moves++; }\n}\n");
        ICompilationUnit secret = TestProjects.addSource(project, "shapes", "Secret",
            "package shapes;\npublic class Secret {\n  private int x;\n  Secret(int x) { this.x = x; }\n}\n");

        TypeDeclaration declaration = Asts.parseType(point);
        ITypeBinding binding = declaration.resolveBinding();
        // The info is computed from both the binding and the parsed declaration, so the source
        // must be parsed with bindings resolved first.
        TypeInfo info = new TypeInfoManager(project, new ASTCache(5), null).getInfoFor(binding, declaration);
        // All six declared fields are requested, the final one included; the expected list has
        // five steps, and fixed appears in none of them.
        FieldInitializationPlan plan = info.getInitializationPlanFor(binding, binding.getDeclaredFields(), "tests");
        // The first step is Point(int) because it sets x, while Point() sets nothing; the field
        // assignment, the incrementer, the adder and the setter follow. The order is compared
        // exactly, so changing how the remaining techniques are sorted breaks this assertion.
        assertEquals(List.of("new Point([x])", "label = <value>", "move(...)", "tag(element)", "setY([y])"), describe(plan));

        TypeDeclaration secretDeclaration = Asts.parseType(secret);
        ITypeBinding secretBinding = secretDeclaration.resolveBinding();
        TypeInfo secretInfo = new TypeInfoManager(project, new ASTCache(5), null).getInfoFor(secretBinding, secretDeclaration);
        IVariableBinding[] fields = secretBinding.getDeclaredFields();
        // From package tests the package-private constructor is not accessible and the private
        // field has no setter, so no technique is found.
        assertEquals(0, secretInfo.getInitializationPlanFor(secretBinding, fields, "tests").getTechniques().length);
        // From the class's own package the constructor is accessible and sets x, which gives one
        // technique.
        assertEquals(1, secretInfo.getInitializationPlanFor(secretBinding, fields, "shapes").getTechniques().length);
    }

    /**
     * Turns each technique into its toString text, in plan order, so the plan can be compared with
     * a plain list.
     */
    private static List<String> describe(FieldInitializationPlan plan)
    {
        List<String> names = new ArrayList<String>();
        for (InitializationTechnique technique : plan.getTechniques())
        {
            names.add(technique.toString());
        }
        return names;
    }
}
