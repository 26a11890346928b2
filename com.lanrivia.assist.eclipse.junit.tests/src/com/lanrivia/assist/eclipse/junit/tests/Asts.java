/*
 * Test helpers that parse a compilation unit with bindings resolved and find method declarations
 * by name.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/** Parsing with bindings, for the tests. */
public class Asts
{
    public static TypeDeclaration parseType(ICompilationUnit unit)
    {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(unit);
        parser.setResolveBindings(true);
        // Takes the first top-level type and casts it, so the unit's first type must be a class or
        // interface and the unit must declare at least one type.
        return (TypeDeclaration) ((CompilationUnit) parser.createAST(null)).types().get(0);
    }

    public static MethodDeclaration method(TypeDeclaration type, String name)
    {
        for (MethodDeclaration method : type.getMethods())
        {
            if (method.getName().getIdentifier().equals(name)) return method;
        }
        // Returns the first method with the name, so overloads resolve to the one declared first.
        // A missing name throws with the name as the message.
        throw new IllegalArgumentException(name);
    }
}
