/*
 * Runs the new-file wizard off the event thread, then fills the newly opened document from the
 * wizard's result. doInBackground disables the frame's menu bar while the wizard runs and returns
 * the NewFileResult. done runs on the event thread and does the rest in order. It picks the target
 * window, opens an empty document of the chosen type, makes sure a title exists, adds one topicref
 * per chosen file for maps, writes the name into the title, opens the file and remembers its
 * folder.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.attributeeditor.NewFileResult;
import ca.melrara.attributeeditor.NewFileWizard;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentLoader;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class NewFileWorker extends SwingWorker {
	private MainFrame frame;
	private NewFileAction action;
	
	NewFileWorker(NewFileAction action, MainFrame frame) {
		this.action = action;
		this.frame = frame;
	}
	
	@Override
	public final Object doInBackground() {
		// Menu bar changes are posted to the event thread with invokeLater because this method
		// runs on a worker thread.
		SwingUtilities.invokeLater(() -> frame.getJMenuBar().setEnabled(false));
		NewFileResult result = action.newMap? NewFileWizard.showNewMapWizard(): NewFileWizard.showNewTopicWizard();
		SwingUtilities.invokeLater(() -> frame.getJMenuBar().setEnabled(true));
		return result;
	}
	
	@Override
	public final void done() {
		NewFileResult result = null;
		try
		{
			// get returns whatever doInBackground returned; an execution failure or an interrupt
			// leaves result null, which is handled the same way as a cancel.
			result = (NewFileResult) get();
		}
		catch (ExecutionException | InterruptedException e) {}
		if (result == null || result.cancelled)
			return;
		
		MainFrame window;
		// Asking for a new window gets one from Codex.findWindow(null); otherwise the frame that
		// started the action is reused.
		if (result.newWindow)
			window = Codex.findWindow(null);
		else
			window = frame;
		
		window.openTopic(result.type, null);
		EditorPane richTextPane = window.getActiveDocument();
		DocumentSession root = richTextPane.getViewer();
		
		ParentNode document = richTextPane.getRootElement();
		
		// find the title element
		ContentNode title = null;
		// Only direct children of the root are searched, and the first one named title is taken.
		for (int index = 0; index < document.childCount(); index++) {
			Node2 node = document.childAt(index);
			if (node.getName().equals("title")) {
				title = (ContentNode) node;
				break;
			}
		}
		if (title == null) {
			AbstractHandlerFactory schema = document.getHandler().getFactory();
			// If there is no title, one is created and inserted at index 0, so the title is always
			// the root's first child before topicrefs are added.
			title = (ContentNode) schema.createNode(root, "title");
			document.insertChild(0, title);
		}
		
		if (result.type == DitaType.MAP && result.files != null && !result.files.isEmpty()) {
			// Topicrefs start at index 1, after the title; with three files they land at 1, 2 and
			// 3 in the order the files are listed.
			int index = 1;
			AbstractHandlerFactory schema = document.getHandler().getFactory();
			// Each href is computed by DocumentLoader.relativize against the folder that holds
			// result.path.
			URI codexUri = result.path.getParent().toUri();
			for (File file: result.files) {
				Node2 topicRef = schema.createNode(root, "topicref");
				topicRef.setAttribute("href", DocumentLoader.relativize(codexUri, file.toURI()).toString());
				document.insertChild(index++, topicRef);
			}
		}
		
		// put the name into the title
		TextBox titleCharacters = (TextBox) title.childAt(0);
		titleCharacters.setText(result.name);
		// The layout is redone from child 0 because the title and the topicrefs may have been
		// inserted at the front.
		document.layoutChildren(0);
		
		File topicFile = result.path.toFile();
		window.openFile(topicFile);
		Preferences preferences = Preferences.userNodeForPackage(Codex.class);
		// The folder is stored under save.directory, which is a different key from the
		// open.directory used by the open actions.
		preferences.put("save.directory", topicFile.getParent());
		richTextPane.interaction.resetDot(0);
	}
}
