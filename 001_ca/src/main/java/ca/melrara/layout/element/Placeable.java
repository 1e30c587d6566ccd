package ca.melrara.layout.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;

import java.awt.Rectangle;

// an element placed on a line, which reports its regions for highlighting
public interface Placeable {
    // returns the region of the element within the selection, stretched towards the given x
    // coordinates when the selection goes on past the element; null when outside the selection
    HighlightRect getSelectionRect(DocumentSession session, TextPosition start, TextPosition end, int left, int right);

    // returns the region of the element, stretched towards the given x coordinates at line ends
    HighlightRect getRect(DocumentSession session, int left, int right);

    // returns the box of the element
    Rectangle getRegions(DocumentSession session);
}
