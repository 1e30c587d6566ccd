package ca.melrara.html.element;

import ca.melrara.element_handler.XmlFileTypeAdapter;
import ca.melrara.plugin.Pair;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.tags.TagImageCache;

import java.awt.Image;

/**
 * Represents an image block.
 */

public final class ImageBlock extends ContentNode {
    
    /**
     * Constructor for an ImageBlock.
     *
     * @param adapter reference to the file type adapter within the parent document
     */

    public ImageBlock(XmlFileTypeAdapter adapter) {
        super(adapter);
    }

    /**
     * The element name selects a pair from the warning image cache. The left image becomes the
     * primary one and the right image the secondary one.
     */
    @Override
    protected final void loadImages() {
        final Pair pair = TagImageCache.getInstance().getWarningImage(getName());   
        setImage((Image)pair.left);
        setSecondaryImage((Image)pair.right);
    }
}
