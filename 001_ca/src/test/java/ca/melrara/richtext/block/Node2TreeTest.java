/*
 * These tests build block trees by hand: a Paragraph root backed by a div, over ContentNodes
 * backed by p elements, each holding one TextBox for its text node. They then check layout and
 * tree tracking. One test lays the tree out in a 600 × 400 view and checks block stacking and hit
 * testing. The other checks that a NodeRef follows its node through inserts and removals and
 * resolves to a node that replaces it.
 */
package ca.melrara.richtext.block;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.element_handler.XmlFileTypeAdapter;
import ca.melrara.node_handler.TextHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.RichTextLayout;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.util.LinkedList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Node2TreeTest {
    private Document doc;

    /**
     * All DOM nodes come from one lazily made Document; under the DOM standard, appendChild of a
     * node from another document fails.
     */
    private Document dom() throws Exception {
        if (doc == null) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        return doc;
    }

    // a <p> content node holding one text box
    private ContentNode para(String text) throws Exception {
        // Each paragraph gets one adapter for the element and one TextHandler for its text node,
        // and the TextBox wraps the second.
        Element p = dom().createElement("p");
        p.appendChild(dom().createTextNode(text));
        XmlFileTypeAdapter h = new XmlFileTypeAdapter();
        h.setNode(p);
        TextHandler th = new TextHandler();
        th.setNode(p.getFirstChild());
        ContentNode node = new ContentNode(h);
        node.setChildren(new LinkedList<Node2>(List.of(new TextBox(th))));
        return node;
    }

    private Paragraph root(Node2... children) throws Exception {
        Element div = dom().createElement("div");
        for (Node2 c : children) {
            // The children's DOM nodes are moved under the div so the DOM tree matches the Node2
            // tree.
            div.appendChild(c.getHandler().getNode());
        }
        XmlFileTypeAdapter h = new XmlFileTypeAdapter();
        h.setNode(div);
        Paragraph root = new Paragraph(h);
        root.setChildren(new LinkedList<Node2>(List.of(children)));
        // Offsets are set from 0 here. The second text starts at 11, the length of "Hello world".
        root.layoutChildren(0);
        return root;
    }

    @Test
    void layoutStacksBlocksAndHitTestFindsTheTextUnderAPoint() throws Exception {
        ContentNode first = para("Hello world");
        ContentNode second = para("Second line");
        Paragraph root = root(first, second);
        TextBox text = (TextBox) second.childAt(0);
        assertEquals(11, text.getOffset());

        // The session has no backing objects and is switched to XML mode before layout.
        DocumentSession session = new DocumentSession(null, null);
        session.setXmlMode();
        RichTextLayout view = new RichTextLayout(null, root);
        view.setContentSize(600, 400);
        view.layout(session, new FontRenderContext(null, true, true));

        assertTrue(root.isLaidOut());
        assertTrue(first.getHeight(session) > 0);
        // Blocks stack with no gap: the second starts where the first ends, and the root is as
        // tall as the two together.
        assertEquals(first.getY() + first.getHeight(session), second.getY());
        assertEquals(first.getHeight(session) + second.getHeight(session), root.getHeight(session));

        RangeItem start = text.getFirstRange();
        assertEquals(11, start.getMetrics().getOffset());
        // The point lies 3 to the right of and 2 above the start of "Second line"'s first range,
        // and the hit must resolve to that TextBox.
        Point inside = new Point(start.getPosition().x + 3, start.getPosition().y - 2);
        PlacedNode hit = root.hitTest(session, inside);
        assertSame(text, hit.getNode());
        // A point 50 below the root's bottom edge hits nothing.
        assertNull(root.hitTest(session, new Point(inside.x, root.getY() + root.getHeight(session) + 50)));
    }

    @Test
    void nodeRefFindsItsNodeAgainAfterTheTreeChanges() throws Exception {
        ContentNode first = para("a");
        ContentNode second = para("b");
        Paragraph root = root(first, second);
        Node2 text = second.childAt(0);
        NodeRef ref = new NodeRef(text);

        // An insert before the node shifts its place, but the ref still returns the same object.
        root.insertChild(0, para("new"));
        assertSame(text, ref.get());

        // an undo puts a new node where the old one was
        root.removeChild(second);
        ContentNode again = para("b");
        // After the insert at 0 and the removal, the children are [new, first], so index 2 is
        // where the old "b" stood. The ref resolves to the new text box there.
        root.insertChild(2, again);
        assertSame(again.childAt(0), ref.get());

        root.removeChild(again);
        // With nothing left at that place the ref yields null.
        assertNull(ref.get());
    }
}
