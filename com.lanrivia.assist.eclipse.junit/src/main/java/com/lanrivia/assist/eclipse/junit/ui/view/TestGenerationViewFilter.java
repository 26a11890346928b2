/*
 * Hides test nodes that have no issues when onlyShowIssues is set; every other element passes, and
 * when the flag is off, everything passes. The flag starts false. Changing it does not refresh the
 * viewer by itself.
 */
package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.junit.generation.results.TestGenTestNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Responsible for filtering the contents of an TestGenerationView.
 */
public class TestGenerationViewFilter extends ViewerFilter {
  
   private boolean onlyShowIssues;

   public boolean select(Viewer viewer, Object parentElement, Object element) {
      if (!onlyShowIssues) { return true; }

      // Only test nodes are judged; their parents always pass, so a parent stays visible even when
      // all its test nodes are hidden.
      if (element instanceof TestGenTestNode) {
         TestGenTestNode testNode = (TestGenTestNode) element;
         if (testNode.getIssues().length > 0) {
            return true;
         } else {
            return false;
         }
      }

      return true;
   }

   public boolean getOnlyShowIssues() {
      return onlyShowIssues;
   }

   public void setOnlyShowIssues(boolean onlyShowIssues) {
      this.onlyShowIssues = onlyShowIssues;
   }
   
}
