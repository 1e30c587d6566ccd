// Stand-in for the outside equation editor's structure editor dialog
// (com.dessci.mathflow.sdk.editor.StructureEditorDialog), which is not rebuilt. This stand-in is a
// plain modal dialog that edits the MathML as text, with OK and Cancel, and draws that text as
// the equation image.
package com.dessci.mathflow.sdk.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StructureEditorDialog extends JDialog {
    private final JTextArea mathMLArea = new JTextArea(12, 50);
    /** 1 after OK, 0 otherwise. */
    private int callbackInfo = 0;

    /** The callback, licence path and option are not used by the stand-in. */
    public StructureEditorDialog(JFrame owner, Object callback, String licensePath, int option) {
        super(owner, true);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            callbackInfo = 1;
            setVisible(false);
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> {
            callbackInfo = 0;
            setVisible(false);
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(mathMLArea), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        pack();
        setLocationRelativeTo(owner);
    }

    public int getCallbackInfo() {
        return callbackInfo;
    }

    public void setMathML(String mathML) {
        mathMLArea.setText(mathML);
    }

    /** The MathML as edited; the formatting options are not used by the stand-in. */
    public String getFormattedMathML(int a, int b, int c, String d, int e) {
        return mathMLArea.getText();
    }

    /**
     * Draws the MathML text, line by line, black on white, in an ARGB image. The font size is
     * pointSize at dpi; padding surrounds the text; the colour, alignment and last three options
     * are not used by the stand-in.
     */
    public Image getEquationImage(int pointSize, int dpi, String foreground, String background,
            String hAlign, String vAlign, int padding, int a, int b, int c) {
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, Math.max(1, pointSize * dpi / 72));
        String[] lines = mathMLArea.getText().split("\n", -1);
        FontMetrics metrics = getFontMetrics(font);
        int width = 0;
        for (String line : lines) width = Math.max(width, metrics.stringWidth(line));
        BufferedImage image = new BufferedImage(width + 2 * padding + 1,
                lines.length * metrics.getHeight() + 2 * padding + 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], padding, padding + i * metrics.getHeight() + metrics.getAscent());
        g.dispose();
        return image;
    }
}
