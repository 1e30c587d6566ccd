/*
 * Lays out an element as a one-line tag in the WYSIWYG view and hands other views to ContentNode.
 * In hybrid mode the line holds only the leading and trailing image parts. Otherwise it holds a
 * "name: " label followed by bracketed attribute runs. The parts are collected in a new
 * SequenceElement on each tag layout, and hasMarkers reports hybrid mode.
 */
package ca.melrara.richtext.block;

import java.awt.Point;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.SequenceElement;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.layout.element.TextRun;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.style.StyleAttributes;

public class TagBox extends ContentNode
{
  /**
   * Attribute names shown, in this order, on the non-hybrid tag line.
   */
  private String[] attributeNames = null;

  public TagBox(ElementHandler handler, String[] attributeNames)
  {
    super(handler);
    this.attributeNames = attributeNames;
  }

  @Override
  public final void layout(LayoutState state, Point pos, int availableWidth)
  {
    // The WYSIWYG view lays the tag out as a line of its own.
    DocumentSession session = state.getDocument();
    if (session.isWysiwyg()) {
      this.layoutTag(state, pos, availableWidth);
    }
    else {
      super.layout(state, pos, availableWidth);
    }
  }

  @Override
  public final void relayout(LayoutState state, Point pos, int availableWidth)
  {
    // An expanded tag takes the normal layout path, which still produces a tag line in WYSIWYG.
    if (isExpanded()) {
      this.layout(state, pos, availableWidth);
    }
    else {
      DocumentSession session = state.getDocument();
      if (session.isWysiwyg()) {
        this.layoutTag(state, pos, availableWidth);
      }
      else {
        super.relayout(state, pos, availableWidth);
      }
    }
  }

  private void layoutTag(LayoutState state, Point pos, int availableWidth)
  {
    DocumentSession session = state.getDocument();

    StyleAttributes style = this.getStyle(session);

    this.setPosition(pos);
    // The stored width comes from the state's right limit minus x, separately from the width set
    // at the end.
    this.setAvailableWidth(state.getRightLimit() - pos.x);

    state.pushState(style, pos, availableWidth);
    // The outer state is pushed and a fresh line started, so the tag sits on its own line. This
    // state is popped last.
    state.startNewLine();

    if (style != null) {
      state.moveCursor(0, style.getPaddingTop());
    }
    layoutBox = new SequenceElement(this);

    // Hybrid mode shows only the opening and closing parts, without label or attributes.
    boolean isHybrid = session.isHybrid();

    if (isHybrid) {
      AlignedImageElement part = this.getLeadingParagraph();
      state.addBlock(part, part.getWidth(), part.getHeight(), 0);
      layoutBox.addChild(part);
    }
    else {
      StyleAttributes labelStyle = this.getLabelStyle(session);
      // The label is the resolved name followed by a colon and a space, and is composed with the
      // label style before being measured.
      TextMarkerElement label = new TextMarkerElement(this, this.getResolvedName() + ": ", 0, this.getOffset());

      label.composeWithStyle(state, labelStyle);
      state.addBlock(label, label.getAdvance(), label.getAscent(), label.getDescent());

      layoutBox.addChild(label);
    }

    // The inner state starts at the cursor after the label. It is popped after the final line
    // break, before bottom padding and the height are applied.
    state.pushState(style, state.getCursor(), state.getRemainingWidth());

    if (!isHybrid) {
      for (int i = 0; i < attributeNames.length; i++) {
        String value = this.getAttribute(attributeNames[i]);

        if (value != null && !value.isEmpty()) {
          // A leading space depends only on i > 0. With names {"id","type"}, an empty id, and type
          // "x", the run is " [type=\"x\"]".
          String text = (i > 0 ? " " : "") + "[" + attributeNames[i] + "=\"" + value + "\"]";
          TextRun attribute = new TextRun(this, text, this.getOffset());

          attribute.compose(state);
          state.addBlock(attribute, attribute.getAdvance(), attribute.getAscent(), attribute.getDescent());

          layoutBox.addChild(attribute);
        }
      }
    }

    if (isHybrid) {
      AlignedImageElement part = this.getTrailingParagraph();
      state.addBlock(part, part.getWidth(), part.getHeight(), 0);
      layoutBox.addChild(part);
    }
    state.startNewLine();
    state.popState();

    if (style != null && session.isWysiwyg()) {
      state.moveCursor(0, style.getPaddingBottom());
    }

    // The box always takes the full available width.
    this.setWidth(availableWidth);

    // The height is the cursor's vertical travel since pos.y, including both paddings.
    this.setHeight(state.getCursor().y - pos.y);

    state.popState();

    this.clearDirty();
  }

  @Override
  public final boolean hasMarkers(DocumentSession session)
  {
    // Only hybrid mode uses separate opening and closing parts.
    return session.isHybrid();
  }
}
