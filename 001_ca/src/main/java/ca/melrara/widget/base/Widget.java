/*
 * Abstract base that ties a DocumentView to a Paragraph and registers itself as that paragraph's
 * listener when it is built. Subclasses supply layout, render, paintContent, onEvent and getCount.
 * paint only passes the graphics' font render context on to paintContent. Size, content size and
 * position are plain fields that callers set and read. Listeners are held in a list that is
 * created on demand, and the fire methods turn coordinates into WidgetEvents and hand them to each
 * listener in the order it was added.
 */
package ca.melrara.widget.base;

import ca.melrara.editor.DocumentView;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.plugin.DocumentSession;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

public abstract class Widget
{
  /**
   * Stays null until the first non-null listener is added, so each fire method returns early while
   * it is null.
   */
  private List<WidgetListener> children = null;
  protected ParentNode view = null;
  private DocumentView context = null;
  private int height = 0;
  private int width = 0;
  private int contentWidth = 0;
  private int contentHeight = 0;
  private Point position = null;
  
  public Widget(DocumentView context, Paragraph view)
  {
    this.context = context;
    
    this.view = view;
    // The paragraph must be non-null, because this call dereferences it.
    view.setListener(this);
  }
  
  public final DocumentView getContext()
  {
    return this.context;
  }
  
  public final ParentNode getView()
  {
    return this.view;
  }
  
  public abstract void onEvent(SelectionEvent event);
  
  public final boolean isShown()
  {
    // True when the paragraph is laid out or dirty; it is false only when neither holds.
    return (this.view.isLaidOut()) || (this.view.isDirty());
  }
  
  public abstract void layout(DocumentSession session, FontRenderContext frc);
  
  public abstract void render(DocumentSession session, FontRenderContext frc, LayoutElement element, ModelChangeEvent change);
  
  protected abstract void paintContent(DocumentSession session, FontRenderContext frc);
  
  public final void paint(DocumentSession cache, Graphics2D g2)
  {
    paintContent(cache, g2.getFontRenderContext());
  }
  
  public final void setHeight(int height)
  {
    this.height = height;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
  
  public final void setWidth(int width)
  {
    this.width = width;
  }
  
  public final int getWidth()
  {
    return this.width;
  }
  
  public final Dimension getSize()
  {
    // A new Dimension is built on each call, so changing the result does not change the widget.
    return new Dimension(this.width, this.height);
  }
  
  public final void setContentSize(int width, int height)
  {
    this.contentWidth = width;
    this.contentHeight = height;
  }
  
  public final Dimension getContentSize()
  {
    return new Dimension(this.contentWidth, this.contentHeight);
  }
  
  public final int getContentWidth()
  {
    return this.contentWidth;
  }
  
  public final void setPosition(Point point)
  {
    // The incoming point is copied, but getPosition returns the stored instance itself, so a
    // caller that changes that Point changes the widget's position.
    this.position = new Point(point);
  }
  
  public final Point getPosition()
  {
    return this.position;
  }
  
  public final void addListener(WidgetListener listener)
  {
    // Null listeners are ignored, while a duplicate is added again and is notified once for each
    // time it was added.
    if (listener == null) {
      return;
    }
    if (this.children == null) {
      this.children = new ArrayList();
    }
    this.children.add(listener);
  }
  
  /** The number of layouts this widget has been through: 0 until it is first laid out. */
  public abstract int getCount();
  
  protected final void fireHover(int x, int y)
  {
    if (this.children == null) {
      return;
    }
    // forHover keeps only its content argument, so the event reports y through getFirst and x is
    // not carried.
    notifyListeners(WidgetEvent.forHover(this, x, y));
  }
  
  protected final void fireMove(int x, int y)
  {
    if (this.children == null) {
      return;
    }
    // forMove keeps only y, in getSecond; x is not carried and getFirst stays -1.
    notifyListeners(WidgetEvent.forMove(this, x, y));
  }
  
  protected final void fireResize(int x, int y, int width, int height)
  {
    if (this.children == null) {
      return;
    }
    // forResize keeps y as first and height as second; x and width are not carried.
    notifyListeners(WidgetEvent.forResize(this, x, y, width, height));
  }
  
  private void notifyListeners(WidgetEvent event)
  {
    for (WidgetListener l : this.children)
    {
      l.onWidgetEvent(event);
    }
  }
}
