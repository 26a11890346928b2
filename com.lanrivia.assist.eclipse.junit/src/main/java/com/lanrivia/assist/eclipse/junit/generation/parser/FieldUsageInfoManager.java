/*
 * Builds FieldUsageInfo for source types on demand and caches it per type binding.
 * getFieldUsageInfo finds the type in the Java project, parses its compilation unit and hands the
 * class or interface declaration to TypeParser. TypeParser first asks this manager for the
 * superclass's info, so the superclass's info is built and cached before the subclass's. It then
 * walks the type's constructors and instance methods. A parameter assigned directly to a known
 * field is recorded as a setter, and a return statement yielding a field is recorded as a getter.
 * Types without source, other kinds of declarations and types that fail to load give null.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.CallGraphVisitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Computes and caches the field usage information of types.
 */
public class FieldUsageInfoManager
{
    private IJavaProject project;

    private AST ast;

    /**
     * Cache keyed by ITypeBinding, created on first lookup; only successful results are stored.
     */
    private HashMap fieldUsageInfoMap;
    
    
    public FieldUsageInfoManager(AST ast, IJavaProject project)
    {
        this.ast = ast;
        this.project = project;
    }
    
    public IJavaProject getJavaProject()
    {
        return project;
    }

    
    public ITypeBinding resolveWellKnownType(String name)
    {
        return ast.resolveWellKnownType(name);
    }


    public FieldUsageInfo getFieldUsageInfo(ITypeBinding typeBinding)
    {
        // Arrays and a missing binding have no declaration to parse.
        if (typeBinding == null || typeBinding.isArray())
        {
            return null;
        }
        if (fieldUsageInfoMap == null)
        {
            fieldUsageInfoMap = new HashMap();
        }
        FieldUsageInfo typeInformation = (FieldUsageInfo)fieldUsageInfoMap.get(typeBinding);
        if (typeInformation == null)
        {
            try
            {
                // Lookup is by qualified name within the project; a type that is not found, or one
                // with no compilation unit, such as a binary type, yields null.
                IType type = getJavaProject().findType(typeBinding.getQualifiedName());
                if (type != null)
                {
                    ICompilationUnit typeCompilationUnit = type.getCompilationUnit();
                    if (typeCompilationUnit != null)
                    {
                        CompilationUnit typeCompilationUnitAst = ASTParsingUtilities.parse(typeCompilationUnit);
                        AbstractTypeDeclaration typeDeclaration = ASTNodeUtilities.findTypeDeclaration(typeCompilationUnitAst, ASTNodeUtilities.getFullyQualifiedName(typeBinding));
                        if (typeDeclaration instanceof TypeDeclaration)
                        {
                            // A fresh TypeParser per type, because the parser holds per-run state
                            // and its parse recurses into this method for the superclass.
                            typeInformation = new TypeParser(this).parse((TypeDeclaration)typeDeclaration, typeBinding);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception is logged and leaves typeInformation null.
                Logger.log("Could not access type "+typeBinding.getQualifiedName(), e);
            }
            // Null is not cached, so a type that failed is attempted again on the next call.
            if (typeInformation != null)
            {
                fieldUsageInfoMap.put(typeBinding, typeInformation);
            }
        }
        return typeInformation;
    }
    

    /**
     * This class visits the statements in a type's methods to figure out which fields each
     * method in the type uses and how the fields are used.
     */
    public static class TypeParser extends ASTVisitor
    {
        final FieldUsageInfoManager manager;
        private FieldUsageInfo fieldUsageInfo;
        /**
         * The method being visited and its parameters' bindings in declaration order; set on
         * entering a MethodDeclaration and restored on leaving it.
         */
        private IMethodBinding methodBinding;
        private IVariableBinding[] parameterBindings;
        /**
         * Stack of the enclosing method's binding and parameters. It lets methods of anonymous or
         * local classes inside a method body be visited without losing the outer method's state.
         */
        private final ArrayList savedBindings = new ArrayList();
        
        
        public TypeParser(FieldUsageInfoManager manager)
        {
            this.manager = manager;
        }
        
        
        public FieldUsageInfo parse(TypeDeclaration typeDeclaration, ITypeBinding typeBinding)
        {
            FieldUsageInfo superclassInfo;
            // Interfaces get no superclass info. For classes, the superclass's info is resolved
            // first, which may recurse into the manager; it is null when the superclass has no
            // parseable source.
            if (typeBinding.isInterface())
            {
                superclassInfo = null;
            }
            else
            {
                superclassInfo = manager.getFieldUsageInfo(typeBinding.getSuperclass());
            }
            // The new info's field set already includes the superclass's fields, so inherited
            // fields assigned or returned here are recorded as well.
            fieldUsageInfo = new FieldUsageInfo(superclassInfo, typeDeclaration.resolveBinding());

            // ArrayList<MethodDeclaration>
            ArrayList methods = getMethods(typeDeclaration);
            
            // sort the methods before we process them
            methods = CallGraphVisitor.sortMethods(typeBinding, methods);

            // visit all of the methods in the type
            MethodDeclaration method;
            // Each accept call enters the method through visit and leaves through endVisit, which
            // set and restore the per-method state.
            for (int i = 0; i < methods.size(); i++)
            {
                method = (MethodDeclaration)methods.get(i);
                method.accept(this);
            }

            return fieldUsageInfo;
        }
        
        
        /**
         * Visits assignment statements to see which parameters and fields are assigned.
         * 
         * @param node
         * @return boolean
         */
        public boolean visit(final Assignment node)
        {
            // Example: in a constructor (String name), the statement this.name = name has a field
            // on the left and parameter 0 on the right, so addSetter records (name field,
            // constructor, 0). this.name = name.trim() records nothing, because the right side is
            // a call, not a variable.
            IVariableBinding leftBinding = getBinding(node.getLeftHandSide());
            if (fieldUsageInfo.getFieldBindings().contains(leftBinding))
            {
                IVariableBinding rightBinding = getBinding(node.getRightHandSide());
                // Identity search, so only a parameter of the method being visited matches; locals
                // and fields give -1.
                int index = indexOf(parameterBindings, rightBinding);
                if (index >= 0)
                {
                    fieldUsageInfo.addSetter(leftBinding, methodBinding, index);
                }
            }
            return true;
        }
        

        /**
         * Records the binding of the method and of its parameters.
         * 
         * @param node
         * @return boolean
         */
        public boolean visit(MethodDeclaration node)
        {
            // Saves the current state before replacing it so that endVisit can restore it; the
            // first method saves a pair of nulls.
            savedBindings.add(new Object[] {methodBinding, parameterBindings});
            methodBinding = node.resolveBinding();
            List parameters = node.parameters();
            int parameterCount = parameters.size();
            parameterBindings = new IVariableBinding[parameterCount];
            for (int i = 0; i < parameterCount; i++)
            {
                SingleVariableDeclaration parameter = (SingleVariableDeclaration)parameters.get(i);
                parameterBindings[i] = parameter.resolveBinding();
            }
            return true;
        }
        
        
        /**
         * Clean up after visiting the method.
         * 
         * @param node
         */
        public void endVisit(MethodDeclaration node)
        {
            // Pops exactly what the matching visit pushed, so visit and endVisit calls must stay
            // paired.
            Object[] saved = (Object[])savedBindings.remove(savedBindings.size() - 1);
            parameterBindings = (IVariableBinding[])saved[1];
            methodBinding = (IMethodBinding)saved[0];
        }
        
        
        /**
         * Visits return statements to see which fields are returned.
         * 
         * @param node
         * @return boolean
         */
        public boolean visit(final ReturnStatement node)
        {
            Expression expression = node.getExpression();
            // A bare return has no expression, and getBinding maps null to null, so the method is
            // marked as returning a non-field; returns of locals, parameters or computed values
            // are marked the same way.
            IVariableBinding binding = getBinding(expression);
            if (fieldUsageInfo.getFieldBindings().contains(binding))
            {
                fieldUsageInfo.addGetter(binding, methodBinding);
            }
            else
            {
                fieldUsageInfo.returnsNonField(methodBinding);
            }
            return true;
        }
        

        public boolean visit(final SuperConstructorInvocation node)
        {
            // Returning true, as the default does, keeps the traversal going into the call's
            // arguments.
            return true;
        }
        

        /**
         * Returns the MethodDeclaration for all the constructors and non-static methods in this type.
         *
         * @return ArrayList<MethodDeclaration> List of method declarations.
         */
        private ArrayList getMethods(TypeDeclaration typeDeclaration)
        {
            MethodDeclaration[] methods = typeDeclaration.getMethods();
            int methodCount = methods.length;
            ArrayList methodList = new ArrayList(methodCount);
            for (int i = 0; i < methodCount; i++)
            {
                MethodDeclaration method = methods[i];
                // Static methods are left out; constructors are kept.
                if (method.isConstructor() || ( !Modifier.isStatic(method.getModifiers())))
                {
                    methodList.add(method);
                }
            }
            return methodList;
        }


        /**
         * Returns the IVariableBinding of the expression,
         * or null if the expression does not refer to a variable.
         * 
         * @param expression
         * @return IVariableBinding
         */
        private IVariableBinding getBinding(Expression expression)
        {
            // note that the if contains a check for null as well
            if (expression instanceof SimpleName)
            {
                // Also resolves to locals and parameters, not only fields; callers decide by
                // looking the binding up in the field set.
                IBinding binding = ((SimpleName)expression).resolveBinding();
                if (binding instanceof IVariableBinding)
                {
                    return (IVariableBinding)binding;
                }
            }
            else if (expression instanceof QualifiedName)
            {
                IBinding binding = ((QualifiedName)expression).resolveBinding();
                if (binding instanceof IVariableBinding)
                {
                    return (IVariableBinding)binding;
                }
            }
            else if (expression instanceof FieldAccess)
            {
                // Covers forms such as this.x, which parse as FieldAccess; a receiver that is a
                // plain name, as in a.x, gives a QualifiedName and is handled above.
                return ASTNodeUtilities.resolveFieldBinding((FieldAccess)expression);
            }
            return null;
        }


        /**
         * Gets the index of an element in an array, or -1 if it is not found.
         * 
         * @param array
         * @param element
         * @return int
         */
        private int indexOf(IVariableBinding[] array, IVariableBinding element)
        {
            if (array != null)
            {
                for (int i = 0; i < array.length; i++)
                {
                    // Compares by identity, relying on a parameter's uses and its declaration
                    // resolving to the same binding object within one parse.
                    if (array[i] == element)
                    {
                        return i;
                    }
                }
                return -1;
            }
            else
            {
                // Before any method has been visited there are no parameters to match.
                return -1;
            }
        }
    }
}
