/*
 * Callback that a Widget's fire methods invoke with each WidgetEvent.
 */
package ca.melrara.widget.base;

public abstract interface WidgetListener
{
  public abstract void onWidgetEvent(WidgetEvent event);
}
