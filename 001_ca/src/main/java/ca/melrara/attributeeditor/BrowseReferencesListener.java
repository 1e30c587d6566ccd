/*
 * Handles the local browse button of HrefChooserDialog. It opens a file chooser at the directory
 * remembered in user preferences, writes the chosen files into the URI field as a comma-separated
 * list, and stores the first file's folder for the next use. Whether each entry is relative or
 * absolute depends on the base URI and on the dialog's relative radio button, which is read at
 * click time.
 */
package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.dita.DocumentLoader;
import ca.melrara.validation.ValidatedTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.prefs.Preferences;

import javax.swing.JRadioButton;

/**
 * HrefChooserDialog listener for the finder button on the `href` text field.
 */

final class BrowseReferencesListener implements ActionListener
{

  private URI baseUri;
  private JRadioButton relativeButton;
  private ValidatedTextField uriField;

  BrowseReferencesListener(
      final HrefChooserDialog dialog,
      final URI baseUri,
      final JRadioButton relativeButton,
      final ValidatedTextField uriField
      )
  {
    this.baseUri = baseUri;
    this.relativeButton = relativeButton;
    this.uriField = uriField;
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    final Preferences preferences;
    String directory;
    final File location;
    location = (directory = (preferences = Preferences.userNodeForPackage(Codex.class)).get("references.directory", null)) == null ? null : new File(directory);
    // A stored directory that no longer exists or can't be read is dropped, so the chooser opens
    // at its default location.
    if (location != null && (!location.exists() || !location.canRead())) {
      directory = null;
    }
    final File[] references;
    if ((references = LocalFileChooser.chooseFiles(null, HrefChooserDialog.chooserTitle, 2, directory == null ? null : new File(directory))) != null && references.length > 0) {
      final StringBuilder buffer = new StringBuilder();
      for (int i = 0; i < references.length; i++) {
        if (this.baseUri != null && this.relativeButton.isSelected()) {
          // DocumentLoader makes each file relative to the base's parent URI; with three files the
          // text has two ", " separators and none trailing.
          buffer.append(DocumentLoader.relativize(DocumentLoader.getParentUri(this.baseUri), references[i].toURI()).toASCIIString());
        } else {
          buffer.append(references[i].toURI().toASCIIString());
        }
        if (i < references.length - 1) {
          buffer.append(", ");
        }
      }
      this.uriField.setText(buffer.toString());
      preferences.put("references.directory", references[0].getParent());
    }
  }

}
