/*
 * Describes plain XML as a file type. One shared instance, reached through getResolvedName and
 * built by a lazy holder class, reports DitaType.XML, the format "xml" and a localized type name.
 * It has no root element, schema, DTD, display name, content type or attribute defaults. No
 * element name counts as known, and createNode ignores its format argument.
 */
package ca.melrara.filetype.xml;

import ca.melrara.dita.DitaType;
import ca.melrara.element_handler.NodeHandlerFactory;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ParentNode;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public final class XmlFileType extends NodeHandlerFactory {
	private static final String fileTypeName;
	
	static {
		// This uses CodexBundle with the JVM default locale, while the actions use AppInfo.locale.
		ResourceBundle resources = ResourceBundle.getBundle("CodexBundle", Locale.getDefault());
		fileTypeName = resources.getString("filetype.xml");
	}
	
	/**
	 * The constructor is private, so instances come only through the package-private byte
	 * constructor used by the holder.
	 */
	private XmlFileType() {}
	
	// used by the lazy holder
	XmlFileType(byte unused) {
		this();
	}
	
	/**
	 * XmlFileTypeHolder is initialized on the first call, so the instance is built once and only
	 * when first needed, with thread safety from class initialization.
	 */
	public static AbstractHandlerFactory getResolvedName() {
		return XmlFileTypeHolder.INSTANCE;
	}
	
	@Override
	public final DitaType getDocType() {
		return DitaType.XML;
	}

	@Override
	public final String getFormatName() {
		return "xml";
	}
	
	@Override
	public final String getFileType() {
		return fileTypeName;
	}
	
	@Override
	public final String getRootElementName() {
		return null;
	}

	@Override
	public final String getSchemaFile() {
		return null;
	}
	
	@Override
	public final String getDtdFile() {
		return null;
	}
	
	@Override
	public final String getDisplayName() {
		return null;
	}
	
	@Override
	public final String getContentType() {
		return null;
	}
	
	@Override
	public final boolean isKnownElement(String name) {
		return false;
	}
	
	@Override
	public final Map<String, String[]> getAttributeDefaults() {
		return null;
	}
	
	@Override
	public final ParentNode createNode(DocumentSession document, DitaType format, String localName) {
		// The format argument is ignored. The cast requires createNode to return a ParentNode
		// for this local name.
		return (ParentNode)createNode(document, localName);
	}
}
