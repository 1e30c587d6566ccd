/*
 * Event that a ToggleIcon sends to its node after a mouse release.
 */
package ca.melrara.widget.toggle;

import java.util.EventObject;

public final class IconEvent
  extends EventObject
{
  public IconEvent(IconHost source)
  {
    super(source);
  }
}
