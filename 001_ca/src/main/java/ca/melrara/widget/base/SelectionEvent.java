/*
 * Event whose source is a Node2 and which carries two integer coordinates; the two-argument
 * constructor sets y to 0.
 */
package ca.melrara.widget.base;

import ca.melrara.richtext.block.Node2;

import java.util.EventObject;

public final class SelectionEvent
  extends EventObject
{
  private final int x;
  private final int y;
  
  public SelectionEvent(Node2 node, int x)
  {
    this(node, x, 0);
  }
  
  public SelectionEvent(Node2 node, int x, int y)
  {
    super(node);
    this.x = x;
    this.y = y;
  }
  
  public final int getX()
  {
    return this.x;
  }
  
  public final int getY()
  {
    return this.y;
  }
}
