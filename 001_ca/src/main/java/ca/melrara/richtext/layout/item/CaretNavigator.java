package ca.melrara.richtext.layout.item;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.ElementBox;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;

import java.text.AttributedCharacterIterator;

/**
 * Caret navigation logic for moving by
 * words and by caret positions.
 */
public class CaretNavigator {
    /**
     * Used only to test node visibility when the caret crosses chunks.
     */
    private final DocumentSession context;

    public CaretNavigator(final DocumentSession context, final RangeItem span) {
        this.context = context;
        this.range = span;
    }

    /*
     * Gets the next word boundary.
     */
    public final TextPosition nextWordEnd() {
        //search for the end of an alphanumeric group of characters

        return findWordEnd((Block) range.getNode(), range.getMetrics().getOffset());
    }

    /*
     * Returns the index of the next word boundary.
     *
     * Finds the index of the next white-space boundary after
     * end of current word, or start of new word.
     */
    private TextPosition findWordEnd(Block block, int offset) {
        // Loops across chunks until a word end is found or the last chunk is reached. Each pass
        // makes the offset relative to the current block.
        for (;;) {
            //get a reference to the next chunk
            ParentNode psNext = block.getParent();

            final AttributedCharacterIterator itText = block.getAttributedText().getIterator();

            //adjust offset relative to chunk start
            offset -= block.getOffset();

            // A relative offset outside the iterator's range makes setIndex throw
            // IllegalArgumentException.
            itText.setIndex(offset);

            // Terminal blocks and an offset at the text end are not scanned, and the search moves
            // to the next chunk.
            if (itText.getIndex() != itText.getEndIndex() &&
                    !(block instanceof EmbeddedNode)) {
                //walk to the end of the whitespace group
                while (itText.getIndex() != itText.getEndIndex() &&
                        Character.isWhitespace(itText.current())) {
                    itText.next();
                }

                //walk to the end of the alphanumeric group
                while (itText.getIndex() != itText.getEndIndex() &&
                        Character.isLetterOrDigit(itText.current())) {
                    itText.next();
                }

                //check for apostrophes in middle of word
                if (itText.current() == '\'' || itText.current() == '\u2019') {
                    skipApostrophe(itText, true);
                }

                //check if we reached end of word or whitespace group
                if (itText.getIndex() != itText.getEndIndex() ||
                        !Character.isLetterOrDigit(itText.current())) {
                    // If the scan did not move, the offset is returned as it is. Otherwise one is
                    // subtracted to land on the group's last character. For example, block offset
                    // 100 with a scan from 3 to 8 gives 107 with trailing bias.
                    if (itText.getIndex() == offset) {
                        offset = itText.getIndex();
                        offset += block.getOffset();

                        return new TextPosition(offset, Bias.TRAILING);
                    } else {
                        offset = itText.getIndex();
                        offset += block.getOffset() - 1;

                        return new TextPosition(offset, Bias.TRAILING);
                    }
                }

                if (psNext instanceof ContentNode) {
                    offset = itText.getIndex();
                    offset += block.getOffset() - 1;

                    return new TextPosition(offset, Bias.TRAILING);
                }
            }

            Block tc;

            // A null result means no chunk follows, so the last range of this block is returned.
            if ((tc = TransferFlowLoader.findNextChunk(psNext, psNext.indexOfChild(block) + 1, true)) == null) {
                //reached end of last chunk
                return block.getLastRange().getMetrics();
            }

            //find the content node holding the next chunk
            for (psNext = tc.getParent(); !(psNext instanceof ContentNode); psNext = psNext.getParent()) ;

            // When the next chunk starts at its content node's offset, the caret stops at its
            // first range without scanning it.
            if (psNext.getOffset() == tc.getOffset()) {
                return tc.getFirstRange().getMetrics();
            } else {
                offset = tc.getOffset();
                block = tc;
            }
        }
    }

    private final RangeItem range;

    /**
     * Returns start of previous word.
     *
     * @see #nextWordEnd()
     */
    public final TextPosition previousWordStart() {
        Block chunk, tcNext;

        chunk = (Block) range.getNode();

        //caret offset
        int offset = range.getMetrics().getOffset();

        ParentNode psNext = chunk.getParent();

        final AttributedCharacterIterator itText = chunk.getAttributedText().getIterator();

        // A negative relative offset or a terminal chunk skips scanning, and the search falls to
        // the previous chunk.
        if ((offset -= chunk.getOffset()) < 0 || (chunk instanceof EmbeddedNode)) {
            //nothing to scan in this chunk
        } else {
            itText.setIndex(offset);

            //move back over whitespace
            while (itText.getIndex() > 0 && Character.isWhitespace(itText.current())) {
                itText.previous();
            }

            //move back to the start of the alphanumeric group
            while (itText.getIndex() > 0 && Character.isLetterOrDigit(itText.current())) {
                itText.previous();
            }

            //check for apostrophes in middle of word
            if (itText.getIndex() > 0 && (itText.current() == '\'' || itText.current() == '\u2019')) {
                skipApostrophe(itText, false);
            }

            // Unless the scan reached index 0 on a letter, the word start lies in this chunk. One
            // is added when the scan moved, because it stops on the character before the word. For
            // example, chunk offset 50 with a scan from 9 that stops at 4 gives 55.
            if (itText.getIndex() > 0 || !Character.isLetterOrDigit(itText.current())) {
                //ensure we do not place in the middle of a word
                if (itText.getIndex() == offset) {
                    return new TextPosition(itText.getIndex() + chunk.getOffset(), Bias.LEADING);
                } else {
                    return new TextPosition(itText.getIndex() + chunk.getOffset() + 1, Bias.LEADING);
                }
            }
        }

        //we are at beginning of chunk
        if ((tcNext = TransferFlowLoader.findPreviousChunk(psNext, psNext.indexOfChild(chunk) - 1)) instanceof TextBox) {
            //get a reference to the text node
            TextBox text = (TextBox) tcNext;

            //get a reference to the node's flow ancestor
            ParentNode psAncestor = text.getFlowAncestor();

            //previous chunk does not end its flow ancestor, which also holds this chunk
            if (psAncestor.getOffset() + psAncestor.getLength() != tcNext.getOffset() + tcNext.getLength() &&
                    chunk instanceof TextBox &&
                    psAncestor == ((TextBox) chunk).getFlowAncestor()) {
                // The previous chunk shares the flow ancestor without ending it. A word that runs
                // across the boundary continues into it; otherwise the caret stays at this chunk's
                // start.
                if (Character.isLetterOrDigit(tcNext.getText().charAt(tcNext.getLength() - 1))) {
                    return tcNext.getLastRange().getMetrics();
                }

                return new TextPosition(chunk.getOffset(), Bias.LEADING);
            }

            // A caret before this chunk's start goes to the previous chunk's last range.
            if (offset < 0) {
                return tcNext.getLastRange().getMetrics();
            }

            return chunk.getFirstRange().getMetrics();
        }

        return chunk.getFirstRange().getMetrics();
    }

    /**
     * Moves past a contraction apostrophe. The characters before and after it must be letters, and
     * the next one must not be. Forward it jumps two places, so in "don't " the jump is from 3 to
     * 5. Backward it goes to the whitespace before the word, or to 0. A digit in the word leaves
     * the iterator unchanged.
     */
    private static void skipApostrophe(final AttributedCharacterIterator itText, final boolean forward) {
        assert itText.current() == '\'' || itText.current() == '\u2019';

        // Needs two characters before and two after. In "don't" alone, the apostrophe at 3 fails
        // because 3 + 2 equals the end index 5.
        if (itText.getIndex() < 2 || itText.getIndex() + 2 >= itText.getEndIndex()) {
            return;
        }

        // Works on clones, so the caller's iterator moves only at the final setIndex.
        final AttributedCharacterIterator it2 = (AttributedCharacterIterator) itText.clone();
        final char ch1 = it2.next();
        final char ch2 = it2.next();

        final AttributedCharacterIterator it1 = (AttributedCharacterIterator) itText.clone();

        //the apostrophe must sit between letters, followed by one letter
        char ch3, ch4;

        if (!Character.isLetter(ch3 = it1.previous()) ||
                !Character.isLetter(ch1) ||
                Character.isLetter(ch2)) {
            return;
        }

        it1.previous();

        //keep going until we reach a space
        while (it1.getIndex() > 0 && !Character.isWhitespace(ch4 = it1.current())) {
            //a digit in the word means this is not a contraction
            if (Character.isDigit(ch4)) {
                return;
            }

            it1.previous();
        }

        itText.setIndex(forward ? itText.getIndex() + 2 : it1.getIndex());
    }

    /**
     * Gets caret position directly after
     * the one specified, or the one specified
     * if it is the last during navigation.
     *
     * @return the next position
     */
    public final TextPosition nextCaretPosition() {
        RangeItem rtNext;

        final Block chunk = (Block) range.getNode();

        // Within a chunk, the next range is used directly.
        if ((rtNext = chunk.findNextRange(range)) != null) {
            return rtNext.getMetrics();
        }

        //we are at end of chunk
        ParentNode psNext = chunk.getParent();

        Block tcNext;

        // Past the last chunk, the current position is returned unchanged.
        if ((tcNext = TransferFlowLoader.findNextChunk(psNext, psNext.indexOfChild(chunk) + 1, true)) == null) {
            return range.getMetrics();
        } else {
            RangeItem rtDest = tcNext.getFirstRange();

            //check if we are going to a different line
            if (psNext.isAllowed(context) ||
                    range.getPosition().y == rtDest.getPosition().y ||
                    (tcNext instanceof TextBox && ((TextBox) tcNext).getFlowAncestor().getOffset() == rtDest.getMetrics().getNextOffset()) ||
                    (tcNext instanceof EmbeddedNode && tcNext.getOffset() == rtDest.getMetrics().getNextOffset())
                    ) {
                // The leading position is kept when the enclosing node is visible, both ranges
                // share a y, or the destination's next offset matches the flow ancestor or
                // embedded node offset. Otherwise toTrailing is used.
                return rtDest.getMetrics();
            }

            return rtDest.getMetrics().toTrailing();
        }
    }

    /**
     * Gets caret position directly before
     * the one specified, or the one specified
     * if it is the first during navigation.
     *
     * @return the previous position
     */
    public final TextPosition previousCaretPosition() {
        RangeItem rtPrev;
        final Block chunk = (Block) range.getNode();

        //0 length paragraphs may cause problems
        if ((rtPrev = chunk.findPreviousRange(range)) != null) {
            return rtPrev.getMetrics();
        }

        //we are at start of chunk
        ParentNode psNext = chunk.getParent();

        Block tcPrev;

        // Before the first chunk, the current position is returned unchanged.
        if ((tcPrev = TransferFlowLoader.findPreviousChunk(psNext, psNext.indexOfChild(chunk) - 1)) == null) {
            return range.getMetrics();
        } else {
            RangeItem rtDest = tcPrev.getLastRange();

            //check if we are going to a different line
            if (psNext.isAllowed(context) ||
                    range.getPosition().y == rtDest.getPosition().y ||
                    (tcPrev instanceof TextBox && ((TextBox) tcPrev).getFlowAncestor().getOffset() + ((TextBox) tcPrev).getFlowAncestor().getLength() - 1 == rtDest.getMetrics().getIndex()) ||
                    (tcPrev instanceof EmbeddedNode && tcPrev.getOffset() + tcPrev.getLength() - 1 == rtDest.getMetrics().getIndex())
                    ) {
                // Same tests mirrored at the end of the previous chunk. Otherwise toLeading is
                // used.
                return rtDest.getMetrics();
            }

            return rtDest.getMetrics().toLeading();
        }
    }

    public final boolean isAtLineEnd() {
        TextPosition metrics = range.getMetrics();

        // A leading bias never counts as a line end.
        if (metrics.getBias() == Bias.LEADING) {
            //start of range has nothing to do with it
            return false;
        }

        final int position = metrics.getOffset();
        Block chunk = (Block) range.getNode();

        // Only a position at the chunk's last character can qualify. For example, offset 20 and
        // length 5 needs 24 or more.
        if (position < chunk.getOffset() + chunk.getLength() - 1) {
            return false;
        }

        ParentNode child = chunk.getParent();

        int childIndex = child.indexOfChild(chunk);

        // When isLastContent(chunk) is false, non-blank content that follows makes this a line
        // end.
        if (!child.isLastContent(chunk)) {
            Node2 it = TransferFlowLoader.nextContent(child, childIndex + 1);

            if (!it.isBlank()) {
                return true;
            }
        }

        //walk up through element boxes
        while (child instanceof ElementBox) {
            // Climbs through ElementBox nodes. Any visible one that ends at this position counts.
            if (child.isAllowed(context) &&
                    (position == child.getOffset() + child.getLength() - 1)) {
                return true;
            }

            child = child.getParent();
        }

        // Otherwise the first node that is not an ElementBox decides, by whether it ends at this
        // position.
        return position == child.getOffset() + child.getLength() - 1;
    }
}
