package ca.melrara.overlay;

import ca.melrara.richtext.block.ParentNode;
import ca.melrara.plugin.DocumentSession;

import java.awt.Point;

/**
 * Drop target model located by the position of its element.<br>
 */
public final class ElementDropTarget extends DropTarget {

  /**
   * Located through locateElement on the element.
   */
  public ElementDropTarget(ParentNode node, boolean vertical) {
    super(node, vertical);
  }

  @Override
  public final Point locate(DocumentSession ctx) {
    return node.locate(ctx);
  }

}
