package ca.melrara.overlay;

import ca.melrara.editor.DocumentView;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.plugin.SupportProperties;

import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Class to draw an I-beam-like caret on caret location.
 * <p>
 * The behaviour and appearance of the CaretPanel may be controlled by setting
 * the speed of the caret (blinking) timer, the amount of padding around the
 * caret, and the thickness (width) of the caret body.<br>
 * <p>
 * The padding and thickness are read from these properties:<br>
 * <ul>
 * <li><code>caret.topIncrement</code></li>
 * <li><code>caret.bottomIncrement</code></li>
 * <li><code>caret.width</code></li>
 * </ul>
 */
public class CaretPanel extends JPanel implements ActionListener {

  // Extra length of the caret above the text and below the descent
  private static final float topIncrement =
      SupportProperties.instance().getFloat("caret.topIncrement");
  private static final float bottomIncrement =
      SupportProperties.instance().getFloat("caret.bottomIncrement");
  //
  // Caret form properties
  //
  protected static final BasicStroke stroke =
      new BasicStroke(SupportProperties.instance().getFloat(
          "caret.width", 2.0f));
  //
  // Caret state
  //
  private boolean suspended = false;
  private Timer timer = null;
  private DocumentView model; // Used to recalculate caret position
  protected Shape caret = null;
  /**
   * Starts at offset 0 with leading bias until the first move.
   */
  private TextPosition position = new TextPosition(0, Bias.LEADING);

  public CaretPanel(DocumentView textPane) {
    model = textPane;
    setOpaque(false);
  }

  /**
   * blinkSpeed is the Swing Timer delay in milliseconds; each firing calls actionPerformed on this
   * panel.
   */
  public CaretPanel(DocumentView textPane, int blinkSpeed) {
    this(textPane);

    // If blinkSpeed is <= 0, it is assumed there is no trigger
    if (blinkSpeed > 0) {
      timer = new Timer(blinkSpeed, this);
    }
  }

  /**
   * Vertical line at the item's x, from baseline - start - topIncrement down to baseline + end +
   * bottomIncrement; e.g. baseline 100, start 12, end 4, increments 2 and 1 give y 86 to 105.
   */
  protected void updateCaret(RangeItem item) {
    final Point p = item.getPosition();
    final double top = p.getX(), baseline = p.getY();
    final Point2D top2 = new Point2D.Double(top, baseline - item.getStart()
        - topIncrement);
    final Point2D bottom2 = new Point2D.Double(top, baseline + item.getEnd()
        + bottomIncrement);
    caret =
        new Line2D.Double(top2.getX(), top2.getY(), bottom2.getX(), bottom2
            .getY());
  }

  public final Rectangle getCaretBounds() {
    if (caret == null) {
      return null;
    }

    return caret.getBounds();
  }

  /**
   * Hides first so the timer stops and caret is null; if no fragment is found, caret stays null
   * and the next tick retries the lookup.
   */
  public final void moveTo(TextPosition offset) {
    // Hide the caret
    hideCaret();

    // Update layout position
    position = offset;

    // Update Shape caret
    final RangeItem currentItem = model.findFragment(offset);

    if (currentItem != null) {
      updateCaret(currentItem);
    }

    // Start caret
    showCaret();
  }

  public final void moveToNode(RangeItem rangeItem) {
    // Hide the caret
    hideCaret();

    // Update layout position
    if (rangeItem != null) {
      position = rangeItem.getMetrics();

      updateCaret(rangeItem);
    }

    // Start caret
    showCaret();
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Caret is null after hideCaret or a failed lookup, so it is rebuilt from the stored position
    // and subclass animation state is reset.
    if (caret == null) {
      final RangeItem currentItem = model.findFragment(position);

      if ((currentItem == null) || !(currentItem instanceof RangeItem)) {
        return;
      }

      updateCaret((RangeItem)currentItem);

      onShow();
    }

    onTick();
  }

  public final void hideCaret() {
    setVisible(false);

    if (timer != null) {
      timer.stop();
    }

    caret = null;
  }

  /**
   * Suspension wins over any show request until resume; restart begins a fresh blink period, and
   * onTick runs once straight away.
   */
  public final void showCaret() {
    // If caret was suspended, do not show
    if (suspended) {
      return;
    }

    onShow();
    setVisible(true);

    if (timer != null) {
      timer.restart();
    }

    onTick();
  }

  /**
   * The flag is set before hiding so no show happens until resume clears it.
   */
  public final void suspend() {
    suspended = true;
    hideCaret();
  }

  public final void resume() {
    suspended = false;
    showCaret();
  }

  public final boolean isSuspended() {
    return suspended;
  }

  /**
   * Called to supply additional processing as this caret updates or blinks.
   */
  protected void onTick() {
    // Default is no processing
  }

  /**
   * Runs whenever the caret is shown or rebuilt; subclasses reset their animation state here.
   */
  protected void onShow() {
    // Default is no processing
  }

}
