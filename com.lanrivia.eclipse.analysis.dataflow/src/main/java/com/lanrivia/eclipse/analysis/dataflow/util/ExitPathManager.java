/*
 * Tracks a stack of nested statements so that data contexts reaching an exit point can be gathered
 * per statement. enter pushes a record for a statement, carrying the label of a directly enclosing
 * labeled statement if there is one. addExitPaths files a context either under the innermost
 * record or under the innermost record with a matching label. exit pops the top record and hands
 * back its contexts. Calls to enter and exit must pair up, and addExitPaths, clear's target and
 * exit all act on the current top.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;

public class ExitPathManager {

	  /**
	   * Holds one statement's label, or null when it has none, and the contexts gathered for it so
	   * far.
	   */
	  private static class StatementRecord {

	    private String label;
	    private ArrayList contexts;

	    private StatementRecord(String label) {
	      this.contexts= new ArrayList();
	      this.label= label;
	    }
	  }

	  private StatementRecord[] statements;
	  private int top;

	  public ExitPathManager() {
	    this.statements= new StatementRecord[20];
	    this.top= 0;
	  }

	  /**
	   * Only a LabeledStatement that is the direct parent gives a label, so each statement gets at
	   * most one.
	   */
	  public void enter(Statement stat) {
	    String lbl;
	    ASTNode parentLoc;

	    parentLoc= stat.getParent();
	    if (parentLoc instanceof LabeledStatement) {
	      lbl= ((LabeledStatement) parentLoc).getLabel().getIdentifier();
	    } else {
	      lbl= null;
	    }

	    push(new StatementRecord(lbl));
	  }

	  /**
	   * Needs at least one entered statement; a null name always targets the innermost record.
	   */
	  public void addExitPaths(SimpleName sourceLoc, Object dataContext) {
	    StatementRecord record;
	    String stmtName;
	    
	    if (sourceLoc == null) {
	      stmtName= null;
	    } else {
	      stmtName= sourceLoc.getIdentifier();
	    }
	    record= findRecord(stmtName);

	    record.contexts.add(dataContext);
	  }

	  /**
	   * Empties only the innermost record's contexts and does nothing when no statement is
	   * entered.
	   */
	  public void clear() {
	    if (this.top > 0) {
	      this.statements[this.top - 1].contexts.clear();
	    }
	  }

	  public ArrayList exit() {
	    return pop().contexts;
	  }

	  private void push(StatementRecord record) {
	    int length;
	    StatementRecord[] temp;

	    length= this.statements.length;
	    // Grows by 10 when full, so the 21st push turns the 20 slots into 30.
	    if (this.top >= length) {
	      temp= new StatementRecord[length + 10];
	      System.arraycopy(this.statements, 0, temp, 0, length);
	      this.statements= temp;
	    }

	    this.statements[this.top]= record;
	    this.top++;
	  }

	  private StatementRecord pop() {
	    StatementRecord record;

	    this.top--;
	    record= this.statements[this.top];
	    // Nulling the freed slot drops the stack's reference to the popped record.
	    this.statements[this.top]= null;

	    return record;
	  }

	  private StatementRecord findRecord(String name) {
	    if (name == null) {
	      return this.statements[this.top - 1];
	    }
	    // Searches from the innermost record outward, so an inner label shadows an outer one with
	    // the same name; an unmatched label falls back to the innermost record.
	    for (int index= this.top - 1; index >= 0; index--) {
	      if (name.equals(this.statements[index].label)) {
	        return this.statements[index];
	      }
	    }
	    return this.statements[this.top - 1];
	  }
	}
