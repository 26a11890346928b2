package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * A <code>AnalysisItemGroupDescriptor</code> represents properties about an 
 * analysis item group such as the identifier, the name, and the description.
 */
public class AnalysisItemGroupDescriptor
{
	/** The unique identifier for this #AnalysisItemGroupDescriptor. */
  private String identifier;
  
  /** The human-friendly name of this #AnalysisItemGroupDescriptor. */
  private String name;

  /** The (longer) human-friendly description of this #AnalysisItemGroupDescriptor. */
  private String description;

  /** The identifier string that represents the parent of this group. */
  private String parentId;

  /**
   * Create a new <code>AnalysisItemGroupDescriptor</code> with the specified properties.
   * 
   * @param identifier the unique identifier (not <code>null</code>)
   * @param name the human-friendly name (not <code>null</code>)
   * @param description the longer human-friendly description (may be <code>null</code>)
   * @param parentId the string that represents the parent group (may be <code>null</code>)
   */
  public AnalysisItemGroupDescriptor(
    String identifier, 
    String name, 
    String description,
    String parentId) 
  {
    // The values are stored as given; no argument is checked here.
    this.identifier = identifier;
    this.name = name;
    this.description = description;
    // A null parentId marks a top-level group. Otherwise the id is resolved later against group
    // identifiers and may match no group.
    this.parentId = parentId;
  }

	/**
	 * Get the unique identifier for this group.
	 */
  public String getIdentifier() {
    return identifier;
  }

	/**
	 * Get the name.  The name may be displayed as a label in a table of analysis items.
	 *
	 * @return a human-readable name (not <code>null</code>)
	 */
  public String getName() {
    // Because of this fallback the name is never null. getDescription falls back to it as well, so
    // neither getter returns null.
    if (name == null)
      return "<unknown>"; //$NON-NLS-1$
    else
      return name;
  }

	/**
	 * Get the description.  The description may be displayed as a tooltip in a table of analysis items.
	 *
	 * @return a human-readable description (not <code>null</code>)
	 */
  public String getDescription() {
    if (description == null)
      return getName();
    else
      return description;
  }

	/**
	 * Get the identifier that represents the parent of this group, which may be <code>null</code>.
	 */
	public String getParentIdentifier() {
		return parentId;
	}
}
