/*
 * Builds one instance of each editor command as a javax.swing.Action and returns those same
 * instances from its getters. Every menu item or button bound to a getter therefore shares one
 * enabled and selected state. Action classes such as UndoAction load their label and accelerator
 * from the ActionsBundle resource bundle when the class is first loaded. At run time they find the
 * target MainFrame from the menu item or tool button that fired them. Actions reach one another
 * through this registry; for example, undo updates redo through the frame's actions field. The
 * registry also keeps lists of menu items so each group can be enabled or disabled together.
 */
package ca.melrara.actions;

import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.TransferHandler;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
import ca.melrara.plugin.AppInfo;

/**
 * Holds all application actions
 */
public final class ActionRegistry {

	/**	Show About dialog */
	private final Action aboutAction;
	
	private final Action insertColumnAfterAction;
	private final Action insertColumnBeforeAction;
	private final Action insertEntryAfterAction;
	private final Action insertEntryBeforeAction;
	private final Action insertEntryAction;
	private final Action insertRowAfterAction;
	private final Action insertRowBeforeAction;
	private final Action closeWindowAction;
	private final Action copyAction;
	private final Action cutAction;
	private final Action deleteAction;
	private final Action deleteColumnAction;
	private final Action deleteEntryAction;
	private final Action deleteRowAction;
	/**
	 * These two are created by field initializers, which Java runs before the constructor body, so
	 * they exist before aboutAction or any other field is assigned.
	 */
	private final Action attributesAction = new AttributesAction();
	private final Action editEquationAction = new EditEquationAction();
	private final Action helpAction;
	private final Action importFileAction;
	private final Action insertSelectionAction;
	private final Action insertContextAction;
	private final Action insertEquationAction;
	private final Action insertImageAction;
	private final Action insertReferenceAction;
	private final Action installPluginAction;
	private final Action minimizeAction;
	private final Action moveColumnLeftAction;
	private final Action moveColumnRightAction;
	private final Action moveRowDownAction;
	private final Action moveRowUpAction;
	private final Action newMapAction;
	private final Action newTopicAction;
	private final Action newWindowAction;
	private final Action openFileAction;
	private final Action openTemplateAction;
	private final Action pasteAction;
	private final Action editPreferencesAction;
	private final Action exportBookmapAction;
	private final Action exportConceptAction;
	private final Action exportDitaAction;
	private final Action exportGeneralTaskAction;
	private final Action exportGlossEntryAction;
	private final Action exportGlossGroupAction;
	private final Action exportMapAction;
	private final Action exportReferenceAction;
	private final Action exportTaskAction;
	private final Action exportTopicAction;
	private final Action exportXmlAction;
	private final Action redoAction;
	private final Action saveAction;
	private final Action saveAsAction;
	private final Action saveTemplateAction;

	private final Action showTagsAction;
	private final Action tagAction;
	private final Action topicLinkAction;
	private final Action undoAction;
	private final Action untagAction;
	private final Action webHelpAction;
	/** Zoom window */
	private final Action maximizeAction;
	private final List<JMenuItem> undoMenuItems;
	private final List<JMenuItem> insertMenuItems;
	private final List<JMenuItem> columnMenuItems;

	/**
	 * Constructing an action class for the first time runs its static initializer, which loads
	 * labels from ActionsBundle for AppInfo.locale. A missing label key throws inside that
	 * initializer and surfaces as ExceptionInInitializerError, so the registry cannot be built. A
	 * missing or empty accelerator key is tolerated and just leaves that action without a
	 * shortcut.
	 */
	public ActionRegistry() {
		this.aboutAction = new AboutAction();

		// InsertColumnAction(false) is the after variant and true is the before one. Outside
		// property tables, the after variant inserts at columnIndex + 1 and the before variant at
		// columnIndex itself, so with the cursor in column 2 they insert at 3 and 2.
		this.insertColumnAfterAction = new InsertColumnAction(false);
		this.insertColumnBeforeAction = new InsertColumnAction(true);
		// For InsertEntryAction too the flag means before; without one the entry goes into the row.
		this.insertEntryAfterAction = new InsertEntryAction(false);
		this.insertEntryBeforeAction = new InsertEntryAction(true);
		this.insertEntryAction = new InsertEntryAction();
		this.insertRowAfterAction = new InsertRowAction(false);
		this.insertRowBeforeAction = new InsertRowAction(true);
		this.closeWindowAction = new WindowCloseAction();
		// Copy, cut and paste are the shared actions from TransferHandler rather than classes of
		// this package. They act on the TransferHandler of the component that fires them, so they
		// only do anything when the event source is a component with a handler installed.
		this.copyAction = TransferHandler.getCopyAction();
		this.cutAction = TransferHandler.getCutAction();
		this.deleteAction = new DeleteAction();
		this.deleteColumnAction = new DeleteColumnAction();
		this.deleteEntryAction = new DeleteEntryAction();
		this.deleteRowAction = new DeleteRowAction();
		this.helpAction = new HelpAction();
		this.importFileAction = new ImportFileAction();
		this.insertSelectionAction = new InsertAction(false);
		this.insertContextAction = new InsertAction(true);
		this.insertEquationAction = new InsertEquationAction();
		this.insertImageAction = new InsertImageAction();
		this.insertReferenceAction = new InsertReferenceAction();
		this.installPluginAction = new InstallPluginAction();
		// The special characters action is created only when AppInfo.isMac is true, and it is kept
		// in no field, so no getter here returns it.
		if (AppInfo.isMac) {
			new SpecialCharactersAction();
		}
		this.minimizeAction = new MinimizeAction();
		this.moveColumnLeftAction = new MoveColumnAction(true);
		this.moveColumnRightAction = new MoveColumnAction(false);
		this.moveRowDownAction = new MoveRowAction(true);
		this.moveRowUpAction = new MoveRowAction(false);
		this.newMapAction = new NewFileAction(true);
		this.newTopicAction = new NewFileAction(false);
		this.newWindowAction = new NewWindowAction();
		new BringToFrontAction();
		this.openFileAction = new OpenFileAction();
		this.openTemplateAction = new OpenTemplateAction();
		this.pasteAction = TransferHandler.getPasteAction();
		this.editPreferencesAction = new EditPreferencesAction();
		// One ExportAction is made for each DitaType; at this call site the eleven instances
		// differ only in the type passed in.
		this.exportBookmapAction = new ExportAction(DitaType.BOOKMAP);
		this.exportConceptAction = new ExportAction(DitaType.CONCEPT);
		this.exportDitaAction = new ExportAction(DitaType.DITA);
		this.exportGeneralTaskAction = new ExportAction(DitaType.GENERAL_TASK);
		this.exportGlossEntryAction = new ExportAction(DitaType.GLOSSENTRY);
		this.exportGlossGroupAction = new ExportAction(DitaType.GLOSSGROUP);
		this.exportMapAction = new ExportAction(DitaType.MAP);
		this.exportReferenceAction = new ExportAction(DitaType.REFERENCE);
		this.exportTaskAction = new ExportAction(DitaType.TASK);
		this.exportTopicAction = new ExportAction(DitaType.TOPIC);
		this.exportXmlAction = new ExportAction(DitaType.XML);
		this.redoAction = new RedoAction();
		this.saveAction = new SaveAction();
		this.saveAsAction = new SaveAsAction();
		this.saveTemplateAction = new SaveTemplateAction();
		this.showTagsAction = new ShowTagsAction();
		this.tagAction = new TagAction();
		this.topicLinkAction = new TopicLinkAction();
		// UndoAction disables itself in its constructor. After each successful undo, it sets its
		// own enabled state from the undo manager's canUndo and the redo action's state from
		// canRedo, and both stay off while an input method is active.
		this.undoAction = new UndoAction();
		this.untagAction = new UntagAction();
		this.webHelpAction = new WebHelpAction();
		this.maximizeAction = new MaximizeAction();
		// The three menu item lists start empty and are filled only through the add methods below.
		// LinkedList keeps insertion order and accepts the same item twice.
		this.undoMenuItems = new LinkedList<JMenuItem>();
		this.insertMenuItems = new LinkedList<JMenuItem>();
		this.columnMenuItems = new LinkedList<JMenuItem>();
		
		// select tag view when the stored view mode is XML
		final Preferences preferences = Preferences.userNodeForPackage(Codex.class);
		// Reads the stored view mode from the user preferences node for the Codex class's package,
		// falling back to wysiwyg when the key is absent.
		final String viewMode = preferences.get("view.mode", "wysiwyg");
		// SELECTED_KEY is true only for the exact lowercase string xml, so a stored XML or any
		// other value starts the tag view unselected. Toggle components bound to showTagsAction
		// show this selected state.
		this.showTagsAction.putValue(Action.SELECTED_KEY, "xml".equals(viewMode));
	}

	/**
	 * @return the aboutAction
	 */
	public final Action getAboutAction() {
		// Every getter returns the instance made in the constructor and never a new one, so
		// disabling an action through any getter disables every component bound to it.
		return this.aboutAction;
	}

	/**
	 * @return the insertColumnAfterAction
	 */
	public final Action getInsertColumnAfterAction() {
		return this.insertColumnAfterAction;
	}
	/**
	 * @return the insertColumnBeforeAction
	 */
	public final Action getInsertColumnBeforeAction() {
		return this.insertColumnBeforeAction;
	}
	/**
	 * @return the insertEntryAfterAction
	 */
	public final Action getInsertEntryAfterAction() {
		return this.insertEntryAfterAction;
	}
	public final Action getInsertEntryBeforeAction() {
		return this.insertEntryBeforeAction;
	}
	public final Action getInsertEntryAction() {
		return this.insertEntryAction;
	}
	/**
	 * @return the insertRowAfterAction
	 */
	public final Action getInsertRowAfterAction() {
		return this.insertRowAfterAction;
	}
	/**
	 * @return the insertRowBeforeAction
	 */
	public final Action getInsertRowBeforeAction() {
		return this.insertRowBeforeAction;
	}

	/**
	 * @return the closeWindowAction
	 */
	public final Action getCloseWindowAction() {
		return this.closeWindowAction;
	}

	/**
	 * @return the copyAction
	 */
	public final Action getCopyAction() {
		return this.copyAction;
	}
	/**
	 * @return the cutAction
	 */
	public final Action getCutAction() {
		return this.cutAction;
	}

	/**
	 * @return the deleteAction
	 */
	public final Action getDeleteAction() {
		return this.deleteAction;
	}
	/**
	 * @return the deleteColumnAction
	 */
	public final Action getDeleteColumnAction() {
		return this.deleteColumnAction;
	}
	/**
	 * @return the deleteEntryAction
	 */
	public final Action getDeleteEntryAction() {
		return this.deleteEntryAction;
	}

	/**
	 * @return the deleteRowAction
	 */
	public final Action getDeleteRowAction() {
		return this.deleteRowAction;
	}

	/**
	 * @return the attributesAction
	 */
	public final Action getAttributesAction() {
		return this.attributesAction;
	}

	/**
	 * @return the editEquationAction
	 */
	public final Action getEditEquationAction() {
		return this.editEquationAction;
	}

	public final Action getHelpAction() {
		return this.helpAction;
	}

	public final Action getImportFileAction() {
		return this.importFileAction;
	}

	/**
	 * @return the insertSelectionAction
	 */
	public final Action getInsertSelectionAction() {
		return this.insertSelectionAction;
	}
	
	/**
	 * @return the insertContextAction
	 */
	public final Action getInsertContextAction() {
		return this.insertContextAction;
	}

	/**
	 * @return the insertEquationAction
	 */
	public final Action getInsertEquationAction() {
		return this.insertEquationAction;
	}
	/**
	 * @return the insertImageAction
	 */
	public final Action getInsertImageAction() {
		return this.insertImageAction;
	}
	/**
	 * @return the insertReferenceAction
	 */
	public final Action getInsertReferenceAction() {
		return this.insertReferenceAction;
	}
	
	public final Action getInstallPluginAction() {
		return this.installPluginAction;
	}

	/**
	 * @return the minimizeAction
	 */
	public final Action getMinimizeAction() {
		return this.minimizeAction;
	}

	/**
	 * @return the moveColumnLeftAction
	 */
	public final Action getMoveColumnLeftAction() {
		return this.moveColumnLeftAction;
	}
	/**
	 * @return the moveColumnRightAction
	 */
	public final Action getMoveColumnRightAction() {
		return this.moveColumnRightAction;
	}
	/**
	 * @return the moveRowDownAction
	 */
	public final Action getMoveRowDownAction() {
		return this.moveRowDownAction;
	}
	/**
	 * @return the moveRowUpAction
	 */
	public final Action getMoveRowUpAction() {
		return this.moveRowUpAction;
	}

	/**
	 * @return the newMapAction
	 */
	public final Action getNewMapAction() {
		return this.newMapAction;
	}
	/**
	 * @return the newTopicAction
	 */
	public final Action getNewTopicAction() {
		return this.newTopicAction;
	}

	/**
	 * @return the newWindowAction
	 */
	public final Action getNewWindowAction() {
		return this.newWindowAction;
	}

	/**
	 * @return the openFileAction
	 */
	public final Action getOpenFileAction() {
		return this.openFileAction;
	}
	public final Action getOpenTemplateAction() {
		return this.openTemplateAction;
	}

	/**
	 * @return the pasteAction
	 */
	public final Action getPasteAction() {
		return this.pasteAction;
	}

	public final Action getEditPreferencesAction() {
		return this.editPreferencesAction;
	}
	
	/**
	 * UndoAction fetches this instance through the frame's actions field after each undo. It
	 * enables it when the undo manager can redo and no input method is active.
	 */
	public final Action getRedoAction() {
		return this.redoAction;
	}

	public final Action getSaveAction() {
		return this.saveAction;
	}

	public final Action getSaveAsAction() {
		return this.saveAsAction;
	}

	public final Action getSaveTemplateAction() {
		return this.saveTemplateAction;
	}

	/**
	 * @return the showTagsAction
	 */
	public final Action getShowTagsAction() {
		return this.showTagsAction;
	}

	/**
	 * @return the tagAction
	 */
	public final Action getTagAction() {
		return this.tagAction;
	}

	/**
	 * @return the topicLinkAction
	 */
	public final Action getTopicLinkAction() {
		return this.topicLinkAction;
	}

	/**
	 * @return the undoAction
	 */
	public final Action getUndoAction() {
		return this.undoAction;
	}
	
	/**
	 * @return the untagAction
	 */
	public final Action getUntagAction() {
		return this.untagAction;
	}

	public final Action getWebHelpAction() {
		return this.webHelpAction;
	}

	/**
	 * @return the maximizeAction
	 */
	public final Action getMaximizeAction() {
		return this.maximizeAction;
	}

	/**
	 * @return the exportBookmapAction
	 */
	public final Action getExportBookmapAction() {
		return this.exportBookmapAction;
	}
	/**
	 * @return the exportConceptAction
	 */
	public final Action getExportConceptAction() {
		return this.exportConceptAction;
	}
	public final Action getExportDitaAction() {
		return this.exportDitaAction;
	}
	public final Action getExportGeneralTaskAction() {
		return this.exportGeneralTaskAction;
	}
	/**
	 * @return the exportGlossEntryAction
	 */
	public final Action getExportGlossEntryAction() {
		return this.exportGlossEntryAction;
	}
	/**
	 * @return the exportGlossGroupAction
	 */
	public final Action getExportGlossGroupAction() {
		return this.exportGlossGroupAction;
	}
	/**
	 * @return the exportMapAction
	 */
	public final Action getExportMapAction() {
		return this.exportMapAction;
	}

	/**
	 * @return the exportReferenceAction
	 */
	public final Action getExportReferenceAction() {
		return this.exportReferenceAction;
	}

	/**
	 * @return the exportTaskAction
	 */
	public final Action getExportTaskAction() {
		return this.exportTaskAction;
	}

	/**
	 * @return the exportTopicAction
	 */
	public final Action getExportTopicAction() {
		return this.exportTopicAction;
	}

	/**
	 * @return the exportXmlAction
	 */
	public final Action getExportXmlAction() {
		return this.exportXmlAction;
	}

	// Keep a handle to registered menu items
	public final void addInsertMenuItem(final JMenuItem item) {
		// Callers register menu items here so they can be switched as a group later. Nothing in
		// this class removes an item, so a registered item stays listed for the registry's
		// lifetime.
		this.insertMenuItems.add(item);
	}
	public final void addUndoMenuItem(final JMenuItem item) {
		this.undoMenuItems.add(item);
	}
	public final void addColumnMenuItem(final JMenuItem item) {
		this.columnMenuItems.add(item);
	}
	/**
	 * Sets the enabled state of each registered insert menu item directly rather than through an
	 * Action. A menu item configured from an action can have this state overwritten when that
	 * action's own enabled property changes. An empty list makes the call do nothing.
	 */
	public final void setInsertMenuEnabled(final boolean isEditable) {
		for (final Object item : this.insertMenuItems) {
			((JMenuItem) item).setEnabled(isEditable);
		}
	}
	/**
	 * Works like setInsertMenuEnabled for the undo group. The enabled flag of undoAction itself is
	 * separate and is not changed by this call.
	 */
	public final void setUndoMenuEnabled(final boolean enabled) {
		for (final Object item : this.undoMenuItems) {
			((JMenuItem) item).setEnabled(enabled);
		}
	}
}
