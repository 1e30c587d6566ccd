/*
 * Opens a URI chooser whenever the field gains focus, seeding it with the editor's loaded value
 * and the base URI, and writes the chosen URI into the field.
 */
package ca.melrara.attribute.editor;

import ca.melrara.attributeeditor.HrefChooserDialog;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URI;

import javax.swing.JTextField;

final class UriLookupOnFocus extends FocusAdapter {

	private URI uri;
	private Component component;
	private JTextField field;
	private long lastLookupTime = 0;
	private ValidatedTextEditor owner;

	UriLookupOnFocus(final ValidatedTextEditor owner, final Component component, final URI uri, final JTextField field) {
		this.owner = owner;
		this.component = component;
		this.uri = uri;
		this.field = field;
	}

	@Override
	public final void focusGained(FocusEvent e) {

		// Ignore focus gained within 250 ms of the previous one, so the
		// chooser is not shown twice.
		if ((System.currentTimeMillis() - lastLookupTime) > 250) {
			final String choosedUri = HrefChooserDialog.choose(component, owner.value, uri);

			if (choosedUri != null) {
				field.setText(choosedUri);
			}

		}

		// Updated on every focus gain, including ignored ones, so a burst of gains keeps being
		// ignored; the initial 0 lets the first gain through.
		lastLookupTime = System.currentTimeMillis();
	}

}
