/*
 * Checks that the method-scope reduction rule uses workspace references. In Owner.java, helper is
 * called only from run in the same class and is reported. Run is called from package q and is not
 * reported. Before the audit, the test waits for the auto-build and for the search indexer, so
 * references from User.java are visible to the rule.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.junit.Test;

/**
 * The scope-reduction rule over the workspace indexer: a public method called only inside its own
 * class should be private, one called from another package stays public.
 */
public class ReduceScopeTest
{
  @Test
  public void publicMethodUsedOnlyInItsClassShouldBePrivate() throws Exception
  {
    AuditTestProject project = new AuditTestProject("reducescope");
    project.write("src/p/Owner.java",
        "package p;\n"
      + "public class Owner {\n"
      + "  public void run() {\n"
      + "    helper();\n"
      + "  }\n"
      + "  public void helper() {\n"
      + "  }\n"
      + "}\n");
    project.write("src/q/User.java",
        "package q;\n"
      + "public class User {\n"
      + "  public static void main(String[] args) {\n"
      + "    new p.Owner().run();\n"
      + "  }\n"
      + "}\n");
    // Blocks until the auto-build started by writing the two files has finished.
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    // A type-name search with WAIT_UNTIL_READY_TO_SEARCH returns only once indexing is done.
    // Without it, the call from q could be missing and run would also be reported.
    new SearchEngine().searchAllTypeNames(null, null, SearchEngine.createWorkspaceScope(), new TypeNameRequestor() {},
      IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
    // The one expected entry is the helper declaration on the sixth line of Owner.java. Its
    // identifier has the analysis prefix, while the rule was enabled under the audit prefix.
    assertEquals(Arrays.asList("com.lanrivia.assist.eclipse.analysis.reduceMethodScope.shouldBePrivate@6"),
      AuditTestProject.found(project.audit(project.project,
        AuditTestProject.ruleSet("com.lanrivia.assist.eclipse.audit.reduceMethodScope"))));
  }
}
