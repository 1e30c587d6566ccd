/*
 * Image element that switches among three images in response to mouse events and repaints its node
 * after each switch. It starts on the first image; a press shows the second, and entering shows
 * the third. A release shows the third image if the pointer is inside the icon and the first
 * otherwise, and then notifies the node if it is an IconListener. Exiting restores the first
 * image. The width and height of the current image are cached and used by compose, getWidth,
 * getHeight, hitTest and mouseReleased.
 */
package ca.melrara.widget.toggle;

import ca.melrara.richtext.block.Node2;
import ca.melrara.layout.element.ImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.plugin.DocumentSession;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class ToggleIcon
  extends ImageElement
  implements IconHost
{
  private final Image expandedImage;
  private final Image collapsedImage;
  private final Image hoverImage;
  private Image currentImage;
  private int imageWidth2;
  private int imageHeight2;
  
  public ToggleIcon(Node2 node, Image expandedImage, Image collapsedImage, Image hoverImage)
  {
    super(node, expandedImage);
    this.expandedImage = expandedImage;
    this.collapsedImage = collapsedImage;
    this.hoverImage = hoverImage;
    
    setImage(this.expandedImage);
  }
  
  /**
   * Refreshes the cached size on every switch; Image.getWidth(null) and getHeight(null) return -1
   * if the image is not loaded yet.
   */
  private void setImage(Image image)
  {
    this.currentImage = image;
    
    this.imageWidth2 = this.currentImage.getWidth(null);
    this.imageHeight2 = this.currentImage.getHeight(null);
  }
  
  @Override
  public final Image getImage()
  {
    return this.currentImage;
  }
  
  @Override
  public final int getWidth()
  {
    return this.imageWidth2;
  }
  
  @Override
  public final int getHeight()
  {
    return this.imageHeight2;
  }
  
  @Override
  public final void compose(LayoutState state)
  {
    state.addBlock(this, this.imageWidth2, this.imageHeight2, 0);
  }
  
  @Override
  public final PlacedNode hitTest(DocumentSession cache, Point point)
  {
    int width = this.imageWidth2;
    int height = this.imageHeight2;
    // The left edge is checked only when this is not the first element, and the right edge only
    // when it is not the last. With position3.x 20 and width 10, x 15 is rejected unless the
    // element is first, and 20 through 30 are accepted.
    if (((!isFirst()) && (point.x < this.position3.x)) || ((!isLast()) && (point.x > this.position3.x + width))) {
      return null;
    }
    // Both vertical edges are inclusive, so y equal to position3.y + height still counts as a hit.
    if ((point.y < this.position3.y) || (point.y > this.position3.y + height)) {
      return null;
    }
    return new ToggleHit(this, point);
  }
  
  @Override
  public void mouseClicked(MouseEvent e) {}
  
  @Override
  public void mousePressed(MouseEvent e)
  {
    setImage(this.collapsedImage);
    getNode().repaint();
  }
  
  @Override
  public void mouseReleased(MouseEvent e)
  {
    // Keep the hover look only when the button is released inside the icon
    Point point = e.getPoint();
    // These comparisons are strict, so a release exactly on an edge restores the first image even
    // though hitTest accepts that same point.
    if ((point.x <= this.position3.x) || (point.x >= this.position3.x + this.imageWidth2) || (point.y <= this.position3.y) || (point.y >= this.position3.y + this.imageHeight2)) {
      setImage(this.expandedImage);
    } else {
      setImage(this.hoverImage);
    }
    Node2 node = getNode();
    node.repaint();
    // The node is notified on every release, inside or outside the icon, after the repaint has
    // been requested.
    if ((node instanceof IconListener)) {
      ((IconListener)node).onIconEvent(new IconEvent(this));
    }
  }
  
  @Override
  public void mouseEntered(MouseEvent e)
  {
    setImage(this.hoverImage);
    getNode().repaint();
  }
  
  @Override
  public void mouseExited(MouseEvent e)
  {
    setImage(this.expandedImage);
    getNode().repaint();
  }
}
