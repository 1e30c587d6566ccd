package ca.melrara.dita;

import ca.melrara.plugin.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

/**
 * Validates a DOM against the XML Schema of its DITA type (the DITA 1.2 schemas on the class path
 * under "xsd1.2"). Schema includes by "urn:oasis:names:tc:dita:xsd:<file>:1.2" are looked up in
 * the same folders as the schema loader's.
 */
public final class DocumentValidator {
	private static final String[] DIRS = {
			"xsd1.2/technicalContent/xsd/",
			"xsd1.2/base/xsd/",
			"xsd1.2/bookmap/xsd/",
			"xsd1.2/xnal/xsd/" };
	// compiled once per type, since the document is validated after each edit
	private static final Map<DitaType, Schema> SCHEMAS = new ConcurrentHashMap<DitaType, Schema>();

	private String message;

	/**
	 * True if the document is valid against the type's schema. Plain XML, a missing schema, an
	 * invalid document or any failure gives false, and the reason is logged and kept as the
	 * message.
	 */
	public final boolean validate(DitaType type, Document doc) {
		if (type == null || doc == null || type == DitaType.XML) return false;
		final ClassLoader loader = DocumentValidator.class.getClassLoader();
		final URL xsd = loader.getResource("xsd1.2/" + type.getSchemaPath());
		if (xsd == null) {
			Log.write("DocumentValidator.validate() can't find the schema " + type.getSchemaPath());
			return false;
		}
		try {
			final DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation();
			Schema schema = SCHEMAS.get(type);
			if (schema == null) {
				final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				factory.setResourceResolver((resType, namespaceUri, publicId, systemId, baseUri) -> {
					final String[] parts = (systemId == null) ? new String[0] : systemId.split(":");
					if (parts.length < 7) return null;
					for (String dir : DIRS) {
						final URL url = loader.getResource(dir + parts[6]);
						if (url != null) {
							final LSInput input = ls.createLSInput();
							input.setSystemId(url.toExternalForm());
							return input;
						}
					}
					return null;
				});
				SCHEMAS.put(type, schema = factory.newSchema(xsd));
			}
			// validated as text, since the elements that edits add are not namespace aware
			final StringWriter text = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
			schema.newValidator().validate(new StreamSource(new StringReader(text.toString())));
			return true;
		} catch (SAXException | IOException | TransformerException | RuntimeException e) {
			message = e.getMessage();
			Log.write("DocumentValidator.validate() " + type.getShortName() + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * The first message of the last validation that failed on the document, or null.
	 */
	public final String getMessage() {
		return message;
	}
}
