package com.lanrivia.assist.eclipse.pattern.ui;

/**
 * An interface that allows accessing a boolean value at a later time.
 */
public interface BooleanAccessor {

  /** An accessor that always returns true. */
  public static final BooleanAccessor ALWAYS_TRUE = new BooleanAccessor() {
    // Holds no state, so one shared instance serves every caller that needs a constant true.
    public boolean getValue() {
      return true;
    }
  };

  /** An accessor that always returns false. */
  public static final BooleanAccessor ALWAYS_FALSE = new BooleanAccessor() {
    public boolean getValue() {
      return false;
    }
  };

  /**
  * Returns the appropriate boolean value.
  */
  public abstract boolean getValue();

}
