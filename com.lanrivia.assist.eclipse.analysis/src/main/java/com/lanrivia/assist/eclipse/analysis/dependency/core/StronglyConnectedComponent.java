/*
 * Holds the nodes of one strongly connected component and answers queries over them. Membership is
 * tested by identity, and both reference queries gather every type inside the component's nodes
 * that references a given type, then drop those in a given project or package.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StronglyConnectedComponent {
    protected NodeInformation[] nodes;
    
    public StronglyConnectedComponent(NodeInformation[] nodes) {
        this.nodes = nodes;
    }
    
    public NodeInformation[] getNodes() {
        return nodes;
    }
    
    /**
     * Uses == rather than equals, so a copy of a node made for the same Java element is not found.
     */
    public boolean contains(NodeInformation nodeInfo) {
        for (int i=0; i < nodes.length; i++) {
            if (nodes[i] == nodeInfo) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Every node adds its referencing types into one shared set, so a type found through several
     * nodes appears once; the iterator's remove() drops same-project types during the loop without
     * a ConcurrentModificationException.
     */
    public TypeInformation[] getReferencesToTypeOutsideProject(TypeInformation typeInfo, ProjectInformation projectInfo) {
        Set typeSet = new HashSet();
        for (int i=0; i < nodes.length; i++) {
            nodes[i].addTypesReferencingType(typeInfo, typeSet);
        }
        for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
        	TypeInformation type = (TypeInformation) types.next();
        	if (type.getProjectInformation() == projectInfo) {
        		types.remove();
        	}
        }
        return (TypeInformation[]) typeSet.toArray(new TypeInformation[typeSet.size()]);
    }
    
    /**
     * Same steps as the project query, but keeps only referencing types whose package differs from
     * packageInfo.
     */
    public TypeInformation[] getReferencesToTypeOutsidePackage(TypeInformation typeInfo, PackageInformation packageInfo) {
        Set typeSet = new HashSet();
        for (int i=0; i < nodes.length; i++) {
            nodes[i].addTypesReferencingType(typeInfo, typeSet);
        }
        for (Iterator types = typeSet.iterator(); types.hasNext(); ) {
        	TypeInformation type = (TypeInformation) types.next();
        	if (type.getPackageInformation() == packageInfo) {
        		types.remove();
        	}
        }
        return (TypeInformation[]) typeSet.toArray(new TypeInformation[typeSet.size()]);
    }

}
