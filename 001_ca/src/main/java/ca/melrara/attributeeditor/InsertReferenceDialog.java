/*
 * Modal dialog that lets the user type or browse for one or more comma-separated URIs and insert
 * them as references into the active document, either as a child of the selected node or after it.
 * The constructor reads the active editor, its document location and its current start element,
 * then builds a two-row entry grid and a button bar. It hands those widgets to listener objects
 * that react to typing, browsing and button presses. addReferences parses the text, optionally
 * converts each URI between absolute and document-relative form, and passes the whole list to the
 * editor in one call. show builds the dialog and keeps the main menu bar disabled while it is
 * open.
 */
package ca.melrara.attributeeditor;

import ca.melrara.validation.UriListValidator;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;
import ca.melrara.editor.ContentEditor;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.plugin.PluginManager;
import ca.melrara.plugin.AppInfo;
import ca.melrara.dita.DocumentLoader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InsertReferenceDialog extends JDialog {

    private static final String title;
    private static final String uriLabel;
    private static final String licenseBrowseText;
    private static final String browseLocalText;
    private static final String browseRemoteText;
    private static final String addSiblingText;
    private static final String addChildText;
    private static final String cancelText;
    private static final String absoluteLabel;
    private static final String relativeLabel;
    private static final String pathLabel;
    /**
     * Unlike the other labels, this one has package visibility, so other classes in this package
     * can read it.
     */
    static final String chooserTitle;
    
    static {
        // All labels are read once, at class initialisation, from the UIBundle resource bundle for
        // AppInfo.locale; a missing key makes getString throw, which fails class loading.
        ResourceBundle resources = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
        title = resources.getString("insertReference.title");
        uriLabel = resources.getString("insertReference.label.uri");
        browseLocalText = resources.getString("insertReference.button.browseLocal");
        browseRemoteText = resources.getString("insertReference.button.browseRemote");
        licenseBrowseText = resources.getString("license.button.browse");
        addSiblingText = resources.getString("insert.button.addSibling");
        addChildText = resources.getString("insert.button.addChild");
        cancelText = resources.getString("insertReference.button.cancel");
        absoluteLabel = resources.getString("insertReference.label.absolute");
        relativeLabel = resources.getString("insertReference.label.relative");
        pathLabel = resources.getString("insertReference.label.path");
        chooserTitle = resources.getString("insertReference.chooser.title");
    }
    
    /**
     * Frame whose active document receives inserted references; addReferences returns false
     * without doing anything when it is null.
     */
    private final MainFrame owner;
    
    private InsertReferenceDialog(final MainFrame parent) {
        super(parent, title, true);
        
        owner = parent;
        EditorPane src = parent.getActiveDocument();
        ContentEditor handler = src.interaction;
        URI docUri = src.getDocumentLocation();
        // Whether a plugin is present decides the local browse button's label and whether the
        // remote browse button is shown at all.
        boolean isPluginLoaded = PluginManager.getInstance().getPlugin() != null;
        
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
        content.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        add(content);

        JPanel entryArea = new JPanel(new GridBagLayout());
        content.add(entryArea);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        
        // Entry area row one
        c.gridy = 0;
        c.gridx = 0; c.gridwidth = 1; c.weightx = 0.1;
        entryArea.add(new JLabel(uriLabel), c);
        final ValidatedTextField uriField = new ValidatedTextField(new UriListValidator());
        uriField.setColumns(20);
        c.gridx = 1; c.gridwidth = 3; c.weightx = 0.8;
        entryArea.add(uriField, c);
        JButton browseLocal = new JButton(isPluginLoaded ? browseLocalText : licenseBrowseText);
        // gridx advances by the field's width, 1 + 3, so the local browse button lands in column
        // 4.
        c.gridx += c.gridwidth; c.gridwidth = 1; c.weightx = 0.1;
        entryArea.add(browseLocal, c);
        
        // Entry area row two
        c.gridy++;
        JLabel relativeToLabel = new JLabel(pathLabel);
        // The path label and both radio buttons start disabled; they are handed to the URI field's
        // validity listener below, along with the add-sibling button.
        relativeToLabel.setEnabled(false);
        c.gridx = 0; c.gridwidth = 1;
        entryArea.add(relativeToLabel, c);
        
        JRadioButton isAbsolute = new JRadioButton(absoluteLabel);
        // With no document location there is nothing to be relative to, so absolute is
        // preselected; otherwise relative is.
        isAbsolute.setSelected(docUri == null);
        isAbsolute.setEnabled(false);
        c.gridx = 1;
        entryArea.add(isAbsolute, c);
        
        JRadioButton isRelative = new JRadioButton(relativeLabel);
        isRelative.setSelected(!isAbsolute.isSelected());
        isRelative.setEnabled(false);
        c.gridx = 2;
        entryArea.add(isRelative, c);
        
        JButton browseRemote = new JButton(browseRemoteText);
        // gridwidth is still 1 from the relative button at gridx 2, so 2 + 1 + 1 = 4 puts the
        // remote button under the local one.
        c.gridx += c.gridwidth + 1; c.gridwidth = 1; c.weightx = 0.1;
        entryArea.add(browseRemote, c);
        browseRemote.setVisible(isPluginLoaded);
        
        ButtonGroup pathGroup = new ButtonGroup();
        pathGroup.add(isAbsolute);
        pathGroup.add(isRelative);
        
        
        JPanel buttons = new JPanel();
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        content.add(buttons);
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        Node2 selectedNode = handler.getStartElement();
        JButton addChild = new JButton(addChildText);
        // Both add buttons stay disabled unless the start element is a ParentNode that
        // ContentEditor says can take a reference child, or a following reference sibling.
        addChild.setEnabled(selectedNode instanceof ParentNode? ContentEditor.canAddReferenceChild((ParentNode) selectedNode) : false);
        JButton addSibling = new JButton(addSiblingText);
        addSibling.setEnabled(selectedNode instanceof ParentNode? ContentEditor.canAddReferenceAfter((ParentNode) selectedNode) : false);
        JButton cancel = new JButton(cancelText);
        // Leading glue right-aligns the buttons; on macOS the order is Cancel, Add child, Add
        // sibling, and elsewhere it is reversed.
        buttons.add(Box.createHorizontalGlue());
        buttons.add(AppInfo.isMac? cancel : addSibling);
        buttons.add(addChild);
        buttons.add(AppInfo.isMac? addSibling : cancel);

        // Add listeners
        uriField.addValidityListener(new ReferenceUriFieldListener(this, addSibling, docUri, relativeToLabel, isAbsolute, isRelative));
        browseLocal.addActionListener(new ReferenceBrowseListener(this, parent, uriField));
        browseRemote.addActionListener(new UriBrowseListener(this, parent, uriField));
        cancel.addActionListener(new CloseListener(this));
        addChild.addActionListener(new AcceptAndCloseListener(this, docUri, uriField, isAbsolute));
        addSibling.addActionListener(new AcceptListener(this, docUri, uriField, isAbsolute));
        
        // Finish up
        pack();
        // Centering uses the packed size: a 400-pixel-wide dialog over an 800-pixel frame at x =
        // 100 goes to 100 + (800 - 400) / 2 = 300; with no parent, the screen is used instead.
        int dialogWidth = getWidth();
        int dialogHeight = getHeight();
        if(parent == null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screen.width - dialogWidth) / 2;
            int y = (screen.height - dialogHeight) / 2;
            setLocation(new Point(x, y));
        }
        else {
            Dimension parentSize = parent.getSize();
            int x = parent.getX() + (parentSize.width - dialogWidth) / 2;
            int y = parent.getY() + (parentSize.height - dialogHeight) / 2;
            setLocation(new Point(x, y));
        }
        setResizable(false);
    }

    /**
     * Returns true once every entry has been converted and the list handed to the editor. Any
     * failure returns false before anything is inserted, because insertion happens only after the
     * loop. needsRelativize and isAbsolute control conversion against the document's parent URI,
     * and shouldAcceptAfterInsertion is passed straight to insertUriList.
     */
    final boolean addReferences(URI documentUri, String text, boolean needsRelativize, boolean isAbsolute, boolean shouldAcceptAfterInsertion) {
        if(owner == null) {
            return false;
        }
        
        List<URI> uris = new LinkedList<URI>();
        URI uri = null;
        // String.split drops trailing empty pieces and the check below skips inner ones, so
        // "a.xml,,b.xml" yields two entries.
        String[] split = text.split(",");
        for(int i = 0; i < split.length; i++) {
            String cur = split[i];
            if(cur == null || cur.length() == 0) {
                continue;
            }
            try {
                // Text that is not legal URI syntax, such as a path containing spaces, falls back
                // to a file URI built from the trimmed text.
                uri = new URI(cur.trim());
            }
            catch(@SuppressWarnings("unused") URISyntaxException e) {
                try {
                    File f = new File(cur.trim());
                    uri = f.toURI();
                }
                catch(Exception e1) {
                    return false;
                }
            }
            // Conversion is skipped when the document has no location, so entries are then
            // inserted exactly as parsed.
            if(needsRelativize && documentUri != null) {
                URI parent = DocumentLoader.getParentUri(documentUri);
                if(parent == null) {
                    // A document URI with no derivable parent aborts the whole insertion,
                    // including entries already parsed.
                    return false;
                }
                else if(isAbsolute && !uri.isAbsolute()) {
                    // Relative entries are resolved against the parent to make them absolute; with
                    // a parent of file:/docs/, img/a.xml becomes file:/docs/img/a.xml.
                    uri = parent.resolve(uri);
                }
                else if(!isAbsolute && uri.isAbsolute()) {
                    // Absolute entries are rewritten relative to the document's parent by
                    // DocumentLoader.relativize.
                    uri = DocumentLoader.relativize(parent, uri);
                }
            }
            uris.add(uri);
        }
        // Inserts into whichever document is active at call time, which need not be the one read
        // in the constructor.
        ContentEditor handler = owner.getActiveDocument().interaction;
        handler.insertUriList(uris, shouldAcceptAfterInsertion);
        return true;
    }

    public static void show(final MainFrame parent) {
        assert parent != null : parent;
        
        JDialog dlg = new InsertReferenceDialog(parent);
        if(parent != null) {
            parent.getJMenuBar().setEnabled(false);
        }
        // The dialog is modal, so setVisible blocks until it closes; the menu bar is disabled for
        // exactly that span.
        dlg.setVisible(true);
        if(parent != null) {
            parent.getJMenuBar().setEnabled(true);
        }
    }

}
