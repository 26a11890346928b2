package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Represents a mock object expression.
 */
public class MockObjectExpression extends ExecutableExpression {

private TypeExpression mockType ;
private boolean isInterface ;
/**
 * Defaults to nice mocks, so both public constructors build a createNiceControl or createNiceMock
 * call unless this is changed afterwards.
 */
private boolean useNiceMocks = true ;
/**
 * Only 1 and 2 are handled; any other value makes mock generation, writeReplayMode and
 * writeVerifyMockObject throw IllegalStateException.
 */
private int easyMockVersion = 2 ;
private ExecutableExpression mockExpression ;
/**
 * Assigned only when a version 1 expression is generated and never cleared, so it is null for
 * objects that have only used version 2.
 */
private VariableAccessExpression controllerVariable ;

/**
 * Create a MockObjectExpression for the given type.
 */
public MockObjectExpression( IType targetType) throws JavaModelException {
	this.mockType = TypeExpression.forType( targetType) ;
	this.isInterface = targetType.isInterface() ;
	// mockType and isInterface must be set first, because generation reads both.
	this.createMockExpression() ;
}
/**
 * Create a MockObjectExpression for the given type binding.
 */
public MockObjectExpression( ITypeBinding typeBinding) {
	this.mockType = TypeExpression.forType( typeBinding) ;
	this.isInterface = typeBinding.isInterface() ;
	this.createMockExpression() ;
}
/**
 * Create a MockObjectExpression for the given type.
 */
protected MockObjectExpression( TypeExpression mockType, boolean isInterface, int easyMockVersion) {
	// Builds no mock expression; the caller has to assign mockExpression before accept, execute or
	// copyReplacing dereference it.
	this.mockType = mockType ;
	this.isInterface = isInterface ;
	this.easyMockVersion = easyMockVersion ;
}
/**
 * Return the version of EasyMock that this expression uses.
 */
public int getEasyMockVersion() {
	return this.easyMockVersion ;
}
/**
 * Set the version of EasyMock that this expression uses.
 */
public void setEasyMockVersion( int easyMockVersion) {
	// Regenerates only on an actual change, so setting the same version keeps the current
	// expression.
	boolean regenerate = this.easyMockVersion != easyMockVersion ;
	this.easyMockVersion = easyMockVersion ;
	if (regenerate) this.createMockExpression() ;
}
/**
 * Return a flag indicating whether the mock object is a 'nice' mock.
 */
public boolean getUseNiceMocks() {
	return this.useNiceMocks ;
}
/**
 * Set whether the mock object is a 'nice' mock.
 */
public void setUseNiceMocks( boolean useNiceMocks) {
	// The exclusive or is true only when the old and new flags differ.
	boolean regenerate = this.useNiceMocks ^ useNiceMocks ;
	this.useNiceMocks = useNiceMocks ;
	if (regenerate) this.createMockExpression() ;
}
/**
 * Return the expression used to generate the mock object.
 */
public ExecutableExpression getGeneratedExpression() {
	return this.mockExpression ;
}
/**
 * Entry point for the Visitor pattern.
 */
public void accept( ExpressionVisitor visitor) {
	visitor.preVisit( this) ;
	// Children are visited only when visit returns true; endVisit and postVisit always run.
	if (visitor.visit( this))
		this.mockExpression.accept( visitor) ;
	visitor.endVisit( this) ;
	visitor.postVisit( this) ;
}
/**
 * Return the type of the result for this expression.
 */
public TypeExpression getType() {
	return this.mockType ;
}
/**
 * Return a copy of the receiver, with references to <code>existing</code>
 * replaced with references to <code>replacement</code>.
 */
public ExecutableExpression copyReplacing(
		ExecutableExpression existing, ExecutableExpression replacement) {
	if (this == existing)
		return replacement ;
	MockObjectExpression copy = new MockObjectExpression(
		this.mockType, this.isInterface, this.easyMockVersion) ;
	// Null unless version 1 generation has run.
	if (this.controllerVariable != null) {
		copy.controllerVariable = (VariableAccessExpression) this.controllerVariable.copyReplacing( existing, replacement) ;
	}
	copy.mockExpression = this.mockExpression.copyReplacing( existing, replacement) ;
	copy.setComment( this.getComment()) ;
	copy.setSymbolicName( this.getSymbolicName()) ;
	// The copy starts with useNiceMocks true, so this regenerates only when the source is false,
	// and then a freshly built expression takes the place of the one copied above.
	copy.setUseNiceMocks( this.getUseNiceMocks()) ;
	copy.addAssertionValues( this.copyReplacing( this.getAssertionValues(), existing, replacement).getResult()) ;
	return copy ;
}
/**
 * Execute this expression using a 'nice' mock, then restore the
 * mock expression for the current settings.
 */
public ExecutionResult execute( ExecutionContext context) throws ExecutionException {
	// Execution always uses a nice mock, whatever useNiceMocks says, so unexpected calls on the
	// mock return default values instead of failing.
	this.createMockExpression( true) ;
	try {
		return this.mockExpression.execute( context) ;
	}
	finally {
		try {
			// Restores the expression for the current settings; any error here is dropped so it
			// cannot replace the result or exception from the execution.
			this.createMockExpression() ;
		}
		catch (Throwable discard) {
		}
	}
}
/**
 * Write source code which represents the receiver on
 * the given output writer, using the given compilation context
 * to resolve package-less names.
 */
public void writeOn( CodeWriter writer, CompilationContext context) {
	// Prints the debug form, not compilable code, e.g. "<mock java.util.List>".
	StringBuffer buffer = new StringBuffer() ;
	this.writeDebugString( buffer) ;
	writer.println( buffer.toString()) ;
}
/**
 * Write source code which will put the mock object into replay mode.
 */
public void writeReplayMode(
		ExpressionCodeWriter writer, VariableAccessExpression variable) {
	if (this.easyMockVersion == 1) {
		// Version 1 replays through the control variable, which only version 1 generation assigns.
		writer.writeExpression( this.controllerVariable) ;
		writer.println( ".replay();") ;
	}
	else if (this.easyMockVersion == 2) {
		// Prefers the primary variable of a generated sequence and falls back to the given
		// variable otherwise.
		if (this.getPrimaryVariable() != null) {
			writer.print( "EasyMock.replay(") ;
			writer.writeExpression( this.getPrimaryVariable()) ;
			writer.println( ");") ;
		}
		else {
			writer.print( "EasyMock.replay(") ;
			writer.writeExpression( variable) ;
			writer.println( ");") ;
		}
	}
	else {
		throw new IllegalStateException( "EasyMock version " + this.easyMockVersion + " not supported") ;
	}
}

/**
 * Write source code which will verify whether the mock was used correctly.
 */
public void writeVerifyMockObject(
		ExpressionCodeWriter writer, VariableAccessExpression variable) {
	if (this.easyMockVersion == 1) {
		writer.writeExpression( this.controllerVariable) ;
		writer.println( ".verify();") ;
	}
	else if (this.easyMockVersion == 2) {
		if (this.getPrimaryVariable() != null) {
			writer.print( "EasyMock.verify(") ;
			writer.writeExpression( this.getPrimaryVariable()) ;
			writer.println( ");") ;
		}
		else {
			writer.print( "EasyMock.verify(") ;
			writer.writeExpression( variable) ;
			writer.println( ");") ;
		}
	}
	else {
		throw new IllegalStateException( "EasyMock version " + this.easyMockVersion + " not supported") ;
	}
}
/**
 * Helper method which adds something that represents
 * the receiver to the given StringBuffer.
 */
protected void writeDebugString( StringBuffer buffer) {
	buffer.append( "<mock ") ;
	this.mockType.writeDebugString( buffer) ;
	buffer.append( '>') ;
}
/**
 * Return the primary variable assigned by the main expression.
 */
protected VariableAccessExpression getPrimaryVariable() {
	// Null unless the generated expression is an ExpressionSequence.
	return (this.getGeneratedExpression() instanceof ExpressionSequence)
			? ((ExpressionSequence) this.getGeneratedExpression()).getPrimaryVariable()
			: null ;
}
/**
 * Return an assignment expression which represents assigning
 * the value from this expression to the given variable reference.
 */
public ExecutableExpression assignTo( LeftHandSideExpression expression) {
	return super.assignTo( expression) ;
}
/**
 * (Re)create the mock expression, using the default mock object method.
 */
private void createMockExpression() {
	this.createMockExpression( this.getUseNiceMocks()) ;
}
/**
 * (Re)create the mock expression.
 */
private void createMockExpression( boolean createNiceMocks) {
	// Every creation call takes one Class argument, the literal of the mocked type, e.g.
	// Foo.class.
	TypeExpression[] parameterTypes = { TypeExpression.forType( "java.lang", "Class") } ;
	ExecutableExpression[] argumentExpressions = {
				new TypeLiteralExpression( this.mockType) } ;
	if (this.easyMockVersion == 1) {
		String methodName = createNiceMocks ? "createNiceControl" : "createControl" ;
		if (this.isInterface) {
			// example: MockControl control = MockControl.createControl(IFoo.class) ;
			TypeExpression mockControlType = TypeExpression.forType( "org.easymock", "MockControl") ;
			VariableAccessExpression controlVariable = new VariableAccessExpression( mockControlType, "control") ;
			ExecutableExpression createMockControl = MethodInvocationExpression.forStaticMethod(
							mockControlType,
							this.mockType,
							methodName,
							parameterTypes,
							argumentExpressions,
							new TypeExpression[0]) ;
			ExecutableExpression controlExpression = createMockControl.assignTo( controlVariable) ;
			// IFoo mock = (IFoo)control.getMock()
			MethodInvocationExpression createMockExpression = MethodInvocationExpression.forInstanceMethod(
							mockControlType,
							this.mockType,
							"getMock",
							controlVariable,
							new TypeExpression[0]) ;
			TypeCastExpression castExpression = new TypeCastExpression( this.mockType, createMockExpression) ;
			VariableAccessExpression mockVariable = new VariableAccessExpression( this.mockType, "mock") ;
			// The control is assigned before the mock because getMock is invoked on the control
			// variable.
			this.mockExpression = new ExpressionSequence( 1, new ExecutableExpression[] {
							controlExpression, castExpression.assignTo( mockVariable)}) ;
			// Save for later
			this.controllerVariable = controlVariable ;
		}
		else {
			// example: MockControl control = MockClassControl.createControl(Foo.class) ;
			TypeExpression mockControlType = TypeExpression.forType( "org.easymock", "MockControl") ;
			// Classes need the class extension's MockClassControl; the result is still held in a
			// MockControl variable.
			TypeExpression mockClassControlType = TypeExpression.forType( "org.easymock.classextension", "MockClassControl") ;
			VariableAccessExpression controlVariable = new VariableAccessExpression( mockControlType, "control") ;
			ExecutableExpression createMockControl = MethodInvocationExpression.forStaticMethod(
							mockClassControlType,
							this.mockType,
							methodName,
							parameterTypes,
							argumentExpressions,
							new TypeExpression[0]) ;
			ExecutableExpression controlExpression = createMockControl.assignTo( controlVariable) ;
			// Foo mock = (Foo)control.getMock()
			MethodInvocationExpression createMockExpression = MethodInvocationExpression.forInstanceMethod(
							mockControlType,
							this.mockType,
							"getMock",
							controlVariable,
							new TypeExpression[0]) ;
			TypeCastExpression castExpression = new TypeCastExpression( this.mockType, createMockExpression) ;
			VariableAccessExpression mockVariable = new VariableAccessExpression( this.mockType, "mock") ;
			this.mockExpression = new ExpressionSequence( 1, new ExecutableExpression[] {
							controlExpression, castExpression.assignTo( mockVariable)}) ;
			// Save for later
			this.controllerVariable = controlVariable ;
		}
	}
	// for EasyMock.createMock(Object.class)
	else if (this.easyMockVersion == 2) {
		String methodName = createNiceMocks ? "createNiceMock" : "createMock" ;
		if (this.isInterface) {
			ExecutableExpression createMockExpression = MethodInvocationExpression.forStaticMethod(
				TypeExpression.forType( "org.easymock", "EasyMock"),
				this.mockType,
				methodName,
				parameterTypes,
				argumentExpressions,
				new TypeExpression[0]) ;
			this.mockExpression = createMockExpression ;
		}
		else {
			// Classes use the class extension's EasyMock, since the plain EasyMock 2 factory mocks
			// only interfaces.
			ExecutableExpression createMockExpression = MethodInvocationExpression.forStaticMethod(
				TypeExpression.forType( "org.easymock.classextension", "EasyMock"),
				this.mockType,
				methodName,
				parameterTypes,
				argumentExpressions,
				new TypeExpression[0]) ;
			this.mockExpression = createMockExpression ;
		}
	}
	else {
		throw new IllegalStateException( "EasyMock version " + this.easyMockVersion + " not supported") ;
	}
}
}
