/*
 * Builds a modal dialog in which the user names a licence file by typing or browsing, ticks an
 * agreement box and confirms. checkLicenseFile validates a path. In mode 1 it reads the file as
 * UTF-8, loads it into a LicenseManager, shows the check status and, on OK, queues
 * ResultDisplayTask, which may call ParsedResultTask. Other modes accept any non-empty path. Every
 * path shares the dialog's inputValid, parsedResult and statusLabel fields. refreshConfirmState
 * has to run after inputValid changes, because the confirm button is enabled only while inputValid
 * is true and the agreement box is ticked.
 */
package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.ErrorReporter;

import de.schlichtherle.util.ObfuscatedString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import licensing.client.LicenseManager;
import licensing.client.CheckResult;
import licensing.client.Layout;

public final class LicenseFileDialog extends JDialog
{
   /**
    * File name suffixes shared by ExtensionFilenameFilter on the native macOS chooser and by the
    * FileNameExtensionFilter of the Swing chooser.
    */
   final static String[] EXTENSIONS = new String[]{
      new ObfuscatedString(new long[]{7167192751254097461L, -137987270059114089L}).toString(),
      new ObfuscatedString(new long[]{6758847244407902986L, -586873921406129469L}).toString(),
      new ObfuscatedString(new long[]{-300849161253500720L, -3242984106636579458L}).toString()};
   /**
    * The label and message texts below are filled once by the static initializer from the resource
    * bundle for AppInfo.locale. They hold null until it runs.
    */
   private static String TITLE;
   private static String PROMPT;
   private static String CHECKBOX_TEXT;
   private static String BROWSE_TEXT;
   private static String SKIP_TEXT;
   private static String CANCEL_TEXT;
   private static String CONFIRM_TEXT;
   /**
    * Fields without private are read from the task classes in this package, which write them into
    * statusLabel.
    */
   static String FILE_CHOOSER_TITLE;
   static String FILTER_DESCRIPTION;
   private static String INVALID_FORMAT;
   private static String STATUS_CHECKING;
   static String STATUS_OK;
   private static String STATUS_WAITING;
   private static String STATUS_EXPIRED;
   private static String STATUS_REVOKED;
   private static String STATUS_MISMATCH;
   private static String STATUS_LIMIT;
   private static String STATUS_UNKNOWN;
   static String HOST_MISMATCH;
   static String EMPTY_INPUT_ERROR;
   static String FILE_MISSING;
   static String WARNING_TEXT;
   static String REQUEST_ERROR;
   static String PROCESSING;
   static String NETWORK_ERROR;
   static String SIGNATURE_INVALID;
   static String VERSION_MISMATCH;
   static String DATE_INVALID;
   static String CHECKSUM_FAILED;
   static String LICENSE_LIMIT;
   static String LICENSE_DISABLED;
   static String ACCOUNT_LOCKED;
   static String SERVER_ERROR;
   static String SERVICE_UNAVAILABLE;
   static String UNKNOWN_ERROR;
   static String PLACEHOLDER;
   /**
    * True once the current input has passed its check. Together with agreeBox it gates
    * confirmButton through refreshConfirmState.
    */
   boolean inputValid = false;
   /**
    * The LicenseManager that a result task accepted, either directly or after an OK recheck. It
    * stays null until then.
    */
   LicenseManager parsedResult = null;
   /**
    * Starts as a single space so that the status row keeps one text line of height before any
    * message is shown.
    */
   JLabel statusLabel = new JLabel(" ");
   private JCheckBox agreeBox;
   private JButton confirmButton;
   /**
    * In mode 1 the file content is read and checked. Any other value makes checkLicenseFile accept
    * every non-empty path.
    */
   int mode;

   static {
      // getBundle sits outside the try below, so a missing bundle surfaces as a failure of class
      // initialisation instead of reaching the exit in the catch.
      ResourceBundle bundle = ResourceBundle.getBundle(
         new ObfuscatedString(new long[]{229913744928565974L, 603118666180628609L}).toString(),
         AppInfo.locale);

      // A missing key makes getString throw, and the catch then prints a message and ends the
      // process with status 0. Because of this the dialog is never built with a null text.
      try {
         TITLE = bundle.getString(
            new ObfuscatedString(new long[]{1197880481951686208L, -4259834555564080198L, -2681784519047340029L,
               779714458077941801L}).toString()
         );
         PROMPT = bundle.getString(
            new ObfuscatedString(new long[]{4210421322620338987L, 3449974210335686660L, -2759319184607055435L,
               6034910350426758041L}).toString()
         );
         CHECKBOX_TEXT = bundle.getString(
            new ObfuscatedString(new long[]{69133393338253732L, -1283139129760531341L, 2986320907307623578L,
               -6911578235867788516L}).toString()
         );
         BROWSE_TEXT = bundle.getString(
            new ObfuscatedString(new long[]{-2100984545498021438L, 6228413709752440248L, 3612102283844709816L,
               -1617589217448835928L}).toString()
         );
         SKIP_TEXT = bundle.getString(
            new ObfuscatedString(new long[]{-237056881011629213L, 2954389145330905724L, 4944929528006397844L,
               -7233896445481185515L}).toString()
         );
         CANCEL_TEXT = bundle.getString(
            new ObfuscatedString(new long[]{-4605798191956593612L, -5948887743144111109L, 834612853196836109L,
               1453892872374049828L}).toString()
         );
         CONFIRM_TEXT = bundle.getString(
            new ObfuscatedString(new long[]{2922252262105922902L, -2699201808009246230L, -422301440437600282L,
               2163309126806747553L}).toString()
         );
         FILE_CHOOSER_TITLE = bundle.getString(
            new ObfuscatedString(new long[]{-1008507961588356045L, -3649107551039555819L, 730179891893093701L,
               3319202027612153707L}).toString()
         );
         FILTER_DESCRIPTION = bundle.getString(
            new ObfuscatedString(new long[]{-4421938136715123956L, 4111751358162793343L, -5785486208638725133L,
               8289540081083958298L, 5036174242232259006L}).toString()
         );
         INVALID_FORMAT = bundle.getString(
            new ObfuscatedString(new long[]{5282531503388703109L, -869977659570542677L, 8086804709280291474L,
               -8408456752542586232L, -1566108428521590893L, 2179800585507307310L}).toString()
         );
         STATUS_CHECKING = bundle.getString(
            new ObfuscatedString(new long[]{-347889107143034017L, -9050740625510701225L, 7995732136936829937L,
               4507871334419399102L, -944396840864744367L}).toString()
         );
         STATUS_OK = bundle.getString(
            new ObfuscatedString(new long[]{-6544079159243846359L, -2523287641110207501L, -6347255995103711297L,
               49497550020027183L}).toString()
         );
         STATUS_WAITING = bundle.getString(
            new ObfuscatedString(new long[]{1929791617044401638L, 7978697118231251812L, -6837497990213304330L,
               1022625255863114514L}).toString()
         );
         STATUS_EXPIRED = bundle.getString(
            new ObfuscatedString(new long[]{7787221248890996937L, 3193000549769553234L, -4065561331613790089L,
               1027892937671930244L, 3191819417826371069L, -1609153173546321456L}).toString()
         );
         STATUS_REVOKED = bundle.getString(
            new ObfuscatedString(new long[]{2152256125866154988L, -3520977803536601467L, 2931663991765203738L,
               -3732661807628908537L, 8875180403077727243L}).toString()
         );
         STATUS_MISMATCH = bundle.getString(
            new ObfuscatedString(new long[]{-2282067307039866625L, 646212803122853806L, 1438005167383465388L,
               -2717682460189110736L, -360626275862675010L}).toString()
         );
         STATUS_LIMIT = bundle.getString(
            new ObfuscatedString(new long[]{2330260112208674520L, 5275369616316203270L, -2384968524352347255L,
               -5701676269182206865L, -3818984208163893549L}).toString()
         );
         STATUS_UNKNOWN = bundle.getString(
            new ObfuscatedString(new long[]{-6600427076840486839L, -5501124466827805667L, 5947708226508227007L,
               658255026699625383L, 980290359867290164L}).toString()
         );
         HOST_MISMATCH = bundle.getString(
            new ObfuscatedString(new long[]{-197190191338826305L, 2714488705064804055L, -4681433083729883026L,
               1398823796151948644L, 1392857306819818507L}).toString()
         );
         EMPTY_INPUT_ERROR = bundle.getString(
            new ObfuscatedString(new long[]{-6485652859892474660L, -5713704678305563508L, 6718267783047349535L,
               8424810914929372466L, -72687081270438529L}).toString()
         );
         FILE_MISSING = bundle.getString(
            new ObfuscatedString(new long[]{-4970560227691701293L, 7255097527407872349L, -2780145018247166275L,
               -5328819360764016000L, -4039065826859489833L}).toString()
         );
         WARNING_TEXT = bundle.getString(
            new ObfuscatedString(new long[]{4835811650853224502L, 345705986261446390L, -1042519056025054701L,
               -4756797805235971596L, 7281739192906956302L}).toString()
         );
         REQUEST_ERROR = bundle.getString(
            new ObfuscatedString(new long[]{7743118782268473839L, -2918053951551590169L, -7914831945204620985L,
               2542953791849118255L, -4754166392626528892L}).toString()
         );
         PROCESSING = bundle.getString(
            new ObfuscatedString(new long[]{4343103971608565316L, -1893274230664974917L, -8548392399319076097L,
               -4663689014906600223L, -1210937015237364413L, 8733716792967977019L}).toString()
         );
         SIGNATURE_INVALID = bundle.getString(
            new ObfuscatedString(new long[]{-222823575616693601L, -2013692699306424256L, -4631733978521244399L,
               6614935762227203080L, 4877368379042429301L, 7756529617081570759L}).toString()
         );
         VERSION_MISMATCH = bundle.getString(
            new ObfuscatedString(new long[]{-2015326414086540048L, 3958060723021269279L, -5545148412553221219L,
               7378465403393977892L, -3877908344672475889L, 420591451358082350L}).toString()
         );
         DATE_INVALID = bundle.getString(
            new ObfuscatedString(new long[]{5784566706531571064L, 3793078859858657848L, -8793451150263188563L,
               5330017653471878259L, -6270003900149776237L, 6436940623782907022L,
               -1028807990816614218L}).toString()
         );
         CHECKSUM_FAILED = bundle.getString(
            new ObfuscatedString(new long[]{7872836648930490185L, -8009008676657153201L, 5886629061696871316L,
               657237462257891521L, 3825066750252669809L, 6668837239448714939L, 2956211496756953570L,
               4035011650748794849L}).toString()
         );
         // Looked up only so that a missing key fails here
         bundle.getString(
            new ObfuscatedString(new long[]{-1495945133112776441L, -3652441242000519394L, 8008640996065501863L,
               495677271771057860L, 4285421344675662125L, 579636908080901612L}).toString()
         );
         LICENSE_LIMIT = bundle.getString(
            new ObfuscatedString(new long[]{-97132737552681015L, 6434503782906429286L, 7922039796391595401L,
               -8207535595159359928L, 5706185159975268776L, -8610059185219772641L,
               6503348742605329229L}).toString()
         );
         LICENSE_DISABLED = bundle.getString(
            new ObfuscatedString(new long[]{6012093028003340123L, 1308333816632985750L, -2779450151059327777L,
               45376933349478210L, 5481133412620741158L, -8934268387750004860L, -6836148700211290168L}).toString()
         );
         ACCOUNT_LOCKED = bundle.getString(
            new ObfuscatedString(new long[]{-276649220418829646L, -6963714996245560816L, -3830903341462062843L,
               7883515111289424366L, 7504396986975079440L, 5540722568273176251L}).toString()
         );
         SERVICE_UNAVAILABLE = bundle.getString(
            new ObfuscatedString(new long[]{5398190523712724672L, 5683080999654919417L, -6688068392098827483L,
               -1266282295160632664L, -699545404235847890L}).toString()
         );
         SERVER_ERROR = bundle.getString(
            new ObfuscatedString(new long[]{2942550701059129587L, 4255909396654780667L, 6994769345375814120L,
               -5846613906278579571L, -4960358596440164034L, -3575518777401884510L,
               144836842087600989L}).toString()
         );
         UNKNOWN_ERROR = bundle.getString(
            new ObfuscatedString(new long[]{-8753455575021216579L, -2743023956384799274L, 8699146009708254253L,
               3030039628700881880L, -7587216002572581263L, -6073976518479740907L}).toString()
         );
         NETWORK_ERROR = bundle.getString(
            new ObfuscatedString(new long[]{5398190523712724672L, 5683080999654919417L, -6688068392098827483L,
               -1266282295160632664L, -699545404235847890L}).toString()
         );
         // Looked up only so that a missing key fails here
         bundle.getString(
            new ObfuscatedString(new long[]{-4802272098575318206L, 4323118579200615701L, -4468633072591375443L,
               -4411400629736078264L, 7796904580943813122L}).toString()
         );
         // Unlike the other texts, PLACEHOLDER is built directly and not looked up in the bundle.
         PLACEHOLDER = new ObfuscatedString(new long[]{-7186763961239915518L, -1201189959065131573L,
            -6711838128284819093L, -6506875350774818104L}).toString();
      } catch (Exception e) {
         System.out.println(
            new ObfuscatedString(new long[]{1460570361454954656L, -5629739324827495341L, 3788026127996131665L,
               -7268424467862364349L, -2768432954195666622L, 4171139102487781763L}).toString()
         );
         System.exit(0);
      }
   }

   /**
    * Private, so show is the only way in. The dialog is modal over owner and titled with TITLE,
    * which means the static initializer must already have run.
    */
   private LicenseFileDialog(JFrame owner, int mode) {
      super(owner, TITLE, true);
      this.mode = mode;
      JFrame ownerFrame = owner;
      LicenseFileDialog dialog = this;
      dialog.setLayout(new BorderLayout());
      dialog.setResizable(false);
      // Value 0 is DO_NOTHING_ON_CLOSE. The close box therefore does nothing by itself, and
      // ExitOnCloseListener decides what happens.
      dialog.setDefaultCloseOperation(0);
      dialog.addWindowListener(new ExitOnCloseListener(dialog));
      JPanel content;
      (content = new JPanel()).setLayout(new BoxLayout(content, 1));
      content.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
      dialog.add(content, "Center");
      // An invisible strut Sizes.DIALOG_WIDTH wide and 1 pixel high. It sets the content's minimum
      // width so that pack does not shrink the dialog to its widest row.
      content.add(Box.createRigidArea(new Dimension(Sizes.DIALOG_WIDTH, 1)));
      JPanel promptRow;
      (promptRow = new JPanel()).setLayout(new BoxLayout(promptRow, 0));
      JLabel promptLabel;
      (promptLabel = new JLabel(PROMPT)).setAlignmentX(0.0F);
      promptRow.add(promptLabel);
      promptRow.add(Box.createHorizontalGlue());
      content.add(promptRow);
      JPanel fileRow;
      (fileRow = new JPanel()).setLayout(new BoxLayout(fileRow, 0));
      content.add(fileRow);
      JTextField fileField = new JTextField();
      fileField.setAlignmentX(0.0F);
      // The field gets listeners for Enter, for focus changes and for every edit of its document.
      // Each receives the dialog and the field, so input is followed as it changes.
      fileField.addActionListener(new ActionTextListener(dialog, fileField));
      fileField.addFocusListener(new TextFieldFocusListener(dialog, fileField));
      fileField.getDocument().addDocumentListener(new TextFieldDocumentListener(dialog, fileField));
      fileRow.add(fileField);
      fileRow.add(Box.createHorizontalGlue());
      JButton browseButton;
      (browseButton = new JButton(new BrowseFileAction(dialog, BROWSE_TEXT, ownerFrame, fileField))).setAlignmentX(1.0F);
      fileRow.add(browseButton);
      JPanel statusRow;
      (statusRow = new JPanel()).setLayout(new BoxLayout(statusRow, 0));
      statusRow.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
      // Red is the default colour of status messages. Only an OK status switches it to black.
      dialog.statusLabel.setForeground(Color.red);
      dialog.statusLabel.setAlignmentX(0.0F);
      statusRow.add(dialog.statusLabel);
      statusRow.add(Box.createHorizontalGlue());
      content.add(statusRow);
      JPanel optionRow;
      (optionRow = new JPanel()).setLayout(new BoxLayout(optionRow, 0));
      optionRow.add(Box.createHorizontalGlue());
      content.add(optionRow);
      // The agreement box runs an InvokeAction built from the dialog and CHECKBOX_TEXT.
      dialog.agreeBox = new JCheckBox(new InvokeAction(dialog, CHECKBOX_TEXT));
      dialog.agreeBox.setAlignmentX(0.5F);
      optionRow.add(dialog.agreeBox);
      JButton skipButton;
      (skipButton = new JButton(new HelpAction(dialog, SKIP_TEXT))).setAlignmentX(1.0F);
      optionRow.add(skipButton);
      JPanel buttonRow;
      (buttonRow = new JPanel()).setLayout(new BoxLayout(buttonRow, 0));
      content.add(buttonRow);
      buttonRow.add(Box.createHorizontalGlue());
      dialog.confirmButton = new JButton(new CopyFileAction(dialog, CONFIRM_TEXT, fileField));
      // Starts disabled, and from here on only refreshConfirmState changes it.
      dialog.confirmButton.setEnabled(false);
      JButton cancelButton = new JButton(new ExitAction(dialog, CANCEL_TEXT));
      // On macOS the confirm button goes after Cancel, at the right. Elsewhere it comes first.
      if (AppInfo.isMac) {
         buttonRow.add(cancelButton);
         buttonRow.add(dialog.confirmButton);
      } else {
         buttonRow.add(dialog.confirmButton);
         buttonRow.add(cancelButton);
      }

      // pack sizes the dialog before its size is read for centring. For example, a 1920×1080
      // screen and a 520×210 dialog give x = 700 and y = 435. Integer division drops half pixels.
      dialog.pack();
      int width = dialog.getWidth();
      int height = dialog.getHeight();
      Dimension screenSize;
      int x = ((screenSize = Toolkit.getDefaultToolkit().getScreenSize()).width - width) / 2;
      int y = (screenSize.height - height) / 2;
      dialog.setLocation(new Point(x, y));
   }

   /**
    * Call this after every change to inputValid or to the agreement box, because the button does
    * not follow either one by itself.
    */
   final void refreshConfirmState() {
      this.confirmButton.setEnabled(this.inputValid && this.agreeBox.isSelected());
   }

   /**
    * Joins the lines with '\n' after every line, so the result always ends in '\n' when the file
    * has lines. "\r\n" endings become "\n", and an empty file gives "". Bytes that are not valid
    * in charset make readAllLines throw an IOException.
    */
   private static String readFileText(File file, Charset charset) throws IOException {
      List lines = Files.readAllLines(file.toPath(), charset);
      StringBuilder text = new StringBuilder();
      Iterator iterator = lines.iterator();

      while (iterator.hasNext()) {
         String line = (String)iterator.next();
         text.append(line);
         text.append('\n');
      }

      return text.toString();
   }

   /**
    * Maps a check status to its label text. Only the first case sets the color (black); the others
    * keep the current color, so callers set red beforehand. Constants without a case fall to
    * STATUS_UNKNOWN.
    */
   void showStatus(Layout status) {
      switch (status) {
         case OK:
            this.statusLabel.setForeground(Color.black);
            this.statusLabel.setText(STATUS_OK);
            return;
         case CHECKING:
            this.statusLabel.setText(STATUS_CHECKING);
            return;
         case INVALID:
            this.statusLabel.setText(INVALID_FORMAT);
            return;
         case WAITING:
            this.statusLabel.setText(STATUS_WAITING);
            return;
         case EXPIRED:
            this.statusLabel.setText(STATUS_EXPIRED);
            return;
         case REVOKED:
            this.statusLabel.setText(STATUS_REVOKED);
            return;
         case MISMATCH:
            this.statusLabel.setText(STATUS_MISMATCH);
            return;
         case LIMIT:
            this.statusLabel.setText(STATUS_LIMIT);
            return;
         default:
            this.statusLabel.setText(STATUS_UNKNOWN);
      }
   }

   /**
    * Text shorter than 100 characters is loaded as a key, and longer text as a full licence.
    * readFileText adds a final '\n', so a one-line file of 99 characters arrives as 100 and goes
    * to loadText.
    */
   private static LicenseManager parseLicense(String licenseText) {
      LicenseManager manager = Codex.createLicenseManager(true);
      if (licenseText.length() < 100) {
         manager.loadKey(licenseText);
      } else {
         manager.loadText(licenseText);
      }

      return manager;
   }

   /**
    * setVisible(true) on a modal dialog blocks until the dialog closes, so the owner's menu bar
    * stays disabled for exactly that time. An owner passed here must have a menu bar set, since
    * getJMenuBar is dereferenced.
    */
   public static void show(JFrame owner, int mode) {
      JDialog dialog = new LicenseFileDialog(owner, mode);
      if (owner != null) {
         owner.getJMenuBar().setEnabled(false);
      }

      dialog.setVisible(true);
      if (owner != null) {
         owner.getJMenuBar().setEnabled(true);
      }
   }

   /**
    * Lets the user pick a licence file, starting in directory (null for the default one): the
    * native FileDialog with ExtensionFilenameFilter on macOS, a JFileChooser filtered on EXTENSIONS
    * elsewhere.
    *
    * @return the chosen file, or null when the choice was cancelled
    */
   static File browseFile(JFrame owner, String directory) {
      if (AppInfo.isMac) {
         FileDialog chooser = new FileDialog(owner, FILE_CHOOSER_TITLE, FileDialog.LOAD);
         chooser.setDirectory(directory);
         chooser.setFilenameFilter(new ExtensionFilenameFilter());
         chooser.setVisible(true);
         // getFile is null when the user cancels. Otherwise the file is rebuilt from the directory
         // and name that the dialog reports.
         return chooser.getFile() == null ? null : new File(chooser.getDirectory(), chooser.getFile());
      }
      JFileChooser chooser = new JFileChooser(directory);
      chooser.setDialogTitle(FILE_CHOOSER_TITLE);
      chooser.setFileFilter(new FileNameExtensionFilter(FILTER_DESCRIPTION, EXTENSIONS));
      // Any result other than APPROVE_OPTION, whether cancel or error, yields null.
      return chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
   }

   /**
    * Sets inputValid and the status text for path and then refreshes the confirm button. A null or
    * empty path clears the status to a blank and marks the input invalid. In mode 1 a read failure
    * is reported through ErrorReporter and leaves text null, so it ends in the same branch as an
    * empty file and shows EMPTY_INPUT_ERROR. Outside mode 1 the file is neither opened nor checked
    * for existence.
    */
   static void checkLicenseFile(LicenseFileDialog dialog, String path) {
      // Both null and "" give no file, so both fall into the blank-status branch.
      File file = path != null && path.length() != 0 ? new File(path) : null;
      if (file == null) {
         dialog.statusLabel.setText(" ");
         dialog.inputValid = false;
      } else if (dialog.mode == 1) {
         String text = null;
         try {
            text = readFileText(file, StandardCharsets.UTF_8);
         } catch (IOException e) {
            ErrorReporter.report(e.getMessage());
         }

         if (text != null && text.length() != 0) {
            // Reset before the check, so confirm stays disabled until a result task marks the
            // input valid.
            dialog.inputValid = false;
            if (text == null) {
               dialog.statusLabel.setText(" ");
            } else {
               // Set red first, because showStatus changes the colour only for OK. Every other
               // status is therefore shown in red.
               dialog.statusLabel.setForeground(Color.red);
               LicenseManager manager = parseLicense(text);
               CheckResult result = manager == null ? null : manager.check();
               // A missing manager or a missing check result is shown as INVALID, the same as a
               // malformed file.
               Layout status = result == null ? Layout.INVALID : result.getStatus();
               dialog.showStatus(status);
               if (status == Layout.OK) {
                  // Queued on the event thread, so it runs after this call returns. The refresh
                  // below therefore still sees inputValid as false.
                  SwingUtilities.invokeLater(new ResultDisplayTask(dialog, manager, result));
               }
            }

            dialog.refreshConfirmState();
         } else {
            dialog.statusLabel.setForeground(Color.red);
            dialog.statusLabel.setText(EMPTY_INPUT_ERROR);
            dialog.inputValid = false;
         }
      } else {
         // Any non-empty path counts as valid here, and the status shows STATUS_OK in black.
         dialog.statusLabel.setForeground(Color.black);
         dialog.statusLabel.setText(STATUS_OK);
         dialog.inputValid = true;
      }

      dialog.refreshConfirmState();
   }

   /**
    * Works like browseFile, but it sets no title on the Swing chooser and makes the native dialog
    * application-modal. Here 0 is FileDialog.LOAD and 0 is JFileChooser.APPROVE_OPTION. Returns
    * null when the user cancels.
    */
   static File chooseFile(JFrame owner, String directory) {
      File file;
      if (AppInfo.isMac) {
         FileDialog fileDialog;
         (fileDialog = new FileDialog(owner, FILE_CHOOSER_TITLE, 0)).setDirectory(directory);
         fileDialog.setFilenameFilter(new ExtensionFilenameFilter());
         fileDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         fileDialog.setVisible(true);
         String fileName;
         if ((fileName = fileDialog.getFile()) != null) {
            return new File(fileDialog.getDirectory(), fileName);
         }

         file = null;
      } else {
         JFileChooser chooser = new JFileChooser(directory);
         chooser.setFileFilter(new FileNameExtensionFilter(FILTER_DESCRIPTION, EXTENSIONS));
         if (chooser.showOpenDialog(owner) == 0) {
            return chooser.getSelectedFile();
         }

         file = null;
      }

      return file;
   }
}
