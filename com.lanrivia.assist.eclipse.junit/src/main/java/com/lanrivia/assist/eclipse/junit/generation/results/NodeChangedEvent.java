package com.lanrivia.assist.eclipse.junit.generation.results;

/**
 * Event notifying listeners that a node was added to the generated tests tree
 * or that a node's status has changed.
 */
public class NodeChangedEvent {

	/**
	 * Indicates that a new node has been added to the generation tree and here in the event.
	 */
	public static final int ADDED_NODE_EVENT_TYPE = 0;
	
	/**
	 * Indicates that a test node's status has changed.
	 */
	public static final int STATUS_CHANGE_EVENT_TYPE = 1;

	/**
	 * Keep track of what type of event object this really represents; it could represent a new node being
	 * added to the generated tests tree or a node whose status has changed.
	 */
	private final int eventType;
	
	/**
	 * The new or changed node.
	 */
	private final TestGenNode testGenNode;

	/**
	 * 
	 * @param testGenNode The new or changed node that represents this event.
	 * @param eventType Indicates if this event represents an added node or a status change on an existing node.
	 * @throws IllegalArgumentException if <code>testGenNode</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>eventType</code> is neither <code>ADDED_NODE_EVENT_TYPE</code>
	 *         nor <code>STATUS_CHANGE_EVENT_TYPE</code>.
	 */
	public NodeChangedEvent(TestGenNode testGenNode, int eventType) {
		// The fields are assigned before validation, but a failed check throws, so no invalid
		// event is obtained.
		this.testGenNode = testGenNode;
		this.eventType = eventType;
		if (testGenNode == null) {
			throw new IllegalArgumentException();
		}
		// Only 0 and 1 are accepted, so exactly one of isAddedNodeEvent and isStatusChangeEvent
		// returns true.
		if (eventType != ADDED_NODE_EVENT_TYPE && eventType != STATUS_CHANGE_EVENT_TYPE) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Describes if this event is about an added node.
	 * @return <code>true</code> if this is an added node event.
	 */
	public boolean isAddedNodeEvent() {
		if (eventType == ADDED_NODE_EVENT_TYPE) {
			return true;
		}
		return false;
	}

	/**
	 * Describes if this event is about a node whose status has changed.
	 * @return <code> true</code> if this is a status change node event.
	 */
	public boolean isStatusChangeEvent() {
		if (eventType == STATUS_CHANGE_EVENT_TYPE) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the node changed with this event.
	 * 
	 * @return The node associated with this event
	 */
	public TestGenNode getNode() {
		return testGenNode;
	}
	
}
