package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Modifier;

public class PublicFirstStrategy extends NodeBasedOrderingStrategy {

    public PublicFirstStrategy(boolean ignoreFields) {
    	super (ignoreFields);
    }

    /**
     * The expected order is public, protected, then private. Package-private members and kinds
     * without modifiers are ignored. Entering a group from another visibility resets the next
     * link. With no reference node the modifiers are 0, so every group counts as new.
     */
    protected int getOrderForNode(ASTNode node) {
		int curNodeModifiers = getModifiersForNode(curNode);
		int modifiers = getModifiersForNode(node);
		int order;
		if (Modifier.isPublic(modifiers)) {
			order = 0;
			if (order >= curOrder && !Modifier.isPublic(curNodeModifiers)) {
				// Moving to a different group, need to start everything else over
				getNextInChain().startOver();
			}
		}
		else if (Modifier.isProtected(modifiers)) {
			order = 1;
			if (order >= curOrder && !Modifier.isProtected(curNodeModifiers)) {
				// Moving to a different group, need to start everything else over
				getNextInChain().startOver();
			}
		}
		else if (Modifier.isPrivate(modifiers)) {
			order = 2;
			if (order >= curOrder && !Modifier.isPrivate(curNodeModifiers)) {
				// Moving to a different group, need to start everything else over
				getNextInChain().startOver();
			}
		}
		else {
			order = IGNORE_THIS_NODE;
		}
		return order;
	}

	public String getRealReason() {
		return PUBLIC_TO_PRIVATE;
	}
}
