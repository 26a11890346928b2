/*
 * Defines the contract implemented here by package and project nodes in a dependency graph: each
 * node wraps a Java element, reports whether it is internal, and answers which nodes it references
 * and how often.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.core;

import java.util.Comparator;
import java.util.Set;

import org.eclipse.jdt.core.IJavaElement;

public interface NodeInformation {
    /**
     * Orders nodes by getName() with String.compareTo, so ordering is case-sensitive and a null
     * name throws NullPointerException.
     */
    public static Comparator SORT_BY_NAME = new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((NodeInformation) o1).getName().compareTo(((NodeInformation) o2).getName());
            }
        };
    
    public IJavaElement getJavaElement();
    
    public String getName();

    public boolean isInternal();
    
    public boolean hasReferenceTo(NodeInformation node);
    
    public int getReferenceCount(NodeInformation information);

    public NodeInformation[] getReferencedNodes();
    
    public void addTypesReferencingType(TypeInformation targetInfo, Set result);
}
