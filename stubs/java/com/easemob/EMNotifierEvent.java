/*
 * Immutable pairing of an event kind with its payload.
 */
package com.easemob;

/**
 * Stand-in for the chat SDK's EMNotifierEvent: one event handed to an EMEventListener, with its
 * data (for EventNewMessage, the EMMessage received).
 */
public class EMNotifierEvent {
	/**
	 * The kinds of event a listener can be registered for. This stand-in raises EventNewMessage;
	 * the other values only appear in the filters that the app registers.
	 */
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
