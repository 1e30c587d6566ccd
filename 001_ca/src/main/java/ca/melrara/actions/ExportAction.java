package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
import ca.melrara.window.MainFrame;
import ca.melrara.attributeeditor.Prompts;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to create a new file of a specific type
 */
public final class ExportAction extends AbstractAction {

	/**
	 * The type of file to create
	 */
	private final DitaType type;

	/**
	 * Constructor
	 *
	 * @param type the type of file to create
	 */
	public ExportAction(final DitaType type) {
		// The menu label is the type's local name, so each DitaType gives its own item.
		super(type.getLocalName());

		this.type = type;
	}

	/**
	 * Handle the user selecting this action
	 *
	 * @param e The event protocol
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Only these three source types supply a frame. Other sources are ignored.
		final Object source = e.getSource();
		if (source instanceof DocumentMenuItem) {
			final DocumentMenuItem adapter = (DocumentMenuItem) source;
			apply(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			apply(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			apply(adapter.getApp());
		}
	}

	/**
	 * Export the topic to a new type
	 * @param master The current frame
	 */
	private void apply(final MainFrame master) {
		// The current document must first be confirmed as closable. Declining stops before any
		// prompt or new topic.
		if (master == null)
			return;

		// confirm that the current document may be closed
		if (!master.confirmClose())
			return;

		// if the file is of type xml, prompt the user for the root element
		String root = null;
		// Only XML needs a root element name. A cancelled or empty prompt aborts, even though the
		// close was already confirmed.
		if (type == DitaType.XML) {
            root = Prompts.prompt(master);
			if (root == null || root.isEmpty())
				return;
		}

		// if we are not running as an applet, just create the new file
		if (Codex.getApplet() == null)
			master.openTopic(type, root);
		else
			Codex.getFrameHolder().openTopicAt(type, root);
	}
}
