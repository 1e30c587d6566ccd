/*
 * Wraps one element of a DragDocument together with a label, a fallback label and a DitaType
 * looked up from the element's local name. toString shows the first non-empty value among the
 * label, the fallback and the type's local name. getContent returns XML text for the node and
 * caches it; the text is either given at construction or built through the type's handler factory.
 * Label edits reach the XML only through updateLabel.
 */
package ca.melrara.ui.rename.xmldoc;

import ca.melrara.dita.DitaType;
import ca.melrara.dita.XmlMarshaller;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;

import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Encapsulate a node in a drag and drop tree. 
 * Nodes can have user-assigned labels different from the typical heading or title.
 */
public final class DragNode {
    private final DragDocument document;
    private final Element element;
    private final String fallback;
    /**
     * Display label only: setLabel changes it here, while updateLabel writes the element's label
     * attribute and leaves this field alone.
     */
    private String label;
    private DitaType format = null;
    /**
     * Null means not yet computed; an empty encodedContent is stored as null so that getContent
     * builds the text itself.
     */
    private String cachedContent = null;

    public DragNode(final DragDocument model,
                    final Element nodeElement,
                    final String label,
                    final String fallbackLabel,
                    final String localName,
                    final String encodedContent) {
        this.document = model;
        this.element = nodeElement;
        this.label = label;
        this.fallback = fallbackLabel;
        this.format = DitaType.fromElementName(localName);
        this.cachedContent = encodedContent == null || encodedContent.length() <= 0 ? null : encodedContent;
    }

    public final Element getElement() {
        return element;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    public final void updateLabel(final String label) {
        document.setLabel(element, label);
    }

    private String displayName() {
        if (label != null && label.length() > 0) {
            return label;
        }
        if (fallback != null && fallback.length() > 0) {
            return fallback;
        }

        if (format != null) {
            return format.getLocalName();
        }
        return "";
    }

    public final String getContent() {
        if (cachedContent == null) {
            // When the element name gave no type, a second lookup from the fallback label is
            // tried, with no session.
            if (format == null) {
                format = DitaType.fromGrammarMatch((DocumentSession) null,
                                                   fallback);
            }
            // Without a type, the display name itself is cached as the content; with one, a new
            // node built from the fallback is serialized.
            if (format == null) {
                cachedContent = displayName();
            } else {
                final AbstractHandlerFactory provider = format.getProvider();
                final Node2 newNode2 = provider.createNode(null,
                                                           fallback);
                cachedContent = serialize(newNode2.getHandler().getNode());
            }
        }
        return cachedContent;
    }

    /**
     * Marshals without an XML declaration or indentation. Any failure falls back to the display
     * name, which getContent then caches as the content.
     */
    private String serialize(final Node node) {
        final XmlMarshaller marshaller = new XmlMarshaller();
        marshaller.setOmitXmlDeclaration(true);
        marshaller.setIndent(false);
        try (final Writer out = new StringWriter()) {
            marshaller.marshal(node,
                               out,
                               format,
                               false);
            return out.toString();
        } catch (Exception ex) {
            // Fall through to returning the display name
        }
        return displayName();
    }

    @Override
    public final String toString() {
        return displayName();
    }
}
