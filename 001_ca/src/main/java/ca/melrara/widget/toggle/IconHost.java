/*
 * Mouse listener that can also name the Node2 it belongs to.
 */
package ca.melrara.widget.toggle;

import ca.melrara.richtext.block.Node2;

import java.awt.event.MouseListener;

public abstract interface IconHost
  extends MouseListener
{
  public abstract Node2 getNode();
}
