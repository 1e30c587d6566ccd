/*
 * Drop target that asks its document node for its position; it accepts any Node2 and can be marked
 * disabled.
 */
package ca.melrara.overlay;

import ca.melrara.richtext.block.Node2;
import ca.melrara.plugin.DocumentSession;

import java.awt.Point;

/**
 * Drop target model that targets Document nodes directly.<br>
 */
public final class NodeDropTarget extends DropTarget {

  public NodeDropTarget(Node2 node, boolean disabled, boolean vertical) {
    super(node, disabled, vertical);
  }

  @Override
  public final Point locate(DocumentSession ctx) {
    return node.locate(ctx);
  }

}
