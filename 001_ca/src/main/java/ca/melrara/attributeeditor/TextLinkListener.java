/*
 * Opens hyperlinks clicked in the text viewer in the system's default browser through Desktop; URI
 * syntax and I/O failures are silently ignored.
 */
package ca.melrara.attributeeditor;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class TextLinkListener implements HyperlinkListener {
    TextLinkListener(TextViewerDialog owner) {}

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent evt) {
        try {
            // Only ACTIVATED events, meaning clicks, open a link; hover enter and exit events pass
            // through.
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                Desktop.getDesktop().browse(evt.getURL().toURI());
            }
        } catch (URISyntaxException ignored) {
        } catch (IOException ignored) {
        }
    }
}
