package ca.melrara.overlay;

import ca.melrara.editor.DocumentView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Flexible Caret that uses a solid, given colour, and may be configured to
 * blink at a specified interval.<br>
 */
public final class ColourCaret extends CaretPanel {

  private final Color colour;
  private final boolean blinks;

  public ColourCaret(DocumentView model, int blinkSpeed, Color colour) {
    super(model, blinkSpeed);
    this.colour = colour;
    // showCaret always calls onTick, so without this flag a non-blinking caret would hide itself
    // each time it is shown.
    blinks = (blinkSpeed > 0);
  }

  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (caret != null) {
      final Graphics2D g2 = (Graphics2D)g;

      // Paint the new caret
      g2.setColor(colour);
      g2.setStroke(stroke);
      g2.draw(caret);
    }
  }

  @Override
  protected final void onTick() {
    if (blinks) {
      // Toggle visibility
      setVisible(!isVisible());
    }
  }

}
