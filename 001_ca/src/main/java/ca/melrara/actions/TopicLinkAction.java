package ca.melrara.actions;

import ca.melrara.attributeeditor.AttributeEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.richtext.block.GroupBox;
import ca.melrara.richtext.block.Node2;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Puts a link to a topic (an xref) in at the caret: the attribute dialog takes the link's
 * attributes, and its OK inserts the link through the document's editor.
 */
public final class TopicLinkAction extends AbstractAction {

	private static final String label;
	private static final KeyStroke accelerator;

	static {
		ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		label = actionsBundle.getString("insert.topicLink.label");

		String key = null;
		// A missing accelerator key is tolerated and leaves the action without a shortcut.
		try {key = actionsBundle.getString("insert.topicLink.accelerator");} catch (Exception e) {}
		accelerator = (key == null || key.length() == 0 )? null: KeyStroke.getKeyStroke(
				key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	public TopicLinkAction() {
		super(label);
		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		// Only these three source types supply a frame. Other sources are ignored.
		Object source = evt.getSource();
		if (source instanceof DocumentMenuItem)
			linkTopic(((DocumentMenuItem) source).getDocument());
		else if (source instanceof ToolButton)
			linkTopic(((ToolButton) source).getApp());
		else if (source instanceof ToolboxButton)
			linkTopic(((ToolboxButton) source).getApp());
	}

	private static void linkTopic(MainFrame frame) {
		if (frame == null)
			return;
		EditorPane document = frame.getActiveDocument();
		Node2 link = document.getDocumentType().getProvider().createNode(document.getViewer(), "xref");
		if (link instanceof GroupBox)
			AttributeEditor.show(frame, new TransferFlowLoader(document.interaction), (GroupBox) link);
	}
}
