/*
 * Reacts to validity changes of the href field. It enables OK whenever the text is valid, and
 * enables the path label and the absolute/relative buttons only when a base URI exists and the
 * text could be resolved against it.
 */
package ca.melrara.attributeeditor;

import ca.melrara.validation.ValidatedTextField;

import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class UriFieldListener implements ChangeListener
{

  private JButton okButton;
  private URI baseUri;
  private JLabel pathLabel;
  private JRadioButton absoluteButton;
  private JRadioButton relativeButton;

  UriFieldListener(
      final HrefChooserDialog owner, final JButton okButton, final URI baseUri,
      final JLabel pathLabel, final JRadioButton absoluteButton, final JRadioButton relativeButton
      )
  {
    this.okButton = okButton;
    this.baseUri = baseUri;
    this.pathLabel = pathLabel;
    this.absoluteButton = absoluteButton;
    this.relativeButton = relativeButton;
  }

  @Override
  public final void stateChanged(final ChangeEvent event) {
    final boolean isValid;
    this.okButton.setEnabled(isValid = ((ValidatedTextField)event.getSource()).isInputValid());
    boolean isRelative = isValid && (this.baseUri != null);
    if (isRelative) {
      // If parsing throws, isRelative keeps the true value it got from the validity check.
      try {
        final URI location;
        final String scheme = (location = new URI(((ValidatedTextField)event.getSource()).getText())).getScheme();
        final String baseScheme = this.baseUri.getScheme();
        // A path is only relative to the base when it has no scheme or shares the base's scheme.
        if ((scheme != null && scheme.length() != 0) || location.isAbsolute()) {
          if (!baseScheme.equalsIgnoreCase(scheme)) {
            isRelative = false;
          }
        } else {
          isRelative = true;
        }
      } catch (final Exception exception) {}
    }
    this.pathLabel.setEnabled(isRelative);
    this.absoluteButton.setEnabled(isRelative);
    this.relativeButton.setEnabled(isRelative);
  }

}
