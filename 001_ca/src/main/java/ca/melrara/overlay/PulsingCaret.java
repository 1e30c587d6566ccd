/*
 * Draws a caret whose opacity pulses down and up instead of blinking. A single caret.colour sets
 * one solid colour; otherwise a caret.colour list gives a gradient. onShow restarts the pulse at
 * full opacity, each onTick steps alpha and rebuilds the colours, and paintComponent draws with
 * them.
 */
package ca.melrara.overlay;

import ca.melrara.editor.DocumentView;
import ca.melrara.plugin.SupportProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Line2D;

public final class PulsingCaret extends CaretPanel {

  /**
   * A non-null single colour takes priority, and the static block then leaves both gradient arrays
   * null.
   */
  private static final Color baseColour =
      SupportProperties.instance().getColor("caret.colour",
          (Color)null);

  private static Color[] gradientColours;
  private static float[] gradientFractions;

  static {
    if (baseColour == null) {
      // Check for gradient colour if base colour has not been set and is
      // null
      gradientColours =
          SupportProperties.instance().getColors("caret.colour");

      if (gradientColours == null) {
        gradientFractions = null;
      } else {
        gradientFractions = new float[gradientColours.length];

        final float deltaFraction = gradientColours.length - 1;

        for (int i = 0; i < gradientColours.length; ++i) {
          gradientFractions[i] = i / deltaFraction;
        }
      }
    } else {
      gradientColours = null;
      gradientFractions = null;
    }
  }

  private static final int pulseDelta =
      SupportProperties.instance().getInt("caret.soft.delta", 50);

  private Color currentColour = baseColour;
  private LinearGradientPaint paint;
  private Color[] currentColours = null;
  private int direction = -1;
  private int alpha = 255;

  public PulsingCaret(DocumentView model, int blinkSpeed) {
    super(model, blinkSpeed);
  }

  @Override
  protected final void onShow() {
    currentColour = baseColour;
    direction = -1;
    alpha = 255;

    if (gradientColours != null) {
      currentColours = new Color[gradientColours.length];

      for (int i = 0; i < gradientColours.length; ++i) {
        currentColours[i] =
            new Color(gradientColours[i].getRed(), gradientColours[i]
                .getGreen(), gradientColours[i].getBlue(),
                gradientColours[i].getAlpha());
      }
    }
  }

  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);

    if ((caret != null) && (caret instanceof Line2D)) {
      final Graphics2D g2 = (Graphics2D)g;

      final Line2D caretLine = (Line2D)caret;

      // The gradient is rebuilt only after onTick clears paint, so the fractions stay fixed and
      // only the alpha of the stops changes.
      if ((currentColours != null) && (paint == null)) {
        paint =
            new LinearGradientPaint(caretLine.getP1(), caretLine.getP2(),
                gradientFractions, currentColours);
      }

      // In solid-colour mode paint stays null, so the colour carrying the current alpha is set
      // directly.
      if (paint == null) {
        g2.setColor(currentColour);
      } else {
        g2.setPaint(paint);
      }

      g2.setStroke(stroke);
      g2.draw(caret);
    }
  }

  @Override
  protected final void onTick() {
    // With the default delta 50, alpha runs 255, 205, 155, 105, 55, 5; then -45 is clamped to 0
    // and direction flips. On the way up, 300 is clamped to 255 and the pulse turns back.
    alpha += (direction * pulseDelta);

    if (alpha < 0) {
      alpha = 0;
      direction = 1;
    } else if (alpha > 255) {
      alpha = 255;
      direction = -1;
    }

    if (baseColour != null) {
      currentColour =
          new Color(baseColour.getRed(), baseColour.getGreen(),
              baseColour.getBlue(), alpha);
    } else if (gradientColours != null) {
      // Each tick builds new Color objects from the original gradient colours with the current
      // alpha, because a Color cannot be changed in place.
      currentColours = new Color[gradientColours.length];

      for (int i = 0; i < gradientColours.length; ++i) {
        currentColours[i] =
            new Color(gradientColours[i].getRed(), gradientColours[i]
                .getGreen(), gradientColours[i].getBlue(), alpha);
      }

      // Reset paint so it is regenerated using new colours
      paint = null;
    }

    repaint();
  }

}
