/*
 * Turns a selection into a list of merged rectangles that are used both to paint the selection and
 * to test whether a point falls inside it. Each constructor gathers region rectangles, from the
 * view's range regions or from the nodes between two siblings, and passes them to buildSegments.
 * buildSegments merges neighbouring rectangles into segments and then sets the three paints from
 * their combined bounds. paint, contains2 and getBounds2 then all read the same segments list, and
 * nothing changes it after construction.
 */
package ca.melrara.caret;

import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.Placeable;
import ca.melrara.layout.element.RegionProvider;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.RichTextLayout;
import ca.melrara.tags.Annotation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * The selection highlight annotation for a {@link RichTextLayout} view.  Like the view shapes, this is used for both
 * rendering selection and containment testing.
 */
public final class HighlightPainter extends Annotation {

    private static final int rightPadding = SupportProperties.instance().getInt("richtexteditor.paddingRight", 10);
    private static final Color normalSolidColor = SupportProperties.instance().getColor("highlight.normal.solid", new Color(0, 178, 255));
    private static final Color[] normalGradient = SupportProperties.instance().getColors("highlight.normal.gradient", null);
    private static float[] normalFractions;
    private static final Color errorSolidColor = SupportProperties.instance().getColor("highlight.error.solid", new Color(0, 178, 255));
    private static final Color[] errorGradient = SupportProperties.instance().getColors("highlight.error.gradient", null);
    private static float[] errorFractions;
    private static final Color previewSolidColor = SupportProperties.instance().getColor("highlight.preview.solid", new Color(0, 178, 255));

    private Vector<java.awt.Shape> segments = new Vector<java.awt.Shape>();
    private Paint normalPaint;
    private Paint errorPaint;
    private Paint previewPaint;
    private RichTextLayout view;

    static {
        // Gradient stops are spread evenly from 0 to 1 by dividing each index by the last index,
        // so three colours give fractions 0, 0.5 and 1.
        if (normalGradient != null) {
            normalFractions = new float[normalGradient.length];
            float max = (float) (normalGradient.length - 1);
            for (int i = 0; i < normalGradient.length; i++) {
                normalFractions[i] = ((float) i) / max;
            }
        } else {
            normalFractions = null;
        }
        if (errorGradient != null) {
            errorFractions = new float[errorGradient.length];
            float max = (float) (errorGradient.length - 1);
            for (int i = 0; i < errorGradient.length; i++) {
                errorFractions[i] = ((float) i) / max;
            }
        } else {
            errorFractions = null;
        }
    }

    /**
     * Constructs a new HighlightPainter for the given view and text range.
     *
     * @param view The rich text view
     * @param start The starting text position
     * @param end The ending text position
     */
    public HighlightPainter(DocumentSession session, RichTextLayout view, TextPosition start, TextPosition end) {
        super();
        this.view = view;
        // When both positions are equal, no segments are built and the paints stay null, so paint
        // draws nothing and getBounds2 returns null.
        if (!start.sameAs(end)) {
            int minX = view.getPosition().x;
            // Highlights reach the larger of the view's right edge and the content width less
            // padding, e.g. minX 20, width 300, content width 400 and padding 10 give max(320,
            // 390) = 390.
            int maxX = Math.max((minX + view.getWidth()), (view.getContentWidth() - rightPadding));
            buildSegments(view.getView().getRangeRegions(session, start, end, minX, maxX));
        }
    }

    /**
     * Constructs a new HighlightPainter for the given view and node range.
     *
     * @param view The rich text view
     * @param start The starting node
     * @param end The ending node
     */
    public HighlightPainter(DocumentSession session, RichTextLayout view, Node2 start, Node2 end) {
        super();
        this.view = view;
        int minX = this.view.getPosition().x;
        int maxX = Math.max((minX + view.getWidth()), (view.getContentWidth() - rightPadding));
        Vector<HighlightRect> rects = new Vector<HighlightRect>();
        // A Layoutable child adds one rectangle if its element is Placeable or several if it is a
        // RegionProvider, and nothing otherwise; any other child supplies its regions directly.
        for (Node2 child : TransferFlowLoader.siblingsBetween(start, end)) {
            if (child instanceof Layoutable) {
                BaseElement elem = ((Layoutable) child).toElement(session, false);
                if (elem instanceof Placeable) {
                    rects.add(((Placeable) elem).getRect(session, minX, maxX));
                } else if (elem instanceof RegionProvider) {
                    rects.addAll(((RegionProvider) elem).getRegionsAt(session, minX, maxX));
                }
            } else {
                rects.addAll(child.getRegionsAt(session, minX, maxX));
            }
        }
        buildSegments(rects);
    }

    private void buildSegments(Vector<HighlightRect> regions) {

        // Reduce regions to merged segments
        HighlightRect working = null;
        segments = new Vector<java.awt.Shape>();
        for (HighlightRect r : regions) {
            // Each region is copied, so growing the working rectangle with add never changes the
            // caller's rectangles.
            HighlightRect next = new HighlightRect(r);
            if (working == null) {
                working = next;
            } else {

                /*
                 Merge two regions when both are continuations and their vertical spans overlap, when they share a
                 row and touch or overlap horizontally, or when they have the same horizontal extent.
                 */
                boolean doMerge = false;
                // The two vertical-overlap tests cover either rectangle starting first, e.g.
                // working y=10 h=20 and next y=25 merge because 25 lies in [10, 30).
                if (next.isContinuation() && working.isContinuation()
                        && ((next.y >= working.y && next.y < (working.y + working.height))
                        || (working.y >= next.y && working.y < (next.y + next.height)))) {
                    doMerge = true;
                } else if ((next.y == working.y) && (next.height == working.height)
                        && ((next.x >= working.x && next.x <= (working.x + working.width))
                        || (working.x >= next.x && working.x <= (next.x + next.width)))) {
                    doMerge = true;
                }

                if (doMerge) {
                    working.add(next);
                } else {
                    // Rectangles with the same x and width are stacked into one segment even when
                    // they are not adjacent; any other pair closes the working segment and starts
                    // a new one.
                    if (next.x == working.x && next.width == working.width) {
                        working.add(next);
                    } else {
                        segments.add(working);
                        working = next;
                    }
                }
            }
        }
        // Flushes the last open segment; an empty region list leaves segments empty.
        if (working != null) {
            segments.add(working);
        }

        // Calculate paints from entire bounding rect
        Rectangle bounds = computeBounds();
        // Both gradients run diagonally from the top-left to the bottom-right of the whole
        // selection, so all segments share one continuous gradient rather than each restarting it.
        if (bounds != null && !bounds.isEmpty()) {
            Point p1 = bounds.getLocation();
            Point p2 = new Point(p1.x + bounds.width, p1.y + bounds.height);
            if (normalGradient == null) {
                normalPaint = normalSolidColor;
            } else {
                normalPaint = new LinearGradientPaint(p1, p2, normalFractions, normalGradient);
            }
            if (errorGradient == null) {
                errorPaint = errorSolidColor;
            } else {
                errorPaint = new LinearGradientPaint(p1, p2, errorFractions, errorGradient);
            }
            previewPaint = previewSolidColor;
        }
    }

    /**
     * Returns null when there are no segments, and getBounds2 passes that null on.
     */
    private Rectangle computeBounds() {
        Rectangle result = null;
        for (java.awt.Shape s : segments) {
            Rectangle r = s.getBounds();
            if (result == null) {
                result = new Rectangle(r);
            } else {
                result.add(r);
            }
        }
        return result;
    }

    @Override
    public final void paint(Graphics2D g) {
        for (java.awt.Shape s : segments) {
            // Level 2 uses the error paint, level 3 the preview paint; any other level paints as normal
            switch (level) {
                case 2:
                    g.setPaint(errorPaint);
                    break;
                case 3:
                    g.setPaint(previewPaint);
                    break;
                default:
                    g.setPaint(normalPaint);
                    break;
            }
            g.fill(s);
        }
    }

    @Override
    public final boolean contains2(Point2D point) {
        if (segments != null && !segments.isEmpty()) {
            for (java.awt.Shape s : segments) {
                if (s.contains(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final Rectangle getBounds2() {
        return computeBounds();
    }

}
