/*
 * Builds and caches summaries of which constructors and instance methods act as plain getters and
 * setters of a class's fields, for classes whose source is available in one Java project.
 * getTypeInfo resolves a binding to its source, parses it to an AST and hands the class
 * declaration to the nested TypeParser. TypeParser first obtains the superclass's info through the
 * same manager, so each superclass is summarized and cached before its subclass. It then walks
 * each constructor and instance method. An assignment of a parameter straight into a field is
 * recorded as a setter with that parameter's position, a returned field as a getter, and any other
 * return marks the method as returning a non-field. The current method's binding and parameter
 * bindings are kept in parser fields that are set on entering a method and cleared on leaving it.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.IVariableBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Parses and manages information about types.
 *
 */
public class TypeInfoManager {
    private IJavaProject project;
    /**
     * Cache from a type binding to its parsed TypeInfo, created on the first lookup. Only
     * successful results are stored, so a type that failed or had no source is searched for and
     * parsed again on every request.
     */
    private HashMap typeInfoMap;

    /**
     * Creates a type information manager for a Java project.
     *
     * @param project The <code>IJavaProject</code> to manage type information for.
     *
     * @nobackreference This method is not intended to be referenced by clients.
     * @noreference This method is not intended to be referenced by clients.
     */
    public TypeInfoManager(IJavaProject project) {
        this.project = project;
    }

    /**
     * Retrieves the <code>IJavaProject</code> managed by this object.
     *
     * @return The <code>IJavaProject</code> managed by this object.
     *
     * @restrictedref
     */
    public IJavaProject getJavaProject() {
        return this.project;
    }

    /**
     * Retrieves <code>TypeInfo</code> for a type.
     *
     * @param typeBinding A binding to the type to retrieve type information for.
     * @return This type's <code>TypeInfo</code>.
     *
     * @restrictedref
     */
    public TypeInfo getTypeInfo(ITypeBinding typeBinding) {
        // A null binding has nothing to look up and an array type has no declaration to parse, so
        // both yield null without touching the cache.
        if ((typeBinding == null) || typeBinding.isArray()) {
            return null;
        }

        if (this.typeInfoMap == null) {
            this.typeInfoMap = new HashMap();
        }

        TypeInfo info = (TypeInfo) this.typeInfoMap.get(typeBinding);
        if (info == null) {
            try {
                // The type is located by qualified name within the project. A type that exists
                // only as a binary has no compilation unit, so the check below leaves info null
                // for it.
                IType type = getJavaProject().findType(typeBinding.getQualifiedName());
                if (type != null) {
                    ICompilationUnit typeCompilationUnit = type.getCompilationUnit();
                    if (typeCompilationUnit != null) {
                        CompilationUnit typeCompilationUnitAst = ASTParsingUtilities.parse(typeCompilationUnit);
                        AbstractTypeDeclaration typeDeclaration = ASTNodeUtilities.findTypeDeclaration(typeCompilationUnitAst,
                                ASTNodeUtilities.getFullyQualifiedName(typeBinding));
                        // Only class and interface declarations are parsed; an enum or annotation
                        // declaration leaves info null.
                        if (typeDeclaration instanceof TypeDeclaration) {
                            info = (new TypeParser(this)).parse((TypeDeclaration) typeDeclaration, typeBinding);
                        }
                    }
                }
            } catch (Exception exception) {
                // Any failure while locating or parsing is only traced, and the method then
                // returns null just as it does for a type without source.
                Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation",
                        "Could not access type " + typeBinding.getQualifiedName(), exception);
            }

            if (info != null) {
                this.typeInfoMap.put(typeBinding, info);
            }
        }

        return info;
    }

    /**
     * Visitor used once per class declaration; its fields hold the TypeInfo being filled and the
     * method currently being walked.
     */
    private static class TypeParser extends ASTVisitor {
        private TypeInfo typeInfo;
        private IMethodBinding methodBinding;
        private IVariableBinding[] parameterBindings;
        final TypeInfoManager manager;

        private TypeParser(TypeInfoManager manager) {
            this.manager = manager;
        }

        public TypeInfo parse(TypeDeclaration typeDeclaration, ITypeBinding typeBinding) {
            TypeInfo superclassInfo;
            if (typeBinding.isInterface()) {
                superclassInfo = null;
            } else {
                // For java.lang.Object the superclass binding is null, so getTypeInfo returns null
                // and the chain of recursive lookups ends there.
                superclassInfo = this.manager.getTypeInfo(typeBinding.getSuperclass());
            }

            this.typeInfo = new TypeInfo(superclassInfo, typeDeclaration.resolveBinding());

            // Methods are visited one by one instead of the whole declaration, so the visit
            // methods below that return false only block nested constructs inside method bodies.
            ArrayList methods = getMethods(typeDeclaration);
            for (int i = 0; i < methods.size(); i++) {
                MethodDeclaration method = (MethodDeclaration) methods.get(i);
                method.accept(this);
            }

            return this.typeInfo;
        }

        public boolean visit(MethodDeclaration method) {
            // resolveBinding can return null when bindings are unavailable; the Assignment visit
            // checks for that before recording a setter.
            this.methodBinding = method.resolveBinding();

            List parameters = method.parameters();
            int parameterCount = parameters.size();
            this.parameterBindings = new IVariableBinding[parameterCount];
            for (int i = 0; i < parameterCount; i++) {
                this.parameterBindings[i] = ((SingleVariableDeclaration) parameters.get(i)).resolveBinding();
            }
            return true;
        }

        public void endVisit(MethodDeclaration method) {
            this.parameterBindings = null;
            this.methodBinding = null;
        }

        public boolean visit(Assignment node) {
            IVariableBinding leftBinding = getBinding(node.getLeftHandSide());
            // Example: in setName(String n) { this.name = n; } the left side resolves to the field
            // name and n matches parameter 0, so addSetter(name, setName, 0) is recorded. A
            // computed right side such as n.trim() gets no binding, so nothing is recorded.
            if ((this.methodBinding != null) &&
                    this.typeInfo.getFieldBindings().contains(leftBinding)) {
                IVariableBinding rightBinding = getBinding(node.getRightHandSide());
                int index = indexOf(this.parameterBindings, rightBinding);
                if (index >= 0) {
                    this.typeInfo.addSetter(leftBinding, this.methodBinding, index);
                }
            }
            return true;
        }

        public boolean visit(ReturnStatement node) {
            Expression expression = node.getExpression();
            IVariableBinding binding = getBinding(expression);

            // Only a returned simple name, qualified name or field access can resolve to a field
            // here. A parenthesized field such as return (x); gets no binding from getBinding, so
            // it is not matched to a field.
            if (this.typeInfo.getFieldBindings().contains(binding)) {
                this.typeInfo.addGetter(binding, this.methodBinding);
            } else {
                this.typeInfo.returnsNonField(this.methodBinding);
            }

            return true;
        }

        public boolean visit(SuperConstructorInvocation node) {
            return true;
        }

        public boolean visit(ConstructorInvocation node) {
            return true;
        }

        /**
         * Initializers, field declarations and nested or anonymous types are not walked, so their
         * assignments and returns are never credited to the enclosing method.
         */
        public boolean visit(Initializer node) {
            return false;
        }

        public boolean visit(FieldDeclaration node) {
            return false;
        }

        public boolean visit(AnonymousClassDeclaration node) {
            return false;
        }

        public boolean visit(TypeDeclaration node) {
            return false;
        }

        public boolean visit(AnnotationTypeDeclaration node) {
            return false;
        }

        public boolean visit(EnumDeclaration node) {
            return false;
        }

        @SuppressWarnings("unchecked")
        private ArrayList getMethods(TypeDeclaration typeDeclaration) {
            MethodDeclaration[] methods = typeDeclaration.getMethods();

            int methodCount = methods.length;
            ArrayList methodList = new ArrayList(methodCount);
            for (int i = 0; i < methodCount; i++) {
                MethodDeclaration method = methods[i];
                // Static methods are left out, so only constructors and instance methods can be
                // recorded as setters or getters.
                if (method.isConstructor() || !Modifier.isStatic(method.getModifiers())) {
                    methodList.add(method);
                }
            }
            return methodList;
        }

        /**
         * Resolves only direct variable references: a simple or qualified name that binds to a
         * variable, or a field access resolved through ASTNodeUtilities. Every other expression,
         * including null, yields null.
         */
        private IVariableBinding getBinding(Expression expression) {
            if (expression instanceof SimpleName) {
                IBinding binding = ((SimpleName) expression).resolveBinding();
                if (binding instanceof IVariableBinding) {
                    return (IVariableBinding) binding;
                }
            } else if (expression instanceof QualifiedName) {
                IBinding binding = ((QualifiedName) expression).resolveBinding();
                if (binding instanceof IVariableBinding) {
                    return (IVariableBinding) binding;
                }
            } else if (expression instanceof FieldAccess) {
                return ASTNodeUtilities.resolveFieldBinding((FieldAccess) expression);
            }
            return null;
        }

        /**
         * Matches by raw binding key rather than by object identity, and returns the first
         * matching parameter position. It returns -1 when the binding is null, the array is null
         * or nothing matches.
         */
        private int indexOf(IVariableBinding[] bindings, IVariableBinding binding) {
            if (binding == null) {
                return -1;
            } else if (bindings != null) {
                String targetKey = IVariableBindingUtilities.getRawKey(binding);
                for (int i = 0; i < bindings.length; i++) {
                    if ((bindings[i] != null) &&
                            IVariableBindingUtilities.getRawKey(bindings[i]).equals(targetKey)) {
                        return i;
                    }
                }
                return -1;
            }
            return -1;
        }
    }
}
