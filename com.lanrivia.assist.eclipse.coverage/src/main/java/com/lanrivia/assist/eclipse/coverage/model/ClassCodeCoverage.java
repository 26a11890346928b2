/*
 * Holds coverage for one Java type and lazily builds a map from each IMethod to its
 * MethodCodeCoverage, so per-method nodes can be looked up or created while data is loaded.
 * getChildren and addMethodCoverages expose the map's values, and getName shows an anonymous type
 * as its declaring type's name, a dollar sign and its index.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import com.lanrivia.eclipse.analysis.utilities.JDTUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class ClassCodeCoverage extends CodeCoverageElement {
    private IType type;
    /**
     * Keyed by IMethod and created on the first getCodeCoverage call; until then it is null, which
     * hasChildren, getChildren and addMethodCoverages each treat as having no methods.
     */
    private HashMap methodMap;
    
    public ClassCodeCoverage(CodeCoverageElement parent, IType type) {
        super(parent);
        this.type = type;
    }
    
    public String getName() {
        try {
            // An anonymous type has no usable simple name, so it is named after its declaring
            // type; e.g. declaring type Foo with index 2 from JDTUtilities gives Foo$2.
            if (type.isAnonymous()) {
                IType declaringType = type.getDeclaringType();
                if (declaringType != null) {
                    int index = JDTUtilities.getIndexOfAnonymousClass(type);
                    return new StringBuffer().append(declaringType.getElementName()).append('$').append(index).toString();
                }
            }
        } catch (JavaModelException exception) {
            // On a model failure the name falls back to the plain element name below.
            Logger.log("Could not get name of anonymous class", exception);
        }
        return type.getElementName();
    }
    
    public IJavaElement getJavaElement() {
        return type;
    }
    
    public boolean hasChildren() {
        if (methodMap == null || methodMap.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
    
    public CodeCoverageElement[] getChildren() {
        if (methodMap == null) {
            return EMPTY_LIST;
        }
        Collection coverages = methodMap.values();
        // Order follows HashMap iteration, so it is not tied to declaration order.
        return (MethodCodeCoverage[])coverages.toArray(new MethodCodeCoverage[coverages.size()]);
    }
    
    /**
     * Get-or-create: repeated calls with an equal IMethod return the same instance, so data set
     * through it always lands on one node.
     */
    public MethodCodeCoverage getCodeCoverage(IMethod method) {
        if (methodMap == null) {
            methodMap = new HashMap();
        }
        MethodCodeCoverage coverage = (MethodCodeCoverage)methodMap.get(method);
        if (coverage == null) {
            coverage = new MethodCodeCoverage(this, method);
            methodMap.put(method, coverage);
        }
        return coverage;
    }
    
    /**
     * Appends to the caller's list rather than replacing it, so methods of several classes can be
     * gathered into one list.
     */
    protected void addMethodCoverages(ArrayList methodCoverages) {
        if (methodMap == null) {
            return;
        }
        Iterator children = methodMap.values().iterator();
        while (children.hasNext()) {
            methodCoverages.add(children.next());
        }
    }
}
