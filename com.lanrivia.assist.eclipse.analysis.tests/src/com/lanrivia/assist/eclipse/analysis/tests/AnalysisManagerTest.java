/*
 * Checks how an AuditManager subclass builds its descriptor list when nothing is contributed:
 * getAnalysisItemDescriptors drops any later descriptor whose preference identifier repeats an
 * earlier one, keeping the first occurrence and the order, while getNativeAnalysisItemDescriptors
 * returns all of them.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertArrayEquals;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;

import org.junit.Test;

/**
 * The descriptors a manager combines from the registry and from contributors.
 */
public class AnalysisManagerTest
{
  @Test
  public void aDuplicateNativeIdIsDroppedWithoutContributions()
  {
    // The ids are a, b, a, c, so index 2 repeats index 0.
    final AnalysisItemDescriptor[] natives = {descriptor("a"), descriptor("b"), descriptor("a"), descriptor("c")};
    AnalysisManager manager = new AuditManager()
    {
      protected AnalysisItemDescriptor[] discoverAnalysisItemDescriptors()
      {
        // A clone is returned so the manager cannot change the array the assertions compare
        // against.
        return natives.clone();
      }

      protected AnalysisItemDescriptor[] discoverContributedAnalysisItemDescriptors()
      {
        return new AnalysisItemDescriptor[0];
      }
    };
    // Expected a, b, c: the first "a" is kept and the one at index 2 is dropped.
    assertArrayEquals(new Object[] {natives[0], natives[1], natives[3]}, manager.getAnalysisItemDescriptors());
    assertArrayEquals(natives, manager.getNativeAnalysisItemDescriptors());
  }

  private static AnalysisItemDescriptor descriptor(String id)
  {
    // Only the identifier is set, so the descriptors differ from one another in nothing but that
    // id.
    AnalysisItemDescriptor descriptor = new AnalysisItemDescriptor();
    descriptor.setPreferenceIdentifier(id);
    return descriptor;
  }
}
