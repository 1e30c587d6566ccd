/*
 * Topic icon that shows the expanded image. getBaseWidth gives that image's width without needing
 * an instance.
 */
package ca.melrara.widget.toggle;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;

import java.awt.Image;

public final class ExpandedTopicIcon
  extends TopicIconBase
{
  private static final Image baseImage = TransferFlowLoader.loadImage("ui/ExpandCollapseIcons/" + "topic_expanded.png");
  
  public ExpandedTopicIcon(Node2 node)
  {
    super(node, baseImage);
  }
  
  /**
   * Image.getWidth(null) returns -1 while the width is still unknown.
   */
  public static int getBaseWidth()
  {
    return baseImage.getWidth(null);
  }
}
