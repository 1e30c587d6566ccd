/*
 * Hit result that places a Node2 at a point, adding nothing to PlacedNode.
 */
package ca.melrara.widget.base.hit;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Point;

public final class ClickHit
  extends PlacedNode
{
  public ClickHit(Node2 node, Point position)
  {
    super(node, position);
  }
}
