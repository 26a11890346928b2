/*
 * Checks three method filters against one abstract class that has a constructor, a private method,
 * a static method, a concrete public method and an abstract method. With static-method
 * visibilities set to 0, the preference filter is expected to accept only the constructor and
 * area. The containment filter accepts exactly the methods it is given, whatever their visibility.
 * The And filter accepts only what every one of its filters accepts. Names are listed in
 * declaration order from the parsed AST, while containment is matched against JDT model methods,
 * so both views of the same unit are built.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;

import com.lanrivia.assist.eclipse.junit.generation.filter.AndTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.ContainmentBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.PreferenceBasedTargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.filter.TargetMethodFilter;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.Test;

/** Which methods of a class get tests. */
public class MethodFilterTest
{
    @Test
    public void filtersFollowVisibilityPreferencesAndSelection() throws Exception
    {
        IJavaProject project = TestProjects.create("Filters", "17");
        ICompilationUnit unit = TestProjects.addSource(project, "shapes", "Shape",
            "package shapes;\npublic abstract class Shape {\n  public Shape() {}\n  private int hidden() { return 1; }\n"
                + "  public static int twice(int x) { return 2 * x; }\n  public int area() { return 0; }\n  public abstract int sides();\n}\n");
        TypeDeclaration declaration = Asts.parseType(unit);
        IType type = unit.findPrimaryType();

        TestGenerationPreferences preferences = TestGenerationPreferences.getDefault().overridden();
        // A visibility setting of 0 for static methods is what keeps the public static twice out
        // of the expected list.
        preferences.setVisibilitiesOfStaticMethods(0);
        TargetMethodFilter byPreferences = new PreferenceBasedTargetMethodFilter(preferences);
        // Apart from the static twice, the expected list also leaves out hidden, which is private,
        // and sides, which is abstract.
        assertEquals(List.of("Shape", "area"), accepted(byPreferences, declaration, type));

        IMethod area = type.getMethod("area", new String[0]);
        IMethod hidden = type.getMethod("hidden", new String[0]);
        // Parameter types use JDT signature form, so "I" names the int parameter of twice.
        IMethod twice = type.getMethod("twice", new String[] { "I" });
        // Containment ignores visibility and static-ness: the private and the static method pass
        // only because they are listed.
        assertEquals(List.of("hidden", "twice"), accepted(new ContainmentBasedTargetMethodFilter(new IMethod[] { hidden, twice }), declaration, type));
        // area is the only method both filters accept. hidden and twice are listed but fail the
        // preferences, and Shape passes the preferences but is not listed.
        assertEquals(List.of("area"), accepted(new AndTargetMethodFilter(new TargetMethodFilter[] { byPreferences,
            new ContainmentBasedTargetMethodFilter(new IMethod[] { area, hidden, twice }) }), declaration, type));
    }

    /**
     * Asks the filter about each method of the parsed declaration in source order and keeps the
     * accepted names; the constructor appears under the type's name.
     */
    private static List<String> accepted(TargetMethodFilter filter, TypeDeclaration declaration, IType type)
    {
        List<String> names = new ArrayList<String>();
        for (MethodDeclaration method : declaration.getMethods())
        {
            if (filter.shouldGenerateUnitTests(method, type)) names.add(method.getName().getIdentifier());
        }
        return names;
    }
}
