/*
 * Resolves topic titles for links and caches them per URI in one shared instance. resolveTitle
 * answers from the cache or passes the URI to the inherited enqueue with the listener as the
 * parameter. onBytesLoaded parses the loaded bytes, takes the text of the topic's first title
 * child, tells that listener and caches the result.
 */
package ca.melrara.editor;

import ca.melrara.dita.DitaType;
import ca.melrara.dita.UriResolver;
import ca.melrara.dita.XmlParser;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.plugin.DocumentSession;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class TitleCache extends UriResolver {

  // Holder for the lazily created singleton instance
  private static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first touched, which the JVM does only on the first
     * getInstance call, so construction is lazy and happens once.
     */
    static final TitleCache INSTANCE = new TitleCache();
  }

  public static TitleCache getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A URI maps to null when its topic parsed but had no recognised type or title child;
   * containsKey still counts it as resolved, so later callers get null without a reload.
   */
  private final Map<URI, String> titlesByUri = new HashMap<URI, String>();

  private TitleCache() {}

  public final void resolveTitle(LinkListener listener, URI topicUri) {
    if (titlesByUri.containsKey(topicUri)) {
      listener.onLink(topicUri, titlesByUri.get(topicUri));
    } else {
      enqueue(topicUri, listener);
    }
  }

  @Override
  protected final void onBytesLoaded(URI uri, Object parameter,
      byte[] resultBuffer) {
    if ((resultBuffer == null) || (parameter == null) || (uri == null)) {
      return;
    }

    // The listener travels as the opaque parameter that resolveTitle gave to enqueue, so any other
    // parameter type is ignored.
    if (!(parameter instanceof LinkListener)) {
      return;
    }

    final LinkListener listener = (LinkListener)parameter;
    final XmlParser parser = new XmlParser();
    Document doc = null;
    try {
      doc = parser.parseBytes(resultBuffer);
    } catch (IOException ioe) {
      // Ignored; no title is recorded
    } catch (RuntimeException xmlse) {
      // Ignored; no title is recorded
    }

    // When parsing fails doc stays null, so neither the listener nor the cache hears of this URI,
    // and a later resolveTitle enqueues it again.
    if (doc != null) {
      // Pick out the title
      final Element root = doc.getDocumentElement();
      final DitaType type =
          DitaType.fromGrammarMatch((DocumentSession)null, root.getTagName());

      String title = null;

      if (type != null) {
        final ParentNode topicNode =
            (ParentNode)type.getProvider().createHandlers(null, root);

        if ((topicNode != null) && (topicNode.countMatching() != 0)) {
          final ListIterator<Node2> i = topicNode.childIterator();

          while (i.hasNext()) {
            final Node2 node = i.next();

            if ("title".equals(node.getName())) {
              title = extractText(node);
              break;
            }
          }
        }
      }

      listener.onLink(uri, title);
      titlesByUri.put(uri, title);
    }
  }

  /**
   * Joins the text of all descendants in order, skipping EmbeddedNode children. A parent with no
   * matching children yields its keyref in brackets or an empty string; a leaf yields its text,
   * else a non-empty keyref in brackets. Example: children "Setup " and an empty leaf with keyref
   * prod give "Setup [prod]".
   */
  private String extractText(Node2 node) {
    if (node instanceof ParentNode) {
      final ParentNode pNode = (ParentNode)node;

      if (pNode == null) {
        return "";
      }

      String text = "";

      if (pNode.countMatching() == 0) {
        final String keyref = pNode.getAttribute("keyref");

        return (keyref != null) ? ("[" + keyref + ']') : "";
      } else {
        final ListIterator<Node2> i = pNode.childIterator();

        while (i.hasNext()) {
          final Node2 child = i.next();

          if (child instanceof EmbeddedNode) {
            // Elide content from EmbeddedNodes
          } else {
            text += extractText(child);
          }
        }
      }
      return text;
    }

    final String textNodeText = node.getTextContent();

    if ((textNodeText != null) && !textNodeText.isEmpty()) {
      return textNodeText;
    }

    final String keyref = node.getAttribute("keyref");

    return ((keyref != null) && !keyref.isEmpty()) ? ("[" + keyref + ']')
        : "";
  }

}
