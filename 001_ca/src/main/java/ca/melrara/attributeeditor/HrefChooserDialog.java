/*
 * Builds a modal, ownerless dialog in which the user types or browses for a link URI, and returns
 * the result through the static choose method. The constructor lays out a two-row grid (the URI
 * field with a browse button, then the absolute/relative choice with a remote browse button) plus
 * an OK/Cancel row. It hands the components to separate listener classes: UriFieldListener enables
 * OK and the absolute/relative controls as the text's validity changes, the browse listeners fill
 * the field, and OkListener receives the field. choose blocks in setVisible because the dialog is
 * modal, and then reads result.
 */
package ca.melrara.attributeeditor;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.PluginManager;
import ca.melrara.validation.UriValidator;
import ca.melrara.validation.ValidatedTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A modal dialog for choosing the URI of an `href`.
 */

public class HrefChooserDialog extends JDialog
{

  private static final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
  /**
   * Links the Escape entry in the root pane's input map to the CloseWindowAction in its action
   * map; the class-name prefix keeps it distinct from other keys in those maps.
   */
  private static String closeActionKey = HrefChooserDialog.class.getName() + ":WINDOW_CLOSING";
  private static final String title;
  private static final String uriLabel;
  private static final String browseLabel;
  private static final String browseLocalLabel;
  private static final String browseRemoteLabel;
  private static final String okLabel;
  private static final String cancelLabel;
  private static final String absoluteLabel;
  private static final String relativeLabel;
  private static final String pathLabel;
  /**
   * Package-private so BrowseReferencesListener can use it as the title of its file chooser.
   */
  static final String chooserTitle;

  static {
    final ResourceBundle resources;
    title = (resources = ResourceBundle.getBundle("UIBundle", AppInfo.locale)).getString("hrefChooser.title");
    uriLabel = resources.getString("hrefChooser.label.uri");
    browseLabel = resources.getString("license.button.browse");
    browseLocalLabel = resources.getString("hrefChooser.button.browseLocal");
    browseRemoteLabel = resources.getString("hrefChooser.button.browseRemote");
    okLabel = resources.getString("hrefChooser.button.ok");
    cancelLabel = resources.getString("hrefChooser.button.cancel");
    absoluteLabel = resources.getString("hrefChooser.label.absolute");
    relativeLabel = resources.getString("hrefChooser.label.relative");
    pathLabel = resources.getString("hrefChooser.label.path");
    chooserTitle = resources.getString("hrefChooser.chooser.title");
  }

  /**
   * Starts null and is read by choose after the dialog closes, so it stays null unless a listener
   * assigns it before then.
   */
  String result = null;

  private HrefChooserDialog(final Component context, final String initialValue, final URI base) {
    super((Frame)null, HrefChooserDialog.title, true);
    // With a plugin loaded, the first browse button is labelled for local files and the remote
    // browse button is shown; without one, the generic browse label is used and the remote button
    // is hidden.
    final boolean hasPlugin = PluginManager.getInstance().getPlugin() != null;
    final JPanel panel;
    (panel = new JPanel()).setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
    this.add(panel);
    final JPanel fields = new JPanel(new GridBagLayout());
    panel.add(fields);
    final GridBagConstraints constraints;
    (constraints = new GridBagConstraints()).fill = GridBagConstraints.HORIZONTAL;
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.gridwidth = 1;
    constraints.weightx = 0.1;
    fields.add(new JLabel(HrefChooserDialog.uriLabel), constraints);
    final ValidatedTextField uriField;
    (uriField = new ValidatedTextField(new UriValidator(this.rootPaneCheckingEnabled))).setColumns(20);
    uriField.setText(initialValue);
    constraints.gridx = 1;
    constraints.gridwidth = 3;
    constraints.weightx = 0.8;
    fields.add(uriField, constraints);
    final JButton browse = new JButton(hasPlugin ? HrefChooserDialog.browseLocalLabel : HrefChooserDialog.browseLabel);
    // gridx becomes 1 + 3 = 4, the column just past the URI field.
    constraints.gridx += constraints.gridwidth;
    constraints.gridwidth = 1;
    constraints.weightx = 0.1;
    fields.add(browse, constraints);
    constraints.gridy++;
    final JLabel path;
    (path = new JLabel(HrefChooserDialog.pathLabel)).setEnabled(false);
    constraints.gridx = 0;
    constraints.gridwidth = 1;
    fields.add(path, constraints);
    final JRadioButton relative, absolute;
    (absolute = new JRadioButton(HrefChooserDialog.absoluteLabel)).setSelected(base == null);
    absolute.setEnabled(false);
    constraints.gridx = 1;
    fields.add(absolute, constraints);
    (relative = new JRadioButton(HrefChooserDialog.relativeLabel)).setSelected(!absolute.isSelected());
    relative.setEnabled(false);
    constraints.gridx = 2;
    fields.add(relative, constraints);
    final JButton browseRemote = new JButton(HrefChooserDialog.browseRemoteLabel);
    // gridx is 2 + 1 + 1 = 4, so the remote button sits under the local browse button.
    constraints.gridx = constraints.gridx + constraints.gridwidth + 1;
    constraints.gridwidth = 1;
    constraints.weightx = 0.1;
    fields.add(browseRemote, constraints);
    browseRemote.setVisible(hasPlugin);
    final ButtonGroup group;
    (group = new ButtonGroup()).add(absolute);
    group.add(relative);
    final JPanel row2 = new JPanel();
    row2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    panel.add(row2);
    row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
    final JButton ok;
    (ok = new JButton(HrefChooserDialog.okLabel)).setEnabled(false);
    final JButton cancel = new JButton(HrefChooserDialog.cancelLabel);
    row2.add(Box.createHorizontalGlue());
    // On macOS Cancel comes before OK; other platforms put OK first.
    row2.add(AppInfo.isMac ? cancel : ok);
    row2.add(AppInfo.isMac ? ok : cancel);
    uriField.addValidityListener(new UriFieldListener(this, ok, base, path, absolute, relative));
    browse.addActionListener(new BrowseReferencesListener(this, base, relative, uriField));
    browseRemote.addActionListener(new BrowseUrisListener(this, base, uriField));
    cancel.addActionListener(new DisposeListener(this));
    ok.addActionListener(new OkListener(this, uriField));
    final CloseWindowAction dispose = new CloseWindowAction(this);
    final JRootPane root;
    (root = this.getRootPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(HrefChooserDialog.escapeKey, HrefChooserDialog.closeActionKey);
    root.getActionMap().put(HrefChooserDialog.closeActionKey, dispose);
    // A macOS client property that asks for the small window style.
    if (AppInfo.isMac) {
      root.putClientProperty("Window.style", "small");
    }
    this.pack();

    final int width, height, locationX, locationY;
    width = this.getWidth();
    height = this.getHeight();
    // Centres the dialog on the screen when there is no context component, and otherwise over the
    // context: a 400x150 dialog on a 1920x1080 screen lands at (760, 465).
    if (context == null) {
      final Dimension size;
      locationX = ((size = Toolkit.getDefaultToolkit().getScreenSize()).width - width) / 2;
      locationY = (size.height - height) / 2;
      this.setLocation(new Point(locationX, locationY));
    } else {
      final Dimension size;
      locationX = context.getX() + ((size = context.getSize()).width - width) / 2;
      locationY = context.getY() + (size.height - height) / 2;
      this.setLocation(new Point(locationX, locationY));
    }
    this.setResizable(false);
  }

  public static String choose(final Component context, final String initialLink, final URI base) {
    final HrefChooserDialog dialog;
    (dialog = new HrefChooserDialog(context, initialLink, base)).setVisible(true);
    return dialog.result;
  }

}
