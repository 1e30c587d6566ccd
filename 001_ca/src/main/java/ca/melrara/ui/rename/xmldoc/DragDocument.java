/*
 * Holds a parsed XML document whose elements back DragNode items, and persists edits to it. load
 * looks for the XML first in a debug copy in the home folder, then in the data directory, then on
 * the classpath. addContent and setLabel change the DOM, notify the registered
 * DocumentChangeListeners and then save. save writes the file into the data directory under the
 * document's name, which is the file name load looks for there. Because getDocument exposes the
 * shared DOM, changes made through it directly are neither announced nor written until the next
 * addContent or setLabel.
 */
package ca.melrara.ui.rename.xmldoc;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DebugFlag;
import ca.melrara.plugin.Log;
import ca.melrara.plugin.SupportProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DragDocument {
    /**
     * Listeners are kept in Swing's EventListenerList under the DocumentChangeListener class key;
     * adding the same listener twice registers it twice.
     */
    private final EventListenerList listeners = new EventListenerList();
    private final Document document;
    /**
     * Resource name the document was loaded under; it is also the file name save writes and the
     * base for its .new and .old files.
     */
    private final String name;

    public DragDocument(final String name,
                        final Document document) {
        this.document = document;
        this.name = name;
    }

    public final Document getDocument() {
        return document;
    }

    public final void addListener(final DocumentChangeListener listener) {
        listeners.add(DocumentChangeListener.class,
                      listener);
    }

    /**
     * Does nothing when the data directory is missing or not writable. Otherwise it serializes the
     * whole DOM with a default Transformer.
     */
    private void save() {
        final File dataFolder = AppInfo.getDataDirectory(true);
        if (dataFolder == null || !dataFolder.exists() || !dataFolder.canWrite()) {
            return;
        }

        // The new content goes to name.new first, so a failed transform leaves the current file
        // untouched and is only logged.
        final String newFileName = name + ".new";
        final File newFile = new File(dataFolder,
                                      newFileName);
        try (final FileWriter out = new FileWriter(newFile)) {
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            final Transformer transformer = transformerFactory.newTransformer();
            final DOMSource source = new DOMSource(document);
            final StreamResult result = new StreamResult(out);
            transformer.transform(source,
                                  result);
        } catch (final TransformerException | TransformerFactoryConfigurationError | IOException ex) {
            Log.write("DragDocument.save() threw " + ex.getClass().getSimpleName() + "\n\t" + ex.getMessage());
            return;
        }

        // Once the new file is complete, any name.old is deleted, the current file becomes
        // name.old and the new file takes its place. For example, tree.xml is written as
        // tree.xml.new, and the previous tree.xml becomes tree.xml.old, so one backup is kept.
        final String oldFileName = name + ".old";
        File oldFile = new File(dataFolder,
                                oldFileName);
        if (oldFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            oldFile.delete();
        }

        final File currentFile = new File(dataFolder,
                                          name);
        if (currentFile.exists()) currentFile.renameTo(oldFile);

        newFile.renameTo(currentFile);
    }

    /**
     * Calls the listeners from the last added to the first; a listener that throws stops the
     * remaining listeners and, for both callers, the save that follows.
     */
    private void fireChange(final DocumentChangeEvent ev) {
        final Object[] listeners = this.listeners.getListeners(DocumentChangeListener.class);
        for (int i = listeners.length - 1; i >= 0; i -= 1) {
            final DocumentChangeListener listener = (DocumentChangeListener) listeners[i];
            listener.documentChanged(ev);
        }
    }

    private void fireNodeAdded(final Element parent,
                               final Element child) {
        fireChange(DocumentChangeEvent.forNodeAdded(this,
                                                    parent,
                                                    child));
    }

    /**
     * Parses content as the body of an item element with editable="yes", appends that element to
     * the given element, labels it, notifies the listeners and saves. A null element, or null or
     * empty content, does nothing.
     */
    public final void addContent(final Element element,
                                 final String content) {
        if (element == null || content == null || content.length() == 0) {
            return;
        }


        // The content may be text, elements or both, but it must be well-formed inside the
        // wrapper; otherwise the error is logged and nothing is appended, announced or saved.
        final String itemXml = "<item editable=\"yes\">" + content + "</item" + ">";
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder builder;
        final Element newChild;
        try {
            builder = builderFactory.newDocumentBuilder();
            final Document contentDocument = builder.parse(new InputSource(new StringReader(itemXml)));
            newChild = contentDocument.getDocumentElement();
            // Every attribute in the new subtree is set to its own value before the subtree moves
            // into the target document.
            refreshAttributes(newChild);
            final Document document = element.getOwnerDocument();
            // The parsed element belongs to a separate document; adoptNode moves it into the
            // target's owner document, and without that appendChild throws a wrong-document
            // DOMException.
            document.adoptNode(newChild);
            element.appendChild(newChild);
        } catch (final DOMException | IOException | ParserConfigurationException | SAXException ex) {
            Log.write("DragDocument.addContent() threw " + ex.getClass().getSimpleName() + "\n\t" + ex.getMessage());
            return;
        }

        // The label comes from the first child: an element gives its tag name and text gives its
        // value. For example, "<p>Hi</p>" gives "p" and "Hello" gives "Hello", but leading spaces
        // become the label themselves. A comment as the first child, or an empty label, gives
        // "Unset".
        String label;
        final Node firstChild = newChild.getFirstChild();
        if (firstChild instanceof Element) {
            label = ((Element) firstChild).getTagName();
        } else if (firstChild instanceof Text) {
            label = ((Text) firstChild).getNodeValue();
        } else {
            label = null;
        }
        if (label == null || label.length() == 0) {
            label = "Unset";
        }

        // The label is set before fireNodeAdded, so listeners see the final label, and before
        // save, so the label is written.
        newChild.setAttribute("label",
                              label);
        fireNodeAdded(element,
                      newChild);
        save();
    }

    /**
     * Walks the element and every element descendant recursively and sets each attribute value to
     * its current value; it skips text and other node types.
     */
    private void refreshAttributes(final Element element) {
        final NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i += 1) {
            Node item = attributes.item(i);
            if (item instanceof Attr) {
                final Attr attribute = (Attr) item;
                attribute.setValue(attribute.getValue());
            }
        }
        final NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i += 1) {
            Node item = children.item(i);
            if (item instanceof Element) {
                refreshAttributes((Element) item);
            }
        }
    }

    /**
     * Sets or replaces the label attribute, announces LABEL_CHANGED and then saves the whole
     * document.
     */
    public final void setLabel(final Element nodeElement,
                               final String label) {
        nodeElement.setAttribute("label",
                                 label);
        fireChange(DocumentChangeEvent.forLabelChanged(this, nodeElement));
        save();
    }

    /**
     * Tries each source in order and returns the first one that parses. A missing, unreadable or
     * unparsable source falls through to the next, null means none worked, and a null or empty
     * name returns null at once.
     */
    public static DragDocument load(final String resourceName) {
        if (resourceName == null || resourceName.length() == 0) {
            return null;
        }


        // When the LOG debug flag is active, a copy in the user's home folder takes precedence
        // over all other sources.
        if (DebugFlag.LOG.isActive()) {
            // This code block is for development debugging only.
            final File f = new File(System.getProperty("user.home"),
                                    resourceName);
            if (f.exists() && f.canRead()) {
                final Document d = parseFile(f);
                if (d != null) {
                    return new DragDocument(resourceName,
                                            d);
                }
            }
        }

        // This code block is for general operation.
        final File dataFolder = AppInfo.getDataDirectory(false);
        // The data-directory copy, which is where save writes, overrides the resource bundled on
        // the classpath.
        if (dataFolder != null) {
            if (dataFolder.exists() && dataFolder.canRead()) {
                final File dataFile = new File(dataFolder,
                                               resourceName);
                if (dataFile.exists() && dataFile.canRead()) {
                    final Document d = parseFile(dataFile);
                    if (d != null) {
                        return new DragDocument(resourceName,
                                                d);
                    }
                }
            }
        }

        // Last resort: the resource bundled on the classpath, found through the class loader of
        // SupportProperties. An IOException, even one raised while closing after a successful
        // parse, ends in null.
        try (final InputStream input = SupportProperties.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input != null) {
                final Document document = parseStream(input);

                if (document != null) {
                    return new DragDocument(resourceName,
                                            document);
                }
            }
        } catch (IOException ex) {
            // Intentional pass through
        }
        return null;
    }

    /**
     * Each parse builds a fresh factory and builder; any failure is logged with its message and
     * returns null instead of throwing.
     */
    private static Document parseFile(final File file) {
        String message;
        try {
            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = builderFactory.newDocumentBuilder();
            return builder.parse(file);
        } catch (final IOException | ParserConfigurationException | SAXException ex) {
            message = "Loading XML threw an exception.\n\t" + ex.getMessage();
        }
        Log.write(message);
        return null;
    }

    /**
     * Same as parseFile but reads a classpath stream, which the caller closes.
     */
    private static Document parseStream(final InputStream input) {
        String message;
        try {
            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = builderFactory.newDocumentBuilder();
            return builder.parse(input);
        } catch (final IOException | ParserConfigurationException | SAXException ex) {
            message = "Loading XML threw an exception.\n\t" + ex.getMessage();
        }
        Log.write(message);
        return null;
    }
}
