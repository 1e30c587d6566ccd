package ca.melrara.richtext.block;

import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;

import java.awt.Graphics2D;

// something that draws itself, whole or within a text range
public interface Decorator {
    void paint(DocumentSession session, Graphics2D g);

    void paintRange(DocumentSession session, Graphics2D g, TextPosition start, TextPosition end);
}
