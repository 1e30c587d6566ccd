/*
 * Draws the caret as a gradient-filled line whose bright band slides up and down it. Static blocks
 * turn configuration into a five-stop gradient. onShow clears the cached geometry and
 * paintComponent rebuilds it from the current caret line. Each timer tick, onTick moves the band
 * and forces a new paint.
 */
package ca.melrara.overlay;

import ca.melrara.editor.DocumentView;
import ca.melrara.plugin.SupportProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public final class CylonCaret extends CaretPanel {

  private static final Color[] gradientColours;

  static {
    Color[] colours =
        SupportProperties.instance().getColors("caret.colour",
            new Color[] { Color.black, Color.red });

    // With fewer than two configured colours the band falls back to red over transparent black.
    if (colours.length < 2) {
      colours = new Color[] { new Color(0, 0, 0, 0), Color.red };
    }

    gradientColours = new Color[5];

    // Only the centre stop takes the second colour, so it shows as a narrow band between stretches
    // of the first colour.
    gradientColours[1] = // 5 gradient points used for smooth color cycle
         gradientColours[3] = gradientColours[4] = gradientColours[0] = colours[0];
    gradientColours[2] = colours[1];
  }

  private static final float cylonDelta;
  private static final float[] gradientFractions;

  static {
    cylonDelta =
        SupportProperties.instance().getFloat("caret.cylon.delta", 2.0f) / 100.0f;

    final float size =
        (SupportProperties.instance().getFloat("caret.cylon.size", 5.0f)) / 100.0f;
    // Half the band width as a fraction, capped below 0.5 so the stops stay ordered; the default
    // size 5 gives f = 0.025 and fractions 0, 0.475, 0.5, 0.525, 1.
    float f = size / 2.0f;

    if (f >= 0.5) {
      f = 0.499f;
    }

    gradientFractions = new float[] { 0.0f, 0.5f - f, 0.5f, 0.5f + f, 1.0f };
  }

  private LinearGradientPaint paint = null;
  private double cylonStep;
  private double velocity;
  private double length = 0.0d;
  private double halfLength;
  private double offset;

  public CylonCaret(DocumentView model, int blinkSpeed) {
    super(model, blinkSpeed);
  }

  @Override
  protected final void onShow() {
    length = 0.0d;
    paint = null;
  }

  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);

    if ((caret != null) && (caret instanceof Line2D)) {
      final Graphics2D g2 = (Graphics2D)g;
      final Line2D caretLine = (Line2D)caret;

      // Update and cache animation constants if length has been reset
      if (length == 0.0d) {
        length = caretLine.getY2() - caretLine.getY1();
        halfLength = (length / 2);
        cylonStep = length * cylonDelta;
        velocity = cylonStep;
        offset = -halfLength;
      }

      // Update painter if paint has been reset
      if (paint == null) {
        paint =
            new LinearGradientPaint(new Point2D.Double(caretLine.getX1(),
                caretLine.getY1() + offset), new Point2D.Double(
                caretLine.getX2(), caretLine.getY2() + offset),
                gradientFractions, gradientColours);
      }

      // Paint the new caret
      g2.setPaint(paint);
      g2.setStroke(stroke);
      g2.draw(caret);
    }
  }

  @Override
  protected final void onTick() {
    // At -halfLength the gradient centre sits at the top end of the line, at +halfLength at the
    // bottom. For a 20-pixel caret with the default 2% delta, the band moves 0.4 pixels per tick,
    // 50 ticks per sweep.
    offset += velocity;

    if (offset > halfLength) {
      offset = halfLength;
      velocity = -cylonStep;
    } else if (offset < -halfLength) {
      offset = -halfLength;
      velocity = cylonStep;
    }

    paint = null;
    repaint();
  }

}
