/*
 * Creates SWT widgets and adapts each one to a single FormToolkit built for the given display, so
 * they all share the forms look. Adapting also enables the toolkit's focus and keyboard tracking.
 * Combo, CCombo and List get flat and border style bits OR'd into the caller's style, while Table
 * and Tree get only a border. Composites are adapted and registered so the toolkit paints borders
 * for their children. adaptAll applies the same adaptation to an existing control tree.
 */
package com.lanrivia.assist.eclipse.core.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WidgetFactory {
  private FormToolkit toolkit;
  
  public WidgetFactory(Display display) {
    super();
    // This one toolkit is shared by every create and adapt call on this factory.
    toolkit = new FormToolkit(display);
  }
  
  public FormToolkit getToolkit() {
    return toolkit;
  }
  
  public Button createButton(Composite parent, int style) {
    Button button = new Button(parent, style);
    // The two true arguments turn on focus tracking and keyboard tracking for the button.
    toolkit.adapt(button, true, true);
    return button;
  }
  
  public CCombo createCCombo(Composite parent, int style) {
    CCombo combo = new CCombo(parent, style | SWT.FLAT | SWT.BORDER);
    toolkit.adapt(combo, true, true);
    return combo;
  }

  public Combo createCombo(Composite parent, int style) {
    Combo combo = new Combo(parent, style | SWT.FLAT | SWT.BORDER);
    toolkit.adapt(combo, true, true);
    return combo;
  }

  public Composite createComposite(Composite parent, int style) {
    Composite composite = new Composite(parent, style);
    toolkit.adapt(composite);
    // Lets the toolkit draw borders around child controls of this composite that request them.
    toolkit.paintBordersFor(composite);
    return composite;
  }

  public Label createLabel(Composite parent, int style) {
    Label label = new Label(parent, style);
    toolkit.adapt(label, true, true);
    return label;
  }
  
  public List createList(Composite parent, int style) {
    List list = new List(parent, style | SWT.FLAT | SWT.BORDER);
    toolkit.adapt(list, true, true);
    return list;
  }

  public Table createTable(Composite parent, int style) {
    Table table = new Table(parent, style | SWT.BORDER);
    toolkit.adapt(table, true, true);
    return table;
  }

  public Tree createTree(Composite parent, int style) {
    // The toolkit creates the tree itself, so no separate adapt call is needed here.
    return toolkit.createTree(parent, style | SWT.BORDER);
  }

  public Control adapt(Control control) {
    toolkit.adapt(control, true, true);
    return control;
  }

  public Control adaptAll(Control control) {
    toolkit.adapt(control, true, true);
    // Depth first: a composite is adapted before its children, and a non-composite control ends
    // the recursion.
    if (control instanceof Composite) {
      Control[] children = ((Composite)control).getChildren();
      for (int i = 0; i < children.length; i++) {
        adaptAll(children[i]);
      }
      return control;
    }
    return control;
  }
  
}
