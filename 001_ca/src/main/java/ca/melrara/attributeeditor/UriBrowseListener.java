/*
 * Fills the reference URI field from the CMS plugin's browser. It runs only when PluginManager
 * returns a plugin, and browsing starts at the active document's location. The chosen URIs are
 * joined with ", " into the text field. If there is no plugin, or nothing is chosen, the field is
 * left unchanged.
 */
package ca.melrara.attributeeditor;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.plugin.PluginManager;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

final class UriBrowseListener implements ActionListener {
    private MainFrame frame;
    private ValidatedTextField urlField;

    UriBrowseListener(InsertReferenceDialog insertReferenceDialog, MainFrame frame, ValidatedTextField urlField) {
        this.frame = frame;
        this.urlField = urlField;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        CodexCMSPlugin plugin = PluginManager.getInstance().getPlugin();
        if (plugin != null) {
            URI linkbase = frame.getActiveDocument().getDocumentLocation();
            // A null or empty result means nothing was chosen, so the check below leaves the field
            // as it was.
            URI[] chosenURIs = plugin.browseForMultiple(linkbase, 16L);
            if (chosenURIs != null && chosenURIs.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < chosenURIs.length; i++) {
                    // Each URI is written in ASCII form, joined in the same ", " format that
                    // ReferenceBrowseListener uses for local files.
                    stringBuilder.append(chosenURIs[i].toASCIIString());
                    if (i < chosenURIs.length - 1)
                        stringBuilder.append(", ");
                }
                urlField.setText(stringBuilder.toString());
            }
        }
    }
}
