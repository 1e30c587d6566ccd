/*
 * Shows the "navtitle" attribute as the caption of a navigation title item. The title is read once
 * at construction and again whenever applyAttribute receives that key, and each change marks the
 * item for redraw. The trailer icon is a single TopicHeadIcon built in the constructor and
 * returned unchanged by createTrailer.
 */
package ca.melrara.topic.layout;

import ca.melrara.widget.toggle.TopicHeadIcon;
import ca.melrara.widget.toggle.TopicIconBase;
import ca.melrara.element_handler.ElementHandler;

/**
 * Handle a navigation title.
 */
public final class NavTitle extends ItemBox {
	private final TopicIconBase view;
	private String title = "";

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	public NavTitle(ElementHandler parent) {
		super(parent);
		setTitle(getAttribute("navtitle"));
		view = new TopicHeadIcon(this);
	} // new


	/** {@inheritDoc} */
	@Override
	protected final TopicIconBase createTrailer() {
		return view;
	} // createTrailer


	/** {@inheritDoc} */
	@Override
	public final String getCaptionText() {
		// A null or empty title yields a null caption rather than an empty one.
		String caption = null;
		if ((title != null) && (title.length() > 0)) {
			caption = title;
		} // if
		return caption;
	} // getCaptionText


	/** {@inheritDoc} */
	@Override
	public final void applyAttribute(String key, Object value) {
		super.applyAttribute(key, value);
		switch (key) {
		case "navtitle":
			setTitle((String)(value));
			break;
		default:
			// ignore
		} // switch_name
	} // attributeChanged


	private void setTitle(String value) {
		title = value;
		this.needsRedraw = true;
	}

} // NavTitle
