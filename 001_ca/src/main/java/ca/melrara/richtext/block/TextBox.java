/*
 * Wraps a DOM text node as a leaf box, reading and writing its text through the text handler.
 * Writing the text invalidates the layout of the nearest ContentNode ancestor, which is cached
 * until the parent changes. normalizeWhitespace rewrites the text according to that ancestor's
 * type. splitAt cuts the text at a caret position and inserts the right half as a new sibling box.
 */
package ca.melrara.richtext.block;

import org.w3c.dom.Node;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.html.element.PlainBlock;
import ca.melrara.html.element.WordBreakElement;
import ca.melrara.node_handler.Handler;
import ca.melrara.node_handler.TextHandler;
import ca.melrara.plugin.DocumentSession;

public final class TextBox extends Block implements Layoutable
{
  /**
   * Cached nearest ContentNode ancestor. It is cleared in setParentBox and filled in lazily by
   * getFlowAncestor.
   */
  private ContentNode flowAncestor = null;

  public TextBox(TextHandler handler)
  {
    super(handler);
  }

  @Override
  public final String getText()
  {
    TextHandler handler = (TextHandler) this.getHandler();

    return handler.getText();
  }

  @Override
  public final void setText(String value)
  {
    TextHandler handler = (TextHandler) this.handler;
    String text = handler.getText();

    // Equal text causes no DOM write and no invalidation.
    if (!value.equals(text)) {
      Node node = handler.getNode();
      node.setTextContent(value);
      invalidateLayout();
    }
  }

  public final void normalizeWhitespace()
  {
    String text = this.getTextContent();
    if (text != null && text.length() > 0) {
      /* 
       * Inside a plain block, tabs become four spaces and line endings are kept.
       * Everywhere else whitespace runs collapse to a single space, and text that
       * is only whitespace becomes the default text.
       */
      ContentNode preblock = this.getFlowAncestor();
      String normalized = null;

      // Inside a plain block, "a\tb\r\n" becomes "a    b\n" and runs of spaces are left as they
      // are.
      if (preblock != null && preblock instanceof PlainBlock) {
        String neutered = text.replaceAll("[\\t]", "    ");
        normalized = neutered.replace("\r\n", "\n");
      }
      else {
        String flattened;

        if (preblock != null && preblock instanceof WordBreakElement) {
          flattened = text.replace("\r\n", "\n");

        }
        else {
          flattened = text.replace("\r\n", " ");
          flattened = flattened.replace("\n", " ");
        }
        // Elsewhere, whitespace runs, including newlines, collapse to one space, so "a\r\n\t b"
        // becomes "a b". A result of only whitespace, such as " ", becomes DEFAULT_TEXT.
        normalized = flattened.replaceAll("[\\s]+", " ");

        if (normalized.matches("^[\\s]+$")) {
          normalized = DEFAULT_TEXT;
        }
      }

      String value = normalized;
      this.setText(value);
    }
  }

  @Override
  protected final void setParentBox(ParentNode parent)
  {
    super.setParentBox(parent);
    // The ancestor depends on the parent, so the cache is cleared and the next lookup walks the
    // new chain.
    this.flowAncestor = null;

    Handler handler = this.handler;
    if (parent != null) {
      handler = (ElementHandler) parent.getHandler();
    }
  }

  @Override
  public final ContentNode getFlowAncestor()
  {
    if (this.flowAncestor != null) {
      return flowAncestor;
    }

    ParentNode parent = this.getParent();
    while (parent != null && !(parent instanceof ContentNode)) {
      parent = parent.getParent();
    }

    this.flowAncestor = (ContentNode) parent;
    return flowAncestor;
  }

  public final TextBox splitAt(DocumentSession session, TextPosition pos, boolean isAutomated)
  {
    // Convert parent offset to local offset
    TextPosition shifted = new TextPosition(pos.getOffset() - this.getOffset(), pos.getBias());

    // Positions outside this box return null. A manual split at the very start with leading bias
    // is also refused, while automated splits allow it.
    if (shifted.getOffset() < 0 || shifted.getOffset() >= this.getLength()) {
      return null;
    }
    else if (!isAutomated) {
      if (shifted.getOffset() == 0 && shifted.getBias() == Bias.LEADING) {
        return null;
      }
    }

    TextHandler handler = (TextHandler) this.handler;
    String text = handler.getText();

    String left_text;
    String right_text;

    // The split point is the next offset. If it is 3 on "hello", the left keeps "hel" and the new
    // box gets "lo". A split at 0 leaves DEFAULT_TEXT on the left, and an empty right half becomes
    // DEFAULT_TEXT.
    if (shifted.getNextOffset() == 0) {
      left_text = DEFAULT_TEXT;
      right_text = text;
    }
    else {
      left_text = text.substring(0, shifted.getNextOffset());
      right_text = text.substring(shifted.getNextOffset());
    }
    if (right_text == null || right_text.isEmpty()) {
      right_text = DEFAULT_TEXT;
    }
    this.setText(left_text);

    TextBox right = (TextBox) handler.getFactory().createNode(session, "#text");

    ParentNode parent = this.getParent();
    // The new box is placed directly after this one and given a parent before its text is set,
    // since setText's invalidation looks up the flow ancestor through the parent chain.
    parent.insertChild(parent.indexOfChild(this) + 1, right);

    right.setText(right_text);

    return right;
  }

  @Override
  public final boolean hasMarkers(DocumentSession session)
  {
    return false;
  }

  @Override
  public final void invalidateLayout()
  {
    ContentNode flow = this.getFlowAncestor();
    // A box with no ContentNode ancestor invalidates nothing.
    if (flow != null) {
      flow.invalidateLayout();
    }
  }

  @Override
  public final Node2 cloneFor(DocumentSession session)
  {
    TextHandler handler = (TextHandler) this.handler;
    // The copy is a new text node from the factory holding the same text, and it is not inserted
    // into any parent.
    TextBox copy = (TextBox) handler.getFactory().createNode(session, "#text");
    copy.setText(handler.getText());
    return copy;
  }
}
