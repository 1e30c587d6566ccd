/*
 * Overlay panel that collects candidate drop positions for a drag, paints each as a line and
 * reports which lie under the pointer. Callers clear and add targets, set the pointer and mode,
 * and let repaint draw them; findTargets hit-tests a point against the same geometry that
 * paintComponent draws. Horizontal targets span the pane width at the target's y. Vertical
 * targets, used for table rows, boxes and cells in WYSIWYG view, run beside the node for its
 * height.
 */
package ca.melrara.overlay;

import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.html.element.TableBox;
import ca.melrara.html.element.TableCell;
import ca.melrara.table.layout.Row;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.window.EditorPane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Used to highlight drop targets.
 */
public final class DropTargetPanel extends JPanel {

  private static final float thickness =
      SupportProperties.instance().getFloat("dropTarget.thickness", 3.0f);
  /**
   * Integer half of the stroke width, truncated: the default 3.0 gives 1, which shifts horizontal
   * lines down one pixel.
   */
  private static final int halfThickness = (int)(thickness / 2.0f);

  private static final BasicStroke dropStroke = new BasicStroke(thickness);

  private static final int paddingLeft =
      SupportProperties.instance().getInt("richtexteditor.paddingLeft", 10);
  private static final int paddingRight =
      SupportProperties.instance().getInt("richtexteditor.paddingRight", 10);
  private static final int hitRadius =
      SupportProperties.instance().getInt("dropTarget.hitRadius", 15);

  private static final Color inactiveColour =
      SupportProperties.instance().getColor("dropTarget.inactiveColour",
          new Color(168, 216, 248));

  /**
   * Either gradient array stays null unless configured, and paintComponent then uses the matching
   * solid inactive colour.
   */
  private static final Color[] inactiveGradient =
      SupportProperties.instance().getColors("dropTarget.inactiveColour.gradient",
          (Color[])null);

  private static final Color activeColour =
      SupportProperties.instance().getColor("dropTarget.activeColour",
          new Color(55, 200, 0));

  private static final Color inactiveErrorColour =
      SupportProperties.instance().getColor("dropTarget.inactiveErrorColour",
          new Color(248, 168, 168, 128));

  private static final Color[] inactiveErrorGradient =
      SupportProperties.instance().getColors("dropTarget.inactiveErrorColour.gradient",
          (Color[])null);

  private static final Color activeErrorColour =
      SupportProperties.instance().getColor("dropTarget.activeErrorColour",
          new Color(225, 30, 30, 128));

  /** Evenly spaced fractions for the gradient; 4 colours give 0, 1/3, 2/3, 1. */
  private static Paint gradientPaint(Point p1, Point p2, Color[] gradient) {
    // LinearGradientPaint needs at least two colours, so a single configured colour is returned as
    // a plain Paint.
    if (gradient.length == 1) {
      return gradient[0];
    }
    final float[] fractions = new float[gradient.length];
    for (int i = 0; i < gradient.length; ++i) {
      fractions[i] = i / (float)(gradient.length - 1);
    }
    return new LinearGradientPaint(p1, p2, fractions, gradient);
  }

  private final EditorPane host; // Used to recalculate widget position

  /**
   * Targets keep insertion order and are drawn in that order, so later lines overlap earlier ones.
   */
  private List<DropTarget> targets = new LinkedList<DropTarget>();
  private Point pointer = null;

  /**
   * Only the value 2 selects the error colours; any other value paints with the valid colours.
   */
  private int mode = 1; // Green == valid; Red == invalid (2);
  private boolean showDisabled = false;

  public DropTargetPanel(EditorPane editorPane) {
    host = editorPane;

    setVisible(false);
    setOpaque(false);
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final void clear() {
    targets.clear();
  }

  public final void addElementTarget(ParentNode elementNode) {
    // An element target is vertical only in WYSIWYG view and only for table rows and table boxes.
    targets.add(new ElementDropTarget(elementNode,
        host.getViewer().isWysiwyg()
            && ((elementNode instanceof Row) || (elementNode instanceof TableBox))));
  }

  public final void addNodeTarget(Node2 documentNode, boolean disabled) {
    // Cells from both table packages are drawn vertically in WYSIWYG view; disabled node targets
    // are hidden unless setShowDisabled(true) was called.
    targets.add(new NodeDropTarget(documentNode, disabled,
        host.getViewer().isWysiwyg()
            && ((documentNode instanceof ca.melrara.table.layout.TableCell) || (documentNode instanceof TableCell))));
  }

  public final void setPointer(Point pointer) {
    this.pointer = pointer;

    // Only the stored pointer decides which line paintComponent highlights, so every move requests
    // a repaint.
    invalidate();
    repaint();
  }

  public final void setShowDisabled(boolean showDisabled) {
    this.showDisabled = showDisabled;
  }

  public final List<DropTarget> findTargets(DocumentSession ctx, Point pointer) {

    // Returns null, never an empty list, both for a null pointer and when nothing matches.
    if (pointer == null) {
      return null;
    }

    final List<DropTarget> matches = new Vector<DropTarget>();

    for (final DropTarget target : targets) {
      if (target.disabled && !showDisabled) {
        continue;
      }

      // Targets are located against the host's viewer session, while ctx only supplies node sizes.
      final Point widgetPosition = target.locate(host.getViewer());

      if (target.vertical) {
        final Node2 node = target.getNode();
        int minY, maxY, left;

        // A table cell's line sits at its right edge and extends up from its located y by its
        // height; other nodes extend down. For a cell at (100, 50), 80 wide and 20 high, left is
        // 181, minY 31 and maxY 49.
        if (node instanceof ca.melrara.richtext.block.TableCell) {
          minY = widgetPosition.y - node.getHeight(ctx) + 1;
          maxY = widgetPosition.y - 1;
        } else {
          minY = widgetPosition.y - 1;
          maxY = widgetPosition.y + node.getHeight(ctx) + 1;
        }

        left = widgetPosition.x + 1 + ((node instanceof ca.melrara.richtext.block.TableCell)
            ? node.getWidth(ctx) : 0);

        // Vertical targets are hit-tested against the stored pointer
        final double deltaX =
            (this.pointer == null) ? Double.MAX_VALUE
                : Math.abs(left - this.pointer.x);

        // Check if mouse in thickness block
        if ((deltaX < hitRadius)
            && (this.pointer.y > minY)
            && (this.pointer.y < maxY)) {
          matches.add(target);
        }
      } else {
        // Check if mouse position is within the hit radius of the drop line
        final double deltaY =
            Math.abs(pointer.getY() - widgetPosition.getY());

        // With the default hit radius 15, a pointer 10 pixels above or below the target's y
        // matches, and one 15 pixels away does not.
        if (deltaY < hitRadius) {
          matches.add(target);
        }
      }
    }

    return (matches.isEmpty() ? null : matches);

  }

  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);

    final Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    if (targets.isEmpty()) {
      return;
    }

    // Reset to the default stroke
    g2.setStroke(new BasicStroke());

    // Disabled targets are skipped unless showDisabled is set, as in findTargets.
    for (final DropTarget target : targets) {
      if (target.disabled && !showDisabled) {
        continue;
      }

      if (target.vertical) {
        final Node2 node = target.getNode();

        // Vertical lines are drawn only while a pointer is set, and never for embedded nodes.
        if ((node instanceof EmbeddedNode) || (pointer == null)) {
          continue;
        }

        final Point widgetPosition = target.locate(host.getViewer());

        int minY, maxY, left;

        if (node instanceof ca.melrara.richtext.block.TableCell) {
          minY =
              widgetPosition.y
                  - node.getHeight(host.getViewer()) + 1;
          maxY = widgetPosition.y - 1;
        } else {
          minY = widgetPosition.y - 1;
          maxY =
              widgetPosition.y
                  + node.getHeight(host.getViewer()) + 1;
        }

        left =
            widgetPosition.x
                + 1
                + ((node instanceof ca.melrara.richtext.block.TableCell)
                    ? node.getWidth(host.getViewer()) : 0);

        final double deltaX =
            (pointer == null) ? Double.MAX_VALUE
                : Math.abs(left - pointer.x);

        // Draw the candidate drop target line
        g2.setColor(Color.lightGray);
        // A light grey line is drawn first and the coloured line over it one pixel up and left, so
        // the grey shows as an edge; the highlight test uses the shifted bounds.
        g2.setStroke(dropStroke);
        g2.draw(new Line2D.Double(new Point(left, minY), new Point(left,
            maxY)));

        // Highlight the active target, if needed
        minY -= 1;
        maxY -= 1;
        left -= 1;

        if (mode == 2) {
          g2.setColor(
              (deltaX < hitRadius)
                  && (pointer.y > minY)
                  && (pointer.y < maxY)
                      ? activeErrorColour : inactiveErrorColour);
        } else {
          g2.setColor(
              (deltaX < hitRadius)
                  && (pointer.y > minY)
                  && (pointer.y < maxY) ? activeColour
                      : inactiveColour);
        }

        g2.draw(new Line2D.Double(new Point(left, minY), new Point(left,
            maxY)));
      } else { // Horizontal target

        // Embedded nodes are skipped when they have no parent or the
        // parent's content is mixed
        final Node2 target2 = target.getNode();

        if (target2 instanceof EmbeddedNode) {
          final ParentNode parent = target2.getParent();

          // Embedded targets are skipped when parentless or when the parent's content is mixed
          // (takes text).
          if ((parent == null)
              || ((ElementHandler)parent.getHandler()).isMixed()) {
            continue;
          }
        }

        final Point widgetPosition = target.locate(host.getViewer());
        final double deltaY =
            (pointer == null) ? Double.MAX_VALUE
                : Math.abs(widgetPosition.getY() - pointer.getY());
        // The line runs from paddingLeft to the panel width minus both paddings; with width 500
        // and the default paddings of 10 it spans x 10 to 480.
        final int left = paddingLeft;
        final int right = getWidth() - paddingRight - left;
        final int top = widgetPosition.y + halfThickness;

        g2.setStroke(dropStroke);

        // Highlight the active target, if needed
        final Point p1 = new Point(left, top);
        final Point p2 = new Point(right, top);

        if (mode == 2) {
          Paint paint;

          if (inactiveErrorGradient == null) {
            paint = inactiveErrorColour;
          } else {
            paint = gradientPaint(p1, p2, inactiveErrorGradient);
          }

          // The active colour replaces the gradient or solid inactive paint only when the pointer
          // is within hitRadius of the target's y.
          g2.setPaint(deltaY < hitRadius ? activeErrorColour : paint);
        } else {
          Paint paint;

          if (inactiveGradient == null) {
            paint = inactiveColour;
          } else {
            paint = gradientPaint(p1, p2, inactiveGradient);
          }

          g2.setPaint(deltaY < hitRadius ? activeColour : paint);
        }

        final Line2D caretLine = new Line2D.Double(p1, p2);

        g2.draw(caretLine);
      }
    }
  }
}
