/*
 * Represents an image element that resolves its href attribute to a picture, or falls back to
 * base64 data stored near the node, and builds a frame of layout elements to draw it. layout and
 * relayout both rebuild the frame through toElement, and the only difference is compose versus
 * composeAgain. toElement calls conditionallyLoadImage, which turns href into a URI, resolves
 * relative file references against the session location and reloads only when the URI has changed.
 * loadImage tries a plugin, then a URL read, then a file read, then SVG import. The loaded image,
 * embedded image, cached URI and frame are shared state: changing href clears the loaded image and
 * the URI, and setting an embedded image drops the frame.
 */
package ca.melrara.html.element;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.caret.TextPosition;
import ca.melrara.dita.SvgImporter;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.FrameElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Log;
import ca.melrara.plugin.PluginManager;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.ElementBox;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.EditorPane;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Base64;

/**
 * A Handler for image elements.
 *
 */
public class ImageElement extends ElementBox implements LayoutElement, Decorator {

    /////////////////
    // Static Data //
    /////////////////

    /** The tag name of an embedded image. */
    private static final String imageTagName =
            SupportProperties.instance().getString("image.label", "img");

    ///////////////////////
    // Instance Variable //
    ///////////////////////

    /** The image. */
    private BufferedImage loadedImage = null;

    /** An embedded image. */
    private BufferedImage embeddedImage = null;

    /** The URI of the image. */
    private URI imageUri = null;

    /**
     * Constructor.
     * @param handler The handler for this element.
     */
    public ImageElement(final ElementHandler handler) {
        super(handler);
        // With assertions enabled, construction fails unless the handler's attribute names equal
        // "image", ignoring case.
        assert("image".equalsIgnoreCase(handler.getAttributeNames()));
    }

    @Override
    public final void layout(final LayoutState state, final Point point,
                             final int indent, final ModelChangeEvent event) {
        // The change event is ignored; a full layout is done either way.
        layout(state, point, indent);
    }

    @Override
    public final void layout(final LayoutState state, final Point point,
                             final int indent) {
        DocumentSession session = state.getDocument();

        setPosition(point);
        setAvailableWidth(state.getRightLimit() - point.x);

        // Clearing layoutRoot and passing true forces toElement to rebuild the frame and recheck
        // the image source.
        layoutRoot = null;
        toElement(session, true);

        // The state is pushed at this element's own position, which setPosition has just taken
        // from point.
        state.pushState(getStyle(session), new Point(getX(), getY()),
                        indent);
        layoutRoot.compose(state);
        state.startNewLine();

        // Width is the horizontal extent over all frame regions; regions spanning x 5–25 and x
        // 20–105 give 105 − 5 = 100.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        for (Rectangle rect : layoutRoot.getRegions(session)) {
            minX = Math.min((int) rect.getMinX(), minX);
            maxX = Math.max((int) rect.getMaxX(), maxX);
        }

        setWidth(maxX - minX);
        // Height is how far the cursor moved down from point after the frame was composed and the
        // line closed.
        setHeight(state.getCursor().y - point.y);
        state.popState();
        clearDirty();
    }

    @Override
    public final void relayout(final LayoutState state, final Point point,
                                    final int indent) {

        // An expanded element always gets a full layout instead of a recompose.
        if (isExpanded()) {
            layout(state, point, indent);
            return;
        }

        DocumentSession session = state.getDocument();

        setPosition(point);

        layoutRoot = null;
        // layoutRoot was just cleared, so toElement still rebuilds the frame and rechecks the
        // source; false only reaches the children's own toElement calls.
        toElement(session, false);

        state.pushState(getStyle(session), new Point(getX(), getY()),
                        indent);
        layoutRoot.composeAgain(state);
        state.startNewLine();

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        for (Rectangle rect : layoutRoot.getRegions(session)) {
            minX = Math.min((int) rect.getMinX(), minX);
            maxX = Math.max((int) rect.getMaxX(), maxX);
        }

        setWidth(maxX - minX);
        setHeight(state.getCursor().y - point.y);
        state.popState();
    }

    @Override
    public final BaseElement toElement(final DocumentSession session,
                                         final boolean reallyUpdate) {

        // A frame is rebuilt when none exists or an update is requested; otherwise the cached
        // frame is returned unchanged.
        if (layoutRoot == null || reallyUpdate) {
            // Loading must come first because the marker test and the image choice below read
            // loadedImage and embeddedImage.
            conditionallyLoadImage(session, getAttribute("href"));

            layoutRoot = new FrameElement(this);

            // Since && binds tighter than ||, the start marker is added in XML mode or when
            // neither image is available.
            if (hasMarkers(session) || loadedImage == null
                && embeddedImage == null) {
                layoutRoot.addChild(new AlignedImageElement(
                        this, startMarkerSource(), true));
            }

            // Placement: 2 is inline, 1 breaks the line.
            int mode = 2;
            // Any placement other than "break", including none, keeps the image inline.
            if ("break".equalsIgnoreCase(getAttribute("placement"))) {
                mode = 1;
            }

            // Alignment: 2 is left, 3 is right, 1 is centered.
            int alignment = 2;
            // A missing or unrecognized align value keeps the default left alignment.
            String align = getAttribute("align");
            if ("right".equalsIgnoreCase(align)) {
                alignment = 3;
            } else if ("center".equalsIgnoreCase(align)) {
                alignment = 1;
            }

            BufferedImage image;
            // An embedded image takes precedence over one loaded from href; if both are null, the
            // image element receives null.
            if (embeddedImage == null) {
                image = loadedImage;
            } else {
                image = embeddedImage;
            }

            layoutRoot.addChild(new
                        ca.melrara.layout.element.ImageElement(
                            this, image, mode, alignment));

            // Layoutable children are added after the image, each through its own toElement with
            // the same update flag.
            for (int i = 0; i < childCount(); i++) {
                Node2 child = childAt(i);
                if (child instanceof Layoutable) {
                    layoutRoot.addChild(((Layoutable) child).toElement(
                                            session, reallyUpdate));
                }
            }

            // The end marker uses the same test as the start marker, so markers always come in
            // pairs.
            if (hasMarkers(session) || loadedImage == null
                && embeddedImage == null) {
                layoutRoot.addChild(new AlignedImageElement(
                        this, endMarkerSource(), false));
            }
        }

        return layoutRoot;
    }

    @Override
    public final void paint(final DocumentSession session, final Graphics2D g) {

        // Painting relies on a prior layout pass having built layoutRoot.
        layoutRoot.paint(session, g);
    }

    @Override
    public final void paintRange(final DocumentSession session, final Graphics2D g,
                            final TextPosition start, final TextPosition end) {
        layoutRoot.paintRange(session, g, start, end);
    }

    @Override
    public final void setAttribute(final String name, final Object value) {
        super.setAttribute(name, value);
        // Changing href drops the loaded image and the cached URI, so the next toElement reloads;
        // the embedded image and the frame are kept until then.
        if ("href".equalsIgnoreCase(name)) {
            loadedImage = null;
            imageUri = null;
        }
    }

    //////////////////
    // Image Access //
    //////////////////

    /**
     * Set an embedded image.
     * @param image The image.
     */
    public final void setEmbeddedImage(final BufferedImage image) {
        embeddedImage = image;
        // Dropping the frame makes the next toElement rebuild it around the new image.
        layoutRoot = null;
    }

    /**
     * Return the embedded image.
     * @return The image.
     */
    public final BufferedImage getEmbeddedImage() {
        return embeddedImage;
    }

    /**
     * Load the image.
     * @param session The document session.
     * @param path The URI as a string.
     */
    private void conditionallyLoadImage(final DocumentSession session,
                                        final String path) {
        String uriText = path;

        // A missing or empty href means any image is embedded: loading is attempted only while
        // none is held, and all href-based state is cleared.
        if (uriText == null || uriText.isEmpty()) {
            if (embeddedImage == null) {
                loadEmbeddedImage();
            }

            loadedImage = null;
            layoutRoot = null;
            imageUri = null;

            return;
        }

        URI uri;
        try {
            // Spaces are encoded so the URI parser accepts them; "My Pics/a.png" becomes
            // "My%20Pics/a.png".
            uriText = uriText.replace(" ", "%20");

            // A Windows drive path such as C:\img\a.png is recognized by a colon as its second
            // character in text longer than two characters.
            boolean winPath =
                (AppInfo.isWindows && uriText.length() > 2
                 && uriText.charAt(1) == ':');

            boolean unixPath =
                (!AppInfo.isWindows && uriText.length() > 1
                 && uriText.charAt(0) == '/');

            if (winPath || unixPath) {
                // Absolute local paths use the original text rather than the %20 form, because
                // this three-argument URI constructor quotes illegal characters itself.
                uri = new URI("file", path, null);
            } else {
                uri = new URI(uriText);
            }
        } catch (URISyntaxException e) {
            // A parse failure is logged and returns early, leaving the previous image, URI and
            // frame untouched.
            Log.write("ImageElement.conditionallyLoadImage(\""
                      + uriText
                      + "\")\n" + e.getMessage());
            return;
        }

        String scheme = uri.getScheme();

        // A missing or file scheme is treated as a local file; a relative path is resolved against
        // the session location, so file:/docs/a.xml with href pics/b.png gives
        // file:/docs/pics/b.png.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File file = new File(uri.getSchemeSpecificPart());
            if (!file.isAbsolute()) {
                URI location = session.getLocation();

                if (location != null) {
                    uri = location.resolve(uri);
                }
            }
        } else if (!uri.isAbsolute()) {
            URI location = session.getLocation();

            if (location != null) {
                uri = location.resolve(uri);
            }

            if (uri.equals(imageUri)) {
                return;
            }
        }

        // Loading happens only when the resolved URI differs from the last one, and imageUri is
        // recorded even if loading failed, so a failing URI is not retried until href changes.
        if (!uri.equals(imageUri)) {
            loadImage(uri);
        }
        imageUri = uri;
    }

    /**
     * Load the image.
     * @param uri The URI.
     */
    private void loadImage(final URI uri) {

        // State is cleared before the attempts so that if every method fails, loadedImage ends up
        // null.
        layoutRoot = null;
        loadedImage = null;

        // Try to load as a plugin URI.
        loadedImage = loadFromPlugin(uri);

        if (loadedImage != null) {
            return;
        }

        // Try to load as an URL.
        if (uri.isAbsolute()) {
            // Only absolute URIs are read as URLs; each error is logged and the next method is
            // tried.
            try {
                final URL url = uri.toURL();

                try {
                    loadedImage = ImageIO.read(url);
                } catch (IOException ex) {
                    Log.write("ImageElement.loadImage(URL)\n"
                              + ex.getMessage());
                }
            } catch (MalformedURLException e) {
                Log.write("ImageElement.loadImage(URI)\n" + e.getMessage());
            }

            if (loadedImage != null) {
                return;
            }
        }

        // Try to load as a file.
        if (uri.getScheme() == null
            || uri.getScheme().equalsIgnoreCase("file")) {
            // getPath returns the decoded path, so %20 turns back into a space for the file
            // system.
            File file = new File(uri.getPath());
            try {
                loadedImage = ImageIO.read(file);
            } catch (FileNotFoundException ex) {
                Log.write("ImageElement.loadImage(File)\n" + ex.getMessage());
            } catch (IOException ex) {
                Log.write("ImageElement.loadImage(File)\n" + ex.getMessage());
            }
        }

        if (loadedImage == null) {
            // SVG import is the last resort when no raster reader produced an image.
            loadedImage = SvgImporter.importUri(uri);
        }
    }

    /**
     * If this element is an embedded image, load it.
     */
    private void loadEmbeddedImage() {
        Node2 node;

        // Embedded data is looked up only through the node findAltNode returns; without one there
        // is nothing to load.
        if ((node = TransferFlowLoader.findAltNode(this)) == null) {
            return;
        }

        // Only the first element child of the row that holds the math node is checked; its DOM
        // element must carry the configured image tag name.
        Node domNode = null;
        // The loop stops at the first sibling whose handler's DOM node is an Element, skipping
        // earlier non-element nodes.
        for (Iterator<Node2> i = node.getParent().childIterator(); i.hasNext() && !(domNode instanceof Element);) {
            domNode = i.next().getHandler().getNode();
        }
        if (!(domNode instanceof Element)
            || !imageTagName.equals(((Element) domNode).getTagName())) {
            return;
        }

        // The element's text content is expected to hold the base64 image data.
        String base64 = ((Element) domNode).getTextContent();
        if (base64 == null || base64.isEmpty()) {
            return;
        }

        // The MIME decoder ignores line breaks and other characters outside the base64 alphabet,
        // so wrapped data decodes, while bad padding throws and counts as no data.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        byte[] bytes = null;
        try {
            bytes = decoder.decode(base64);
        } catch (IllegalArgumentException ex) {
            // Skip it.
        }

        if (bytes == null || bytes.length == 0) {
            return;
        }

        try (ByteArrayInputStream input = new ByteArrayInputStream(bytes)) {
            // ImageIO.read returns null when no reader recognizes the bytes, which leaves
            // embeddedImage null.
            embeddedImage = ImageIO.read(input);
        } catch (IOException ex) {
            // Skip it.
        }
    }

    /**
     * Try to load the image via the plugin.
     * @param uri The URI.
     * @return The loaded image or <b>null</b>.
     */
    private static BufferedImage loadFromPlugin(final URI uri) {
        final CodexCMSPlugin plugin =
            PluginManager.getInstance().getPlugin();
        // Without a plugin, null tells loadImage to try the remaining methods.
        if (plugin == null) {
            return null;
        }

        final byte[] bytes = plugin.loadBinaryURI(uri);
        if (bytes == null) {
            return null;
        }

        try (ByteArrayInputStream input = new ByteArrayInputStream(bytes)) {
            // Raster formats are tried first; a null result falls through to SVG import of the
            // same bytes.
            final BufferedImage image = ImageIO.read(input);
            if (image != null) {
                return image;
            }
        } catch (IOException ex) {
            // Ignore here.
        }

        return SvgImporter.importBytes(bytes);
    }

    /**
     * Returns true in XML mode or when the image data is undefined.
     * @param session The document session.
     * @return true if the hander should force a new block box.
     */
    @Override
    public final boolean hasMarkers(final DocumentSession session) {
        // Markers are forced in XML mode and whenever neither image is held, so they track the
        // outcome of the last load attempt.
        return session.isXml() || isBlank();
    }

    /**
     * Return true if the image data is undefined.
     * @return true If the image data is undefined.
     */
    @Override
    public final boolean isBlank() {
        return loadedImage == null && embeddedImage == null;
    }

    /**
     * Create a Handler from a URI.
     * @param editorPane The parent pane.
     * @param uri The URI.
     * @return The handler.
     */
    public static ImageElement createFromUri(final EditorPane editorPane,
                                             final URI uri) {

        // The provider is asked for an "image" node, and the cast assumes it returns this class.
        ImageElement handler = (ImageElement)
            editorPane.getDocumentType().getProvider()
            .createNode(editorPane.getViewer(), "image");

        try {
            // The URL form is preferred; a URI that cannot become a URL, such as a relative one
            // for which toURL throws IllegalArgumentException, is stored as plain text.
            handler.setAttribute("href", uri.toURL().toExternalForm());
        } catch (MalformedURLException | IllegalArgumentException ex) {
            handler.setAttribute("href", uri.toString());
        }

        return handler;
    }

    /**
     * Create a Handler from an image, stored in a temporary PNG file.
     * @param editorPane The parent pane.
     * @param image The image.
     * @return The handler.
     */
    @SneakyThrows
    public static ImageElement createFromImage(final EditorPane editorPane,
                                               final BufferedImage image) {
        AbstractHandlerFactory factory = editorPane.getDocumentType()
            .getProvider();
        DocumentSession session = editorPane.getViewer();
        ImageElement handler = (ImageElement) factory.createNode(
                session, "image");

        String format = "png";
        // The PNG goes into java.io.tmpdir under a codexImage prefix and is deleted when the JVM
        // exits.
        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        File file = File.createTempFile("codexImage", "." + format, tmpDir);
        file.deleteOnExit();
        // @SneakyThrows lets an IOException from file creation or writing propagate without being
        // declared.
        ImageIO.write(image, format, file);

        // The canonical path is absolute, so conditionallyLoadImage builds a file URI from it
        // directly.
        handler.setAttribute("href", file.getCanonicalPath());

        handler.layout(session);

        return handler;
    }
}
