/*
 * Answers queries about the values of method parameters and fields from dataflow results attached
 * to a compilation unit's AST. Method queries find the MethodDeclaration whose binding has the
 * same raw key by walking the whole unit. They then read the decoration stored under a fixed
 * property name and use variable states unioned over flow paths that end in a normal return. Field
 * and variable queries instead use the single VariableStates given to the constructor. Method
 * queries return null when the declaration or its decoration is missing.
 */
package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.assist.eclipse.analysis.util.SetGatherer;
import com.lanrivia.eclipse.analysis.dataflow.decoration.MethodDecoration;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableMap;
import com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathHasNormalReturn;
import com.lanrivia.eclipse.analysis.utilities.binding.IMethodBindingUtilities;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * VariableValueManager provides the value sets of variables for test code 
 * generation for a given method or field.
 */
public class VariableValueManager {

    private CompilationUnit compilationUnit;
    /**
     * Used only by the field and variable lookups, independent of whichever method is being
     * queried.
     */
    private VariableStates variableStates;

    /**
     * Constructor for VariableValueManager.
     */
    public VariableValueManager(CompilationUnit compilationUnit, VariableStates variableStates) {
        this.compilationUnit = compilationUnit;
        this.variableStates = variableStates;
    }

    /**
     * Returns null when the method has no declaration in this unit or no decoration. It returns an
     * empty VariableStates when the decoration yields none for normally returning paths, so
     * callers can tell an unanalysed method from one with no known states.
     */
    public VariableStates getVariableStates(IMethodBinding methodBinding) {
        MethodDeclaration declaration = getDeclaration(methodBinding);
        if (declaration != null) {
            MethodDecoration decoration = (MethodDecoration)declaration
                .getProperty("com.lanrivia.property.dataflow.decoration");
            if (decoration != null) {
                VariableStates states = decoration.getUnionedVariableStates(FlowPathHasNormalReturn.getInstance());
                if (states != null) {
                    return states;
                }
                else {
                    return new VariableStates();
                }
            }
        }
        return null;
    }

    /**
     * argumentIndex counts from 0 over declaration.parameters() in declaration order. An index
     * outside that range makes List.get throw IndexOutOfBoundsException.
     */
    public ValueSet getValueSetForArgument(IMethodBinding methodBinding, int argumentIndex) {
        MethodDeclaration declaration = getDeclaration(methodBinding);
        if (declaration != null) {
            MethodDecoration decoration = (MethodDecoration)declaration
                .getProperty("com.lanrivia.property.dataflow.decoration");
            if (decoration != null) {
                VariableMap variableMap = decoration.getVariableMap();
                if (variableMap == null) {
                    return null;
                }
                IVariableBinding parameterBinding = ((SingleVariableDeclaration)declaration.parameters()
                    .get(argumentIndex)).resolveBinding();
                VariableStates states = decoration.getUnionedVariableStates(FlowPathHasNormalReturn.getInstance());
                if (states != null) {
                    // Reads the parameter's original value from the states merged over normally
                    // returning paths.
                    return states.getOriginalValue(variableMap.getVariable(parameterBinding));
                }
                // Just return the universal value
                else {
                    // On this fallback path a parameter that has no variable in the map gives null
                    // instead of a value set.
                    Variable parameterVariable = variableMap.getVariable(parameterBinding);
                    if (parameterVariable == null) {
                        return null;
                    }
                    return parameterVariable.getUniversalValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns the Variable itself, not a value set, so a caller can later pass it to
     * getValueSetForVariable. Null when the declaration or decoration is missing.
     */
    public Variable getVariableForArgument(IMethodBinding methodBinding,
                                               int argumentIndex) {
        MethodDeclaration declaration = getDeclaration(methodBinding);
        if (declaration != null) {
            MethodDecoration decoration = (MethodDecoration)declaration
                .getProperty("com.lanrivia.property.dataflow.decoration");
            if (decoration != null) {
                VariableMap variableMap = decoration.getVariableMap();
                IVariableBinding parameterBinding = ((SingleVariableDeclaration)declaration.parameters()
                    .get(argumentIndex)).resolveBinding();
                return variableMap.getVariable(parameterBinding);
            }
        }
        return null;
    }

    /**
     * containingObject is dereferenced without a check, so it must be non-null. The field variable
     * comes from that object, and its value is read against the constructor's states.
     */
    public ValueSet getValueSetForField(ReferenceValueSet containingObject,
                                            IVariableBinding fieldBinding) {
        // Get the corresponding field of the reference value set        
        Variable variable = containingObject.getField(fieldBinding);
        if (variable == null) {
            return null;
        }
        return variable.getOriginalValue(variableStates);
    }

    public ValueSet getValueSetForVariable(Variable variable) {
        return variable.getOriginalValue(variableStates);
    }

    /**
     * Finds the declaration of the given method in the compilation unit, or null if there is none.
     */
    private MethodDeclaration getDeclaration(final IMethodBinding methodBinding) {
        // Collects every method declaration whose resolved binding has the same raw key as the
        // target. Returning true keeps descending, so methods of nested and anonymous classes are
        // found as well.
        SetGatherer gatherer = new SetGatherer() {
            private String targetKey = IMethodBindingUtilities.getRawKey(methodBinding);
            public boolean visit(MethodDeclaration node) {
                if (IMethodBindingUtilities.getRawKey(node.resolveBinding()).equals(targetKey)) {
                    addResult(node);
                }
                return true;
            }
        };

        // Each call walks the whole compilation unit and nothing is cached, so repeated queries
        // repeat the traversal.
        compilationUnit.accept(gatherer);
        Iterator declarations = gatherer.getResultSet().iterator();
        // If several declarations match, the one the result set's iterator yields first is used.
        if (declarations.hasNext()) {
            return (MethodDeclaration)declarations.next();
        }
        else {
            return null;
        }
    }
}
