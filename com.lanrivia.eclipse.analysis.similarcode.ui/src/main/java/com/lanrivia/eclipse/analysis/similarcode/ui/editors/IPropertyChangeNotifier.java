/*
 * Lets listeners register and unregister for property change events from the implementing object.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * An interface mimicking org.eclipse.jface.util.IPropertyChangeNotifier.
 */
public interface IPropertyChangeNotifier {
  void addPropertyChangeListener(IPropertyChangeListener listener);

  void removePropertyChangeListener(IPropertyChangeListener listener);
}
