/*
 * Toggle icon with the expand artwork. It loads its base, select and hover images once from the
 * Mac or Windows folder chosen by AppInfo.isMac, and ToggleIcon switches among them on mouse
 * press, release, enter and exit. getBaseWidth exposes the resting image's width without needing
 * an instance.
 */
package ca.melrara.widget.toggle;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.plugin.AppInfo;

import java.awt.Image;

public final class ExpandIcon
  extends ToggleIcon
{
  private static final Image baseImage;
  private static final Image selectImage;
  private static final Image hoverImage;
  
  static
  {
    String path = "ui/ExpandCollapseIcons/" + (AppInfo.isMac ? "Mac" : "Windows") + "/";
    
    baseImage = TransferFlowLoader.loadImage(path + "Expand_Base.png");
    
    selectImage = TransferFlowLoader.loadImage(path + "Expand_Select.png");
    hoverImage = TransferFlowLoader.loadImage(path + "Expand_Hover.png");
  }
  
  public ExpandIcon(Node2 node)
  {
    super(node, baseImage, selectImage, hoverImage);
  }
  
  /**
   * Image.getWidth(null) returns -1 if the width is not yet known.
   */
  public static int getBaseWidth()
  {
    return baseImage.getWidth(null);
  }
}
