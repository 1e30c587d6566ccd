/*
 * Builds the layout tree for an element box and answers position queries against it. toElement
 * assembles a FrameElement from the start part, each child's subtree, an optional ghosted
 * placeholder, and the end part. hitTest, getStartMarker, getEndMarker and findLastPoint read
 * layoutRoot, so they depend on toElement having run. The nearest ContentNode ancestor is looked
 * up once and cached.
 */
package ca.melrara.richtext.block;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;
import ca.melrara.dita.DitaType;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.FrameElement;
import ca.melrara.layout.element.ImageElement;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

public class ElementBox extends GroupBox implements Layoutable, MarkerSource
{
  /**
   * Built by toElement and reused until toElement is called again with updateAll set.
   */
  protected FrameElement layoutRoot = null;
  /**
   * Either getter creates both parts together, so the start and end parts always exist as a pair.
   */
  private AlignedImageElement startPart = null;
  private AlignedImageElement endPart = null;
  private ContentNode flowAncestor = null;

  protected final AlignedImageElement getStartPart()
  {
    if (startPart == null) {
      startPart = new AlignedImageElement(this, startMarkerSource(), true);
      endPart = new AlignedImageElement(this, endMarkerSource(), false);
    }
    return startPart;
  }

  protected final AlignedImageElement getEndPart()
  {
    if (endPart == null) {
      startPart = new AlignedImageElement(this, startMarkerSource(), true);
      endPart = new AlignedImageElement(this, endMarkerSource(), false);
    }
    return endPart;
  }

  public ElementBox(ElementHandler handler)
  {
    super(handler);

    // This check runs only when Java assertions are enabled.
    assert handler.hasModel();
  }

  @Override
  public final ContentNode getFlowAncestor()
  {
    // A null result is not cached, so a box without a ContentNode ancestor walks its parents again
    // on every call.
    if (flowAncestor != null) {
      return flowAncestor;
    }

    ParentNode parent = this.getParent();
    while (parent != null && !(parent instanceof ContentNode)) {
      parent = parent.getParent();
    }

    flowAncestor = (ContentNode) parent;
    return flowAncestor;
  }

  @Override
  public BaseElement toElement(DocumentSession session, boolean updateAll)
  {
    // An existing tree is returned as is unless updateAll asks for a full rebuild.
    if (layoutRoot == null || updateAll) {
      layoutRoot = new FrameElement(this);

      // The start and end parts bracket the children only when hasMarkers holds. Both
      // checks must agree so the parts stay paired.
      if (this.hasMarkers(session)) {
        layoutRoot.addChild(getStartPart());
      }

      for (int i = 0; i < this.childCount(); i++) {
        Node2 child = this.childAt(i);
        BaseElement subTree = null;

        // A child that is Layoutable is laid out by its own toElement before the Paragraph and
        // EmbeddedNode cases are tried. Children matching none of the cases are left out.
        if (child instanceof Layoutable) {
          subTree = ((Layoutable) child).toElement(session, updateAll);
        }
        else if (child instanceof Paragraph) {
          subTree = new RootBlock((Paragraph) child);
        }
        else if (child instanceof EmbeddedNode) {
          subTree = ((EmbeddedNode) child).toElement(session, updateAll);
        }
        // Children matching none of the cases produce null and add nothing to the frame.
        if (subTree != null) {
          layoutRoot.addChild(subTree);
        }
      }

      /*
       * A blank element gets a ghosted placeholder, except in non-WYSIWYG views
       * and in plain XML documents.
       */
      if (session.isWysiwyg() && session.getDocument() != DitaType.XML && this.isBlank()) {
        String placeholder = PlaceholderLookup.getInstance().placeholderFor(this);
        // When the lookup has no placeholder for this element, no notice is added.
        if (placeholder != null) {
          TextParagraph notice = new TextParagraph(this, placeholder, true);
          notice.setGhosted(true);
          layoutRoot.addChild(notice);
        }
      }

      if (this.hasMarkers(session)) {
        layoutRoot.addChild(this.getEndPart());
      }
    }
    return layoutRoot;
  }

  @Override
  public PlacedNode hitTest(DocumentSession session, Point pos)
  {
    // layoutRoot is set only by toElement, so that must have run before hit testing.
    return layoutRoot.hitTest(session, pos);
  }

  @Override
  public RangeItem getStartMarker(DocumentSession session, int index)
  {
    // The start marker for an index is the next caret position in the frame, and the end marker is
    // the previous one.
    return layoutRoot.nextPositionAt(index);
  }

  @Override
  public RangeItem getEndMarker(DocumentSession session, int index)
  {
    return layoutRoot.prevPositionAt(index);
  }

  @Override
  public Point findFirstPoint(DocumentSession session)
  {
    // startPart stays null until a getter creates it, so a box laid out without markers falls back
    // to the superclass.
    if (startPart == null) {
      return super.findFirstPoint(session);
    }

    Rectangle rect = startPart.getRect();
    // The first point is the bottom-right corner of the start part.
    return new Point((int) rect.getMaxX(), (int) rect.getMaxY());
  }

  @Override
  public Point findLastPoint(DocumentSession session)
  {
    @SuppressWarnings("unchecked")
    Vector<BaseElement> childVector = layoutRoot.getChildren();

    // Children are scanned from the end. An image element gives its bottom-right corner; any other
    // element gives its last caret position, and null means no child had one.
    for (int i = childVector.size() - 1; i >= 0; i--) {
      BaseElement child = childVector.get(i);

      if (child instanceof ImageElement) {
        Rectangle rect = ((ImageElement) child).getRect();
        return new Point((int) rect.getMaxX(), (int) rect.getMaxY());
      }
      RangeItem item = child.lastPosition();
      if (item != null) {
        return item.getPosition();
      }
    }
    return null;
  }
}
