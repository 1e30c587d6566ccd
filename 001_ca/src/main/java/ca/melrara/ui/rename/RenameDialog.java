/*
 * Modal dialog that asks for a new name and prefills the old one. showRenameDialog builds the
 * dialog and blocks in setVisible until a listener disposes it, then returns the result field.
 * That is the field's text from OkListener, or null from CancelListener, EscapeAction or closing
 * the window. RenameFieldListener reacts to each validity notification of the quote-free text
 * field by recolouring the error label and enabling or disabling OK. The listeners write the
 * package-private result field directly, before disposing.
 */
package ca.melrara.ui.rename;

import ca.melrara.plugin.AppInfo;
import ca.melrara.ui.rename.xmldoc.QuoteFreeValidator;
import ca.melrara.validation.ValidatedTextField;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class RenameDialog extends JDialog {
    /**
     * Fully transparent colour that hides the error label while keeping it in the layout;
     * RenameFieldListener swaps it for red when the input is invalid.
     */
    public static final Color TRANSPARENT = new Color(0, 0, 0,
                                                          0);
    private static final String titleText, labelText, okText, cancelText, errorText;

    static {
        // The strings are read once, when the class is initialized, from the UIBundle bundle for
        // AppInfo.locale; a missing key throws at that point.
        final ResourceBundle resources = ResourceBundle.getBundle("UIBundle",
                                                                     AppInfo.locale);
        titleText = resources.getString("rename.title");
        labelText = resources.getString("rename.label");
        okText = resources.getString("rename.button.ok");
        cancelText = resources.getString("rename.button.cancel");
        errorText = resources.getString("rename.label.error");
    }

    /**
     * Stays null unless OK stores the text, so Cancel, Escape and closing the window all report no
     * rename.
     */
    String result = null;

    private RenameDialog(final Window parent,
                         final String original) {
        super(parent,
              titleText,
              Dialog.ModalityType.APPLICATION_MODAL);

        final JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container,
                                          BoxLayout.PAGE_AXIS));
        container.setBorder(BorderFactory.createEmptyBorder(10,
                                                            20,
                                                            10,
                                                            20));
        add(container);

        final JPanel fieldPanel = new JPanel(new GridBagLayout());
        container.add(fieldPanel);
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        fieldPanel.add(new JLabel(labelText),
                       gbc);

        final ValidatedTextField editField = new ValidatedTextField(new QuoteFreeValidator());
        editField.setColumns(20);
        // Selecting the prefilled text lets typing replace it; a null or empty original leaves the
        // field blank.
        if (original != null && !original.isEmpty()) {
            editField.setText(original);
            editField.selectAll();
        }
        // The label sits in column 0 and the field spans columns 1 to 3, so the field takes most
        // of the extra width (weight 0.8 against 0.1).
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 0.8;
        fieldPanel.add(editField,
                       gbc);

        gbc.gridy += 1;
        // The error label spans all four columns and is added from the start, so pack reserves its
        // row; it is only recoloured afterwards, which keeps the fixed-size dialog's layout
        // unchanged.
        final JLabel errorLabel = new JLabel(errorText);
        errorLabel.setForeground(TRANSPARENT);
        gbc.gridx = 0;
        gbc.gridwidth = 4;
        fieldPanel.add(errorLabel,
                       gbc);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,
                                                              0,
                                                              0,
                                                              0));
        container.add(buttonPanel);
        buttonPanel.setLayout(new BoxLayout(buttonPanel,
                                            BoxLayout.X_AXIS));

        final JButton okButton = new JButton(okText);
        // OK starts disabled until RenameFieldListener accepts a value; as the root pane's default
        // button it can then be pressed with Enter.
        okButton.setEnabled(false);
        getRootPane().setDefaultButton(okButton);

        final JButton cancelButton = new JButton(cancelText);

        // The glue pushes both buttons to the right; on Mac, Cancel comes before OK.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(AppInfo.isMac ? cancelButton : okButton);
        buttonPanel.add(AppInfo.isMac ? okButton : cancelButton);

        editField.addValidityListener(new RenameFieldListener(this,
                                                              errorLabel,
                                                              editField,
                                                              original,
                                                              okButton));

        // Escape is bound in the field's focused input map, so it works while the field has focus.
        editField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                           0,
                                                           false),
                                    "escPressed");
        editField.getActionMap().put("escPressed",
                                     new EscapeAction(this));

        cancelButton.addActionListener(new CancelListener(this));

        okButton.addActionListener(new OkListener(this,
                                                  editField));


        // The size is known only after pack, so centring comes afterwards. Example: a parent of
        // 800x600 at (100, 50) and a dialog of 300x120 give (350, 290); with no parent the dialog
        // is centred on the screen.
        pack();
        final int width = getWidth();
        final int height = getHeight();
        if (parent == null) {
            final Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
            final int x = (dimension.width - width) / 2;
            final int y = (dimension.height - height) / 2;
            setLocation(new Point(x,
                                  y));
        } else {
            final Dimension d = parent.getSize();
            final int x = parent.getX() + (d.width - width) / 2;
            final int y = parent.getY() + (d.height - height) / 2;
            setLocation(new Point(x,
                                  y));
        }
        setResizable(false);
    }

    /**
     * setVisible blocks because the dialog is application-modal and returns once the dialog is
     * disposed or hidden; the second dispose also covers closing by the window frame.
     */
    public static String showRenameDialog(final Window parent,
                                          final String original) {
        final RenameDialog dialog = new RenameDialog(parent,
                                                     original);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.result;
    }
}
