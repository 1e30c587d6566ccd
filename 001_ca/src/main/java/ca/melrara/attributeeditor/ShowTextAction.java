/*
 * Button action that reads a resource path from the shared message bundle and opens it in a modal
 * TextViewerDialog; the owner argument is not kept.
 */
package ca.melrara.attributeeditor;

import ca.melrara.plugin.AppInfo;

import de.schlichtherle.util.ObfuscatedString;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

final class ShowTextAction extends AbstractAction {
    ShowTextAction(AboutDialog owner) {}

    @Override
    public final void actionPerformed(ActionEvent evt) {
        ResourceBundle messages = ResourceBundle.getBundle(
                new ObfuscatedString(new long[] {
                        229913744928565974L, 603118666180628609L }).toString(),
                AppInfo.locale);
        // The looked-up string is used as a classpath resource path by TextViewerDialog; a missing
        // key throws MissingResourceException out of actionPerformed.
        String message =
                messages.getString(new ObfuscatedString(new long[] {
                        -513370254996898702L, -8958176201079567977L,
                        -7427034606692033349L, 6212065612790416367L }).toString());
        TextViewerDialog.showText(message);
    }
}
