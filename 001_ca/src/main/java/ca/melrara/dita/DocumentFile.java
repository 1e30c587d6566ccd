package ca.melrara.dita;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;

/**
 * A document as read from (or to be written to) a file: its DOM, DITA type, encoding, the byte
 * order mark and DOCTYPE it had, and whether it was valid when loaded. A new document has no DOM
 * until the editor builds one.
 */
public final class DocumentFile {
	private final DitaType type;
	private final Charset charset;
	private final byte[] prologBytes;
	private final String schemaLocation;
	private final String doctypeName;
	private final String systemId;
	private final String publicId;
	private final boolean valid;
	// root element name asked for a new document, e.g. by an XML export
	private final String name;

	private URI location;
	private File file;
	private Document dom;
	private boolean dirty = false;

	/**
	 * A new, empty document of the given type.
	 */
	public DocumentFile(DitaType type) {
		this(type, (String) null);
	}

	/**
	 * A new, empty document of the given type whose root element has the given name.
	 */
	public DocumentFile(DitaType type, String name) {
		this(null, type, StandardCharsets.UTF_8, null, null, null, null, null, null, true, name);
	}

	public DocumentFile(DitaType type, Charset charset, Document dom, boolean valid) {
		this(null, type, charset, null, null, null, null, null, dom, valid, null);
	}

	public DocumentFile(URI location, DitaType type, Charset charset, byte[] prologBytes, String schemaLocation,
			String doctypeName, String systemId, String publicId, Document dom, boolean valid) {
		this(location, type, charset, prologBytes, schemaLocation, doctypeName, systemId, publicId, dom, valid, null);
	}

	private DocumentFile(URI location, DitaType type, Charset charset, byte[] prologBytes, String schemaLocation,
			String doctypeName, String systemId, String publicId, Document dom, boolean valid, String name) {
		this.location = location;
		this.type = type;
		this.charset = charset;
		this.prologBytes = prologBytes;
		this.schemaLocation = schemaLocation;
		this.doctypeName = doctypeName;
		this.systemId = systemId;
		this.publicId = publicId;
		this.dom = dom;
		this.valid = valid;
		this.name = name;
	}

	public final DitaType getType() {
		return type;
	}

	public final Charset getCharset() {
		return charset;
	}

	/**
	 * The byte order mark the file started with, or null.
	 */
	public final byte[] getPrologBytes() {
		return prologBytes;
	}

	public final String getSchemaLocation() {
		return schemaLocation;
	}

	public final String getDoctypeName() {
		return doctypeName;
	}

	public final String getSystemId() {
		return systemId;
	}

	public final String getPublicId() {
		return publicId;
	}

	/**
	 * Whether the document was valid against its schema when it was loaded.
	 */
	public final boolean isValid() {
		return valid;
	}

	/**
	 * The root element name given for a new document, or null.
	 */
	public final String getName() {
		return name;
	}

	public final URI getLocation() {
		return location;
	}

	public final void setLocation(URI location) {
		this.location = location;
	}

	/**
	 * The file last saved to, else the file at a "file:" location, else null.
	 */
	public final File getFile() {
		if (file == null && location != null && "file".equalsIgnoreCase(location.getScheme())) {
			return new File(location);
		}
		return file;
	}

	/**
	 * Records a save to the file, which becomes the document's location.
	 */
	public final void setFile(File file) {
		this.file = file;
		this.location = (file == null) ? null : file.toURI();
		dirty = false;
	}

	/**
	 * True once the document has a location, i.e. it was opened from or saved to one.
	 */
	public final boolean hasName() {
		return location != null;
	}

	/**
	 * True when the DOM was replaced after the last load or save.
	 */
	public final boolean isDirty() {
		return dirty;
	}

	/**
	 * True when there is no DOM yet or its root element has no content.
	 */
	public final boolean isEmpty() {
		return dom == null || dom.getDocumentElement() == null || !dom.getDocumentElement().hasChildNodes();
	}

	public final Document getDom() {
		return dom;
	}

	public final void setDom(Document dom) {
		this.dom = dom;
		dirty = true;
	}
}
