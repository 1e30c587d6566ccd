/*
 * Forwards both layout passes to its children in list order, and adds no attributes or line breaks
 * of its own.
 */
package ca.melrara.layout.element;

import ca.melrara.richtext.block.ContentNode;

public final class SequenceElement extends ElementGroup {

	public SequenceElement(ContentNode parent) {
		super(parent);
	}

	@Override
	public final void compose(LayoutState context) {
		for (BaseElement ce : getChildren()) {
			ce.compose(context);
		}
	}

	@Override
	public final void composeAgain(LayoutState context) {
		for (BaseElement ce : getChildren()) {
			ce.composeAgain(context);
		}
	}
}
