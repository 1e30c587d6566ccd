package ca.melrara.tags;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Something painted over the view that can be hit-tested and has bounds.
 */
public abstract class Annotation
{
  protected int level = 1;
  
  /**
   * Any value is stored as given, with no range check.
   */
  public final void setLevel(int level) {
    this.level = level;
  }
  
  public abstract void paint(Graphics2D g2d);
  
  public abstract boolean contains2(Point2D p);
  
  public abstract Rectangle getBounds2();
}
