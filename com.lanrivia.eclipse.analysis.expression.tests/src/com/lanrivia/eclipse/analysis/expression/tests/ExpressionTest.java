/*
 * Builds expression trees by hand, renders them as Java source through getSource and
 * ExpressionCodeWriter, and runs them against a small ExecutionContext that resolves classes by
 * name and keeps variables in a map. The tests cover method invocations, the written form and
 * values of literals, reading an array element, literal equality, rewriting sequence arguments
 * into variables, how an exception from the called method is reported, and copyReplacing.
 */
package com.lanrivia.eclipse.analysis.expression.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExpressionTest {

    /**
     * Shared type expressions for the java.lang.String and int parameters of the invocations built
     * below.
     */
    private static final TypeExpression STRING = TypeExpression.forType("java.lang", "String");
    private static final TypeExpression INT = TypeExpression.forPrimitiveType("int");

    /** Runs expressions with the classes of this bundle and a map of variables. */
    private static class Context implements ExecutionContext {
        private final Map variables = new HashMap();

        /**
         * Primitive names map to their class objects, because Class.forName throws
         * ClassNotFoundException for a name like "int". Every other name goes to Class.forName,
         * which uses this class's loader.
         */
        public Class getClass(String className) throws ClassNotFoundException {
            Class primitive = (Class) Map.of("int", int.class, "long", long.class, "boolean", boolean.class,
                "char", char.class, "byte", byte.class, "void", void.class).get(className);
            return primitive != null ? primitive : Class.forName(className);
        }

        public ExecutionResult getThis() {
            // There is no receiver here, so expressions that ask for this get null.
            return null;
        }

        public ExecutionResult getVariable(VariableAccessExpression variable) throws ExecutionException {
            // Asking for a variable that was never set fails with an ExecutionException carrying
            // the variable's name, instead of returning null.
            if (!variables.containsKey(variable))
                throw new ExecutionException(new IllegalStateException(variable.getVariableName()));
            return (ExecutionResult) variables.get(variable);
        }

        public void setVariable(VariableAccessExpression variable, ExecutionResult value) {
            // The keys are the expression objects themselves, so a lookup finds a value only
            // through the equals and hashCode of VariableAccessExpression.
            variables.put(variable, value);
        }
    }

    private static ExecutableExpression substring(ExecutableExpression target, ExecutableExpression[] arguments) {
        // Declares String.substring(int, int) with String as both the declaring type and the
        // result type, no type arguments, and the given receiver and arguments.
        return MethodInvocationExpression.forInstanceMethod(STRING, STRING, "substring", new TypeExpression[] {INT, INT},
            target, arguments, TypeExpression.EMPTY_ARRAY);
    }

    private static String write(ExecutableExpression expression) {
        CodeWriter out = new CodeWriter(null);
        new ExpressionCodeWriter(out, new CompilationContext(null)).writeExpression(expression);
        return out.getString();
    }

    @Test
    public void invocationWritesAsJavaAndExecutes() throws Exception {
        ExecutableExpression call = substring(ExecutableExpression.forValue("hello"),
            new ExecutableExpression[] {ExecutableExpression.forValue(1), ExecutableExpression.forValue(3)});
        assertEquals("\"hello\".substring(1, 3)", call.getSource());
        // Renders through the code writer as well as getSource, so both paths are checked against
        // the same expected text.
        assertEquals("\"hello\".substring(1, 3)", write(call));
        // "hello".substring(1, 3) takes the characters at indexes 1 and 2, giving "el".
        assertEquals("el", call.execute(new Context()).getResultValue());

        ExecutableExpression max = MethodInvocationExpression.forStaticMethod(TypeExpression.forType("java.lang", "Math"),
            INT, "max", new TypeExpression[] {INT, INT},
            new ExecutableExpression[] {LiteralExpression.forValue(3), LiteralExpression.forValue(7)}, TypeExpression.EMPTY_ARRAY);
        // A static call is written with the simple class name, "Math.max(3, 7)", not
        // java.lang.Math.
        assertEquals("Math.max(3, 7)", write(max));
        assertEquals(Integer.valueOf(7), max.execute(new Context()).getResultValue());
    }

    @Test
    public void literalsAreWrittenAsValidJavaAndExecuteToTheirValue() throws Exception {
        assertEquals("\"a\\\"b\\n\\u00e9\\\\\"", LiteralExpression.forValue("a\"b\n\u00e9\\").getSource());
        assertEquals("'\\''", LiteralExpression.forValue('\'').getSource());
        assertEquals("5L", LiteralExpression.forValue(5L).getSource());
        assertEquals("1.5F", LiteralExpression.forValue(1.5f).getSource());
        // Java has no literal suffix for byte, so a byte is written as a cast of the int literal.
        assertEquals("(byte) 5", LiteralExpression.forValue((byte) 5).getSource());
        assertEquals("null", LiteralExpression.NULL_VALUE.getSource());

        ExecutionResult character = LiteralExpression.forValue('x').execute(new Context());
        // A char literal keeps the primitive char class as its result class, while its value comes
        // back boxed as a Character.
        assertEquals(char.class, character.getResultClass());
        assertEquals(Character.valueOf('x'), character.getResultValue());
        assertEquals(Byte.valueOf((byte) 5), ((LiteralExpression) LiteralExpression.forValue((byte) 5)).getPrimitiveValue());
        // getPrimitiveValue returns the plain string, without quotes or escapes.
        assertEquals("a\"b", ((LiteralExpression) LiteralExpression.forValue("a\"b")).getPrimitiveValue());
        // a cast of null looks at the literal's class
        assertNull(new TypeCastExpression(STRING, LiteralExpression.NULL_VALUE).execute(new Context()).getResultValue());
    }

    @Test
    public void aNullElementOfAnArrayReadsAsNull() throws Exception {
        // new String[1] holds a single null element, and reading index 0 must give null rather
        // than fail.
        ExecutableExpression element = new ArrayAccessExpression(STRING, new ArrayCreationExpression(STRING, new int[] {1}),
            LiteralExpression.forValue(0));
        assertNull(element.execute(new Context()).getResultValue());
    }

    @Test
    public void literalsCompareByValueAndType() {
        assertTrue(LiteralExpression.NULL_VALUE.isNull());
        assertFalse(LiteralExpression.forValue("null").isNull());
        // A literal built from its type name and source text equals the TRUE_VALUE constant.
        assertEquals(LiteralExpression.TRUE_VALUE, new LiteralExpression("boolean", "true"));
        // Equality includes the type: int 5 differs from long 5 and from short 5.
        assertFalse(LiteralExpression.forValue(5).equals(LiteralExpression.forValue(5L)));
        assertFalse(LiteralExpression.forValue(5).equals(LiteralExpression.forValue((short) 5)));
    }

    @Test
    public void sequenceArgumentsRunBeforeTheCall() throws Exception {
        ExpressionSequence argument = new ExpressionSequence(new ExecutableExpression[] {LiteralExpression.forValue(2)});
        ExecutableExpression call = substring(LiteralExpression.forValue("abcdef"),
            new ExecutableExpression[] {argument, LiteralExpression.forValue(4)});

        // Because one argument is itself a sequence, the factory returns a sequence instead of a
        // bare invocation. Its last part is the call, and that argument has been replaced by a
        // variable access.
        assertTrue(call instanceof ExpressionSequence);
        ExecutableExpression[] parts = ((ExpressionSequence) call).getExpressions();
        MethodInvocationExpression invocation = (MethodInvocationExpression) parts[parts.length - 1];
        assertTrue(invocation.getArgumentExpressions()[0] instanceof VariableAccessExpression);
        // The variable must be set in the context before the call reads it, since getVariable
        // throws otherwise; "abcdef".substring(2, 4) then gives "cd".
        assertEquals("cd", call.execute(new Context()).getResultValue());
    }

    @Test
    public void exceptionOfTheCalledMethodIsReportedAsItself() {
        ExecutableExpression parse = MethodInvocationExpression.forStaticMethod(TypeExpression.forType("java.lang", "Integer"),
            INT, "parseInt", new TypeExpression[] {STRING}, new ExecutableExpression[] {LiteralExpression.forValue("x")},
            TypeExpression.EMPTY_ARRAY);
        try {
            parse.execute(new Context());
            fail();
        } catch (ExecutionException expected) {
            // parseInt("x") throws NumberFormatException inside the called method, so the
            // exception is not internal and its base exception is the original
            // NumberFormatException.
            assertFalse(expected.isInternal());
            assertTrue(expected.getBaseException() instanceof NumberFormatException);
        }
    }

    @Test
    public void copyReplacingCopiesOnlyWhenSomethingChanges() {
        ExecutableExpression one = LiteralExpression.forValue(1);
        ExecutableExpression call = substring(LiteralExpression.forValue("hello"),
            new ExecutableExpression[] {one, LiteralExpression.forValue(3)});
        // The expression to replace, a literal 9, does not occur in the tree, so the same instance
        // comes back.
        assertSame(call, call.copyReplacing(LiteralExpression.forValue(9), one));
        ExecutableExpression copy = call.copyReplacing(one, LiteralExpression.forValue(2));
        // Replacing the first argument produces a new expression object, and the original call is
        // left as it was.
        assertNotSame(call, copy);
        assertEquals("\"hello\".substring(2, 3)", copy.getSource());
    }
}
