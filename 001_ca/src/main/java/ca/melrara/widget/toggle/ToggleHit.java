/*
 * Hit result that remembers the IconHost it came from and takes its node from that host. getHost
 * returns the icon that produced the hit.
 */
package ca.melrara.widget.toggle;

import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Point;

public final class ToggleHit
  extends PlacedNode
{
  private final IconHost host;
  
  public ToggleHit(IconHost host, Point position)
  {
    super(host.getNode(), position);
    this.host = host;
  }
  
  public final IconHost getHost()
  {
    return this.host;
  }
}
