/*
 * Lays out its children as a separate block: it starts a new line before and after them, with the
 * section node's attributes pushed for the whole pass.
 */
package ca.melrara.layout.element;

import ca.melrara.richtext.block.Node2;

public final class SectionElement extends ContainerBlock {

	public SectionElement(Node2 parent) {
		super(parent);
	}

	@Override
	public final void compose(LayoutState context) {
		context.pushAttributes(getNode().getAttributes(context.getDocument()));
		context.startNewLine();

		for (BaseElement ce : getChildren()) {
			ce.compose(context);
		}

		// The closing break keeps later content off the section's last line.
		context.startNewLine();
		context.popAttributes();
	}

	@Override
	public final void composeAgain(LayoutState context) {
		context.pushAttributes(getNode().getAttributes(context.getDocument()));
		context.startNewLine();

		for (BaseElement ce : getChildren()) {
			ce.composeAgain(context);
		}

		context.startNewLine();
		context.popAttributes();
	}
}
