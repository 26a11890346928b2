/*
 * Serializes an ExecutionRequest and its expression tree to XML through an XMLWriter. The entry
 * method first collects every variable access in the tree with VariableGatherer and writes each
 * one once, in a variables section, with its array position as its id. It then writes the tree
 * itself, where each variable access becomes a reference carrying that id. exportExpression and
 * exportType choose a per-class writer by instanceof checks, and each writer opens a tag, adds
 * attributes, writes its children recursively, appends assertion values and closes the tag. The
 * variables field is set for one export and cleared afterwards, so one instance cannot run two
 * exports at the same time.
 */
package com.lanrivia.assist.eclipse.junit.execution.conversion;

import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.model.util.VariableGatherer;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ParameterizedTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.PrimitiveTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.SimpleTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.ThisKeywordExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * ExecutionRequestExporter is used to export an execution request to XML.
 */

public class ExecutionRequestExporter
{
	/**
	 * Variables gathered for the export in progress; a variable's position in this array is the id
	 * written for its definition and for every reference to it. It is null outside exportRequest.
	 */
	private VariableAccessExpression[]	variables;


/**
 * Convenience form that writes into an in-memory StringWriter and returns the collected text.
 */
public String exportRequest(ExecutionRequest request)
{
	StringWriter	strWriter = new StringWriter();
	XMLWriter xmlWriter = new XMLWriter(new PrintWriter(strWriter));
	exportRequest(request, xmlWriter);
	return strWriter.toString();
}


/**
 * Exports the given ExecutionRequest instance to the given XML writer.
 */

public void exportRequest(ExecutionRequest request, XMLWriter writer)
{
	// The finally block resets the shared variables field even when writing throws, so a failed
	// export leaves no stale state behind.
	try
	{
		ExecutableExpression expression = request.getExpression();		
		VariableGatherer gatherer;
	
		// Gathering must finish before any output, because exportVariables and the reference
		// lookup in exportVariableAccess both read the resulting array.
		gatherer = new VariableGatherer();
		expression.accept(gatherer);
		variables = gatherer.getVariables();

		writer.startTag("executionRequest");
		writer.writeAttribute("timeout",            request.getTimeout());
		writer.writeAttribute("generateAssertions", request.getGenerateAssertions());
		
		// Order of output is classpath, variable definitions, expression tree, then coverage
		// patterns, so every variable definition comes before the references to it.
		exportClasspath(request.getClasspath(), writer);
		exportVariables(variables, writer);
		exportExpression(expression, writer);
				
		// Write out the code coverage filters
		exportPatterns("codeCoverage.inclusion", request.getCodeCoverageInclusionPatterns(), writer);
		exportPatterns("codeCoverage.exclusion", request.getCodeCoverageExclusionPatterns(), writer);
		
		writer.endTag();
	}
	finally
	{
		// Clears the per-export state.
		variables = null;
	}
}


private void exportClasspath(String[] classpath, XMLWriter writer)
{
	writer.startTag("classpath");
	writer.writeAttribute("value", classpath);
	writer.endTag();
}


private void exportVariables(VariableAccessExpression[] variables, XMLWriter writer)
{
	// When no variables were gathered, the variables element is left out entirely rather than
	// written empty.
	if (variables.length > 0)
	{
		writer.startTag("variables");

		for (int loop = 0; loop < variables.length; loop ++)
		{
			// Uses the three-argument overload, which writes the full definition with the loop
			// index as its id; the two-argument overload would only write a reference.
			exportVariableAccess(variables[loop], loop, writer);
		}

		writer.endTag();
	}
}


/**
 * Exactly one branch runs; an expression that matches none of these classes, including null,
 * produces no output at all. The TypeExpression branch lets types sit where an expression is
 * expected, as in typeCast and typeLiteral.
 */
private void exportExpression(ExecutableExpression expression, XMLWriter writer)
{
	// Find out if this is a sub class and delegate.

	if      (expression instanceof ArrayAccessExpression)         exportArrayAccess((ArrayAccessExpression) expression, writer);
	else if (expression instanceof ArrayCreationExpression)       exportArrayCreation((ArrayCreationExpression) expression, writer);
	else if (expression instanceof ArrayInitializationExpression) exportArrayInitialization((ArrayInitializationExpression)expression, writer);
	else if (expression instanceof AssignmentExpression)          exportAssignment((AssignmentExpression) expression, writer);
	else if (expression instanceof ExpressionSequence)            exportExpressionSequence((ExpressionSequence) expression, writer);
	else if (expression instanceof FieldAccessExpression)          exportFieldAccess((FieldAccessExpression) expression, writer);
	else if (expression instanceof InstanceCreationExpression)    exportInstanceCreation((InstanceCreationExpression) expression, writer);
	else if (expression instanceof LiteralExpression)             exportLiteral((LiteralExpression) expression, writer);
	else if (expression instanceof MethodInvocationExpression)    exportMethodInvocation((MethodInvocationExpression) expression, writer);
	else if (expression instanceof ThisKeywordExpression)         exportThisKeyword((ThisKeywordExpression) expression, writer);
	else if (expression instanceof TypeExpression)                exportType((TypeExpression)expression, writer);
	else if (expression instanceof TypeCastExpression)            exportTypeCast((TypeCastExpression) expression, writer);
	else if (expression instanceof TypeLiteralExpression)         exportTypeLiteral((TypeLiteralExpression) expression, writer);
	else if (expression instanceof VariableAccessExpression)      exportVariableAccess((VariableAccessExpression) expression, writer);
}


/**
 * Assertion values are ordinary expressions and go through the same dispatch, so they may contain
 * variable references. The wrapper element is written only when hasAssertionValues is true.
 */
private void exportAssertionValues(ExecutableExpression expression, XMLWriter writer)
{
	if (expression.hasAssertionValues())
	{
		ExecutableExpression[] assertionValues = expression.getAssertionValues();

		writer.startTag("assertionValues");

		for (int loop = 0; loop < assertionValues.length; loop ++)
		{
			exportExpression(assertionValues[loop], writer);
		}

		writer.endTag();
	}
}


/**
 * Writes the element type, array and index each inside its own wrapper, so a reader can tell the
 * children apart by tag instead of by position.
 */
private void exportArrayAccess(ArrayAccessExpression access, XMLWriter writer)
{
	writer.startTag("arrayAccess");
	writer.startTag("elementType");
	exportType(access.getElementType(), writer);
	writer.endTag();
	writer.startTag("arrayExpression");
	exportExpression(access.getArrayExpression(), writer);
	writer.endTag();
	writer.startTag("indexExpression");
	exportExpression(access.getIndexExpression(), writer);
	writer.endTag();
	exportAssertionValues(access, writer);
	writer.endTag();
}


/**
 * The initializer wrapper is always written; if the initializer is null it stays empty, because
 * exportExpression writes nothing for null.
 */
private void exportArrayCreation(ArrayCreationExpression creation, XMLWriter writer)
{
	writer.startTag("arrayCreation");
	writer.writeAttribute("sizes", creation.getSizes());
	writer.writeAttribute("dimensions", creation.getDimensions());
	writer.startTag("elementType");
	exportType(creation.getElementType(), writer);
	writer.endTag();
	writer.startTag("initializer");
	exportExpression(creation.getInitializer(), writer);
	writer.endTag();
	exportAssertionValues(creation, writer);
	writer.endTag();
}


/**
 * Element expressions are written in array order inside one expressions wrapper, and that order is
 * the only record of their positions.
 */
private void exportArrayInitialization(ArrayInitializationExpression initialization, XMLWriter writer)
{
	ExecutableExpression[] expressions = initialization.getExpressions();
	
	writer.startTag("arrayInitialization");
	writer.startTag("expressions");

	for (int loop = 0; loop < expressions.length; loop ++)
	{
		exportExpression(expressions[loop], writer);
	}
	
	writer.endTag();
	exportAssertionValues(initialization, writer);
	writer.endTag();
}


/**
 * Dimensions travel as an attribute and the element type is nested, so a two-dimensional int array
 * gives dimensions 2 with a primitiveType child.
 */
private void exportArrayType(ArrayTypeExpression type, XMLWriter writer)
{
	writer.startTag("arrayType");
	writer.writeAttribute("dimensions", type.getDimensions());
	writer.startTag("elementType");
	exportType(type.getElementType(), writer);
	writer.endTag();
	exportAssertionValues(type, writer);
	writer.endTag();
}


private void exportAssignment(AssignmentExpression assignment, XMLWriter writer)
{
	writer.startTag("assignment");
	writer.startTag("leftHandSide");
	exportExpression(assignment.getLeftHandSide(), writer);
	writer.endTag();
	writer.startTag("rightHandSide");
	exportExpression(assignment.getRightHandSide(), writer);
	writer.endTag();
	exportAssertionValues(assignment, writer);
	writer.endTag();
}


private void exportExpressionSequence(ExpressionSequence sequence, XMLWriter writer)
{
	ExecutableExpression[] expressions = sequence.getExpressions();
	
	writer.startTag("expressionSequence");
	// primaryIndex is written as given; nothing here checks it against the length of the
	// expressions array.
	writer.writeAttribute("primaryIndex", sequence.getPrimaryIndex());
	writer.startTag("expressions");
	
	for (int loop = 0; loop < expressions.length; loop ++)
	{
		exportExpression(expressions[loop], writer);
	}

	writer.endTag();
	exportAssertionValues(sequence, writer);
	writer.endTag();
}


private void exportFieldAccess(FieldAccessExpression access, XMLWriter writer)
{
	writer.startTag("fieldAccess");
	writer.writeAttribute("fieldName", access.getFieldName());
	writer.startTag("fieldType");
	exportType(access.getFieldType(), writer);
	writer.endTag();
	writer.startTag("target");
	exportExpression(access.getTargetExpression(), writer);
	writer.endTag();
	exportAssertionValues(access, writer);
	writer.endTag();
}


/**
 * parameterCount comes from parameterTypes and drives both the parameter and the argument loops,
 * so the arguments array must hold at least that many entries. For a constructor taking (int,
 * String) and declaring one exception, this writes parameterCount 2, exceptionCount 1, parameters
 * and arguments with index 0 and 1, and one exception with index 0.
 */
private void exportInstanceCreation(InstanceCreationExpression instanceCreation, XMLWriter writer)
{
	ExecutableExpression outerInstance = instanceCreation.getOuterInstance();
	TypeExpression[] parameterTypes = instanceCreation.getParameterTypes();
	ExecutableExpression[] arguments = instanceCreation.getArgumentExpressions();
	TypeExpression[] exceptionTypes = instanceCreation.getExceptionTypes();
	int parameterCount = parameterTypes.length;
	int exceptionCount = exceptionTypes.length;
	
	writer.startTag("instanceCreation");
	writer.writeAttribute("parameterCount", parameterCount);
	writer.writeAttribute("exceptionCount", exceptionCount);

	writer.startTag("className");
	exportType(instanceCreation.getDefiningClass(), writer);
	writer.endTag();

	// The outerInstance element is written only when an outer instance exists.
	if (outerInstance != null)
	{
		writer.startTag("outerInstance");
		exportExpression(outerInstance, writer);
		writer.endTag();
	}

	for (int loop = 0; loop < parameterCount; loop ++)
	{
		writer.startTag("parameter");
		writer.writeAttribute("index", loop);
		exportType(parameterTypes[loop], writer);
		writer.endTag();
	}
		
	for (int loop = 0; loop < parameterCount; loop ++)
	{
		writer.startTag("argument");
		writer.writeAttribute("index", loop);
		exportExpression(arguments[loop], writer);
		writer.endTag();
	}

	for (int loop = 0; loop < exceptionCount; loop ++)
	{
		writer.startTag("exception");
		writer.writeAttribute("index", loop);
		exportType(exceptionTypes[loop], writer);
		writer.endTag();
	}

	exportAssertionValues(instanceCreation, writer);
	writer.endTag();
}


private void exportLiteral(LiteralExpression literal, XMLWriter writer)
{
	writer.startTag("literal");
	writer.writeAttribute("type", literal.getTypeName());
	writer.writeAttribute("encoding", literal.getEncoding());
	exportAssertionValues(literal, writer);
	writer.endTag();
}


/**
 * Same layout as instanceCreation plus a methodName attribute, an optional returnType and a
 * target. returnType is omitted when null. The target wrapper is always written and stays empty
 * when the target is null.
 */
private void exportMethodInvocation(MethodInvocationExpression invocation, XMLWriter writer)
{
	TypeExpression[] parameterTypes = invocation.getParameterTypes();
	ExecutableExpression[] arguments = invocation.getArgumentExpressions();
	TypeExpression[] exceptionTypes = invocation.getExceptionTypes();
	TypeExpression returnType = invocation.getReturnType();
	int parameterCount = parameterTypes.length;
	int exceptionCount = exceptionTypes.length;

	writer.startTag("methodInvocation");
	writer.writeAttribute("parameterCount",     parameterCount);
	writer.writeAttribute("exceptionCount",     exceptionCount);
	writer.writeAttribute("methodName",         invocation.getMethodName());
	writer.startTag("className");
	exportType(invocation.getDefiningClass(), writer);
	writer.endTag();

	if (returnType != null)
	{
		writer.startTag("returnType");
		exportType(invocation.getReturnType(), writer);
		writer.endTag();
	}

	writer.startTag("target");
	exportExpression(invocation.getTargetExpression(), writer);
	writer.endTag();
	
	// As with constructors, parameterCount from parameterTypes bounds the argument loop, so the
	// argument array must be at least as long as the parameter types.
	for (int loop = 0; loop < parameterCount; loop ++)
	{
		writer.startTag("parameter");
		writer.writeAttribute("index", loop);
		exportType(parameterTypes[loop], writer);
		writer.endTag();
	}

	for (int loop = 0; loop < parameterCount; loop ++)
	{
		writer.startTag("argument");
		writer.writeAttribute("index", loop);
		exportExpression(arguments[loop], writer);
		writer.endTag();
	}
	
	for (int loop = 0; loop < exceptionCount; loop ++)
	{
		writer.startTag("exception");
		writer.writeAttribute("index", loop);
		exportType(exceptionTypes[loop], writer);
		writer.endTag();
	}

	exportAssertionValues(invocation, writer);
	writer.endTag();
}


/**
 * Type parameters are written in order inside one parameters wrapper, with the base type kept
 * separate in its own wrapper.
 */
private void exportParameterizedType(ParameterizedTypeExpression type, XMLWriter writer)
{
	TypeExpression[] parameters = type.getParameters();
	
	writer.startTag("parameterizedType");
	writer.startTag("baseType");
	exportType(type.getBaseType(), writer);
	writer.endTag();
	writer.startTag("parameters");

	for (int loop = 0; loop < parameters.length; loop ++)
	{
		exportType(parameters[loop], writer);
	}
	
	writer.endTag();
	exportAssertionValues(type, writer);
	writer.endTag();
}


/**
 * Only the type name is recorded; there are no child types.
 */
private void exportPrimitiveType(PrimitiveTypeExpression type, XMLWriter writer)
{
	writer.startTag("primitiveType");
	writer.writeAttribute("typeName", type.getTypeName());
	exportAssertionValues(type, writer);
	writer.endTag();
}


/**
 * Package and type name are written as separate attributes instead of one qualified name.
 */
private void exportSimpleType(SimpleTypeExpression type, XMLWriter writer)
{
	writer.startTag("simpleType");
	writer.writeAttribute("packageName", type.getPackageName());
	writer.writeAttribute("typeName", type.getTypeName());
	exportAssertionValues(type, writer);
	writer.endTag();
}


/**
 * The type is written directly under thisKeyword, with no wrapper element.
 */
private void exportThisKeyword(ThisKeywordExpression keyword, XMLWriter writer)
{
	writer.startTag("thisKeyword");
	exportType(keyword.getType(), writer);
	exportAssertionValues(keyword, writer);
	writer.endTag();
}


/**
 * Only these four type classes produce output; any other TypeExpression, or null, writes nothing.
 */
private void exportType(TypeExpression type, XMLWriter writer)
{
	if      (type instanceof ArrayTypeExpression)         exportArrayType((ArrayTypeExpression) type, writer);
	else if (type instanceof ParameterizedTypeExpression) exportParameterizedType((ParameterizedTypeExpression) type, writer);
	else if (type instanceof PrimitiveTypeExpression)     exportPrimitiveType((PrimitiveTypeExpression) type, writer);
	else if (type instanceof SimpleTypeExpression)        exportSimpleType((SimpleTypeExpression) type, writer);
}


/**
 * The cast type goes through exportExpression rather than exportType and reaches exportType
 * through the TypeExpression branch there.
 */
private void exportTypeCast(TypeCastExpression typeCast, XMLWriter writer)
{
	writer.startTag("typeCast");
	writer.startTag("type");
	exportExpression(typeCast.getType(), writer);
	writer.endTag();
	writer.startTag("expression");
	exportExpression(typeCast.getExpression(), writer);
	writer.endTag();
	exportAssertionValues(typeCast, writer);
	writer.endTag();
}


/**
 * The type again goes through the general expression dispatch.
 */
private void exportTypeLiteral(TypeLiteralExpression literal, XMLWriter writer)
{
	writer.startTag("typeLiteral");
	writer.startTag("type");
	exportExpression(literal.getType(), writer);
	writer.endTag();
	exportAssertionValues(literal, writer);
	writer.endTag();
}


/**
 * Writes only a reference, found by identity (==) rather than equals, so a variable that was not
 * gathered writes nothing. Example: the access stored at position 2 is written as
 * variableAccessReference with id 2. This works only while exportRequest has the variables field
 * set.
 */
private void exportVariableAccess(VariableAccessExpression variableAccess, XMLWriter writer)
{
	for (int loop = 0; loop < variables.length; loop ++)
	{
		if (variables[loop] == variableAccess)
		{
			writer.startTag("variableAccessReference");
			writer.writeAttribute("id", loop);
			writer.endTag();
			return;
		}
	}
}


/**
 * Full definition written once from exportVariables. Its id is the position in the gathered array
 * and matches the id used by every reference.
 */
private void exportVariableAccess(VariableAccessExpression variableAccess, int index, XMLWriter writer)
{
	writer.startTag("variableAccess");
	writer.writeAttribute("id", index);
	writer.writeAttribute("variableName", variableAccess.getVariableName());
	// canBeRenamed is copied as a flag so that a reader can decide whether the name may change.
	writer.writeAttribute("canBeRenamed", variableAccess.canBeRenamed());
	writer.startTag("type");
	exportType(variableAccess.getVariableType(), writer);
	writer.endTag();
	exportAssertionValues(variableAccess, writer);
	writer.endTag();
}


/**
 * A null pattern array leaves out the element for that tag name, while an empty array writes the
 * element with no pattern children, so a reader can tell the two cases apart.
 */
private void exportPatterns(String tagName, String[] patterns, XMLWriter writer)
{
	if (patterns != null)
	{
		writer.startTag(tagName);
		
		for (int i = 0; i < patterns.length; i++)
		{
			writer.startTag("pattern");
			writer.writeAttribute("value", patterns[i]);
			writer.endTag();
		}

		writer.endTag();
	}
}


}
