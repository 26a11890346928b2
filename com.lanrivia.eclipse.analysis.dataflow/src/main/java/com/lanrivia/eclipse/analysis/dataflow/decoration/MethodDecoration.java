package com.lanrivia.eclipse.analysis.dataflow.decoration;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.dataflow.debug.DataflowDebugOptions;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableMap;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathPredicate;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Per-path results for one method. finalStates[i] and returnedValues[i] belong to flowPaths[i],
 * and paths are matched by identity.
 */
public class MethodDecoration
{
	private MethodDeclaration method;
	private FlowPath [] flowPaths;
	/** Final states must be in same sequence as the flowPaths. */
	private VariableStates [] finalStates;
	/** Returned values must be in same sequence as the flowPaths. */
	private ExpressionResult [] returnedValues;

	private VariableMap variableMap;

	public MethodDecoration(MethodDeclaration method, FlowPath [] flowPaths)
	{
		this.method = method;
		// flowPaths must not be null. Each path starts with null slots, and a null slot means
		// nothing has been recorded for that path yet.
		int count = flowPaths.length;
		this.flowPaths = flowPaths;
		this.finalStates = new VariableStates[count];
		this.returnedValues = new ExpressionResult[count];
	}

	/**
	 * Return all the flow paths for the method.
	 */
	public FlowPath [] getFlowPaths()
	{
		return this.flowPaths;
	}

	/**
	 * Returns true if final states were computed for the flow path and none of the
	 * original values of the this object or the parameters is empty.
	 */
	public boolean isValidPath(FlowPath flowPath)
	{
		// If we couldn't compute the final states for the flow path, then the path
		// was not a valid one to compute
		VariableStates finalStatesForPath = getFinalStates(flowPath);
		if (finalStatesForPath == null) {
			if (Tracer.isTracing(DataflowDebugOptions.INCOMPLETE_INFORMATION)) {
				PrintStringWriter writer = new PrintStringWriter();
				// Separates a path that is not one of this method's paths from a known path whose
				// states were never set.
				if (indexOf(flowPath) < 0) {
					writer.print("Unknown flow path for ");
				} else {
					writer.print("Final states not computed for flow path for ");
				}
				writer.print(this.method);
				writer.print(" in ");
				IMethodBinding tracedBinding = this.method.resolveBinding();
				writer.println(tracedBinding == null ? "<unresolved>" : tracedBinding.getDeclaringClass().getQualifiedName());
				writer.println("Flow path:");
				writer.print(flowPath);
				Tracer.trace(DataflowDebugOptions.INCOMPLETE_INFORMATION, writer.toString());
			}
			return false;
		}

		// If the original value for the method's arguments or the this object is empty,
		// then the path is not valid.
		IMethodBinding binding = this.method.resolveBinding();
		if (binding == null) {
			Tracer.trace(DataflowDebugOptions.INCOMPLETE_INFORMATION,
				new StringBuffer("Could not resolve binding for ").append(this.method).toString());
			return false;
		}
		// Static methods have no this object, so only the parameters are checked. variableMap must
		// be set before this call.
		if (!Modifier.isStatic(binding.getModifiers())) {
			ITypeBinding clazz = binding.getDeclaringClass();
			// An empty original value for this or for any parameter makes the path invalid.
			if (finalStatesForPath.getOriginalValue(this.variableMap.getThis(clazz)).isEmpty()) return false;
		}
		Variable [] variables = getParameterVariables();
		for (int i = 0, length = variables.length; i < length; i++) {
			if (finalStatesForPath.getOriginalValue(variables[i]).isEmpty()) return false;
		}

		return true;
	}

	/**
	 * Return the variables states for the path, before it exits.
	 */
	public VariableStates getFinalStates(FlowPath flowPath)
	{
		int index = indexOf(flowPath);
		if (index < 0) return null;
		return this.finalStates[index];
	}

	public void setFinalStates(FlowPath flowPath, VariableStates finalStates)
	{
		int index = indexOf(flowPath);
		// A path that is not one of this method's paths is ignored without notice.
		if (index >= 0) this.finalStates[index] = finalStates;
	}

	/**
	 * Return the values returned for all paths.
	 */
	public ExpressionResult getReturnedValue()
	{
		ExpressionResult result = null;
		for (int i = 0; i < this.returnedValues.length; i++) {
			// Paths with no returned value, such as throwing ones, are skipped. The result is null
			// when no path returned a value.
			if (this.returnedValues[i] == null) continue;
			if (result == null) {
				result = this.returnedValues[i];
			} else {
				try {
					result = result.union(this.returnedValues[i]);
				} catch(IncompatibleTypesException ex) {
					Tracer.trace(DataflowDebugOptions.INCOMPATIBLE_TYPES,
						"Incompatible types returned from method", ex);
				}
			}
		}
		return result;
	}

	/**
	 * Return the value returned for the given path.
	 * A path will have no values returned if it throws an exception.
	 */
	public ExpressionResult getReturnedValue(FlowPath flowPath)
	{
		int index = indexOf(flowPath);
		if (index < 0) return null;
		return this.returnedValues[index];
	}

	public void setReturnedValue(FlowPath flowPath, ExpressionResult returnedValue)
	{
		int index = indexOf(flowPath);
		if (index >= 0) this.returnedValues[index] = returnedValue;
	}

	public VariableStates getUnionedVariableStates(FlowPathPredicate predicate)
	{
		VariableStates states = null;
		for (int i = 0; i < this.flowPaths.length; i++) {
			if (predicate.evaluate(this.flowPaths[i])) {
				// While the result is still null, the next matching path's states replace it.
				// After that, null states are skipped. The result is null when no path matches.
				if (states == null) {
					states = this.finalStates[i];
				} else if (this.finalStates[i] != null) {
					states = states.union(this.finalStates[i]);
				}
			}
		}
		return states;
	}

	public void setConditionalStates(FlowPath flowPath, VariableStatesPair varStates)
	{
	}

	public VariableMap getVariableMap()
	{
		return this.variableMap;
	}

	public void setVariableMap(VariableMap variableMap)
	{
		this.variableMap = variableMap;
	}

	/**
	 * Return the index in the array of the specified flow path.
	 * Return -1 if the flow path is not found.
	 */
	private int indexOf(FlowPath flowPath)
	{
		for (int i = 0; i < this.flowPaths.length; i++) {
			// This is an identity comparison, so an equal but distinct FlowPath instance is not
			// found.
			if (this.flowPaths[i] == flowPath) return i;
		}
		return -1;
	}

	/**
	 * Return the array of parameter variables.
	 */
	private Variable [] getParameterVariables()
	{
		List parameters = this.method.parameters();
		int size = parameters.size();
		Variable [] variables = new Variable[size];
		for (int i = 0; i < size; i++) {
			// variableMap must be set before this is called.
			variables[i] =
				this.variableMap.getVariable(
					((SingleVariableDeclaration) parameters.get(i)).resolveBinding());
		}
		return variables;
	}

}
