/*
 * Builds and runs a modal dialog that edits the attributes of a GroupBox. The constructor picks
 * one of two panels: free-form name/value text rows, or schema-driven rows with validated or combo
 * editors. It then sizes and centres the dialog. Each row is kept in editors as a label/editor
 * pair. Validation events feed onRange, which keeps a count of invalid editors and enables OK only
 * when none are invalid. Name events feed onIndexedName, which adds rows or hides them through
 * removedNames. getChangedAttributes later reads the edited values and the removals from these
 * same collections.
 */
package ca.melrara.attributeeditor;

import ca.melrara.dita.DitaType;
import ca.melrara.schema.element.Attribute;
import ca.melrara.xsd.facet.FacetNode;
import ca.melrara.xsd.facet.FacetRoot;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Pair;
import ca.melrara.richtext.block.GroupBox;
import ca.melrara.richtext.block.Node2;
import ca.melrara.html.element.ImageBlock;
import ca.melrara.attribute.editor.BlankAttributeEditor;
import ca.melrara.attribute.editor.ComboAttributeEditor;
import ca.melrara.attribute.editor.TextAttributeEditor;
import ca.melrara.attribute.editor.ValidatedTextEditor;
import ca.melrara.editor.attribute.event.IndexedNameEvent;
import ca.melrara.editor.attribute.event.RangeEvent;
import ca.melrara.editor.attribute.listener.IndexedNameListener;
import ca.melrara.editor.attribute.listener.OptionsListener;
import ca.melrara.editor.attribute.listener.RangeListener;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AttributeEditor extends JDialog implements IndexedNameListener, RangeListener {
    /**
     * The label is read from okLabel, which the static block has already set before any instance
     * field initializer runs.
     */
    private final JButton okButton = new JButton(okLabel);
    private final JPanel editorPanel;
    /**
     * Rows are kept in insertion order. The constructor's sizing loops, layoutRows and
     * getChangedAttributes all walk this same list.
     */
    final Collection<Pair<JLabel, ca.melrara.attribute.editor.AttributeEditor>> editors = new Vector<Pair<JLabel, ca.melrara.attribute.editor.AttributeEditor>>();
    /**
     * Holds names the user cleared. layoutRows skips any row whose label text is in this set, and
     * getChangedAttributes maps each of these names to null.
     */
    final Collection<String> removedNames = new HashSet<String>();
    /**
     * Records names created through the blank row, so that entering the same name again does not
     * add a second row.
     */
    private final Collection<String> addedNames = new HashSet<String>();
    private final GroupBox model;
    /**
     * Counts editors whose range has moved away from 1, as tracked in onRange. OK stays enabled
     * only while this is zero.
     */
    private int invalidCount = 0;

    private final static KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    /**
     * The action key is qualified with the class name so it cannot clash with other entries in the
     * root pane's action map.
     */
    private static String closeActionName = AttributeEditor.class.getName() + ":WINDOW_CLOSING";
    /**
     * These font attribute maps are filled once in the static block. They are used to derive
     * struck-through labels for deprecated attributes and bold labels for required ones.
     */
    private static final Map<TextAttribute, Object> boldAttributes = new HashMap<TextAttribute, Object>();
    private static final Map<TextAttribute, Object> strikeAttributes = new HashMap<TextAttribute, Object>();

    static {
        // Loads every UI string once per class from UIBundle in the application locale. The static
        // final fields declared below are assigned here, which is legal because the block runs
        // before any instance exists.
        ResourceBundle res = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
        dialogTitle = res.getString("attributeEditor.title");
        okLabel = res.getString("attributeEditor.button.ok");
        cancelLabel = res.getString("attributeEditor.button.cancel");
        deprecatedTooltip = res.getString("attributeEditor.tooltip.deprecated");
        requiredTooltip = res.getString("attributeEditor.tooltip.required");
        boldAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        strikeAttributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
    }

    private static final String dialogTitle;
    private static final String okLabel;
    private static final String cancelLabel;
    private static final String deprecatedTooltip;
    private static final String requiredTooltip;

    private AttributeEditor(MainFrame mainFrame, OptionsListener optionsListener, GroupBox model) {
        // The third argument makes the dialog modal, so setVisible in show blocks until the dialog
        // is closed.
        super(mainFrame, dialogTitle, true);
        this.model = model;

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        add(contentPane);

        // The title row places the resolved element name between two separators.
        Node2 model1 = model;
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.LINE_AXIS));
        titlePanel.add(new JSeparator());
        JLabel label = new JLabel(model1.getResolvedName());
        label.setBorder(new EmptyBorder(0, 10, 0, 10));
        label.setVerticalTextPosition(SwingConstants.TOP);
        titlePanel.add(label);
        titlePanel.add(new JSeparator());
        titlePanel.setBorder(new EmptyBorder(10, 0, 10, 0));
        contentPane.add(titlePanel);

        // create the center component.
        URI linkbase;
        // An image block gets the plain string panel when the active document is DITA, or when it
        // is another type with a non-empty document. In every other case the schema-driven panel
        // is used, with the document location as the link base.
        if (model1 instanceof ImageBlock && (mainFrame.getActiveDocument().getDocumentType().equals(DitaType.DITA) ||
                (!mainFrame.getActiveDocument().getDocumentType().equals(DitaType.DITA) && !mainFrame.getActiveDocument().getDocument().isEmpty())))
            editorPanel = createStringAttributePanel(model);
        else {
            // The document location is needed only on this path, where href editors resolve
            // references against it.
            linkbase = mainFrame.getActiveDocument().getDocumentLocation();
            editorPanel = createAttributePanel(model, linkbase);
        }

        JScrollPane scrollPane = new JScrollPane(editorPanel);
        scrollPane.setBorder(null);
        contentPane.add(scrollPane);

        // create the bottom panel
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        contentPane.add(panel);
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(boxLayout);
        // OK starts out enabled because invalidCount starts at zero.
        okButton.setEnabled(true);
        JButton cancelButton = new JButton(cancelLabel);
        panel.add(Box.createHorizontalGlue());
        // On macOS the buttons are ordered Cancel then OK. Elsewhere OK comes first. The
        // horizontal glue pushes both buttons to the right.
        if (AppInfo.isMac) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }
        contentPane.add(panel);

        // add listeners
        cancelButton.addActionListener(new CancelListener(this));
        okButton.addActionListener(new AttributeEditorOkListener(this, optionsListener, model));
        final EscapeCloseAction escapeCloseAction = new EscapeCloseAction(this);

        JRootPane rootPane = getRootPane();
        // WHEN_IN_FOCUSED_WINDOW lets Escape trigger the close action no matter which child
        // component has focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, closeActionName);
        rootPane.getActionMap().put(closeActionName, escapeCloseAction);
        if (AppInfo.isMac)
            rootPane.putClientProperty("Window.style", "small");

        // resize if the table is larger than the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The maximum height is three quarters of the screen height. For example, a 1080-pixel
        // screen gives 810.
        int maxHeight = (int) (screenSize.height * 0.75);
        int maxWidth = screenSize.width;
        setMaximumSize(new Dimension(maxWidth, maxHeight));
        // The first pack gives every editor its natural width, and the loop below reads those
        // widths.
        pack();

        // The shared editor width is the widest editor, but never less than 150. For example,
        // editors 120 and 180 wide give 180, while editors of 90 and 100 give 150.
        int maxEditorOffset = 150;
        for (Iterator iterator = editors.iterator(); iterator.hasNext(); ) {
            Pair pair = (Pair) iterator.next();
            ca.melrara.attribute.editor.AttributeEditor attributeEditor = (ca.melrara.attribute.editor.AttributeEditor) pair.right;
            Component editor = attributeEditor.getEditor();
            int currentWidth = editor.getWidth();
            maxEditorOffset = Math.max(maxEditorOffset, currentWidth);
        }
        // Every editor is fixed to the shared width and keeps its own height, so all rows line up
        // in one column.
        for (Iterator iterator = editors.iterator(); iterator.hasNext(); ) {
            Pair pair = (Pair) iterator.next();
            ca.melrara.attribute.editor.AttributeEditor attributeEditor = (ca.melrara.attribute.editor.AttributeEditor) pair.right;
            Component editor = attributeEditor.getEditor();
            Dimension editorSize = new Dimension(maxEditorOffset, editor.getHeight());
            editor.setMaximumSize(editorSize);
            editor.setMinimumSize(editorSize);
            editor.setPreferredSize(editorSize);
            editor.setSize(editorSize);
        }
        // A second pack is needed because the editor sizes changed after the first one.
        pack();
        // If the packed dialog is taller than the screen, its height is cut to maxHeight and its
        // width is grown by 20 pixels.
        if (getHeight() > screenSize.height)
            setSize(getWidth() + 20, maxHeight);

        int dialogWidth = getWidth();
        int dialogHeight = getHeight();

        int newDialogLeft,
                newDialogTop;

        // With no frame, the dialog is centred on the screen. Otherwise it is centred over the
        // frame: a 1000-pixel frame at x=100 with a 400-pixel dialog gives a left edge of 100 +
        // 300 = 400.
        if (mainFrame == null) {
            Dimension main = Toolkit.getDefaultToolkit().getScreenSize();
            newDialogLeft = (main.width - dialogWidth) / 2;
            newDialogTop = (main.height - dialogHeight) / 2;
            setLocation(new Point(newDialogLeft, newDialogTop));
        } else {
            Dimension main = mainFrame.getSize();
            newDialogLeft = mainFrame.getX() + ((main.width - dialogWidth) / 2);
            newDialogTop = mainFrame.getY() + ((main.height - dialogHeight) / 2);
            setLocation(new Point(newDialogLeft, newDialogTop));
        }

        setResizable(false);
        // Enter presses OK, which runs AttributeEditorOkListener.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Adds one free-text row for each entry in the model's attribute map. Each row reports name
     * events to this dialog, and layoutRows adds a blank row at the end for new names.
     */
    private JPanel createStringAttributePanel(GroupBox model) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (Iterator iterator = model.getAttributes2().entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry attr = (Map.Entry) iterator.next();
            String name = (String) attr.getKey();
            String value = (String) attr.getValue();
            JLabel label = createLabel(name);
            TextAttributeEditor attributeEditor = new TextAttributeEditor(name, value);
            attributeEditor.addListener((IndexedNameListener) this);
            editors.add(new Pair(label, attributeEditor));
        }
        layoutRows(panel);
        return panel;
    }

    /**
     * The 5-pixel right border keeps each label apart from its editor.
     */
    private static JLabel createLabel(String name) {
        JLabel label = new JLabel(name);
        label.setBorder(new EmptyBorder(0, 0, 0, 5));
        return label;
    }

    /**
     * Rebuilds the panel from scratch each time, so removed rows disappear and newly added pairs
     * show up. Rows are placed on consecutive grid lines with no gaps.
     */
    private void layoutRows(JPanel panel) {
        panel.removeAll();

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.LINE_END;
        for (Iterator iterator = editors.iterator(); iterator.hasNext(); ) {
            Pair<JLabel, ca.melrara.attribute.editor.AttributeEditor> pair = (Pair) iterator.next();
            JLabel label = pair.left;
            ca.melrara.attribute.editor.AttributeEditor editor = pair.right;
            // Matching is done on the label text, so a hidden row stays in editors, and its editor
            // still counts in getChangedAttributes if it changed.
            if (removedNames.contains(label.getText()))
                continue;
            c.gridx = 0;
            panel.add(label, c);
            c.gridx = 1;
            panel.add(editor, c);
            c.gridy++;
        }
        // The final row always holds a new BlankAttributeEditor under an empty label. Typing in it
        // raises EDITED, which onIndexedName uses to add an attribute.
        c.gridx = 0;
        JLabel dummy = new JLabel("");
        panel.add(dummy, c);
        c.gridx = 1;
        BlankAttributeEditor blankAttributeEditor = new BlankAttributeEditor();
        blankAttributeEditor.addListener((IndexedNameListener) this);
        panel.add(blankAttributeEditor, c);
    }

    /**
     * Builds one row per schema attribute. Here rows are laid out directly rather than through
     * layoutRows, so this panel has no blank row and removedNames does not affect it.
     */
    private JPanel createAttributePanel(GroupBox model, URI linkbase) {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.LINE_END;
        for (Iterator iterator = model.getAttributeValues().entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry attr = (Map.Entry) iterator.next();
            Attribute attribute = (Attribute) attr.getValue();
            c.gridx = 0;
            JLabel label = createLabel((String) attr.getKey());
            // Deprecated takes precedence: an attribute that is both deprecated and required is
            // shown struck through, without bold or the asterisk.
            if (attribute.isDeprecated()) {
                label.setFont(label.getFont().deriveFont(strikeAttributes));
                label.setToolTipText(deprecatedTooltip);
            } else if (attribute.isRequired()) {
                label.setFont(label.getFont().deriveFont(boldAttributes));
                // Wrapping the text in HTML lets the label show a superscript asterisk. It also
                // means the label text no longer equals the plain attribute name.
                label.setText(new StringBuilder("<html>").append(label.getText()).append("<sup>*</sup></html>").toString());
                label.setToolTipText(requiredTooltip);
            }
            panel.add(label, c);
            c.gridx = 1;
            FacetNode facetNode = attribute.getInfo();
            String prevValue = model.getAttribute((String) attr.getKey());
            ca.melrara.attribute.editor.AttributeEditor attributeEditor;
            // In XML documents, and for any attribute other than href, a FacetRoot facet gets a
            // combo editor and anything else gets a validated text field. An href in a non-XML
            // document gets a validated editor that also receives the link base and this dialog.
            if (model.getHandler().getFactory().getDocType() == DitaType.XML || !"href".equals(attr.getKey())) {
                if (facetNode instanceof FacetRoot)
                    attributeEditor = new ComboAttributeEditor(prevValue, attribute);
                else
                    attributeEditor = new ValidatedTextEditor(prevValue, attribute);
            } else
                attributeEditor = new ValidatedTextEditor(prevValue, attribute, linkbase, this);
            // Registers this dialog for range events, which drive invalidCount and the OK button.
            attributeEditor.addValidationListener(this);
            panel.add(attributeEditor, c);
            editors.add(new Pair(label, attributeEditor));
            c.gridy++;
        }
        return panel;
    }

    @Override
    public final void onRange(RangeEvent evt) {
        int to = evt.getEnd();
        int from = evt.getStart();
        // Only crossings of 1 change the count. Going from 1 to 3 increments it, going from 3 back
        // to 1 decrements it, and going from 3 to 4 leaves it unchanged. For example, two editors
        // leaving 1 give a count of 2, and OK stays disabled until both return.
        if (to != 1 && from == 1)
            invalidCount++;
        else if (to == 1 && from != 1)
            invalidCount--;
        okButton.setEnabled(invalidCount == 0);
    }

    @Override
    public final void onIndexedName(IndexedNameEvent evt) {
        switch (evt.getIndex()) {
            case BlankAttributeEditor.EDITED:
                // Asking for a name returns null or an empty string when nothing usable was
                // entered, and in that case nothing changes.
                String newName = NamePrompt.prompt(this);
                if (newName != null && !newName.isEmpty()) {
                    AttributeEditor attributeEditor = this;
                    Map currentAttributes = attributeEditor.model.getAttributes2();
                    // A name already present on the model is ignored, so no second row is created
                    // for it.
                    if (currentAttributes.containsKey(newName))
                        break;
                    // Re-entering a name that was cleared restores the existing row instead of
                    // creating a new one. A name already in addedNames adds no row and only
                    // re-lays out the panel and moves focus.
                    if (attributeEditor.removedNames.contains(newName))
                        attributeEditor.removedNames.remove(newName);
                    else if (!attributeEditor.addedNames.contains(newName)) {
                        // A new name gets an empty text editor whose name events also come back to
                        // this method.
                        JLabel label = AttributeEditor.createLabel(newName);
                        TextAttributeEditor attributeEditor1 = new TextAttributeEditor(newName, "");
                        attributeEditor1.addListener((IndexedNameListener) attributeEditor);
                        attributeEditor.editors.add(new Pair(label, attributeEditor1));
                        attributeEditor.addedNames.add(newName);
                    }
                    // The relayout and pack make the new or restored row visible before focus
                    // moves to it.
                    attributeEditor.layoutRows(attributeEditor.editorPanel);
                    attributeEditor.pack();
                    // Focus goes to the first row whose label text equals the new name.
                    for (Iterator iterator = attributeEditor.editors.iterator(); iterator.hasNext(); ) {
                        Pair pair = (Pair) iterator.next();
                        if (!newName.equals(((JLabel) pair.left).getText()))
                            continue;
                        ca.melrara.attribute.editor.AttributeEditor attributeEditor1 = (ca.melrara.attribute.editor.AttributeEditor) pair.right;
                        attributeEditor1.getEditor().requestFocus();
                        break;
                    }
                    break;
                }
                break;

            case BlankAttributeEditor.CLEARED:
                // Clearing a row hides it on the next relayout, and its name is reported as
                // removed when the changes are collected.
                String removedName = evt.getName();
                AttributeEditor attributeEditor = this;
                removedNames.add(removedName);
                attributeEditor.layoutRows(attributeEditor.editorPanel);
                attributeEditor.pack();
                break;
        }
    }

    /**
     * The menu bar is disabled while the modal dialog is open. Because setVisible blocks until the
     * dialog closes, the menu bar is enabled again only after that.
     */
    public static void show(MainFrame frame, OptionsListener optionsListener, GroupBox model) {
        assert frame != null : frame;
        JDialog attributeEditor = new AttributeEditor(frame, optionsListener, model);
        if (frame != null)
            frame.getJMenuBar().setEnabled(false);
        attributeEditor.setVisible(true);
        if (frame != null)
            frame.getJMenuBar().setEnabled(true);
    }

    // Collects the modified attribute values; removed attributes map to null.
    static Map getChangedAttributes(AttributeEditor attributeEditor) {
        // Only editors whose isChanged returns true contribute, keyed by their attribute name.
        Map changes = new HashMap();
        for (Pair<JLabel, ca.melrara.attribute.editor.AttributeEditor> pair : attributeEditor.editors) {
            ca.melrara.attribute.editor.AttributeEditor editor = pair.right;
            if (editor.isChanged())
                changes.put(editor.getAttributeName(), editor.getValue());
        }
        // Removals are applied after the edits, so a cleared name maps to null even if its editor
        // also changed.
        for (String name : attributeEditor.removedNames)
            changes.put(name, null);
        return changes;
    }
}
