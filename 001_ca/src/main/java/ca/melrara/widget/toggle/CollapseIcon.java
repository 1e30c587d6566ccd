/*
 * Toggle icon with the collapse artwork. Its three images are loaded once, when the class loads,
 * from a Mac or Windows folder chosen by AppInfo.isMac. They are passed to ToggleIcon as base,
 * select and hover: the base image shows at rest and after exit, the select image while pressed,
 * and the hover image on enter or on a release inside the icon.
 */
package ca.melrara.widget.toggle;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.plugin.AppInfo;

import java.awt.Image;

public final class CollapseIcon
  extends ToggleIcon
{
  private static final Image baseImage;
  private static final Image selectImage;
  private static final Image hoverImage;
  
  static
  {
    // Both platform folders must hold all three file names, since each image is loaded from the
    // one folder chosen here.
    String path = "ui/ExpandCollapseIcons/" + (AppInfo.isMac ? "Mac" : "Windows") + "/";
    
    baseImage = TransferFlowLoader.loadImage(path + "Collapse_Base.png");
    selectImage = TransferFlowLoader.loadImage(path + "Collapse_Select.png");
    hoverImage = TransferFlowLoader.loadImage(path + "Collapse_Hover.png");
  }
  
  public CollapseIcon(Node2 node)
  {
    super(node, baseImage, selectImage, hoverImage);
  }
}
