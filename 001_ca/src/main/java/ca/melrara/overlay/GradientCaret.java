/*
 * Draws a blinking caret filled with a linear gradient of the configured colours, top to bottom.
 * The static block computes evenly spaced fractions, onShow copies the colours for painting, and
 * onTick toggles visibility on each timer tick.
 */
package ca.melrara.overlay;

import ca.melrara.editor.DocumentView;
import ca.melrara.plugin.SupportProperties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.geom.Line2D;

public final class GradientCaret extends CaretPanel {

  private static final Color[] colours;
  private static float[] fractions;

  static {
    colours = SupportProperties.instance().getColors("caret.colour");
    if (colours == null) {
      fractions = null;
    } else {
      fractions = new float[colours.length];

      // Dividing by at least 1 keeps a single colour from producing 0/0; three colours give
      // fractions 0, 0.5 and 1.
      final float deltaFraction = Math.max(1, colours.length - 1);

      for (int i = 0; i < colours.length; ++i) {
        fractions[i] = i / deltaFraction;
      }
    }
  }

  private LinearGradientPaint paint;
  private Color[] runtimeColours = null;

  public GradientCaret(DocumentView model, int blinkSpeed) {
    super(model, blinkSpeed);
  }

  @Override
  protected final void onShow() {
    if (colours != null) {
      runtimeColours = new Color[colours.length];

      for (int i = 0; i < colours.length; ++i) {
        runtimeColours[i] =
            new Color(colours[i].getRed(), colours[i].getGreen(), colours[i]
                .getBlue(), colours[i].getAlpha());
      }
    }
  }

  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);

    if ((caret != null) && (caret instanceof Line2D)) {
      final Graphics2D g2 = (Graphics2D)g;

      final Line2D caretLine = (Line2D)caret;

      // The gradient is built once, on the first paint with at least two colours. One colour
      // paints solid, and with none configured the Graphics' current colour is used.
      if ((runtimeColours != null) && (runtimeColours.length > 1)) {
        if (paint == null) {
          paint =
              new LinearGradientPaint(caretLine.getP1(), caretLine.getP2(),
                  fractions, runtimeColours);
        }

        g2.setPaint(paint);
      } else if ((runtimeColours != null) && (runtimeColours.length == 1)) {
        g2.setPaint(runtimeColours[0]);
      }
      g2.setStroke(stroke);
      g2.draw(caret);
    }
  }

  @Override
  protected final void onTick() {
    setVisible(!isVisible());
  }

}
