package ca.melrara.dita;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a DOM from the SAX events of a parser (Tika's XHTML). Elements and attributes are made by
 * local name, without namespaces, so that they can join a DITA document.
 */
public final class DomContentHandler extends DefaultHandler {
	private Document doc;
	private Node current;

	@Override
	public final void startDocument() throws SAXException {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		current = doc;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		final Element element = doc.createElement(localName.isEmpty() ? qName : localName);
		for (int i = 0; i < attributes.getLength(); i++) {
			final String name = attributes.getLocalName(i);
			element.setAttribute(name.isEmpty() ? attributes.getQName(i) : name, attributes.getValue(i));
		}
		current.appendChild(element);
		current = element;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		current = current.getParentNode();
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Text outside the root element cannot be kept in a DOM.
		if (current != doc) current.appendChild(doc.createTextNode(new String(ch, start, length)));
	}

	@Override
	public final void ignorableWhitespace(char[] ch, int start, int length) {
		characters(ch, start, length);
	}

	/**
	 * The children of the body element (a live list), or null if there was no body.
	 */
	public final NodeList getNodes() {
		if (doc == null) return null;
		final NodeList bodies = doc.getElementsByTagName("body");
		return bodies.getLength() == 0 ? null : bodies.item(0).getChildNodes();
	}
}
