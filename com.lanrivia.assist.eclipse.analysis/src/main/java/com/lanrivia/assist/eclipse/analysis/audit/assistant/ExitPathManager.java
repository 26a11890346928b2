/*
 * Keeps a stack with one record per statement entered. Each record holds the label of an enclosing
 * LabeledStatement and the contexts added as its exit paths. Calls to enter and exit must pair up,
 * and exit pops the top record and returns its contexts.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;

public class ExitPathManager {
	private static class StatementRecord {
		private String label;
		private ArrayList contexts = new ArrayList();

		private StatementRecord(String label) {
			this.label = label;
		}
	}

	/**
	 * Starts with room for 20 nested statements. When full, push grows it by 10, so the 21st push
	 * resizes it to 30.
	 */
	private StatementRecord[] statements = new StatementRecord[20];
	private int top = 0;

	public void enter(Statement statement) {
		ASTNode parent = statement.getParent();
		String label = null;
		if (parent instanceof LabeledStatement)
			label = ((LabeledStatement) parent).getLabel().getIdentifier();
		push(new StatementRecord(label));
	}

	public void addExitPaths(SimpleName labelName, Object context) {
		String label = labelName == null ? null : labelName.getIdentifier();
		StatementRecord record = findRecord(label);
		record.contexts.add(context);
	}

	public void clear() {
		if (top > 0) statements[top -1].contexts.clear();
	}

	public ArrayList exit() {
		return pop().contexts;
	}

	private void push(StatementRecord record) {
		int l = statements.length;
		if (top >= l) {
			StatementRecord[] newStatements = new StatementRecord[l+10];
			System.arraycopy(statements, 0, newStatements, 0, l);
			statements = newStatements;
		}
		statements[top] = record;
		top += 1;
	}

	private StatementRecord pop() {
		top -= 1;
		StatementRecord ret = statements[top];
		statements[top] = null;
		return ret;
	}

	private StatementRecord findRecord(String label) {
		// A null label, or a label matching no record, falls to the innermost statement. With
		// nothing entered, top-1 is -1 and the array access throws.
		if (label == null) return statements[top-1];
		for (int i = top-1; i >= 0; --i)
			if (label.equals(statements[i].label)) return statements[i];
		return statements[top-1];
	}
}
