package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.SourceCodeUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.FormattingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 *  Base class for auditors that check the source code of a compilation unit.
 *  It provides support for adding violations, accessing the source of AST
 *  nodes, locating source ranges to highlight and setting resolution
 *  parameters.
 *
 *  <p>An auditor may directly add in-memory violations via
 *  <code>addViolation()</code>.
 */
public abstract class AbstractCodeAuditor extends CompilationUnitAnalyzer
                                          implements ResolutionParameterNames	
{
	/**  The system end of line. */
	public static final String DEFAULT_END_OF_LINE	= System.getProperty("line.separator", "\n");

	/**
	 *  Initializes this auditor.
	 *
	 *  @param actorContext  the analysis context to associate with this auditor
	 *  @param analysisItem  the analysis item to associate with this auditor
	 */
	public AbstractCodeAuditor(AnalysisContext actorContext, AnalysisItem analysisItem)
	{
		super(actorContext, analysisItem);
	}

	/**
	 *  Convenience method that returns the auditor context. This is done to avoid
	 *  having to cast to an <code>AuditContext</code> throughout the auditor.
	 *
	 *  @return  the auditor context associated with this actor
	 */
	public AuditContext getAuditContext()
	{
		// Fails with a ClassCastException if this auditor was given a context that is not an
		// AuditContext.
		return (AuditContext)getContext();
	}

	/**
	 *  Returns the compilation unit of the audit context.
	 *
	 *  @return  the compilation unit associated with this auditor
	 */
	public ICompilationUnit getCompilationUnit()
	{
		return getAuditContext().getCompilationUnit();
	}

	/**
	 *  Adds an audit violation for this audit run.
	 *
	 *  @param violation  the audit violation to add
	 */
	public void addViolation(AuditViolation violation)
	{
		getAuditContext().addViolation(violation);
	}

	/** Adds an incomplete bindings audit violation. */
	public void addIncompleteBindingsViolation()
	{
		getAuditContext().addIncompleteBindingsViolation();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Source Access
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Returns the source associated with the specified node. If the source cannot
	 *  be accessed, an empty string is returned.
	 *
	 *  @param  node  the ASTNode to return the source for
	 *  @return the source associated with the specified node
	 */
	protected String getSource(ASTNode node)
	{
		int start	= node.getStartPosition();
		// A negative start means the node has no recorded source position; the empty string is
		// returned then.
		if (start < 0) return "";

		// end is exclusive, so the substring is exactly getLength() characters.
		int end	= start + node.getLength();

		String source	= getAuditContext().getSource();
		if (source == null) return "";

		return source.substring(start, end);
	}

	/**
	 *  Returns the source of an expression that a method call is to be made on, in
	 *  parentheses when it would not bind as a receiver (an operator expression or a
	 *  cast).
	 *
	 *  @param  expression  the expression that receives the call
	 *  @return  the source to put before the call
	 */
	protected String getReceiverSource(Expression expression)
	{
		String source = getSource(expression);
		if (expression instanceof InfixExpression || expression instanceof CastExpression)
			return "(" + source + ")";
		return source;
	}

	/**
	 *  Returns the source from the beginning of the line containing the specified
	 *  node to the end of the line containing it.
	 *
	 *  @param  node  the ASTNode to return the source for
	 *  @return  the source associated with a node and its enclosing lines
	 */
	protected String getLinesContaining(ASTNode node)
	{
		int start	= node.getStartPosition();
		if (start < 0) return "";

		int end	= start + node.getLength();

		String source	= getAuditContext().getSource();
		if (source == null) return "";

		// Start walks back to just after the previous line terminator and end forward to the next
		// one, which stays excluded. For "a\n  foo();\nb" with the node "foo()" at 4, the result
		// is "  foo();" (indexes 2 to 10).
		for (	;
				start > 0 && !isLineTerminator(source.charAt(start - 1));
				start--
			);

		for (	;
				end < source.length() && !isLineTerminator(source.charAt(end));
				end++
			);

		return source.substring(start, end);
	}

	/**
	 *  Returns the source between the end of the first node and the start of the
	 *  second node. If the source cannot be accessed, an empty string is
	 *  returned.
	 *
	 *  @param  first   the first ASTNode
	 *  @param  second  the second ASTNode
	 *  @return  the source between the two nodes
	 */
	protected String getSourceBetween(ASTNode first, ASTNode second)
	{
		// The range runs from one past the first node's last character up to, but not including,
		// the second node's first character.
		int start	= first.getStartPosition() + first.getLength();
		if (start < 0) return "";

		int end	= second.getStartPosition();

		String source	= getAuditContext().getSource();
		if (source == null) return "";

		return source.substring(start, end);
	}

	/**
	 *  Returns the source between the two points. If the source cannot be
	 *  accessed, an empty string is returned.
	 *
	 *  @param  start  the starting source index of the range to retrieve
	 *  @param  end    the ending source index of the range to retrieve
	 *  @return  the source between the two points
	 */
	protected String getSourceBetween(int start, int end)
	{
		String source	= getAuditContext().getSource();
		if (source == null) return "";

		return source.substring(start, end);
	}

	/**
	 *  Returns the end of line used by the provided node's source code.
	 *
	 *  @param  node  the ASTNode to retrieve the end of line for
	 *  @return  the end of line used by the node's source code
	 */
	public String getEndOfLine(ASTNode node)
	{
		// Only the node's own text is examined, so a node that has no source position yields
		// whatever the utility returns for an empty string.
		return SourceCodeUtilities.getEndOfLineForSource(getSource(node));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Convenience Methods For Deriving Certain Source Positions
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Convenience method that returns the range of the visibility modifier for
	 *  the specified field.
	 *
	 *  @param  node  the field declaration to return the visibility modifier for
	 *  @return  the range of the visibility modifier
	 */
	protected CharacterRange getRangeOfVisibilityModifier(FieldDeclaration node)
	{
		return getRangeOfVisibilityModifier(getSource(node), node.getModifiers(), node.getStartPosition());
	}

	/**
	 *  Convenience method that returns the range of the visibility modifier for
	 *  the specified method.
	 *
	 *  @param  node  the method declaration to return the visibility modifier for
	 *  @return  the range of the visibility modifier
	 */
	protected CharacterRange getRangeOfVisibilityModifier(MethodDeclaration node)
	{
		return getRangeOfVisibilityModifier(getSource(node), node.getModifiers(), node.getStartPosition());
	}

	/**
	 *  Convenience method that returns the range of the visibility modifier for
	 *  the specified type.
	 *
	 *  @param  node  the type declaration to return the visibility modifier for
	 *  @return  the range of the visibility modifier
	 */
	protected CharacterRange getRangeOfVisibilityModifier(AbstractTypeDeclaration node)
	{
		return getRangeOfVisibilityModifier(getSource(node), node.getModifiers(), node.getStartPosition());
	}

	/**
	 *  Convenience method that returns the range of visibility modifiers for the
	 *  specified source.
	 *
	 *  @param  source     the source code to return the visibility modifier for
	 *  @param  modifiers  the binding modifiers
	 *  @param  offset     the source code offset
	 *  @return  the range of the visibility modifier
	 */
	protected CharacterRange getRangeOfVisibilityModifier(String source, int modifiers, int offset)
	{
		String modifier;
		// The source is the declaration's own text, so indexes found in it are relative and offset
		// turns them into document positions.
		int start	= skipWhiteSpace(source, 0);

		if (Modifier.isPublic(modifiers))			modifier	= "public";
		else if (Modifier.isProtected(modifiers))	modifier	= "protected";
		else if (Modifier.isPrivate(modifiers))		modifier	= "private";
		else return new CharacterRange(start + offset, start + offset);

		int source_length	= source.length() - modifier.length();
		for (int i = start; i <= source_length; i = skipWhiteSpace(source, i + 1))
		{
			if (source.startsWith(modifier, i))
			{
				int newOffset = i + offset;
				return new CharacterRange(newOffset, newOffset + modifier.length());
			}
		}
		return new CharacterRange(start + offset, start + offset);
	}

	/**
	 *  Returns the index of the specified modifier within the provided source
	 *  code. The beginning of the source is returned if the modifier is not able
	 *  to be located.
	 *
	 *  @param  source    the source code contained within the modifier
	 *  @param  modifier  the modifier to return the index of
	 *  @return  the index of the modifier
	 */
	protected int getIndexOfModifier(String source, String modifier)
	{
		// Indexes are relative to the given source. When the modifier is absent, the first index
		// outside whitespace and comments is returned rather than -1.
		int start	= skipWhiteSpace(source, 0);
		int source_length	= source.length() - modifier.length();
		for (int i = start; i <= source_length; i = skipWhiteSpace(source, i + 1))
		{
			if (source.startsWith(modifier, i))
				return i;
		}
		return start;
	}

	/**
	 *  Returns the index of the next character in the specified source, starting
	 *  from the specified index, that is neither whitespace nor part of a comment.
	 *
	 *  @param  source  the source to locate the next non-whitespace index within
	 *  @param  start   the starting index
	 *  @return  the index of the next non-whitespace character
	 */
	protected int skipWhiteSpace(String source, int start)
	{
		// Block comments and line comments count as whitespace here, so callers searching for
		// keywords never match text inside a comment. An unclosed block comment consumes the rest
		// of the source.
		int s_last_index	= source.length();
		boolean inComment	= false;

		int i = start;
		for (; i < s_last_index; i++)
		{
			char ch = source.charAt(i);

			if (inComment)
			{
				if (ch == '*' && i + 1 < s_last_index && source.charAt(i + 1) == '/')
				{
					i++;
					inComment	= false;
				}
			}

			else if (ch == '/' && i + 1 < s_last_index && source.charAt(i + 1) == '*')
			{
				i++;
				inComment	= true;
			}

			else if (ch == '/' && i + 1 < s_last_index && source.charAt(i + 1) == '/')
			{
				i	+= 2;
				// The loop stops on the line terminator without consuming it; the for loop's own
				// increment then steps past it.
				while (i < s_last_index && source.charAt(i) != '\r' && source.charAt(i) != '\n')
				{
					i++;
				}
			}

			else if (!Character.isWhitespace(ch))
				return i;
		}
		// When only whitespace and comments remain, the source length is returned, which lies
		// beyond every caller's loop bound and so reads as not found.
		return i;
	}

	/**
	 *  Returns the IJavaElement associated with the node.
	 *
	 *  @param  node  the ASTNode to return the java element for.
	 *  @return  the java element associated with the node
	 */
	protected IJavaElement getJavaElement(ASTNode node)
	{
		return ASTNodeUtilities.getJavaElement(getCompilationUnit(), node);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Convenience Methods For Setting Resolution Parameters
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Sets the resolution parameters required to resolve an element. It is assumed
	 *  the node has been determined to be deletable.
	 *
	 *  <p>Note: The default implementation of this method attempts to expand the
	 *           range to delete based on the type of element that it is.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the node to set the resolve parameters for
	 */
	protected void addResolutionToDelete(AuditViolationImpl violation, ASTNode node)
	{
		// Catch Clause - need to handle specially
		if (isCatchClause(node))
		{
			addResolutionToDeleteCatchClause(violation, (CatchClause)node);
		}
		// Finally Clause - need to handle specially
		else if (isFinallyClause(node))
		{
			addResolutionToDeleteFinallyClause(violation, (Block) node);
		}
		// Variable Declaration - may be lots of them in a declaration statement
		else if (isVariableDeclaration(node))
		{
			addResolutionToDeleteVariableDeclaration(violation, (VariableDeclarationFragment) node);
		}
		// Implemented Interface - may be lots in the 'implements' list
		else if (isImplementedInterface(node))
		{
			addResolutionToDeleteImplementedInterface(violation, node);
		}
		// Default case
		else
		{
			// A node matching none of the checks above is deleted by its exact source range, with
			// no surrounding whitespace.
			int start	= node.getStartPosition();
			int end		= start + node.getLength() - 1;

			// replacementEnd is inclusive here (start + length - 1), whereas the ranges and
			// listElementEnd values built elsewhere in this class use start + length.
			violation.setResolutionParameter("replacementStart",	new Integer(start));
			violation.setResolutionParameter("replacementEnd",		new Integer(end));
			violation.setResolutionParameter("replacementText",		"");
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Catch Clause Related Resolution Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Indicates if the specified node is a catch clause.
	 *
	 *  @param  node  the ASTNode to check
	 *  @return <code>true</code> if the node specified identifies a catch clause
	 */
	protected boolean isCatchClause(ASTNode node)
	{
		return (node instanceof CatchClause);
	}

	/**
	 *  Adds resolution parameters for a catch clause. This may result in deleting
	 *  the containing try statement if the catch clause is the only catch clause
	 *  within it and there is no finally clause.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the catch clause to set the resolve parameters for
	 */
	protected void addResolutionToDeleteCatchClause(AuditViolationImpl violation, CatchClause node)
	{
		TryStatement	try_statement	= (TryStatement)node.getParent();

		// If this is the only catch clause and there is no finally clause, delete
		// the entire try statement.
		if (try_statement.catchClauses().size() == 1 && try_statement.getFinally() == null)
		{
			addResolutionToDeleteTryStatement(violation, try_statement);
		}
		else
		{
			// Determine the start and end of the region to replace
			int start			= node.getStartPosition();
			int end				= start + node.getLength() - 1;
			String source		= getAuditContext().getSource();
			int documentLength	= source.length();

			// Expand the deletion region over the preceding white space
			start--;
			while (start < documentLength && Character.isWhitespace(source.charAt(start)))
				start--;

			// Back up one so that we don't include the char that ended the loop
			start++;

			violation.setResolutionParameter("replacementStart",	new Integer(start));
			violation.setResolutionParameter("replacementEnd",		new Integer(end));
			violation.setResolutionParameter("replacementText",		"");
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Try/Catch Statement Related Resolution Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Adds resolution parameters for a try statement. Deleting a try statement
	 *  retains the contents of its block, unindenting it as appropriate.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the try statement to set the resolve parameters for
	 */
	protected void addResolutionToDeleteTryStatement(AuditViolationImpl violation, TryStatement node)
	{
		String source = getAuditContext().getSource();
		if (source == null)
		{
			// Without the source no ranges can be computed, so the violation gets no resolution
			// parameters and only a log entry is written.
			Logger.log(	"Could not access source for "
						+ getAuditContext().getCurrentTarget().getName()
						+ " while adding resolution to delete try statement");
			return;
		}

		Block block	= node.getBody();

		// Determine the replacement start and end points
		int replacementStart	= extendLeft(source, node.getStartPosition());
		int replacementEnd		= extendRight(source, node.getStartPosition() + node.getLength());

		// Get the particular lines to process
		String tryPrefixText	= source.substring(replacementStart, replacementEnd + 1);

		// The deletion range needs to end after the final line before the contents
		while (	replacementEnd > 0 &&
				(	source.charAt(replacementEnd) == '\r' ||
					source.charAt(replacementEnd) == '\n'	)	)
		{
			replacementEnd--;
		}

		// Get the block text without the braces
		int block_start	= block.getStartPosition();
		int block_end	= block_start + block.getLength() - 1;
		// The plus one skips the opening brace; the substring end excludes the closing brace and
		// the single character just before it.
		String blockPrefixText	= source.substring(block_start + 1, block_end - 1);

		// Setup the prefix text without any leading or trailing blank lines
		blockPrefixText	= trimBlankLines(blockPrefixText);

		int tryIndentation		= FormattingUtils.getMinimumIndentation(tryPrefixText, false);
		int blockIndentation	= FormattingUtils.getMinimumIndentation(blockPrefixText, true);

		// Body lines are shifted left by the difference of the two indentations. With try at 4
		// columns and its body at 8, each body line loses 4 columns and lands at the try's old
		// level.
		String replacementText	= FormattingUtils.trimIndentation(blockPrefixText, blockIndentation - tryIndentation, true);

		// Determine the start & end points for the replacement
		violation.setResolutionParameter("replacementStart",	new Integer(replacementStart));
		violation.setResolutionParameter("replacementEnd",		new Integer(replacementEnd));
		violation.setResolutionParameter("replacementText",		replacementText);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Finally Clause Related Resolution Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Indicates if the specified node is a finally clause.
	 *
	 *  @param  node  the ASTNode to check
	 *  @return <code>true</code> if the node specified identifies a finally clause
	 */
	protected boolean isFinallyClause(ASTNode node)
	{
		ASTNode parent = node.getParent();

		// The try body is also a Block whose parent is the TryStatement, so the identity check
		// against getFinally() is what tells a finally block apart from the body.
		if (node instanceof Block && parent instanceof TryStatement && ((TryStatement)parent).getFinally() == node)
			return true;

		return false;
	}

	/**
	 *  Adds resolution parameters for a finally clause. This will result in
	 *  deleting the containing try statement if there are no catch clauses within
	 *  it.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the finally clause to set the resolve parameters for
	 */
	protected void addResolutionToDeleteFinallyClause(AuditViolationImpl violation, Block node)
	{
		TryStatement try_statement	= (TryStatement)node.getParent();

		// Same rule as for catch clauses: with no catch clause the try would be left with nothing
		// after its body, so the whole statement is unwrapped.
		if (try_statement.catchClauses().size() == 0)
		{
			addResolutionToDeleteTryStatement(violation, try_statement);
		}
		else
		{
			// Determine the start and end of the region to replace, from the end of the last
			// catch clause so that the finally keyword is included
			CatchClause lastCatch	= (CatchClause)try_statement.catchClauses().get(try_statement.catchClauses().size() - 1);
			int start	= lastCatch.getStartPosition() + lastCatch.getLength();
			int end		= node.getStartPosition() + node.getLength() - 1;

			violation.setResolutionParameter("replacementStart",	new Integer(start));
			violation.setResolutionParameter("replacementEnd",		new Integer(end));
			violation.setResolutionParameter("replacementText",		"");
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Variable Declaration Related Resolution Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Indicates if the specified node is a variable declaration fragment.
	 *
	 *  @param  node  the ASTNode to check
	 *  @return <code>true</code> if the node specified identifies a variable
	 *                                                  declaration
	 */
	protected boolean isVariableDeclaration(ASTNode node)
	{
		return node instanceof VariableDeclarationFragment;
	}

	/**
	 *  Adds resolution parameters for a variable declaration. It is assumed this
	 *  valid code and can be deleted.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the variable declaration to set the resolve
	 *                                                  parameters for
	 */
	protected void addResolutionToDeleteVariableDeclaration(AuditViolationImpl violation, VariableDeclarationFragment node)
	{
		int start	= 0;
		int end		= 0;

		// The way the deletion should be determined depends on how many
		// declarations there are within the fragment, .. etc.
		ASTNode parent	= node.getParent();
		// A declaration holding a single fragment is removed whole, with its type, modifiers and
		// semicolon, since removing only the fragment would leave an incomplete declaration such
		// as "int ;".
		if (parent instanceof VariableDeclarationStatement &&
			((VariableDeclarationStatement)parent).fragments().size() == 1	)
		{
			start	= parent.getStartPosition();
			end		= start + parent.getLength() - 1;
		}
		else if (	parent instanceof FieldDeclaration &&
					((FieldDeclaration)parent).fragments().size() == 1	)
		{
			start	= parent.getStartPosition();
			end		= start + parent.getLength() - 1;
		}
		else
		{
			start		= node.getStartPosition();
			end			= start + node.getLength() - 1;

			String source			= getAuditContext().getSource();
			// A fragment with a comma before it is removed together with that comma and the
			// whitespace between them. For "int a, b;", deleting b at index 7 walks start back
			// over the space to 6, then onto the comma at 5, so ", b" goes and "int a;" remains.
			char preceedingChar		= source.charAt(start - 1);
			while (Character.isWhitespace(preceedingChar))
			{
				start--;
				preceedingChar	= source.charAt(start - 1);
			}

			if (preceedingChar == ',')
				start--;
			else
			{
				// With no comma before it, the fragment is the first in its list, so the comma
				// after it is taken instead. start returns to the fragment and end walks over
				// trailing whitespace. The comma is included only if it is the next non-blank
				// character; otherwise end falls back to the fragment's own last character.
				char nextChar	= source.charAt(end + 1);

				start	= node.getStartPosition();
				while (Character.isWhitespace(nextChar))
				{
					end++;
					nextChar	= source.charAt(end + 1);
				}

				if (nextChar == ',')
					end++;
				else
					end	= start + node.getLength() - 1;
			}
		}

		violation.setResolutionParameter("replacementStart",	new Integer(start));
		violation.setResolutionParameter("replacementEnd",		new Integer(end));
		violation.setResolutionParameter("replacementText",		"");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Implemented Interface Related Resolution Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Indicates if the specified node is an implemented interface.
	 *
	 *  @param  node  the ASTNode to check
	 *  @return <code>true</code> if the node specified identifies an interface
	 *                                                  implemented by a class
	 */
	protected boolean isImplementedInterface(ASTNode node)
	{
		ASTNode parent = node.getParent();

		if (parent instanceof TypeDeclaration)
		{
			TypeDeclaration type	= (TypeDeclaration)parent;
			// Only a class's implements list counts; names in an interface's extends list are not
			// treated as implemented interfaces here.
			if (!type.isInterface() && type.superInterfaceTypes().contains(node))
				return true;
		}

		return false;
	}

	/**
	 *  Adds resolution parameters for an implemented interface. This will result in
	 *  deleting the implemented interfaces from the 'implements' interface list.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the interface to set the resolve parameters for
	 */
	protected void addResolutionToDeleteImplementedInterface(AuditViolationImpl violation, ASTNode node)
	{
		addResolutionToDeleteImplementedInterface(violation, "", node);
	}

	/**
	 *  Adds resolution parameters for an Implemented Interface. This will result in
	 *  deleting the implemented interfaces from the 'implements' interface list.
	 *
	 *  @param  violation   the violation that contains the resolution parameters
	 *  @param  prefixName  the prefix name to use for each resolution parameter
	 *  @param  node        the interface to set the resolve parameters for
	 */
	protected void addResolutionToDeleteImplementedInterface(AuditViolationImpl violation, String prefixName, ASTNode node)
	{
		// prefixName lets one violation carry several sets of these parameters, each under its own
		// name prefix; the two-argument form uses no prefix.
		int start = node.getStartPosition();
		TypeDeclaration type = (TypeDeclaration)node.getParent();

		violation.setResolutionParameter(prefixName + "listElementStart",		new Integer(start));
		// Unlike replacementEnd, listElementEnd is one past the element's last character.
		violation.setResolutionParameter(prefixName + "listElementEnd",			new Integer(start + node.getLength()));
		violation.setResolutionParameter(prefixName + "listSeparator",			new Character(','));
		// The keyword follows the declaring type, so an interface passed directly to this overload
		// gets extends.
		violation.setResolutionParameter(prefixName + "listPrefix",				type.isInterface() ? "extends" : "implements");
		violation.setResolutionParameter(prefixName + "recommendationParam1",	getSource(node));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Widget Style Resolution Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Adds resolution parameters for deleting a widget style.
	 *
	 *  @param  violation  the violation that contains the resolution parameters
	 *  @param  node       the node representing the style to delete
	 */
	protected void addResolutionToDeleteWidgetStyle(AuditViolationImpl violation, QualifiedName node)
	{
		addResolutionToDeleteWidgetStyle(violation, "", node);
	}

	/**
	 *  Adds resolution parameters for deleting a widget style.
	 *
	 *  @param  violation   the violation that contains the resolution parameters
	 *  @param  prefixName  the prefix name to use for each resolution parameter
	 *  @param  node        the node representing the style to delete
	 */
	protected void addResolutionToDeleteWidgetStyle(AuditViolationImpl violation, String prefixName, QualifiedName node)
	{
		String nullStyle = "SWT.NONE";

		// DND styles use their own null style
		if (ASTNodeUtilities.toString(node.getQualifier()).equals("DND"))
			nullStyle = "DND.DROP_NONE";

		violation.setResolutionParameter(prefixName + "listElementStart",		new Integer(node.getStartPosition()));
		violation.setResolutionParameter(prefixName + "listElementEnd",			new Integer(node.getStartPosition() + node.getLength()));
		// Styles are combined with '|', unlike the comma-separated implements list.
		violation.setResolutionParameter(prefixName + "listSeparator",			new Character('|'));
		violation.setResolutionParameter(prefixName + "listNullElement",		nullStyle);
		violation.setResolutionParameter(prefixName + "recommendationParam1",	ASTNodeUtilities.toString(node));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Source Manipulation Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Expands the starting index to the beginning of its line if only whitespace
	 *  precedes it on that line.
	 *
	 *  @param  source      the source code to search within
	 *  @param  startIndex  the index within the source code to begin the search
	 *  @return  the beginning of the line, or the starting index if it cannot be extended
	 */
	protected int extendLeft(String source, int startIndex)
	{
		int lineStart	= SourceCodeUtilities.beginningOfLineContaining(source, startIndex);

		// If everything before the index on its line is blank, the line start is returned so the
		// indentation is included in the deletion.
		if (lineStart < startIndex && source.substring(lineStart, startIndex - 1).trim().length() == 0)
			return lineStart;

		return startIndex;
	}

	/**
	 *  Expands the starting index to the right over the rest of its line and any
	 *  following line terminators, if only whitespace follows it on that line.
	 *
	 *  @param  source      the source code to search within
	 *  @param  startIndex  the index within the source code to begin the search
	 *  @return  the extended index, or the starting index if it cannot be extended
	 */
	protected int extendRight(String source, int startIndex)
	{
		// Get the line end - the char right before it ends the line
		int lineEnd	= SourceCodeUtilities.endOfLineContaining(source, startIndex) - 1;

		// The end moves only when the rest of the line is blank, and then past any further line
		// terminators, so trailing blank lines are absorbed. The result never goes beyond the last
		// index of the source.
		if (lineEnd > startIndex && source.substring(startIndex + 1, lineEnd).trim().length() == 0)
		{
			// Find the first non-blank line
			int sourceEnd	= source.length() - 1;
			lineEnd	+= 2;
			if (lineEnd > sourceEnd) return lineEnd - 1; // At the end of the source

			char ch	= source.charAt(lineEnd);
			while (ch == '\r' || ch == '\n')
			{
				lineEnd++;
				if (lineEnd > sourceEnd) return lineEnd - 1;
				ch	= source.charAt(lineEnd);
			}

			return lineEnd - 1;
		}
		return startIndex;
	}

	/**
	 *  Trims all blank lines from the start and end of a block of text.
	 *
	 *  @param  text  the text to trim
	 *  @return  the text with no leading or trailing new lines
	 */
	protected String trimBlankLines(String text)
	{
		// readLine splits on \n, \r and \r\n, and the lines are rejoined with '\n' only, so the
		// result uses '\n' whatever the source used. Blank lines between non-blank ones are kept.
		BufferedReader reader	= new BufferedReader(new StringReader(text));
		StringBuffer buffer		= new StringBuffer();
		ArrayList lines			= new ArrayList();

		// Read into an array for efficient index-based access to lines
		try
		{
			String line = reader.readLine();
			while (line != null)
			{
				lines.add(line);
				line = reader.readLine();
			}
		}
		catch (IOException e)
		{
		}

		// First remove blank lines at the beginning of the text
		while (!lines.isEmpty() && ((String)lines.get(0)).trim().length() == 0)
		{
			lines.remove(0);
		}

		// Now remove the ones at the end
		for (int i = lines.size() - 1; i >= 0; i--)
		{
			if (((String)lines.get(i)).trim().length() == 0)
				lines.remove(i);
			else
				break;
		}

		// Finally append the lines to the string buffer
		for (int i = 0; i < lines.size(); i++)
		{
			if (i > 0) buffer.append('\n');
			buffer.append(lines.get(i));
		}

		return buffer.toString();
	}

	/**
	 *  Indicates if the block is empty.
	 *
	 *  @param  block              the block to check
	 *  @param  allowsCommentOnly  whether a comment inside the block makes it non-empty
	 *  @return                    <code>true</code> if the block is empty
	 */
	protected boolean isEmptyBlock(Block block, boolean allowsCommentOnly)
	{
		if (block.statements().size() > 0) return false;
		if (!allowsCommentOnly) return true;

		String source = getSource(block);
		int leftBraceIndex = source.indexOf('{');
		int rightBraceIndex = source.lastIndexOf('}');

		// Check for '//' as comment start
		int commentIndex = source.indexOf("//", leftBraceIndex + 1);
		if (leftBraceIndex < commentIndex && commentIndex < rightBraceIndex)
			return false;

		// Check for '/*' as comment start
		commentIndex = source.indexOf("/*", leftBraceIndex + 1);
		if (leftBraceIndex < commentIndex && commentIndex < rightBraceIndex)
			return false;

		return true;
	}

	/**
	 *  Indicates if the specified character is a line terminator.
	 *
	 *  @param  ch  the character to check
	 *  @return <code>true</code> if the character is a line terminator
	 */
	protected boolean isLineTerminator(char ch)
	{
		if (ch == '\r' || ch == '\n') return true;
		return false;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// Location Methods - Return Source Positions Associated With An AST Node
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 *  Returns the range of the specified string within the source, searching
	 *  between the specified indexes. If it is not found, <code>null</code> is
	 *  returned.
	 *
	 *  @param  source        the source to evaluate
	 *  @param  s_start       the start point within the source
	 *  @param  s_last_index  the last index within the source to search
	 *  @param  string        the string to find
	 *  @param  offset        the offset to add to the located index
	 *  @return  the range of the string, <code>null</code> if it cannot be found
	 */
	private CharacterRange highlight(String source, int s_start, int s_last_index, String string, int offset)
	{
		int index = indexOf(source, s_start, s_last_index, string, offset);
		// The returned document range ends one past the match; null means the string does not
		// occur.
		if (index >= 0) return new CharacterRange(index, index + string.length());
		return null;
	}

	/**
	 *  Returns the index of the specified string within the source starting from
	 *  the specified index. If it is not found, a value of <code>-1</code> is
	 *  returned.
	 *
	 *  @param  source        the source to evaluate
	 *  @param  s_start       the start point within the source
	 *  @param  s_last_index  the last index within the source to search
	 *  @param  string        the string to find
	 *  @param  offset        the offset to add to the located index
	 *  @return  the index, -1 if the string cannot be found
	 */
	private int indexOf(String source, int s_start, int s_last_index, String string, int offset)
	{
		String target		= string;
		int targetLength	= target.length();

		// Position search so that the last character of the string containing
		// the target modifier is source[s_last_index]
		int source_length	= s_last_index - targetLength + 1;
		for (int i = skipWhiteSpace(source, s_start); i <= source_length; i = skipWhiteSpace(source, i + 1))
		{
			if (source.startsWith(target, i))
				return i + offset;
		}
		return -1;
	}

	/**
	 *  Returns the range of the specified modifier within the declaration's
	 *  source, searched after its Javadoc. If it is not found, <code>null</code>
	 *  is returned.
	 *
	 *  @param  node      the node to retrieve the source from
	 *  @param  modifier  the modifier to find
	 *  @return the range of the modifier, <code>null</code> if it cannot be found
	 */
	private CharacterRange highlightModifier(BodyDeclaration node, String modifier)
	{
		int OFFSET = node.getStartPosition();
		String source = getSource(node);

		int s_start;
		int s_last_index;

		Javadoc javadoc = node.getJavadoc();

		// The search starts after the Javadoc, so a modifier word written in it is not matched.
		if (javadoc != null)
			s_start = (javadoc.getStartPosition() + javadoc.getLength()) - OFFSET;
		else
			s_start = 0;

		if (node instanceof MethodDeclaration)
			s_last_index = ((MethodDeclaration)node).getName().getStartPosition() - OFFSET;
		else if (node instanceof FieldDeclaration)
			s_last_index = ((FieldDeclaration)node).getType().getStartPosition() - OFFSET;
		else if (node instanceof TypeDeclaration)
			s_last_index = ((TypeDeclaration)node).getName().getStartPosition() - OFFSET;
		else
			s_last_index = node.getLength() - 1;

		return highlight(source, s_start, s_last_index, modifier, OFFSET);
	}

	/**
	 *  Returns a <code>CharacterRange</code> indicating the range for the specified
	 *  node and matching the find target. If the target cannot be located in the
	 *  source, <code>null</code> is returned.
	 *
	 *  @param  node  the ASTNode to find the range within
	 *  @param  find  the target to search for
	 *  @return  the character range of the target, <code>null</code> if it doesn't exist
	 */
	protected CharacterRange highlight(ASTNode node, String find)
	{
		String source = getSource(node);
		return highlight(source, 0, source.length() - 1, find, node.getStartPosition());
	}

	/**
	 *  Returns a <code>CharacterRange</code> indicating the range for the specified
	 *  node. When <code>flag</code> is <code>true</code>, the range starts with
	 *  the location <code>first</code> and ends with (and includes) the location
	 *  <code>last</code>. When <code>flag</code> is <code>false</code>, the range
	 *  lies between <code>first</code> and <code>last</code>, excluding both.
	 *  If either target cannot be located, <code>null</code> is returned.
	 *
	 *  @param  node   the ASTNode to find the range within
	 *  @param  first  the target to find the beginning of the range
	 *  @param  last   the target to find the end of the range
	 *  @param  flag   when <code>true</code> both targets are within the range,
	 *                         otherwise they are not
	 *  @return  the character range of the target
	 */
	protected CharacterRange highlight(ASTNode node, String first, String last, boolean flag)
	{
		int OFFSET = node.getStartPosition();
		String source = getSource(node);

		int s_start = 0;
		int s_last_index = source.length() - 1;

		int start_index = indexOf(source, s_start, s_last_index, first, 0);
		if (start_index < 0) return null;

		// The second target is searched only after the first one's position. For the node source
		// "foo(a, b)" with "(" and ")", the false case covers "a, b" (4 to 8) and the true case
		// "(a, b)" (3 to 9), both shifted by the node's start.
		int last_index = indexOf(source, start_index + 1, s_last_index, last, 0);
		if (last_index < 0)	return null;

		if (flag)
		{
			// start character is inclusive
			return new CharacterRange(OFFSET + start_index, OFFSET + last_index + last.length());
		}
		else
		{
			// start character is exclusive
			return new CharacterRange(OFFSET + start_index + first.length(), OFFSET + last_index);
		}

	}

	/**
	 *  Highlight only the node's Javadoc.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightJavadoc(BodyDeclaration node)
	{
		Javadoc javadoc = node.getJavadoc();
		if (javadoc != null)
		{
			int start = javadoc.getStartPosition();
			int length = javadoc.getLength();
			return new CharacterRange(start, start + length);
		}
		return null;
	}

	/**
	 *  Highlight only the node's name.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightName(TypeDeclaration node)
	{
		SimpleName name = node.getName();
		int start = name.getStartPosition();
		int length = name.getLength();
		return new CharacterRange(start, start + length);
	}

	/**
	 *  Highlight only the node's static modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierStatic(BodyDeclaration node)
	{
		return highlightModifier(node, "static");
	}

	/**
	 *  Highlight only the node's abstract modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierAbstract(BodyDeclaration node)
	{
		return highlightModifier(node, "abstract");
	}

	/**
	 *  Highlight only the node's final modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierFinal(BodyDeclaration node)
	{
		return highlightModifier(node, "final");
	}

	/**
	 *  Highlight only the node's native modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierNative(BodyDeclaration node)
	{
		return highlightModifier(node, "native");
	}

	/**
	 *  Highlight only the node's synchronized modifier. If the modifier is not
	 *  there, <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierSynchronized(BodyDeclaration node)
	{
		return highlightModifier(node, "synchronized");
	}

	/**
	 *  Highlight only the node's transient modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierTransient(BodyDeclaration node)
	{
		return highlightModifier(node, "transient");
	}

	/**
	 *  Highlight only the node's volatile modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierVolatile(BodyDeclaration node)
	{
		return highlightModifier(node, "volatile");
	}

	/**
	 *  Highlight only the node's strictfp modifier. If the modifier is not there,
	 *  <code>null</code> is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightModifierStrictfp(BodyDeclaration node)
	{
		return highlightModifier(node, "strictfp");
	}

	/**
	 *  Highlight only the node's return value.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightReturn(MethodDeclaration node)
	{
		Type returnType	= ASTNodeUtilities.getReturnType(node);

		int start;
		int length;

		// There may not be a return type specified - this is a constructor
		if (returnType == null)
		{
			SimpleName name	= node.getName();
			start	= name.getStartPosition();
			length	= 0;
		}
		else
		{
			start	= returnType.getStartPosition();
			length	= returnType.getLength();
		}

		return new CharacterRange(start, start + length);
	}

	/**
	 *  Highlight only the node's name.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightName(MethodDeclaration node)
	{
		SimpleName name = node.getName();
		int start = name.getStartPosition();
		int length = name.getLength();
		return new CharacterRange(start, start + length);
	}

	/**
	 *  Indicates if the specified method declaration has parameters.
	 *
	 *  @param  node  the method declaration to check
	 *  @return  <code>true</code> if the method declaration has parameters
	 */
	protected boolean hasParameters(MethodDeclaration node)
	{
		return !node.parameters().isEmpty();
	}

	/**
	 *  Highlight only the node's parameters (that is, highlight what is
	 *  between the '(' and ')').
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightParameters(MethodDeclaration node)
	{
		int OFFSET = node.getStartPosition();
		String source = getSource(node);

		SimpleName methodName = node.getName();
		int s_start = methodName.getStartPosition() + methodName.getLength() - OFFSET;
		int source_length = source.length();
		// Searching after the method name keeps parentheses in annotations before the name from
		// matching. The range excludes both parentheses and is empty for "()".
		int open_index = indexOf(source, s_start, source_length - 1, "(", 0);
		int close_index = indexOf(source, open_index + 1, source_length - 1, ")", 0);

		return new CharacterRange(OFFSET + open_index + 1, OFFSET + close_index);
	}

	/**
	 *  Highlight only the parameter at the specified index. If there is no such
	 *  parameter, <code>null</code> is returned.
	 *
	 *  @param  node   the node of the method
	 *  @param  index  the index of the parameter to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightParameter(MethodDeclaration node, int index)
	{
		try
		{
			SingleVariableDeclaration singleVarDec = (SingleVariableDeclaration)node.parameters().get(index);
			return new CharacterRange(singleVarDec.getStartPosition(), singleVarDec.getStartPosition() + singleVarDec.getLength());
		}
		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	/**
	 *  Highlight only the throws keyword.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightThrowsKeyword(MethodDeclaration node)
	{
		int OFFSET = 0;

		Block body = node.getBody(); // beginning of body
		int s_last_index = 0;

		if (!node.thrownExceptions().isEmpty())
		{
			String source = getSource(node);
			OFFSET = node.getStartPosition();
			int s_start = (node.getName().getStartPosition()) - OFFSET;

			// Without a body the search may run to the end of the declaration. Otherwise it stops
			// at the body's opening brace, so text inside the body is never matched.
			if (body == null)
				s_last_index = source.length() - 1;
			else
				s_last_index = (body.getStartPosition()) - OFFSET;

			return highlight(source, s_start, s_last_index, "throws", OFFSET);
		}
		else if (body != null)
		{
			int index = node.getBody().getStartPosition();
			return new CharacterRange(index, index);
		}
		else // no body
		{
			int index = node.getStartPosition() + node.getLength() - 1;
			return new CharacterRange(index, index);
		}
	}

	/**
	 *  Highlight the throw clause consisting of TYPE.
	 *
	 *  @param  node  the node which has the thrown clause
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightThrowsClause(MethodDeclaration node)
	{
		List thrownExceptions = node.thrownExceptions();

		if (!thrownExceptions.isEmpty())
		{
			// The clause starts at the throws keyword
			int startIndex = highlightThrowsKeyword(node).getStartIndex();
			Name lastException = (Name)thrownExceptions.get(thrownExceptions.size() - 1);
			int endIndex = lastException.getStartPosition() + lastException.getLength();
			return new CharacterRange(startIndex, endIndex);
		}
		else
		{
			return highlightThrowsKeyword(node);
		}
	}

	/**
	 *  Highlight only the for loop condition between the ';'. If it is blank then
	 *  an empty range at the second ';' is returned.
	 *
	 *  @param  node  the node to highlight
	 *  @return  a <code>CharacterRange</code> object indicating the range for the specified node
	 */
	protected CharacterRange highlightForCondition(ForStatement node)
	{
		Expression exp = node.getExpression();
		CharacterRange range;

		if (exp == null) // no condition
		{
			// With no condition, the range is empty and placed at the second semicolon of the
			// header; comments in the header are skipped by the search. For "for (;;) {}" the
			// semicolons are at 5 and 6, so the range sits at the node start plus 6.
			int nodeStart = node.getStartPosition();

			String source = getSource(node);
			int s_last_index = source.length() - 1;
			int leftSemicolon = indexOf(source, 0, s_last_index, ";", 0);
			int rightSemicolon = indexOf(source, leftSemicolon + 1, s_last_index, ";", 0);

			int index = nodeStart + rightSemicolon;
			range = new CharacterRange(index, index);
		}
		else
		{
			int expStart = exp.getStartPosition();
			range = new CharacterRange(expStart, expStart + exp.getLength());
		}

		return range;
	}
}
