/*
 * Hit result that TopicIconBase.hitTest returns when its image is hit.
 */
package ca.melrara.widget.toggle;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Point;

public final class BaseHit
  extends PlacedNode
{
  public BaseHit(Node2 node, Point position)
  {
    super(node, position);
  }
}
