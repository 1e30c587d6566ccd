/*
 * Undoable edit that swaps the embedded image of an image element and keeps the one it had at
 * construction for undo.
 */
package ca.melrara.edit;

import ca.melrara.caret.TextRange;
import ca.melrara.html.element.ImageElement;
import ca.melrara.richtext.block.NodeRef;

import java.awt.image.BufferedImage;

public final class ReplaceImageCommand extends BaseEdit {
    private final BufferedImage originalImage;
    private final BufferedImage newImage;
    private final NodeRef nodeRef;

    public ReplaceImageCommand(TextRange range, ImageElement node, BufferedImage newImage) {
        super(range);
        this.nodeRef = new NodeRef(node);
        this.newImage = newImage;
        // Captured once here, so undo always returns to the image present when the command was
        // built.
        this.originalImage = node.getEmbeddedImage();
    }

    @Override
    public final boolean execute() {
        ImageElement image;
        // If the element no longer resolves, nothing changes and executed becomes false.
        if ((image = (ImageElement)nodeRef.get()) != null) {
            image.setEmbeddedImage(newImage);
            document.removeNode(image);
        }

        return executed = image != null;
    }

    @Override
    public final void redo() {
        execute();
    }

    @Override
    public final void undo() {
        ImageElement image;
        // Same resolve-and-skip rule as execute, applied with the saved image.
        if ((image = (ImageElement)nodeRef.get()) != null) {
            image.setEmbeddedImage(originalImage);
            document.removeNode(image);
        }
    }
}
