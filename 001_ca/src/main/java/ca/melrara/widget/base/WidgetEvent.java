/*
 * Event raised by a Widget, with an integer kind code and two integer slots. The factories set
 * kind 0 for move, 1 for resize and 2 for hover, and each fills only the slots it uses. For
 * example, forResize(w, 10, 20, 30, 40) gives kind 1, first 20 and second 40.
 */
package ca.melrara.widget.base;

import java.util.EventObject;

public final class WidgetEvent
  extends EventObject
{
  public final int getKind()
  {
    return this.kind;
  }
  
  public final int getSecond()
  {
    return this.second;
  }
  
  public final int getFirst()
  {
    return this.first;
  }
  
  private WidgetEvent(Widget source, int kind)
  {
    super(source);
    this.kind = kind;
  }
  
  public static WidgetEvent forMove(Widget source, int x, int y)
  {
    WidgetEvent result = new WidgetEvent(source, 0);
    result.second = y;
    return result;
  }
  
  /**
   * -1 marks a slot the factory did not fill: a move event leaves first at -1, and a hover event
   * leaves second at -1.
   */
  private int first = -1;
  private int second = -1;
  private final int kind;
  
  public static WidgetEvent forHover(Widget source, int full, int content)
  {
    WidgetEvent result = new WidgetEvent(source, 2);
    result.first = content;
    return result;
  }
  
  public static WidgetEvent forResize(Widget source, int x, int y, int width, int height)
  {
    WidgetEvent result = new WidgetEvent(source, 1);
    result.first = y;
    result.second = height;
    
    return result;
  }
}
