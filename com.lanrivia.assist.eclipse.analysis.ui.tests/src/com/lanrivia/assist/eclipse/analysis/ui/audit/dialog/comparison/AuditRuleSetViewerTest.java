package com.lanrivia.assist.eclipse.analysis.ui.audit.dialog.comparison;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The rule set viewer of the comparison dialog frees the bold font it creates when the dialog's
 * shell is closed, which disposes the viewer only as a child.
 */
public class AuditRuleSetViewerTest
{
  @Test
  public void closingTheShellFreesTheBoldFont() throws Exception
  {
    Shell shell = new Shell();
    AuditRuleSetViewer viewer = new AuditRuleSetViewer(shell, SWT.NONE);
    Field field = AuditRuleSetViewer.class.getDeclaredField("differenceFont");
    field.setAccessible(true);
    Font font = (Font) field.get(viewer);

    shell.dispose();

    assertTrue(font.isDisposed());
  }
}
