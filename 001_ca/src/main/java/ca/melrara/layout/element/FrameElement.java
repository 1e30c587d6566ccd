/*
 * Lays out its children in list order under the frame node's attributes, and adds no line breaks
 * of its own; both layout passes follow this same shape.
 */
package ca.melrara.layout.element;

import ca.melrara.richtext.block.ElementBox;

public final class FrameElement extends ElementGroup {

	public FrameElement(ElementBox parent) {
		super(parent);
	}

	@Override
	public final void compose(LayoutState context) {
		// Pushing before the children and popping after them scopes these attributes to this
		// frame's children only.
		context.pushAttributes(getNode().getAttributes(context.getDocument()));

		for (BaseElement ce : getChildren()) {
			ce.compose(context);
		}

		context.popAttributes();
	}

	@Override
	public final void composeAgain(LayoutState context) {
		context.pushAttributes(getNode().getAttributes(context.getDocument()));

		for (BaseElement ce : getChildren()) {
			ce.composeAgain(context);
		}

		context.popAttributes();
	}
}
