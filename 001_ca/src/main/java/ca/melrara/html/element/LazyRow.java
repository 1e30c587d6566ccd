/*
 * A paragraph node that, in XML documents, lays itself out through a private StyledBlock cache
 * instead of normal paragraph layout. rebuild fills that cache with the leading and trailing
 * paragraphs when markers are shown, plus one element per convertible child. layout forces a
 * recursive rebuild before composing, while relayout reuses the cache unless the row is expanded.
 * Outside XML, layout, relayout, painting and shifting fall back to Paragraph, and range regions
 * do too whenever no cache exists.
 */
package ca.melrara.html.element;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;
import ca.melrara.style.StyleSheetCache;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.ElementGroup;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.StyledBlock;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public final class LazyRow extends Paragraph {

    /**
     * Built only by rebuild, which only XML branches call; null until then.
     */
    private ElementGroup rowCache = null;
    /**
     * rebuild is only reached in XML documents, so this becomes true on the first build and isLeaf
     * stays true until then.
     */
    private boolean expandable = false;

    public LazyRow(final ElementHandler h) {
        super(h);
    }

    @Override
    public final boolean isLeaf() {
        return !expandable;
    }

    @Override
    public final Vector<HighlightRect> getRangeRegions(final DocumentSession dc, final TextPosition from, final TextPosition to,
            final int x, final int y) {
        // Uses rowCache in XML documents once it has been built; otherwise defers to Paragraph.
        if (dc.isXml() && this.rowCache != null) {
            return this.rowCache.getRangeRegions(dc, from, to, x, y);
        }
        return super.getRangeRegions(dc, from, to, x, y);
    }

    @Override
    public final void layout(final LayoutState cursor, final Point p, final int width) {
        final DocumentSession doc;
        if ((doc = cursor.getDocument()).isXml()) {
            setPosition(p);
            this.setAvailableWidth(cursor.getRightLimit() - p.x);
            final StyleAttributes sa;
            sa = getStyle(doc);
            // A recursive rebuild replaces the cache so composition sees the current children.
            rebuild(doc, true);
            cursor.pushState(sa, p, width);
            rowCache.compose(cursor);
            cursor.startNewLine();
            // Width is the largest region right edge minus this row's x, e.g. edges 150 and 80
            // with getX() 30 give 120; height is the cursor's y after the new line minus p.y.
            int wd = 0;
            for (final Rectangle r : rowCache.getRegions(doc)) {
                wd = Math.max(wd, (int) r.getMaxX() - getX());
            }
            setWidth(wd);
            setHeight(cursor.getCursor().y - p.y);
            cursor.popState();
            clearDirty();
        } else {
            super.layout(cursor, p, width);
        }
    }

    @Override
    public final void relayout(final LayoutState cursor, final Point p, final int width) {
        // An expanded row always takes the full layout, which itself picks XML or paragraph
        // handling.
        if (isExpanded()) {
            layout(cursor, p, width);
        } else {
            final DocumentSession doc;
            if ((doc = cursor.getDocument()).isXml()) {
                setPosition(p);
                this.setAvailableWidth(cursor.getRightLimit() - p.x);
                final StyleAttributes sa;
                sa = getStyle(doc);
                // Builds without recursion only if no cache exists, keeping the current child
                // elements otherwise.
                if (rowCache == null) {
                    rebuild(doc, false);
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
            } else {
                super.relayout(cursor, p, width);
            }
        }
    }

    // Recreates the child layout cache when it is missing or when a rebuild is forced.
    private void rebuild(DocumentSession doc, final boolean recurse) {
        if (rowCache == null || recurse) {
            // Each build starts a fresh group; earlier child elements are discarded, not merged.
            rowCache = new StyledBlock(this);
            if (hasMarkers(doc)) {
                rowCache.addChild(getLeadingParagraph());
            }
            // Both callers are XML branches, so children are always added here; the assignment
            // also records the result in expandable.
            if ((expandable = doc.isXml())) {
                for (int i = 0; i < childCount(); i++) {
                    Node2 n;
                    BaseElement l = null;
                    // A child that is Layoutable converts itself even if it is also a Paragraph;
                    // plain paragraphs get a RootBlock wrapper and unmatched children are skipped.
                    if ((n = childAt(i)) instanceof Layoutable) {
                        l = ((Layoutable) n).toElement(doc, recurse);
                    } else if (n instanceof Paragraph) {
                        l = new RootBlock((Paragraph) n);
                    } else if (n instanceof EmbeddedNode) {
                        l = ((EmbeddedNode) n).toElement(doc, recurse);
                    }
                    if (l != null) {
                        rowCache.addChild(l);
                    }
                }
            }
            if (hasMarkers(doc)) {
                rowCache.addChild(getTrailingParagraph());
            }
        }
    }

    @Override
    public final void paint(final DocumentSession dc, final Graphics2D g2) {
        // With an XML document and no cache yet, nothing is painted rather than falling back to
        // Paragraph.
        if (dc.isXml()) {
            if (rowCache != null) {
                rowCache.paint(dc, g2);
            }
        } else {
            super.paint(dc, g2);
        }
    }

    @Override
    public final void paintRange(final DocumentSession dc, final Graphics2D g2, final TextPosition start, final TextPosition end) {
        if (dc.isXml()) {
            if (rowCache != null) {
                this.rowCache.paintRange(dc, g2, start, end);
            }
        } else {
            super.paintRange(dc, g2, start, end);
        }
    }

    @Override
    public final void shift(final DocumentSession dc, final int y) {
        if (dc.isXml()) {
            // Moves this node's origin and the cache by the same y offset.
            super.setOrigin(dc, new Point(getX(), getY() + y));
            if (rowCache != null) {
                this.rowCache.shift(dc, y);
            }
        } else {
            super.shift(dc, y);
        }
    }

    @Override
    public final StyleAttributes getStyle(final DocumentSession dc) {
        // XML documents style by element name; outside XML only a parentless node gets the default
        // style, a nested one null.
        if (dc.isXml()) {
            return StyleSheetCache.getInstance().getStyle(getName());
        }
        return getParent() == null ? StyleSheetCache.getInstance().getStyle("default") : null;
    }

    @Override
    public final boolean isBlank() {
        // Blank means no child nodes, whatever the cache or document type.
        return childCount() == 0;
    }
}
