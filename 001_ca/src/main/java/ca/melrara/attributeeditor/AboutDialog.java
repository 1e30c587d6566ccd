/*
 * Builds and shows a modal About dialog. showAbout loads the localized message bundle, sizes and
 * positions the dialog, and disables the owner's menu bar while the dialog blocks. The constructor
 * stacks the panel from createContentPanel above a row with two buttons: one closes the dialog,
 * the other opens a text viewer. The content panel is an HTML block built from AppInfo values,
 * localized MessageFormat patterns, the level and the DebugSettings topics, plus an update button
 * when the license asks for one. checkForUpdates confirms with the user, checks the license, then
 * runs UpdateCheckTask on its own thread while a modal progress pane is shown.
 */
package ca.melrara.attributeeditor;

import licensing.client.ActionKind;
import licensing.client.LicenseInfo;
import licensing.client.LicenseManager;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DebugSettings;

import de.schlichtherle.util.ObfuscatedString;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Displays information about the application.
 */
public final class AboutDialog extends JDialog {

    static {
        // Bundle base name for the static lookups; ShowTextAction and TextViewerDialog build the
        // same array, so all three read one bundle.
        String filePath = new ObfuscatedString(new long[] {
                229913744928565974L, 603118666180628609L }).toString();

        // Find a correct resource bundle for the current locale
        ResourceBundle messages = ResourceBundle.getBundle(
                filePath,
                AppInfo.locale);

        // Get messages from the bundle
        try {
            // getString throws MissingResourceException for an absent key, so any missing entry
            // among these four lands in the catch below.
            appTitle = messages.getString(new ObfuscatedString(new long[] {
                    2942550701059129587L, 4255909396654780667L,
                    6994769345375814120L, -5846613906278579571L,
                    -4960358596440164034L, -3575518777401884510L,
                    144836842087600989L }).toString());
            closeButtonText = messages.getString(new ObfuscatedString(new long[] {
                    -276649220418829646L, -6963714996245560816L,
                    -3830903341462062843L, 7883515111289424366L,
                    7504396986975079440L, 5540722568273176251L }).toString());
            dialogTitle = messages.getString(new ObfuscatedString(new long[] {
                    5398190523712724672L, 5683080999654919417L,
                    -6688068392098827483L, -1266282295160632664L,
                    -699545404235847890L }).toString());
            copyrightText = messages.getString(new ObfuscatedString(new long[] {
                    -7621370085670804139L, -7583538117394397410L,
                    -5684922564400827649L, -2946828522193619983L,
                    -3778868841824391979L, 6555132039992787633L }).toString());
        } catch (Exception e) {
            // A failed lookup prints a console message and ends the whole JVM with status 0 while
            // this class is still being loaded.
            System.out.println(new ObfuscatedString(new long[] {
                    1460570361454954656L, -5629739324827495341L,
                    3788026127996131665L, -7268424467862364349L,
                    -2768432954195666622L, 4171139102487781763L }).toString());
            System.exit(0);
        }
    }

    // Dialog strings
    static String appTitle;
    static String closeButtonText;
    static String dialogTitle;
    static String copyrightText;

    /**
     * Bundle handed in by showAbout; createContentPanel and checkForUpdates read every label and
     * pattern from it.
     */
    final ResourceBundle messages;

    // Private constructor to force instance creation through a static factory method.
    private AboutDialog(String title, ResourceBundle messages) {
        // A null Frame owner with modal set to true makes setVisible block its caller until the
        // dialog is disposed.
        super((Frame) null, title, true);
        super.setLayout(new BorderLayout());
        this.messages = messages;

        // createContentPanel reads this.messages, so the field must be assigned first, as it is on
        // the line above.
        JPanel controlPanel = createContentPanel();
        // Bottom button row: the Close button goes at the east edge and the text viewer button at
        // the west edge.
        JPanel butPanElement0 = new JPanel(new BorderLayout());

        JButton button;

        // Set up the Close button
        button = new JButton(
                messages.getString(new ObfuscatedString(new long[] {
                        1578124401060748200L, 1862720243420886180L,
                        2837170192405886663L, 7333201563207793584L }).toString()));
        // Disposing the dialog ends the blocking setVisible call in showAbout, which then
        // re-enables the owner's menu bar.
        button.addActionListener(new CloseAboutAction(this));
        butPanElement0.add(button, BorderLayout.EAST);

        // Set up the button that opens the text viewer
        button = new JButton(
                messages.getString(new ObfuscatedString(new long[] {
                        -8408053407188694594L, 5290865187057451464L,
                        -9179107792102007964L, -4541412482818017776L }).toString()));
        // Opens a separate modal text viewer on top of this dialog.
        button.addActionListener(new ShowTextAction(this));
        butPanElement0.add(button, BorderLayout.WEST);

        // Add padding to the content panels
        Border bord = BorderFactory.createEmptyBorder(10, 20, 10, 20);
        // The same border gives both panels 10 px of padding at top and bottom and 20 px at the
        // sides.
        controlPanel.setBorder(bord);
        butPanElement0.setBorder(bord);

        // Add content panels to the window
        super.add(controlPanel, BorderLayout.PAGE_START);
        // The content sits at the top of the BorderLayout and the button row at the bottom; pack
        // in showAbout sizes around both.
        super.add(butPanElement0, BorderLayout.PAGE_END);
    }

    /**
     * Returns a vertical BoxLayout panel holding, in order, the icon or a spacer, the HTML text
     * pane and, when the license asks for it, an update-check button.
     */
    @SuppressWarnings({"UnusedDeclaration", "ConstantConditions"})
    private JPanel createContentPanel() {
        // Set up a box layout
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.PAGE_AXIS));

        // Add the icon
        BufferedImage icon = null;
        String iconPath = messages.getString(new ObfuscatedString(new long[] {
                7286310632159480089L, 3683987911616405567L, 6507243521058580705L }).toString());
        // The path comes from the bundle; getResourceAsStream returns null when nothing is found,
        // and the dialog then simply has no icon.
        InputStream is = getClass().getClassLoader().getResourceAsStream(iconPath);
        try {
            if (is != null) {
                // ImageIO.read can also return null when no reader accepts the data, which again
                // leads to the spacer branch.
                icon = ImageIO.read(is);
                is.close();
            }
        } catch (IOException e) { /* OK - we'll have no icon to display */ }

        JLabel labelObj;
        // Without an icon, a 400 x 1 rigid area keeps the panel wide enough even though it shows
        // nothing.
        if (icon != null) {
            labelObj = new JLabel(new ImageIcon(icon));
            // An alignment of 0.5 centres the label horizontally inside the page-axis BoxLayout.
            labelObj.setAlignmentX(0.5f);
            result.add(labelObj);
        } else {
            // Create an invisible area to force the dialog to a certain minimum size
            result.add(Box.createRigidArea(new Dimension(400, 1)));
        }

        // Build a text block
        String formatArgument;
        // Supplied as argument {0} to the pattern applied further down.
        formatArgument = new ObfuscatedString(new long[] {
                8886026424930073864L, -4150626775280830171L }).toString();
        // The text is built as HTML because the pane at the end is given the text/html content
        // type; each paragraph becomes a p element.
        StringBuilder builder =
                new StringBuilder("<font face=\"sans-serif\" size=\"-1\"><p>");
        builder.append(AppInfo.getAppName());
        builder.append("<br/>");
        builder.append(messages.getString(new ObfuscatedString(new long[] {
                3301746445695914914L, 7852902007373947588L,
                1669355375951144899L, 4660991443847188040L }).toString()));
        builder.append(' ');
        builder.append(AppInfo.getVersion());
        builder.append("</p>");
        builder.append("<p>");
        builder.append(AppInfo.getCopyright());
        builder.append("</p>");
        MessageFormat formatter;
        // One MessageFormat is reused throughout: each applyPattern replaces the previous pattern,
        // so every format call has to follow its own applyPattern.
        formatter = new MessageFormat("");
        formatter.applyPattern(messages.getString(new ObfuscatedString(new long[] {
                8551987263656303626L, -8651344597762165129L,
                4553146556191342716L }).toString()));
        builder.append("<p>");
        builder.append(formatter.format(new String[] { formatArgument }));
        builder.append("</p><br/>");
        builder.append("<p>");
        builder.append(messages.getString(new ObfuscatedString(new long[] {
                4810280615687065750L, 1608310739124784288L,
                -1442728579223506659L, 1331398977672428826L }).toString()));
        builder.append("</p>");
        // A non-empty override adds a label, then the override formatted into its own pattern;
        // null or empty adds a fixed bundle message.
        String ruleFile = AppInfo.getFileNameOverride();
        if (ruleFile != null && ruleFile.length() > 0) {
            builder.append("<br/>");
            builder.append(messages.getString(new ObfuscatedString(new long[] {
                    -4908396447404750985L, 4299523310433771355L,
                    -4564754105191164073L, -8250326414124304916L }).toString()));
            formatter.applyPattern(messages.getString(new ObfuscatedString(new long[] {
                    1172784488429294290L, 3226072405455706466L,
                    -1820646300742310341L, 7596250459259567918L }).toString()));
            builder.append("<br/>");
            builder.append(formatter.format(new String[] { ruleFile != null ? ruleFile : "" }));
        } else {
            builder.append("<br/>");
            builder.append(messages.getString(new ObfuscatedString(new long[] {
                    -1296804893713137673L, -2174611615091573116L,
                    3918985383508732490L, -1713901133648019702L,
                    -7369281643841801436L }).toString()));
        }
        formatter.applyPattern(messages.getString(new ObfuscatedString(new long[] {
                -1822730810557248185L, 8835041774515362715L,
                -2895470233834719335L, 4733531816028879183L }).toString()));
        builder.append("<br/>");
        // The current file name always appears, whichever branch was taken above.
        builder.append(formatter.format(new String[] { AppInfo.currentFileName() }));

        // A level of 0 or more is formatted into a pattern, and MessageFormat applies locale
        // number formatting, so 1234 shows as 1,234 in an English locale; a negative level shows a
        // fixed message.
        int level = AppInfo.getLevel();
        if (level >= 0) {
            formatter.applyPattern(messages.getString(new ObfuscatedString(new long[] {
                    2829119389577199085L, -8204284217324756072L,
                    -8874794389830475300L, -2287401095578148909L,
                    -2425738000723542522L }).toString()));
            builder.append("<br/>");
            builder.append(formatter.format(new Integer[] { level }));
        } else {
            builder.append("<br/>");
            builder.append(messages.getString(new ObfuscatedString(new long[] {
                    -4892428728915978124L, -3436407773566573662L,
                    -7067325894363471058L, 2386709153180910412L,
                    254682547292737145L }).toString()));
        }
        // Raw map whose keys are cast to String and values to String[]; topics appear in keySet
        // order, each name capitalized, for example network with read and write renders as
        // Network: Read, Write.
        Map dm = DebugSettings.getTopics();
        if (dm != null && !dm.isEmpty()) {
            builder.append("<br/>");
            builder.append(messages.getString(new ObfuscatedString(new long[] {
                    8135994437859764007L, -3271732181503632821L,
                    4292999190370845712L, 3521367897002133868L,
                    -684169036446103624L }).toString()));
            builder.append(' ');
            boolean theFirst = true;
            for (Object omod : dm.keySet()) {
                String mod = (String) omod;
                if (!theFirst) {
                    builder.append(", ");
                }
                theFirst = false;
                String[] pNames = (String[]) dm.get(mod);
                // substring(0, 1) throws StringIndexOutOfBoundsException on an empty key, and the
                // same holds for an empty entry name below.
                builder.append(mod.substring(0, 1).toUpperCase());
                builder.append(mod.substring(1));
                builder.append(": ");
                // A null value array leaves only the Name: prefix for that topic.
                for (int x = 0; pNames != null && x < pNames.length; x++) {
                    if (x > 0) {
                        builder.append(", ");
                    }
                    String aps = pNames[x];
                    builder.append(aps.substring(0, 1).toUpperCase());
                    builder.append(aps.substring(1));
                }
            }
        }

        builder.append("</font>");
        JTextPane textPane = new JTextPane();
        Border bord = BorderFactory.createEmptyBorder(0, 10, 0, 10);
        textPane.setBorder(bord);
        // The HTML content type makes the tags render and lets activated links reach
        // AboutLinkListener.
        textPane.setContentType("text/html");
        textPane.setText(builder.toString());
        textPane.setEditable(false);
        // Transparent, so the dialog's background shows through behind the text.
        textPane.setOpaque(false);
        textPane.addHyperlinkListener(new AboutLinkListener(this));
        result.add(textPane);

        LicenseManager lm;
        // A null LicenseInfo, or an action kind other than CHECK_FOR_UPDATES, adds no update
        // button.
        lm = Codex.createLicenseManager(true);
        LicenseInfo cf = lm.getLicenseInfo();
        if (cf != null) {
            ActionKind ati = cf.getActionKind();
            if (ati == ActionKind.CHECK_FOR_UPDATES) {
                // Add the update check button
                JButton button;
                button = new JButton(messages.getString(new ObfuscatedString(new long[] {
                        3274252834093261051L, 359156548961061622L,
                        -6939559305823385441L, 1144662026759379414L }).toString()));
                // ConfirmAction calls checkForUpdates on this dialog when the button is pressed.
                button.addActionListener(new ConfirmAction(this));
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(button, BorderLayout.LINE_START);
                panel.setBorder(BorderFactory.createEmptyBorder());
                result.add(panel);
            }
        }
        return result;
    }

    /**
     * Runs only after the user answers Yes to a warning prompt; closing the prompt or answering No
     * does nothing.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public final void checkForUpdates() {
        // Prepare dialog title
        String title = messages.getString(new ObfuscatedString(new long[] {
                6827376619149702008L, 4548040607236555905L,
                4587870032144987498L, -1259580960186490351L }).toString());

        // Allow the user to cancel
        int result;
        result = JOptionPane.showConfirmDialog(this,
                messages.getString(new ObfuscatedString(new long[] {
                        2630875800703217721L, 3554226036134028174L,
                        5601564707354122756L, 1683564060543026515L }).toString()),
                title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {

            messages.getString(new ObfuscatedString(new long[] {
                    6694690017712833600L, 7608367310530887638L,
                    -8549555209008425760L, -9089847591648825729L }).toString());
            String noLicMsg, noLicTitle, checkTitle, checkMsg;
            // Every message is looked up before licensing is queried, so a missing key fails here
            // before any license work starts.
            noLicMsg = messages.getString(new ObfuscatedString(new long[] {
                    8618983347992972512L, 3298177887199209493L,
                    -5933799478092884677L, 1655440113402760582L }).toString());
            noLicTitle = messages.getString(new ObfuscatedString(new long[] {
                    -5067622488590748172L, 4948276877385163415L,
                    -3647921620995837956L, 6999942575076738749L,
                    -245654465770972965L }).toString());
            checkTitle = messages.getString(new ObfuscatedString(new long[] {
                    952285651845294458L, 3273532245913692640L,
                    1960780666842314631L, -1889546541293414804L }).toString());
            checkMsg = messages.getString(new ObfuscatedString(new long[] {
                    5544613812952404595L, 5626908657046175571L,
                    5381189861644529301L, -4669641287414900602L }).toString());

            LicenseManager lm;
            lm = Codex.createLicenseManager(true);
            // An unlicensed state shows an error and returns; a null LicenseInfo returns with no
            // message.
            if (!lm.isLicensed()) {
                JOptionPane.showMessageDialog(this, noLicMsg, noLicTitle,
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            LicenseInfo cf = lm.getLicenseInfo();
            if (cf == null) {
                return;
            }

            // Create an 'operation in progress' pane
            JOptionPane optionPane = new JOptionPane(checkMsg, JOptionPane.INFORMATION_MESSAGE);
            // An empty options array leaves the progress pane with no buttons; the dialog is
            // handed to UpdateCheckTask together with the license info and manager.
            optionPane.setOptions(new Object[] {});
            final JDialog dialog = optionPane.createDialog(checkTitle);

            // Perform the update check in its own thread to allow the on-screen message to be updated
            Thread updCheckThread = new Thread(new UpdateCheckTask(this, cf, dialog, lm));
            // The thread has to start before setVisible, because showing a modal dialog blocks
            // this thread until the dialog is hidden; started afterwards, the check would only
            // begin once the pane had closed.
            updCheckThread.start();
            dialog.setVisible(true);
        }
    }

    /**
     * Entry point: builds, positions and shows the About dialog modally, returning only after it
     * is closed.
     */
    @SuppressWarnings({"SameParameterValue"})
    public static void showAbout(JFrame owner) {
        // The height is 570 px on Mac and 620 px elsewhere; the width is fixed at 450, and both
        // feed the centring arithmetic below.
        int height = AppInfo.isMac ? 570 : 620;
        ResourceBundle messages = ResourceBundle.getBundle(
                new ObfuscatedString(new long[] {
                        -4273882406798351320L, -6672918148609775613L }).toString(),
                AppInfo.locale);
        MessageFormat formatter;
        formatter = new MessageFormat("");
        formatter.applyPattern(
                messages.getString(new ObfuscatedString(new long[] {
                        -472023983364541827L, 1449370282800616263L,
                        5812009847672345439L }).toString()));
        // The bundle pattern takes the application name as {0} to form the window title.
        String mainWindowTitle = formatter.format(new String[] { AppInfo.getAppName() });
        JDialog dialog = new AboutDialog(mainWindowTitle, messages);
        // Closing from the window frame disposes the dialog, matching the Close button.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);

        // pack below uses this preferred size, and pack does not change the location already set.
        dialog.setPreferredSize(new Dimension(450, height));
        if (owner == null) {
            // Center about box on screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // For example, a 1920 x 1080 screen with height 620 gives x = (1920 - 450) / 2 = 735
            // and y = (1080 - 620) / 2 = 230.
            int xPos = (screenSize.width - 450) / 2;
            int yPos = (screenSize.height - height) / 2;
            dialog.setLocation(new Point(xPos, yPos));
        } else {
            // Center about box over main window
            Point point = owner.getLocationOnScreen();
            Dimension size = owner.getSize();
            // 225 is half the 450 px width; for an owner at (100, 50) sized 1000 x 800 with height
            // 620, the offset is (500 - 225, 400 - 310) = (275, 90), which places the dialog at
            // (375, 140).
            point.translate((int) (size.getWidth() / 2 - 225), (int) (size.getHeight() /2 - height / 2));
            dialog.setLocation(point);
        }

        // Window.style set to small is a root pane client property read by the macOS look and feel
        // to draw a smaller window frame.
        if(AppInfo.isMac) {
            // Shrink on Mac
            dialog.getRootPane().putClientProperty(
                    "Window.style", "small");
        }
        dialog.pack();
        // The owner's menu bar is disabled while setVisible blocks on the modal dialog, and
        // re-enabled after it returns.
        if (owner != null) owner.getJMenuBar().setEnabled(false);
        dialog.setVisible(true);
        if (owner != null) owner.getJMenuBar().setEnabled(true);
    }
}
