package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public interface UserInterfaceComponent {
  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------

  /** The value passed to {@link #createControls} for a single column layout. */
  public static final int SINGLE_COLUMN_LAYOUT = 1;

  /** The value passed to {@link #createControls} for a three column layout. */
  public static final int THREE_COLUMN_LAYOUT = 3;

  //-------------------------------------------------------------------------
  // EditListeners
  //-------------------------------------------------------------------------

  /**
   * Adds the <code>EditListener</code> to the list of listeners notified
   * when the component's value changes.
   *
   * @param listener The new listener that will be sent events.
   */
  public void addEditListener(EditListener listener);

  /**
   * Removes the <code>EditListener</code> from the list of listeners notified
   * when the component's value changes.
   *
   * @param listener The listener to be removed.
   */
  public void removeEditListener(EditListener listener);

  //-------------------------------------------------------------------------
  // Enabling
  //-------------------------------------------------------------------------

  /**
   * Makes the enabled state of this component depend on another component.
   *
   * @param component The component controlling this component's enabled state.
   * @param enabledAccessor The accessor that determines whether this component is enabled.
   */
  public void beEnabledBy(UserInterfaceComponent component, BooleanAccessor enabledAccessor);

  //-------------------------------------------------------------------------
  // Variable map
  //-------------------------------------------------------------------------

  /**
   * Adds a binding from the component's name to itself to the map.  If the
   * component needs to place other bindings in the map it may do so, but it
   * is not required to.
   *
   * @param map The map of bindings between keys and components.
   */
  public void addBindingsTo(Map map);

  //-------------------------------------------------------------------------
  // Metadata
  //-------------------------------------------------------------------------

  /**
   * Adds all the name/value pairs that describe the state of this component
   * to the block of metadata.
   *
   * @param metadata The block of metadata.
   */
  public void saveToMetadata(MetadataBlock metadata);

  /**
   * Restores the state of this component using the block of metadata.
   *
   * @param metadata The block of metadata.
   */
  public void restoreFromMetadata(MetadataBlock metadata);

  //-------------------------------------------------------------------------
  // Validation
  //-------------------------------------------------------------------------

  /**
   * Returns the result of checking this component's current value to
   * insure that it is valid.
   *
   * @return The validation result.
   */
  public ValidationResult validate();


  //-------------------------------------------------------------------------
  // Enabling
  //-------------------------------------------------------------------------

  /**
   * Enables or disables this <code>Composite</code>.
   * <p>
   * If <code>true</code>, the children control are enabled unless they
   * are enabled/disable explicitly otherwise.  If <code>false</code>
   * the children control are all disabled.
   *
   * @param enabled The value true if the user interface component should be enabled; false otherwise.
   */
  public void setEnabled(boolean enabled);

  //-------------------------------------------------------------------------
  // Focus
  //-------------------------------------------------------------------------

  /**
   * Requests that this component should get keyboard focus.
   */
  public void setFocus();

  //-------------------------------------------------------------------------
  // Layout
  //-------------------------------------------------------------------------

  /**
   * Returns the number of columns of controls this component prefers.
   *
   * @return The <code>preferedColumnCount</code>.
   */
  public int preferedColumnCount();

  /**
   * Creates as many controls as the number of columns specified.  The
   * parent will be a <code>Composite</code> with zero margins and a
   * {@link GridLayout} with number of columns equal to the value specified.
   * The parent may have additional information available via
   * {@link GridData}.
   *
   * @param parent The parent for the user-interface component.
   * @param layoutColumnCount The number of columns to use for the user-interface component.
   * @see #SINGLE_COLUMN_LAYOUT
   * @see #THREE_COLUMN_LAYOUT
   * @see #preferedColumnCount
   * @see GridLayout#numColumns
   * @see GridData
   */
  public void createControls(Composite parent, int layoutColumnCount);

  /**
   * Updates all components associated with this component.  This
   * causes the "computed by" script to be run.
   */
  public void update();

  /**
   * Releases all resources for this component (if any).
   */
  public void releaseControls();

  /**
   * Returns the flag that indicates if this is a component of a
   * {@link SingleElementUserInterfaceComponent}.
   * 
   * @return <code>true</code> if this is a component of a
   * <code>SingleElementUserInterfaceComponent.</code>
   */
  public boolean isSingleElementComponent();
}
