package ca.melrara.attributeeditor;

import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ca.melrara.validation.ValidatedTextField;

/**
 * Watches the URI entry field for changes in validity.  The OK button follows
 * the validity; the path components are enabled only if the URI can be made
 * relative to the document location.
 */
final class ImageUriFieldListener implements ChangeListener {

	private JButton okButton;					// The OK button
	private URI baseUri;				// The document location
	private JLabel pathLabel;					// The Path: label (On the left of radio buttons)
	private JRadioButton absoluteButton;		// The absolute-url button
	private JRadioButton relativeButton;		// The relative-url button

	/**
	 * Constructs a listener that updates the state of various components as
	 * the validity of an image's URI changes.
	 * @param d The dialog to which the listener is attached.
	 * @param ok The OK button.
	 * @param base The base URI of the current document location (null if open
	 * document has no location).
	 * @param p The label for the path portion of the document location.
	 * @param a The absolute radio button.
	 * @param r The relative radio button.
	 */
	ImageUriFieldListener(InsertImageDialog d, JButton ok, URI base, JLabel p, JRadioButton a, JRadioButton r) {
		okButton = ok;
		baseUri = base;
		pathLabel = p;
		absoluteButton = a;
		relativeButton = r;
	} // end constructor

	/**
	 * Updates the enablement of various components as the validity of the
	 * URI changes.
	 * @param ev The change event from the URI field.
	 */
	@Override
	public final void stateChanged(ChangeEvent ev) {
		// The OK button follows validity alone, while the path controls also need a document
		// location.
		boolean uriValid = ((ValidatedTextField)ev.getSource()).isInputValid();
		okButton.setEnabled(uriValid);
		boolean likelyRelative = uriValid && baseUri != null;   // likely relative if URI is valid and doc location isn't null.
		if (likelyRelative) {
			try {
				// Only the scheme of the entered text is compared with the document's scheme. If
				// parsing fails, the current state is kept.
				URI location = new URI(((ValidatedTextField)ev.getSource()).getText());
				String scheme1 = location.getScheme();
				String scheme2 = baseUri.getScheme();
				if (scheme1 == null || scheme1.length() == 0) {             // no scheme: an absolute URI can't be made relative
					if (location.isAbsolute())
						likelyRelative = false;
				} // end if
				else if (!scheme2.equalsIgnoreCase(scheme1)) {    // different scheme type - can't be relative to document location
					likelyRelative = false;
				} // end else-if
			} // end try
			catch (Exception e) {
				// keep the current state
			} // end catch
		} // end if
		// The three path controls are always enabled or disabled together. Their selection is
		// never changed here.
		pathLabel.setEnabled(likelyRelative);
		absoluteButton.setEnabled(likelyRelative);
		relativeButton.setEnabled(likelyRelative);
	} // end method stateChanged()
} // end class ImageUriFieldListener
