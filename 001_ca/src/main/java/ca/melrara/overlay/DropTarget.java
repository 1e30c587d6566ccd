/*
 * Base model for a drop target: the node it marks, whether it is disabled, and whether it is drawn
 * as a vertical line. Subclasses supply its screen position through locate.
 */
package ca.melrara.overlay;

import ca.melrara.richtext.block.Node2;
import ca.melrara.plugin.DocumentSession;

import java.awt.Point;

/**
 * Base class of drop target models.<br>
 * <p>
 * Subclassed for Element and Node targets.<br>
 */
public abstract class DropTarget {

  protected final Node2 node;
  protected final boolean disabled;
  protected final boolean vertical;

  public DropTarget(Node2 node, boolean vertical) {
    this(node, false, vertical);
  }

  public DropTarget(Node2 node, boolean disabled, boolean vertical) {
    this.node = node;
    this.disabled = disabled;
    this.vertical = vertical;
  }

  public abstract Point locate(DocumentSession ctx);

  public final Node2 getNode() {
    return node;
  }

}
