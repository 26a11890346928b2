/*
 * Supplies a field initialization that always returns one expression built beforehand, whatever
 * package, type or generation context it is asked about. It reports itself as a creation and
 * accepts every package and type. Two instances are equal only when they hold the very same
 * expression object, and the hash code follows that expression.
 */
package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * SimpleFieldInitializationTechnique initializes a field with a fixed, already built expression.
 */
public class SimpleFieldInitializationTechnique implements InitializationTechnique {

    private ExecutableExpression expression;

    /**
     * Constructor for SimpleFieldInitializationTechnique
     * 
     * @param expression
     *            the expression used to initialize the field
     */
    public SimpleFieldInitializationTechnique(ExecutableExpression expression) {
        this.expression = expression;
    }

    public boolean canBeUsedInPackage(String packageName) {
        return true;
    }

    public boolean canBeUsedForType(ITypeBinding typeBinding) {
        return true;
    }

    public boolean isCreation() {
        return true;
    }

    /**
     * Compares the held expressions by reference, not by their own equals, so two techniques made
     * from separately built but alike expressions stay distinct.
     */
    public boolean equals(Object object) {
        if (!(object instanceof SimpleFieldInitializationTechnique)) {
            return false;
        }
        SimpleFieldInitializationTechnique otherTechnique = (SimpleFieldInitializationTechnique)object;
        if (this.expression == otherTechnique.expression) {
            return true;
        }
        return false;
    }

    /**
     * Agrees with equals, since the same expression object always yields the same hash code.
     */
    public int hashCode() {
        return expression.hashCode();
    }

    /**
     * Ignores the builder, containing object, target, value manager and plans in progress, and
     * returns the stored instance on every call.
     */
    public ExecutableExpression toExpression(ExecutableExpressionBuilder builder, ReferenceValueSet containingObject,
            ExecutableExpression targetExpression, VariableValueManager valueManager, List plansInProgress) {
        return expression;
    }
}
