package ca.melrara.attribute.editor;

import ca.melrara.schema.element.Attribute;

import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Runs the field's verifier after each edit and switches the editor between the entered warning
 * and the normal state.
 */
final class ValidatingDocument extends PlainDocument {

	private boolean replacing = false;

	private GhostTextEditor editor;
	private JTextField field;
	private Attribute definition;

	ValidatingDocument(final GhostTextEditor editor, final JTextField field, final Attribute attribute) {
		this.editor = editor;
		this.field = field;
		this.definition = attribute;
	}

	@Override
	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

		// A null insert changes nothing and skips validation.
		if (str == null) {
			return;
		}

		// Text as it would be after inserting at offs, without trailing newlines
		String potentialText = getText(0, offs) + str + getText(offs, getLength() - offs);
		while (potentialText.endsWith("\n")) {
			potentialText = potentialText.substring(0, potentialText.length() - 1);
		}

		super.insertString(offs, str, a);

		final InputVerifier verifier = field.getInputVerifier();
		if (verifier != null && !verifier.verify(field)) {
			editor.showEnteredWarning();
		} else {
			editor.showNormal();
		}
	}

	@Override
	public final void remove(int offs, int len) throws BadLocationException {

		// There are two ways to cause a remove event. One is backspace/delete,
		// and the other is a select of text and typing over the selected text.
		// If replace/insertString is also called after this remove, it means
		// text is being replacing, so any validation should happen in the
		// replace call.

		if (!replacing && definition.isRequired() && offs == 0 && len == getLength()) {
			// Prevent the removal of required attributes
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		else {
			// Partial deletes, and removals that are part of a replace, always go through. For
			// example, deleting 3 of 4 characters of a required value is allowed.
			super.remove(offs, len);
		}

		// During a replace, validation waits until the new text is inserted, so half-finished text
		// never changes the warning.
		if (!replacing) {
			final InputVerifier verifier = field.getInputVerifier();
			if (verifier != null && !verifier.verify(field)) {
				editor.showEnteredWarning();
			} else {
				editor.showNormal();
			}
		}

	}

	@Override
	public final void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

		// The flag tells remove that the removal is part of this replace.
		replacing = true;
		super.replace(offset, length, text, attrs);
		replacing = false;

		final InputVerifier verifier = field.getInputVerifier();
		if (verifier != null && !verifier.verify(field)) {
			editor.showEnteredWarning();
		} else {
			editor.showNormal();
		}

	}

}
