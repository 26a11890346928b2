/*
 * Bundles where a refactoring applies: the compilation unit, a detector context, the matched
 * character region and the enclosing method declaration. It only stores the values passed to the
 * constructor and returns them as given, without checking any for null.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.detector.Context;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class RefactoringLocation {
    ICompilationUnit compilationUnit;

    IMatchedRegion region;

    MethodDeclaration method;

    private final Context context;

    public RefactoringLocation(ICompilationUnit compilationUnit,
            Context context, IMatchedRegion region, MethodDeclaration method) {
        this.compilationUnit = compilationUnit;
        this.context = context;
        this.region = region;
        this.method = method;

    }

    public ICompilationUnit getCompilationUnit() {
        return compilationUnit;
    }

    public IMatchedRegion getRegion() {
        return region;
    }

    public MethodDeclaration getMethod() {
        return method;
    }

    public Context getContext() {
        return context;
    }

}
