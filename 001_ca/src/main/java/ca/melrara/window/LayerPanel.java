/*
 * A transparent panel the size of the editor pane that paints one layer of it: highlight and
 * selection, text, or a translucent white wash for the inactive state. getLayerId exposes the
 * layer's z-order.
 */
package ca.melrara.window;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

final class LayerPanel 
extends JPanel
{
    private EditorPane document;
    private Layer layer;

    public LayerPanel(EditorPane document, Layer layer) 
    {
        super();
        this.document = document;
        this.layer = layer;
        // Bounds come from the document's size at construction time.
        this.setBounds(0,  0, document.getWidth(), document.getHeight());
        // Non-opaque so layers beneath show through wherever this one draws nothing.
        this.setOpaque(false);
    }

    @Override
    public final void paintComponent(Graphics g) 
    {
        super.paintComponent(g);
        Graphics2D gfx = (Graphics2D) g;
        // Enable antialiasing:
        gfx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                             RenderingHints.VALUE_ANTIALIAS_ON);
        // Apply pending updates before painting:
        if ( document.controller.hasPendingUpdate() ) document.controller.flushUpdate();
        // Paint UI elements:
        switch(layer) {
        // Every layer first flushes pending updates, so each one draws against the current model.
        case SECONDARY_HIGHLIGHT_LAYER: 
            // The highlight is painted first, so the selection draws over it.
            document.controller.paintHighlight(gfx);
            document.controller.paintSelection(gfx);
            break;
        case TEXT_LAYER:                
            document.controller.paint(gfx);
            break;
        case INACTIVE_LAYER:
            // Fills the whole panel, dimming everything stacked beneath this layer.
            gfx.setColor(EditorPane.translucentWhite);
            gfx.fillRect(0,  0, this.getWidth(), this.getHeight());
            break;
        // Any other layer draws nothing beyond the flush above.
        default:
            break;
        }
    }

    public final Integer getLayerId()
    {
        return layer.getZOrder();
    }
}
