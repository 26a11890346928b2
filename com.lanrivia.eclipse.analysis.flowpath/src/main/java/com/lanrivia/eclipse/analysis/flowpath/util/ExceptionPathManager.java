package com.lanrivia.eclipse.analysis.flowpath.util;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.flowpath.builder.PartialFlowPath;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Manages the paths that exit a try statement which start with an exception
 * that occurs in that statement and end with a jump to an exception handler.
 */
public class ExceptionPathManager 
{
	/**
	 * Innermost try context, or null outside every try. Each context links to the one that
	 * encloses it, so the chain acts as a stack that enterTryStatement pushes and exitTryStatement
	 * pops.
	 */
	private ExceptionContext currentContext;


	/**
	 */
	public
	ExceptionPathManager() 
	{
		super();
	}

	/**
	 */
	public void
	enterTryStatement(final TryStatement tryStatement) 
	{
		// A context is pushed for every try, even one with no catch clauses. Its clause array is
		// then empty, and every lookup passes through it to the outer contexts.
		currentContext = new ExceptionContext(currentContext, tryStatement);
	}

	/**
	 * Indicates whether an exception of the specified type will be caught
	 * by a try statement having catch clauses.
	 */
	public boolean
	willBeCaught(final ITypeBinding exceptionType) 
	{
		if (currentContext == null) {
			return false;
		}		// if there is no try statement
		else if (currentContext.getCaughtExceptions(exceptionType).length > 0) {
			return true;
		}
		else {
			return false;
		}
	}		// indicates whether an exception of the specified type will be caught

	/**
	 * Indicates whether an exception of the specified type will be caught
	 * by a try statement having catch clauses. Starts with the try
	 * statement that encloses the one by which we are currently enclosed
	 * (i.e., not this one) and searches outward from there.
	 */
	public boolean
	willBeCaughtInOuterTry(final ITypeBinding exceptionType) 
	{
		ExceptionContext outerContext;

		if (currentContext == null) {
			return false;
		}		// if there is no try statement
		else {
			// The search starts one level out but still continues outward from there, so every try
			// except the innermost is considered.
			outerContext = currentContext.getOuterContext();
			if (outerContext == null) {
				return false;
			}		// if there is no outer try statement
			else {
				if (outerContext.getCaughtExceptions(exceptionType).length > 0) {
					return true;
				}
				else {
					return false;
				}
			}
		}
	}		// indicates whether there is an occurrence of a catch clause for which an exception of the specified type could be caught by an outer try

	/**
	 * Returns an array of the exception types for the catch clauses that
	 * will catch the specified type. Returns a zero element array if there
	 * is no current try statement.
	 */
	public ITypeBinding[]
	getCaughtExceptions(final ITypeBinding exceptionType) 
	{
		if (currentContext == null) {
			return new ITypeBinding[0];
		}		// if there is no try statement
		else {
			return currentContext.getCaughtExceptions(exceptionType);
		}
	}		// gets the caught exceptions for the current try statement

	/**
	 * Adds paths to the list maintained for the specified exception within
	 * the current context.
	 */
	public void
	addPaths(final ITypeBinding exceptionType, final ArrayList newPaths) 
	{
		if (currentContext != null) {
			final ITypeBinding[] caughtExceptions =
				currentContext.getCaughtExceptions(exceptionType);

			// One thrown type can map to several clauses, for example a thrown supertype partly
			// caught by two subtype clauses. The same path objects are then added under each of
			// them, possibly in an outer context.
			for (int i = 0; i < caughtExceptions.length; ++i) {
				currentContext.addPaths(caughtExceptions[i], newPaths);
			}
		}
	}		// adds the new paths to the list for the specified exception in the current context

	/**
	 * Adds paths to the list maintained for the specified exception within
	 * the context of an outer try statement.
	 */
	public void
	addPathsToOuterContext(final ITypeBinding exceptionType,
						   final ArrayList newPaths) 
	{
		ExceptionContext outerContext;

		if (currentContext != null) {
			outerContext = currentContext.getOuterContext();
			if (outerContext != null) {
				final ITypeBinding[] caughtExceptions =
					outerContext.getCaughtExceptions(exceptionType);

				for (int i = 0; i < caughtExceptions.length; ++i) {
					outerContext.addPaths(caughtExceptions[i], newPaths);
				}
			}
		}
	}		// adds the new paths to the list for the specified exception in the outer context

	/**
	 * Returns the list of paths in the current context that lead to the
	 * catch clause for the specified exception type. Returns null if no
	 * such paths exist or if there is no current try statement.
	 */
	public ArrayList
	getPathsTo(final ITypeBinding exceptionType) 
	{
		if (currentContext == null) {
			return null;
		}		// if there is no current context
		else {
			return currentContext.getPathsTo(exceptionType);
		}
	}		// gets the paths to the specified exception type

	/**
	 * Closes out the current try statement, making the enclosing one
	 * current.
	 */
	public void
	exitTryStatement() 
	{
		// Exiting with no current context is silently ignored. FinallyPathManager throws in the
		// same case.
		if (currentContext != null) {
			currentContext = currentContext.getOuterContext();
		}
	}		// returns to the outer context

	/**
	 * Dumps the current state of this manager to the specified string
	 * writer.
	 */
	public void
	dumpState(final PrintStringWriter writer) 
	{
		ExceptionContext context;

		if (currentContext != null) {
			writer.println("   Innermost context:");
			currentContext.dumpState(writer);

			context = currentContext.getOuterContext();
			while (context != null) {
				writer.println("   Outer context:");
				context.dumpState(writer);
				context = context.getOuterContext();
			}
		}
		else {
			writer.println("   Not in a try statement with catch clauses");
		}
	}

	/**
	 */
	private static class ExceptionContext 
	{
		private ExceptionContext outerContext;
		private ITypeBinding[] caughtExceptions;
		private ArrayList[] correspondingPaths;

		/**
		 */
		private
		ExceptionContext(final ExceptionContext outerContext,
						 final TryStatement tryStatement) 
		{
			super();

			this.outerContext = outerContext;

			final List catchClauses = tryStatement.catchClauses();
			final int count = catchClauses.size();

			// The two arrays are parallel and follow catch-clause source order. Index i holds the
			// paths that reach clause i.
			caughtExceptions = new ITypeBinding[count];
			correspondingPaths = new ArrayList[count];
			for (int i = 0; i < count; ++i) {
				final IVariableBinding exceptionBinding =
					((CatchClause)catchClauses.get(i)).getException().resolveBinding();

				caughtExceptions[i] = exceptionBinding.getType();
				correspondingPaths[i] = new ArrayList();
			}
		}

		/**
		 * Returns this context's outer context (i.e., the context of an
		 * enclosing try statement that has catch clauses).
		 */
		public ExceptionContext
		getOuterContext() 
		{
			return outerContext;
		}		// gets the outer context

		/**
		 * Returns an array of the exception types for the catch clauses that
		 * will catch the specified type, searching this context and, if
		 * needed, the outer contexts. If no catch clause can catch the
		 * specified type of exception a zero length array is returned.
		 */
		public ITypeBinding[]
		getCaughtExceptions(final ITypeBinding thrownType) 
		{
			final ArrayList caughtTypes = new ArrayList();

			// The result lists innermost clauses first, then outer ones, in source order within
			// each context.
			addCaughtExceptions(thrownType, caughtTypes);
			return (ITypeBinding[])caughtTypes.toArray(new ITypeBinding[caughtTypes.size()]);
		}		// gets the types caught by the catch clauses

		/**
		 * Adds paths to the list maintained for the specified exception.
		 */
						  
		public void
		addPaths(final ITypeBinding exceptionType, final ArrayList newPaths) 
		{
			for (int i = 0; i < caughtExceptions.length; ++i) {
				// Types are matched by binding key, not by identity. Only the first clause with an
				// equal key receives the paths. If none matches here, the search moves to the
				// outer contexts.
				if (caughtExceptions[i].getKey().equals(exceptionType.getKey())) {
					correspondingPaths[i].addAll(newPaths);
					return;
				}
			}
			if (outerContext != null) {
				outerContext.addPaths(exceptionType, newPaths);
			}
		}		// adds the new paths to the list for the specified exception

		/**
		 * Gets the paths to the catch clause for the specified exception,
		 * or null if there are none.
		 */
		public ArrayList
		getPathsTo(final ITypeBinding exceptionType) 
		{
			ArrayList paths;

			// Unlike addPaths, this looks only at this context's clauses. An unmatched type, or a
			// matched clause with no paths, always yields null, never an empty list.
			for (int i = 0; i < caughtExceptions.length; ++i) {
				if (caughtExceptions[i].getKey().equals(exceptionType.getKey())) {
					paths = correspondingPaths[i];
					if (paths.isEmpty())
						return null;
					else
						return paths;
				}
			}

			// no catch clause in this context matches the exception type
			paths = new ArrayList();
			if (paths.isEmpty())
				return null;
			else
				return paths;
		}		// gets the paths to the specified exception type

		/**
		 * Adds the types caught in this context to the specified list.
		 */
		private void
		addCaughtExceptions(final ITypeBinding thrownType,
							final ArrayList caughtTypes) 
		{
			boolean hasUncaughtExceptions;
			hasUncaughtExceptions = addLocalCaughtExceptions(thrownType, caughtTypes);
			// Outer contexts are consulted only when part of the thrown type can escape this try.
			// A clause that catches the whole type stops the search here.
			if (hasUncaughtExceptions && (outerContext != null)) {
				outerContext.addCaughtExceptions(thrownType, caughtTypes);
			}
		}		// adds the types caught by the catch clauses in this context; may rethrow to an outer context

		/**
		 * Adds the types caught in the local context to the list.
		 */
		private boolean
		addLocalCaughtExceptions(final ITypeBinding thrownType,
								 final ArrayList caughtTypes) 
		{
			// Clauses are tested in source order, matching Java's first-match catch rule.
			for (int i = 0; i < caughtExceptions.length; ++i) {
				if (ITypeBindingUtilities.isTypeOrSubtype(thrownType,
														  caughtExceptions[i])) {
					caughtTypes.add(caughtExceptions[i]);
					// The thrown type is this clause's type or one of its subtypes, so this clause
					// catches every instance. Later clauses and outer tries can never see the
					// exception.
					return false;
				}
				else if (ITypeBindingUtilities.isTypeOrSubtype(caughtExceptions[i],
															   thrownType)) {
					// The clause catches only a subtype of what is thrown, so it is recorded
					// unless a type already gathered covers it. For example, when Exception is
					// thrown past catch IOException and then catch FileNotFoundException, only
					// IOException is added.
					if (isNotCovered(caughtExceptions[i], caughtTypes)) {
						caughtTypes.add(caughtExceptions[i]);
					}
				}
			}

			// if we got here, at least some of the thrown types were not
			// caught, so the exception will be rethrown to an outer context
			return true;
		}		// adds types this context will catch to the list, returns true if some uncaught types exist

		/**
		 * Determines whether the specified type is not a subtype of any
		 * of the specified types.
		 */
		private boolean
		isNotCovered(final ITypeBinding caughtType, final ArrayList caughtTypes) 
		{
			int typeCount;

			// The list includes types gathered from inner contexts. An outer clause whose type is
			// already covered by an inner clause is therefore skipped.
			typeCount = caughtTypes.size();
			for (int i = 0; i < typeCount; ++i) {
				if (ITypeBindingUtilities.isTypeOrSubtype(caughtType,
														  (ITypeBinding)caughtTypes.get(i))) {
					return false;
				}
			}

			return true;
		}		// determines whether the specified type is not covered by the specified types

		/**
		 * Dumps the current state of this context to the specified string
		 * stream.
		 */
		public void
		dumpState(final PrintStringWriter writer) 
		{
			ArrayList paths;
			int exceptionCount, pathCount;

			exceptionCount = caughtExceptions.length;
			for (int i = 0; i < exceptionCount; ++i) {
				writer.print("      ");
				writer.println(caughtExceptions[i].getQualifiedName());
				paths = correspondingPaths[i];
				pathCount = paths.size();
				for (int j = 0; j < pathCount; ++j) {
					((PartialFlowPath)paths.get(j)).dumpState(writer, 9, j);
				}
			}
		}		// dumps the current state of this context to the specified string stream
	}



}
