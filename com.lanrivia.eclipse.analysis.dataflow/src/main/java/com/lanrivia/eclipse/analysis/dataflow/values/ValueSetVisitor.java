/*
 * Declares one visit method per value-set class, so an implementation handles each kind of value
 * set in its own typed overload.
 */
package com.lanrivia.eclipse.analysis.dataflow.values;

public interface ValueSetVisitor {

	void visit( ArrayValueSet valueSet );


	void visit( BooleanValueSet valueSet );


	void visit( ClassValueSet valueSet );


	void visit( EnumValueSet valueSet );


	void visit( FloatValueSet valueSet );


	void visit( IntegerValueSet valueSet );


	void visit( ReferenceValueSet valueSet );


	void visit( StringValueSet valueSet );

}
