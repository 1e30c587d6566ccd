package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.caret.TextRange;
import ca.melrara.editor.attribute.event.SelectionEvent;
import ca.melrara.editor.attribute.listener.SelectionListener;
import ca.melrara.editor.attribute.phrase.PhraseBuilder;
import ca.melrara.editor.attribute.phrase.PhraseEntry;
import ca.melrara.editor.attribute.phrase.PhraseNode;
import ca.melrara.window.MainFrame;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog that lists the phrases that can be inserted at a node, or used to tag a text node.
 * List entries whose text is "*n", "*c" or "*pi" stand for a new named node, a comment and a
 * processing instruction. Entries starting with "*s" are group header rows.
 */
public final class InsertElementDialog extends JDialog implements ActionListener, ListSelectionListener
{
  /**
   * Escape key stroke.
   */
  private static final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);


  /**
   * Window width.
   */
  static final int windowWidth;


  /**
   * Window height.
   */
  static final int windowHeight;


  /**
   * Label for new node.
   */
  static final String newNodeLabel;


  /**
   * Label for processing instruction.
   */
  static final String piLabel;


  /**
   * Label for comment.
   */
  static final String commentLabel;


  /**
   * Label for the sort check box.
   */
  private static final String sortButtonLabel;


  /**
   * Last inserted selection.
   */
  private static String lastInsertSelection = null;


  /**
   * Last tagged selection.
   */
  private static String lastTagSelection = null;


  /**
   * The list of available values.
   */
  JList valueList = null;


  /**
   * The "Add Child" button.
   */
  private JButton addChildButton = null;


  /**
   * The "Add Sibling" button.
   */
  private JButton addSiblingButton = null;


  /**
   * The "Ok" button.
   */
  private JButton okButton = null;


  /**
   * Listener.
   */
  private final SelectionListener listener;


  /**
   * Target node.
   */
  private final Node2 target;


  /**
   * Parent node.
   */
  private final TextRange parentNode;


  /**
   * Flag for tagging text.
   */
  private final boolean tagMode;


  /**
   * Flag for the target having a media ancestor.
   */
  private final boolean hasChildren;


  /**
   * Flag for the document being in XML mode.
   */
  private final boolean xmlEnabled;


  /**
   * Document context.
   */
  private final DocumentSession context;


  /**
   * Application frame.
   */
  private final MainFrame frame;


  /**
   * Child values.
   */
  private final Collection<PhraseEntry> childValues = new TreeSet<PhraseEntry>();


  /**
   * Sibling values.
   */
  private final Collection<PhraseEntry> siblingValues = new TreeSet<PhraseEntry>();


  /**
   * PI values.
   */
  private final Collection<PhraseEntry> piValues = new TreeSet<PhraseEntry>();


  /**
   * Cached child word lists.
   */
  private List<List<String>> cachedSiblingLists = null;


  /**
   * Runs once, when the class is loaded. The locale in effect then fixes the labels for the whole
   * run. A missing bundle key throws, which fails class initialization.
   */
  static
  {
    SupportProperties props = SupportProperties.instance();


    windowWidth = props.getInt("insert.window.width", 300);
    windowHeight = props.getInt("insert.window.height", 500);


    ResourceBundle labelSet = ResourceBundle.getBundle("UIBundle", AppInfo.locale);


    newNodeLabel = labelSet.getString("insert.newNode.label");

    piLabel = labelSet.getString("insert.pi.label");

    commentLabel = labelSet.getString("insert.comment.label");

    sortButtonLabel = labelSet.getString("insert.button.sort");
  }


  /**
   * Shows the insert dialog.
   *
   * @param i_owner The owner of this dialog.
   * @param i_listener The <code>SelectionListener</code> to notify when the selection is made.
   * @param i_target The node to insert nodes at.
   * @param i_parentNode The parent text range node.
   * @see TextBox
   */
  public static void showInsert(MainFrame i_owner, SelectionListener i_listener, Node2 i_target,
    TextRange i_parentNode)
  {
    ResourceBundle labelSet = ResourceBundle.getBundle("UIBundle", AppInfo.locale);


    boolean t_xmlEnabled = i_owner.getActiveDocument().getViewer().isXml();


    // Build the insert window.
    InsertElementDialog t_window = new InsertElementDialog(i_owner, labelSet.getString("insert.title"),
      i_listener, i_target, i_parentNode, labelSet, false, t_xmlEnabled);


    // The menu bar stays disabled while the dialog is shown. setVisible blocks until the modal
    // dialog closes, and then the menu bar is enabled again.
    if (i_owner != null)
    {
      i_owner.getJMenuBar().setEnabled(false);
    }


    t_window.setVisible(true);


    if (i_owner != null)
    {
      i_owner.getJMenuBar().setEnabled(true);
    }


    return;
  }


  /**
   * Shows the tag dialog.
   *
   * @param i_owner The owner of this dialog.
   * @param i_listener The <code>SelectionListener</code> to notify when the selection is made.
   * @param i_target The text node to tag.
   * @param i_parentNode The parent text range node.
   * @see TextBox
   */
  public static void showTag(MainFrame i_owner, SelectionListener i_listener, TextBox i_target,
    TextRange i_parentNode)
  {
    // With no text node there is nothing to tag, so no dialog is shown.
    if (i_target == null)
    {
      return;
    }


    ResourceBundle labelSet = ResourceBundle.getBundle("UIBundle", AppInfo.locale);


    boolean t_xmlEnabled = i_owner.getActiveDocument().getViewer().isXml();


    InsertElementDialog t_window = new InsertElementDialog(i_owner, labelSet.getString("tag.title"),
      i_listener, i_target, i_parentNode, labelSet, true, t_xmlEnabled);


    if (i_owner != null)
    {
      i_owner.getJMenuBar().setEnabled(false);
    }


    t_window.setVisible(true);


    if (i_owner != null)
    {
      i_owner.getJMenuBar().setEnabled(true);
    }


    return;
  }


  /**
   * Construct the dialog.
   */
  private InsertElementDialog(MainFrame i_owner, String i_messageTitle, SelectionListener i_listener, Node2 i_target,
    TextRange i_parentNode, ResourceBundle i_labelSet, boolean i_forTagging, boolean i_xmlEnabled)
  {
    // Document modality is what makes setVisible(true) in showInsert and showTag block until the
    // dialog closes.
    super(i_owner, i_messageTitle, ModalityType.DOCUMENT_MODAL);


    listener = i_listener;

    target = i_target;

    parentNode = i_parentNode;

    tagMode = i_forTagging;

    xmlEnabled = i_xmlEnabled;

    frame = i_owner;


    context = i_owner.getActiveDocument().getViewer();


    // Accumulate the possible insertion options: siblings, children and any processing instructions.
    hasChildren = TransferFlowLoader.hasMediaAncestor(i_target);


    Preferences prefs = Preferences.userNodeForPackage(Codex.class);


    List<List<String>> t_siblingLists = null;

    List<List<String>> t_childLists = null;

    List<List<String>> t_piLists = null;



    ParentNode t_parentNode = (i_target == null) ? null : i_target.getParent();



    // Sibling options are only gathered when inserting.
    if ((t_parentNode != null) && (!tagMode) && (!TransferFlowLoader.hasMathObject(t_parentNode)))
    {
      t_siblingLists = t_parentNode.getChildNameGroupsAt(i_target);
    }



    // In tag mode the choices are the parent's child word lists. Only single-word entries the
    // handler factory reports as taggable are kept.
    if ((tagMode) && (t_parentNode != null))
    {
      List<List<String>> t_words = t_parentNode.getChildNameGroups();


      t_childLists = new Vector<List<String>>();


      if (t_words != null)
      {
        AbstractHandlerFactory t_extensions = i_target.getHandler().getFactory();


        for (ListIterator<List<String>> k = t_words.listIterator(); k.hasNext(); )
        {
          List<String> t_item = k.next();


          // Simple words only.
          if (t_item.size() == 1)
          {
            if (t_extensions.hasAttributeName(context, t_item.get(0)))
            {
              t_childLists.add(t_item);
            }
          }
        }
      }
      // END if t_words != null
    } // END if tagMode & t_parentNode != null
    else
    {
      if (i_target != null)
      {
        // Under a media ancestor the child options are the collected titles, not the target's own
        // word lists.
        if (hasChildren)
        {
          t_childLists = getChildLists();
        }
        else
        {
          if (i_target instanceof ParentNode)
          {
            t_childLists = ((ParentNode)i_target).getChildNameGroups();
          }
        }
      }
    }


    AbstractHandlerFactory t_extensions = i_target.getHandler().getFactory();


    // Processing instructions are offered only under a media ancestor and when the doc type is not
    // XML. Each name becomes a one-word list for the phrase builder.
    if ((hasChildren) && (t_extensions.getDocType() != DitaType.XML))
    {
      String[] t_piStrings = t_extensions.getAttributeNameArray(context);


      t_piLists = new ArrayList<List<String>>(t_piStrings.length);


      for (String t_piString : t_piStrings)
      {
        List<String> t_piList = new ArrayList<String>(1);


        t_piList.add(t_piString);


        t_piLists.add(t_piList);
      }
    }


    PhraseBuilder t_phraseBuilder = new PhraseBuilder(i_target.getHandler().getFactory());


    // The value sets are TreeSets. An entry built from several word lists appears once, and
    // entries keep PhraseEntry's natural order.
    if (t_siblingLists != null)
    {
      for (ListIterator<List<String>> k = t_siblingLists.listIterator(); k.hasNext(); )
      {
        siblingValues.addAll(t_phraseBuilder.build(context, k.next()));
      }
    }


    if (t_childLists != null)
    {
      for (ListIterator<List<String>> k = t_childLists.listIterator(); k.hasNext(); )
      {
        childValues.addAll(t_phraseBuilder.build(context, k.next()));
      }
    }


    if (t_piLists != null)
    {
      for (ListIterator<List<String>> k = t_piLists.listIterator(); k.hasNext(); )
      {
        piValues.addAll(t_phraseBuilder.build(context, k.next()));
      }
    }


    // Must run after the three value sets are filled, because it distributes them.
    Vector<PhraseEntry> t_listValues = buildItems();


		AbstractHandlerFactory t_actionFactory = context.getDocumentView();


		// Initialize the list of values.
    Vector<PhraseEntry> allValues = null;

    // Flat list with a media ancestor: the child values come first, then a bare separator and the
    // new-node, comment and PI entries. Siblings and PIs follow, each under its own bare
    // separator.
    if (hasChildren)
    {
      allValues = new Vector<PhraseEntry>();


      // Place the child values first.
      allValues.addAll(childValues);

      allValues.add(new PhraseEntry("*s", null));
      allValues.add(new PhraseEntry("*n", null));
      allValues.add(new PhraseEntry("*c", null));
      allValues.add(new PhraseEntry("*pi", null));

      if (!siblingValues.isEmpty())
      {
        allValues.add(new PhraseEntry("*s", null));
        allValues.addAll(siblingValues);
      }

      if (! piValues.isEmpty())
      {
        allValues.add(new PhraseEntry("*s", null));
        allValues.addAll(piValues);

      }
    }
    else
    {
      // Without a media ancestor, siblings and children are merged into one set, so a value valid
      // in both positions is listed once.
      Collection<PhraseEntry> t_combined = new TreeSet<PhraseEntry>();


      t_combined.addAll(siblingValues);

      t_combined.addAll(childValues);


      // In XML mode a labelled header and the comment and PI entries go after the sorted values.
      // This branch never offers "*n".
      if (xmlEnabled)
      {
        Vector<PhraseEntry> t_values = new Vector<PhraseEntry>(t_combined);
        t_values.add(new PhraseEntry("*s" + t_actionFactory.getAttributeType("*xml"), null));
        t_values.add(new PhraseEntry("*c", null));
        t_values.add(new PhraseEntry("*pi", null));
        t_combined = t_values;
      }

      allValues = new Vector<PhraseEntry>(t_combined);
    }


    Vector<PhraseEntry> t_dataList = allValues;


    boolean t_sort = prefs.getBoolean("insert.window.sorted", false);


    JPanel t_panel = new JPanel();


    t_panel.setLayout(new BoxLayout(t_panel, BoxLayout.PAGE_AXIS));


    Vector<PhraseEntry> t_initialList = t_listValues;

    // The grouped list is shown unless the sorted preference is set or there are no groups.
    if (t_sort || t_listValues == null)
    {
      t_initialList = t_dataList;
    }


    valueList = new JList(t_initialList);

    valueList.addListSelectionListener(this);

    valueList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


    ListCellRenderer t_renderer = valueList.getCellRenderer();


    valueList.setCellRenderer(new ElementListRenderer(this, t_renderer));


    JScrollPane t_scrollPane = new JScrollPane(valueList);


    t_scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


    t_panel.add(t_scrollPane);


    JCheckBox t_sortCheck= new JCheckBox();


    SortToggleAction t_action = new SortToggleAction(this, sortButtonLabel,
      t_sortCheck, t_dataList, t_listValues, prefs);


    t_sortCheck.setAction(t_action);

    // Without a grouped list there is nothing to toggle to, so the box is disabled and shown as
    // checked.
    t_sortCheck.setEnabled(t_listValues != null);

    t_sortCheck.setSelected((t_sort) || (t_listValues == null));


    t_panel.add(t_sortCheck);


    // Add the buttons.
    if (tagMode)
    {
      JButton t_cancelButton = new JButton(i_labelSet.getString("tag.button.cancel"));


      t_cancelButton.setActionCommand("Cancel");


      t_cancelButton.addActionListener(this);


      okButton = new JButton(i_labelSet.getString("tag.button.ok"));


      okButton.setActionCommand("Tag Text");


      okButton.addActionListener(this);


      JPanel t_buttonPanel = new JPanel();

      t_buttonPanel.setLayout(new BoxLayout(t_buttonPanel, BoxLayout.LINE_AXIS));

      t_buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));


      t_buttonPanel.add(Box.createHorizontalGlue());

      // On Mac, Cancel goes before the action buttons; elsewhere it goes last.
      if (AppInfo.isMac)
      {
        t_buttonPanel.add(t_cancelButton);
      }


      t_buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));


      t_buttonPanel.add(okButton);


      if (!AppInfo.isMac)
      {
        t_buttonPanel.add(t_cancelButton);
      }


      t_panel.add(t_buttonPanel);
    }
    else
    {
      // Each insert button exists only if it has at least one choice. PIs count for both, so PIs
      // alone create both buttons.
      boolean t_enableSiblingButton = (!(siblingValues.isEmpty()
        && (piValues.isEmpty())));


      boolean t_enableChildButton = (!(childValues.isEmpty()
        && (piValues.isEmpty())));


      boolean t_isText = (i_target instanceof TextBox);


      JButton t_cancelButton = new JButton(i_labelSet.getString("insert.button.cancel"));


      t_cancelButton.setActionCommand("Cancel");


      t_cancelButton.addActionListener(this);


      if (t_enableChildButton)
      {
        // When the target is text and only one insert button exists, it gets the generic insert
        // label.
        String t_childButtonLabel = (t_isText && (!t_enableSiblingButton))
          ? i_labelSet.getString("insert.button.insert") : i_labelSet.getString("insert.button.addChild");


        addChildButton = new JButton(t_childButtonLabel);


        addChildButton.setActionCommand("Add Child");


        addChildButton.addActionListener(this);
      } // END if t_enableChildButton


      if (t_enableSiblingButton)
      {
        String t_siblingButtonLabel = (t_isText && (!t_enableChildButton))
          ? i_labelSet.getString("insert.button.insert") : i_labelSet.getString("insert.button.addSibling");


        addSiblingButton = new JButton(t_siblingButtonLabel);


        addSiblingButton.setActionCommand("Add Sibling");


        addSiblingButton.addActionListener(this);
      } // END if t_enableSiblingButton


      JPanel t_buttonPanel = new JPanel();

      t_buttonPanel.setLayout(new BoxLayout(t_buttonPanel, BoxLayout.LINE_AXIS));


      t_buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));


      t_buttonPanel.add(Box.createHorizontalGlue());

      if (AppInfo.isMac)
      {
        t_buttonPanel.add(t_cancelButton);
      }


      t_buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));


      if (t_enableChildButton)
      {
        t_buttonPanel.add(addChildButton);
      }


      if (t_enableSiblingButton)
      {
        t_buttonPanel.add(addSiblingButton);
      }


      if (! AppInfo.isMac)
      {
        t_buttonPanel.add(t_cancelButton);
      }


      t_panel.add(t_buttonPanel);
    }


    // Select the first value in the list.
    valueList.setSelectedIndex(0);


    String t_startSelection = (tagMode) ? lastTagSelection : lastInsertSelection;


    if (t_startSelection != null)
    {
      // The grouped list is missing when the handler factory has no groups.
      Vector<PhraseEntry> t_searchList = (t_listValues != null) ? t_listValues : t_dataList;


      // The loop does not stop at a match, so when several entries share the text, the last one
      // stays selected.
      for (ListIterator<PhraseEntry> k = t_searchList.listIterator(); k.hasNext(); )
      {
        PhraseEntry t_item = k.next();


        if (t_startSelection.equals(t_item.getText()))
        {
          valueList.setSelectedValue(t_item, true);
        }
      }
    }

    // A saved size overrides the property defaults.
    int t_width = prefs.getInt("insert.window.width", windowWidth);

    int t_height = prefs.getInt("insert.window.height", windowHeight);


    // Set the size and location.
    setSize(t_width, t_height);

    Dimension t_windowSize = i_owner.getSize();

    Point t_windowLocation = i_owner.getLocationOnScreen();


    // Centres the dialog over the owner. For example, an owner at x=100 that is 1000 wide and a
    // dialog 300 wide give x = 100 + (1000 - 300) / 2 = 450.
    int t_defaultX = t_windowLocation.x + ((t_windowSize.width - t_width) / 2);

    int t_defaultY = t_windowLocation.y + ((t_windowSize.height - t_height) / 2);


    int t_x = prefs.getInt("insert.window.x", t_defaultX);

    int t_y = prefs.getInt("insert.window.y", t_defaultY);


    // Negative saved positions are pulled to 0 first. The right and bottom edges are then pulled
    // back onto the screen: x=1800 with width 300 on a 1920 screen becomes 1620.
    if (t_x < 0)
    {
      t_x = 0;
    }

    if (t_y < 0)
    {
      t_y = 0;
    }


    Dimension t_screenSize = Toolkit.getDefaultToolkit().getScreenSize();


    if ((t_x + t_width) > t_screenSize.getWidth())
    {
      t_x = (((int)t_screenSize.getWidth()) - t_width);
    }

    if ((t_y + t_height) > t_screenSize.getHeight())
    {
      t_y = (((int)t_screenSize.getHeight()) - t_height);
    }


    setLocation(t_x, t_y);


    Container t_contentPane = getContentPane();

    t_contentPane.add(t_panel);


    // Tag operations use the OK button as the default; the insert buttons are absent then.
    if (okButton != null)
    {
      getRootPane().setDefaultButton(okButton);
    }
    else
    {
      // Default to adding a child node if available.
      if ((addChildButton != null && addChildButton.isEnabled())
        && ((addSiblingButton == null) || (!addSiblingButton.isEnabled())))
      {
        getRootPane().setDefaultButton(addChildButton);
      }

      // Default to adding a sibling node if available.
      else if ((addSiblingButton != null && addSiblingButton.isEnabled())
        && ((addChildButton == null) || (!addChildButton.isEnabled())))
      {
				getRootPane().setDefaultButton(addSiblingButton);
      }
    }


    WindowGeometryListener t_geomListener = new WindowGeometryListener(this);


    addComponentListener(t_geomListener);


    // Build the close window action.
    CloseInsertElementAction t_closeAction = new CloseInsertElementAction(this);


    JRootPane t_rootPane = getRootPane();


    InputMap t_inputMap = t_rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);


    // Bound WHEN_IN_FOCUSED_WINDOW so Escape works whatever component has focus. The key string
    // must match the one used in the action map.
    t_inputMap.put(escapeKey, "com.codex-systems.ui.misc.InsertElementDialog:WINDOW_CLOSING");


    ActionMap t_actionMap = t_rootPane.getActionMap();


    t_actionMap.put("com.codex-systems.ui.misc.InsertElementDialog:WINDOW_CLOSING", t_closeAction);


    if (AppInfo.isMac)
    {
      // Client property read by the macOS look and feel to request its small window style.
      t_rootPane.putClientProperty("Window.style", "small");
    }


    return;
  }


  /**
   * Construct the items.
   *
   * @return The entries grouped under their separator headers, or <code>null</code> if the handler factory
   * has no groups.
   */
  private Vector<PhraseEntry> buildItems()
  {
    AbstractHandlerFactory t_factory = context.getDocumentView();

    Map<String, Set<String>> t_attributeGroupMap = t_factory.getAttributeTypes();


    if ((t_attributeGroupMap == null) || (t_attributeGroupMap.isEmpty()))
    {
      return null;
    }


    Map<String, Set<PhraseEntry>> t_categoryBuckets = new HashMap<String, Set<PhraseEntry>>();


    if (hasChildren)
    {
      // Distribute the PI values.
      distributeValues(t_categoryBuckets, t_attributeGroupMap, piValues);
    }
    else
    {
      // Distribute siblings and children.
      distributeValues(t_categoryBuckets, t_attributeGroupMap, siblingValues);

      distributeValues(t_categoryBuckets, t_attributeGroupMap, childValues);
    }


    // Assemble the values based on the categories.
    Vector<PhraseEntry> t_workingList = new Vector<PhraseEntry>();


    // Place the child and sibling values before the attribute groups.
    if (hasChildren)
    {
      t_workingList.addAll(childValues);

      t_workingList.add(new PhraseEntry("*s", null));
      t_workingList.add(new PhraseEntry("*n", null));
      t_workingList.add(new PhraseEntry("*c", null));
      t_workingList.add(new PhraseEntry("*pi", null));

      if (!siblingValues.isEmpty())
      {
        t_workingList.add(new PhraseEntry("*s", null));
        t_workingList.addAll(siblingValues);
      }
    }

    Enumeration<Object> t_groups = t_factory.getAttributeNames();


    Set<PhraseEntry> t_set = null;


    // Without a group order, groups appear in the key iteration order of the factory's map.
    if (t_groups == null)
    {
      for (Iterator<String> k = t_attributeGroupMap.keySet().iterator(); k.hasNext(); )
      {
        String t_group = k.next();


        t_set = t_categoryBuckets.get(t_group);


        if ((t_set != null) && (!t_set.isEmpty()))
        {
          t_workingList.add(new PhraseEntry("*s" + t_factory.getAttributeType(t_group), null));

          t_workingList.addAll(t_set);
        }

      }
    }
    else
    {
      while(t_groups.hasMoreElements())
      {
        Object t_object = t_groups.nextElement();


        // The "*misc" and "*xml" labels are placed after the groups, below.
        if (t_object instanceof String && !((String)t_object).startsWith("*"))
        {
          String t_group = (String)t_object;


          t_set = t_categoryBuckets.get(t_group);


          if ((t_set != null) && (!t_set.isEmpty()))
          {
            t_workingList.add(new PhraseEntry("*s" + t_factory.getAttributeType(t_group), null));

            t_workingList.addAll(t_set);
          }
        }
      }
    } // END if t_groups = null


    // Place the uncategorized values and the XML options at the end.
    if ((t_set = t_categoryBuckets.get("*misc")) != null)
    {
      if (!t_set.isEmpty())
      {
        t_workingList.add(new PhraseEntry("*s" + t_factory.getAttributeType("*misc"), null));

        t_workingList.addAll(t_set);
      }
    }


    // The XML options are added only without a media ancestor, matching the flat list.
    if ((xmlEnabled) && (!hasChildren))
    {
      t_workingList.add(new PhraseEntry("*s" + t_factory.getAttributeType("*xml"), null));
      t_workingList.add(new PhraseEntry("*c", null));
      t_workingList.add(new PhraseEntry("*pi", null));
    }


    return t_workingList;
  }


  /**
   * Distribute the phrase-value entries.
   *
   * @param io_categoryBuckets The category buckets.
   * @param i_attributeGroupMap The attribute name mappings.
   * @param i_values The PhraseEntry values to be distributed.
   */
  private static void distributeValues(Map<String, Set<PhraseEntry>> io_categoryBuckets,
    Map<String, Set<String>> i_attributeGroupMap, Collection<PhraseEntry> i_values)
  {
    // Each value goes into the first group whose name set contains its first name; the map's
    // iteration order decides ties. Buckets are TreeSets, so each group stays sorted.
    for (Iterator<PhraseEntry> k = i_values.iterator(); k.hasNext(); )
    {
      PhraseEntry t_item = k.next();


      String t_firstName = t_item.getFirstName();


      // Hunt for the category.
      Set<PhraseEntry> t_set = null;


      for (Iterator<Map.Entry<String, Set<String>>> itr = i_attributeGroupMap.entrySet().iterator();
        itr.hasNext(); )
      {
          Map.Entry<String, Set<String>> t_entry = itr.next();


          if (t_entry.getValue().contains(t_firstName))
          {
            t_set = io_categoryBuckets.get(t_entry.getKey());


            if (t_set != null)
            {
              t_set.add(t_item);
            }
            else
            {
              t_set = new TreeSet<PhraseEntry>();

              t_set.add(t_item);

              io_categoryBuckets.put(t_entry.getKey(), t_set);
            }


            break;
          } // END if t_set.contains(t_firstName)
      } // END for t_groupNames


      // Dump into the other set if not categorized.
      if (t_set == null)
      {
        if ((t_set = io_categoryBuckets.get("*misc")) != null)
        {
          t_set.add(t_item);
        }
        else
        {
          t_set = new TreeSet<PhraseEntry>();

          t_set.add(t_item);

          io_categoryBuckets.put("*misc", t_set);
        }
      }
    } // END for t_values


    return;
  }


  /**
   * Implementation of the interface method. Attempts to match the list selection to a tag value and create one if
   * possible.
   */
  @Override
  public final void actionPerformed(ActionEvent i_event)
  {
    // The dialog is hidden before any prompt and before the listener is notified.
    setVisible(false);


    // Without a listener the dialog only hides, and the choice is not recorded.
    if (listener == null)
    {
      return;
    }


    String t_command = i_event.getActionCommand();


    if (!"Cancel".equals(t_command))
    {
      // Break the selected value into its parts.
      PhraseEntry t_selectedValue = (PhraseEntry)valueList.getSelectedValue();


      String t_selectedName = (t_selectedValue == null) ? null : t_selectedValue.getText();

      String t_fragment = null;

      String t_instruction = null;


      // "*n" and "*pi" are replaced by the name the user types. A null from the prompt falls into
      // the check below.
      if ("*n".equals(t_selectedName))
      {
        t_fragment = t_selectedName = Prompts.promptForNodeName(frame);
      }
      else
      {
        if ("*pi".equals(t_selectedName))
        {
          t_instruction = t_selectedName = Prompts.promptForInstruction(frame);
        }
      }


      // Return if nothing is valid.
      if ((t_selectedName == null) || (t_selectedName.startsWith("*s")))
      {
        setVisible(true);


        return;
      }


      // Keep track of the selection.
      if (tagMode)
      {
        lastTagSelection = t_selectedName;
      }
      else
      {
        lastInsertSelection = t_selectedName;
      }


      AbstractHandlerFactory t_extensions = target.getHandler().getFactory();


      // Fetch the children.
      List<Node2> t_switchArray = null;


      if (t_fragment != null)
      {
        t_switchArray = new ArrayList<Node2>(1);

        t_switchArray.add(t_extensions.createNode(context, t_selectedName));
      }
      else if (t_instruction != null)
      {
        t_switchArray = new ArrayList<Node2>(1);

        t_switchArray.add(t_extensions.createProcessingInstruction(context, t_instruction));
      }
      else if ("*c".equals(t_selectedName))
      {
        t_switchArray = new ArrayList<Node2>(1);

        t_switchArray.add(t_extensions.createComment(context));
    }
      else
      {
        // For a normal phrase, each PhraseNode child is rendered to one string, in order.
        List<PhraseNode> t_subNodes = t_selectedValue.getChildren();

        t_switchArray = new ArrayList<Node2>(t_subNodes.size());


        for (int k = 0; k < t_subNodes.size(); k++)
        {
          t_switchArray.add(k, ((PhraseNode)t_subNodes.get(k)).render(context, t_extensions));
        }
      }


      // The action command ("Add Child", "Add Sibling" or "Tag Text") tells the listener where to
      // apply the strings.
      SelectionEvent t_delegateEvent = new SelectionEvent(this, parentNode, target, t_command, t_switchArray);


      // Notify listener.
      listener.selectionMade(t_delegateEvent);
    }


    return;
  }


  /**
   * Implementation of the abstract method. Enables/disables the "Add Child" and "Add Sibling" buttons.
   */
  @Override
  public final void valueChanged(ListSelectionEvent i_event)
  {
    // Ignore changes in progress.
    if (i_event.getValueIsAdjusting())
    {
      return;
    }


    // The tag dialog keeps its OK button as it is.
    if (okButton != null)
    {
      return;
    }


    // Break the selected value into its parts.
    PhraseEntry t_selectedValue = (PhraseEntry)valueList.getSelectedValue();


    String t_selectedName = (t_selectedValue == null) ? null : t_selectedValue.getText();


    boolean t_hasMedia = TransferFlowLoader.hasMediaAncestor(target);


    boolean t_isMath = TransferFlowLoader.hasMathObject(target.getParent());


    if ((t_selectedName != null) && (!"*s".equals(t_selectedName)))
    {
      // New nodes.
      if ("*n".equals(t_selectedName))
      {
        if (addChildButton != null)
        {
          addChildButton.setEnabled(true);
        }


        if (addSiblingButton != null)
        {
          addSiblingButton.setEnabled(t_isMath);
        }
      }
      else
      {
        // Processing instructions.
        if ("*pi".equals(t_selectedName))
        {
          if (addChildButton != null)
          {
            addChildButton.setEnabled(true);
          }


          if (addSiblingButton != null)
          {
            addSiblingButton.setEnabled(true);
          }
        }
          else
        {
          // Handle the comment values.
          if ("*c".equals(t_selectedName))
          {
            if (addChildButton != null)
            {
              addChildButton.setEnabled(true);
            }


            if (addSiblingButton != null)
            {
              addSiblingButton.setEnabled(true);
            }
          }
          else
          {
            if (addChildButton != null)
          {
              // The child button is enabled for a child value, or for a PI under a media ancestor.
              // The sibling button is enabled for a sibling value, or for a PI under a math
              // parent.
              addChildButton.setEnabled(((t_hasMedia) && containsValue(piValues, t_selectedName))
                  || (containsValue(childValues, t_selectedName)));
          }


            if (addSiblingButton != null)
          {
              addSiblingButton.setEnabled(((t_isMath) && containsValue(piValues, t_selectedName))
              || (containsValue(siblingValues, t_selectedName)));
            }


            // Default to adding a child node if available.
            if ((addChildButton != null && addChildButton.isEnabled())
              && ((addSiblingButton == null) || (!addSiblingButton.isEnabled())))
            {
              getRootPane().setDefaultButton(addChildButton);
            } // BEGIN if only addChildButton is enabled
            else
            {
              // Default to adding a sibling node if available.
              if ((addSiblingButton != null && addSiblingButton.isEnabled())
                && ((addChildButton == null) || (! addChildButton.isEnabled())))
              {
                getRootPane().setDefaultButton(addSiblingButton);
            }
          }
        }
      }
    }
    }
    else
    {
      // With no selection or a bare separator row, neither insert action applies.
      if (addChildButton != null)
    {
      addChildButton.setEnabled(false);
    }


      if (addSiblingButton != null)
    {
      addSiblingButton.setEnabled(false);
      }
    }


    return;
  }


  /**
   * Builds the header row of a group; the group's name follows the "*s" marker.
   *
   * @param i_text Entry text starting with "*s".
   * @return The header row.
   */
  java.awt.Component makeIndented(String i_text)
  {
    JLabel t_label = new JLabel(i_text.substring(2));
    t_label.setBorder(new EmptyBorder(4, 2, 2, 2));
    t_label.setFont(t_label.getFont().deriveFont(java.awt.Font.BOLD));


    return t_label;
  }


  /**
   * Helper function that determines whether or not the specified collection contains the specified value.
   *
   * @param i_collection Collection to search.
   * @param i_value Value to look for.
   * @return <code>true</code> if the specified value is in the collection.
   */
  private static boolean containsValue(Collection<PhraseEntry> i_collection, String i_value)
  {
    // Matches by entry text. i_value must not be null; the only caller checks for null first.
    for (Iterator<PhraseEntry> k = i_collection.iterator(); k.hasNext(); )
    {
      if (i_value.equals(((PhraseEntry)k.next()).getText()))
      {
        return true;
      }
    }


    return false;
  }


  /**
   * Helper method that fetches the child multiple values.
   *
   * @return The child word lists.
   */
  private List<List<String>> getChildLists()
  {
    // Built once and cached, because the target and its titles are fixed for the dialog's
    // lifetime. Titles [A, B] become [[A], [B]].
    if (cachedSiblingLists == null)
    {
      Collection<String> t_childNames = TransferFlowLoader.collectTitles(target);

      cachedSiblingLists = new ArrayList<List<String>>(t_childNames.size());


      for (String t_childName : t_childNames)
      {
        List<String> t_sublist = new ArrayList<String>(1);

        t_sublist.add(t_childName);

        cachedSiblingLists.add(t_sublist);
      }
    }


    return cachedSiblingLists;
  }


  /**
   * Builds the separator row shown for a group header entry.
   *
   * @param i_text The entry text; its first two characters are the header marker.
   * @return The separator component.
   */
  JComponent createSeparator(String i_text)
  {
    // i_text must be at least two characters long. "*s" gives an empty label, and "*sFoo" gives
    // "Foo".
    String t_label = i_text.substring(2);


    JPanel t_panel = new JPanel();

    t_panel.setOpaque(false);

    t_panel.setLayout(new BoxLayout(t_panel, BoxLayout.LINE_AXIS));


    t_panel.add(new JSeparator());


    JLabel t_textLabel = new JLabel(t_label);

    t_textLabel.setBorder(new EmptyBorder(0, 10, 0, 10));

    t_textLabel.setVerticalTextPosition(SwingConstants.TOP);


    t_panel.add(t_textLabel);


    t_panel.add(new JSeparator());


    return t_panel;
  }
}
