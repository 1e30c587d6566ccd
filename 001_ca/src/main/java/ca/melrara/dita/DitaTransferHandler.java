package ca.melrara.dita;

import ca.melrara.editor.ContentEditor;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.EditorPane;
import ca.melrara.window.RichTextScrollPane;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.StringWriter;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Moves the selection of an editor to and from the clipboard and through drag and drop. The
 * selection is exported as XML, and as plain text: selected text as its characters, whole nodes as
 * their XML, which the palette stores from the string; imported data goes in at the caret.
 */
public class DitaTransferHandler extends TransferHandler {
	/** The XML of the selection. */
	static final DataFlavor xmlFlavor = new DataFlavor("text/xml;class=java.lang.String", "XML");

	public DitaTransferHandler() {
		super();
	}

	private static EditorPane paneOf(JComponent component) {
		if (component instanceof EditorPane) {
			return (EditorPane) component;
		} else if (component instanceof RichTextScrollPane) {
			return ((RichTextScrollPane) component).getDocument();
		}
		return null;
	}

	@Override
	public int getSourceActions(JComponent component) {
		return COPY_OR_MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent component) {
		EditorPane pane = paneOf(component);
		if (pane == null) {
			return null;
		}
		ContentEditor editor = pane.interaction;

		String text;
		String xml;
		if (editor.isLogicalMode()) {
			text = editor.getSelectedText();
			if (text == null) {
				return null;
			}
			xml = escape(text);
		} else {
			List<Node2> nodes = editor.getSelectionNodes();
			if (nodes == null || nodes.isEmpty()) {
				return null;
			}
			StringWriter out = new StringWriter();
			XmlMarshaller marshaller = new XmlMarshaller();
			marshaller.setOmitXmlDeclaration(true);
			marshaller.setIndent(false);
			for (Node2 node : nodes) {
				marshaller.marshal(node.getHandler().getNode(), out, pane.getDocumentType(), false);
			}
			text = xml = out.toString();
		}
		return new SelectionTransferable(text, xml);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		EditorPane pane = paneOf(source);
		// A cut or a move takes the exported selection out of the document.
		if (pane != null && data != null && action == MOVE) {
			pane.interaction.deleteSelection();
		}
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return paneOf((JComponent) support.getComponent()) != null;
	}

	@Override
	public boolean importData(TransferSupport support) {
		EditorPane pane = paneOf((JComponent) support.getComponent());
		return pane != null && pane.interaction.pasteTransferable(support.getTransferable());
	}

	/**
	 * The selection as XML for this editor and as plain text for other programs.
	 */
	private static final class SelectionTransferable implements Transferable {
		private final String text;
		private final String xml;

		SelectionTransferable(String text, String xml) {
			this.text = text;
			this.xml = xml;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { xmlFlavor, DataFlavor.stringFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return xmlFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (xmlFlavor.equals(flavor)) {
				return xml;
			} else if (DataFlavor.stringFlavor.equals(flavor)) {
				return text;
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
