package com.lanrivia.eclipse.analysis.flowpath.util;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.flowpath.builder.PartialFlowPath;

import java.util.ArrayList;

/**
 * Manages the paths that exit a try statement and pass through the
 * associated finally block.
 */
public class FinallyPathManager 
{
	/**
	 * Innermost try context, or null outside every try. Contexts link outward through
	 * outerContext.
	 */
	private FinallyContext currentContext;

	/**
	 * Indicates whether or not the top of the stack is within a try
	 * statement.
	 */
	public boolean
	isInTryStatement() 
	{
		if (currentContext != null) {
			return true;
		}
		else {
			return false;
		}
	}		// indicates whether the stack is currently within a try statement

	/**
	 */
	public void
	enterTryStatement() 
	{
		// Pushes a context chained to the current one. It must be matched by exitTryStatement,
		// which pops it.
		currentContext = new FinallyContext(currentContext);
	}		// notes that we've entered a try statement

	/**
	 * Adds the path to those currently in the current context.
	 */
	public void
	addExitPath(final PartialFlowPath path) 
	{
		// Unlike ExceptionPathManager, adding outside a try is treated as a usage error.
		if (currentContext == null) {
			throw(new IllegalStateException("Attempt to add an exit path to a statement without entering it"));
		}		// if there is no current try statement
		else {
			currentContext.addExitPath(path);
		}
	}		// stores a path exiting via an explicit terminator

	/**
	 * Adds the paths to those currently in the current context.
	 */
	public void
	addExitPaths(final ArrayList paths) 
	{
		if (currentContext == null) {
			throw(new IllegalStateException("Attempt to add exit paths to a statement without entering it"));
		}		// if there is no current try statement
		else {
			currentContext.addExitPaths(paths);
		}
	}		// stores paths exiting via an explicit terminator

	/**
	 * Returns the list of current paths leading into the associated
	 * finally block.
	 */
	public ArrayList
	exitTryStatement() 
	{
		ArrayList exitPaths;

		if (currentContext == null) {
			throw(new IllegalStateException("Attempt to exit a statement without entering it"));
		}
		else {
			// The paths are read before the pop, because afterwards the manager no longer refers
			// to this context. The caller receives the context's own list.
			exitPaths = currentContext.getExitPaths();
			currentContext = currentContext.getOuterContext();
			return exitPaths;
		}
	}		// indicates that we've exited a statement

	/**
	 * Dumps the current state of this manager to the specified string
	 * writer.
	 */
	public void
	dumpState(final PrintStringWriter writer) 
	{
		FinallyContext context;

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
	private static class FinallyContext 
	{
		private FinallyContext outerContext;
		private ArrayList exitPaths;

		/**
		 */
		private
		FinallyContext(final FinallyContext outerContext) 
		{
			super();

			this.outerContext = outerContext;
			exitPaths = new ArrayList();
		}

		/**
		 * Returns this context's outer context (i.e., the context of an
		 * enclosing try statement).
		 */
		public FinallyContext
		getOuterContext() 
		{
			return outerContext;
		}		// gets the outer context

		/**
		 * Adds the path to the list of exit paths.
		 */
		public void
		addExitPath(final PartialFlowPath path) 
		{
			exitPaths.add(path);
		}		// stores a path exiting via an explicit terminator

		/**
		 * Adds the paths to the list of exit paths.
		 */
		public void
		addExitPaths(final ArrayList paths) 
		{
			// Elements are copied into this context's list, and the caller's list is not retained.
			exitPaths.addAll(paths);
		}		// stores paths exiting via an explicit terminator

		/**
		 * Returns the list of current paths leading into the associated
		 * finally block.
		 */
		public ArrayList
		getExitPaths() 
		{
			return exitPaths;
		}		// gets the exit path list

		/**
		 * Dumps the current state of this context to the specified string
		 * writer.
		 */
		public void
		dumpState(final PrintStringWriter writer) 
		{
			int pathCount;

			pathCount = exitPaths.size();
			for (int i = 0; i < pathCount; ++i) {
				((PartialFlowPath)exitPaths.get(i)).dumpState(writer, 6, i);
			}
		}		// dumps the current state of this context to the specified string writer
	}
}
