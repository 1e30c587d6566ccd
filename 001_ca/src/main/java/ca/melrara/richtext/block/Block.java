package ca.melrara.richtext.block;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.ContainerBlock;
import ca.melrara.layout.element.ParagraphBlock;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.node_handler.Handler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Graphics2D;
import java.awt.Point;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * A leaf node holding text. Its layout element, built by toElement, is a container holding one
 * paragraph of the node's text; the caret items of the node come from it.
 */
public abstract class Block extends Node2 {
    // the text of an empty text box: a zero width space, so that a box is never empty
    public static final String DEFAULT_TEXT = "\u200B";

    // the layout element of this node, null until toElement has run
    protected BaseElement content = null;

    public Block(Handler handler) {
        super(handler);
    }

    public abstract String getText();

    public abstract void setText(String text);

    // builds the layout element for the node's text; an existing one is kept unless draw is set
    public BaseElement toElement(DocumentSession session, boolean draw) {
        if (content == null || draw) {
            ContainerBlock container = new ContainerBlock(this);
            container.addChild(new ParagraphBlock(this, getAttributedText()));
            content = container;
        }
        return content;
    }

    // moves the offsets of the laid out text along, as an edit before the node moves the node
    @Override
    public void setOffset(int offset) {
        super.setOffset(offset);
        if (content instanceof ContainerBlock) {
            for (BaseElement child : ((ContainerBlock) content).getChildren()) {
                if (child instanceof TextParagraph) {
                    ((TextParagraph) child).setStartIndex(offset);
                }
            }
        }
    }

    // returns true if the node has no laid out content
    public boolean isDetached() {
        return false;
    }

    @Override
    public int getLength() {
        String text = getText();
        return text == null ? 0 : text.length();
    }

    @Override
    public String getTextContent() {
        return getText();
    }

    public AttributedString getAttributedText() {
        return new AttributedString(getText());
    }

    // inserts the characters at the document position and returns the position after them
    public TextPosition insertText(TextPosition position, AttributedString inserted) {
        StringBuilder sb = new StringBuilder();
        AttributedCharacterIterator i = inserted.getIterator();
        for (char c = i.first(); c != AttributedCharacterIterator.DONE; c = i.next()) {
            sb.append(c);
        }
        String text = getText();
        int at = position.getOffset() - getOffset();
        setText(text.substring(0, at) + sb + text.substring(at));
        return new TextPosition(position.getOffset() + sb.length(), Bias.TRAILING);
    }

    // returns true if the text ends a line
    public boolean endsLine() {
        String text = getText();
        return text != null && text.endsWith("\n");
    }

    // returns true if the node holds only the text of an empty box
    public boolean isPlaceholder() {
        return DEFAULT_TEXT.equals(getText());
    }

    @Override
    public boolean isBlank() {
        String text = getText();
        return text == null || text.length() == 0 || DEFAULT_TEXT.equals(text);
    }

    public RangeItem getFirstRange() {
        return content == null ? null : content.firstPosition();
    }

    public RangeItem getLastRange() {
        return content == null ? null : content.lastPosition();
    }

    public RangeItem findNextRange(RangeItem item) {
        return content == null ? null : content.nextPosition(item);
    }

    public RangeItem findPreviousRange(RangeItem item) {
        return content == null ? null : content.prevPosition(item);
    }

    @Override
    public RangeItem getStartMarker(DocumentSession session, int y) {
        return content == null ? null : content.nextPositionAt(y);
    }

    @Override
    public RangeItem getEndMarker(DocumentSession session, int y) {
        return content == null ? null : content.prevPositionAt(y);
    }

    @Override
    public RangeItem findOffsetBox(DocumentSession session, TextPosition position) {
        return content == null ? null : content.cursorFor(position);
    }

    @Override
    public PlacedNode hitTest(DocumentSession session, Point p) {
        return content == null ? null : content.hitTest(session, p);
    }

    @Override
    public void paint(DocumentSession session, Graphics2D g) {
        if (content != null) {
            content.paint(session, g);
        }
    }

    @Override
    public void paintRange(DocumentSession session, Graphics2D g, TextPosition start, TextPosition end) {
        if (content != null) {
            content.paintRange(session, g, start, end);
        }
    }

    @Override
    public void shift(DocumentSession session, int dy) {
        super.shift(session, dy);
        if (content != null) {
            content.shift(session, dy);
        }
    }
}
