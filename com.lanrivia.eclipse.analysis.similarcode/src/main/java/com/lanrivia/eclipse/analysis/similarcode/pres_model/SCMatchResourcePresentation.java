package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;

/**
 * A similar code presentation modelling a resource within a match.
 */
public class SCMatchResourcePresentation implements ISimilarCodePresentationItem {

	/**
	 * Number of this match's sequences that lie in this resource; it starts at 0 and only
	 * addInstance raises it.
	 */
	private int cardinality = 0;

	private final SimilarCodeResourceInfo resourcePresentation;
	private final SCMatchPresentation match;
	
	/**
	 * Null until the owning match finds another resource with the same class name; once set, it is
	 * used as the prefix in the display name.
	 */
	private String displayPackageName;	// presentation name as used by NameUtils
	
	
	public SCMatchResourcePresentation(SCMatchPresentation parent, SimilarCodeResourceInfo rp) {
		this.match = parent;
	
		this.resourcePresentation = rp;
	}


	/**
	 * @return the owning match
	 */
	public SCMatchPresentation getMatch() {
		return this.match;
	}
	
	
	/**
	 * @return the number of similar instances within the owning match
	 */
	public int getCardinality() {
		return this.cardinality;
	}

	public void addInstance(SCSequencePresentation sequencePresentation) {
		this.cardinality++;
		
		// TODO: anything else need to be accounted here?  ratios of particular matching sequences?
	}


	/**
	 * @return the resourcePresentation
	 */
	public SimilarCodeResourceInfo getResourcePresentation() {
		return resourcePresentation;
	}


	/**
	 * See {@link com.lanrivia.util.NameUtils} to see how the package name is set.
	 * 
	 * @return the display name of this resource, consisting of
	 *  a dot-delimitted package name followed by the java type name
	 */
	public String getDisplayName() {
		// A resource whose class name is unique keeps the bare class name.
		if (displayPackageName != null) {
			return displayPackageName + "." + getResourcePresentation().getClassName();
		} else {
			return getResourcePresentation().getClassName();
		}
	}

	/**
	 * @see #getDisplayName()
	 * 
	 * @return the display name of this resource, inclusive of the 
	 *  cardinality if other than 1 (e.g. " (x6)" if cardinality
	 *  is 6.  If cardinality is 1 though, the cardinality is omitted).
	 */
	public String getDisplayNameWithCardinality() {
		// Only exactly 1 omits the suffix: cardinality 3 gives "Foo (x3)", and 0 gives "Foo (x0)".
		if (cardinality == 1) {
			return getDisplayName();
		}
		return getDisplayName() + " (x" + cardinality + ")";
	}
	

	/**
	 * Set the display package name of this resource presentation.
	 * 
	 * @param displayPackageName the displayPackageName to set
	 */
	public void setDisplayPackageName(String displayPackageName) {
		this.displayPackageName = displayPackageName;
	}	

}
