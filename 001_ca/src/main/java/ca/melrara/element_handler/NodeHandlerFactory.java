/*
 * Turns DOM nodes into handlers, wraps them in Node2 blocks, and builds, copies and saves those
 * graphs for a schema-typed document. createHandler picks a handler by node type; for an element
 * it looks the tag up in the doc type's schema map and falls back to XmlFileTypeAdapter.
 * createHandlers and createChildElements then wrap the handlers recursively, and createContainer
 * chooses the block class. Nodes made from scratch live in one shared static document, and
 * ElementHandler.addAfter adopts such a node into the target document before inserting it. The
 * static open, parse and openFile methods load a document and report whether it validated.
 */
package ca.melrara.element_handler;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentFile;
import ca.melrara.dita.DocumentLoader;
import ca.melrara.dita.DocumentValidator;
import ca.melrara.dita.XmlMarshaller;
import ca.melrara.dita.XmlParser;
import ca.melrara.schema.element.Attribute;
import ca.melrara.schema.element.Element2;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.node_handler.CommentHandler;
import ca.melrara.node_handler.Handler;
import ca.melrara.node_handler.ProcessingInstructionHandler;
import ca.melrara.node_handler.TextHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Log;
import ca.melrara.plugin.PluginManager;
import ca.melrara.richtext.block.CommentBox;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.ProcessingInstructionBox;
import ca.melrara.richtext.block.TextBox;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public abstract class NodeHandlerFactory
extends AbstractHandlerFactory {
	/**
	 * Owner document for every node this factory creates from scratch: text, comments, processing
	 * instructions and new elements. It stays null if no DocumentBuilder could be configured.
	 */
	private static Document dummyDocument;

	static {
		DocumentBuilder builder = null;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			Log.write(NodeHandlerFactory.class.getSimpleName() + " failed to create a dummy document.");
		}
		// The document is built only when the builder exists. A configuration failure is logged
		// rather than thrown, so loading the class still succeeds.
		dummyDocument = (builder == null) ? null : builder.newDocument();
	}
	// ******************************************************************
	@Override
	public String getAttributeValue(String name) {
		// Returns null for every name, so Handler.getResolvedName gives null for handlers bound to
		// this factory unless a subclass overrides this.
		return null;
	}

	@Override
	public String getAttributeType(String name) {
		return null;
	}

	/**
	 * The remaining attribute lookups in this class likewise answer null.
	 */
	@Override
	public Map<String, Set<String>> getAttributeTypes() {
		return null;
	}

	@Override
	public Enumeration<Object> getAttributeNames() {
		return null;
	}
	// ******************************************************************
	/**
	 * Creates a handlers managed graph from the object provided. It will return
	 * a {@link ParentNode} if the obj is an {@link Element}.
	 * 
	 * @return a Node2 graph.
	 */
	@Override
	public final Node2 createHandlers(DocumentSession context, Object obj) {
		// A handler is made first and then wrapped according to its kind. Only an element handler
		// gets a container with a recursively built subtree; the other kinds become leaf boxes.
		Handler handler = createHandler(context, obj);
		if (handler == null) {
			return null;
		} else if (handler instanceof TextHandler) {
			return new TextBox((TextHandler) handler);
		} else if (handler instanceof CommentHandler) {
			return new CommentBox((CommentHandler) handler);
		} else if (handler instanceof ProcessingInstructionHandler) {
			return new ProcessingInstructionBox((ProcessingInstructionHandler) handler);
		} else if (handler instanceof ElementHandler) {
			ParentNode c = createContainer((ElementHandler) handler);
			createChildElements(context, c);
			return c;
		}
		// Logs the handler's class and yields null when the handler is none of the four kinds
		// above.
		Log.write(
				getClass().getSimpleName() + ".createElements() got an unexpected handler - " + handler.getClass().getSimpleName());
		return null;
	}

	/**
	 * Creates handlers for the children of the container, recursively.
	 */
	private void createChildElements(DocumentSession context, ParentNode c) {
		ElementHandler handler = (ElementHandler) c.getHandler();
		Node node = handler.getNode();
		// Children are read from the live DOM node in document order, and each becomes a Node2 of
		// its own kind.
		NodeList children = node.getChildNodes();
		if (children == null) {
			return;
		}
		// Blocks are collected first and handed to the container in one setChildren call at the
		// end. A null handler, which createHandler returns for node types such as CDATA, is
		// skipped.
		List<Node2> tmp = new LinkedList<Node2>();
		for (int i = 0; i < children.getLength(); i++) {
			Handler h = createHandler(context, children.item(i));
			if (h == null) {
				continue;
			} else if (h instanceof TextHandler) {
				tmp.add(new TextBox((TextHandler) h));
			} else if (h instanceof ElementHandler) {
				ParentNode block = createContainer((ElementHandler) h);
				tmp.add(block);
				// Recursion goes depth first: the child's block is already in the list before its
				// own children are filled in.
				createChildElements(context, block);
			} else if (h instanceof CommentHandler) {
				tmp.add(new CommentBox((CommentHandler) h));
			} else if (h instanceof ProcessingInstructionHandler) {
				tmp.add(new ProcessingInstructionBox((ProcessingInstructionHandler) h));
			} else {
				Log.write(getClass().getSimpleName() + ".createXMLElements() got an unexpected handler - "
						+ h.getClass().getSimpleName());
			}
		}
		c.setChildren(tmp);
	}
	// ******************************************************************
	/**
	 * Creates a handler for the given object: a text handler for a String, or
	 * a handler matching the node type for a {@link Node}.
	 */
	@Override
	protected final Handler createHandler(DocumentSession context, Object obj) {
		// A String becomes a detached text node in the dummy document. A Node keeps its identity
		// and is bound to the handler as it is.
		Handler r = null;
		if (obj instanceof String) {
			Text text = dummyDocument.createTextNode((String) obj);
			r = new TextHandler();
			r.setNode(text);
			r.setFactory(this);
		} else if (obj instanceof Node) {
			Node node = (Node) obj;
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				ElementHandler handler = null;
				DitaType type = getDocType();
				if (type == null) {
					Log.write("NodeHandlerFactory.createHandler() - got a null pointer");
				}
				// The schema map is keyed by tag name. A tag with no entry, or a type with no map
				// at all, gets an XmlFileTypeAdapter, which createContainer turns into an
				// ImageBlock.
				Map<String, Element2> schema = type.getSchemas();
				Element2 e = (schema == null) ? null : schema.get(((Element) node).getTagName());
				if (e != null) {
					handler = new ElementHandler(e);
				} else {
					handler = new XmlFileTypeAdapter();
				}
				r = handler;
				break;
			case Node.TEXT_NODE:
				r = new TextHandler();
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				r = new ProcessingInstructionHandler();
				break;
			case Node.COMMENT_NODE:
				r = new CommentHandler();
				break;
			// Other node types, such as CDATA, entity references or document fragments, are logged
			// and leave r null. createChildElements then skips them and createHandlers returns
			// null.
			default:
				Log.write(getClass().getSimpleName() + ".createHandler got an unfamiliar node type: " + ((Node) obj).getNodeName());
				break;
			}
			// Every Node branch shares this step, so the node and factory are set in one place;
			// the String branch does the same above.
			if (r != null) {
				r.setNode(node);
				r.setFactory(this);
			}
		}
		return r;
	}
	// ******************************************************************
	/**
	 * Creates a new XML comment Node2.
	 */
	@Override
	public final Node2 createComment(DocumentSession context) {
		// The comment starts with the block placeholder text and is owned by the dummy document.
		// By DOM rules it has to be adopted before it can join a tree in another document.
		Comment obj = dummyDocument.createComment(TextBox.DEFAULT_TEXT);
		return createHandlers(context, obj);
	}

	@Override
	public final Node2 createProcessingInstruction(DocumentSession context, String target) {
		// The target is used as given, and the data starts as the placeholder text.
		ProcessingInstruction bob = dummyDocument.createProcessingInstruction(target, TextBox.DEFAULT_TEXT);
		return createHandlers(context, bob);
	}

	@Override
	public final Node2 createNode(DocumentSession context, String tag) {
		// Text gets no children; any other tag is built with its default children.
		return createNode(context, tag, !"#text".equalsIgnoreCase(tag));
	}

	@Override
	public final Node2 createNode(DocumentSession context, String tag, boolean depth) {
		// "#text", in any letter case, yields a text box over an empty string rather than an
		// element.
		if ("#text".equalsIgnoreCase(tag)) {
			return new TextBox((TextHandler) createHandler(context, ""));
		}
		Element element = dummyDocument.createElement(tag);
		if (element == null) {
			return null;
		}
		Handler handler = createHandler(context, element);
		if (handler instanceof ElementHandler) {
			ElementHandler eh = (ElementHandler) handler;
			ParentNode c = createContainer(eh);
			// required attributes get their resolved values.
			Map<String, Attribute> attrMap = eh.getAttributeHandlers();
			for (Attribute attrModel : attrMap.values()) {
				if (attrModel.isRequired()) {
					c.setAttribute(attrModel.getName(), attrModel.resolveValue(tag));
				}
			}
			if (depth) {
				// Mixed-content elements get an empty text block before and after each
				// generated child. A group [title, body] gives [text, title, text, body, text].
				if (eh.isMixed()) {
					// This leading text block comes before the first generated child. When no
					// usable group exists, it is the element's only child.
					c.insertChild(0, createHandlers(context, TextBox.DEFAULT_TEXT));
				}
				// only the first non-empty group of children is created.
				List<List<String>> permutations = eh.getChildNameGroups();
				if (permutations != null && !permutations.isEmpty()) {
					// Groups are tried in model order, and null or empty groups are passed over.
					// If every group is empty, the element keeps only the blocks added so far.
					for (ListIterator<List<String>> it = permutations.listIterator(); it.hasNext();) {
						List<String> subset = it.next();
						if (subset != null && !subset.isEmpty()) {
							int index = c.childCount();
							for (ListIterator<String> it2 = subset.listIterator(); it2.hasNext();) {
								String nodeName = it2.next();
								// Each child is built with the two-argument createNode, so it is
								// expanded with its own default children too.
								Node2 child = createNode(context, nodeName);
								c.insertChild(index++, child);
								if (eh.isMixed()) {
									c.insertChild(index++, createHandlers(context, TextBox.DEFAULT_TEXT));
								}
							}
							// Returning here stops after the first non-empty group, so later
							// alternatives are never merged in.
							return c;
						}
					}
				}
			}
			return c;
		}
		Log.write(getClass().getSimpleName() + ".createElement() got an unexpected handler - " + handler.getClass().getSimpleName());
		return null;
	}
	// ******************************************************************
	/**
	 * Creates a cloned copy of this Node2 with all of its children down to the
	 * leaf nodes.
	 */
	@Override
	public final Node2 cloneElement(DocumentSession context, Node2 node) {
		Node2 result = null;
		Handler handler = node.getHandler();
		// An EmbeddedNode is copied at DOM level with a deep cloneNode, which stays in the same
		// owner document, and is then wrapped again. Other nodes are rebuilt block by block.
		if (node instanceof EmbeddedNode) {
			Node n = node.getHandler().getNode();
			n = n.cloneNode(true);
			return createHandlers(context, n);
		} else {
			// A childless node of the same name is made (depth false), so no default children mix
			// with the copied ones. Required attributes still get their resolved values from
			// createNode, and the non-empty source values are set again below.
			result = createNode(context, node.getName(), false);
			if (node instanceof TextBox) {
				TextHandler th = (TextHandler) handler;
				((TextBox) result).setText(th.getText());
			} else if (node instanceof ParentNode) {
				// Children are cloned recursively and appended in source order.
				int index = 0;
				ParentNode n = (ParentNode) node;
				ParentNode c = (ParentNode) result;
				for (Iterator<Node2> it = n.childIterator(); it.hasNext();) {
					Node2 child = cloneElement(context, it.next());
					c.insertChild(index++, child);
				}
				// copy the non-empty attributes.
				Map<String, Attribute> attrMap = ((ElementHandler) n.getHandler()).getAttributeHandlers();
				// Only the names the model lists as attributes are copied. For an element without
				// a model the map is empty, so no attributes are copied.
				for (Iterator<Entry<String, Attribute>> it = attrMap.entrySet().iterator(); it.hasNext();) {
					Entry<String, Attribute> entry = it.next();
					String key = entry.getKey();
					String value = n.getAttribute(key);
					if (value != null && value.length() > 0) {
						c.setAttribute(key, value);
					}
				}
			}
		}
		return result;
	}

	@Override
	public final Node2 cloneRange(DocumentSession context, Node2 node, int start, int end) {
		// An atomic node cannot be split, so it is copied whole when start lies before its end and
		// end is at or after its offset. For example, offset 10, length 5 and range 12 to 20 clone
		// the node entirely.
		if (node.isAtomic() && start < node.getOffset() + node.getLength() && end >= node.getOffset()) {
			return cloneElement(context, node);
		}
		// A node covers offsets from offset to offset plus width. A node entirely outside the
		// range is dropped.
		if (start >= node.getOffset() + node.getLength()) {
			return null;
		}
		if (end < node.getOffset()) {
			return null;
		}
		// A range that reaches strictly past both ends is also copied whole. A node touched only
		// in part is rebuilt below.
		if (start < node.getOffset() && end > node.getOffset() + node.getLength()) {
			return cloneElement(context, node);
		}
		// A partial node gets a childless shell: text is cut, and a container keeps only the
		// children that cloneRange returns.
		Node2 result = createNode(context, node.getName(), false);
		if (result instanceof TextBox) {
			TextHandler th = (TextHandler) node.getHandler();
			String text = th.getText();
			if (text.length() == 0) {
				((TextBox) result).setText("");
			} else {
				// Offsets are made relative to the node and clamped, and end counts as inclusive,
				// hence the +1. For example, offset 10, text "abcdef", start 12 and end 13 give s
				// 2 and e 4, so the copy is "cd".
				int s = start - node.getOffset();
				if (s < 0) {
					s = 0;
				}
				int e = end - node.getOffset() + 1;
				if (e > text.length()) {
					e = text.length();
				}
				((TextBox) result).setText(text.substring(s, e));
			}
		} else {
			int index = 0;
			ParentNode n = (ParentNode) node;
			ParentNode c = (ParentNode) result;
			for (Iterator<Node2> it = n.childIterator(); it.hasNext();) {
				// Each child is tested against the same absolute range. A child outside the range
				// returns null and is left out.
				Node2 child = cloneRange(context, it.next(), start, end);
				if (child != null) {
					c.insertChild(index++, child);
				}
			}
			// copy the non-empty attributes.
			Map<String, Attribute> attrMap = ((ElementHandler) n.getHandler()).getAttributeHandlers();
			for (Iterator<Entry<String, Attribute>> it = attrMap.entrySet().iterator(); it.hasNext();) {
				Entry<String, Attribute> entry = it.next();
				String key = entry.getKey();
				String value = n.getAttribute(key);
				if (value != null && value.length() > 0) {
					c.setAttribute(key, value);
				}
			}
		}
		return result;
	}
	// ******************************************************************
	// save the document that holds the handler's node.
	@Override
	public final void saveHandler(File file, Charset charset, Handler handler, boolean debug) {
		// The whole owner document is written, not only the handler's subtree, so any handler from
		// the same document saves the same file.
		Node node = handler.getNode();
		XmlMarshaller marshaller = new XmlMarshaller();
		marshaller.setEncoding(charset);
		marshaller.marshalToFile(node.getOwnerDocument(), file, getDocType(), debug);
	}
	// ******************************************************************
	/*
	 * Loads the document at the URI, through the plugin when it supplies the
	 * content, and validates it unless it is bare XML.
	 */
	@SneakyThrows
	public static DocumentFile open(URI uri) {
		XmlParser parser = new XmlParser();
		Document doc = null;
		try {
			// Text from the plugin is parsed first. If there is no plugin, or it returns null, or
			// parsing yields no document, the URI is read and parsed directly.
			CodexCMSPlugin plugin = PluginManager.getInstance().getPlugin();
			String xml = null;
			if (plugin != null && (xml = plugin.loadStringURI(uri)) != null) {
				doc = parser.parseString(xml);
			}
			if (doc == null) {
				doc = parser.parseUrl(uri.toURL());
			}
		} catch (IOException io) {
			throw io;
		} catch (Exception ex) {
			throw new IOException(ex);
		}
		DitaType type = parser.getDocType();
		boolean status = false;
		// Bare XML skips the validator and is reported as not valid.
		if (type == DitaType.XML) {
			System.err.println("NodeHandlerFactory.open(URI) - incomplete, doesn't validate files.");
			status = false;
		} else {
			DocumentValidator validator = new DocumentValidator();
			status = validator.validate(type, doc);
		}
		// Unlike parse and openFile, this keeps the source URI along with the prolog bytes, schema
		// location and doctype details the parser found.
		return new DocumentFile(uri, type, parser.getCharset(), parser.getPrologBytes(), parser.getSchemaLocation(),
				parser.getDoctypeName(), parser.getSystemId(), parser.getPublicId(), doc, status);
	}

	/**
	 * Parse a string with the prolog and everything.
	 */
	@SneakyThrows
	public static DocumentFile parse(String xml) {
		// A null string is rejected here with an explicit NullPointerException before the parser
		// is reached.
		if (xml == null) {
			throw new NullPointerException("Null XML file content.");
		}
		XmlParser parser = new XmlParser();
		Document doc;
		try {
			doc = parser.parseString(xml);
		} catch (IOException io) {
			throw io;
		} catch (Exception ex) {
			throw new IOException(ex);
		}
		boolean status = false;
		DocumentValidator validator = new DocumentValidator();
		// Unlike open, there is no XML-type check: the detected type always goes to the validator.
		status = validator.validate(parser.getDocType(), doc);
		// The short constructor keeps only the type, charset, document and status, with no URI or
		// prolog data.
		return new DocumentFile(parser.getDocType(), parser.getCharset(), doc, status);
	}

	public static DocumentFile openFile(File file)
	throws IOException {
		DocumentLoader loader = new DocumentLoader();
		Document doc = loader.loadDocument(file);
		// A null document from the loader is turned into an IOException.
		if (doc == null) {
			throw new IOException("File cannot be read.");
		}
		// The type is fixed to TOPIC and the charset to UTF-8; neither is read from the file.
		DitaType type = DitaType.TOPIC;
		// the file is not validated on load, so it is reported as valid.
		return new DocumentFile(type, Charset.forName("UTF-8"), doc, true);
	}
	// ******************************************************************
}
