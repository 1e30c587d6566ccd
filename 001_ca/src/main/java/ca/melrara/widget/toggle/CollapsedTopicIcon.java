/*
 * Topic icon that draws one fixed image, loaded once at class load from the icon folder.
 */
package ca.melrara.widget.toggle;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;

import java.awt.Image;

public final class CollapsedTopicIcon
  extends TopicIconBase
{
  private static final Image image = TransferFlowLoader.loadImage("ui/ExpandCollapseIcons/" + "topic_collapsed.png");
  
  public CollapsedTopicIcon(Node2 node)
  {
    super(node, image);
  }
}
