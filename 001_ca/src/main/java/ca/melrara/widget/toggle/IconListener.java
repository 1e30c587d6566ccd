/*
 * Callback that receives an IconEvent when a toggle icon is released.
 */
package ca.melrara.widget.toggle;

public abstract interface IconListener
{
  public abstract void onIconEvent(IconEvent event);
}
