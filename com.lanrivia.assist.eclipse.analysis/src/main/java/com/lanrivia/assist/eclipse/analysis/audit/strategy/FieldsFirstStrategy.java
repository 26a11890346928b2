/*
 * Ranks members as fields 0, initializers 1, constructors 2, other methods 3 and member types 4. A
 * member with a lower rank than the current one is out of order, and other node kinds are ignored.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class FieldsFirstStrategy extends NodeBasedOrderingStrategy {

    public FieldsFirstStrategy(boolean ignoreFields) {
    	super (ignoreFields);
    }

    protected int getOrderForNode(ASTNode node) {
		int type = getNodeTypeFor(node);
		int order;
		switch (type) {
			case ASTNode.FIELD_DECLARATION:
				order = 0;
				break;
			case ASTNode.TYPE_DECLARATION:
				order = 4;
				break;
			case ASTNode.INITIALIZER:
				order = 1;
				break;
			case ASTNode.METHOD_DECLARATION:
				if (((MethodDeclaration) node).isConstructor()) {
					order = 2;
				}
				else {
					order = 3;
					// Constructors and methods are both METHOD_DECLARATION, so leaving the
					// constructor group (2) is caught here rather than by the type test below.
					if (curOrder == 2) {
						getNextInChain().startOver();
					}
				}
				break;
			default:
				order = IGNORE_THIS_NODE;
				break;
		}
		// For example, with a field current (0) and then an initializer (1), 1 >= 0 and the types
		// differ, so the next strategy starts its check over.
		if (order != IGNORE_THIS_NODE && order >= curOrder && type != getNodeTypeFor(curNode)) {
			// Moving to a different group, need to start everything else over
			getNextInChain().startOver();
		}
		return order;
	}

	public String getRealReason() {
		return FIELDS_FIRST;
	}
}
