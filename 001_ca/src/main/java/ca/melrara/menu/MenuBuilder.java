/*
 * Builds the editor's Swing menus from the frame's ActionRegistry and from the MenuBundle and
 * ActionsBundle resource strings. buildPopupMenu reads the active document's caret state to decide
 * which select items to offer, and wires those items to this package's armed-state listeners and
 * actions. buildMenuBar assembles every menu and hands the recent-files, Window and some item
 * states to menu listeners, then installs the bar on the frame. refreshWindowMenu finds the Window
 * menu by its localized title and rebuilds it with one item per open window, each titled by
 * windowTitle. A plugin menu is attached at build time when the plugin is ready; otherwise
 * attachPluginMenu, started through startPluginMenuPolling, does it later.
 */
package ca.melrara.menu;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.Codex;
import ca.melrara.dita.ActionCommandListener;
import ca.melrara.dita.DitaType;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.topic.layout.ItemBox;
import ca.melrara.caret.CaretController;
import ca.melrara.actions.ActionRegistry;
import ca.melrara.actions.ExitAction;
import ca.melrara.validation.FileSaver;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DebugFlag;
import ca.melrara.plugin.PluginManager;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The zoom and grid values are per instance, while every menu-building method here is static and
 * reads no static field.
 */
public class MenuBuilder {
	private int zoomLevel = 0;
	private int gridSize  = 0;

	/**
	 * Creates and returns a context menu for the current selection in the current
	 * window. The menu items depend on the type of the selection and the current
	 * system state.
	 *
	 * @param frame the window.
	 * @return the context menu
	 */
	public static JPopupMenu buildPopupMenu(MainFrame frame) {
		ActionRegistry registry = frame.actions;
		Locale locale = Locale.getDefault();
		JPopupMenu m = new JPopupMenu();
		ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);
		// One listener serves cut, copy and paste. Each item identifies itself through its action
		// command, which is the NAME of the matching registry action.
		ActionCommandListener ac = new ActionCommandListener(frame);

		// --------------------------------------------------------------------------------------
		//   Add content selection menu item.
		// --------------------------------------------------------------------------------------
		JMenuItem mi = null;
		JMenu submenu = new JMenu(bundle.getString("select.menu.name"));

		final CaretController controller = frame.getActiveDocument().interaction;
		// The start and end nodes are compared by reference below, so a single-block selection
		// means both calls return the same node object.
		final Node2 startNode = controller.getStartNode();
		final Node2 endNode = controller.getEndNode();
		boolean enabled = true;

		mi = new DocumentMenuItem(frame, bundle.getString("select.content.name"));
		// Only this branch and the last one give the item an action. The middle branch leaves it
		// without one and disabled.
		if(controller.isLogicalMode() && controller.getSelectionStart().sameAs(controller.getSelectionEnd())) {
			// In logical mode with a caret only, highlight the start node while the item is armed.
			ArmedSelectionListener mListener = new ArmedSelectionListener(mi, controller, startNode);
			mi.addChangeListener(mListener);
			mi.setAction(new SelectContentAction(bundle.getString("select.content.name"),
					controller, startNode, mi, mListener));

		} else if(startNode != endNode       // Selection covers multiple blocks
				|| !(startNode instanceof ParentNode)   // Selection covers a single leaf block
				|| isCompletelySelected(controller, startNode)) {    // Selection covers a single complete
			// parent block
			enabled = false;

		} else {
			// Selection covers a single partial parent block. Adjust to select all children.
			ParentNode parentNode = (ParentNode) startNode;
			Node2 firstChild  = parentNode.firstChild();
			Node2 lastChild   = parentNode.lastChild();

			RangeSelectionListener mListener = new RangeSelectionListener(mi, controller, firstChild, lastChild);
			mi.addChangeListener(mListener);
			mi.setAction(new ViewportAction(bundle.getString("select.content.name"),
					controller, firstChild, lastChild, mi, mListener));
		}
		// The item is still added in every case, only greyed out when disabled.
		if(!enabled) mi.setEnabled(false);
		submenu.add(mi);
		submenu.addSeparator();
		// The ancestor items follow the separator, innermost block first.
		addParentItems(frame, submenu, controller);
		m.add(submenu);

		// --------------------------------------------------------------------------------------
		//   Add cut/copy/paste
		// --------------------------------------------------------------------------------------
		mi = new DocumentMenuItem(frame, bundle.getString("edit.submenu.cut.name"));
		mi.setActionCommand((String)registry.getCutAction().getValue(Action.NAME));
		mi.addActionListener(ac);
		// Each of cut, copy and paste is passed to the registry through its own add method, in the
		// same way as the Edit menu does below.
		registry.addUndoMenuItem(mi);
		m.add(mi);

		mi = new DocumentMenuItem(frame, bundle.getString("edit.submenu.copy.name"));
		mi.setActionCommand((String) registry.getCopyAction().getValue(Action.NAME));
		mi.addActionListener(ac);
		registry.addInsertMenuItem(mi);
		m.add(mi);

		mi = new DocumentMenuItem(frame, bundle.getString("edit.submenu.paste.name"));
		mi.setActionCommand((String) registry.getPasteAction().getValue(Action.NAME));
		mi.addActionListener(ac);
		registry.addColumnMenuItem(mi);
		m.add(mi);
		// Delete, untag, insert-context, attributes and tag are driven directly by registry
		// actions rather than by the shared listener.
		m.add(new DocumentMenuItem(frame,registry.getDeleteAction()));
		m.addSeparator();
		m.add(new DocumentMenuItem(frame,registry.getUntagAction()));
		m.add(new DocumentMenuItem(frame,registry.getInsertContextAction()));
		m.addSeparator();
		m.add(new DocumentMenuItem(frame, registry.getAttributesAction()));

		m.addSeparator();
		m.add(new DocumentMenuItem(frame, registry.getTagAction()));

		final EditorPane documentP = frame.getActiveDocument();
		DitaType type = documentP.getDocumentType();
		// Other document types get no open item at all, not a disabled one.
		if(type.isMap()) {
			// Maps get an 'open' item for linked items in the selection.
			m.add(createOpenLinkItem(frame));
		}

		return m;
	}

	/**
	 * True when the selection covers the whole node: always for a node selection, and by text
	 * offsets for a logical one.
	 */
	private static boolean isCompletelySelected(CaretController controller, Node2 node) {
		// A node-mode selection is treated as covering whole nodes, so no offsets are checked.
		if (!controller.isLogicalMode()) return true;
		// For a node at offset 10 with length 5, a selection from 10 to 15 is complete. A
		// selection from 12 to 15 is not, so the popup offers to widen it.
		return controller.getSelectionStart().getOffset() <= node.getOffset()
				&& controller.getSelectionEnd().getOffset() >= node.getOffset() + node.getLength();
	}

	private static void addParentItems(MainFrame frame, JMenu submenu, CaretController controller) {
		// Start at the start node if it is a parent, otherwise at its parent, and add an item
		// for each enclosing parent.
		Node2 parent = controller.getStartNode();
		// A null start node gives no items at all.
		parent = parent == null ? null
				: parent instanceof ParentNode ? parent
				: parent.getParent();

		// The loop stops at the first node whose getParent returns null, so items run from the
		// innermost block outward.
		while(parent != null) {
			Node2 p = parent;
			// The item is created without text; the action set below supplies the label from the
			// node's resolved name.
			JMenuItem mi = new DocumentMenuItem(frame, (String) null);
			ArmedStateListener listener = new ArmedStateListener(mi, controller, parent);
			mi.addChangeListener(listener);
			mi.setAction(new RemoveListenerAction(p.getResolvedName(), controller, parent, mi, listener));
			submenu.add(mi);
			parent = p.getParent();
		}
	}

	/**
	 * Builds the 'open' menu item for a map. It is enabled when the selection contains
	 * an item box with a non-empty href.
	 *
	 * @param frame The main frame.
	 * @return the 'open' menu item.
	 This function builds and initializes the item but does not add it to the menu.
	 */
	private static JMenuItem createOpenLinkItem(MainFrame frame) {
		// The label uses AppInfo.locale, not the default locale used by the rest of the popup.
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		ContentEditor controller = frame.getActiveDocument().interaction;
		JMenuItem mi = new DocumentMenuItem(frame, bundle.getString("file.open.label"));
		boolean enabled = false;

		// Enable 'open' if the selection holds an item box with an href.
		if (!controller.isLogicalMode() && controller.getStartNode() != null) {
			List<Node2> nl = TransferFlowLoader.siblingsBetween(controller.getStartNode(), controller.getEndNode());
			// The scan stops at the first ItemBox with a non-empty href among the nodes between
			// the start and end nodes.
			for (Node2 n : nl) {
				String attrHref = n.getAttribute("href");
				if ((n instanceof ItemBox) && attrHref != null && !attrHref.isEmpty()) {
					enabled = true;
					break;
				}
			}
		}
		mi.setEnabled(enabled);
		// A disabled item gets no action, so it has nothing to run.
		if (enabled) {
			mi.setAction(new OpenLinksAction(bundle.getString("file.open.label"), controller));
		}
		return mi;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoom) {
		this.zoomLevel = zoom;
	}

	public int getGridSize() {
		return gridSize;
	}

	public void setGridSize(int sz) {
		this.gridSize = sz;
	}

	public static void buildMenuBar(MainFrame frame) {
		// Without a frame the menu bar is disabled and its menus stay empty.
		ActionRegistry registry = frame == null? null : frame.actions;
		Locale locale = Locale.getDefault();
		JMenuBar bar = new JMenuBar();
		Preferences prefs;
		boolean active = frame != null;
		bar.setEnabled(active);

		// ---------------------------------------------------------------------------------------------
		//   File menu.
		// ---------------------------------------------------------------------------------------------
		{
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);

			JMenu menu = new JMenu(bundle.getString("file.menu.name"));
			// With no registry, the menu is added with its title only. The same pattern repeats
			// for every menu below.
			if (registry == null) {
				bar.add(menu);
			} else {
				menu.add(new DocumentMenuItem(frame, registry.getNewWindowAction()));
				menu.add(new DocumentMenuItem(frame, registry.getOpenFileAction()));

				JMenu submenu = new JMenu(bundle.getString("file.submenu.new.name"));
				submenu.add(new DocumentMenuItem(frame, registry.getExportXmlAction()));
				submenu.addSeparator();
				submenu.add(new DocumentMenuItem(frame, registry.getExportConceptAction()));
				submenu.add(new DocumentMenuItem(frame, registry.getExportTaskAction()));
				submenu.add(new DocumentMenuItem(frame, registry.getExportReferenceAction()));
				submenu.add(new DocumentMenuItem(frame, registry.getNewTopicAction()));
				submenu.addSeparator();
				submenu.add(new DocumentMenuItem(frame, registry.getNewMapAction()));
				submenu.add(new DocumentMenuItem(frame, registry.getExportBookmapAction()));
				submenu.addSeparator();
				submenu.add(new DocumentMenuItem(frame, registry.getExportGlossGroupAction()));
				submenu.addSeparator();
				submenu.add(new DocumentMenuItem(frame, registry.getExportDitaAction()));
				submenu.add(new DocumentMenuItem(frame, registry.getExportGeneralTaskAction()));
				submenu.addSeparator();
				submenu.add(new DocumentMenuItem(frame, registry.getExportGlossEntryAction()));
				submenu.addSeparator();
				submenu.add(new DocumentMenuItem(frame, registry.getOpenTemplateAction()));
				menu.add(submenu);

				menu.add(new DocumentMenuItem(frame, registry.getSaveAction()));
				menu.add(new DocumentMenuItem(frame, registry.getSaveAsAction()));

				// The same variable now holds the recent-files submenu, which starts empty. This
				// is the submenu handed to RecentFilesMenuListener at the end of the block.
				submenu = new JMenu(bundle.getString("file.submenu.recent.name"));
				menu.add(submenu);

				menu.add(new DocumentMenuItem(frame, registry.getCloseWindowAction()));
				menu.add(new DocumentMenuItem(frame, registry.getSaveTemplateAction()));

				// The import and export items appear only when Codex is unavailable.
				if(!AppInfo.isCodexAvailable()) {
					menu.addSeparator();
					menu.add(new DocumentMenuItem(frame, registry.getImportFileAction()));
					menu.add(new DocumentMenuItem(frame, registry.getExportTopicAction()));
					menu.add(new DocumentMenuItem(frame, registry.getExportMapAction()));
				}

				// On the Mac, Quit and Preferences are part of the application menu
				if(!AppInfo.isMac && !AppInfo.isCodexAvailable()) {
					menu.addSeparator();
					// The exit item is also left out whenever Codex is available, and in that case
					// no quit entry is set up anywhere in this file.
					menu.add(new DocumentMenuItem(frame, new ExitAction()));
				}
				bar.add(menu);

				menu.addMenuListener(new RecentFilesMenuListener(submenu, frame));
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   Edit menu.
		// ---------------------------------------------------------------------------------------------
		{
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);
			JMenu menu = new JMenu(bundle.getString("edit.menu.name"));
			if (registry == null) {
				bar.add(menu);
			} else {
				JMenuItem mi;

				menu.add(new DocumentMenuItem(frame, registry.getUndoAction()));
				menu.add(new DocumentMenuItem(frame, registry.getRedoAction()));
				menu.addSeparator();

				mi = new DocumentMenuItem(frame, bundle.getString("edit.submenu.cut.name"));
				mi.setActionCommand((String)registry.getCutAction().getValue(Action.NAME));
				// The shortcut mask follows the platform, so X, C and V pair with its usual menu
				// modifier.
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
				// Created once and reused for the copy and paste items.
				ActionCommandListener ac = new ActionCommandListener(frame);
				mi.addActionListener(ac);
				registry.addUndoMenuItem(mi);
				menu.add(mi);

				mi = new DocumentMenuItem(frame, bundle.getString("edit.submenu.copy.name"));
				mi.setActionCommand((String)registry.getCopyAction().getValue(Action.NAME));
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
				mi.addActionListener(ac);
				registry.addInsertMenuItem(mi);
				menu.add(mi);

				mi = new DocumentMenuItem(frame, bundle.getString("edit.submenu.paste.name"));
				mi.setActionCommand((String) registry.getPasteAction().getValue(Action.NAME));
				mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
				mi.addActionListener(ac);
				registry.addColumnMenuItem(mi);
				menu.add(mi);

				menu.add(new DocumentMenuItem(frame,registry.getDeleteAction()));
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame, registry.getUntagAction()));

				// This item and the equation item are kept so both can be handed to
				// VisibilityAndEnableListener.
				DocumentMenuItem sItem = new DocumentMenuItem(frame, registry.getInsertContextAction());
				menu.add(sItem);
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame, registry.getTagAction()));
				DocumentMenuItem pItem = new DocumentMenuItem(frame, registry.getEditEquationAction());
				menu.add(pItem);
				// Off the Mac, Preferences lives here. On the Mac it is set up through
				// registerMacHandlers, and only when Codex is unavailable.
				if (!AppInfo.isMac) {
					menu.addSeparator();
					menu.add(new DocumentMenuItem(frame, registry.getEditPreferencesAction()));
				}
				bar.add(menu);

				menu.addMenuListener(new VisibilityAndEnableListener(pItem, sItem));
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   View menu.
		// ---------------------------------------------------------------------------------------------
		{
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);
			ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", locale);
			// The toggle states persist in the user preferences node for Codex's package.
			prefs = Preferences.userNodeForPackage(Codex.class);
			JMenu menu = new JMenu(bundle.getString("view.menu.name"));

			if (registry == null) {
				bar.add(menu);
			} else {
				DocumentCheckBoxMenuItem callback;

				menu.add(new DocumentCheckBoxMenuItem(frame,registry.getShowTagsAction()));
				menu.addSeparator();

				Action action = new ToolbarToggleAction(actionsBundle.getString("view.showToolbar.label")); 
				callback = new DocumentCheckBoxMenuItem(frame,action);
				// Each toggle reads its key, defaulting to shown, and the value is applied to the
				// frame at once so the check box and the frame start out in agreement.
				callback.setSelected(prefs.getBoolean("menu.toolbar.shown", true));
				// The frame is non-null here, since the registry is only non-null when a frame
				// exists.
				frame.setToolBarVisible(callback.isSelected());
				menu.add(callback);

				action = new ToolboxToggleAction(actionsBundle.getString("view.showToolbox.label")); 
				callback = new DocumentCheckBoxMenuItem(frame, action);
				callback.setSelected(prefs.getBoolean("menu.toolbox.shown", true));
				frame.setToolboxVisible(callback.isSelected());
				menu.add(callback);

				action = new LibraryToggleAction(actionsBundle.getString("view.palette.label")); 
				callback = new DocumentCheckBoxMenuItem(frame, action); 
				callback.setSelected(prefs.getBoolean("menu.library.shown", true));
				frame.setPaletteVisible(callback.isSelected());
				menu.add(callback);
				bar.add(menu);
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   Insert menu.
		// ---------------------------------------------------------------------------------------------
		{
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);

			JMenu menu = new JMenu(bundle.getString("insert.menu.name"));
			if (registry == null) {
				bar.add(menu);
			} else {
				menu.add(new DocumentMenuItem(frame,registry.getInsertSelectionAction()));
				menu.add(new DocumentMenuItem(frame,registry.getInsertImageAction()));
				menu.add(new DocumentMenuItem(frame,registry.getInsertReferenceAction()));
				menu.add(new DocumentMenuItem(frame,registry.getTopicLinkAction()));

				// Kept so that VisibilityMenuListener receives the equation item.
				DocumentMenuItem mi = new DocumentMenuItem(frame,registry.getInsertEquationAction());
				menu.add(mi);
				bar.add(menu);

				menu.addMenuListener(new VisibilityMenuListener(mi));
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   Table menu.
		// ---------------------------------------------------------------------------------------------
		{
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);

			JMenu menu = new JMenu(bundle.getString("table.menu.name"));
			if (registry == null) {
				bar.add(menu);
			} else {
				Action action = registry.getInsertEntryAction();
				menu.add(new DocumentMenuItem(frame, action));
				action = registry.getDeleteEntryAction();
				menu.add(new DocumentMenuItem(frame, action));
				menu.addSeparator();
				action = registry.getInsertRowBeforeAction();
				menu.add(new DocumentMenuItem(frame, action));
				action = registry.getInsertRowAfterAction();
				menu.add(new DocumentMenuItem(frame, action));
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame,registry.getInsertColumnBeforeAction()));
				menu.add(new DocumentMenuItem(frame,registry.getInsertColumnAfterAction()));
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame,registry.getDeleteRowAction()));
				menu.add(new DocumentMenuItem(frame,registry.getDeleteColumnAction()));
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame,registry.getInsertEntryBeforeAction()));
				menu.add(new DocumentMenuItem(frame,registry.getInsertEntryAfterAction()));
				// The moves have no other menu item (the toolbox has them); these items make them
				// and their shortcuts reachable.
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame,registry.getMoveRowUpAction()));
				menu.add(new DocumentMenuItem(frame,registry.getMoveRowDownAction()));
				menu.add(new DocumentMenuItem(frame,registry.getMoveColumnLeftAction()));
				menu.add(new DocumentMenuItem(frame,registry.getMoveColumnRightAction()));
				bar.add(menu);
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   Window menu.
		// ---------------------------------------------------------------------------------------------
		{
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);

			JMenu menu = new JMenu(bundle.getString("window.menu.name"));
			if (registry == null) {
				bar.add(menu);
			} else {
				// The menu starts empty and is handed to UpdateItemsMenuListener.
				// refreshWindowMenu rebuilds its items.
				menu.addMenuListener(new UpdateItemsMenuListener(menu));
				bar.add(menu);
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   Debug menu.
		// ---------------------------------------------------------------------------------------------
		if(DebugFlag.MENU.isActive()) {
			JMenu menu = new JMenu("Debug");
			DocumentMenuItem mi = new DocumentMenuItem(frame, new OpenUriAction("Revert to saved", frame));
			menu.add(mi);
			menu.addMenuListener(new UriMenuListener(frame, mi));
			bar.add(menu);
		}

		// ---------------------------------------------------------------------------------------------
		//   Help menu.
		// ---------------------------------------------------------------------------------------------
		{
			JMenuItem mi;
			ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", locale);

			JMenu menu = new JMenu(bundle.getString("help.menu.name"));
			if (registry == null) {
				bar.add(menu);
			} else {
				menu.add(new DocumentMenuItem(frame,registry.getHelpAction()));

				// welcome page
				mi = new JMenuItem();
				// The welcome item is a plain JMenuItem wired to ShowDocumentAction, unlike the
				// document items around it.
				Action action = new ShowDocumentAction(bundle.getString("help.welcome.name"),frame);
				mi.setAction(action);
				menu.add(mi);

				menu.add(new DocumentMenuItem(frame, registry.getWebHelpAction()));
				menu.addSeparator();
				menu.add(new DocumentMenuItem(frame,registry.getInstallPluginAction()));
				ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", locale);
				menu.add(new DocumentMenuItem(frame,new ActivateDocumentAction(actionsBundle.getString("help.licenseMathFlow.label"))));

				// This condition is the exact complement of the one that calls registerMacHandlers
				// below. Either the menu item or the Mac handler is requested for About, never
				// both.
				if (!AppInfo.isMac || AppInfo.isCodexAvailable()) {
					menu.addSeparator();
					menu.add(new DocumentMenuItem(frame,registry.getAboutAction()));
				}
				bar.add(menu);
			}
		}

		// ---------------------------------------------------------------------------------------------
		//   On the Mac, register the application menu handlers.
		// ---------------------------------------------------------------------------------------------
		if(AppInfo.isMac && !AppInfo.isCodexAvailable()) registerMacHandlers();

		// Without a frame, the bar is built and then discarded.
		if (frame != null) frame.setJMenuBar(bar);

		CodexCMSPlugin plugin = PluginManager.getInstance().getPlugin();
		// If the plugin is not ready yet, attachPluginMenu can attach its menu later.
		if (frame != null && plugin != null && plugin.initializationComplete()) {
			frame.setMenu(plugin.getJMenu());
		}
	}

	public static void startPluginMenuPolling() {
		// Attaches at once if it can. The timer is started only when nothing was attached.
		if (!attachPluginMenu(PluginManager.getInstance().getPlugin())) {
			// Passing true makes the timer thread a daemon, so it does not keep the JVM running.
			final Timer timer = new Timer(true);
			// The first attempt comes after one second and then repeats every second. The task is
			// given the timer itself.
			timer.scheduleAtFixedRate(new PluginInitTimerTask(timer), 1000 /*initial*/, 1000 /* period */);
		}
	}

	static boolean attachPluginMenu(CodexCMSPlugin plugin) {
		boolean bAttached = false;
		// Returns false for a missing or unfinished plugin, when no windows are open, or when
		// getJMenu returns null.
		if (plugin != null && plugin.initializationComplete()) {
			for (MainFrame mainFrame : Codex.getWindows()) {
				// getJMenu is called once per window. The result is true if at least one frame
				// received a menu.
				JMenu pluginMenu = plugin.getJMenu();
				if (pluginMenu != null) {
					mainFrame.setMenu(pluginMenu);
					bAttached = true;
				}
			}
		}
		return bAttached;
	}


	/**
	 * Finds the 'Window' menu of the given frame and rebuilds it with one item per open
	 * window; the item of the active window is checked.
	 */
	public static void refreshWindowMenu(MainFrame frame) {
		JMenuBar menuBar = frame.getJMenuBar();
		// Frames without a menu bar are left alone.
		if (menuBar == null) {
			return;
		}

		ResourceBundle bundle = ResourceBundle.getBundle("MenuBundle", Locale.getDefault());
		String menuName = bundle.getString("window.menu.name");
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			JMenu menu = menuBar.getMenu(i);
			// The match is on visible text, so it depends on buildMenuBar having titled the menu
			// from the same bundle key and the default locale.
			if (menuName.equals(menu.getText())) {
				// All items are removed first, so repeated calls do not pile up duplicates.
				menu.removeAll();

				if (AppInfo.isMac) {
					ActionRegistry cmdHandler = frame.actions;
					menu.add(new DocumentMenuItem(frame, cmdHandler.getMinimizeAction()));
					menu.add(new DocumentMenuItem(frame, cmdHandler.getMaximizeAction()));
					menu.addSeparator();
				}

				// Counts only the windows that have been given a shortcut.
				int wfidx = 0;
				for (MainFrame fr : Codex.getWindows()) {
					DocumentCheckBoxMenuItem tmpFrM = new DocumentCheckBoxMenuItem(fr);
					Action faction = new FocusDocumentAction(windowTitle(fr), fr);
					if (wfidx < 9) {
						// VK_1 to VK_9 are consecutive key codes, so wfidx 0 gives shortcut+1 and
						// wfidx 8 gives shortcut+9. The tenth window and later get no shortcut.
						faction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_1 + wfidx, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
						wfidx++;
					}
					tmpFrM.setAction(faction);
					// Only a window that reports isActive is checked.
					tmpFrM.setSelected(fr.isActive());
					menu.add(tmpFrM);
				}
				// Stops after the first menu with that title.
				return;
			}
		}
	}

	/**
	 * An unsaved document is titled FileSaver.defaultFileName plus '.' plus the type's package
	 * id. A saved one uses only the last segment of its location path. The unsaved-changes suffix
	 * is added in both cases.
	 */
	static String windowTitle(MainFrame frame) {
		String title;
		EditorPane document = frame.getActiveDocument();
		URI location = document.getDocumentLocation();
		// Only the URI's path is used, so a saved document at file:/docs/a/topic.dita is titled
		// topic.dita.
		final File file = location == null ? null : new File(location.getPath());
		DitaType type = document.getDocumentType();
		title = file == null
				? FileSaver.defaultFileName + '.' + type.getPackageId()
				: file.getName();
		if(frame.hasUnsavedChanges()) title += MainFrame.UNSAVED_TITLE_SUFFIX;
		return title;
	}

	private static void registerMacHandlers() {
		try {
			// Using reflection to access com.apple.eawt.Application
			Class<?> app = Class.forName("com.apple.eawt.Application");
			Method getApplication = app.getDeclaredMethod("getApplication");
			Object application = getApplication.invoke(null);

			// Install our AboutHandler implementation
			Class<?> aboutHandlerInterface = Class.forName("com.apple.eawt.AboutHandler");
			// Each handler is a class of this application with a public no-argument constructor,
			// passed to the matching setter on the Application instance.
			Method setAboutHandler = app.getDeclaredMethod("setAboutHandler", aboutHandlerInterface);
			Class<?> aboutHandlerClass = Class.forName("ca.melrara.ui.osx.AboutHandler");
			Constructor<?> aboutHandlerConstructor = aboutHandlerClass.getConstructor();
			Object aboutHandler = aboutHandlerConstructor.newInstance();
			setAboutHandler.invoke(application, aboutHandler);

			// Install our QuitHandler implementation
			Class<?> quitHandlerInterface = Class.forName("com.apple.eawt.QuitHandler");
			Method setQuitHandler = app.getDeclaredMethod("setQuitHandler", quitHandlerInterface);
			Class<?> quitHandlerClass = Class.forName("ca.melrara.ui.osx.QuitHandler");
			Constructor<?> quitHandlerConstructor = quitHandlerClass.getConstructor();
			Object quitHandler = quitHandlerConstructor.newInstance();
			setQuitHandler.invoke(application, quitHandler);

			// Install our PreferencesHandler implementation
			Class<?> prefsHandlerInterface = Class.forName("com.apple.eawt.PreferencesHandler");
			Method setPrefsHandler = app.getDeclaredMethod("setPreferencesHandler", prefsHandlerInterface);
			Class<?> prefsHandlerClass = Class.forName("ca.melrara.ui.osx.PreferencesHandler");
			Constructor<?> prefsHandlerConstructor = prefsHandlerClass.getConstructor();
			Object prefsHandler = prefsHandlerConstructor.newInstance();
			setPrefsHandler.invoke(application, prefsHandler);
		} catch (ClassNotFoundException e) {
			System.out.println("Failed to find Apple's Application class.\n" + e.getMessage());
		} catch (NoSuchMethodException e) {
			System.out.println("Failed to find Apple's Application.setAboutHandler() method.\n" + e.getMessage());
		} catch (IllegalAccessException e) {
			System.out.println("Failed to call the handleAbout method properly.\n" + e.getMessage());
		} catch (IllegalArgumentException e) {
			System.out.println("Passed a bad argument to handleAbout method.\n" + e.getMessage());
		} catch(InvocationTargetException e) {
			System.out.println("Got an InvocationTargetException\n" + e.getMessage());
		} catch (InstantiationException e) {
			System.out.println("Failed to create the handler instance.\n" + e.getMessage());
		}
	}
}
