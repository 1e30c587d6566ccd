/*
 * Lists the document types the editor knows and gives each its root element name, file extension,
 * schema path, namespace URIs and DTD public ids, all read from one handler factory per constant.
 * Static lookups pick a type by root element, extension, namespace, grammar name, or by reading
 * the first element of a local or CMS-hosted document. They scan the constants in declaration
 * order, so the first match wins. fromElement, fromElementAndExtension, fromNamespaceUri and
 * fromGrammarMatch fall back to XML, while fromElementName, and the document readers when the root
 * is unknown or unreadable, return null. getSchemas loads and caches the XSD element map of a
 * type.
 */
package ca.melrara.dita;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.content.dita.types.TaskType;
import ca.melrara.content.dita.types.TopicType;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.PluginManager;
import ca.melrara.schema.element.Attribute;
import ca.melrara.schema.element.Element2;
import ca.melrara.schema.parse.FileSchemaLoader;
import ca.melrara.schema.visit.SchemaLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public enum DitaType {
	
	DITA (ca.melrara.content.dita.types.DitaType.getDitaInstance()),
	BOOKMAP (ca.melrara.content.dita.types.BookMapType.getBookMapInstance()),
	CONCEPT (ca.melrara.content.dita.types.ConceptType.getConceptInstance()),
	GENERAL_TASK (ca.melrara.content.dita.types.GeneralTaskType.getGeneralTaskInstance()),
	GLOSSENTRY (ca.melrara.content.dita.types.GlossEntryType.getGlossEntryInstance()),
	GLOSSGROUP (ca.melrara.content.dita.types.GlossGroupType.getGlossGroupInstance()),
	MAP (ca.melrara.content.dita.types.MapType.getMapInstance()),
	REFERENCE (ca.melrara.content.dita.types.ReferenceType.getReferenceInstance()),
	TASK (TaskType.getTaskInstance()),
	TOPIC (TopicType.getTopicInstance()),
	XML (ca.melrara.filetype.xml.XmlFileType.getResolvedName());

	private final AbstractHandlerFactory provider;
	private final String elementName;
	private final String[] namespaceUris;
	private final String shortName;
	private final String fileExtension;
	private final String publicIds[];
	private final String dtdName;
	private final String localName;
	private final String packageId;
	private final String schemaPath;
	/**
	 * Null until the first getSchemas call on a non-XML type, and it stays null if the loader
	 * returned null, so the load is tried again next time.
	 */
	private Map<String, Element2> schemaCache = null;

	/**
	 * Returns a copy of the enum values.
	 */
	private static DitaType[] copyValues() {
		return values().clone();
	}
	/**
	 * schemaPath is basePath + "/xsd/" + xsdName. shortName comes from the constant name, e.g.
	 * GENERAL_TASK becomes general_task, and any character other than a-z or underscore is
	 * dropped.
	 */
	DitaType(AbstractHandlerFactory provider, String elementName, String xsdName, String fileExtension, String dtdName, String localName, String packageId, String basePath) {
		this.provider = provider;
		this.elementName = elementName;
		this.fileExtension = fileExtension;
		this.dtdName = dtdName;
		this.schemaPath = basePath + "/xsd/" + xsdName;
		this.localName = localName;
		this.packageId = packageId;
		this.shortName = this.name().toLowerCase().replace(' ', '_').replaceAll("[^a-z_]", "");
		// Only the namespace URIs use glossarygroup.xsd in place of glossgroup.xsd; schemaPath
		// keeps the name it was given.
		String xsdUri = "glossgroup.xsd".equals(xsdName) ? "glossarygroup.xsd" : xsdName;
		// Five accepted namespace forms, with the newest last. For an xsdName of concept.xsd the
		// last one is urn:oasis:names:tc:dita:xsd:concept.xsd:1.2, and that is what
		// getSchemaLocation returns.
		this.namespaceUris = new String[] {
			xsdUri,
			"urn:oasis:names:tc:dita:xsd:" + xsdUri,
			"urn:oasis:names:tc:dita:xsd:" + xsdUri + ":1.x",
			"urn:oasis:names:tc:dita:xsd:" + xsdUri + ":1.1",
			"urn:oasis:names:tc:dita:xsd:" + xsdUri + ":1.2"
		};
		// Public ids follow the same pattern: for a dtdName of Concept, the last one, which
		// getPublicId returns, is -//OASIS//DTD DITA 1.2 Concept//EN.
		this.publicIds = new String[] {
			"-//OASIS//DTD DITA " + dtdName + "//EN",
			"-//OASIS//DTD DITA 1.x " + dtdName + "//EN",
			"-//OASIS//DTD DITA 1.1 " + dtdName + "//EN",
			"-//OASIS//DTD DITA 1.2 " + dtdName + "//EN"
		};
	}

	/**
	 * 
	 * @param provider - handlerFactory
	 */
	DitaType(AbstractHandlerFactory provider) {
		// Every field is read from the provider, so the provider must be non-null when the
		// constant is created.
		this(provider, 
				provider.getRootElementName(),
				provider.getSchemaFile(),
				provider.getDtdFile(),
				provider.getDisplayName(),
				provider.getFileType(),
				provider.getFormatName(),
				provider.getContentType());
	}

	public final String getLocalName() {
		return this.localName;
	}

	public final String getElementName() {
		return this.elementName;
	}

	public final String getSchemaPath() {
		return this.schemaPath;
	}

	public final String getSchemaLocation() {
		return this.namespaceUris[this.namespaceUris.length - 1];
	}

	public final String getPublicId() {
		return this.publicIds[this.publicIds.length - 1];
	}

	public final String getFileExtension() {
		return this.fileExtension;
	}

	public final String getDtdName() {
		return this.dtdName;
	}

	public final AbstractHandlerFactory getProvider() {
		return this.provider;
	}

	public final String getPackageId() {
		return this.packageId;
	}

	public final boolean isMap() {
		return this.equals(DitaType.MAP) || this.equals(DitaType.BOOKMAP);
	}

	public final String getShortName() {
		return this.shortName;
	}

	/**
	 * Selects the enum match for the provided rootElement.
	 * @param rootElement
	 * @return DitaType, or null if none matches
	 */
	public static DitaType fromElementName(String rootElement) {
		// The first declared constant with this root name wins, and a null rootElement matches
		// nothing.
		for (DitaType t : copyValues()) {
			if (t.elementName != null && t.elementName.equals(rootElement)) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Selects the enum match for the rootElement and fileExtension.
	 * @param rootElement
	 * @param fileExtension
	 * @return DitaType
	 */
	public static DitaType fromElementAndExtension(String rootElement, String fileExtension) {
		for (DitaType t : copyValues()) {
			// endsWith lets a whole file name such as intro.dita match an extension of .dita. A
			// null fileExtension matches no type.
			if (t.elementName != null && t.elementName.equals(rootElement) && fileExtension != null
					&& fileExtension.endsWith(t.fileExtension)) {
				return t;
			}
		}

		return DitaType.XML;
	}

	/**
	 * Selects the enum match for the uri.
	 * @param uri
	 * @return DitaType
	 */
	public static DitaType fromNamespaceUri(String uri) {
		for (DitaType t : copyValues()) {
			for (String u : t.namespaceUris) {
				// uri must be non-null. A type matches on any of its five namespace forms, so the
				// bare xsd name and the 1.1 URN both select it.
				if (uri.equals(u)) {
					return t;
				}
			}
		}

		return DitaType.XML;
	}

	/**
	 * Selects the first type whose provider accepts the given name, or XML if none does.
	 * @param session
	 * @param str
	 * @return DitaType
	 */
	public static DitaType fromGrammarMatch(DocumentSession session, String str) {
		for (DitaType t : copyValues()) {
			// Each provider is asked, with null as the first argument, whether it has an attribute
			// of this name; the first to answer yes decides.
			if (t.provider.hasAttributeName(null, str))
				return t;
		}

		return DitaType.XML;
	}

	/**
	 * Selects the enum match for the rootElement, or XML if none matches.
	 * @param rootElement
	 * @return DitaType
	 */
	public static DitaType fromElement(String rootElement) {
		// Unlike fromElementName, an unknown or null root gives XML here instead of null.
		for (DitaType t : copyValues()) {
			if (t.elementName != null && t.elementName.equals(rootElement)) {
				return t;
			}
		}

		return DitaType.XML;
	}

	/**
	 * Selects the enum match for the root element of a file.
	 * @param f
	 * @return DitaType, or null if the file cannot be read
	 */
	private static DitaType fromFile(File f) {
		XMLInputFactory factory;
		XMLEvent event;
		StartElement element;
		DitaType type;
		XMLEventReader r;

		// DTD processing is off, so a DOCTYPE is not resolved, and parsing stops at the first
		// start element.
		factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);

		try (FileReader reader = new FileReader(f)) {
			r = factory.createXMLEventReader(reader);
			while (r.hasNext()) {
				event = r.nextEvent();
				if (event.isStartElement()) {
					element = event.asStartElement();
					QName name = element.getName();
					// The reader is closed before returning. The root's local name, without its
					// prefix, picks the type, and an unknown root gives null.
					r.close();
					type = DitaType.fromElementName(name.getLocalPart());
					return type;
				}
			}
			r.close();
		} catch (XMLStreamException xse) {
			return null;
		} catch (IOException ioe) {
			return null;
		}

		// A file with no element at all counts as plain XML, while read or parse failures above
		// give null.
		return DitaType.XML;
	}

	/**
	 * Returns a DitaType enum value that matches the document at the given URI.
	 * Documents that are not local files are loaded through the CMS plugin.
	 * 
	 * @param uri      location of the document
	 * @return the matching type, or null if the document cannot be loaded
	 */
	public static ca.melrara.dita.DitaType fromUri(URI uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// Any scheme other than file, in any letter case, goes through the CMS plugin. A URI with
		// no scheme is treated as a local path.
		if (scheme != null && !"file".equalsIgnoreCase(scheme)) {
			CodexCMSPlugin plugin = PluginManager.getInstance().getPlugin();
			if (plugin != null) {
				byte[] bytes = plugin.loadBinaryURI(uri);
				if (bytes != null) {
					XMLInputFactory factory;
					XMLEvent event;
					StartElement element;
					DitaType type;
					XMLEventReader r;

					factory = XMLInputFactory.newFactory();
					factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
					factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);

					// This is the same first-element scan as fromFile, run over the bytes the
					// plugin returned. A null from the plugin, or no plugin at all, gives null.
					try (ByteArrayInputStream reader = new ByteArrayInputStream(bytes)) {
						r = factory.createXMLEventReader(reader);
						while (r.hasNext()) {
							event = r.nextEvent();
							if (event.isStartElement()) {
								element = event.asStartElement();
								QName name = element.getName();
								r.close();
								type = DitaType.fromElementName(name.getLocalPart());
								return type;
							}
						}
						r.close();
					} catch (XMLStreamException | IOException e) {
						return null;
					}

					return DitaType.XML;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			// A local document goes to XmlParser.readDocTypeFromFile first. Only an exception from
			// it falls through to the root element scan, so a null it returns is passed back
			// unchanged.
			XmlParser parser = new XmlParser();

			try {
				return parser.readDocTypeFromFile(new File(uri.getPath()));
			} catch (Exception e) {
			}

			return fromFile(new File(uri.getPath()));
		}
	}

	public final Map<String, Element2> getSchemas() {
		// Plain XML has no schemas: it gets a new empty map on each call, and that map is never
		// cached.
		if (this == DitaType.XML)
			return new HashMap<>();
		// The map is loaded once per type and kept in the constant, so every caller shares the
		// same map and Element2 objects.
		if (schemaCache == null) {
			// The relative directory "xsd1.2" is looked up on the class path; the listed
			// subfolders are searched inside it.
			File tempDir = new File("xsd1.2");
			String xsdPaths[] = {
					"technicalContent/xsd",
					"base/xsd",
					"bookmap/xsd",
					"xnal/xsd" };

			SchemaLoader loader = new FileSchemaLoader(tempDir, xsdPaths);
			schemaCache = loader.load(schemaPath);
			// For each element named in the provider's map, the listed attributes that exist in
			// the loaded schema are marked deprecated. Element or attribute names missing from the
			// schema are skipped.
			Map<String, String[]> ov = provider.getAttributeDefaults();
			if (ov != null && schemaCache != null) {
				for (Map.Entry<String, String[]> entry : ov.entrySet()) {
					Element2 match = schemaCache.get(entry.getKey());
					if (match != null) {
						Map<String, Attribute> attributeMap = match.getAttributes();
						for (String attrName : entry.getValue()) {
							Attribute attr = attributeMap.get(attrName);
							if (attr != null) {
								attr.markDeprecated(true);
							}
						}
					}
				}
			}
		}

		return schemaCache;
	}
}
