/*
 * Lays out, paints and hit-tests a row node through a cached ElementGroup, rowCache, which
 * toElement builds as a FrameElement. The frame holds optional start and end marker parts and, in
 * XML documents only, one element per convertible child. layout always rebuilds that cache
 * recursively, composes it inside a pushed cursor state and takes the row's size from the composed
 * regions and the cursor's movement. relayout reuses the cache unless the row is expanded, and the
 * painting, hit-test and marker methods read the same cache.
 */
package ca.melrara.html.element;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.ElementBox;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;
import ca.melrara.style.StyleSheetCache;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.ElementGroup;
import ca.melrara.layout.element.FrameElement;
import ca.melrara.layout.element.ImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public final class GridRow extends ElementBox implements LayoutElement, Decorator {

    /**
     * Child layout built by toElement; null until the first build, and replaced rather than
     * updated on each recursive rebuild.
     */
    private ElementGroup rowCache = null;
    /**
     * Set to dc.isXml() on every build, so the row counts as a leaf before any build and in
     * non-XML documents.
     */
    private boolean expandable = false;

    public GridRow(final ElementHandler h) {
        super(h);
    }

    @Override
    public final boolean isLeaf() {
        return !expandable;
    }

    @Override
    public final Vector<HighlightRect> getRangeRegions(final DocumentSession dc, final TextPosition from, final TextPosition to,
            final int x, final int y) {
        return this.rowCache.getRangeRegions(dc, from, to, x, y);
    }

    /**
     * The change event is ignored; every call does a full layout with a recursive rebuild.
     */
    @Override
    public final void layout(final LayoutState cursor, final Point p, final int width, final ModelChangeEvent filter) {
        layout(cursor, p, width);
    }

    @Override
    public final void layout(final LayoutState cursor, final Point p, final int width) {
        final DocumentSession doc = cursor.getDocument();
        setPosition(p);
        setAvailableWidth(cursor.getRightLimit() - p.x);

        StyleAttributes sa;
        sa = getStyle(doc);
        // Forces a recursive rebuild so the cache reflects the current children before it is
        // composed.
        this.toElement(doc, true);
        // The pushed state wraps both composition and the height read below; popState comes only
        // after the cursor's y has been used.
        cursor.pushState(sa, p, width);
        this.rowCache.compose(cursor);
        cursor.startNewLine();
        int wd = 0;
        // Width is the furthest right edge of any composed region measured from this row's x, e.g.
        // regions ending at 120 and 90 with getX() 20 give 100, and no regions give 0.
        for (final Rectangle r : rowCache.getRegions(doc)) {
            wd = Math.max(wd, (int) r.getMaxX() - getX());
        }
        setWidth(wd);
        // Height is how far the cursor moved down from p.y after the new line, e.g. p.y 40 and
        // cursor y 100 give 60.
        setHeight(cursor.getCursor().y - p.y);
        cursor.popState();
        clearDirty();
    }

    @Override
    public final void relayout(final LayoutState cursor, final Point p, final int width) {
        // An expanded row takes the full layout path; otherwise the existing cache is recomposed
        // with composeAgain and the dirty flag is left as it is.
        if (isExpanded()) {
            layout(cursor, p, width);
        } else {
            StyleAttributes sa;
            final DocumentSession doc = cursor.getDocument();
            setPosition(p);
            this.setAvailableWidth(cursor.getRightLimit() - p.x);
            sa = getStyle(doc);
            // Builds non-recursively only when no cache exists yet, so existing child elements are
            // kept.
            if (rowCache == null) {
                this.toElement(doc, false);
            }
            cursor.pushState(sa, p, width);
            rowCache.composeAgain(cursor);
            cursor.startNewLine();
            int wd = 0;
            for (final Rectangle r : rowCache.getRegions(doc)) {
                wd = Math.max(wd, (int) r.getMaxX() - getX());
            }
            setWidth(wd);
            setHeight(cursor.getCursor().y - p.y);
            cursor.popState();
        }
    }

    @Override
    public final BaseElement toElement(final DocumentSession dc, final boolean recurse) {
        // A recursive call always replaces the cache; a non-recursive one builds it once and
        // afterwards returns the existing group.
        if (rowCache == null || recurse) {
            rowCache = new FrameElement(this);
            if (hasMarkers(dc)) {
                rowCache.addChild(getStartPart());
            }
            // Children are converted only for XML documents; otherwise the frame holds at most the
            // two marker parts.
            if ((expandable = dc.isXml())) {
                for (int i = 0; i < childCount(); i++) {
                    Node2 n;
                    BaseElement l = null;
                    // The Layoutable test comes first, so a child that is both Layoutable and a
                    // Paragraph converts itself instead of being wrapped in a RootBlock; children
                    // matching no branch are skipped.
                    if ((n = childAt(i)) instanceof Layoutable) {
                        l = ((Layoutable) n).toElement(dc, recurse);
                    } else if (n instanceof Paragraph) {
                        l = new RootBlock((Paragraph) n);
                    } else if (n instanceof EmbeddedNode) {
                        l = ((EmbeddedNode) n).toElement(dc, recurse);
                    }
                    if (l != null) {
                        rowCache.addChild(l);
                    }
                }
            }
            if (hasMarkers(dc)) {
                rowCache.addChild(getEndPart());
            }
        }
        return rowCache;
    }

    @Override
    public final boolean hasMarkers(final DocumentSession dc) {
        // Markers are hidden only when the document is WYSIWYG and TransferFlowLoader finds a math
        // object in this row.
        return !(dc.isWysiwyg() && TransferFlowLoader.hasMathObject(this));
    }

    @Override
    public final void paint(final DocumentSession dc, final Graphics2D g2) {
        if (rowCache != null) {
            rowCache.paint(dc, g2);
        }
    }

    @Override
    public final void paintRange(final DocumentSession dc, final Graphics2D g2, final TextPosition start, final TextPosition end) {
        if (rowCache != null) {
            this.rowCache.paintRange(dc, g2, start, end);
        }
    }

    @Override
    public final void shift(final DocumentSession dc, final int y) {
        super.setOrigin(dc, new Point(getX(), getY() + y));
        if (rowCache != null) {
            this.rowCache.shift(dc, y);
        }
    }

    @Override
    public final StyleAttributes getStyle(final DocumentSession dc) {
        // XML documents style by element name; otherwise only a parentless row gets the default
        // style and a nested one gets null.
        if (dc.isXml()) {
            return StyleSheetCache.getInstance().getStyle(getName());
        }
        return getParent() == null ? StyleSheetCache.getInstance().getStyle("default") : null;
    }

    @Override
    public final boolean isBlank() {
        return childCount() == 0;
    }

    @Override
    public final PlacedNode hitTest(final DocumentSession dc, final Point p) {
        if (rowCache == null) {
            return null;
        }
        return rowCache.hitTest(dc, p);
    }

    @Override
    public final RangeItem getStartMarker(final DocumentSession dc, final int y) {
        if (rowCache == null) {
            return null;
        }
        // The start marker looks forward from y with nextPositionAt, while getEndMarker looks
        // backward with prevPositionAt.
        return rowCache.nextPositionAt(y);
    }

    @Override
    public final RangeItem getEndMarker(final DocumentSession dc, final int y) {
        if (rowCache == null) {
            return null;
        }
        return rowCache.prevPositionAt(y);
    }

    @Override
    public final Point findFirstPoint(final DocumentSession dc) {
        final Point p;
        if ((p = super.findFirstPoint(dc)) != null) {
            return p;
        }
        return null;
    }

    // Walks the cached children from the end and returns the bottom-right point of the last one that has a position.
    @Override
    public final Point findLastPoint(DocumentSession dc) {
        BaseElement l;
        if (rowCache == null) {
            return null;
        }
        final Vector t;
        for (int i = (t = rowCache.getChildren()).size() - 1; i >= 0; i--) {
            // An image answers with the bottom-right of its rectangle; other children without a
            // last position are skipped, so the search moves to earlier children and ends with
            // null if none yields a point.
            if ((l = (BaseElement) t.get(i)) instanceof ImageElement) {
                final ImageElement img;
                final Rectangle r = (img = (ImageElement) l).getRect();
                return new Point((int) r.getMaxX(), (int) r.getMaxY());
            } else {
                RangeItem ps;
                if ((ps = l.lastPosition()) != null) {
                    return ps.getPosition();
                }
            }
        }
        return null;
    }
}
