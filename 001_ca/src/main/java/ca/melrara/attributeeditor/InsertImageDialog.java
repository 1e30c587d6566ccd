package ca.melrara.attributeeditor;

import ca.melrara.dita.DocumentLoader;
import ca.melrara.editor.ContentEditor;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.PluginManager;
import ca.melrara.validation.UriValidator;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Displays a dialog for the user to troll through their file system and select
 * an image to insert into their document.  This dialog also asks the user how
 * the image should be placed in the DOM hierarchy (inline, blocked, aligned).
 */
public class InsertImageDialog extends JDialog {
	/**
	 * insertImage returns false when this is null.
	 */
	private final MainFrame owner;

	// The localized strings

	private static final String title;			// The title of the window
	private static final String uriLabelText;	// The label for the URI field
	private static final String browseText;		// The "Browse..." button label
	private static final String browseLocalText;
	private static final String browseRemoteText;
	private static final String placementLabelText;		// The label for the placement field
	private static final String alignmentLabelText;		// The label for the alignment field
	private static final String okText;			// The OK button label
	private static final String cancelText;		// The Cancel button label
	private static final String inlineText;		// The "inline" placement option
	static final String breakText;				// The "break" placement option
	private static final String leftText;		// The "left" alignment option
	private static final String rightText;		// The "right" alignment option
	private static final String centerText;	// The "center" alignment option
	private static final String absoluteText;	// The "absolute" path option
	private static final String relativeText;	// The "relative" path option
	private static final String pathText;		// The "Path:" label
	static final String chooserTitle;			// The title of the open file dialog
	static {
		// The strings are loaded once per class from UIBundle in AppInfo.locale. A missing key
		// throws MissingResourceException while the class is being initialized.
		ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
		title = bundle.getString("insertImage.title");
		uriLabelText = bundle.getString("insertImage.label.uri");
		browseText = bundle.getString("license.button.browse");
		browseLocalText = bundle.getString("insertImage.button.browseLocal");
		browseRemoteText = bundle.getString("insertImage.button.browseRemote");
		placementLabelText = bundle.getString("insertImage.label.placement");
		alignmentLabelText = bundle.getString("insertImage.label.alignment");
		okText = bundle.getString("insertImage.button.ok");
		cancelText = bundle.getString("insertImage.button.cancel");
		inlineText = bundle.getString("insertImage.label.inline");
		breakText = bundle.getString("insertImage.label.break");
		leftText = bundle.getString("insertImage.label.left");
		rightText = bundle.getString("insertImage.label.right");
		centerText = bundle.getString("insertImage.label.center");
		absoluteText = bundle.getString("insertImage.label.absolute");
		relativeText = bundle.getString("insertImage.label.relative");
		pathText = bundle.getString("insertImage.label.path");
		chooserTitle = bundle.getString("insertImage.chooser.title");
	} // end static initializer

	/**
	 * Creates the window to prompt the user for file and placement information.
	 * @param w The frame that is to own this window.
	 */
	private InsertImageDialog(MainFrame w) {
		super(w, title, true);
		owner = w;
		EditorPane document = w.getActiveDocument();
		URI file = document.getDocumentLocation();
		// When a plugin is present, the local button is relabelled and the remote browse button is
		// shown.
		boolean remote = PluginManager.getInstance().getPlugin() != null;
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		add(panel);

		JPanel row1 = new JPanel(new GridBagLayout());
		panel.add(row1);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 0;

		JLabel uriLabel = new JLabel(uriLabelText);
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;
		row1.add(uriLabel, constraints);

		ValidatedTextField uriField = new ValidatedTextField(new UriValidator(false));
		uriField.setColumns(20);
		constraints.gridx = 1;
		constraints.gridwidth = 3;
		constraints.weightx = 0.8;
		row1.add(uriField, constraints);

		JButton browse = new JButton(remote ? browseLocalText : browseText);
		// Places the browse button just past the field, at column 1 + 3 = 4.
		constraints.gridx += constraints.gridwidth;
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;
		row1.add(browse, constraints);

		// Create a new row for the (absolute/relative) path portion

		constraints.gridy++;

		// Create the (disabled) label.

		JLabel pathLabel = new JLabel(pathText);
		pathLabel.setEnabled(false);
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		row1.add(pathLabel, constraints);

		// Add a disabled radio button for the absolute path option.  It is
		// selected when the current document has no location.

		JRadioButton absolutePathOption = new JRadioButton(absoluteText);
		absolutePathOption.setEnabled(false);
		// The selection is fixed here from whether the document has a location. ImageUriFieldListener
		// only enables or disables these buttons.
		absolutePathOption.setSelected(file == null);
		constraints.gridx = 1;
		row1.add(absolutePathOption, constraints);

		// Add a disabled radio button for the relative path option.  It is
		// selected when the current document has a location.

		JRadioButton relativePathOption = new JRadioButton(relativeText);
		relativePathOption.setSelected(!absolutePathOption.isSelected());
		relativePathOption.setEnabled(false);
		constraints.gridx = 2;
		row1.add(relativePathOption, constraints);

		JButton browseRemote = new JButton(browseRemoteText);
		// gridx is still 2 and gridwidth is 1, so this lands in column 2 + 1 + 1 = 4, below the
		// browse button.
		constraints.gridx += constraints.gridwidth + 1;
		constraints.gridwidth = 1;
		constraints.weightx = 0.1;
		row1.add(browseRemote, constraints);
		browseRemote.setVisible(remote);

		// Bundle the (absolute/relative) buttons into a group
		ButtonGroup group = new ButtonGroup();
		group.add(absolutePathOption);
		group.add(relativePathOption);

		// Create a new row for the placement portion

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		row1.add(new JLabel(placementLabelText), constraints);

		// The empty first item means no placement. insertImage maps it, like any unrecognized
		// text, to an empty attribute value.
		JComboBox placement = new JComboBox(new Object[] {
			"",
			inlineText,
			breakText
		});
		constraints.gridx = 1;
		constraints.gridwidth = 3;
		row1.add(placement, constraints);

		// Create a new row for the alignment portion

		constraints.gridy++;
		JLabel alignmentLabel = new JLabel(alignmentLabelText);
		alignmentLabel.setEnabled(false);
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		row1.add(alignmentLabel, constraints);

		// Starts disabled because the initial placement is empty. PlacementListener enables it
		// only for the break option.
		JComboBox alignment = new JComboBox(new Object[] {
			"",
			leftText,
			rightText,
			centerText
		});
		alignment.setEnabled(false);
		constraints.gridx = 1;
		constraints.gridwidth = 3;
		row1.add(alignment, constraints);

		// Create a new row to hold the OK and Cancel buttons.  The Cancel
		// button is always enabled.  The OK button is initially disabled,
		// but will be enabled if the URI field holds valid text.

		JPanel row2 = new JPanel();
		row2.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		panel.add(row2);
		row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));

		JButton okButton = new JButton(okText);
		okButton.setEnabled(false);
		JButton cancelButton = new JButton(cancelText);
		row2.add(Box.createHorizontalGlue());
		// On the Mac, Cancel comes before OK; on other platforms OK comes first.
		row2.add(AppInfo.isMac ? cancelButton : okButton);
		row2.add(AppInfo.isMac ? okButton : cancelButton);

		// Add action to the placement options. The alignment controls are only
		// enabled when the element is placed on a line by itself.

		placement.addActionListener(new PlacementListener(this, placement, alignment, alignmentLabel));

		// Add action to the URI field.  The OK button is enabled only while
		// the URI field holds a valid value.  The path controls are disabled
		// when that field no longer holds valid URI text.

		uriField.addValidityListener(new ImageUriFieldListener(this, okButton, file, pathLabel, absolutePathOption, relativePathOption));

		// Add actions to the buttons.  The OK button passes the URI and
		// placement info. to the editor for processing.  The Cancel button
		// causes the dialog to be disposed.

		browse.addActionListener(new BrowseLocalListener(this, w, uriField));
		browseRemote.addActionListener(new BrowseRemoteListener(this, w, uriField));
		cancelButton.addActionListener(new CloseDialogListener(this));
		// absolutePathOption's enabled state tells insertImage whether the path options apply, and
		// its selection tells it which form to use.
		okButton.addActionListener(new InsertImageOkListener(this, file, uriField, placement, alignment, absolutePathOption));

		// Center the dialog within the owner (or on the screen if the
		// window doesn't have an owner).

		pack();
		int width = getWidth();
		int height = getHeight();
		int x, y;
		if (w == null) {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			x = (d.width - width) / 2;
			y = (d.height - height) / 2;
			setLocation(new Point(x, y));
		} // end if
		else {
			Dimension d = w.getSize();
			x = w.getX() + (d.width - width) / 2;
			y = w.getY() + (d.height - height) / 2;
			setLocation(new Point(x, y));
		} // end else
		setResizable(false);
	} // end constructor

	/**
	 * Opens the specified location and inserts the appropriate image element.
	 * @param base The current document's location.
	 * @param location The location to open (absolute or relative).
	 * @param placement The placement option (inline, break or empty).
	 * @param alignment The alignment option (left, center, right or empty).
	 * @param allowRelative whether or not relative path options can be used.
	 * @param absolute whether the absolute or relative path should be used.
	 * @return <code>true</code> if the image was placed, <code>false</code>
	 * if the location is invalid, no document is open or the document's
	 * parent location can't be found.
	 */
	final boolean insertImage(URI base, String location, String placement, String alignment, boolean allowRelative, boolean absolute) {
		if (owner == null)
			return false;

		// Map the localized placement option to its attribute value.

		String place = inlineText.equals(placement) ? "inline" : breakText.equals(placement) ? "break" : "";
		String align = "";

		// If the placement is a break, specific alignments can be used.

		if ("break".equals(place)) {
			if (rightText.equals(alignment))
				align = "right";
			else if (leftText.equals(alignment))
				align = "left";
			else if (centerText.equals(alignment))
				align = "center";
		} // end if

		// Create a URI from the text in the URI field, potentially converting
		// the text from a local file into a URI.  If the URI is invalid, the
		// insert fails.

		URI uri;

		// Text that is not URI syntax, such as a Windows path containing backslashes, is tried
		// again as a local file path.
		try {
			uri = new URI(location);
		} // end try
		catch (URISyntaxException e) {
			try {
				uri = (new File(location)).toURI();
			} // end if
			catch (Exception e2) {
				return false;
			} // end catch
		} // end catch

		// If the path options apply and the document has a location, make a
		// relative URI absolute against the document's parent when the
		// absolute path is wanted, or make an absolute URI relative to it
		// otherwise.  If the parent can't be found, the insert fails.

		if (allowRelative && base != null) {
			URI parent = DocumentLoader.getParentUri(base);
			if (parent == null)
				return false;
			// An absolute URI under the absolute option, or a relative one under the relative
			// option, is kept as entered.
			if (absolute && !uri.isAbsolute()) {
				uri = parent.resolve(uri);
			} // end if
			else if (!absolute && uri.isAbsolute())
				uri = DocumentLoader.relativize(parent, uri);
		} // end if

		// The image goes into whichever document is active when the insert runs.
		ContentEditor editor = owner.getActiveDocument().interaction;
		editor.insertImage(uri, place, align);
		return true;
	} // end method insertImage()

	/**
	 * Displays a dialog to prompt the user to select a location for an added
	 * image file.
	 * @param w The window that will own th new dialog (<code>null</code> if
	 * the image is not to be added to any window).
	 */
	public static void show(MainFrame w) {
		assert w != null : w;
		// The dialog is modal, so setVisible blocks until the dialog is disposed. The menu bar
		// stays disabled for exactly that span.
		JDialog dialog = new InsertImageDialog(w);
		if (w != null)
			w.getJMenuBar().setEnabled(false);
		dialog.setVisible(true);
		if (w != null)
			w.getJMenuBar().setEnabled(true);
	} // end static method show()
} // end class InsertImageDialog
