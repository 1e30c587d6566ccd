/*
 * Shows a Throwable in a modal, ownerless, fixed-size dialog whose title is the error's message
 * and whose body is the full stack trace. The constructor prints the trace into a string and puts
 * it in a read-only scrolling text pane. It then adds right-aligned OK and Copy buttons backed by
 * CloseAction and CopyAction; CopyAction holds the same trace text. show blocks until the user
 * closes the dialog.
 */
package ca.melrara.ui.error;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A modal error alert dialog that can be used to display a Java `Throwable` to the
 * user.
 */

public final class ErrorDialog extends JDialog
{

  private static String okLabel = "Ok";

  private ErrorDialog(final Throwable error) {
    // The title is null when the throwable has no message.
    super((Frame)null, error.getMessage(), true);
    this.setPreferredSize(new Dimension(700, 600));
    final JPanel panel;
    (panel = new JPanel()).setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    this.add(panel);
    this.setResizable(false);
    final JTextPane context = new JTextPane();
    final StringWriter output = new StringWriter();
    final PrintWriter writer = new PrintWriter(output);
    error.printStackTrace(writer);
    writer.close();
    final String description = output.toString();
    context.setText(description);
    // Moves the caret to the start so the pane opens scrolled to the first line of the trace
    // rather than to the end.
    context.setCaretPosition(0);
    context.setAlignmentX(0.0f);
    context.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    context.setBackground(SystemColor.window);
    context.setEditable(false);
    context.setAutoscrolls(true);
    final JScrollPane scrollPane;
    (scrollPane = new JScrollPane(context)).setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    panel.add(scrollPane);
    final JPanel buttons;
    (buttons = new JPanel()).setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
    final JButton ok;
    (ok = new JButton(ErrorDialog.okLabel)).setAlignmentX(1.0f);
    ok.addActionListener(new CloseAction(this));
    buttons.add(Box.createHorizontalGlue());
    buttons.add(ok);
    final JButton copy;
    (copy = new JButton(new CopyAction(this, "Copy", description))).setAlignmentX(1.0f);
    copy.setAlignmentY(0.5f);
    buttons.add(copy);
    panel.add(buttons);
    this.pack();
    final int width, height, locationX, locationY;
    width = this.getWidth();
    height = this.getHeight();
    final Dimension size;
    // pack keeps the 700x600 preferred size, so on a 1920x1080 screen the dialog lands at (610,
    // 240).
    locationX = ((size = Toolkit.getDefaultToolkit().getScreenSize()).width - width) / 2;
    locationY = (size.height - height) / 2;
    this.setLocation(new Point(locationX, locationY));
  }

  public static void show(final Throwable error) {
    final ErrorDialog dialog;
    (dialog = new ErrorDialog(error)).setVisible(true);
  }

}
