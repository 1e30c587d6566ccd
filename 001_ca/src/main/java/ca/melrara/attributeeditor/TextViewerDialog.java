package ca.melrara.attributeeditor;

import ca.melrara.plugin.AppInfo;

import de.schlichtherle.util.ObfuscatedString;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * Shows a text viewer that passively displays text from a resource file.
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class TextViewerDialog extends JDialog {

    static {
        // Find a correct resource bundle for the current locale
        ResourceBundle messages = ResourceBundle.getBundle(
                new ObfuscatedString(new long[] {
                        229913744928565974L, 603118666180628609L }).toString(),
                AppInfo.locale);

        // Get messages from the bundle
        try {
            // A missing key exits the JVM with status 0 and prints the same text as AboutDialog.
            title = messages.getString(new ObfuscatedString(new long[] {
                    -625490436394326710L, -5279431118248973147L,
                    24576396749612803L, 1241018416840258374L,
                    -3083826129313346477L }).toString());
            closeButtonText = messages.getString(new ObfuscatedString(new long[] {
                    2922252262105922902L, -2699201808009246230L,
                    -422301440437600282L, 2163309126806747553L }).toString());
        } catch (Exception e) {
            System.out.println(new ObfuscatedString(new long[] {
                    1460570361454954656L, -5629739324827495341L,
                    3788026127996131665L, -7268424467862364349L,
                    -2768432954195666622L, 4171139102487781763L }).toString());
            System.exit(0);
        }
    }

    // Dialog strings
    private static String title;
    private static String closeButtonText;

    private TextViewerDialog(String filePath) {
        // This is a modal dialog with no owner frame, so showText blocks until it is closed.
        super((Frame) null, title, true);

        // Calculate a suitable size
        Dimension dd = new Dimension(440, 600);
        // pack() keeps this 440x600 preferred size, so the width and height read at lines 618–619
        // are these values.
        this.setPreferredSize(dd);

        // Create a Box layout for the text viewer
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.PAGE_AXIS));
        // The panel is added before the text is loaded. An early return below leaves the dialog
        // with only this empty panel and no close button.
        this.add(textPanel);
        this.setResizable(false);

        // Get the text from the file
        String contents = null;
        InputStream is = getClass().getClassLoader().getResourceAsStream(filePath);
        try {
            StringBuilder mess = new StringBuilder();
            // Text is read with the platform default charset. Every line gets a trailing '\n',
            // whatever its original line ending.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = in.readLine()) != null) {
                mess.append(str);
                mess.append('\n');
            }
            contents = mess.toString();
        } catch (IOException ignore) {
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        if (contents == null) return;   // Bail if can't get the text

        // Create a Text Pane to display the text
        JTextPane textPane = new JTextPane();
        textPane.setContentType(new ObfuscatedString(new long[] {
                -5746835141911654821L, 6234954136657268047L,
                -416049020163949582L }).toString());
        textPane.setText(contents);
        // Resets the caret to the start so the scroll pane opens at the top of the text rather
        // than the end.
        textPane.setCaretPosition(0);

        // Make sure the text is aligned at the left edge
        textPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Set the padding etc.
        Border bord = BorderFactory.createEmptyBorder(5, 10, 5, 10);
        textPane.setBorder(bord);
        textPane.setBackground(SystemColor.window);
        textPane.setEditable(false);
        textPane.setAutoscrolls(true);
        textPane.addHyperlinkListener(new TextLinkListener(this));

        // Create a Scroll Pane to enable scrolling
        JScrollPane scrollPane = new JScrollPane(textPane);
        // The bar is always shown, so the visible text width does not change with text length.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Add the Scroll Pane to the Text Panel
        textPanel.add(scrollPane);

        // Create a Button Panel for the Close button
        JPanel butPanel = new JPanel();
        butPanel.setLayout(new BoxLayout(butPanel, BoxLayout.X_AXIS));

        // Create and add the button
        JButton button = new JButton(closeButtonText);
        button.setAlignmentX(1.0f);  // Right align the button
        button.addActionListener(new CloseTextAction(this));
        // The glue pushes the close button to the right edge of the row.
        butPanel.add(Box.createHorizontalGlue());
        butPanel.add(button);

        // Add the Button Panel to the Text Panel
        textPanel.add(butPanel);

        // Center the dialog within the screen
        this.pack();
        int width = this.getWidth();
        int height = this.getHeight();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int xPos = (screenSize.width - width) / 2;
        int yPos = (screenSize.height - height) / 2;
        this.setLocation(new Point(xPos, yPos));
    }

    // Blocks until the viewer is closed, because the dialog is modal.
    public static void showText(String filePath) {
        TextViewerDialog textViewer = new TextViewerDialog(filePath);
        textViewer.setVisible(true);
    }
}
