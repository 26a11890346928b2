package com.lanrivia.assist.eclipse.junit.execution.conversion;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ThisKeywordExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;

/**
 * This class is used to "import" a String representation of an
 * execution request and convert it to an ExecutionRequest object.
 *
 */
public class ExecutionRequestImporter {

    // The variables used in the request
    private VariableAccessExpression[] variables;

    // Used when there is no classpath
    private static final String[] EMPTY_CLASSPATH = new String[0];

/**
 * Turn the given String (which must be the XML representation of a execution request) into
 * an ExecutionRequest object.  This method will return null if there is a problem with the
 * XML representation.  This method will NOT perform error recover--the source must be absolutly
 * correct XML.
 */
public ExecutionRequest importRequest(String encodedRequest) {
    try {
        // get the primary XML element from the given source
        XMLDocument document = XMLDocument.fromSource(encodedRequest);
        XMLElement element = document.getPrimaryElement();

        // if this is really an XML represenation of an execution request
        if (!element.getTagName().equals("executionRequest")) return null;

        // import the root XML element
        return importRequest(element);

    } catch (Exception exception) {
        // Every failure lands here, including runtime exceptions thrown deep in the tree: a failed
        // cast, a bad number, an index past an array's end, or a wrong element in arraycopy. One
        // bad node makes the whole request null, not just that node.
        Logger.log("Could not import request", exception);
        return null;
    }
}

/**
 * Create an ExecutionRequest from the given element.
 */
private ExecutionRequest importRequest(XMLElement element) throws XMLException {
    // get all of the children of the given element
    String[] classpath = null;
    String[] inclusion = null;
    String[] exclusion = null;
    ExecutableExpression expression = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("classpath")) {
                // If a tag repeats, the later element overwrites the earlier result. The same
                // holds for variables and the pattern lists.
                classpath = importClasspath(child);
            } else if (tagName.equals("variables")) {
                // This is stored in a field rather than a local because
                // importVariableAccessReference reads it while nested expressions are imported. It
                // must therefore be set before any expression that uses references is reached.
                this.variables = importVariables(child);
            } else if (tagName.equals("codeCoverage.inclusion")) {
                inclusion = importPatterns(child);
            } else if (tagName.equals("codeCoverage.exclusion")) {
                exclusion = importPatterns(child);
            } else if (expression == null) {
                expression = importExpression(child);
            }
        }
    }

    // if this element contained the expected information
    if ((classpath == null) || (expression == null)) return null;

    // create and return the execution request
    ExecutionRequest request = new ExecutionRequest();
    request.setClasspath(classpath);
    request.setExpression(expression);
    // The timeout falls back to 10000 when the attribute is absent. Assertion generation defaults
    // to on.
    request.setTimeout(element.getLongValue("timeout", ExecutionRequest.DEFAULT_EXECUTION_TIMEOUT));
    request.setGenerateAssertions(
        element.getBooleanValue("generateAssertions", true)
    );
    // Coverage is enabled only when an inclusion element was present. Exclusion may still be null
    // here, and an exclusion without an inclusion is ignored.
    if (inclusion != null) {
        request.enableCodeCoverage(inclusion, exclusion);
    }
    return request;
}

/**
 * Import the classpath expression from the given element.
 */
private String[] importClasspath(XMLElement element) {
    String source = element.getValue("value");
    // An empty value yields the shared zero-length array, so an empty classpath still counts as
    // present for the check below.
    if (source.length() == 0) return EMPTY_CLASSPATH;
    // Entries are separated by ";". For example "a.jar;b.jar" gives two entries.
    return StringUtilities.splitString(source, ";", true, false);
}

/**
 * Import the variables expression from the given element.
 */
private VariableAccessExpression[] importVariables(XMLElement element) throws XMLException {
    // extract all of the nested expressions
    ExecutableExpression[] expressions = importExpressionsFromChildren(element);
    int count = expressions.length;
    VariableAccessExpression[] result = new VariableAccessExpression[count];
    // The ids used by variableAccessReference are positions in this array. Children that import to
    // null are dropped first, so with children A, (unknown), B the ids are A=0 and B=1. If any
    // kept element is not a VariableAccessExpression, arraycopy throws ArrayStoreException, and
    // the outer catch turns the whole request into null.
    System.arraycopy(expressions, 0, result, 0, count);
    return result;
}

/**
 * Create an ExecutableExpression from this XML element.
 */
private ExecutableExpression importExpression(XMLElement element) throws XMLException {
    ExecutableExpression expression;
    String tagName = element.getTagName();
    if (tagName.equals("arrayAccess")) {
        expression = importArrayAccess(element);
    } else if (tagName.equals("arrayCreation")) {
        expression = importArrayCreation(element);
    } else if (tagName.equals("arrayInitialization")) {
        expression = importArrayInitialization(element);
    } else if (tagName.equals("arrayType")) {
        expression = importArrayType(element);
    } else if (tagName.equals("assignment")) {
        expression = importAssignment(element);
    } else if (tagName.equals("expressionSequence")) {
        expression = importExpressionSequence(element);
    } else if (tagName.equals("fieldAccess")) {
        expression = importFieldAccess(element);
    } else if (tagName.equals("instanceCreation")) {
        expression = importInstanceCreation(element);
    } else if (tagName.equals("literal")) {
        expression = importLiteral(element);
    } else if (tagName.equals("methodInvocation")) {
        expression = importMethodInvocation(element);
    } else if (tagName.equals("parameterizedType")) {
        expression = importParameterizedType(element);
    } else if (tagName.equals("primitiveType")) {
        expression = importPrimitiveType(element);
    } else if (tagName.equals("simpleType")) {
        expression = importSimpleType(element);
    } else if (tagName.equals("thisKeyword")) {
        expression = importThisKeyword(element);
    } else if (tagName.equals("typeCast")) {
        expression = importTypeCast(element);
    } else if (tagName.equals("typeLiteral")) {
        expression = importTypeLiteral(element);
    } else if (tagName.equals("variableAccess")) {
        expression = importVariableAccess(element);
    } else if (tagName.equals("variableAccessReference")) {
        expression = importVariableAccessReference(element);
    } else {
        // Unrecognised tags give null. Callers use null to skip a child or to reject the enclosing
        // node.
        expression = null;
    }
    if (expression != null) {
        // Assertion values are read after the node is built, for every expression kind. Because a
        // reference returns a shared variable, values added here land on that shared object.
        importAssertionValues(element, expression);
    }
    return expression;
}

/**
 * Import a sets of assertion values into the specified expression from the given XML element.
 */
private void importAssertionValues(XMLElement element, ExecutableExpression expression) throws XMLException {
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("assertionValues")) {
                ExecutableExpression[] values = importExpressionsFromChildren(child);
                for (int jndex = 0; jndex < values.length; jndex++) {
                    expression.addAssertionValue(values[jndex]);
                }
            }
        }
    }
}

/**
 * Create an ArrayAccessExpression from this XML element.
 */
private ArrayAccessExpression importArrayAccess(XMLElement element) throws XMLException {
    ExecutableExpression elementType = null;
    ExecutableExpression arrayExpression = null;
    ExecutableExpression indexExpression = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("elementType")) {
                elementType = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("arrayExpression")) {
                arrayExpression = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("indexExpression")) {
                indexExpression = importFirstExpressionFromChildren(child);
            }
        }
    }
    if (!(elementType instanceof TypeExpression) || (arrayExpression == null) || (indexExpression == null)) return null;
    return new ArrayAccessExpression((TypeExpression) elementType, arrayExpression, indexExpression);
}

/**
 * Create an ArrayCreationExpression from this XML element.
 */
private ArrayCreationExpression importArrayCreation(XMLElement element) throws XMLException {
    // extract the "sizes" value
    String sizeExpressions = element.getValue("sizes");

    // extract the other values from the children
    TypeExpression elementType = null;
    ExecutableExpression initializer = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("elementType")) {
                // This cast throws ClassCastException when the first child is not a type, which
                // fails the whole import. The instanceof checks elsewhere only reject the single
                // node.
                elementType = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("initializer")) {
                initializer = importFirstExpressionFromChildren(child);
            }
        }
    }

    // if the given information is malformed
    if (elementType == null) return null;

    // if there was a "sizes" value exported--the number of dimensions is the number of expressions
    if (sizeExpressions.length() > 0) {
        // split the expressions and turn them all into integers
        String[] sizes = StringUtilities.splitString(sizeExpressions, ",", true);
        int count = sizes.length;
        int[] values = new int[count];
        for (int index = 0; index < count; index++) {
            values[index] = Integer.parseInt(sizes[index]);
        }
        return new ArrayCreationExpression(elementType, values);
    }

    // extract the number of dimensions
    int dimensions = Integer.parseInt(element.getValue("dimensions"));
    if (initializer instanceof ArrayInitializationExpression) {
        return new ArrayCreationExpression(elementType, dimensions, (ArrayInitializationExpression) initializer);
    } else {
        return null;
    }
}

/**
 * Create an ArrayInitializationExpression from this XML element.
 */
private ArrayInitializationExpression importArrayInitialization(XMLElement element) throws XMLException {
    ExecutableExpression[] expressions = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("expressions")) {
                expressions = importExpressionsFromChildren(child);
            }
        }
    }
    // Only a missing "expressions" child rejects the node. An empty one gives a zero-length
    // initializer.
    if (expressions == null) return null;
    return new ArrayInitializationExpression(expressions);
}

/**
 * Create an TypeExpression from this XML element representing an array type.
 */
private TypeExpression importArrayType(XMLElement element) throws XMLException {
    ExecutableExpression elementType = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("elementType")) {
                elementType = importFirstExpressionFromChildren(child);
            }
        }
    }
    if (!(elementType instanceof TypeExpression)) return null;
    // Dimensions default to 0 when the attribute is absent.
    return TypeExpression.forArrayType(
        (TypeExpression) elementType, element.getIntValue("dimensions", 0)
    );
}

/**
 * Create an AssignmentExpression from this XML element.
 */
private AssignmentExpression importAssignment(XMLElement element) throws XMLException {
    ExecutableExpression leftHandSide = null;
    ExecutableExpression rightHandSide = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("leftHandSide")) {
                leftHandSide = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("rightHandSide")) {
                rightHandSide = importFirstExpressionFromChildren(child);
            }
        }
    }
    if ((!(leftHandSide instanceof LeftHandSideExpression)) || (rightHandSide == null)) return null;
    return new AssignmentExpression((LeftHandSideExpression) leftHandSide, rightHandSide);
}

/**
 * Create an ExpressionSequence from this XML element.
 */
private ExpressionSequence importExpressionSequence(XMLElement element) throws XMLException {
    ExecutableExpression[] expressions = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("expressions")) {
                expressions = importExpressionsFromChildren(child);
            }
        }
    }
    // Only a missing "expressions" child rejects the node. An empty one gives an empty sequence.
    if (expressions == null) return null;
    // The primary index defaults to the last expression: four expressions give 3. An empty
    // sequence would default to -1.
    return new ExpressionSequence(
        element.getIntValue("primaryIndex", expressions.length - 1),
        expressions
    );
}

/**
 * Create an FieldAccessExpression from this XML element.
 */
private FieldAccessExpression importFieldAccess(XMLElement element) throws XMLException {
    String fieldName = element.getValue("fieldName");
    TypeExpression fieldType = null;
    ExecutableExpression target = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("fieldType")) {
                fieldType = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("target")) {
                target = importFirstExpressionFromChildren(child);
            }
        }
    }
    // All three parts are required. A field access without a target is rejected.
    if ((fieldName == null) || (target == null) || (fieldType == null)) return null;
    return new FieldAccessExpression(target, fieldType, fieldName);
}

/**
 * Create an InstanceCreationExpression from this XML element.
 */
private InstanceCreationExpression importInstanceCreation(XMLElement element) throws XMLException {
    ExecutableExpression outerInstance = null;
    int parameterCount = element.getIntValue("parameterCount", -1);
    int exceptionCount = element.getIntValue("exceptionCount", -1);
    // Both counts are required. When one is absent, the -1 default makes this node null before any
    // array is allocated.
    if ((parameterCount < 0) || (exceptionCount < 0)) return null;

    // allocate arrays for the parameters and exceptions
    TypeExpression className = null;
    // The slots are sized by the declared counts and filled by each child's "index". An index at
    // or beyond the count throws ArrayIndexOutOfBoundsException and fails the whole request. A
    // repeated index keeps the last value, and a slot never named stays null.
    TypeExpression[] parameters = new TypeExpression[parameterCount];
    ExecutableExpression[] arguments = new ExecutableExpression[parameterCount];
    TypeExpression[] exceptions = new TypeExpression[exceptionCount];
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("className")) {
                className = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("outerInstance")) {
                // The outer instance is optional and stays null when absent. Only className is
                // required.
                outerInstance = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("parameter")) {
                int indexValue = child.getIntValue("index", -1);
                // A missing or negative index rejects only this creation node, unlike an index
                // that is too large.
                if (indexValue < 0) return null;
                parameters[indexValue] = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("argument")) {
                int indexValue = child.getIntValue("index", -1);
                if (indexValue < 0) return null;
                arguments[indexValue] = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("exception")) {
                int indexValue = child.getIntValue("index", -1);
                if (indexValue < 0) return null;
                exceptions[indexValue] = (TypeExpression) importFirstExpressionFromChildren(child);
            }
        }
    }
    if (className == null) return null;
    return new InstanceCreationExpression(className, outerInstance, parameters, arguments, exceptions);
}

/**
 * Create an MethodInvocationExpression from this XML element.
 */
private MethodInvocationExpression importMethodInvocation(XMLElement element) throws XMLException {
    ExecutableExpression target = null;
    int parameterCount = element.getIntValue("parameterCount", -1);
    int exceptionCount = element.getIntValue("exceptionCount", -1);
    String methodName = element.getValue("methodName");
    // When methodName is absent, the node is rejected before any array is allocated, just like
    // missing counts.
    if ((parameterCount < 0) || (exceptionCount < 0) || (methodName == null)) return null;

    // allocate arrays for the parameters and exceptions
    TypeExpression className = null;
    TypeExpression returnType = null;
    // The same slot rules apply here as for instance creation. With parameterCount 2, indexes 0
    // and 1 are accepted and index 2 throws.
    TypeExpression[] parameters = new TypeExpression[parameterCount];
    ExecutableExpression[] arguments = new ExecutableExpression[parameterCount];
    TypeExpression[] exceptions = new TypeExpression[exceptionCount];
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("className")) {
                className = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("returnType")) {
                returnType = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("target")) {
                // Target and returnType are optional and may stay null. className and methodName
                // are required.
                target = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("parameter")) {
                int indexValue = child.getIntValue("index", -1);
                if (indexValue < 0) return null;
                parameters[indexValue] = (TypeExpression) importFirstExpressionFromChildren(child);
            } else if (tagName.equals("argument")) {
                int indexValue = child.getIntValue("index", -1);
                if (indexValue < 0) return null;
                arguments[indexValue] = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("exception")) {
                int indexValue = child.getIntValue("index", -1);
                if (indexValue < 0) return null;
                exceptions[indexValue] = (TypeExpression) importFirstExpressionFromChildren(child);
            }
        }
    }
    if (className == null) return null;
    return new MethodInvocationExpression(
        className, returnType, methodName, parameters, target, arguments, exceptions
    );
}

/**
 * Create an LiteralExpression from this XML element.
 */
private LiteralExpression  importLiteral(XMLElement  element) {
    // A literal is built only from its attributes. Its children are read only for assertion
    // values.
    return new LiteralExpression(element.getValue("type"), element.getValue("encoding"));
}

/**
 * Create an TypeExpression from this XML element representing a parameterized type.
 */
private TypeExpression importParameterizedType(XMLElement element) throws XMLException {
    ExecutableExpression baseType = null;
    ExecutableExpression[] parameters = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("baseType")) {
                baseType = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("parameters")) {
                parameters = importExpressionsFromChildren(child);
            }
        }
    }
    if (!(baseType instanceof TypeExpression) || (parameters == null)) return null;

    // create an array of the parameters
    int count = parameters.length;
    TypeExpression[] parameterTypes = new TypeExpression[count];
    for (int index = 0; index < count; index++) {
        // A single parameter that is not a type rejects the whole parameterized type.
        if (!(parameters[index] instanceof TypeExpression)) return null;
        parameterTypes[index] = (TypeExpression) parameters[index];
    }
    return TypeExpression.forParameterizedType((TypeExpression) baseType, parameterTypes);
}

/**
 * Create an TypeExpression from this XML element representing a primitive type.
 */
private TypeExpression importPrimitiveType(XMLElement element) {
    return TypeExpression.forPrimitiveType(element.getValue("typeName"));
}

/**
 * Create an TypeExpression from this XML element representing a simple type.
 */
private TypeExpression importSimpleType(XMLElement element) {
    return TypeExpression.forType(element.getValue("packageName"), element.getValue("typeName"));
}

/**
 * Create an ThisKeywordExpression from this XML element.
 */
private ThisKeywordExpression importThisKeyword(XMLElement element) throws XMLException {
    // Here the type is the first expression child of this element itself, with no wrapper element.
    ExecutableExpression expression = importFirstExpressionFromChildren(element);
    // A missing or non-type child gives null for this node.
    if (!(expression instanceof TypeExpression)) return null;
    return new ThisKeywordExpression((TypeExpression) expression);
}

/**
 * Create a TypeCastExpression from this XML element.
 */
private TypeCastExpression importTypeCast(XMLElement element) throws XMLException {
    ExecutableExpression leftHandSide = null;
    ExecutableExpression rightHandSide = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("type")) {
                leftHandSide = importFirstExpressionFromChildren(child);
            } else if (tagName.equals("expression")) {
                rightHandSide = importFirstExpressionFromChildren(child);
            }
        }
    }
    if ((!(leftHandSide instanceof TypeExpression)) || (rightHandSide == null)) return null;
    return new TypeCastExpression((TypeExpression) leftHandSide, rightHandSide);
}

/**
 * Create an TypeLiteralExpression from this XML element.
 */
private TypeLiteralExpression importTypeLiteral(XMLElement element) throws XMLException {
    ExecutableExpression expression = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("type")) {
                expression = importFirstExpressionFromChildren(child);
            }
        }
    }
    if (!(expression instanceof TypeExpression)) return null;
    return new TypeLiteralExpression((TypeExpression) expression);
}

/**
 * Create an VariableAccessExpression from this XML element.
 */
private VariableAccessExpression importVariableAccess(XMLElement element) throws XMLException {
    ExecutableExpression expression = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element and tag name
            XMLElement child = (XMLElement) nodes[index];
            String tagName = child.getTagName();
            if (tagName.equals("type")) {
                expression = importFirstExpressionFromChildren(child);
            }
        }
    }
    if (!(expression instanceof TypeExpression)) return null;
    return new VariableAccessExpression(
        (TypeExpression) expression,
        element.getValue("variableName"),
        element.getBooleanValue("canBeRenamed", true)
    );
}

/**
 * Create an VariableAccessExpression from this XML element that represents a variable access reference.
 */
private VariableAccessExpression importVariableAccessReference(XMLElement element) throws XMLException {
    int id = element.getIntValue("id", -1);
    // A reference resolves by position in the array built from the most recent "variables"
    // element, so that element must come before any expression that refers to it. Every reference
    // with the same id gets the very same object, not a copy. So assertion values imported for
    // each reference accumulate on that one shared variable.
    if ((id < 0) || (id >= this.variables.length)) return null;
    return this.variables[id];
}

/**
 * Extract the first ExecutableExpression found in the children of the given element.
 */
private ExecutableExpression importFirstExpressionFromChildren(XMLElement element) throws XMLException {
    // get all of the elements in the given element
    ExecutableExpression expression = null;
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element
            XMLElement child = (XMLElement) nodes[index];
            expression = importExpression(child);
            // The first child that imports to non-null wins, so unrecognised siblings ahead of it
            // are passed over rather than causing a failure.
            if (expression != null) return expression;
        }
    }
    return null;
}

/**
 * Extract all of the ExecutableExpressions found in the children of the given element.
 */
private ExecutableExpression[] importExpressionsFromChildren(XMLElement element) throws XMLException {
    // get all of the elements in the given element
    ArrayList expressions = new ArrayList();
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element
            XMLElement child = (XMLElement) nodes[index];
            ExecutableExpression expression = importExpression(child);
            // Children that import to null are skipped silently, so unknown tags (including
            // "assertionValues") vanish. The result can be shorter than the child list, or empty.
            if (expression != null) expressions.add(expression);
        }
    }
    return (ExecutableExpression[]) expressions.toArray(new ExecutableExpression[expressions.size()]);
}

/**
 * Extract all of the pattern values found in the children of the given element.
 */
private String[] importPatterns(XMLElement element) throws XMLException {
    // get all of the elements in the given element
    ArrayList patterns = new ArrayList();
    XMLNode[] nodes = element.getChildren();
    for (int index = 0; index < nodes.length; index++) {
        if (nodes[index] instanceof XMLElement) {
            // get the child element
            XMLElement child = (XMLElement) nodes[index];
            if (child.getTagName().equals("pattern")) {
                String pattern = child.getValue("value");
                // A pattern element without a value is skipped, so the result may be shorter than
                // the number of pattern elements, or empty.
                if (pattern != null) patterns.add(pattern);
            }
        }
    }
    return (String[]) patterns.toArray(new String[patterns.size()]);
}

}
