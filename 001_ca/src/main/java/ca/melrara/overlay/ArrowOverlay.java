/*
 * Draws a small filled downward triangle, 10 wide and 8 high, on top of the document view at a
 * spot taken from a RangeItem. updateCaret works out that spot and stores it, and paintComponent
 * paints the triangle there after the panel's own painting. Nothing is drawn until updateCaret has
 * run at least once, because the stored point starts out null.
 */
package ca.melrara.overlay;

import ca.melrara.editor.DocumentView;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.plugin.SupportProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;

public final class ArrowOverlay
  extends CaretPanel
{
  private final Color color;
  private static final Shape arrowShape;
  
  static
  {
    // Downward-pointing triangle, 10 wide and 8 high
    int[] xs = { 0, 5, 10 };
    int[] ys = { 0, 8, 0 };
    
    arrowShape = new Polygon(xs, ys, 3);
  }
  
  public ArrowOverlay(DocumentView parent, Color color)
  {
    super(parent);
    this.color = color;
  }
  
  @Override
  protected final void updateCaret(RangeItem el)
  {
    final Point pos = el.getPosition();
    
    // Subtracting 5 from x centres the 10-wide triangle on the item's x. For example, position
    // (100, 40), start 3 and paddingTop 0 give a tip origin of (95, 37).
    this.position2 = new Point2D.Double(pos.x - 5, pos.y - el.getStart() - paddingTop);
  }
  
  /**
   * Read once, when the class loads, from the "string.paddingTop" support property, with 0 as the
   * default.
   */
  private static final int paddingTop = SupportProperties.instance().getInt("string.paddingTop", 0);
  
  private Point2D position2 = null;
  
  @Override
  public final void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    if (this.position2 != null)
    {
      Graphics2D g2 = (Graphics2D)g;
      
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      g2.setStroke(new BasicStroke());
      
      // Moving the origin lets the fixed polygon, whose corners are at 0..10 and 0..8, be filled
      // at the stored point without rebuilding its coordinates.
      g2.translate(this.position2.getX(), this.position2.getY());
      
      g2.setColor(this.color);
      g2.fill(arrowShape);
    }
  }
}
