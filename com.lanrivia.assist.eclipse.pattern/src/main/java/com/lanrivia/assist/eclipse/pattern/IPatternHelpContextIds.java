package com.lanrivia.assist.eclipse.pattern;

/**
 * Keeps track of all help context ids for the pattern project.
 * These help context ids are used to
 * <ul>
 *   <li>associate help with dialogs and wizards</li>
 *   <li>generate context sensitive help</li>
 * </ul>
 * 
 */

public interface IPatternHelpContextIds
{
  /**
   * Every id below is built by appending to this prefix, so changing it changes all help context
   * ids together.
   */
  public static final String PREFIX = "com.lanrivia.assist.eclipse.";

  // preference pages
  public static final String PATTERN_PREFERENCE_PAGE = PREFIX + "pattern_preference_page_context";

  // wizards
  public static final String PATTERN_WIZARD_PATTERN_SELECTION_PAGE =
    PREFIX + "pattern_wizard_pattern_selection_page";
  public static final String PATTERN_WIZARD_STRATEGY_SELECTION_PAGE =
    PREFIX + "pattern_wizard_strategy_selection_page";
}
