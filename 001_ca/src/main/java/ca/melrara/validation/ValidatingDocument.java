/*
 * Plain text document that asks its owning field to re-validate after each insert, remove or
 * replace. During replace a flag keeps the inner removal from checking the half-finished text. A
 * non-empty replacement is still checked once by the inner insert and once again at the end.
 */
package ca.melrara.validation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class ValidatingDocument extends PlainDocument {
	private boolean replacing = false;
	private ValidatedTextField owner;
	ValidatingDocument (ValidatedTextField owner) {
		super ();
		this.owner = owner;
	}

	@Override
	public final void insertString (int offset, String str, AttributeSet attributeSet) throws BadLocationException {
		// Null text is ignored, with no insert and no check.
		if (str == null) return;
		String input = getText (0, offset) + str + getText (offset, getLength () - offset);
		while (input.endsWith ("\n")) input = input.substring (0, input.length () - 1);
		super.insertString (offset, str, attributeSet);
		owner.checkInput ();
	}

	@Override
	public final void remove (int offset, int len) throws BadLocationException {
		super.remove (offset, len);
		// Skipped while replace runs, because replace performs its own check once it is complete.
		if (!replacing) owner.checkInput ();
	}

	@Override
	public final void replace (int offset, int length, String text, AttributeSet attributeSet) throws BadLocationException {
		replacing = true;
		super.replace (offset, length, text, attributeSet);
		replacing = false;
		owner.checkInput ();
	}
}
