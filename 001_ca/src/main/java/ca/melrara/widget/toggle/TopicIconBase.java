/*
 * Single-image element that the topic, topichead and ditamap icons build on. It reserves a block
 * the size of its image during layout. On a hit, it lets ImageElement decide whether the point
 * falls on the image and then reports the result as a BaseHit at that point.
 */
package ca.melrara.widget.toggle;

import ca.melrara.richtext.block.Node2;
import ca.melrara.layout.element.ImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.plugin.DocumentSession;

import java.awt.Image;
import java.awt.Point;

public class TopicIconBase
  extends ImageElement
{
  public TopicIconBase(Node2 node, Image baseImage)
  {
    super(node, baseImage);
  }
  
  @Override
  public final void compose(LayoutState state)
  {
    state.addBlock(this, getWidth(), getHeight(), 0);
  }
  
  @Override
  public final PlacedNode hitTest(DocumentSession cache, Point point)
  {
    // Only a null from the superclass is passed on; otherwise its result is replaced by a BaseHit
    // for this node at the clicked point.
    PlacedNode result = super.hitTest(cache, point);
    if (result == null) {
      return null;
    }
    return new BaseHit(getNode(), point);
  }
}
