package ca.melrara.edit;

import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.html.element.PlainBlock;
import ca.melrara.html.element.WordBreakElement;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import javax.swing.undo.UndoableEdit;

/**
 * Inserts text at a position in a text box or embedded node. It first removes any selected range,
 * then normalises whitespace according to the flow ancestor.
 */
public final class TextInsertEdit extends AbstractCommand {

    private final TextPosition position;
    private String insertedText;
    private final boolean keepSelection;
    private final NodeRef elementRef;

    private String oldText;
    private String newText;
    private RemoveTextEdit subEdit = null;
    private TextRange resultSelection;

    public TextInsertEdit(TextRange state, 
            Block element,
            TextPosition position,
            String text,
            boolean keepSelection) {

        super(state);

        this.position = position;

        // figure out correct spacing

        if (element instanceof TextBox) {

            TextBox container = (TextBox) element;

            ContentNode flowAncestor = container.getFlowAncestor();

            // when we're inserting into a plain block container
            if (flowAncestor instanceof PlainBlock) {
                insertedText = text;
            }
            // when we're doing an insertion into a container listed 
            // under a word break element, we do whitespace compression but
            // we don't get rid of the newlines
            else if (flowAncestor instanceof WordBreakElement) {
                // Collapses each run of whitespace other than newlines to one space, so "a\t \nb"
                // becomes "a \nb".
                insertedText = text.replaceAll("[\\s&&[^\\n]]+", " ");
            }
            // otherwise we get rid of newlines as well
            else {
                // Collapses every whitespace run, newlines included, to one space, so "a\t\n b"
                // becomes "a b".
                insertedText = text.replaceAll("[\\s]+", " ");
            }
        }
        // otherwise the text is inserted unchanged
        else {
            insertedText = text;
        }

        this.keepSelection = keepSelection;
        elementRef = new NodeRef(state.getLayout(), element);
    }

    @Override
    public final boolean execute() {

        int deltaLength;
        boolean placeholder = false;

        Block element = (Block) elementRef.get();

        if (element instanceof TextBox) {

            TextBox container = (TextBox) element;

            // if the selection contains anything, fix it up
            if (!state.start.sameAs(state.end)) {
                // A non-empty selection is removed first, and subEdit is kept so undo, redo and
                // die can reach it. oldText below is read after this removal.
                subEdit = new RemoveTextEdit(state, container,
                        state.startOffset, state.endOffset, false, null);
                subEdit.execute();
            }

            boolean wasWhitespace = false;

            oldText = container.getText();

            // Placeholder text is replaced outright rather than inserted into.
            if (TextBox.DEFAULT_TEXT.equals(oldText)) {
                placeholder = true;
                newText = insertedText;
            }
            else {
                // insert the text relative to the start of the container

                int insertOffset = position.getNextOffset() - container.getOffset();

                // update the text

                StringBuffer tempBuffer = new StringBuffer(oldText);

                // The offset is relative to the container, so a container at 10 and a next offset
                // of 13 insert at 3. It must lie within 0..oldText.length(), or
                // StringBuffer.insert throws.
                tempBuffer.insert(insertOffset, insertedText);
                newText = new String(tempBuffer);

                // Only interior offsets are checked, which keeps both charAt calls in range.
                if (insertOffset < oldText.length()
                        && insertOffset > 0) {
                    // if it's a space then we must also check whether or not 
                    // we're inserting on whitespace boundary, or in middle 
                    // and set flags to remove this space if necessary
                    if ((" ".equals(insertedText)) && 
                            oldText.charAt(insertOffset) == ' ' &&
                            oldText.charAt(insertOffset - 1) != ' ') {
                        // A single space typed just before an existing space that follows a
                        // non-space, for example at offset 2 of "ab cd", skips compression so "ab
                        // cd" keeps both spaces.
                        wasWhitespace = true;
                    }
                }
            }

            ContentNode flowAncestor = container.getFlowAncestor();

            // when we're inserting into a plain block container
            if (flowAncestor instanceof PlainBlock || wasWhitespace) {
                // Plain blocks, and the case flagged above, keep newText uncompressed.
                ;
            }
            // when we're doing an insertion into a container listed 
            // under a word break element, we do whitespace compression but
            // we don't get rid of the newlines
            else if (flowAncestor instanceof WordBreakElement) {
                // Compression runs over the whole new text, not just the inserted part, so
                // deltaLength can be smaller than the inserted length.
                newText = newText.replaceAll("[\\s&&[^\\n]]+", " ");
            }
            // otherwise we get rid of newlines as well
            else {
                newText = newText.replaceAll("[\\s]+", " ");
            }

            // set the container's new text
            container.setText(newText);

            // A placeholder's text is discarded, so its delta is the inserted length. Otherwise
            // the delta is the net change after compression: inserting " " at offset 3 of "ab cd"
            // yields "ab cd" again, so the delta is 0.
            deltaLength = placeholder
                    ? insertedText.length() : newText.length() - oldText.length();

            // figure out the selection range

            if (keepSelection) {
                resultSelection = new TextRange(document,
                        position,
                        new TextPosition(position.getOffset()
                            + deltaLength,
                            position.getBias()));
            }
            else {
                // if the container did not have text before, then just shove  
                // the caret after the last character inserted
                if (placeholder) {
                    // The caret goes on the trailing side of the last inserted character.
                    // Inserting "abc" at offset 5 gives offset 7, trailing.
                    TextPosition caret = new TextPosition(position.getOffset()
                            + deltaLength - 1, Bias.TRAILING);
                    resultSelection = new TextRange(document, caret, caret,
                            container, container, true);
                }
                // otherwise find the correct place to position caret 
                // accounting for possible whitespace compression
                else {
                    TextPosition caret = new TextPosition(
                            position.getIndex() + deltaLength, Bias.TRAILING);
                    resultSelection = new TextRange(document, caret, caret,
                            container, container, true);
                }
            }

            // fire container update
            document.removeNode(container);
            document.restoreSnapshot(resultSelection);

            executed = true;
            return executed;
        }
        // for embedded containers the text is inserted without
        // whitespace compression
        else {
            EmbeddedNode embeddedContainer =
                    (EmbeddedNode) element;

            // if the selection contains anything, fix it up
            if (!state.start.sameAs(state.end)) {
                subEdit = new RemoveTextEdit(state, embeddedContainer,
                        state.startOffset, state.endOffset, false, null);
                subEdit.execute();
            }

            oldText = embeddedContainer.getText();

            // Embedded nodes are also compared against the text box placeholder, but their text is
            // never compressed.
            if (TextBox.DEFAULT_TEXT.equals(oldText)) {
                placeholder = true;
                newText = insertedText;
            }
            else {
                // insert the text relative to the start of the container

                int insertOffset = position.getNextOffset() -
                        embeddedContainer.getOffset();

                // update the text

                StringBuffer tempBuffer = new StringBuffer(oldText);

                tempBuffer.insert(insertOffset, insertedText);

                newText = new String(tempBuffer);
            }

            // just replace whatever is in there
            embeddedContainer.setText(newText);

            deltaLength = placeholder
                    ? insertedText.length() : newText.length() - oldText.length();

            // place the caret after the inserted text
            if (keepSelection) {
                resultSelection = new TextRange(document,
                        position,
                        new TextPosition(position.getOffset() + deltaLength,
                            position.getBias()));
            }
            else {
                if (placeholder) {
                    TextPosition caret =
                            new TextPosition(position.getOffset() + deltaLength - 1,
                            Bias.TRAILING);
                    resultSelection = new TextRange(document, caret, caret,
                            embeddedContainer, embeddedContainer, true);
                }
                else {
                    TextPosition caret =
                            new TextPosition(position.getIndex() + deltaLength,
                            Bias.TRAILING);
                    resultSelection = new TextRange(document, caret, caret,
                            embeddedContainer, embeddedContainer, true);
                }
            }

            // fire container update
            document.removeNode(embeddedContainer);
            document.restoreSnapshot(resultSelection);

            executed = true;
            return executed;
        }
    }

    @Override
    public final void undo() {

        Node2 element = elementRef.get();

        if (element instanceof Block) {

            Block container =
                    (Block) element;

            // The text is restored before subEdit is undone, the reverse of the order in execute.
            container.setText(oldText);

            if (subEdit != null) subEdit.undo();

            document.removeNode(element);
            document.restoreSnapshot(state);
        }
    }

    @Override
    public final void redo() {

        Node2 element = elementRef.get();

        if (element instanceof Block) {

            // subEdit is redone before newText is applied, matching the order in execute.
            if (subEdit != null) subEdit.redo();

            Block container =
                    (Block) element;

            container.setText(newText);

            document.removeNode(element);
            document.restoreSnapshot(resultSelection);
        }
    }

    @Override
    public final void die() {

        if (subEdit != null) subEdit.die();

        super.die();
    }

    @Override
    public final boolean addEdit(UndoableEdit ue) {

        // Merging makes a run of typed characters undo as a single step.
        if (!(ue instanceof TextInsertEdit)) return false;

        TextInsertEdit edit = (TextInsertEdit) ue;

        // only combine if they are a sequence within the same word 
        // and on the same container

        // if the other edit begins where this one ends
        if (edit.position.getNextOffset() !=
                position.getNextOffset() + insertedText.length()) {
            // The next edit must start where this one's text ends. For a position of 10 with "ab"
            // already inserted, it must start at 12. The length used is that of the text before
            // compression.
            return false;
        }
        // if we're not adding to the same character element
        if (elementRef.get() !=
                edit.elementRef.get()) {
            return false;
        }

        // if the new one creates a break in the case of a space then don't 
        // combine
        if (edit.insertedText.length() == 1) {
            // Only a single non-whitespace character is absorbed, so a space or a multi-character
            // insert starts a new undo step. oldText is kept, so one undo restores the text from
            // before the whole run, while newText and the selection follow the latest edit.
            if (!Character.isWhitespace(edit.insertedText.charAt(0))) {
                insertedText = insertedText + edit.insertedText;
                newText = edit.newText;
                resultSelection = edit.resultSelection;
                edit.die();
                return true;
            }
        }

        return false;
    }

    @Override
    public final String getPresentationName() {
        return "insert text";
    }
}
