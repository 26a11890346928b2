/*
 * Builds and caches one TypeInfo per generic type declaration, keyed by the raw key of that
 * declaration's binding, so every parameterization of a type shares one entry. A new entry first
 * obtains its superclass entry recursively, so the superclass chain is cached before the subclass.
 * It then resolves the Java element and the declaration AST. The project, AST cache and value
 * manager are held here and exposed through getters, and each TypeInfo receives this manager.
 */
package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.analysis.util.ITypeUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashMap;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * TypeInfoManager acts as a cache of information about types that are needed to generate test code 
 * for parameters of those types.
 */
public class TypeInfoManager {

    private IJavaProject project;
    private ASTCache astCache;
    private UnitTestValueManager valueManager;
    /**
     * Maps raw binding keys to TypeInfo objects. Nothing is removed, so entries live as long as
     * this manager.
     */
    private HashMap infoMap = new HashMap();
    
    /**
     * Constructor for TypeInfoManager
     */
    public TypeInfoManager(IJavaProject project, ASTCache astCache, UnitTestValueManager valueManager) {
        this.project = project;
        this.astCache = astCache;
        this.valueManager = valueManager;
    }

    public IJavaProject getProject() {
        return project;
    }
    
    public ASTCache getASTCache() {
        return astCache;
    }

    public UnitTestValueManager getValueManager() {
        return valueManager;
    }

    public TypeInfo getInfoFor(ITypeBinding typeBinding) {
        if (typeBinding == null) {
            return null;
        }
        // Type variables such as T have no declaration of their own to describe, so they get no
        // info.
        if (typeBinding.isTypeVariable()) {
            return null;
        }
        // Reduces a parameterized binding such as List<String> to its generic declaration, so all
        // uses of one type reach the same key.
        typeBinding = typeBinding.getTypeDeclaration();
        if (typeBinding == null) {
            return null;
        }
        String key = ITypeBindingUtilities.getRawKey(typeBinding);
        TypeInfo info = (TypeInfo)infoMap.get(key);
        
        if (info == null)  {
            // The recursion stops when getSuperclass returns null, which JDT does for
            // java.lang.Object and for interfaces; the null check at the top then gives a null
            // superclass info.
            TypeInfo superclassInfo = getInfoFor(typeBinding.getSuperclass());
            IType type = ITypeBindingUtilities.getJavaElement(typeBinding, project);
            AbstractTypeDeclaration typeDeclaration = ITypeUtilities.getTypeDeclaration(type, astCache);
            info = new TypeInfo(this, superclassInfo, type, typeDeclaration, typeBinding);
            infoMap.put(key, info);
        }
        
        return info;
    }

    /**
     * For callers that already hold the declaration AST, this skips the AST cache lookup; with no
     * declaration it falls back to the other overload. Whichever overload creates an entry first
     * fixes its declaration, because an existing entry is returned unchanged and the given
     * declaration is then ignored.
     */
    public TypeInfo getInfoFor(ITypeBinding typeBinding, TypeDeclaration typeDeclaration) {
        if (typeBinding == null) {
            return null;
        }
        if (typeDeclaration == null) {
            return getInfoFor(typeBinding);
        }
        typeBinding = typeBinding.getTypeDeclaration();
        String key = ITypeBindingUtilities.getRawKey(typeBinding);
        TypeInfo info = (TypeInfo)infoMap.get(key);
        
        if (info == null)  {
            TypeInfo superclassInfo = getInfoFor(typeBinding.getSuperclass());
            IType type = ITypeBindingUtilities.getJavaElement(typeBinding, project);
            info = new TypeInfo(this, superclassInfo, type, typeDeclaration, typeBinding);
            infoMap.put(key, info);
        }
        
        return info;
    }
}
