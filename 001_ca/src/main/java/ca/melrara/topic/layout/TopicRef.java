package ca.melrara.topic.layout;

import ca.melrara.editor.TitleCache;
import ca.melrara.widget.toggle.DitamapIcon;
import ca.melrara.widget.toggle.TopicIcon;
import ca.melrara.widget.toggle.TopicIconBase;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.window.EditorPane;

import java.net.URI;

/**
 * A reference to a topic or map, captioned with the
 * title fetched from its target when one is available.
 */
public class TopicRef extends ItemBox {
	private String navTitle = "";
	private String format = "";
	private URI href = null;
	private URI resolvedHref = null;
	private String fetchedTitle = "";
	private TopicIconBase view;

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	public TopicRef(ElementHandler parent) {
		super(parent);
		// setFormat runs last and always calls selectType, so the icon reflects both format and
		// href once construction ends.
		setNavTitle(getAttribute("navtitle"));
		setHref(getAttribute("href"));
		setFormat(getAttribute("format"));
	} // new


	/** Check the format first and then the href. */
	private void selectType() {
		// A non-empty format wins over the href's file extension; any format but "ditamap" gives a
		// topic icon.
		if ((format != null) && (format.length() > 0)) {
			setType(format);
		} else if (href != null) {
			String path = href.getPath();
			setType(path.endsWith("ditamap")
					? "ditamap" 
					: "topic");
		} else {
			setType("topic");
		} // if
	} // selectType


	/** Create an icon of the right flavour. */
	private void setType(String s) {
		switch (s) {
		case "ditamap":
			if (! (view instanceof DitamapIcon)) {
				view = new DitamapIcon(this);
			} // if
			break;
		default:
			if (! (view instanceof TopicIcon)) {
				view = new TopicIcon(this);
			} // if
		} // switch_stype
	} // setType


	/** {@inheritDoc} */
	@Override
	protected TopicIconBase createTrailer() {
		return view;
	} // createTrailer


	/**
	 * Resolve the reference against the document location
	 * and ask the title cache for its title.  The answer
	 * comes back through onLink.
	 */
	@Override
	protected final void refresh(DocumentSession document) {
		if (href == null) {
			fetchedTitle = null;
			return;
		} else {
			resolvedHref = href;
		} // if
		// A relative href stays relative when the editor has no location.
		if (!resolvedHref.isAbsolute()) {
			EditorPane window = document.getSettings();
			URI base = window.getDocumentLocation();
			if (base != null) {
				resolvedHref = base.resolve(resolvedHref);
			} // if
		} // if
		TitleCache cache = TitleCache.getInstance();
		// resolvedHref is kept so onLink can tell its own answer from a stale one.
		cache.resolveTitle(this, resolvedHref);
	} // refresh


	/** {@inheritDoc} */
	@Override
	public final String getCaptionText() {
		// Order: fetched title, then navtitle, then the raw href; null when none is set.
		String caption = null;
		if ((fetchedTitle != null) && !(fetchedTitle.isEmpty())) {
			caption = fetchedTitle;
		} else if ((navTitle != null) && !(navTitle.isEmpty())) {
			caption = navTitle;
		} else if (href != null) {
			caption = href.toASCIIString();
		} // if
		return caption;
	} // getCaptionText


	/** {@inheritDoc} */
	@Override
	public final void applyAttribute(String key, Object value) {
		super.applyAttribute(key, value);
		switch (key) {
		case "navtitle":
			setNavTitle((String)(value));
			break;
		case "href":
			setHref((String)(value));
			break;
		case "format":
			setFormat((String)(value));
			break;
		default:
			// ignore
		} // switch_name
	} // attributeChanged


	/** Change the caption */
	private void setNavTitle(String value) {
		this.navTitle = value;
		this.needsRedraw = true;
	}


	/** Parse the reference; one that cannot be parsed is dropped. */
	private void setHref(String value) {
		fetchedTitle = "";
		resolvedHref = null;
		try {
			// A missing or unparsable value leaves href null; the icon and redraw flag are
			// untouched.
			href = new URI(value);
			this.needsRedraw = true;
			selectType();
		} catch (Exception e) {
			href = null;
		} // try
	}


	/** Change the format and pick the matching icon. */
	private void setFormat(String value) {
		this.format = value;
		selectType();
	}


	/** Take a fetched title if it belongs to this reference and is not blank. */
	@Override
	public final void onLink(URI link, String title) {
		if (link != null) {
			// Replies for any other link, such as an earlier href, are ignored; whitespace-only
			// titles are rejected, but an accepted title is stored untrimmed.
			if (link.equals(resolvedHref)) {
				if ((title != null) && (title.length() > 0)) {
					if (title.trim().length() > 0) {
						this.fetchedTitle = title;
						repaint();
					} // if
				} // if
			} // if
		} // if
	} // onLink

} // TopicRef
