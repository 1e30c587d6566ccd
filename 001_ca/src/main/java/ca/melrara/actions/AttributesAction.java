package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.ContentEditor;
import ca.melrara.richtext.block.GroupBox;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.MainFrame;
import ca.melrara.attributeeditor.AttributeEditor;
import ca.melrara.editor.attribute.event.OptionsEvent;
import ca.melrara.editor.attribute.listener.OptionsListener;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Displays the attribute editor
 */
public final class AttributesAction extends AbstractAction implements OptionsListener {

	/**
	 * The document the attributes were taken from
	 */
	private ContentEditor document = null;

	/**
	 * The label for the 'Attributes' item
	 */
    private static final String attributesLabel;

	/**
	 * The key binding for the 'Attributes' item
	 */
	private static final KeyStroke attributesKeyStroke;

	/**
	 * Constructor
	 */
	public AttributesAction() {
		super(attributesLabel);

		// enable key binding
		if (attributesKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, attributesKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
        MessageFormat f = new MessageFormat("");
        // The pattern's {0} is filled with the application name. Single quotes in the bundle text
        // are MessageFormat quoting characters.
        f.applyPattern(r.getString("edit.attributes.label"));
		String[] args = new String[1];
		args[0] = AppInfo.getAppName();
		attributesLabel = f.format(args);

		final String attributesShortCut;
		String temp;
		try {
			// The accelerator is optional. Any exception leaves the action without a shortcut.
			temp = r.getString("edit.attributes.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		attributesShortCut = temp;

		// we expect short cuts to be globally available
		attributesKeyStroke = attributesShortCut == null || attributesShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(attributesShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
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
			editAttributes(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			editAttributes(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			editAttributes(adapter.getApp());
		}
	}


	/**
	 * @param master the frame whose current node is edited
	 */
	private void editAttributes(final MainFrame master) {
		if (master == null)
			return;

		// The document is remembered so that onOptions writes to the document the editor was
		// opened for, even if another becomes active meanwhile. Each invocation overwrites it.
		document = master.getActiveDocument().interaction;

		// ensure this is a container node
		Node2 n = document.getStartElement();
		// Only GroupBox nodes get the attribute editor. Any other node, or no current node, shows
		// nothing.
		if (n instanceof GroupBox)
			AttributeEditor.show(master, this, (GroupBox)n);
	}

	/**
	 * Update attributes
	 *
	 * @param e The option event
	 */
	@Override
	public final void onOptions(final OptionsEvent e) {
		// This does nothing until editAttributes has stored a document, or when the event carries
		// no option.
		if (document != null && e.getOption() != null)
			document.setAttributes(e.getOption(), e.getValues());
	}
}
