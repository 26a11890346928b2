/*
 * An assertion cell that starts with no assertion and no text, and builds one only when the user
 * types text that fits the kind of assertion selected by ASSERTION_TYPE. The constructor hands
 * null to the superclass for the first and last arguments but insists on a non-null column.
 * getSource always shows an empty string. setSource is the single path that fills the inherited
 * assertion field through assertionTemplate.createAssertion, answering true on success and false
 * otherwise. Every exception raised while building is logged through the plugin rather than
 * thrown, so callers only see the boolean.
 */
package com.lanrivia.assist.eclipse.junit.editor.assertionCells;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionMatrix;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;

import org.eclipse.jdt.core.JavaModelException;

public class NullEditableAssertionCell extends AbstractEditableAssertionCell
{
  
  /**
   * The null check runs after super, so the superclass constructor has already run with a null
   * column before the IllegalStateException is thrown.
   */
  public NullEditableAssertionCell( ExistingUnitTest test, AssertionMatrix.Column blankColumn)
  {
    super(null, test, blankColumn, null);
    if (blankColumn == null)
      throw new IllegalStateException();
  }
  
  public String getSource()
  {
    return "";
  }
  
  public boolean setSource(String newValue)
  {
    // Empty text is turned down before any template work; a null value would throw
    // NullPointerException here, outside the try block.
    if (newValue.equals("")) return false;
    
    try {
      // Keyword types (0 to 4) accept only their fixed word, matched case-insensitively, and then
      // pass a single empty string to the template, so the typed text itself is not used.
      if (ASSERTION_TYPE == 0) { // expects "true"
        if (newValue.equalsIgnoreCase("true")) {
          assertion = assertionTemplate.createAssertion(test, new String[] {""});
          return true;
        } else {
          return false;
        }
      } else if (ASSERTION_TYPE == 1) { // expects "false"
        if (newValue.equalsIgnoreCase("false")) {
          assertion = assertionTemplate.createAssertion(test, new String[] {""});
          return true;
        } else {
          return false;
        }
      } else if (ASSERTION_TYPE == 4) { // expects "fail" or "failure"
        if (newValue.equalsIgnoreCase("fail") || newValue.equalsIgnoreCase("failure")) {
          assertion = assertionTemplate.createAssertion(test, new String[] {""});
          return true;
        } else {
          return false;
        }
      } else if (ASSERTION_TYPE == 5) {
        // Types 5 to 8 accept any non-empty text and pass it unchanged as the only template
        // argument.
        assertion = assertionTemplate.createAssertion(test, new String[] {newValue});
        return true;
      } else if (ASSERTION_TYPE == 6) {
        assertion = assertionTemplate.createAssertion(test, new String[] {newValue});
        return true;
      } else if (ASSERTION_TYPE == 2) { // expects "null"
        if (newValue.equalsIgnoreCase("null")) {
          assertion = assertionTemplate.createAssertion(test, new String[] {""});
          return true;
        } else {
          return false;
        }
      } else if (ASSERTION_TYPE == 3) { // expects "! null" or "!null"
        if (newValue.equalsIgnoreCase("! null") || newValue.equalsIgnoreCase("!null")) {
          assertion = assertionTemplate.createAssertion(test, new String[] {""});
          return true;
        } else {
          return false;
        }
      } else if (ASSERTION_TYPE == 7) {
        assertion = assertionTemplate.createAssertion(test, new String[] {newValue});
        return true;
      } else if (ASSERTION_TYPE == 8) {
        assertion = assertionTemplate.createAssertion(test, new String[] {newValue});
        return true;
      } else if (ASSERTION_TYPE == 9) { // template-driven assertion
        // A template whose text holds "{0}" takes the typed value; otherwise the user must type
        // the word between index 6 and the next "(", so for template text assertTrue(x) the word
        // is True, in any case.
        if (assertionTemplate .toString().indexOf("{0}")>=0 ) {
          assertion = assertionTemplate.createAssertion(test, new String[] {newValue});
          return true;
        } else if (newValue.equalsIgnoreCase(assertionTemplate.toString().substring(6,assertionTemplate.toString().indexOf("(",6)))) {
          assertion = assertionTemplate.createAssertion(test, new String[] {""});
          return true;            
        }
        return false;
      } else {
        // An ASSERTION_TYPE outside 0 to 9 is logged as an IllegalStateException and the value is
        // refused.
        CodeProTestsEditorPlugin.log(new IllegalStateException());
        return false;
      }
    } catch (JavaModelException jme) {
        CodeProTestsEditorPlugin.log(jme);
        return false;
    } catch (Exception e) {
      CodeProTestsEditorPlugin.log(e);
      return false;
    }
  }
  /**
   * Reports false even though the constructor demands a blank column.
   */
  public boolean isFromBlankColumn() 
  {
    return false;
  }
}
