package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.type.ArrayTypeSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.ArrayElementAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.ConstrainedPseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.FieldBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * Presents information about an abstract array object.
 * 
 */
public class ArrayValueSet extends ReferenceValueSet {
	/**
	 * The name is shared by the length pseudo variable and field lookup. Element variables start
	 * with '#', so they cannot collide with it.
	 */
	private static final String LENGTH_VARIABLE_NAME = "length";

	/**
	 * Represents one element of an array.
	 * 
	 *
	 */
	public static class Element {
		private int index;
		private Variable variable;

		/**
		 * Compares array elements by index, largest index first.
		 */
		public static final Comparator SORT_BY_INDEX = new Comparator() {
			public int compare(Object first, Object second) {
				// Reversed subtraction sorts larger indices first. For elements 2 and 5,
				// compare(e2, e5) is 3, so 5 comes before 2.
				return ((Element) second).getIndex() - ((Element) first).getIndex();
			}
		};

		public Element(int index, Variable variable) {
			this.index = index;
			this.variable = variable;
		}

		/**
		 * Retrieves the index of this element in its array.
		 * 
		 * @return This element's index.
		 */
		public int getIndex() {
			return this.index;
		}

		/**
		 * Retrieves the array element represented by this object.
		 * 
		 * @return The array element represented by this object.
		 */
		public Variable getVariable() {
			return this.variable;
		}
	}

	/**
	 * Creates an array value.
	 */
	public ArrayValueSet() {
		initializePseudoVariables();
	}

	/**
	 * Creates a copy of an array value.
	 * 
	 * @param valueSet
	 *            The array to create a copy of.
	 */
	public ArrayValueSet(ReferenceValueSet valueSet) {
		super(valueSet);

		// Only a copy made from a non-array reference set defines a new length variable here; a
		// copy of an ArrayValueSet does not.
		if (!(valueSet instanceof ArrayValueSet)){
			initializePseudoVariables();
		}
	}

	/**
	 * Retrieves a field of the array; the length field maps to the array's length variable.
	 * 
	 * @return The requested field variable.
	 */
	@Override
	public Variable getField(IVariableBinding field) {
		// Any field named "length" maps to the length variable, whatever class declares it; the
		// field must not be null.
		if (field.getName().equals(LENGTH_VARIABLE_NAME)) {
			return getLengthVariable();
		}
		return super.getField(field);
	}

	/**
	 * Retrieves the array's length variable.
	 * 
	 * @return The array's length variable.
	 */
	public Variable getLengthVariable() {
		return getPseudoVariable(LENGTH_VARIABLE_NAME);
	}

	/**
	 * Checks whether the array has an array elements variable (Variable) for a specific element.
	 * <p>
	 * 
	 * @param index
	 *            The index of the array elements variable to check for.
	 * @return <code>true</code> if this array has a Variable for the array element;<br>
	 *         Otherwise <code>false</code>.
	 * 
	 * @noreference
	 */
	public boolean hasElementVariable(long index) {
		// Elements are named '#' followed by the decimal index, so index 3 is "#3". This check
		// never creates the variable.
		String variableName = '#' + Long.toString(index);
		if (getPseudoVariable(variableName) != null) {
			return true;
		}
		return false;
	}
		
	

	/**
	 * Retrieves (and creates if needed) the Variable for an array element.
	 * <p>
	 * 
	 * @param index
	 *            The index of the variable to retrieve.
	 * @return The requested Variable.
	 * 
	 * @noreference
	 */
	public Variable getElementVariable(long index) {		
		String variableName = '#' + Long.toString(index);
		PseudoVariable elementVariable = getPseudoVariable(variableName);
		if (elementVariable == null) {			
			// Created on first request; getType() must be an ArrayTypeSet for the component type
			// to be read.
			elementVariable = definePseudoVariable(variableName, new PseudoVariable(
					new ArrayElementAccessor(((ArrayTypeSet)getType()).getComponentType().getTypeBinding(), new LiteralExpression("int", Long.toString(index))), this));			
		}
		return elementVariable;
	}

	/**
	 * Retrieves an ordered collection of the occupied elements in the array.
	 * 
	 * @return An array of Element objects, sorted by decreasing index.
	 */
	public Element[] getElements() {
		ArrayList elements = new ArrayList();
		for (Iterator iterator = this.getPseudoVariableEntries(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String name = (String) entry.getKey();
			// Only '#' entries are elements, so the length entry is skipped. The index must fit in
			// an int for parseInt.
			if (name.charAt(0) == '#') {
				int index = Integer.parseInt(name.substring(1));
				elements.add(new Element(index, (Variable) entry.getValue()));
			}
		}
		Element[] result = (Element[]) elements.toArray(new Element[elements.size()]);
		Arrays.sort(result, Element.SORT_BY_INDEX);
		return result;
	}

	/**
	 * Calls {@link ValueSetVisitor#visit(ArrayValueSet) visitor.visit(ArrayValueSet)}.
	 */
	public void accept(ValueSetVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Defines the non-negative length pseudo variable of the array.
	 */
	private void initializePseudoVariables() {
		// The length is constrained to non-negative ints from the start.
		definePseudoVariable(LENGTH_VARIABLE_NAME, new ConstrainedPseudoVariable(IntegerValueSet.NON_NEGATIVE_INTS,
				new FieldBasedAccessor(ValueSetFactory.TYPE_SOURCE.resolveWellKnownType("int"), LENGTH_VARIABLE_NAME), this));
	}
}
