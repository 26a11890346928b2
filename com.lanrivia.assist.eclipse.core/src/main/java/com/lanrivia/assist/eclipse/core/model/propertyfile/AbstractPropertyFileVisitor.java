/*
 * Gives a do-nothing PropertyFileVisitor. Every visit returns true, so the accept methods walk
 * into children, and every endVisit is empty. A subclass then overrides only the node kinds it
 * cares about.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

public class AbstractPropertyFileVisitor implements PropertyFileVisitor {

	public boolean visit(PropertyFile node) {
		return true;
	}

	public boolean visit(PropertyDefinition node) {
		return true;
	}

	public boolean visit(PropertyName node) {
		return true;
	}

	public boolean visit(PropertyValue node) {
		return true;
	}

	public boolean visit(PropertyFileComment node) {
		return true;
	}

	public void endVisit(PropertyFile node) {
	}

	public void endVisit(PropertyDefinition node) {
	}

	public void endVisit(PropertyName node) {
	}

	public void endVisit(PropertyValue node) {
	}

	public void endVisit(PropertyFileComment node) {
	}
}
