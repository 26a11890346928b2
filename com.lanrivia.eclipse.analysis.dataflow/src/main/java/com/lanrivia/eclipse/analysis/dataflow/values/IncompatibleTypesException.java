package com.lanrivia.eclipse.analysis.dataflow.values;

/**
 * IncompatibleTypesException is thrown when two ValueSets are used in an operation (intersection,
 * union, etc) that cannot accept differently typed ValueSet.
 */
public class IncompatibleTypesException extends Exception {

	private ValueSet firstType;
	private ValueSet secondType;
	/**
	 * Exception is Serializable, so a fixed id keeps serialized forms compatible.
	 */
	private static final long serialVersionUID = 5735354963241821787L;
    
    
public IncompatibleTypesException(ValueSet firstType, ValueSet secondType) {
	// Both arguments are dereferenced here, so a null argument throws NullPointerException.
	super("Incompatible types: " + firstType.getTypeName() + " & " + secondType.getTypeName());
	
	this.firstType = firstType;
	this.secondType = secondType;
}
    
public ValueSet getFirstType() {
	return firstType;
}

public ValueSet getSecondType() {
	return secondType;
}

}
