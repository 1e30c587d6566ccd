/*
 * Lays out one node's text as a list of TextRun2 pieces placed through a LayoutState, then answers
 * hit-test, caret movement, selection and painting queries by delegating to those runs in order.
 * compose builds the attributed text and one LineBreakMeasurer per segment, where segments come
 * from splitting on newlines only when the node is a TextBox whose flow ancestor is a non-blank
 * WordBreakElement. layoutLines then drains the measurers, emitting a run for each tab and each
 * fitted text fragment and starting new lines when width runs out. composeAgain rewinds the
 * existing measurers instead of rebuilding them. The query methods read runs, attributed and
 * startIndex, so compose must have run first.
 */
package ca.melrara.layout.element;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ListIterator;
import java.util.Vector;
import ca.melrara.caret.Bias;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.html.element.WordBreakElement;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.style.StyleAttributes;

public class TextParagraph extends BaseElement implements RegionProvider {
    /**
     * Shared by every instance and filled once by the static block; compose merges it over the
     * current attributes when the paragraph is ghosted.
     */
    private static final StyleAttributes ghostAttributes = new StyleAttributes();
    /**
     * Document offset of this paragraph's first character; layoutLines resets it to the node
     * offset and setStartIndex can move it. The caret methods subtract it from document offsets to
     * index into attributed.
     */
    private int startIndex;
    /**
     * Optional replacement for the node's text; when null the node's getTextContent() is read each
     * time it is needed.
     */
    private final String text;
    private final boolean stripFont;
    private boolean ghosted = false;
    /**
     * Runs in the order layoutLines emitted them, which is the order the navigation and painting
     * methods walk; cleared at the start of every layout pass.
     */
    private final Vector<TextRun2> runs = new Vector<>(1);
    /**
     * Whole text with attributes, used only for newline lookups; iterators and measurers are
     * parallel arrays holding one entry per newline segment.
     */
    protected AttributedString attributed = null;
    protected AttributedCharacterIterator[] iterators = null;
    protected LineBreakMeasurer[] measurers = null;

    static {
        // The ghost colour comes from the support properties, with light grey (200, 200, 200) used
        // when the key is absent.
        Color ghostColor = SupportProperties.instance().getColor("text.ghost.colour", new Color(200, 200, 200));
        ghostAttributes.put(TextAttribute.FOREGROUND, ghostColor);
    }

    /**
     * Block nodes take their text from the node itself and keep their font attributes.
     */
    public TextParagraph(final Block n) {
        this(n, null, false);
    }

    public TextParagraph(final Node2 n, final String text, final boolean stripFont) {
        super(n);
        this.text = text;
        this.stripFont = stripFont;
    }

    /**
     * The flag changes attributes only on the next compose, but prevPositionAt checks it
     * immediately.
     */
    public final void setGhosted(boolean value) {
        this.ghosted = value;
    }

    public final boolean getGhosted() {
        return ghosted;
    }

    /**
     * Reports the length of the source text, without any line fillers that compose may add to
     * segments.
     */
    public final int getTextLength() {
        if (this.text == null) {
            return this.getNode().getTextContent().length();
        }
        return this.text.length();
    }

    @Override
    public final Vector<HighlightRect> getRangeRegions(DocumentSession session, TextPosition from, TextPosition to, int xOffset, int yOffset) {
        // Overlap is inclusive at both ends. With a node offset of 10 and a length of 5, a range
        // from 15 to 20 still qualifies because 15 <= 15. Returns null when there is no overlap,
        // but an empty vector when there is overlap and no run yields a rect.
        if (to.getOffset() >= this.getNode().getOffset() && from.getOffset() <= (this.getNode().getOffset() + this.getNode().getLength())) {
            final Vector<HighlightRect> p = new Vector();
            for (TextRun2 r : runs) {
                final HighlightRect rr;
                if ((rr = r.getSelectionRect(session, from, to, xOffset, yOffset)) != null) {
                    p.add(rr);
                }
            }
            return p;
        } else {
            return null;
        }
    }

    @Override
    public final Vector<Rectangle> getRegions(DocumentSession session) {
        final Vector<Rectangle> p = new Vector();
        for (TextRun2 r : this.runs) {
            final HighlightRect rr;
            // HighlightRect is stored in a Rectangle vector, so each run's layout bounds go in
            // directly; runs with null bounds are skipped.
            if ((rr = r.getLayoutBounds()) != null) {
                p.add(rr);
            }
        }
        return p;
    }

    @Override
    public final Vector<HighlightRect> getRegionsAt(DocumentSession session, int xOffset, int yOffset) {
        final Vector<HighlightRect> p = new Vector();
        for (TextRun2 r : this.runs) {
            final HighlightRect rr;
            if ((rr = r.getRect(session, xOffset, yOffset)) != null) {
                p.add(rr);
            }
        }
        return p;
    }

    @Override
    public void compose(LayoutState state) {
        final StyleAttributes current;
        {
            // Works on a copy so that removing font keys and merging the ghost colour never alter
            // the state's own attributes.
            current = new StyleAttributes(state.getCurrentAttributes());
        }
        // Ghosted paragraphs keep their font keys; only the foreground colour is overridden below.
        if (this.stripFont && !this.ghosted) {
            current.remove(TextAttribute.FONT);
            current.remove(TextAttribute.FAMILY);
        }
        if (this.ghosted) {
            current.putAll(ghostAttributes);
        }
        final Node2 n;
        ContentNode c = null;
        // Only TextBox nodes have a flow ancestor; for any other node c stays null and the text
        // becomes a single segment.
        if ((n = this.getNode()) instanceof TextBox) {
            c = ((TextBox) n).getFlowAncestor();
        }
        final String text;
        // An empty string gets no attributes, because AttributedString rejects a non-empty
        // attribute map on zero-length text. The same rule is applied per segment below.
        if ((text = (this.text == null ? this.getNode().getTextContent() : this.text)) == null) {
            this.attributed = new AttributedString("");
        } else if (text.isEmpty()) {
            this.attributed = new AttributedString(text);
        } else {
            this.attributed = new AttributedString(text, current);
        }
        String[] split;
        if (c != null && c instanceof WordBreakElement && !c.isBlank()) { // If there are multiple lines we will want to fill out the empty lines with the line filler.
            final boolean trailingLineBreak;
            // If the text ends with a newline and this node ends where its parent ends we will need to account for the newline in our splits.
            {
                // Example: for text "ab\n" ending where the ancestor ends, "ab\n" + filler splits
                // into ["ab", filler]. Without the filler, String.split would drop the trailing
                // empty string and the final empty line would vanish.
                trailingLineBreak = (text.endsWith("\n") && n.getOffset() + n.getLength() == c.getOffset() + c.getLength());
            }
            if (trailingLineBreak) { // We need to add an extra filler at the end.
                final String contentFix = text + WordBreakElement.LINE_FILLER;
                split = contentFix.split("\n");
            } else {
                split = text.split("\n");
            }
            // An empty array happens when the text is only newlines, such as "\n\n", since split
            // removes all trailing empty strings; the whole text then becomes one segment.
            if (split.length == 0) {
                split = new String[]{text};
            } else {
                // Prefixes the filler to each line after the first, or to the first line too when
                // it is empty because the text began with a newline. When a trailing filler was
                // appended, the last segment is left alone. Example: "\nab\ncd" gives [F, F+"ab",
                // F+"cd"], while "ab\ncd" gives ["ab", F+"cd"].
                for (int i = (split[0].length() == 0 ? 0 : 1); i < (split.length - (trailingLineBreak ? 1 : 0)); i++) {
                    split[i] = WordBreakElement.LINE_FILLER + split[i];
                }
            }
        } else {
            split = new String[]{text};
        }
        this.iterators = new AttributedCharacterIterator[split.length];
        this.measurers = new LineBreakMeasurer[split.length];
        // Each segment gets its own iterator and a measurer bound to the state's font render
        // context.
        for (int i = 0; i < split.length; i++) {
            final AttributedString dd = split[i].isEmpty() ? new AttributedString(split[i]) : new AttributedString(split[i], current);
            this.iterators[i] = dd.getIterator();
            this.measurers[i] = new LineBreakMeasurer(this.iterators[i], state.getFontRenderContext());
        }
        this.layoutLines(state);
    }

    @Override
    public final void composeAgain(LayoutState state) {
        // Rewinding to 0, the begin index of an AttributedString iterator, lets the same segments
        // be laid out again at a new width. If compose never ran, it does the full build instead.
        if (this.measurers != null && this.iterators != null) {
            for (int i = 0; i < this.measurers.length; i++) {
                this.measurers[i].setPosition(0);
            }
            this.layoutLines(state);
        } else {
            this.compose(state);
        }
    }

    protected final void layoutLines(final LayoutState state) {
        this.runs.clear();
        // n tracks the document offset where the current segment starts, beginning at the node
        // offset.
        int n = this.startIndex = this.getNode().getOffset();
        for (int j = 0; j < this.iterators.length; j++) {
            final AttributedCharacterIterator aci = this.iterators[j];
            final LineBreakMeasurer lbm = this.measurers[j];
            {
                final AttributedCharacterIterator i = aci;
                final int startIndex = n;
                final LayoutState state2 = state;
                final TextParagraph this2 = this;
                // Two passes over the segment: first count the tabs, then record their indices.
                // The extra last slot holds the segment's end index, so
                // tabStopsIndices[currentTabStop] is always a valid limit. Example: "a\tb" gives
                // [1, 3].
                int tabStopsCount = 0;
                for (char c = i.first(); c != CharacterIterator.DONE; c = i.next()) {
                    if (c == '\t') {
                        tabStopsCount++;
                    }
                }
                final int[] tabStopsIndices;
                tabStopsIndices = new int[tabStopsCount + 1];
                if (tabStopsCount > 0) {
                    int cur = 0;
                    for (char c = i.first(); c != CharacterIterator.DONE; c = i.next()) {
                        if (c == '\t') {
                            tabStopsIndices[cur++] = i.getIndex();
                        }
                    }
                }
                tabStopsIndices[tabStopsCount] = i.getEndIndex();
                final StyleAttributes bb;
                AttributedString a = null;
                // The tab run uses the state's current attributes, not the adjusted copy built in
                // compose.
                if (tabStopsCount > 0) {
                    bb = state2.getCurrentAttributes();
                    a = new AttributedString("\t", bb);
                }
                int currentTabStop = 0;
                int paintedFor = 0, pastPainterPosition = 0;
                // The loop ends when the measurer reaches the segment end. It also ends after five
                // consecutive passes at an unchanged position. The first pass at position 0
                // already counts, because pastPainterPosition starts at 0.
                while (paintedFor < 5) { // Give up after 5 passes without progress.
                    if (lbm.getPosition() == i.getEndIndex()) {
                        break;
                    }
                    if (lbm.getPosition() == pastPainterPosition) {
                        paintedFor += 1;
                    } else {
                        paintedFor = 0;
                    }
                    pastPainterPosition = lbm.getPosition();
                    // Each tab becomes its own run whose width reaches the next tab stop, wrapping
                    // first if that stop is past the remaining width. The measurer is then stepped
                    // past the tab character by hand.
                    while (currentTabStop < tabStopsCount && lbm.getPosition() == tabStopsIndices[currentTabStop]) {
                        int x = this.nextTabStop(state2);
                        if ((x - state2.getCursor().x) > state2.getRemainingWidth()) {
                            state2.startNewLine();
                            x = this.nextTabStop(state2);
                        }
                        final TextRun2 rt;
                        {
                            // a is non-null here because this loop is entered only when
                            // tabStopsCount > 0.
                            final TextLayout tabLayout = new TextLayout(a.getIterator(), state2.getFontRenderContext());
                            rt = new TextRun2(this2, tabLayout, startIndex + lbm.getPosition(), this2.stripFont);
                            state2.addBlock(rt, x - state2.getCursor().x - 1, (int) Math.ceil(tabLayout.getAscent()), (int) Math.ceil(tabLayout.getDescent()));
                        }
                        this2.runs.add(rt);
                        lbm.setPosition(lbm.getPosition() + 1);
                        currentTabStop++;
                    }
                    final int ln = lbm.getPosition();
                    final int n2 = startIndex + ln;
                    TextLayout layout = null;
                    int toFit = 0;
                    float width;
                    int limit;
                    // Asks for text up to the next tab or the segment end. When something is
                    // already on the line, requireNextWord makes nextLayout return null if the
                    // next word does not fit. If the layout still overshoots, the overshoot is
                    // added to toFit, the measurer rewinds to ln, and the width shrinks. Example:
                    // with 100 remaining and an advance of 108, toFit becomes 8 and the retry uses
                    // 92.
                    do {
                        if (layout != null) {
                            toFit += (int) Math.ceil(layout.getAdvance()) - state2.getRemainingWidth();
                            lbm.setPosition(ln);
                        }
                        if (state2.getRemainingWidth() - toFit < 0) {
                            layout = null;
                            break;
                        }
                        width = state2.getRemainingWidth() - toFit;
                        limit = tabStopsIndices[currentTabStop];
                    } while (null != (layout = lbm.nextLayout(width, limit, state2.lastBlock != null)) && layout.getAdvance() > state2.getRemainingWidth() && toFit < state2.getRemainingWidth());
                    // No layout fits at this width, so a new line is started and the outer loop
                    // retries from the same position, which counts toward the five-pass limit.
                    if (layout == null) { // Re-layout..
                        state2.startNewLine();
                        continue;
                    }
                    final TextRun2 nt;
                    // For a fragment narrower than one pixel, TextRun2 also receives a layout of
                    // the sample "yY" in the current attributes. The block is still added with the
                    // fragment's floored advance, which is 0.
                    if (layout.getAdvance() < 1f) {
                        {
                            final StyleAttributes sa = state2.getCurrentAttributes();
                            nt = new TextRun2(this2, layout, new TextLayout("yY", sa, state2.getFontRenderContext()), n2, this2.stripFont);
                        }
                    } else {
                        nt = new TextRun2(this2, layout, n2, this2.stripFont);
                    }
                    // Width is floored while ascent and descent are rounded up.
                    state2.addBlock(nt, (int) Math.floor(layout.getAdvance()), (int) Math.ceil(layout.getAscent()), (int) Math.ceil(layout.getDescent()));
                    this2.runs.add(nt);
                }
            }
            // A new line is started between segments, but not after the last one.
            if (this.iterators.length > 1 && j < this.iterators.length - 1) { // Just not the last line.
                state.startNewLine();
            }
            // The document offset advances by the segment's own length, filler characters
            // included.
            n += this.iterators[j].getEndIndex() - this.iterators[j].getBeginIndex();
        }
    }

    /**
     * Stops are multiples of the default height measured from ls.getWidth(). Integer division
     * happens before floor, so the floor has no effect. Example: height 16, width 0, cursor 20
     * gives 32, and a cursor already at 32 gives 48. A default height of zero makes the division
     * throw ArithmeticException.
     */
    private static int nextTabStop(final LayoutState ls) {
        final int tabWidth = ls.getDefaultHeight();
        final int currentCharacterPosition = ls.getCursor().x - ls.getWidth();
        final double numCharacters = Math.floor(currentCharacterPosition / tabWidth);
        final int nextTabStop = ((int) numCharacters + 1) * tabWidth;
        return ls.getWidth() + nextTabStop;
    }

    @Override
    public final PlacedNode hitTest(DocumentSession session, Point p) {
        for (final TextRun2 r : this.runs) {
            final PlacedNode cr;
            // Hidden runs are skipped, and the first matching run in layout order wins.
            if (!r.isHidden() && (cr = r.hitTest(session, p)) != null) {
                return cr;
            }
        }
        return null;
    }

    @Override
    public final RangeItem cursorFor(final TextPosition f) {
        for (TextRun2 r : this.runs) {
            final RangeItem rc;
            if ((rc = r.cursorFor(f)) != null) {
                return rc;
            }
        }
        return null;
    }

    @Override
    public final RangeItem firstPosition() {
        for (TextRun2 r : this.runs) {
            final RangeItem t;
            if ((t = r.firstPosition()) != null) {
                return t;
            }
        }
        return null;
    }

    @Override
    public final RangeItem lastPosition() {
        // Walks the runs backwards from the end and returns null when there are none.
        final ListIterator<TextRun2> rh = this.runs.listIterator(this.runs.size());
        if (!rh.hasPrevious()) {
            return null;
        }
        do {
            final RangeItem cc;
            if ((cc = rh.previous().lastPosition()) != null) {
                return cc;
            }
        } while (rh.hasPrevious());
        return null;
    }

    @Override
    public final RangeItem nextPosition(final RangeItem c) {
        RangeItem cbf = null;
        TextPosition f;
        final TextPosition f2;
        f = c.getMetrics();
        f2 = f.toTrailing();
        final AttributedString attributed = this.attributed;
        final AttributedCharacterIterator i;
        char d;
        int o;
        // Any o from the begin index to the end index is accepted, and setIndex at the end returns
        // DONE. A newline at the caret's trailing offset turns the caret into the leading side of
        // that offset. Example: with startIndex 10 and text "abc\nd", offset 13 hits the newline.
        if ((o = f2.getOffset() - this.startIndex) >= (i = attributed.getIterator()).getBeginIndex() && o <= i.getEndIndex() && ((d = i.setIndex(o)) == '\n')) {
            f = new TextPosition(f2.getOffset(), Bias.LEADING);
        }
        // A leading caret moves to the trailing side of the same offset. A trailing caret is
        // looked up run by run; if a run claims it without giving a trailing result, the next
        // run's first position is used.
        if (f.isLeading()) {
            return this.cursorFor(f.toTrailing());
        }
        TextPosition f3 = f.toTrailing();
        for (int i2 = 0; i2 < this.runs.size(); i2++) {
            final TextRun2 run;
            run = this.runs.get(i2);
            final RangeItem cbfn;
            if (cbf != null) {
                return run.firstPosition();
            }
            if ((cbf = run.cursorFor(f)) != null) {
                if ((cbfn = run.cursorFor(f3)) != null) {
                    return cbfn;
                }
            }
        }
        return null;
    }

    @Override
    public final RangeItem prevPosition(final RangeItem c) {
        RangeItem cbf = null;
        TextPosition f;
        final TextPosition f2;
        f = c.getMetrics();
        f2 = f.toLeading();
        final AttributedString attributed = this.attributed;
        final AttributedCharacterIterator i;
        char d;
        int o;
        // This mirrors nextPosition: a newline at the leading offset keeps the caret on its
        // leading side, and a trailing caret moves to the leading side of the same offset.
        if ((o = f2.getOffset() - this.startIndex) >= (i = attributed.getIterator()).getBeginIndex() && o <= i.getEndIndex() && ((d = i.setIndex(o)) == '\n')) {
            f = f.toLeading();
        }
        if (f.isTrailing()) {
            return this.cursorFor(f.toLeading());
        }

        {
            // Carets at or before the node's start offset get null here.
            if (f.getOffset() <= this.getNode().getOffset()) {
                return null;
            }
        }
        TextPosition f3 = f.toLeading();
        TextRun2 run;
        final ListIterator<TextRun2> rh = this.runs.listIterator(this.runs.size());
        // Scans runs from last to first. If a run claims the caret without giving a leading
        // result, the previous run's last position is returned.
        do {
            run = rh.previous();
            final RangeItem cbfn;
            if (cbf != null) {
                return run.lastPosition();
            }
            if ((cbf = run.cursorFor(f)) != null) {
                if ((cbfn = run.cursorFor(f3)) != null) {
                    return cbfn;
                }
            }
        } while (rh.hasPrevious());
        return null;
    }

    @Override
    public final RangeItem nextPositionAt(final int y) {
        for (TextRun2 r : this.runs) {
            final RangeItem cc;
            if (!r.isHidden()) {
                if ((cc = r.nextPositionAt(y)) != null) {
                    final AttributedCharacterIterator iterator;
                    ContentNode c;
                    char d;
                    RangeItem pp;
                    if (this.getNode() instanceof TextBox) {
                        final TextBox tb = (TextBox) this.getNode();
                        if (!(c = tb.getFlowAncestor()).isBlank()) {
                            if (c instanceof WordBreakElement) {
                                iterator = this.attributed.getIterator();
                                if ((d = iterator.setIndex(cc.getMetrics().getOffset() - this.startIndex)) == '\n') {
                                    if ((pp = r.cursorFor(cc.getMetrics().toTrailing())) != null) {
                                        return pp;
                                    }
                                }
                            }
                        }
                    }
                    return cc;
                }
            }
        }
        return null;
    }

    @Override
    public final RangeItem prevPositionAt(final int y) {
        final ListIterator<TextRun2> rh;
        // listIterator never returns null, so the test rests on the run list being non-empty and
        // the paragraph not being ghosted; ghosted paragraphs give null.
        if ((rh = this.runs.listIterator(this.runs.size())) != null && !this.runs.isEmpty() && !this.ghosted) {
            do {
                final RangeItem cc;
                if ((cc = rh.previous().prevPositionAt(y)) != null) {
                    return cc;
                }
            } while (rh.hasPrevious());
            return null;
        }
        return null;
    }

    @Override
    public final RangeItem nearestPosition(DocumentSession session, Point p) {
        final RangeItem pp;
        // A direct hit is returned first.
        if ((pp = (RangeItem) this.hitTest(session, p)) != null) {
            return pp;
        }
        RangeItem closest = null;
        // Otherwise each run offers up to four candidates: its nearest position, its caret at x,
        // and its next and previous positions at y. The one with the smallest Euclidean distance
        // to p is kept, and ties keep the earlier candidate because the comparison is strict.
        for (TextRun2 r : this.runs) {
            final RangeItem cc;
            if ((cc = r.nearestPosition(session, p)) != null) {
                if (closest == null || (cc.getPosition().distance(p) < closest.getPosition().distance(p))) {
                    closest = cc;
                }
            }
            final RangeItem cx;
            if ((cx = r.getCaretAtX(p.x)) != null) {
                if (closest == null || (cx.getPosition().distance(p) < closest.getPosition().distance(p))) {
                    closest = cx;
                }
            }
            final RangeItem ytt;
            if ((ytt = r.nextPositionAt(p.y)) != null) {
                if (closest == null || (ytt.getPosition().distance(p) < closest.getPosition().distance(p))) {
                    closest = ytt;
                }
            }
            final RangeItem ytb;
            if ((ytb = r.prevPositionAt(p.y)) != null) {
                if (closest == null || (ytb.getPosition().distance(p) < closest.getPosition().distance(p))) {
                    closest = ytb;
                }
            }
        }
        return closest;
    }

    @Override
    public final void paint(DocumentSession session, Graphics2D g2) {
        // Runs paint in layout order, so a later run draws over an earlier one where they overlap.
        for (TextRun2 r : this.runs) {
            r.paint(session, g2);
        }
    }

    @Override
    public final void paintRange(DocumentSession session, Graphics2D g2, TextPosition from, TextPosition to) {
        for (TextRun2 r : this.runs) {
            r.paintRange(session, g2, from, to);
        }
    }

    @Override
    public final void shift(final DocumentSession session, int times) {
        // Passes the shift to every run unchanged.
        for (final TextRun2 r : this.runs) {
            r.shift(session, times);
        }
    }

    @Override
    public final void place(final int x, final int y, final int height, int indent) {
    }

    /**
     * Each run takes the running offset and returns the start for the next run, so offsets are
     * reassigned in layout order from the new start.
     */
    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        for (TextRun2 r : this.runs) {
            startIndex = r.setOffsetAndEnd(startIndex);
        }
    }

    /**
     * Unlike hitTest, this does not skip hidden runs. It returns the first run whose layout bounds
     * contain the point and that reports a hit offset.
     */
    public final TextHitInfo hitTestInfo(final DocumentSession p, final Point pt) {
        for (TextRun2 tr : this.runs) {
            final TextHitInfo cr;
            if (tr.getLayoutBounds().contains(pt) && (cr = tr.hitOffset(pt)) != null) {
                return cr;
            }
        }
        return null;
    }
}
