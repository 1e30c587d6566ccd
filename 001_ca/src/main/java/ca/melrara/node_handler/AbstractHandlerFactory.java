package ca.melrara.node_handler;

import ca.melrara.dita.DitaType;
import ca.melrara.schema.element.Element2;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.element_handler.XmlFileTypeAdapter;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.ElementBox;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.html.element.ImageBlock;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 * Turns DOM nodes into handlers and Node2 blocks for one file type. The schema names are sorted
 * once and then cached for each factory instance.
 */
public abstract class AbstractHandlerFactory {
	/**
	 * Set only by getAttributeNameArray on its first call and never cleared, so schema entries
	 * added later are not seen.
	 */
	private String[] sortedNames = null;

	protected AbstractHandlerFactory() {
	}
	// ******************************************************************
	public abstract String getRootElementName();

	public abstract String getSchemaFile();

	public abstract String getDtdFile();

	public abstract String getDisplayName();

	public abstract String getFileType();

	public abstract String getFormatName();

	public abstract String getContentType();

	public abstract Map<String, String[]> getAttributeDefaults();

	public abstract String getAttributeValue(String name);

	public abstract String getAttributeType(String name);

	public abstract Map<String, Set<String>> getAttributeTypes();

	public abstract Enumeration<Object> getAttributeNames();

	// ******************************************************************
	/*
	 * In some cases no handler is created. An example is when iterating over
	 * the children of an element and the child is not of the type Node.
	 */
	protected abstract Handler createHandler(DocumentSession context, Object obj);

	public abstract Node2 createNode(DocumentSession context, String tag, boolean depth);

	// picks the container block that fits the handler.
	protected ParentNode createContainer(ElementHandler handler) {
		ParentNode c = null;
		// Checked first because this adapter is also an ElementHandler and would otherwise fall
		// into a later branch. After it, names without attribute types whose content is not mixed become
		// Paragraph, known names become ElementBox, and everything else becomes ContentNode.
		if (handler instanceof XmlFileTypeAdapter) {
			c = new ImageBlock((XmlFileTypeAdapter) handler);
		} else if (handler.isMixed() == false && handler.getAttributeTypes() == false) {
			c = new Paragraph(handler);
		} else if (handler.getAttributeTypes()) {
			c = new ElementBox(handler);
		} else {
			c = new ContentNode(handler);
		}
		return c;
	}

	/*
	 * Generates a graph of {@link Node2} for the given tag. The graph will
	 * include children unless the tag is text.
	 */
	public abstract Node2 createNode(DocumentSession context, String tag);

	public abstract Node2 createHandlers(DocumentSession context, Object obj);

	/*
	 * Creates empty comment block.
	 */
	public abstract Node2 createComment(DocumentSession context);

	/**
	 * Create a new processing instruction.
	 */
	public abstract Node2 createProcessingInstruction(DocumentSession context, String attributes);

	public abstract Node2 cloneElement(DocumentSession context, Node2 node);

	/**
	 * Copies the selected region of the node.
	 */
	public abstract Node2 cloneRange(DocumentSession context, Node2 node, int start, int end);

	/**
	 * Creates an element of the requested type.
	 */
	public abstract ParentNode createNode(DocumentSession context, DitaType type, String tag);

	/**
	 * Get the file type schema associated with this factory.
	 * 
	 * @return type
	 */
	public abstract DitaType getDocType();

	/**
	 * Get the default model name for this type from application properties.
	 * If the model name is not found, null is returned.
	 * 
	 * @param type
	 *            the file type.
	 * @return the model name as a String, null otherwise.
	 */
	public String getDefaultModelName(DitaType type) {
		// For a type whose element name is "topic", the key is "model.default.topic".
		String key = "model.default." + type.getElementName();
		try {
			return SupportProperties.instance().getString(key, (String) null);
		} catch (Exception e) {
			return null;
		}
	}

	public abstract void saveHandler(File file, Charset charset, Handler handler, boolean prefixes);
	// ******************************************************************
	// find out if the name is known.
	public abstract boolean isKnownElement(String name);

	/**
	 * False only when the schema has an entry for the name and that entry is not mixed. Names
	 * missing from the schema, or a schema with no map, give true.
	 */
	public final boolean isMixedElement(DocumentSession context, String name) {
		Map<String, Element2> typeMap = getDocType().getSchemas();
		Element2 e = (typeMap == null) ? null : (Element2) typeMap.get(name);
		if (e == null || e.isMixed()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the names known to the file type's schema, except "#text", sorted
	 * by name. The names are ready for binary search.
	 */
	public final String[] getAttributeNameArray(DocumentSession context) {
		// The first call builds the array and later calls return the same instance, so callers
		// must not change it.
		if (sortedNames == null) {
			DitaType type = getDocType();
			Map<String, Element2> typeMap = type.getSchemas();
			Set<String> set = typeMap.keySet();
			String[] names = (String[]) set.toArray(new String[set.size()]);
			// Map keys are unique, so "#text" occurs at most once. Removing it makes the array one
			// shorter, and the copy loop below then fills it exactly.
			boolean flag = false;
			for (int i = 0; i < names.length; i++) {
				if ("#text".equals(names[i])) {
					flag = true;
					break;
				}
			}
			String[] array = null;
			if (flag) {
				array = new String[names.length - 1];
			} else {
				array = new String[names.length];
			}
			int i = 0;
			for (String s : names) {
				if (!"#text".equals(s)) {
					array[i++] = s;
				}
			}
			// Ascending order lets hasAttributeName stop at the first name greater than the query.
			Arrays.sort(array);
			sortedNames = array;
		}
		return sortedNames;
	}

	/**
	 * Finds out if the sorted names array has the requested name.
	 */
	public final boolean hasAttributeName(DocumentSession context, String query) {
		// Linear scan that depends on the ascending sort. For names [a, c, d] and query "b", the
		// scan stops at "c" and returns false.
		String[] names = getAttributeNameArray(context);
		for (String s : names) {
			int i = s.compareTo(query);
			if (i == 0) {
				return true;
			} else if (i > 0) {
				return false;
			}
		}
		return false;
	}
}
