/*
 * Contract for walking the property-file tree. Each accept calls visit, then the node's children
 * if it has any and visit returned true, then endVisit.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

public interface PropertyFileVisitor {

	public boolean visit(PropertyFile node);

	public boolean visit(PropertyDefinition node);

	public boolean visit(PropertyName node);

	public boolean visit(PropertyValue node);

	public boolean visit(PropertyFileComment node);

	public void endVisit(PropertyFile node);

	public void endVisit(PropertyDefinition node);

	public void endVisit(PropertyName node);

	public void endVisit(PropertyValue node);

	public void endVisit(PropertyFileComment node);
}
