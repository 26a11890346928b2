/*
 * Turns the text of one contract tag into a DBCTag holding a condition and, for two-part tags, a
 * second text. parseTag first rewrites $result, $ret, $fixture and $pre(...) into plain
 * identifiers with replaceVariables, so the JDT expression parser accepts the text. It then parses
 * the rewritten text and runs validateExpression over each resulting tree. The DBCTag keeps the
 * original input text, because the rewrite only serves the parse. Problems are reported as an
 * ASTParsingException carrying Problem instances.
 */
package com.lanrivia.assist.eclipse.analysis.dbc;

import com.lanrivia.assist.eclipse.analysis.util.ASTParsingException;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class DBCUtilities
{
    private DBCUtilities()
    {
    }

    public static DBCTag parseTag(String input) throws ASTParsingException
    {
        int length = input.length();
        if (length == 0)
            throw new ASTParsingException(input, new IProblem[] {
                new Problem("Empty source")
            });
        // A tag such as "(a > 0, b)" is parsed as "x(a > 0, b)", so its one or two comma-separated
        // parts become call arguments. Text like "(a) && (b)" also starts and ends with a
        // parenthesis, but does not parse as one call, so it is parsed as a single expression.
        if (input.charAt(0) == '(' && input.charAt(length - 1) == ')')
        {
            // A parenthesized tag is parsed as the argument list of a dummy method call
            String source = replaceVariables(input);
            Expression expression = ASTParsingUtilities.parseExpression(new StringBuffer("x").append(source).toString(), -1, true);
            // A call with a receiver also fails this test: "(a).equals(b)" becomes
            // "x(a).equals(b)", whose receiver is x(a), so the whole input is parsed as one plain
            // expression instead.
            if (!(expression instanceof MethodInvocation) || ((MethodInvocation)expression).getExpression() != null)
                return new DBCTag(validateExpression(input, ASTParsingUtilities.parseExpression(source, 0, true)), null);
            if (expression instanceof MethodInvocation)
            {
                MethodInvocation invocation = (MethodInvocation)expression;
                List arguments = invocation.arguments();
                // With one argument the tag text is the whole input, parentheses included, for
                // example "(a > 0)".
                if (arguments.size() == 1)
                    return new DBCTag(validateExpression(input, (Expression)arguments.get(0)), null);
                if (arguments.size() == 2)
                {
                    // Each argument keeps its own text of the input. The input's comma is the one
                    // whose text before it becomes the source's text before the comma that ends the
                    // first argument.
                    Expression condition = (Expression)arguments.get(0);
                    int comma = source.indexOf(',', condition.getStartPosition() + condition.getLength());
                    int split = input.indexOf(',');
                    // Rewriting can shorten text ($result becomes result, a whole $pre(...)
                    // becomes temp), so the input and source commas sit at different indices. For
                    // "($pre(int, x) > 0, m)" the source is "(temp > 0, m)". The comma inside
                    // $pre( gives a prefix that does not rewrite to "(temp > 0", so the search
                    // moves on to the comma after 0.
                    while (!replaceVariables(input.substring(0, split)).equals(source.substring(0, comma)))
                        split = input.indexOf(',', split + 1);
                    // Both parts drop the outer parentheses and surrounding blanks, so "(a > 0,
                    // m)" yields the texts "a > 0" and "m".
                    return new DBCTag(validateExpression(input.substring(1, split).trim(), condition), validateExpression(input.substring(split + 1, length - 1).trim(), (Expression)arguments.get(1)));
                }
            }
            // Reached for a call with zero arguments, as in "()", or with three or more.
            throw new ASTParsingException(input, new IProblem[] {
                new Problem("Invalid syntax")
            });
        } else
        {
            // A tag without enclosing parentheses is parsed whole, and its tag text is the
            // unrewritten input.
            return new DBCTag(validateExpression(input, ASTParsingUtilities.parseExpression(replaceVariables(input), 0, true)), null);
        }
    }

    // Replaces the DBC variables ($result, $ret, $fixture, $pre(...)) with plain identifiers
    private static String replaceVariables(String source)
    {
        if (source == null)
            return null;
        int position = 0;
        int dollarIndex = indexOfVariable(source, position);
        // With no recognized variable the input is returned as it is, without building a buffer.
        if (dollarIndex < 0)
            return source;
        StringBuffer buffer = new StringBuffer();
        for (; dollarIndex >= 0; dollarIndex = indexOfVariable(source, position))
        {
            // Text between variables, including any $ that starts no recognized name, is copied
            // unchanged.
            buffer.append(source.substring(position, dollarIndex));
            if (source.startsWith("$result", dollarIndex))
            {
                buffer.append("result");
                position = dollarIndex + 7;
                continue;
            }
            if (source.startsWith("$ret", dollarIndex))
            {
                buffer.append("result");
                position = dollarIndex + 4;
                continue;
            }
            if (source.startsWith("$fixture", dollarIndex))
            {
                buffer.append("fixture");
                position = dollarIndex + 8;
                continue;
            }
            if (!source.startsWith("$pre", dollarIndex))
                return source;
            // The whole $pre(first, second) form becomes temp, so "$pre(int, x) > 0" becomes "temp
            // > 0". The scan skips to the opening parenthesis, then a comma, then the next closing
            // parenthesis. If any of the three is missing, the method returns the original source
            // with nothing rewritten, including variables already handled.
            buffer.append("temp");
            int openParen = source.indexOf('(', dollarIndex + 4);
            if (openParen < 0)
                return source;
            position = openParen + 1;
            int comma = source.indexOf(',', position);
            if (comma < 0)
                return source;
            position = comma + 1;
            int closeParen = source.indexOf(')', position);
            if (closeParen < 0)
                return source;
            position = closeParen + 1;
        }

        buffer.append(source.substring(position));
        return buffer.toString();
    }

    private static int indexOfVariable(String source, int start)
    {
        // Returns the index of the first $ at or after start that begins $result, $ret, $fixture
        // or $pre; other $ characters are skipped. Returns -1 once indexOf finds no further $.
        int dollarIndex = source.indexOf('$', start);
        for (; dollarIndex >= 0; dollarIndex = source.indexOf('$', dollarIndex + 1))
            if (source.startsWith("$result", dollarIndex) || source.startsWith("$ret", dollarIndex) || source.startsWith("$fixture", dollarIndex) || source.startsWith("$pre", dollarIndex))
                return dollarIndex;

        return dollarIndex;
    }

    private static String validateExpression(String source, Expression expression) throws ASTParsingException
    {
        // Collects a problem for every comparison node with extended operands, that is a chain
        // such as a < b < c, where a boolean result is compared again. Any problem makes the
        // method throw; otherwise it returns the given source text, which becomes the tag text.
        final ArrayList allProblems = new ArrayList();
        ASTVisitor visitor = new ASTVisitor() {

            public boolean visit(InfixExpression expression)
            {
                if (isRelationalOperator(expression.getOperator()) && expression.hasExtendedOperands())
                    allProblems.add(new Problem("Cannot compare boolean with numeric"));
                // Returning true keeps visiting child nodes, so chains nested inside other
                // expressions are found too.
                return true;
            }

            private boolean isRelationalOperator(InfixExpression.Operator operator)
            {
                return operator == org.eclipse.jdt.core.dom.InfixExpression.Operator.LESS_EQUALS || operator == org.eclipse.jdt.core.dom.InfixExpression.Operator.GREATER_EQUALS || operator == org.eclipse.jdt.core.dom.InfixExpression.Operator.LESS || operator == org.eclipse.jdt.core.dom.InfixExpression.Operator.GREATER || operator == org.eclipse.jdt.core.dom.InfixExpression.Operator.EQUALS || operator == org.eclipse.jdt.core.dom.InfixExpression.Operator.NOT_EQUALS;
            }

        
        };
        expression.accept(visitor);
        if (!allProblems.isEmpty())
            throw new ASTParsingException(source, (IProblem[])allProblems.toArray(new IProblem[allProblems.size()]));
        else
            return source;
    }

    /**
     * Minimal IProblem that carries only a message. It always reports itself as an error with zero
     * positions and ignores the position setters.
     */
    static class Problem
        implements IProblem
    {

        public int getID()
        {
            return 0;
        }

        public String[] getArguments()
        {
            return null;
        }

        public String getMessage()
        {
            return message;
        }

        public boolean isError()
        {
            return true;
        }

        public boolean isWarning()
        {
            return false;
        }

        public boolean isInfo()
        {
            return false;
        }

        public char[] getOriginatingFileName()
        {
            return null;
        }

        public int getSourceStart()
        {
            return 0;
        }

        public void setSourceStart(int pos)
        {
        }

        public int getSourceEnd()
        {
            return 0;
        }

        public void setSourceEnd(int pos)
        {
        }

        public int getSourceLineNumber()
        {
            return 0;
        }

        public void setSourceLineNumber(int lineNumber)
        {
        }

        private String message;

        public Problem(String message)
        {
            this.message = message;
        }
    }

}
