package ca.melrara.dita;

import java.io.File;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Log;
import ca.melrara.richtext.block.Block;

import lombok.SneakyThrows;

/**
 * XML marshaller.
 * 
 * Writes W3C DOM nodes or text to writers, and DOM documents to files, through javax.xml.transform.
 */
public final class XmlMarshaller {	
	private Charset encoding = StandardCharsets.UTF_8;
	private boolean omitXmlDeclaration = false;
	// Not indented by default: the runtime's indenting also breaks the text of mixed content
	// (a paragraph's words and its inline elements) onto lines of their own.
	private boolean indent = false;

	/**
	 * Sets a custom encoding to the resulting document using the java.nio charset.
	 * @param encoding - UTF-8 by default
	 */
	public final void setEncoding(Charset encoding) {
		this.encoding = encoding;
	}

	/**
	 * Specifies whether to include the XML declaration line in the final document.
	 * @param omit - whether to omit the xml declaration from the result.
	 */
	public final void setOmitXmlDeclaration(boolean omit) {
		this.omitXmlDeclaration = omit;
	}
	
	/**
	 * Specifies whether or not to indent contents.
	 * @param indent - <code>false</code> by default
	 */
	public final void setIndent(boolean indent) {
		this.indent = indent;
	}
	
	/**
	 * Writes a String as escaped text, or a Node as XML, to the writer.
	 * 
	 * @param outputObj
	 * @param writer
	 * @param type
	 * @param withDoctype
	 */
	@SneakyThrows
	public final void marshal(Object outputObj, Writer writer, DitaType type, boolean withDoctype) {
		Transformer transformer;
		TransformerFactory tf;

		if (outputObj == null)
			return;

		// A String becomes a single text node, so markup characters in it are escaped. The XML
		// declaration is always omitted, and the encoding and indent settings are not applied.
		if (outputObj instanceof String) {
			String outputStr = (String) outputObj;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document outputDoc = db.newDocument();
				Node outputText = outputDoc.createTextNode(outputStr);
				DOMSource source = new DOMSource(outputText);

				tf = TransformerFactory.newInstance();
				transformer = tf.newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				// A DOCTYPE is written only when asked for and the type is not XML; the public
				// identifier is the DITA 1.2 form.
				if (withDoctype && !type.equals(DitaType.XML)) {
					if (type.getFileExtension() != null)
						transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getFileExtension());
					if (type.getPublicId() != null)
						transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
				}
				
				StreamResult result = new StreamResult(writer);
				transformer.transform(source, result);
			}			
			catch (TransformerException | TransformerFactoryConfigurationError | ParserConfigurationException tfce) {
				Log.write("XMLMarshaller.marshal() threw " 
						+ tfce.getClass().getSimpleName() + "\n\t" + tfce.getMessage());
				throw tfce;
			}
		} 
		else if (outputObj instanceof Node) {
			try {
				Node n = (Node)outputObj;
				String oldLocation = null, oldXsi = null;
				tf = TransformerFactory.newInstance();
				transformer = tf.newTransformer();
				// With a Writer target, this only names the encoding in the declaration; the
				// writer decides the actual bytes.
				transformer.setOutputProperty(OutputKeys.ENCODING, this.encoding.name());
				transformer.setOutputProperty(OutputKeys.INDENT, this.indent ? "yes" : "no");
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
						(this.omitXmlDeclaration ? "yes" : "no"));
				// A DOCTYPE needs the XML declaration. Without a DOCTYPE, a non-XML Document
				// instead gets schema-location attributes on its root element.
				if (!this.omitXmlDeclaration && withDoctype && !type.equals(DitaType.XML)) {
					if (type.getFileExtension() != null)
						transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getFileExtension());
					if (type.getPublicId() != null)
						transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
				} else if (!this.omitXmlDeclaration && outputObj instanceof Document && !type.equals(DitaType.XML)) {
					// This changes the caller's live document; the matching block after the
					// transform undoes it.
					Element e = ((Document) outputObj).getDocumentElement();
					oldLocation = attributeOrNull(e, "xsi:noNamespaceSchemaLocation");
					oldXsi = attributeOrNull(e, "xmlns:xsi");
					e.setAttribute("xsi:noNamespaceSchemaLocation", type.getSchemaLocation());
					e.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				}
				
				DOMSource source = new DOMSource(withoutPlaceholders(n));
				StreamResult result = new StreamResult(writer);
				transformer.transform(source, result);

				// This condition is true exactly when the attributes above were added, so the
				// caller's document returns to its earlier state.
				if (!this.omitXmlDeclaration && !withDoctype && outputObj instanceof Document && !type.equals(DitaType.XML)) {
					Element e = ((Document) outputObj).getDocumentElement();
					restoreAttribute(e, "xsi:noNamespaceSchemaLocation", oldLocation);
					restoreAttribute(e, "xmlns:xsi", oldXsi);
				}
			}
			catch (TransformerException | TransformerFactoryConfigurationError tfce) {
				// Rethrown as is; @SneakyThrows lets the checked TransformerException pass without
				// a throws clause.
				throw tfce;
			}
		}
	}

	/**
	 * Writes the document to a file, preceded by a creation comment that is removed
	 * from the document again afterwards.
	 * 
	 * @param outputDoc
	 * @param file
	 * @param ditaType
	 * @param withDoctype
	 */
	@SneakyThrows
	public final void marshalToFile(Document outputDoc, File file, DitaType ditaType, boolean withDoctype) {
		Transformer transformer;
		TransformerFactory tf;
		if (outputDoc == null || file == null)
			return;
		// The creation comment is inserted at document level, before the root element, so it
		// precedes the root in the file.
		Comment createNotice = outputDoc.createComment(AppInfo.getFileCreationComment());
		Node ref = outputDoc.getDocumentElement();
		outputDoc.insertBefore(createNotice, ref);
		// PrintStream creates or truncates the file; a FileNotFoundException propagates through
		// @SneakyThrows.
		try (PrintStream output = new PrintStream(file)) {
			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, this.encoding.name());
			transformer.setOutputProperty(OutputKeys.INDENT, this.indent ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, (this.omitXmlDeclaration ? "yes" : "no"));
			Element root = outputDoc.getDocumentElement();
			String oldLocation = attributeOrNull(root, "xsi:noNamespaceSchemaLocation");
			String oldXsi = attributeOrNull(root, "xmlns:xsi");
			if (!this.omitXmlDeclaration && withDoctype && !ditaType.equals(DitaType.XML)) {
				if (ditaType.getFileExtension() != null)
					transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, ditaType.getFileExtension());
				if (ditaType.getPublicId() != null)
					transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, ditaType.getPublicId());
			} else if (!this.omitXmlDeclaration && !ditaType.equals(DitaType.XML)) {
				// Here every non-XML document gets the schema-location attributes whenever no
				// DOCTYPE is written.
				Element e = outputDoc.getDocumentElement();
				e.setAttribute("xsi:noNamespaceSchemaLocation", ditaType.getSchemaLocation());
				e.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			}
			DOMSource source = new DOMSource(withoutPlaceholders(outputDoc));
			StreamResult result = new StreamResult(output);
			transformer.transform(source, result);

			// This matches the condition that added the attributes, so they are reset only when
			// they were set, back to any values they held before.
			if (!this.omitXmlDeclaration && !withDoctype && !ditaType.equals(DitaType.XML)) {
				Element e = outputDoc.getDocumentElement();
				restoreAttribute(e, "xsi:noNamespaceSchemaLocation", oldLocation);
				restoreAttribute(e, "xmlns:xsi", oldXsi);
			}
		} catch (TransformerException | TransformerFactoryConfigurationError tfce) {
			throw tfce;
		} finally {
			// Runs even when writing fails, so the creation comment never stays in the caller's
			// document.
			outputDoc.removeChild(createNotice);
		}
	}

	private static String attributeOrNull(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Sets the attribute back to the value it held before, or removes it if it had none. */
	private static void restoreAttribute(Element e, String name, String value) {
		if (value != null)
			e.setAttribute(name, value);
		else
			e.removeAttribute(name);
	}

	/** A copy of the node without the placeholder text that empty elements hold while edited. */
	private static Node withoutPlaceholders(Node node) {
		Node copy = node.cloneNode(true);
		removePlaceholders(copy);
		return copy;
	}

	private static void removePlaceholders(Node node) {
		for (Node child = node.getFirstChild(), next; child != null; child = next) {
			next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && Block.DEFAULT_TEXT.equals(child.getNodeValue()))
				node.removeChild(child);
			else if (Block.DEFAULT_TEXT.equals(child.getNodeValue()))
				child.setNodeValue(""); // an empty comment or instruction
			else
				removePlaceholders(child);
		}
	}
}
