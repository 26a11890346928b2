/*
 * Decides whether a parsed method declaration is one of a fixed set of Java model methods. It
 * resolves the declaration's binding to its Java element and compares by equality. When no binding
 * or element is available, it falls back to a structural match by declaring type, name and
 * parameter count.
 */
package com.lanrivia.assist.eclipse.junit.generation.filter;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Accepts only the given methods, such as those the user selected.
 */
public class ContainmentBasedTargetMethodFilter implements TargetMethodFilter
{
    private final IMethod[] methods;

    public ContainmentBasedTargetMethodFilter(IMethod[] methods)
    {
        this.methods = methods;
    }

    public boolean shouldGenerateUnitTests(MethodDeclaration method, IType type)
    {
        IMethodBinding binding = method.resolveBinding();
        IJavaElement element = binding == null ? null : binding.getJavaElement();
        for (int i = 0; i < methods.length; i++)
        {
            // In the fallback, parameter types are not compared, so overloads with the same
            // parameter count all match.
            if (element != null ? methods[i].equals(element) : isSameMethod(methods[i], method, type)) return true;
        }
        return false;
    }

    /** Without bindings: same declaring type, same name and same number of parameters. */
    private static boolean isSameMethod(IMethod candidate, MethodDeclaration method, IType type)
    {
        return candidate.getDeclaringType().equals(type) && candidate.getElementName().equals(method.getName().getIdentifier())
            && candidate.getNumberOfParameters() == method.parameters().size();
    }
}
