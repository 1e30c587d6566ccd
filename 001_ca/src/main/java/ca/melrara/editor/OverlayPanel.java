/*
 * Transparent Swing panel that paints one image at a stored point; callers set the image and
 * origin, and painting draws nothing until both are non-null.
 */
package ca.melrara.editor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

final class OverlayPanel extends JPanel
{
    private Image image = null;
    private Point location = null;

    public OverlayPanel()
    {
        super();
        // Non-opaque so the components beneath show through around the image.
        this.setOpaque(false);
    }

    @Override
    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // draw the image if available
        Graphics2D g2d = (Graphics2D)g;
        if (image!=null && location!=null)
        {
            // Shifted 10 pixels right of the origin, so origin (5,20) puts the image's top-left
            // corner at (15,20).
            AffineTransform xform = AffineTransform.getTranslateInstance(location.getX()+10, location.getY());
            g2d.drawImage(image, xform, null);
        }
    }

    public final void setImage(Image image)
    {
        this.image = image;
    }

    public final void setOrigin(Point location)
    {
        this.location = location;
    }

}
