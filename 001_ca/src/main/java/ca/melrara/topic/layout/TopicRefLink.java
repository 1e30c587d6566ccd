package ca.melrara.topic.layout;

import ca.melrara.element_handler.ElementHandler;

/**
 * A topic reference that behaves like a plain TopicRef.
 */
public final class TopicRefLink extends TopicRef {
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	public TopicRefLink(ElementHandler parent) {
		// Adds no behaviour; everything, including icon choice, comes from TopicRef.
		super(parent);
	} // new

} // TopicRefLink
