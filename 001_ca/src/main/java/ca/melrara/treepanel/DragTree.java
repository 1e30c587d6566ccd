package ca.melrara.treepanel;

import ca.melrara.ui.rename.xmldoc.DragDocument;
import ca.melrara.ui.rename.xmldoc.DragNode;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

/**
 * DragTree is the JTree used to present XML document data that is captured in DragDocument.
 *
 */
public final class DragTree extends JTree implements DragGestureListener, DropTargetListener {

	/** The document associated with the DragTree. */
	private final DragDocument document;

	/** DropTarget associated with this JTree. */
	private DropTarget dropTarget = null;

	/**
	 * @param owner window used as the owner of the rename dialog
	 * @param rootNode tree root
	 * @param document XML document.
	 */
	public DragTree (final Window owner, final TreeNode rootNode, final DragDocument document) {
		super(rootNode);
		this.document = document;
		this.setFocusable(false);

		// Add drag support.
		final DragSource dragSource = DragSource.getDefaultDragSource();
		// Every tree is a drag source; it becomes a drop target only through enableDropping.
		dragSource.createDefaultDragGestureRecognizer (this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		// Single selection means a drag always carries exactly one node.
		this.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Add rename support via a double click.
		this.addMouseListener (new DoubleClickRenameListener(this, owner));
	}

	/**
	 * Start dragging the content of the selected leaf.
	 * @param dragGestureEvent the drag gesture
	 */
	@Override
	public final void dragGestureRecognized (DragGestureEvent dragGestureEvent) {

		// Get the selected path.
		final JTree tree = (JTree) dragGestureEvent.getComponent();
		final TreePath path = tree.getSelectionPath();

		if (path != null) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// Only leaves start a drag, and the cast expects the DragNode that an ItemNode holds.
			if (node != null && node.isLeaf()) {
				final DragNode dragNode = (DragNode)node.getUserObject();
				// The item content travels as plain text with the copy cursor.
				dragGestureEvent.startDrag (DragSource.DefaultCopyDrop,
						new StringSelection (dragNode.getContent()));
			}
		}
	}

	/** @return false (no editing jTree in place). */
	@Override
	public final boolean isPathEditable (final TreePath treePath) {
		// In-place editing stays off even after setEditable(true), so renaming goes only through
		// the double-click dialog.
		return false;
	}

	/**
	 * Enable Dropping on this tree. Can only do this once the tree has been constructed as
	 * some means of determine if dropping it possible for the tree or group has to occur first.
	 */
	public final void enableDropping() {
		if (dropTarget == null) {
			dropTarget = new DropTarget (this, this);
			this.setDropMode(DropMode.ON);
			// DoubleClickRenameListener checks this flag, so renaming is available only in trees
			// that have a drop group.
			this.setEditable(true);
		}
	}

	@Override
	public final void dragEnter(DropTargetDragEvent dtde) {
		// Clears any selection so only the highlight set by dragOver shows during the drag.
		clearSelection();
	}

	@Override
	public final void dragOver(final DropTargetDragEvent dtde) {

		final Point pt = dtde.getLocation();
		// The closest row is used, so a point below the last row maps to that last row.
		final TreePath path = getClosestPathForLocation (pt.x, pt.y);

		if (path != null && dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {

			// Remove anything below the drop group node.
			final Object[] fullPath = path.getPath();
			// The deepest DropGroupNode on the path is highlighted: for root, group, item, the
			// group is selected; with nested drop groups, the inner one wins.
			int lastGroup = -1;
			for (int i = 0; fullPath != null && i < fullPath.length; i++) {
				if (fullPath[i] instanceof DropGroupNode)
					lastGroup = i;
			}

			// Clip the path at the last DropGroupNode.
			if (lastGroup >= 0) {
				final Object[] select = new Object[lastGroup + 1];
				for (int j = 0; j <= lastGroup; j++)
					select[j] = fullPath[j];
				setSelectionPath (new TreePath(select));
				// Only copy is accepted; dragOver rejects anything that offers no string flavor.
				dtde.acceptDrag (DnDConstants.ACTION_COPY);
				return;
			}
			setSelectionPath(null);
			dtde.rejectDrag();

		} else {
			setSelectionPath(null);
			dtde.rejectDrag();
		}
	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public final void dragExit(DropTargetEvent dte) {
		// Removes the drop highlight when the pointer leaves the tree.
		clearSelection();
	}

	@Override
	public final void drop(DropTargetDropEvent dtde) {
		final Point pt = dtde.getLocation();
		final DropGroupNode dropNode;
		final TreePath path;

		// Get the group under the mouse.
		if ((path = getClosestPathForLocation (pt.x, pt.y)) != null) {

			final Object[] fullPath = path.getPath();
			Object found = null;

			// The same deepest-group rule as in dragOver picks the drop target.
			for (int i = 0; fullPath != null && i < fullPath.length; i++) {
				if (fullPath[i] instanceof DropGroupNode)
					found = fullPath[i];
			}

			if (found == null) {
				dtde.rejectDrop();
				return;

			} else {
				dropNode = (DropGroupNode) found;
			}

			final Element group = dropNode.getElement();

			// Get the drop data.
			Transferable transferable = dtde.getTransferable();
			// Stays empty when reading fails, and an empty result fails the drop.
			String info = "";
			// Accept the drop; data from another application can be read only after this.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			try {
				if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					info = (String) transferable.getTransferData(DataFlavor.stringFlavor);
				} else {
					// Fallback for plain Unicode text; line breaks are lost because the lines are
					// joined with nothing between them.
					final Reader reader = DataFlavor.getTextPlainUnicodeFlavor().getReaderForText(transferable);
					final BufferedReader br = new BufferedReader(reader);
					final StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append (line);
					}
					info = sb.toString();
				}
			} catch (final UnsupportedFlavorException|IOException ex) {}

			// Accept/reject the information.
			if (info.length() > 0) {

				// Add the drop node data into the XML document.
				document.addContent(group, info);
				dtde.dropComplete(true);
			} else
				dtde.dropComplete(false);
		}
	}
}
