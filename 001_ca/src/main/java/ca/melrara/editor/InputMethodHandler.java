package ca.melrara.editor;

import ca.melrara.layout.element.ContainerBlock;
import ca.melrara.richtext.block.Block;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Log;
import ca.melrara.overlay.CaretPanel;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.Bias;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;
import java.text.AttributedString;

final class InputMethodHandler implements InputMethodListener, InputMethodRequests
{
    private static final Attribute[] imeAttributes = new Attribute[] { TextAttribute.INPUT_METHOD_HIGHLIGHT, TextAttribute.INPUT_METHOD_UNDERLINE };

    private final ContentEditor editor;
    private Block composition = null;
    private boolean composing = false;

    public InputMethodHandler(ContentEditor editor)
    {
        this.editor = editor;
    }

    public final boolean isComposing()
    {
        return composing;
    }

    // InputMethodListener

    @Override
    public final void caretPositionChanged(InputMethodEvent e)
    {
        // If we have an in-process composition we force an endComposition()
        if (composition!=null)
            editor.getView().getInputContext().endComposition();

        // consume the event
        e.consume();
    }

    @Override
    public final void inputMethodTextChanged(InputMethodEvent event)
    {
        // see if we have a caret position, warning this may suspend the caret
        AttributedCharacterIterator iter = event.getText();
        TextHitInfo caret = event.getCaret();
        CaretPanel caretPanel = editor.getPainter();
        // A null caret means the input method draws its own, so ours is hidden until a caret comes
        // back.
        if (caret==null)
        {
            if (!caretPanel.isSuspended())
                caretPanel.suspend();
        }
        else
        {
            if (caretPanel.isSuspended())
                caretPanel.resume();
        }

        // make sure we have a composed string first
        if (iter == null)
        {
            clearComposition();
        }
        else
        {
            // get the committed text, if any, if there is commited text then we assume there is no composition in process
            StringBuilder committed = new StringBuilder();
            int cci = event.getCommittedCharacterCount();
            int counter = cci;
            // Committed characters always come first in the event text, so copy exactly that many
            // from the start.
            for (char pos = iter.first(); counter>0; counter--)
            {
                committed.append(pos);
                pos = iter.next();
            }

            // if we have committed text insert it into the document as plain text
            if (committed.length()>0)
            {
                // Any composition is dropped before the committed text goes in at the caret.
                clearComposition();
                editor.insertText(editor.getSelectionStart(), committed.toString(), false);
            }

            // get any remaining composition string, if we have composition left then insert it
            counter = iter.getEndIndex() - (iter.getBeginIndex()+cci);
            if (counter>0)
            {
                // get any composition string left as styled text
                composing = true;
                // Only the input method highlight and underline attributes are copied into the
                // composed text.
                AttributedString composedText = new AttributedString(iter, (iter.getBeginIndex()+cci), iter.getEndIndex(), imeAttributes);

                // find our caret position inside of the composed text, if any
                TextPosition caretPosition = null;
                if (caret!=null)
                {
                    // A negative index means a hit before the first character, so -1 maps to index
                    // 0, leading edge.
                    if (caret.getCharIndex()<0)
                        caretPosition = new TextPosition(caret.getCharIndex()+1, Bias.LEADING);
                    else
                        caretPosition = new TextPosition(caret.getCharIndex(), caret.isLeadingEdge()?Bias.LEADING:Bias.TRAILING);
                }

                // if we already have a composition we update that composition
                if (composition==null)
                    composition = editor.insertStyledText(editor.getSelectionStart(), composedText, caretPosition);
                else
                    editor.insertStyledTextAt(composition, editor.getSelectionStart(), composedText, caretPosition, false);
            }
            else if (committed.length()==0 && composition!=null)
            {
                clearComposition();
            }
        }

        event.consume();
    }

    private void clearComposition()
    {
        composing = false;
        if (composition!=null)
            editor.clearNodeState(composition);
        composition = null;
    }

    // InputMethodRequests

    @Override
    public final AttributedCharacterIterator cancelLatestCommittedText(Attribute[] attributes)
    {
        Log.write("cancelLatestCommittedText() not yet implemented.");
        return null;
    }

    @Override
    public final AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, Attribute[] attributes)
    {
        AttributedString str = new AttributedString(editor.getText());
        // The attributes argument is ignored, and the range is taken from the whole document text.
        return str.getIterator(null, beginIndex, endIndex);
    }

    @Override
    public final int getCommittedTextLength()
    {
        // get the whole text and take away the length of any composing string
        return (editor.getText().length()) - (composition==null?0:composition.getLength());
    }

    @Override
    public final int getInsertPositionOffset()
    {
        if (composition==null)
        {
            TextPosition pos = editor.getSelectionStart();
            if (pos==null)
            {
                // With no caret there is nowhere to insert, so the composition is ended and offset
                // 0 is reported.
                editor.getView().getInputContext().endComposition();
                return 0;
            }
            else
                return editor.getSelectionStart().getIndex();
        }

        // otherwise the offset lies at the start of the composition
        return composition.getOffset();
    }

    @Override
    public final TextHitInfo getLocationOffset(int x, int y)
    {
        // if we have no composition there is no offset
        if (composition==null)
            return null;

        // transform the location using our page offset
        DocumentSession session = editor.getView().getViewer();
        Point pageLoc = editor.getView().getLocationOnScreen();

        // get the hit info, if it can't be determined end the composition *and* resume the caret
        TextHitInfo info = ((ContainerBlock)composition.toElement(session, false)).hitTestChar(session, new Point(x-pageLoc.x, y-pageLoc.y));
        if (info==null)
        {
            editor.getView().getInputContext().endComposition();

            // sometimes the caret can get suspended by the composition process
            CaretPanel caret = editor.getPainter();
            // Ending the composition can leave the caret suspended, so it is resumed here.
            if (caret.isSuspended())
                caret.resume();
        }

        // done, return
        return info;
    }

    @Override
    public final AttributedCharacterIterator getSelectedText(Attribute[] attributes)
    {
        String selText = editor.getSelectedText();
        // A null selection is reported as an empty iterator.
        AttributedString str = new AttributedString(selText == null ? "" : selText);
        return str.getIterator();
    }

    @Override
    public final Rectangle getTextLocation(TextHitInfo offset)
    {
        // get the page offset
        Point pageLoc = editor.getView().getLocationOnScreen();

        // get our caret rectange
        Rectangle in = editor.getPainter().getCaretBounds();
        // Fall back from caret bounds to the caret rectangle, then to a 1x1 box at the component's
        // screen origin.
        if (in==null)
            in = editor.getCaretRect();
        if (in==null)
            in = new Rectangle(pageLoc.x, pageLoc.y, 1, 1);
        else
            in.translate(pageLoc.x, pageLoc.y);

        // return the adjust rect if we have one
        return in;
    }
}
