/*
 * Topic icon that draws the topichead image, loaded once at class load.
 */
package ca.melrara.widget.toggle;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;

import java.awt.Image;

public final class TopicHeadIcon
  extends TopicIconBase
{
  private static final Image image = TransferFlowLoader.loadImage("ui/ExpandCollapseIcons/" + "topichead.png");
  
  public TopicHeadIcon(Node2 node)
  {
    super(node, image);
  }
}
