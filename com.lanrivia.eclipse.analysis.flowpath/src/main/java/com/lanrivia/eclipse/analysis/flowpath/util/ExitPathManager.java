package com.lanrivia.eclipse.analysis.flowpath.util;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.flowpath.builder.PartialFlowPath;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Manages the paths that exit a statement via an explicit break or
 * continue.
 */
public class ExitPathManager 
{
	/*
	 * The statements are stored in an array that is resized dynamically
	 * as necessary.
	 */
	private StatementRecord[] statements;
	/**
	 * Number of records in use. statements[0..top-1] are live, and statements[top-1] is the
	 * innermost statement.
	 */
	private int top;

	/**
	 */
	public
	ExitPathManager()
	{
		super();

		// Initial capacity 20, growing by 10 when full (20, 30, 40...).
		statements = new StatementRecord[20];
		top = 0;
	}

	/**
	 */
	public void
	enter(final Statement statement)
	{
		// Only a label on the direct parent is recorded. In "a: b: while ..." the loop gets label
		// b, and a is never matched.
		final ASTNode parent = statement.getParent();
		String label;

		if (parent instanceof LabeledStatement)
			label = ((LabeledStatement)parent).getLabel().getIdentifier();
		else
			label = null;

		// Each enter must be paired with exactly one exit, or later lookups target the wrong
		// record.
		push(new StatementRecord(label));
	}		// indicates that we've entered a statement

	/**
	 * Adds the paths to those that will result from a break statement for
	 * the closest enclosing statement with the matching label.
	 * If the label is null or does not match any of the enclosing labels,
	 * the most recently entered statement is used.
	 */
	public void
	addBreakPaths(final SimpleName labelName, final ArrayList paths)
	{
		final String label;
		final StatementRecord record;

		if (labelName == null) {
			label = null;
		}
		else {
			label = labelName.getIdentifier();
		}
		// Throws IllegalStateException if no statement has been entered.
		record = findRecord(label);
		// The elements are copied into the record's list, so the caller's list is not retained.
		record.breakPaths.addAll(paths);
	}		// stores paths exiting via a break from the specified labeled statement

	/**
	 * Adds the paths to those that will result from a continue statement
	 * for the closest enclosing statement with the matching label. If the
	 * label is null or does not match any of the enclosing labels, the
	 * paths are stored as though the statement were unlabeled. The method
	 * chooses the innermost enclosing statement as the target of the
	 * continue in this case.
	 */
	public void
	addContinuePaths(final SimpleName labelName, final ArrayList paths)
	{
		final String label;
		final StatementRecord record;

		if (labelName == null) {
			label = null;
		}
		else {
			label = labelName.getIdentifier();
		}
		record = findRecord(label);
		record.continuePaths.addAll(paths);
	}		// stores paths exiting via a continue to the specified labeled statement

	/**
	 * Returns the list of current break paths that result from
	 * terminators within the most recently entered statement.
	 */
	public ArrayList
	breakPaths()
	{
		// Returns the record's live list, so changes made by the caller alter the stored paths.
		return peek().breakPaths;
	}

	/**
	 * Returns the list of current continue paths that result from
	 * terminators within the most recently entered statement.
	 */
	public ArrayList
	continuePaths()
	{
		return peek().continuePaths;
	}

	/**
	 * Indicates that we've just finished the most recently entered
	 * statement, discarding its record.
	 */
	public void
	exit()
	{
		pop();
	}		// indicates that we've exited a statement

	/**
	 * Pushes the statement record on the stack.
	 */
	private void
	push(final StatementRecord record)
	{
		int currentLength;

		currentLength = statements.length;
		// top equals the length only when the array is full. Growing here keeps statements[top] in
		// bounds.
		if (top >= currentLength) {
			StatementRecord[] newStatements;
			newStatements = new StatementRecord[currentLength + 10];
			System.arraycopy(statements, 0, newStatements, 0, currentLength);
			statements = newStatements;
		}
		statements[top] = record;
		++top;
	}		// pushes the record on the stack

	/**
	 * Gets the most recently entered statement record.
	 */
	private StatementRecord
	peek()
	{
		if (top == 0) {
			throw(new IllegalStateException("Attempt to exit a statement without entering it"));
		}
		else {
			return statements[top - 1];
		}
	}		// peeks at the most recently entered statement

	/**
	 * Pops the most recently added statement record and returns it.
	 */
	private StatementRecord
	pop()
	{
		StatementRecord record;

		if (top == 0) {
			throw(new IllegalStateException("Attempt to exit a statement without entering it"));
		}
		else {
			--top;
			record = statements[top];
			statements[top] = null;		// avoid memory leak
			return record;
		}
	}		// pops the top record off the stack

	/**
	 * Finds the record for the specified label.
	 */
	private StatementRecord
	findRecord(final String label)
	{
		if (top == 0) {
			throw(new IllegalStateException("Attempt to add exit paths to a statement without entering it"));
		}
		else if (label == null) {
			return statements[top - 1];
		}
		else {
			// Searched innermost first, so the nearest enclosing statement with the label wins.
			for (int i = top - 1; i >= 0; --i) {
				if (label.equals(statements[i].label)) {
					return statements[i];
				}
			}
			// An unmatched label falls back to the innermost statement, the same as no label.
			return statements[top - 1];
		}
	}		// finds the record for the specified label

	/**
	 * Dumps the current state of this manager to the specified string
	 * writer.
	 */
	public void
	dumpState(final PrintStringWriter writer)
	{
		// Printed innermost first.
		for (int i = top - 1; i >= 0; --i) {
			writer.println("   Statement");
			statements[i].dumpState(writer);
		}
	}		// dumps the current state of this manager to the specified string writer

	/**
	 */
	private static class StatementRecord
	{
		/**
		 * null when the statement has no direct LabeledStatement parent.
		 */
		private String label;
		private ArrayList breakPaths;
		private ArrayList continuePaths;

		/**
		 */
		private
		StatementRecord(final String label)
		{
			super();

			this.label = label;
			breakPaths = new ArrayList();
			continuePaths = new ArrayList();
		}		// initializes a statement record

		/**
		 * Dumps the current state of this record to the specified string
		 * writer.
		 */
		public void
		dumpState(final PrintStringWriter writer)
		{
			int count;

			writer.print("      Label = ");
			writer.println(label);
			count = breakPaths.size();
			if (count != 0) {
				writer.println("      Break paths:");
				for (int i = 0; i < count; ++i) {
					((PartialFlowPath)breakPaths.get(i)).dumpState(writer, 9, i);
				}
			}
			else {
				writer.println("      No break paths");
			}
			count = continuePaths.size();
			if (count != 0) {
				writer.println("      Continue paths:");
				for (int i = 0; i < count; ++i) {
					((PartialFlowPath)continuePaths.get(i)).dumpState(writer, 9, i);
				}
			}
			else {
				writer.println("      No continue paths");
			}
		}		// dumps the current state of this record to the specified string writer
	}



}
