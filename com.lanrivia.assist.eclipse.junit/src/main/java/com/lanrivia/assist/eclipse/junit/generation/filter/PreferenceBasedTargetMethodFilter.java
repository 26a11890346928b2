package com.lanrivia.assist.eclipse.junit.generation.filter;

import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Accepts the constructors, instance methods and static methods whose visibility the preferences
 * select. Members of an interface count as public, and abstract methods have nothing to test.
 */
public class PreferenceBasedTargetMethodFilter implements TargetMethodFilter
{
    private final TestGenerationPreferences preferences;

    public PreferenceBasedTargetMethodFilter(TestGenerationPreferences preferences)
    {
        this.preferences = preferences;
    }

    public boolean shouldGenerateUnitTests(MethodDeclaration method, IType type)
    {
        int modifiers = method.getModifiers();
        if (Modifier.isAbstract(modifiers) || method.getBody() == null) return false;
        try
        {
            if (type != null && type.isInterface()) modifiers |= Modifier.PUBLIC;
        }
        catch (JavaModelException exception)
        {
            // the declared modifiers are used
        }
        if (method.isConstructor()) return preferences.shouldGenerateConstructor(modifiers);
        if (Modifier.isStatic(modifiers)) return preferences.shouldGenerateStaticMethod(modifiers);
        return preferences.shouldGenerateInstanceMethod(modifiers);
    }
}
