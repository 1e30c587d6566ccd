/*
 * Topic icon for the ditamap image, loaded once when the class loads.
 */
package ca.melrara.widget.toggle;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;

import java.awt.Image;

public final class DitamapIcon
  extends TopicIconBase
{
  private static final Image image = TransferFlowLoader.loadImage("ui/ExpandCollapseIcons/" + "ditamap.png");
  
  public DitamapIcon(Node2 node)
  {
    super(node, image);
  }
}
