/*
 * Handles the attribute editor's OK. It builds an OptionsEvent from the dialog, the edited
 * GroupBox and the changed attributes, and passes it to the listener before the dialog is
 * disposed.
 */
package ca.melrara.attributeeditor;

import ca.melrara.editor.attribute.event.OptionsEvent;
import ca.melrara.editor.attribute.listener.OptionsListener;
import ca.melrara.richtext.block.GroupBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the changed attributes of the attribute editor to its listener, then closes the dialog.
 */
final class AttributeEditorOkListener implements ActionListener {
    private AttributeEditor dialog;
    private OptionsListener listener;
    private GroupBox model;

    AttributeEditorOkListener(AttributeEditor dialog, OptionsListener listener, GroupBox model) {
        this.dialog = dialog;
        this.listener = listener;
        this.model = model;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The changed attributes are read while the dialog still exists. If onOptions throws,
        // dispose is skipped and the dialog stays open.
        listener.onOptions(new OptionsEvent(dialog, model, AttributeEditor.getChangedAttributes(dialog)));
        dialog.dispose();
    }
}
